/*
 * Handles back presses for MainActivity, undoing one navigation step per press through the given
 * FragmentManager and the activity's bottom navigation.
 */
package app.handlers;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.FragmentManager;

import com.draralio.app.R;
import com.draralio.app.ui.MainActivity;

import java.util.ArrayList;

public final class BackPressCallback extends OnBackPressedCallback {
    public final MainActivity activity;
    public final FragmentManager fragmentManager;

    public BackPressCallback(MainActivity activity, FragmentManager fragmentManager) {
        // Registered enabled, so it takes every back press while attached and the default back
        // handling does not run.
        super(true);
        this.activity = activity;
        this.fragmentManager = fragmentManager;
    }

    @Override
    public final void handleOnBackPressed() {
        FragmentManager fragmentManager = this.fragmentManager;
        // Pop the back stack first; otherwise return to the work tab, then close.
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack();
        } else {
            MainActivity mainActivity = this.activity;
            // For example, on another tab with an empty back stack, one press selects the work tab
            // and the next press finishes the activity.
            if (mainActivity.bottomNav.getSelectedItemId() != R.id.nav_work) {
                mainActivity.bottomNav.setSelectedItemId(R.id.nav_work);
            } else {
                mainActivity.finish();
            }
        }
    }
}
