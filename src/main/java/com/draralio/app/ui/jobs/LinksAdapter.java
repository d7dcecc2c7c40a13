package com.draralio.app.ui.jobs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.draralio.app.R;
import com.draralio.app.ui.work.WorkPrefs;

import app.handlers.ClickDispatcher;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter that renders the links of a job.
 *
 * <p>For each link we show:
 * <ul>
 *   <li>The title (link's {@code text}, or the URL if no label).</li>
 *   <li>A "remaining" label ("{n} left", "Full" or "Unlimited") styled by the
 *       shared {@link JobTextUtils} helper.</li>
 *   <li>Stats: limit, comments, per-profile and per-user limits, own count.</li>
 *   <li>Created-at date.</li>
 *   <li>Two buttons: Open and Use.</li>
 * </ul>
 *
 * <p>Long-press on Open copies the link to the clipboard.
 */
public final class LinksAdapter extends RecyclerView.Adapter {
    public final JobDetailFragment fragment;

    public final ArrayList items = new ArrayList();

    public LinksAdapter(final JobDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final LinkViewHolder vh = (LinkViewHolder) holder;
        final LinkItem item = (LinkItem) items.get(position);
        final Context context = vh.itemView.getContext();

        // Title
        vh.titleView.setText(item.title);

        // Description (hidden when empty)
        vh.descriptionView.setVisibility(item.description == null ? View.GONE : View.VISIBLE);
        // setText runs even for a null description, so a recycled row never keeps the previous
        // text.
        vh.descriptionView.setText(item.description);

        // Stats (prebuilt once per link — see LinkItem)
        vh.limitView.setText(item.limitText);
        vh.commentsView.setText(item.commentsText);
        vh.perProfileView.setText(item.perProfileText);
        vh.perUserView.setText(item.perUserText);
        vh.dateView.setText(item.dateText);
        vh.mineView.setText(item.mineText);

        // Remaining-link label with a warning style when low.
        JobTextUtils.bindRemainingLabel(vh.remainingView, item.link);

        // Open button
        vh.openButton.setOnClickListener(new ClickDispatcher(context, 3, item));
        // Both listeners are replaced on every bind, so a recycled holder never acts on the
        // previous item.
        vh.openButton.setOnLongClickListener(new LinkCopyListener(this, context, item));

        // Use / Already-used button
        bindUseButton(vh, item);
    }

    /**
     * With USE_BUTTON_PAYLOAD only the Use button is rebound; an empty or different payload
     * list does a full bind.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position, final List payloads) {
        final LinkViewHolder vh = (LinkViewHolder) holder;
        if (payloads.contains(JobDetailFragment.USE_BUTTON_PAYLOAD)) {
            bindUseButton(vh, (LinkItem) items.get(position));
        }
        else {
            onBindViewHolder(vh, position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_link, parent, false);
        return new LinkViewHolder(v);
    }

    public void bindUseButton(final LinkViewHolder vh, final LinkItem item) {
        final Context context = vh.itemView.getContext();
        // Use is enabled only when the job is workable (reason 0), this link is not already in use
        // and it is not full.
        final boolean canWork = WorkPrefs.getWorkabilityReason(context, fragment.job) == 0;
        // A null postLinkId never matches, so every row then shows link_use.
        final boolean alreadyUsing = item.link.id.equals(fragment.postLinkId);

        final int labelRes;
        if (alreadyUsing) {
            labelRes = R.string.link_in_use;
        }
        else {
            labelRes = R.string.link_use;
        }
        vh.useButton.setText(labelRes);
        vh.useButton.setEnabled(canWork && !alreadyUsing && !item.isFull);
        vh.useButton.setOnClickListener(new ClickDispatcher(this, 2, item));
    }

    /** Rebinds the Use button of every row whose link has this id. */
    public void refreshLinkById(final String linkId) {
        if (linkId == null) {
            return;
        }
        for (int i = 0; i < items.size(); i++) {
            final LinkItem item = (LinkItem) items.get(i);
            // Every matching row is notified, not just the first, with USE_BUTTON_PAYLOAD, which
            // makes onBindViewHolder rebind only the Use button.
            if (linkId.equals(item.link.id)) {
                notifyItemChanged(i, JobDetailFragment.USE_BUTTON_PAYLOAD);
            }
        }
    }

    /** Replace the entire list: removes all existing rows, then inserts the new ones. */
    public void setLinks(final List links) {
        // The old size is captured before clear, and the removal is reported before the insertion.
        // An empty new list ends with only the removal.
        final int prevSize = items.size();
        items.clear();
        if (prevSize > 0) {
            notifyItemRangeRemoved(0, prevSize);
        }
        items.addAll(links);
        if (!links.isEmpty()) {
            notifyItemRangeInserted(0, links.size());
        }
    }
}
