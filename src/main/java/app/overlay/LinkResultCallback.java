package app.overlay;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.draralio.app.R;
import com.draralio.app.Services.FloatingWidgetService;
import app.db.ThemeUtils;
import com.draralio.app.net.ApiException;
import com.draralio.app.net.Dto;
import com.draralio.app.net.ApiCallback;
import com.draralio.app.ui.work.WorkPrefs;

/**
 * Applies the {@code links/next} result. A {@code null} link means there is no next
 * link; otherwise the returned link, while its job is still selected, becomes the one the
 * overlay uses.
 */
public final class LinkResultCallback implements ApiCallback {
    public final String jobId;

    public final Context context;
    public final FloatingWidgetService service;

    public LinkResultCallback(FloatingWidgetService service, Context context, String jobId) {
        this.service = service;
        this.context = context;
        this.jobId = jobId;
    }

    @Override
    public final void onSuccess(Object result) {
        Dto.Link link = (Dto.Link) result;
        FloatingWidgetService service = this.service;
        // The running flag is cleared on both success and error, so a new next-link request can
        // start.
        service.nextLinkRunning = false;
        Context context = this.context;
        if (link == null) {
            Toast.makeText(context, R.string.next_link_none, Toast.LENGTH_LONG).show();
        } else {
            // Save the link when it belongs to the selected job, then make it the overlay's link.
            String currentJobId = ThemeUtils.getWorkSettings(context.getApplicationContext()).getJobId();
            // jobId is the job the request was made for; after a job switch the link is dropped.
            if (jobId.equals(currentJobId)) {
                SharedPreferences.Editor editor = WorkPrefs.getPrefsEditor(context);
                WorkPrefs.savePostLink(editor, link);
                editor.apply();
            } else {
                return;
            }
            ProgressState.link = link;
            // The key is rebuilt from the current selection so a later refresh compares against
            // it.
            ProgressState.key = ProgressState.buildKey(context.getApplicationContext());
            ProgressState.notifyViews();
            // The notification and open menus are refreshed before the toast shows the new link
            // text.
            service.postNotification();
            Toast.makeText(
                            context,
                            service.getString(
                                    R.string.next_link_now,
                                    ProgressState.buildPostLinkText(context)),
                            Toast.LENGTH_LONG)
                    .show();
        }
    }

    @Override
    public final void onError(ApiException apiException) {
        FloatingWidgetService service = this.service;
        service.nextLinkRunning = false;
        String message =
                apiException.statusCode == 0
                        ? service.getString(R.string.next_link_offline)
                        : apiException.getUserMessage();
        Toast.makeText(this.context, message, Toast.LENGTH_LONG).show();
    }
}
