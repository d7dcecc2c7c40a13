package com.draralio.app.net;

import common.Result;

/** Receives the result of a comment upload. */
public interface ResultCallback {
    /**
     * Called from Runnables posted to a Handler, on that Handler's thread.
     */
    void deliver(Result result);
}
