/*
 * On the first draw, records the time since process start under two Telemetry keys, starts a
 * profile compilation-status query once per process, and posts a follow-up task to the view. Later
 * draws do nothing.
 */
package app.handlers;

import android.content.Context;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.profileinstaller.ProfileVerifier;

import com.draralio.app.net.CacheStore;
import com.draralio.app.net.RequestDispatcher;
import com.draralio.app.net.Telemetry;
import com.draralio.app.ui.MainActivity;

import app.ui.dialog.TaskRunnable;

import com.google.common.util.concurrent.ListenableFuture;

public final class StartupDrawListener implements ViewTreeObserver.OnDrawListener {
    public boolean drawn;
    public final MainActivity activity;
    public final View view;

    public StartupDrawListener(MainActivity activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public final void onDraw() {
        if (!drawn) {
            drawn = true;
            // Both clocks count uptime in milliseconds; for example, a process start at 10000 and
            // a draw at 10850 give 850.
            long duration = SystemClock.uptimeMillis() - android.os.Process.getStartUptimeMillis();
            Telemetry.recordDuration(this.activity.getApplicationContext(), "app_start", duration);
            // The second key adds the stored startup-profile state, or unknown when none is saved,
            // giving keys such as app_start.unknown.
            Telemetry.recordDuration(this.activity.getApplicationContext(), "app_start." + this.activity.getApplicationContext().getApplicationContext().getSharedPreferences("draralio_startup_profile", Context.MODE_PRIVATE).getString("state", "unknown"), duration);
            Context applicationContext = this.activity.getApplicationContext();
            // One-time initialization, guarded across listeners.
            synchronized (CacheStore.class) {
                // A static flag is checked under the CacheStore class lock, so only the first
                // listener in the process starts the query. The flag is set before the query, so a
                // failure is not retried.
                if (!CacheStore.initialized) {
                    CacheStore.initialized = true;
                    Context appContext = applicationContext.getApplicationContext();
                    try {
                        ListenableFuture<ProfileVerifier.CompilationStatus> executor = ProfileVerifier.getCompilationStatusAsync();
                        // The listener runs on RequestDispatcher's executor once the status future
                        // completes.
                        executor.addListener(new TaskRunnable(executor, 15, appContext), RequestDispatcher.executor);
                    } catch (Exception e) {
                    }
                }
            }
            this.view.post(new TaskRunnable(this.view, 17, this));
        }
    }
}
