/*
 * Routes the results of the Work tab's loads into the fragment's fields and then refreshes its
 * status line. A load may first deliver a saved copy through onProgress, then the network answer
 * through onSuccess or a failure through onError, and isCurrent filters all three. Kind 0 also
 * keeps cachedAt in step, so that an error after a cached copy can report how old that copy is. It
 * also stops the pull-to-refresh spinner on success or error.
 */
package com.draralio.app.ui.work;

import com.draralio.app.net.ApiException;
import com.draralio.app.net.Dto;
import com.draralio.app.net.ProgressCallback;

import app.coroutine.AppUtils;

/**
 * Loads of the Work tab: kind 0 the job and link snapshot (dropped unless its generation is the
 * latest), kind 1 the number of posting tasks on offer.
 */
public final class WorkLoadCallback implements ProgressCallback {
    public final WorkFragment fragment;
    public final int kind;
    public final int generation;

    public WorkLoadCallback(WorkFragment fragment, int kind, int generation) {
        this.fragment = fragment;
        this.kind = kind;
        this.generation = generation;
    }

    /**
     * Kind 1 only needs the fragment to still be attached. Kind 0 must also match the latest load:
     * a callback built with generation 3 is ignored once loadGeneration is 4.
     */
    public final boolean isCurrent() {
        return fragment.isAdded() && (kind != 0 || generation == fragment.loadGeneration);
    }

    /** The cached copy, shown until the network answers. */
    @Override
    public final void onProgress(long savedAt, Object value) {
        if (!isCurrent()) {
            return;
        }
        if (kind == 0) {
            fragment.cachedAt = savedAt;
        }
        apply(value);
    }

    @Override
    public final void onSuccess(Object value) {
        if (!isCurrent()) {
            return;
        }
        if (kind == 0) {
            // Reset to 0 so that no saved-copy age from an earlier onProgress survives, and a
            // later error shows the plain message instead.
            fragment.cachedAt = 0;
            fragment.refreshLayout.setRefreshing(false);
        }
        apply(value);
    }

    public final void apply(Object value) {
        WorkFragment fragment = this.fragment;
        // Any kind other than 0 is treated as the count load, whose value must be a Dto.Paged.
        switch (kind) {
            case 0: {
                WorkFragment.Snapshot snapshot = (WorkFragment.Snapshot) value;
                fragment.job = snapshot.job;
                fragment.link = snapshot.link;
                break;
            }
            default:
                fragment.availableCount = ((Dto.Paged) value).totalItems;
                break;
        }
        fragment.updateStatus();
    }

    @Override
    public final void onError(ApiException apiException) {
        // A failed count keeps the last one.
        if (!isCurrent() || kind != 0) {
            return;
        }
        fragment.refreshLayout.setRefreshing(false);
        // With the cached copy on screen, it is said how old it is.
        if (fragment.cachedAt > 0) {
            AppUtils.showSavedNote(fragment, fragment.cachedAt);
        } else {
            AppUtils.showSnackbar(fragment, apiException.getUserMessage());
        }
    }
}
