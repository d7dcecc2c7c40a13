/*
 * Carries out one entry of the More screen, chosen by an action number fixed at construction.
 * Actions 0 to 4 open a screen or a sheet, and every other value starts an update check.
 * Navigation goes through the host activity, which must be a MainActivity or the cast throws.
 */
package com.draralio.app.ui.more;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.draralio.app.R;
import com.draralio.app.net.PagedMapperTask;
import com.draralio.app.net.RequestDispatcher;
import com.draralio.app.net.UpdateCheckCallback;
import com.draralio.app.ui.MainActivity;
import com.draralio.app.ui.work.StartSheet;

import com.draralio.app.ui.common.ResultListener;
import app.coroutine.AppUtils;

public final class MoreMenuRunnable implements Runnable {
    public final int action;
    public final MoreFragment fragment;

    public MoreMenuRunnable(MoreFragment moreFragment, int action) {
        this.action = action;
        this.fragment = moreFragment;
    }

    @Override
    public final void run() {
        int action = this.action;
        MoreFragment fragment = this.fragment;
        // Each case returns at once, and the default branch also catches negative values and any
        // number above 4.
        switch (action) {
            case 0:
                ((MainActivity) fragment.requireActivity()).showFragment(new ProfilesFragment());
                return;
            case 1:
                ((MainActivity) fragment.requireActivity()).showFragment(new StatsFragment());
                return;
            case 2:
                ((MainActivity) fragment.requireActivity()).showFragment(new MessagesFragment());
                return;
            case 3:
                // The sheet gets keep_alive set to true and is shown in the fragment's child
                // manager under the same tag.
                StartSheet startSheet = new StartSheet();
                Bundle bundle = new Bundle();
                bundle.putBoolean("keep_alive", true);
                startSheet.setArguments(bundle);
                startSheet.show(fragment.getChildFragmentManager(), "keep_alive");
                return;
            case 4:
                ((MainActivity) fragment.requireActivity()).showFragment(new ReportFragment());
                return;
            default:
                // The snackbar appears before the request is dispatched, so the check is announced
                // even if the answer is slow. The task gets the application context rather than
                // the activity, and the result goes to UpdateCheckCallback, which also holds the
                // ResultListener.
                AppUtils.showSnackbarById(R.string.update_checking, fragment);
                FragmentActivity activity = fragment.requireActivity();
                ResultListener onComplete = new ResultListener(8, fragment);
                Context applicationContext = activity.getApplicationContext();
                RequestDispatcher.executeRequest(1, new PagedMapperTask(applicationContext, 1), new UpdateCheckCallback(activity, onComplete));
                return;
        }
    }
}
