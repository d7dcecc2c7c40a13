/*
 * Supplies a list adapter with exactly one row whose view is the header passed in, so a prepared
 * header can sit above other rows, with nothing bound per position.
 */
package com.draralio.app.ui.jobs;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/** One fixed row: the job header, built once and shown above the links. */
public final class HeaderAdapter extends RecyclerView.Adapter<LoadingViewHolder> {

    public final View header;

    public HeaderAdapter(View header) {
        this.header = header;
    }

    @NonNull
    @Override
    public LoadingViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Wraps the given header instance itself instead of inflating a view, so whatever was set
        // on the header beforehand is kept.
        return new LoadingViewHolder(header);
    }

    /** The header binds itself; nothing changes per position. */
    @Override
    public void onBindViewHolder(@NonNull LoadingViewHolder holder, int position) {
    }

    @Override
    public int getItemCount() {
        // Always one row, at position 0.
        return 1;
    }
}
