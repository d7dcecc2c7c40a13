/*
 * Applies the result of one jobs-page request to its JobsFragment: onProgress may paint a cached
 * page first, then onSuccess or onError settles the state. Each callback carries the generation it
 * was issued under and does nothing unless the fragment is still added and loadGeneration still
 * equals it. Page 1 replaces the adapter's list and chooses between content and the empty state,
 * while later pages append. hasLoaded and lastRequestTime record whether rows are already on
 * screen and what saved time they come from.
 */
package com.draralio.app.ui.jobs;

import android.os.SystemClock;

import com.draralio.app.R;
import com.draralio.app.net.ApiException;
import com.draralio.app.net.Dto;
import com.draralio.app.net.ProgressCallback;

import app.coroutine.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Callback for a jobs page load. Carries a generation snapshot; if it no
 * longer matches {@code loadGeneration} the result is dropped.
 */
public final class JobsPageCallback implements ProgressCallback {
    public final JobsFragment fragment;
    public final int requestId;
    public final int page;
    public final boolean activeOnly;
    /**
     * Job id already placed at the top of page 1; later pages skip it so it is not listed twice.
     */
    public final String excludeJobId;

    public JobsPageCallback(final JobsFragment fragment, final int requestId,
                            final int page, final boolean activeOnly, final String excludeJobId) {
        this.fragment = fragment;
        this.requestId = requestId;
        this.page = page;
        this.activeOnly = activeOnly;
        this.excludeJobId = excludeJobId;
    }

    @Override
    public void onSuccess(final Object result) {
        final Dto.Paged paged = (Dto.Paged) result;
        // Results are dropped when the fragment is detached or a newer generation has started, before
        // any state changes, including isLoading.
        if (!fragment.isAdded() || requestId != fragment.loadGeneration)
            return;

        fragment.isLoading = false;
        fragment.currentPage = page;
        fragment.totalPages = paged.totalPages;
        fragment.stateController.footer.hide();

        if (page == 1) {
            // lastRequestTime is reset so that a later refresh error shows a snackbar instead of a
            // saved-time note for data that is now fresh.
            fragment.lastLoadedAt = SystemClock.elapsedRealtime();
            fragment.lastRequestTime = 0;
            final ArrayList items = fragment.adapter.jobs;
            items.clear();
            items.addAll(paged.items);
            fragment.adapter.notifyDataSetChanged();
            if (paged.items.isEmpty()) {
                // hasLoaded stays false on an empty first page, so a following first-page error
                // shows the full-screen error rather than a snackbar.
                fragment.hasLoaded = false;
                fragment.stateController.showEmpty(R.drawable.ic_nav_jobs,
                        fragment.getString(R.string.jobs_empty_title),
                        fragment.getString(activeOnly
                                ? R.string.jobs_empty_active
                                : R.string.jobs_empty_body));
            }
            else {
                fragment.hasLoaded = true;
                fragment.stateController.showContent();
            }
        }
        else {
            // Append-style paging, skipping the job already placed on top.
            final ArrayList items = fragment.adapter.jobs;
            final int size = items.size();
            for (Dto.Job job : (List<Dto.Job>) paged.items) {
                if (excludeJobId != null && excludeJobId.equals(job.jobId))
                    continue;
                items.add(job);
            }
            // The inserted count is taken after skipping: with 20 rows shown, a 20-item page that
            // contains the excluded job inserts 19 rows at position 20.
            fragment.adapter.notifyItemRangeInserted(size, items.size() - size);
        }
    }

    @Override
    public void onError(final ApiException apiException){
        if (!fragment.isAdded() || requestId != fragment.loadGeneration)
            return;

        fragment.isLoading = false;
        // Action 2 makes JobsActionRunnable call loadNextPage; action 3 falls to its default and
        // reloads the first page.
        if (page > 1) {
            fragment.stateController.footer.showError(apiException,
                    new JobsActionRunnable(fragment, 2));
        }
        else if (!fragment.hasLoaded) {
            fragment.stateController.showError(apiException,
                    new JobsActionRunnable(fragment, 3));
        }
        else {
            // Content is already on screen, so only the refresh spinner stops; a positive
            // lastRequestTime means the rows came from onProgress, and the note names their saved
            // time.
            fragment.stateController.swipeRefresh.setRefreshing(false);
            if (fragment.lastRequestTime > 0) {
                AppUtils.showSavedNote(fragment, fragment.lastRequestTime);
            }
            else {
                AppUtils.showSnackbar(fragment, apiException.getUserMessage());
            }
        }
    }

    @Override
    public void onProgress(final long key, final Object result) {
        final Dto.Paged paged = (Dto.Paged) result;
        if (!fragment.isAdded() || requestId != fragment.loadGeneration)
            return;

        // Paints only while nothing has loaded and the cached page has items; setting hasLoaded
        // keeps these rows on screen if the network load later fails.
        if (!fragment.hasLoaded && paged.items != null && !paged.items.isEmpty()) {
            fragment.lastRequestTime = key;
            final ArrayList items = fragment.adapter.jobs;
            items.clear();
            items.addAll(paged.items);
            fragment.adapter.notifyDataSetChanged();
            fragment.hasLoaded = true;
            fragment.stateController.showContent();
        }
    }
}
