package com.draralio.app.net;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Date;

/**
 * The user's single active content-posting task, kept in its own SharedPreferences file and
 * scoped to the user who claimed it. An expired claim is cleared when read.
 */
public final class ActivePostingTask {

    /**
     * Every key of the task lives in this one file, so clear() wipes the whole stored task.
     */
    private static final String FILE = "active_posting_task";

    public final String taskId;
    public final String jobId;
    public final String platformName;
    public final String platformUrl;

    public ActivePostingTask(String taskId, String jobId, String platformName, String platformUrl) {
        this.taskId = taskId;
        this.jobId = jobId;
        this.platformName = platformName;
        this.platformUrl = platformUrl;
    }

    /** Removes the stored task. */
    public static void clear(Context ctx) {
        SharedPreferences.Editor editor = getPrefs(ctx).edit();
        editor.clear();
        editor.apply();
    }

    /**
     * Removes the stored task only if it is the given one, so a different active task is kept.
     */
    public static void clearIfTask(Context ctx, String taskId) {
        ActivePostingTask task = load(ctx);
        // load returns null for a missing, foreign or expired task, so only the current user's
        // live task with this id is cleared.
        if (task != null && task.taskId.equals(taskId)) clear(ctx);
    }

    private static SharedPreferences getPrefs(Context ctx) {
        return ctx.getApplicationContext().getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static ActivePostingTask load(Context ctx) {
        SharedPreferences prefs = getPrefs(ctx);
        String taskId = prefs.getString("taskId", null);
        String userId = prefs.getString("userId", null);
        // A task stored for a different user, or with no user, reads as absent but stays in the
        // file.
        if (taskId == null || userId == null || !userId.equals(SessionStore.getUserId(ctx))) return null;

        // A null expiry never expires the task.
        Date claimExpiresAt = app.handlers.DateUtils.parse(prefs.getString("claimExpiresAt", null));
        if (claimExpiresAt != null && claimExpiresAt.before(new Date())) {
            // An expired claim is removed as a side effect of reading it.
            clear(ctx);
            return null;
        }

        String jobId = prefs.getString("jobId", null);
        String platformName = prefs.getString("platformName", null);
        prefs.getString("contentTitle", null);
        return new ActivePostingTask(
                taskId,
                jobId,
                platformName,
                prefs.getString("platformUrl", null));
    }
}
