/*
 * Runs on every back-stack change and shows Up only while at least one entry exists. Pushing one
 * fragment shows it, and popping back to zero entries hides it.
 */
package handlers;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentManager;

import com.draralio.app.ui.MainActivity;

/**
 * Shows the Up button while the back stack of the main screen is not empty.
 */
public final class BackStackWatcher implements FragmentManager.OnBackStackChangedListener {
    public final MainActivity activity;

    public BackStackWatcher(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onBackStackChanged() {
        ActionBar actionBar = activity.getSupportActionBar();
        // Without an action bar there is nothing to update.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(activity.getSupportFragmentManager().getBackStackEntryCount() > 0);
        }
    }
}
