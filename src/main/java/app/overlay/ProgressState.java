package app.overlay;

import android.content.Context;
import android.os.Handler;
import android.view.View;

import com.draralio.app.R;
import com.draralio.app.Services.FloatingWidgetService;
import app.coroutine.AppUtils;
import app.db.ThemeUtils;
import com.draralio.app.net.Dto;
import com.draralio.app.net.RequestDispatcher;
import com.draralio.app.ui.jobs.JobTextUtils;

import java.util.Calendar;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Fetches and holds the current job and link with the progress shown by the overlay.
 */
public abstract class ProgressState {
    /** Job + link for the current post link; null while loading or no job is selected. */
    public static Dto.Job job;
    public static Dto.Link link;
    /** Job and post link ids the loaded data belongs to. */
    public static String key;
    /** Day-of-year the data was last loaded — used to detect the day rolling over. */
    public static int day = -1;
    public static boolean loading;
    public static boolean dirty;

    public static final CopyOnWriteArrayList listeners = new CopyOnWriteArrayList<>();
    public static Handler handler;

    /**
     * The key has the form "jobId|postLinkId", for example "42|7"; a null id is written as "null".
     */
    public static String buildKey(Context context) {
        return ThemeUtils.getWorkSettings(context.getApplicationContext()).getJobId()
                + "|"
                + ThemeUtils.getWorkSettings(context.getApplicationContext()).getPostLinkId();
    }

    /**
     * The current post link's display text with its remaining-link count appended, or null
     * when no post link / text is available.
     */
    public static String buildPostLinkText(Context context) {
        String linkText = getPostLinkDisplayText(context);
        if (linkText == null) return null;
        Dto.Link link = ProgressState.link;
        if (link == null) return linkText;
        // Without a known remaining count, only the link text is shown.
        Integer remaining = JobTextUtils.getRemainingLinks(link);
        if (remaining == null) return linkText;
        // 0 remaining uses the "full" string; otherwise the count is included, for example 3 left.
        if (remaining == 0) return context.getString(R.string.progress_link_full, linkText);
        else return context.getString(R.string.progress_link_left, linkText, remaining);
    }

    public static String getPostLinkDisplayText(Context context) {
        String postLinkText =
                ThemeUtils.getWorkSettings(context.getApplicationContext()).getPostLinkText();
        // When the display text is blank, this falls back to the raw post link; if both are blank
        // it returns null.
        if (AppUtils.isBlankOrNull(postLinkText)) {
            postLinkText =
                    ThemeUtils.getWorkSettings(context.getApplicationContext()).getPostLink();
        }
        return AppUtils.isBlankOrNull(postLinkText) ? null : postLinkText;
    }

    /** Fetches job/post link details off the UI thread, then refreshes the menu. */
    public static void refresh(Context context, boolean force) {
        Context ctx = context.getApplicationContext();
        String key = buildKey(ctx);
        // A non-forced call returns early only when both the key and the day still match.
        if (!force && key.equals(ProgressState.key)
                && day == Calendar.getInstance().get(Calendar.DAY_OF_YEAR)) return;
        // Stale data is cleared even while a load is running, before the loading guard.
        if (!key.equals(ProgressState.key)) {
            // Selection changed — drop stale data.
            job = null;
            link = null;
            notifyViews();
        }
        // Only one load runs at a time; JobLoadCallback sees a changed key and starts the load
        // again.
        if (loading) return;
        String jobId = ThemeUtils.getWorkSettings(ctx.getApplicationContext()).getJobId();
        String postLinkId =
                ThemeUtils.getWorkSettings(ctx.getApplicationContext()).getPostLinkId();
        // With no job there is no load; the key is stored so the stale-data clear is not repeated.
        if (AppUtils.isBlankOrNull(jobId)) {
            ProgressState.key = key;
            return;
        }
        loading = true;
        RequestDispatcher.executeRequest(
                0,
                new ApiTask(1, ctx, jobId, postLinkId),
                new JobLoadCallback(ctx, key));
    }

    /** 1: no count yet, 2: no daily limit, 3: under the daily limit, 4: daily limit reached. */
    public static int computeState(Integer dailyLimit, Integer todayCount, Integer remainingToday) {
        // The order matters: remainingToday 0 gives state 4 even with no limit or a zero limit.
        // With a limit of 10, count 7 gives 3 and count 10 gives 4.
        if (todayCount == null) return 1;
        if (remainingToday != null && remainingToday == 0) return 4;
        if (dailyLimit == null || dailyLimit <= 0) return 2;
        return todayCount < dailyLimit ? 3 : 4;
    }

    /** Server-reported daily progress text, or null when no job is selected/loaded. */
    public static String getProgressText(Context context) {
        if (job == null) return null;
        // The cases match the state minus one (its enum ordinal), not the state
        // number itself.
        switch (-1 + (
                computeState(
                        job.dailyLimit, job.todayCount, job.remainingToday))) {
            case 1:
                return context.getString(
                        R.string.progress_today_count, job.todayCount);
            case 2:
                return context.getString(
                        R.string.progress_today_of,
                        job.todayCount,
                        job.dailyLimit);
            case 3:
                return context.getString(R.string.progress_today_reached);
            default:
                return null;
        }
    }

    /**
     * This iterates a snapshot; the menu is refreshed only for services whose bubbleView is open.
     */
    public static void notifyViews() {
        for (ServiceHolder holder : (CopyOnWriteArrayList<ServiceHolder>) listeners) {
            FloatingWidgetService service = holder.service;
            service.postNotification();
            View view = service.bubbleView;
            if (view != null) {
                service.updateStatus(view);
            }
        }
    }
}
