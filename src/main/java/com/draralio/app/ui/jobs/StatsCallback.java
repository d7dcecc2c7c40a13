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
        JobDetailFragment fra = fragment;
        // Drops the result when u() is false or a newer loadStats call has bumped statsGeneration.
        if (!fra.isAdded() || requestId != fra.statsGeneration) {
            return;
        }
        // Cleared by the final result whether or not partial results came first.
        fra.statsLoading = false;
        fra.statsViewHolder.bind(stats);
        JobDetailFragment.stopRefreshIfIdle(fra);
    }

    @Override
    public final void onError(ApiException exc) {
        JobDetailFragment fra = fragment;
        if (!fra.isAdded() || requestId != fra.statsGeneration) {
            return;
        }
        fra.statsLoading = false;

        // An error does not replace stats already shown from a partial result.
        if (!partial) {
            fra.statsViewHolder.showError(exc);
        }
        JobDetailFragment.stopRefreshIfIdle(fra);
    }

    @Override
    public final void onProgress(long totalItems, Object partialResult) {
        Dto.Stats stats = (Dto.Stats) partialResult;
        JobDetailFragment fra = fragment;
        if (!fra.isAdded() || requestId != fra.statsGeneration) {
            return;
        }

        // statsLoading stays true, so the spinner keeps running until onSuccess or onError.
        partial = true;
        fra.statsViewHolder.bind(stats);
    }
}
