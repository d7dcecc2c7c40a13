package app.handlers;

import android.content.Context;
import android.content.SharedPreferences;

import com.draralio.app.net.CommentSync;
import com.draralio.app.net.NetworkCall;
import com.draralio.app.net.RequestDispatcher;
import com.draralio.app.ui.MainActivity;

import app.tasks.Cancellable;
import app.ui.dialog.TaskRunnable;
import app.ui.support.BackgroundTask;
import app.ui.support.TokenListener;

/**
 * Stores the messaging token and dispatches a task carrying it; as a background task it returns
 * the count of stored comments.
 */
public final class FcmTokenHandler implements TokenListener, BackgroundTask, NetworkCall, Cancellable {
    public final MainActivity activity;

    public FcmTokenHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onTokenReceived(Object result) {
        String token = (String) result;
        Context context = this.activity;
        SharedPreferences.Editor editor = context.getApplicationContext()
                .getSharedPreferences("Chombuk_ApplicationPreferences", Context.MODE_PRIVATE).edit();
        editor.putString("FCMToken", token);
        // commit() writes synchronously, so the token is saved before the task below is
        // dispatched.
        editor.commit();
        RequestDispatcher.execute(new TaskRunnable(context, 16, token));
    }

    @Override
    public final Object run() {
        // Counts using the application context rather than the activity.
        return CommentSync.countStored(this.activity.getApplicationContext());
    }
}
