/*
 * Runnable that hands one stored Result to a ResultCallback when a Handler runs it. Every variant
 * value takes the same path, so variant does not change the outcome.
 */
package com.draralio.app.net;

import common.Result;

/** Delivers one {@link Result} to a {@link ResultCallback}; posted to a Handler. */
public final class DeliverResult implements Runnable {
    public final int variant;
    public final ResultCallback callback;
    public final Result result;

    public DeliverResult(ResultCallback callback, Result result, int variant) {
        this.variant = variant;
        this.callback = callback;
        this.result = result;
    }

	@Override
	public void run() {
		switch (this.variant) {
			case 0:
				this.callback.deliver(this.result);
				return;
			default:
				this.callback.deliver(this.result);
				return;
		}
	}
}
