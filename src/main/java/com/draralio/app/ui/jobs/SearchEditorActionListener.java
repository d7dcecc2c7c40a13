/*
 * Handles the search key of a text field: it cancels the LinkFilterController's queued pendingTask
 * on its handler, runs the search callback right away and closes the soft keyboard.
 */
package com.draralio.app.ui.jobs;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import filters.LinkFilterController;

/** On the keyboard's search action, drops the pending delayed search, searches at once and hides the keyboard. */
public final class SearchEditorActionListener implements TextView.OnEditorActionListener {

    public final LinkFilterController filterBar;
    public final Runnable onSearch;

    public SearchEditorActionListener(LinkFilterController filterBar, Runnable onSearch) {
        this.filterBar = filterBar;
        this.onSearch = onSearch;
    }

    @Override
    public final boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
        LinkFilterController controller = filterBar;
        switch (actionId) {
            case EditorInfo.IME_ACTION_SEARCH:
                // Removed first so the queued task cannot fire again after this immediate search.
                controller.handler.removeCallbacks(controller.pendingTask);
                onSearch.run();
                InputMethodManager imm = (InputMethodManager) textView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null)
                    imm.hideSoftInputFromWindow(textView.getWindowToken(), 0);
                // Returning true consumes the action, so the editor does nothing further with it.
                return true;
            default:
                controller.getClass();
                // Any other action id returns false, leaving the editor's default handling in
                // place.
                return false;
        }
    }
}
