package com.draralio.app.ui.jobs;

import com.draralio.app.net.ApiException;
import com.draralio.app.net.Dto;
import com.draralio.app.net.ProgressCallback;

/**
 * Stats result: a partial result may be followed by the final one, and a newer
 * request (pull-to-refresh or period change) abandons older ones. The indicator
 * stops only once nothing is outstanding.
 */
public final class StatsCallback implements ProgressCallback {
    public final JobDetailFragment fragment;
    public final int requestId;
    /**
     * Set by onProgress and read only in onError.
     */
    public boolean partial;

    public StatsCallback(JobDetailFragment fragment, int requestId) {
        this.fragment = fragment;
        this.requestId = requestId;
    }

    @Override
    public final void onSuccess(Object result) {
        Dto.Stats stats = (Dto.Stats) result;
        JobDetailFragment detail = fragment;
        // Drops the result when detached or when a newer loadStats call has bumped statsGeneration.
        if (!detail.isAdded() || requestId != detail.statsGeneration) {
            return;
        }
        // Cleared by the final result whether or not partial results came first.
        detail.statsLoading = false;
        detail.statsViewHolder.bind(stats);
        JobDetailFragment.stopRefreshIfIdle(detail);
    }

    @Override
    public final void onError(ApiException exc) {
        JobDetailFragment detail = fragment;
        if (!detail.isAdded() || requestId != detail.statsGeneration) {
            return;
        }
        detail.statsLoading = false;

        // An error does not replace stats already shown from a partial result.
        if (!partial) {
            detail.statsViewHolder.showError(exc);
        }
        JobDetailFragment.stopRefreshIfIdle(detail);
    }

    @Override
    public final void onProgress(long totalItems, Object partialResult) {
        Dto.Stats stats = (Dto.Stats) partialResult;
        JobDetailFragment detail = fragment;
        if (!detail.isAdded() || requestId != detail.statsGeneration) {
            return;
        }

        // statsLoading stays true, so the spinner keeps running until onSuccess or onError.
        partial = true;
        detail.statsViewHolder.bind(stats);
    }
}
