/*
 * Holds the child views of one inflated link card so LinksAdapter can bind them by field: text
 * views for title, description, remaining count and stats, plus the Open and Use buttons.
 */
package com.draralio.app.ui.jobs;

import android.view.View;
import android.widget.TextView;

import com.draralio.app.R;
import com.google.android.material.button.MaterialButton;

import androidx.recyclerview.widget.RecyclerView;

/**
 * ViewHolder for a single link card. All widget lookups are done once in the
 * constructor, so binding only sets text/visibility on named fields.
 */
public final class LinkViewHolder extends RecyclerView.ViewHolder {
    public final TextView titleView;
    public final TextView descriptionView;
    /**
     * Receives the "{n} left", "Full" or "Unlimited" label through
     * JobTextUtils.bindRemainingLabel.
     */
    public final TextView remainingView;
    public final TextView limitView;
    public final TextView commentsView;
    public final TextView perProfileView;
    public final TextView perUserView;
    public final TextView dateView;
    public final TextView mineView;
    public final MaterialButton openButton;
    /**
     * Rebound alone on the USE_BUTTON_PAYLOAD path; enabled only when the job is workable, the
     * link is not already in use and the link is not full.
     */
    public final MaterialButton useButton;

    public LinkViewHolder(final View itemView) {
        super(itemView);
        titleView = itemView.findViewById(R.id.link_title);
        descriptionView = itemView.findViewById(R.id.link_description);
        remainingView = itemView.findViewById(R.id.link_remaining);
        limitView = itemView.findViewById(R.id.link_stat_limit);
        commentsView = itemView.findViewById(R.id.link_stat_comments);
        perProfileView = itemView.findViewById(R.id.link_stat_per_profile);
        perUserView = itemView.findViewById(R.id.link_stat_per_user);
        dateView = itemView.findViewById(R.id.link_stat_date);
        mineView = itemView.findViewById(R.id.link_stat_mine);
        openButton = itemView.findViewById(R.id.link_open);
        useButton = itemView.findViewById(R.id.link_use);
    }
}
