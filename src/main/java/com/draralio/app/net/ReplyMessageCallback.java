/*
 * Adapts an API call to an UpdateDownloadCallback. Success completes with null and failure
 * completes with the exception's user message, so a null argument signals success.
 */
package com.draralio.app.net;

import common.UpdateDownloadCallback;

public final class ReplyMessageCallback implements ApiCallback {
    public final UpdateDownloadCallback callback;

    public ReplyMessageCallback(UpdateDownloadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onSuccess(Object body) {
        callback.onComplete(null);
    }

    @Override
    public void onError(ApiException e) {
        callback.onComplete(e.getUserMessage());
    }
}
