/*
 * Watches the picker list's downward scrolls and calls the sheet's loadNextPage once the last
 * visible row is within five of the adapter's end.
 */
package com.draralio.app.ui.work;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/** Asks the picker sheet for its next page when the list is scrolled near its end. */
public final class PickerScrollListener extends RecyclerView.OnScrollListener {
    public final PickerSheet sheet;

    public PickerScrollListener(PickerSheet sheet) {
        this.sheet = sheet;
    }

    @Override
    public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        // Five rows before the end; the sheet ignores the call while a page is loading.
        if (dy > 0 && layoutManager.findLastVisibleItemPosition() >= sheet.adapter.getItemCount() - 5) {
            sheet.loadNextPage();
        }
    }
}
