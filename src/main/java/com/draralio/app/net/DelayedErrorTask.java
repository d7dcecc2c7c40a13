package com.draralio.app.net;

/** Releases {@code delta} from the active request count and reports the error to the listener. */
public final class DelayedErrorTask implements Runnable {
  public final int delta;
  public final ApiCallback listener;
  public final ApiException error;

  /** Which call site created this instance; both branches of {@code run()} do the same work. */
  public final int mode;

  /**
   * callSiteTag only selects a switch branch; both branches release delta and report the error.
   */
  public DelayedErrorTask(int delta, ApiCallback listener, ApiException error, int callSiteTag) {
    this.mode = callSiteTag;
    this.delta = delta;
    this.listener = listener;
    this.error = error;
  }

  @Override
  public final void run() {
    switch (mode) {
      case 0:
        // The count is lowered before onError runs, so the listener already sees the reduced
        // count.
        RequestDispatcher.adjustActiveCount(-delta);
        listener.onError(error);
        return;
      default:
        RequestDispatcher.adjustActiveCount(-delta);
        listener.onError(error);
        return;
    }
  }
}
