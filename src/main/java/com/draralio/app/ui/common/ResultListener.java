/*
 * One object serves several listener interfaces, and which methods fire depends on where it is
 * registered. Each callback casts target to the screen its kind names, so a kind paired with the
 * wrong target fails with ClassCastException on its first callback. Apart from the report image,
 * each callback only forwards to members of its screen.
 */
package com.draralio.app.ui.common;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.activity.result.ActivityResultCallback;
import androidx.fragment.app.FragmentResultListener;
import androidx.lifecycle.Observer;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.work.WorkInfo;

import com.draralio.app.R;
import com.draralio.app.net.ApiClient;
import com.draralio.app.net.ApiException;
import com.draralio.app.net.Dto;
import com.draralio.app.net.RequestDispatcher;
import com.draralio.app.ui.PostLinkDialog;
import com.draralio.app.ui.history.UploadedFragment;
import com.draralio.app.ui.history.WaitingFragment;
import com.draralio.app.ui.jobs.JobsFragment;
import com.draralio.app.ui.more.MoreFragment;
import com.draralio.app.ui.more.ProfilesFragment;
import com.draralio.app.ui.more.ReportFragment;
import com.draralio.app.ui.more.ReportImageTask;
import com.draralio.app.ui.more.StatsFragment;
import com.draralio.app.ui.tasks.TasksFragment;
import com.google.android.material.chip.ChipGroup;

import java.util.List;

import app.bridge.Dispatcher;
import app.coroutine.AppUtils;
import app.db.ThemeUtils;

/**
 * One listener for the screens' results, chosen by kind. Fragment results: 3 the profile picked for
 * the post-link dialog, 5 a screenshot to delete from the uploaded list, 9 a profile added. 6 the
 * upload work's state on the waiting list, 7 and 12 the filter chips of jobs and tasks, 8 the
 * update check's outcome, 10 the image picked for a report, 11 pull to refresh on the stats.
 */
public final class ResultListener implements FragmentResultListener, Observer<List<WorkInfo>>,
        ChipGroup.OnCheckedStateChangeListener, ActivityResultCallback<Uri>, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Selects the branch in the methods that serve more than one kind.
     */
    public final int kind;
    /**
     * The screen the kind acts on, cast in each callback.
     */
    public final Object target;

    public ResultListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onFragmentResult(String requestKey, Bundle result) {
        // Only 3 and 5 are named; every other kind, 9 among them, reloads the profiles.
        switch (kind) {
            case 3: {
                PostLinkDialog dialog = (PostLinkDialog) target;
                // A result that arrives after the dialog is gone is ignored.
                if (!dialog.isAdded()) {
                    return;
                }
                // The picked profile replaces the queued one on upload, and the row keeps this
                // text when the queued comment arrives later.
                dialog.replaceExisting = true;
                dialog.profileRow.setVisibility(View.VISIBLE);
                // The name comes from the saved work settings, not from the result bundle.
                String name = ThemeUtils.getWorkSettings(dialog.requireContext()).getProfileName();
                // A blank or null name shows the no-profile text instead.
                dialog.profileText.setText(AppUtils.isBlankOrNull(name) ? dialog.getString(R.string.post_link_profile_none)
                        : dialog.getString(R.string.post_link_profile, name));
                return;
            }
            case 5: {
                // The viewer's delete action asks for the confirmation shown by the list.
                UploadedFragment fragment = (UploadedFragment) target;
                // The shot arrives as JSON under "shot" and is parsed before the fragment check.
                Dto.Screenshot shot = ApiClient.gson.fromJson(result.getString("shot"), Dto.Screenshot.class);
                if (fragment.isAdded()) {
                    fragment.showPreviewDialog(shot);
                }
                return;
            }
            default:
                ((ProfilesFragment) target).loadProfiles();
                return;
        }
    }

    /** Kind 6: the upload work's infos for the waiting list. */
    @Override
    public final void onChanged(List<WorkInfo> infos) {
        WaitingFragment fragment = (WaitingFragment) target;
        boolean running = false;
        boolean finished = true;
        // An empty list leaves running false and finished true. States RUNNING and SUCCEEDED give
        // running true and finished false, so the spinner shows, the button is disabled and no
        // reload happens.
        for (WorkInfo info : infos) {
            running |= info.getState() == WorkInfo.State.RUNNING;
            finished &= info.getState().isFinished();
        }
        fragment.uploadProgress.setVisibility(running ? View.VISIBLE : View.GONE);
        fragment.uploadAllButton.setEnabled(!running);
        // After "upload now" the queue is read again once the work has ended.
        if (fragment.pendingRefresh && finished) {
            fragment.pendingRefresh = false;
            fragment.loadOfflineQueue();
        }
    }

    /** Kinds 7 and 12: a filter chip changed, so the list starts again from the first page. */
    @Override
    public final void onCheckedChanged(ChipGroup group, List<Integer> checkedIds) {
        // Any kind but 7, that is 12, reloads the tasks.
        switch (kind) {
            case 7:
                ((JobsFragment) target).reloadFirstPage();
                return;
            default:
                ((TasksFragment) target).reload();
                return;
        }
    }

    /**
     * Kind 8: the outcome of an update check started from More. An available update has already
     * shown its dialog.
     */
    public final void onResult(boolean updateAvailable, ApiException error) {
        // This is not an override, so it is called by name; a detached fragment gets nothing.
        MoreFragment fragment = (MoreFragment) target;
        if (!fragment.isAdded()) {
            return;
        }
        // An error shows its user message. No error and no update shows the up-to-date note, and
        // an available update shows nothing here.
        if (error != null) {
            AppUtils.showSnackbar(fragment, error.getUserMessage());
        } else if (!updateAvailable) {
            AppUtils.showSnackbarById(R.string.update_latest, fragment);
        }
    }

    /**
     * Kind 10: the image picked for a report. It is read and sent as JPEG bytes; an image that
     * can't be read reaches the report screen as null.
     */
    @Override
    public final void onActivityResult(Uri uri) {
        // A cancelled picker gives no uri.
        if (uri == null) {
            return;
        }
        ReportFragment fragment = (ReportFragment) target;
        // The application context goes to the task, so the task holds no reference to the
        // fragment's context.
        Context context = fragment.requireContext().getApplicationContext();
        // The result returns to the fragment through Dispatcher kind 19.
        RequestDispatcher.executeRequest(1, new ReportImageTask(context, uri), new Dispatcher(19, fragment));
    }

    /** Kind 11: pull to refresh on the stats screen. */
    @Override
    public final void onRefresh() {
        ((StatsFragment) target).loadStats();
    }
}
