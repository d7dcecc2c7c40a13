package com.draralio.app.net;

/** Releases one slot of the active request count and reports the error to the listener. */
public final class ErrorDispatchTask implements Runnable {
  public final ProgressCallback listener;
  public final ApiException error;

  /** Which call site created this instance; both branches of {@code run()} do the same work. */
  public final int mode;

  public ErrorDispatchTask(ProgressCallback listener, ApiException error, int callSiteTag) {
    this.mode = callSiteTag;
    this.listener = listener;
    this.error = error;
  }

  @Override
  public final void run() {
    switch (mode) {
      case 0:
        // Exactly one slot is released whatever the mode, and before onError, so the listener sees
        // the reduced count.
        RequestDispatcher.adjustActiveCount(-1);
        listener.onError(error);
        return;
      default:
        RequestDispatcher.adjustActiveCount(-1);
        listener.onError(error);
        return;
    }
  }
}
