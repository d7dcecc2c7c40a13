package com.draralio.app.ui.jobs;

import android.view.View;

import k1.l1_2;

/**
 * Holder with no fields of its own beyond the item view.
 */
public final class LoadingViewHolder extends l1_2 {
    public LoadingViewHolder(final View itemView) {
        super(itemView);
    }
}
