/*
 * Handles the reply to a claim request made from the task detail screen. On success it saves the
 * task, job, platform and claim expiry to the active_posting_task preferences, along with the
 * signed-in user id. Then, if the fragment is still attached, it opens the platform link, offers a
 * capture prompt while StatusTracker is inactive, and reloads the task. On failure it shows the
 * server's message, re-enables the actions and reloads.
 */
package com.draralio.app.ui.tasks;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.draralio.app.R;
import com.draralio.app.net.ApiException;
import com.draralio.app.net.Dto;
import com.draralio.app.net.ApiCallback;
import com.draralio.app.net.SessionStore;

import app.handlers.ClickListener;

import com.google.android.material.snackbar.Snackbar;

import app.overlay.StatusTracker;

import app.coroutine.AppUtils;

/**
 * Claim result: persists the active claim and opens the target platform.
 */
public final class TaskClaimListener implements ApiCallback {
    public final TaskDetailFragment fragment;
    public final Context context;
    public final Dto.PostingTask task;

    public TaskClaimListener(TaskDetailFragment fragment, Context context, Dto.PostingTask task) {
        this.fragment = fragment;
        this.context = context;
        this.task = task;
    }

    @Override
    public final void onSuccess(Object result) {
        // The claim supplies the platform link and expiry; every other saved value comes from the
        // task given to the constructor.
        final Dto.TaskClaim data = (Dto.TaskClaim) result;
        TaskDetailFragment fragment = this.fragment;
        // busy is cleared before the isAdded() check, so it resets even when the screen is not updated.
        fragment.busy = false;
        // Persist the active claim before opening the platform link.
        Context context = this.context;
        // The application context's preferences are used, so the write does not depend on the
        // fragment still being attached; apply() writes to disk in the background.
        SharedPreferences.Editor editor = context.getApplicationContext()
                .getSharedPreferences("active_posting_task", Context.MODE_PRIVATE).edit();
        Dto.PostingTask task = this.task;
        editor.putString("taskId", task.id).putString("jobId", task.jobId)
                .putString("platformName", task.platformName).putString("contentTitle", task.contentTitle)
                .putString("platformUrl", data.platformUrl).putString("claimExpiresAt", data.claimExpiresAt)
                .putString("userId", SessionStore.getUserId(context)).apply();
        if (fragment.isAdded()) {
            String platformUrl = data.platformUrl;
            String platformType = task.platformType;
            // A null platform type counts as FacebookGroup, so tasks without a type also try the
            // Facebook packages first.
            boolean isGroupLike = platformType == null || "FacebookGroup".equals(platformType);
            fragment.requireContext();
            // The platform opens in a task of its own.
            Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(platformUrl)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            boolean opened = false;
            if (isGroupLike) {
                String[] packages = TaskDetailFragment.FACEBOOK_PACKAGES;
                // The first two entries of FACEBOOK_PACKAGES are tried in order, so the array
                // needs at least two. If the first app is missing, its ActivityNotFoundException
                // is swallowed and the second is tried; the first launch that succeeds ends the
                // loop.
                for (int i = 0; i < 2; i++) {
                    try {
                        // A copy is given the package, so viewIntent stays unbound for the generic
                        // fallback below.
                        fragment.startActivity(new Intent(viewIntent).setPackage(packages[i]));
                        opened = true;
                        break;
                    } catch (ActivityNotFoundException ignored) {
                    }
                }
            }
            // Reached when no Facebook package handled the link or the type is another platform;
            // any app may take it, and if none can, a snackbar reports it.
            if (!opened) {
                try {
                    fragment.startActivity(viewIntent);
                } catch (ActivityNotFoundException e) {
                    AppUtils.showSnackbarById(R.string.task_no_app, fragment);
                }
            }
            if (!StatusTracker.active) {
                Snackbar prompt = AppUtils.makeSnackbar(fragment, fragment.getString(R.string.task_start_capture));
                prompt.setAction(R.string.task_go_work, new ClickListener(8, this));
                prompt.show();
            }
            // Runs whichever branch opened the link, including when no app could.
            fragment.loadTask();
        }
    }

    @Override
    public final void onError(ApiException apiException) {
        TaskDetailFragment fragment = this.fragment;
        fragment.busy = false;
        if (!fragment.isAdded()) {
            return;
        }
        AppUtils.showSnackbar(fragment, apiException.getUserMessage());
        // Unlike onSuccess, this path re-enables the actions itself before reloading.
        fragment.setActionsEnabled(true);
        fragment.loadTask();
    }
}
