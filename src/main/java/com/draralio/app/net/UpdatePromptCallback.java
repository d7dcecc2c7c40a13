/*
 * Shows an update prompt after a latest-app check, unless this build is current, the activity is
 * finishing or the user snoozed this version. Errors are dropped.
 */
package com.draralio.app.net;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

public final class UpdatePromptCallback implements ApiCallback {
    public final FragmentActivity activity;
    public final Context context;

    public UpdatePromptCallback(FragmentActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    @Override
    public void onSuccess(Object body) {
        Dto.LatestApp latest = (Dto.LatestApp) body;
        // 22 is the version code of this build.
        if (latest == null || latest.versionCode <= 22
                || activity.isFinishing()) {
            return;
        }
        boolean forced = 22
                < latest.minSupportedVersionCode;
        if (!forced) {
            android.content.SharedPreferences prefs = context.getSharedPreferences(
                    "draralio_updates", Context.MODE_PRIVATE);
            // A non-forced prompt is skipped only when the snoozed version equals the offered one
            // and it was snoozed less than 86,400,000 ms (24 hours) ago. A newer version or an
            // older snooze shows the prompt again, and forced updates ignore the snooze.
            boolean snoozed = prefs.getInt("snoozedVersion", 0)
                    == latest.versionCode
                    && System.currentTimeMillis() - prefs.getLong("snoozedAt",
                            0L) < 86400000L;
            if (snoozed) return;
        }
        AppUpdateUtils.showUpdateDialog(activity, latest, forced);
    }

    @Override
    public void onError(ApiException e) {
        // Update check failures are ignored.
    }
}
