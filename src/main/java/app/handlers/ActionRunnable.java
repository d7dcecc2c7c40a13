/*
 * Performs one of three actions picked by kind, casting payload to the type that action needs, and
 * flag means something different in each. Kind 0 pushes a connectivity result into MainActivity's
 * offline state, kind 1 logs out and wipes local state, and any other kind shows the soft keyboard
 * for a view.
 */
package app.handlers;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

import com.draralio.app.net.ActivePostingTask;
import com.draralio.app.net.ApiClient;
import com.draralio.app.net.CommentSync;
import com.draralio.app.net.SessionStore;
import com.draralio.app.ui.MainActivity;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import connectivity.ConnectivityWatcher;
import db.DbHelper;
import okhttp3.Request;
import okhttp3.RequestBody;

public final class ActionRunnable implements Runnable {
    public final int kind;
    /**
     * ConnectivityWatcher for kind 0, Context for kind 1 and View otherwise; a mismatched type
     * throws ClassCastException in run().
     */
    public final Object payload;
    /**
     * For kind 0, true clears offline; for kind 1, true also wipes stored data; otherwise, true
     * tries a window insets controller before the input method manager.
     */
    public final boolean flag;

    public ActionRunnable(int kind, Object payload, boolean flag) {
        this.kind = kind;
        this.payload = payload;
        this.flag = flag;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                ConnectivityWatcher watcher = (ConnectivityWatcher) payload;
                MainActivity activity = watcher.activity;
                // Flag false sets offline to true, and the field is written before the banner
                // refresh runs.
                activity.offline = !flag;
                activity.updateOfflineBanner();
                return;
            }
            case 1: {
                Context context = (Context) payload;
                boolean alsoData = flag;
                try {
                    // With no stored session the server call is skipped and only the local
                    // clearing runs.
                    if (SessionStore.hasSession(context)) {
                        ApiClient client = ApiClient.getInstance(context);
                        Request.Builder builder = new Request.Builder();
                        builder.url(ApiClient.BASE_URL.concat("auth/logout"));
                        // OkHttp rejects a POST without a body, so an empty byte array with no
                        // media type is sent.
                        builder.method("POST", RequestBody.create(new byte[0], null));
                        client.execute(builder.build(), null);
                    }
                } catch (Exception e) {
                    // The local session is cleared below whether or not the server call succeeds.
                } finally {
                    SessionStore.clearSession(context);
                    ActivePostingTask.clear(context);
                }
                // Reached only if the finally block completes. The null where clause deletes every
                // Notification row, and commit() writes the cleared preferences before run()
                // returns.
                if (alsoData) {
                    CommentSync.clearAll(context);
                    new DbHelper(context).getWritableDatabase().delete("Notification", null, null);
                    context.getApplicationContext().getSharedPreferences("Draralio_ConfigurePreference", Context.MODE_PRIVATE).edit().clear().commit();
                }
                return;
            }
            default: {
                View view = (View) payload;
                WindowInsetsControllerCompat controller = null;
                if (flag) {
                    // Prefer the window insets controller; fall back to the input method manager.
                    if (Build.VERSION.SDK_INT < 30) {
                        // Unwraps ContextWrapper layers until an Activity appears and stops at the
                        // first one even if its window is null; a chain with no Activity leaves
                        // controller null.
                        for (Context context = view.getContext(); context instanceof ContextWrapper;
                                context = ((ContextWrapper) context).getBaseContext()) {
                            if (context instanceof Activity) {
                                Window window = ((Activity) context).getWindow();
                                if (window != null) {
                                    controller = new WindowInsetsControllerCompat(window, view);
                                }
                                break;
                            }
                        }
                    } else {
                        controller = ViewCompat.getWindowInsetsController(view);
                    }
                    if (controller != null) {
                        controller.show(WindowInsetsCompat.Type.ime());
                        return;
                    }
                }
                // Reached when flag is false or no controller was found.
                Context context = view.getContext();
                ContextCompat.getSystemService(context, InputMethodManager.class).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
                return;
            }
        }
    }
}
