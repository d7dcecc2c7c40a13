/*
 * Wires the filter bar's views to one refresh callback and reads their state back as a LinkFilter.
 * The constructor looks up the views and restores the chips from preferences. It then attaches a
 * shared chip listener, a debouncing text watcher and a search-action listener, and all three lead
 * to the same onChange.
 */
package filters;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.draralio.app.R;
import com.draralio.app.ui.jobs.FilterChangeListener;
import com.draralio.app.ui.jobs.LinkFilter;
import com.draralio.app.ui.jobs.SearchEditorActionListener;
import com.google.android.material.chip.Chip;

/**
 * The link list's filter bar: search text, applied 400 ms after the last keystroke or at once on
 * the keyboard's search action, and the most-left / not-used / hide-done chips, kept in the
 * "draralio_link_filters" preferences.
 */
public final class LinkFilterController {

    public final View bar;
    public final EditText search;
    public final Chip mostLeft;
    public final Chip notUsed;
    public final Chip hideDone;
    /**
     * Tied to the main looper, so the delayed refresh runs on the UI thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /** The refresh run after a pause in typing; removed again when the search runs at once. */
    public final Runnable pendingTask;

    public LinkFilterController(View bar, Runnable onChange) {
        this.bar = bar;
        // pendingTask is the same onChange that the chip and search-action listeners receive, so
        // removing it from the handler drops a delayed refresh that has not run yet.
        this.pendingTask = onChange;
        Context context = bar.getContext();
        search = bar.findViewById(R.id.link_search);
        mostLeft = bar.findViewById(R.id.chip_most_left);
        notUsed = bar.findViewById(R.id.chip_not_used);
        hideDone = bar.findViewById(R.id.chip_hide_done);

        // The stored chips are restored before the listeners are set, so restoring does not
        // trigger a refresh.
        SharedPreferences prefs = context.getApplicationContext()
                .getSharedPreferences("draralio_link_filters", Context.MODE_PRIVATE);
        // A key that was never saved reads as false, so the first run starts with all three chips
        // off.
        mostLeft.setChecked(prefs.getBoolean("most_left", false));
        notUsed.setChecked(prefs.getBoolean("not_used", false));
        hideDone.setChecked(prefs.getBoolean("hide_done", false));

        FilterChangeListener chipListener = new FilterChangeListener(this, context, onChange);
        mostLeft.setOnCheckedChangeListener(chipListener);
        notUsed.setOnCheckedChangeListener(chipListener);
        hideDone.setOnCheckedChangeListener(chipListener);

        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence text, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable text) {
                // Removing before posting keeps at most one refresh pending. Typing "cat" quickly
                // posts three times, but only the last post runs, 400 ms after the "t".
                handler.removeCallbacks(pendingTask);
                handler.postDelayed(pendingTask, 400);
            }
        });
        search.setOnEditorActionListener(new SearchEditorActionListener(this, onChange));
    }

    /** A snapshot of the bar: trimmed search text ("" for none) and the three chips. */
    public LinkFilter currentFilter() {
        // Trimming makes "  cat " and "cat" the same filter, and turns a text of only spaces into
        // the empty search.
        return new LinkFilter(search.getText().toString().trim(), mostLeft.isChecked(),
                notUsed.isChecked(), hideDone.isChecked());
    }
}
