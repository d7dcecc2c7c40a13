/*
 * Receives the answer for one page request of PickerSheet and writes it straight into the sheet's
 * paging fields and adapter list. It keeps the sheet's generation and the page number from when
 * the request was made, so stale answers are recognised. On success it may chain the next request
 * through loadNextPage.
 */
package com.draralio.app.ui.work;

import android.widget.Toast;

import com.draralio.app.R;
import com.draralio.app.net.ApiException;
import com.draralio.app.net.ApiCallback;

import java.util.ArrayList;

/** Adds one page of picker rows to the sheet, or shows why it failed. */
public final class PickerPageCallback implements ApiCallback {
    public final PickerSheet sheet;
    public final int generation;
    public final int page;

    public PickerPageCallback(PickerSheet sheet, int generation, int page) {
        this.sheet = sheet;
        this.generation = generation;
        this.page = page;
    }

    @Override
    public final void onSuccess(Object result) {
        PickerSheet sheet = this.sheet;
        // A closed sheet or an answer to an earlier load is dropped.
        if (!sheet.isAdded() || generation != sheet.generation) {
            return;
        }
        PickerResult pickerResult = (PickerResult) result;
        // loading must be cleared before the loadNextPage call below, which otherwise returns at
        // once.
        sheet.loading = false;
        sheet.currentPage = page;
        sheet.totalPages = pickerResult.totalPages;
        ArrayList<PickerItem> items = sheet.adapter.items;
        // The old size is the first inserted position: with 20 rows and 10 new ones, positions 20
        // to 29 are reported.
        int start = items.size();
        items.addAll(pickerResult.items);
        sheet.adapter.notifyItemRangeInserted(start, pickerResult.items.size());
        // A page that added no row (the job mode drops finished jobs) cannot be scrolled to its
        // end, so the next one is asked for at once.
        if (pickerResult.items.isEmpty() && sheet.currentPage < sheet.totalPages) {
            sheet.loadNextPage();
            return;
        }
        // Checked on the whole list, so an empty later page after filled ones leaves the rows
        // shown.
        if (items.isEmpty()) {
            sheet.stateView.showState(R.drawable.ic_circle_outline,
                    sheet.getString("link".equals(sheet.mode) ? R.string.pick_empty_link : R.string.pick_empty_job),
                    null, null, null);
        } else {
            sheet.stateView.hide();
        }
    }

    @Override
    public final void onError(ApiException apiException) {
        PickerSheet sheet = this.sheet;
        // Same check as onSuccess: a callback made with generation 2 is ignored once a reload has
        // raised the sheet's generation to 3.
        if (!sheet.isAdded() || generation != sheet.generation) {
            return;
        }
        // currentPage is left unchanged, so the next loadNextPage asks for this same page.
        sheet.loading = false;
        if (page == 1) {
            sheet.stateView.showError(apiException, sheet::reload);
        } else {
            // The rows already shown stay; scrolling to the end asks for the page again.
            Toast.makeText(sheet.requireContext(), apiException.getUserMessage(), Toast.LENGTH_SHORT).show();
        }
    }
}
