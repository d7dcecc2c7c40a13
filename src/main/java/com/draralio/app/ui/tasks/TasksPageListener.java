/*
 * Receives one page load started by TasksFragment and applies it only while its requestId still
 * equals fragment.requestGeneration, so replies from superseded loads are dropped. Page 1 replaces
 * the adapter's items, and later pages append to them. onProgress may first fill an empty list
 * from cache and record the cache time in lastUpdated. That time decides whether a first-page
 * error keeps the list.
 */
package com.draralio.app.ui.tasks;

import com.draralio.app.R;
import com.draralio.app.net.ApiException;
import com.draralio.app.net.Dto;
import com.draralio.app.net.ProgressCallback;

import java.util.ArrayList;
import java.util.List;

import app.coroutine.AppUtils;

/**
 * Result of one task-page load. Progress shows a cached first page; success
 * replaces or appends the page and updates the empty state; errors show a
 * saved-data note or a retry.
 */
public final class TasksPageListener implements ProgressCallback {
    public final TasksFragment fragment;
    public final int requestId;
    public final int page;
    public final String filter;

    public TasksPageListener(TasksFragment fragment, int requestId, int page, String filter) {
        this.fragment = fragment;
        this.requestId = requestId;
        this.page = page;
        this.filter = filter;
    }

    @Override
    public final void onSuccess(Object result) {
        Dto.Paged data = (Dto.Paged) result;
        TasksFragment fragment = this.fragment;
        if (!fragment.isAdded()) {
            return;
        }
        if (requestId == fragment.requestGeneration) {
            fragment.loading = false;
            int requestedPage = page;
            fragment.currentPage = requestedPage;
            fragment.pageLimit = data.totalPages;
            List<Dto.PostingTask> list = data.items;
            // A null item list is handled as an empty page.
            List<Dto.PostingTask> pageItems = list != null ? list : new ArrayList<>();
            fragment.listController.footer.hide();
            if (requestedPage == 1) {
                // A fresh first page clears the cache time, so a later first-page error shows the
                // full error screen instead of the saved-data note.
                fragment.lastUpdated = 0L;
            }
            TasksAdapter adapter = fragment.adapter;
            if (requestedPage == 1) {
                ArrayList<Dto.PostingTask> items = adapter.items;
                items.clear();
                items.addAll(pageItems);
                adapter.notifyDataSetChanged();
            } else {
                ArrayList<Dto.PostingTask> items = adapter.items;
                int size = items.size();
                items.addAll(pageItems);
                // Only the inserted range is reported; with 20 items held and a page of 20,
                // positions 20 to 39 are inserted.
                adapter.notifyItemRangeInserted(size, pageItems.size());
            }
            if (adapter.items.size() == 0) {
                // The empty-state body differs when the filter is mine.
                fragment.listController.showEmpty(R.drawable.ic_image, fragment.getString(R.string.tasks_empty_title), fragment.getString("mine".equals(this.filter) ? R.string.tasks_mine_empty_body : R.string.tasks_empty_body));
            } else {
                fragment.listController.showContent();
            }
        }
    }

    @Override
    public final void onError(ApiException apiException) {
        TasksFragment fragment = this.fragment;
        if (!fragment.isAdded()) {
            return;
        }
        if (requestId == fragment.requestGeneration) {
            fragment.loading = false;
            int requestedPage = page;
            // The saved-data note needs a first page, a cache time set by onProgress, and items
            // still on screen; then only the spinner stops and the cached items stay.
            if (requestedPage == 1 && fragment.lastUpdated > 0 && fragment.adapter.getItemCount() > 0) {
                fragment.listController.swipeRefresh.setRefreshing(false);
                AppUtils.showSavedNote(fragment, fragment.lastUpdated);
            } else if (requestedPage == 1) {
                // The retry's mode 2 runs reload(); the footer retry's mode 3 runs loadNextPage().
                fragment.listController.showError(apiException, new TasksRefreshRunnable(fragment, 2));
            } else {
                fragment.listController.footer.showError(apiException, new TasksRefreshRunnable(fragment, 3));
            }
        }
    }

    @Override
    public final void onProgress(long cachedAt, Object result) {
        Dto.Paged data = (Dto.Paged) result;
        TasksFragment fragment = this.fragment;
        if (fragment.isAdded()) {
            TasksAdapter adapter = fragment.adapter;
            // Cached data only fills an empty list, so once any items are shown, from the network
            // or an earlier page, cached progress is ignored; this is the only place lastUpdated
            // gets a cache time.
            if (requestId == fragment.requestGeneration && adapter.items.size() <= 0 && data.items != null && !data.items.isEmpty()) {
                fragment.lastUpdated = cachedAt;
                ArrayList<Dto.PostingTask> items = adapter.items;
                items.clear();
                items.addAll(data.items);
                adapter.notifyDataSetChanged();
                fragment.listController.showContent();
            }
        }
    }
}
