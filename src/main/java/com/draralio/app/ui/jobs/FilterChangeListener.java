/*
 * Persists the three link-filter checkboxes of a LinkFilterController to private shared
 * preferences whenever a toggle fires, then runs a caller-supplied refresh so the list can apply
 * the new filter state.
 */
package com.draralio.app.ui.jobs;

import android.content.Context;
import android.widget.CompoundButton;

import filters.LinkFilterController;

/** Saves the state of the filter chips, then runs the given refresh. */
public final class FilterChangeListener implements CompoundButton.OnCheckedChangeListener {

    public final LinkFilterController chips;
    public final Context context;
    public final Runnable onChange;

    public FilterChangeListener(LinkFilterController chips, Context context, Runnable onChange) {
        this.chips = chips;
        this.context = context;
        this.onChange = onChange;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        LinkFilterController controller = chips;
        // Throws NullPointerException when no controller was given, before anything is written.
        controller.getClass();
        // All three states are rewritten on every toggle, whichever button fired; apply() updates
        // the in-memory values at once and writes to disk asynchronously, so onChange can already
        // read the new states.
        context.getApplicationContext()
                .getSharedPreferences("draralio_link_filters", Context.MODE_PRIVATE)
                .edit()
                .putBoolean("most_left", controller.mostLeft.isChecked())
                .putBoolean("not_used", controller.notUsed.isChecked())
                .putBoolean("hide_done", controller.hideDone.isChecked())
                .apply();
        onChange.run();
    }
}
