/*
 * Applies one stats request's cached and network results to a StatsFragment. Each callback acts
 * only while the fragment is attached and its requestId still equals the fragment's
 * requestCounter, so a callback from an earlier request, say 3 after request 4 began, is ignored.
 * onProgress binds cached stats and records that a cache exists and its time; onError then keeps
 * those stats and shows a saved note, while without a cache it shows the error screens with a
 * retry.
 */
package com.draralio.app.ui.more;

import android.animation.Animator;
import android.view.View;

import com.draralio.app.net.ApiException;
import com.draralio.app.net.Dto;
import com.draralio.app.net.ProgressCallback;
import com.draralio.app.ui.SkeletonView;
import com.draralio.app.ui.StateView;

import app.coroutine.AppUtils;

public final class StatsLoadCallback implements ProgressCallback {
    /**
     * Set by onProgress, and decides whether onError keeps the cached view.
     */
    public boolean hasCache;
    public final StatsFragment fragment;
    public final int requestId;
    public long cacheTime;

    public StatsLoadCallback(StatsFragment statsFragment, int requestId) {
        this.fragment = statsFragment;
        this.requestId = requestId;
    }

    @Override
    public final void onSuccess(Object result) {
        Dto.Stats stats = (Dto.Stats) result;
        StatsFragment statsFragment = this.fragment;
        if (statsFragment.isAdded() && this.requestId == statsFragment.requestCounter) {
            statsFragment.refreshLayout.setRefreshing(false);
            // Hide the state view and stop its skeleton animation.
            StateView stateView = statsFragment.stateView;
            // Removing the pending runnable keeps the slow hint from appearing after the data has
            // arrived.
            stateView.removeCallbacks(stateView.slowRunnable);
            stateView.slowHint.setVisibility(View.GONE);
            SkeletonView skeleton = stateView.skeleton;
            Animator animator = skeleton.pulseAnimator;
            if (animator != null) {
                animator.cancel();
            }
            // The animator is cancelled before the reference is dropped, so it stops changing the
            // skeleton.
            skeleton.pulseAnimator = null;
            // Alpha goes back to 1.
            skeleton.setAlpha(1.0F);
            skeleton.setLayerType(View.LAYER_TYPE_NONE, null);
            skeleton.setVisibility(View.GONE);
            stateView.setVisibility(View.GONE);
            StatsFragment.bindStats(statsFragment, stats);
        }
    }

    @Override
    public final void onError(ApiException apiException) {
        StatsFragment statsFragment = this.fragment;
        if (statsFragment.isAdded() && this.requestId == statsFragment.requestCounter) {
            statsFragment.refreshLayout.setRefreshing(false);
            if (this.hasCache) {
                AppUtils.showSavedNote(statsFragment, this.cacheTime);
                return;
            }
            statsFragment.statsView.showError(apiException);
            // The rejected card is hidden too, so only the error shows.
            statsFragment.rejectedCard.setVisibility(View.GONE);
            statsFragment.stateView.showError(apiException, new StatsRetryRunnable(statsFragment));
        }
    }

    @Override
    public final void onProgress(long savedAt, Object result) {
        Dto.Stats stats = (Dto.Stats) result;
        StatsFragment statsFragment = this.fragment;
        if (statsFragment.isAdded() && this.requestId == statsFragment.requestCounter) {
            this.hasCache = true;
            this.cacheTime = savedAt;
            StatsFragment.bindStats(statsFragment, stats);
        }
    }
}
