package com.draralio.app.ui.jobs;

import android.content.Context;

import com.draralio.app.R;
import com.draralio.app.net.Dto;

import app.coroutine.AppUtils;
import app.handlers.DateUtils;

/**
 * Display snapshot of a single {@link Dto.Link}: its texts are formatted once
 * when the item is built. The "remaining" label is bound separately by
 * {@link JobTextUtils} against the shared {@code link} reference.
 */
public final class LinkItem {
    public final Dto.Link link;
    public final String title;
    public final String description; // null when blank/"None"
    public final String limitText;
    public final String commentsText;
    public final String perProfileText;
    public final String perUserText;
    public final String dateText;
    public final String mineText;
    /** True when the link has no remaining slots. */
    public final boolean isFull;

    public LinkItem(final Context context, final Dto.Link link) {
        this.link = link;
        // A blank or null label falls back to the raw URL.
        this.title = AppUtils.isBlankOrNull(link.text)
                ? link.link
                : link.text;
        // The literal "None" counts as no description; null hides the description row.
        this.description = AppUtils.isBlankOrNull(link.description) || "None".equals(link.description)
                ? null
                : link.description;
        this.limitText = context.getString(R.string.link_stat_limit, link.limit);
        this.commentsText = context.getString(R.string.link_stat_comments, link.comments);
        this.perProfileText = context.getString(R.string.link_stat_per_profile, link.perProfileLimit);
        this.perUserText = context.getString(R.string.link_stat_per_user, link.perAgentLimit);
        this.dateText = DateUtils.formatRelativeString(context, link.createDate);
        // A null myCount gets its own unknown text rather than being formatted as zero.
        this.mineText = link.myCount == null
                ? context.getString(R.string.link_stat_mine_unknown)
                : context.getString(R.string.link_stat_mine, link.myCount);
        // Only a computed 0 counts as full; an unlimited link (null) never does. Example: limit 10
        // with 12 comments gives 0, so isFull is true.
        Integer remaining = JobTextUtils.getRemainingLinks(link);
        this.isFull = remaining != null && remaining == 0;
    }
}
