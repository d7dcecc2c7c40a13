package com.draralio.app.ui.jobs;

import android.content.Context;
import android.content.res.Resources;
import android.widget.TextView;

import com.draralio.app.R;
import com.draralio.app.net.Dto;

import app.coroutine.AppUtils;

/**
 * Static helpers for formatting job and link state into short, dense strings
 * and status labels.
 */
public abstract class JobTextUtils {

    /** "Started …" / "Ends …" line. */
    public static String describeJobDates(final Context context, final Dto.Job job) {
        String endDate = job.endDate;
        // The end date is shown only while the job is unfinished; otherwise the created date is
        // used.
        if (endDate != null && !job.finished) {
            return context.getString(R.string.job_ends,
                    app.handlers.DateUtils.formatShortDate(endDate));
        }
        String createDate = app.handlers.DateUtils.formatShortDate(job.createDate);
        // An empty formatted created date yields an empty line rather than job_started with a
        // blank.
        if (createDate.isEmpty())
            return "";
        return context.getString(R.string.job_started, createDate);
    }

    /** Single auxiliary line for the job header: dates + active link count. */
    public static String describeJobSummary(final Context context, final Dto.Job job) {
        String dates = describeJobDates(context, job);
        // null activeLinks means no count to show, so only the dates remain.
        if (job.activeLinks == null)
            return dates;

        String linkCount;
        // Zero uses its own string instead of the plural form.
        if (job.activeLinks == 0)
            linkCount = context.getString(R.string.job_active_links_none);
        else {
            Resources res = context.getResources();
            linkCount = res.getQuantityString(R.plurals.job_active_links,
                    job.activeLinks, job.activeLinks);
        }
        // Parts are joined with " · "; when the dates are empty, only the link count is returned.
        if (!dates.isEmpty())
            return dates + " \u00b7 " + linkCount;

        return linkCount;
    }

    /**
     * Effective remaining-links count. The server-supplied {@code remaining}
     * takes precedence; otherwise it is {@code limit - comments}.
     *
     * @return null when the link is unlimited (no limit defined).
     */
    public static Integer getRemainingLinks(final Dto.Link link) {
        // A server value wins even when the link has no limit, and it is clamped, so -2 becomes 0.
        if (link.remaining != null)
            return Math.max(0, link.remaining);

        // A limit of 0 or below means unlimited.
        if (link.limit <= 0)
            return null; // unlimited
        // Example: limit 10 and 7 comments give 3; 12 comments give -2, clamped to 0.
        int remaining = link.limit - link.comments;
        return Math.max(0, remaining);
    }

    /** Bind a "{n} left" / "Unlimited" / "Full" label on a link card. */
    public static void bindRemainingLabel(final TextView view, final Dto.Link link) {
        final Context context = view.getContext();
        Integer remaining = getRemainingLinks(link);
        if (remaining == null) {
            AppUtils.setStatusText(view,
                    context.getString(R.string.link_unlimited),
                    4);
        }
        else if (remaining == 0) {
            AppUtils.setStatusText(view,
                    context.getString(R.string.link_full),
                    3);
        }
        else {
            // Counts 1 to 5 get style 2 and counts above 5 get style 1; e.g. 5 gives 2, 6 gives 1.
            final int style = remaining <= 5 ? 2 : 1;
            AppUtils.setStatusText(view,
                    context.getString(R.string.link_left, remaining),
                    style);
        }
    }

    /**
     * Bind the lifecycle status label on a job card:
     * Finished / Rejected / Pending / Paused / Approved.
     */
    public static void bindJobStatus(final TextView view, final Dto.Job job) {
        final Context context = view.getContext();
        // Order matters: finished or archived wins over rejected, and pending approval wins over
        // paused.
        if (job.finished || job.archived) {
            AppUtils.setStatusText(view,
                    context.getString(R.string.status_finished),
                    4);
        }
        else if (job.rejected) {
            AppUtils.setStatusText(view,
                    context.getString(R.string.status_rejected),
                    3);
        }
        else if (!job.approved) {
            AppUtils.setStatusText(view,
                    context.getString(R.string.job_not_workable_pending),
                    2);
        }
        else if (Boolean.TRUE.equals(job.paused)) {
            AppUtils.setStatusText(view,
                    context.getString(R.string.status_paused),
                    4);
        }
        else {
            AppUtils.setStatusText(view,
                    context.getString(R.string.status_approved),
                    1);
        }
    }
}
