/*
 * Bridges a worker thread and the main thread. call.run executes wherever this task runs, and each
 * caught outcome, success or error, is posted to the main handler so the callback runs there.
 */
package com.draralio.app.net;

/**
 * Runs one {@link NetworkCall} on the request pool and posts the outcome to the main thread,
 * releasing {@code delta} from the in-flight count first.
 */
public final class RequestTask implements Runnable {

    public final NetworkCall call;
    public final int delta;
    public final ApiCallback callback;

    public RequestTask(NetworkCall call, int delta, ApiCallback callback) {
        this.call = call;
        this.delta = delta;
        this.callback = callback;
    }

    @Override
    public final void run() {
        try {
            Object result = call.run();
            RequestDispatcher.mainHandler.post(() -> {
                // The count drops before onSuccess, so the callback already sees this request as
                // finished.
                RequestDispatcher.adjustActiveCount(-delta);
                callback.onSuccess(result);
            });
        } catch (ApiException e) {
            // The ApiException is passed on unchanged, together with delta, to DelayedErrorTask.
            RequestDispatcher.mainHandler.post(new DelayedErrorTask(delta, callback, e, 0));
        } catch (Exception e) {
            // Any other failure reaches the callback as a client_error, with the original as cause.
            ApiException ex = new ApiException(-1, "client_error", null, null);
            ex.initCause(e);
            RequestDispatcher.mainHandler.post(new DelayedErrorTask(delta, callback, ex, 1));
        }
    }
}
