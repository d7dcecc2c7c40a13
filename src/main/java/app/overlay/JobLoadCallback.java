package app.overlay;

import android.content.Context;

import com.draralio.app.net.ApiException;
import com.draralio.app.net.Dto;
import com.draralio.app.net.ApiCallback;

import java.util.Calendar;

/** Stores the loaded job and link in {@link ProgressState}. */
public final class JobLoadCallback implements ApiCallback {
    public final String jobKey;
    public final Context context;

    public JobLoadCallback(Context context, String jobKey) {
        this.jobKey = jobKey;
        this.context = context;
    }

    @Override
    public final void onSuccess(Object result) {
        Object[] results = (Object[]) result;
        // loading is cleared first so the refresh below is not stopped by the loading guard.
        ProgressState.loading = false;
        Context context = this.context;
        String currentKey = ProgressState.buildKey(context);
        String jobKey = this.jobKey;
        // jobKey is the key from when the load started; a mismatch means the selection changed
        // meanwhile.
        if (!jobKey.equals(currentKey)) {
            // The job/post link changed while loading — redo the load instead.
            ProgressState.refresh(context, true);
            return;
        }
        ProgressState.job = (Dto.Job) results[0];
        ProgressState.link = (Dto.Link) results[1];
        ProgressState.key = jobKey;
        // refresh compares the day of the year to reload once the day changes.
        ProgressState.day = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        ProgressState.notifyViews();
    }

    @Override
    public final void onError(ApiException apiException) {
        // On error only loading is cleared, and job, link, key and day keep their old values.
        ProgressState.loading = false;
    }
}
