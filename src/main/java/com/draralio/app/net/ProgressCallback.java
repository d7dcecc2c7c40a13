package com.draralio.app.net;

/**
 * A result callback that also receives progress updates.
 */
public interface ProgressCallback extends ApiCallback {
    /**
     * The count is a long, so values beyond the int range pass through unchanged.
     */
    void onProgress(long count, Object reply);
}
