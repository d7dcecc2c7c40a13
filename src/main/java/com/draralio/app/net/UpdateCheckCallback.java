/*
 * Handles the latest-app response for an update check and tells a ResultListener whether an update
 * exists. The update dialog appears only while the activity is not finishing, but the listener is
 * called in every case. A 404 counts as no update with no error; other failures pass the exception
 * on.
 */
package com.draralio.app.net;

import androidx.fragment.app.FragmentActivity;

import com.draralio.app.ui.common.ResultListener;

public final class UpdateCheckCallback implements ApiCallback {
    public final FragmentActivity activity;
    public final ResultListener resultCallback;

    public UpdateCheckCallback(FragmentActivity activity, ResultListener resultCallback) {
        this.activity = activity;
        this.resultCallback = resultCallback;
    }

    @Override
    public void onSuccess(Object body) {
        Dto.LatestApp latest = (Dto.LatestApp) body;
        // 22 is the version code of this build.
        boolean updateAvailable = latest != null && latest.versionCode > 22;
        if (updateAvailable && !activity.isFinishing()) {
            // The update is forced when this build is below the server's minimum supported
            // version; a minimum of 23 forces it, 22 does not.
            boolean forced = 22
                    < latest.minSupportedVersionCode;
            AppUpdateUtils.showUpdateDialog(activity, latest, forced);
        }
        resultCallback.onResult(updateAvailable, null);
    }

    @Override
    public void onError(ApiException e) {
        if (e.statusCode == 404) {
            resultCallback.onResult(false, null);
        } else {
            resultCallback.onResult(false, e);
        }
    }
}
