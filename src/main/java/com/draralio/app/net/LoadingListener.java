/*
 * A single-method callback; busy carries the state to show.
 */
package com.draralio.app.net;

/** Told by {@link RequestDispatcher} when requests start or stop being in flight. */
public interface LoadingListener {
    void setLoading(boolean busy);
}
