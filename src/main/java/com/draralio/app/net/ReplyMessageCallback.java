package com.draralio.app.net;

import common.ReplyCallback;

public final class ReplyMessageCallback implements ResultCallback2 {
    public final ReplyCallback callback;

    public ReplyMessageCallback(ReplyCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onSuccess(Object body) {
        // Null tells the caller the reply succeeded; any non-null string is the error text to
        // show.
        callback.onComplete(null);
    }

    @Override
    public void onError(ApiException e) {
        callback.onComplete(e.getUserMessage());
    }
}
