/*
 * One object bound to MainActivity serves the token callback, a NetworkCall and both
 * bottom-navigation callbacks. They share only the activity reference and hold no other state.
 */
package app.handlers;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.MenuItem;

import androidx.fragment.app.FragmentManager;

import com.draralio.app.net.CommentSync;
import com.draralio.app.net.NetworkCall;
import com.draralio.app.net.RequestDispatcher;
import com.draralio.app.ui.MainActivity;

import app.ui.dialog.TaskRunnable;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.navigation.NavigationBarView;

/**
 * Stores the messaging token and dispatches a task carrying it; as a background task it returns
 * the count of stored comments.
 * It also switches the bottom navigation's tabs.
 */
public final class FcmTokenHandler implements OnSuccessListener<String>, NavigationBarView.OnItemSelectedListener, NetworkCall, NavigationBarView.OnItemReselectedListener {
    /**
     * Used as the Context for preferences, as the source of the application context in run(), and
     * as the target of tab navigation.
     */
    public final MainActivity activity;

    public FcmTokenHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSuccess(String token) {
        Context context = this.activity;
        SharedPreferences.Editor editor = context.getApplicationContext()
                .getSharedPreferences("Chombuk_ApplicationPreferences", Context.MODE_PRIVATE).edit();
        editor.putString("FCMToken", token);
        // commit() writes synchronously, so the token is stored before the task carrying it is
        // queued.
        editor.commit();
        RequestDispatcher.execute(new TaskRunnable(context, 16, token));
    }

    @Override
    public final Object run() {
        // Uses the application context rather than the activity itself.
        return CommentSync.countStored(this.activity.getApplicationContext());
    }

    @Override
    public final boolean onNavigationItemSelected(MenuItem item) {
        this.activity.navigateTo(item.getItemId());
        // Returning true lets the bar show the tapped item as selected.
        return true;
    }

    @Override
    public final void onNavigationItemReselected(MenuItem item) {
        // Picking the current tab again returns to its root screen.
        FragmentManager fragmentManager = this.activity.getSupportFragmentManager();
        if (fragmentManager.getBackStackEntryCount() > 0) {
            // A null name with POP_BACK_STACK_INCLUSIVE pops every entry; the count check skips
            // the call on an empty stack.
            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }
}
