/*
 * Runnable that tells a ResultCallback a post link is still needed. Each run builds a fresh
 * NEEDS_LINK Result with the localised prompt from context and the given link. Every variant value
 * does the same thing.
 */
package com.draralio.app.net;

import android.content.Context;

import com.draralio.app.R;

import common.Result;

public final class NeedsLinkDelivery implements Runnable {
	public final int variant;
	public final ResultCallback callback;
	public final Context context;
	public final String link;

    public NeedsLinkDelivery(ResultCallback callback, Context context, String link, int variant) {
        this.variant = variant;
        this.callback = callback;
        this.context = context;
        this.link = link;
    }

	@Override
	public void run() {
		switch (variant) {
			case 0:
				callback.deliver(new Result(UploadStatus.NEEDS_LINK, context.getString(R.string.post_link_needed), link, null));
				return;
			default:
				callback.deliver(new Result(UploadStatus.NEEDS_LINK, context.getString(R.string.post_link_needed), link, null));
				return;
		}
	}
}
