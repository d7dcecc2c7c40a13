package app.ui.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.profileinstaller.ProfileVerifier;

import com.draralio.app.net.DraralioApi;
import com.draralio.app.net.SessionStore;

import java.util.concurrent.Future;

/**
 * Small background and UI steps, chosen by kind: 15 stores the startup profile state, 16 uploads
 * the messaging token, any other kind removes a draw listener from its view.
 */
public final class TaskRunnable implements Runnable {
    public final int kind;
    public final Object target;
    public final Object arg;

    public TaskRunnable(Object target, int kind, Object arg) {
        this.kind = kind;
        this.target = target;
        this.arg = arg;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 15: {
                // target is the finished compilation status future, arg the application context.
                // The state is read as "app_start.<state>" on the next start.
                try {
                    ProfileVerifier.CompilationStatus status = ((Future<ProfileVerifier.CompilationStatus>) target).get();
                    String state = status.isCompiledWithProfile() ? "compiled"
                            : status.hasProfileEnqueuedForCompilation() ? "enqueued" : "none";
                    ((Context) arg).getSharedPreferences("draralio_startup_profile", Context.MODE_PRIVATE)
                            .edit().putString("state", state).apply();
                } catch (Exception ignored) {
                    // the state is optional; "unknown" stays
                }
                return;
            }
            case 16: {
                // The token is sent only while a session exists, and failures are ignored, as in
                // FCMService.onNewToken.
                Context context = (Context) target;
                if (SessionStore.hasSession(context)) {
                    try {
                        DraralioApi.updatePushToken(context, (String) arg);
                    } catch (Exception ignored) {
                    }
                }
                return;
            }
            default:
                ((View) target).getViewTreeObserver().removeOnDrawListener((ViewTreeObserver.OnDrawListener) arg);
                return;
        }
    }
}
