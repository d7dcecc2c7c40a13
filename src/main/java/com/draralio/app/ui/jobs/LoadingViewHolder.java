/*
 * Wraps an item view without binding any children; RecyclerView needs only its itemView.
 */
package com.draralio.app.ui.jobs;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class LoadingViewHolder extends RecyclerView.ViewHolder {
    public LoadingViewHolder(final View itemView) {
        super(itemView);
    }
}
