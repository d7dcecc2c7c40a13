/*
 * Handles taps on a task card built by TasksAdapter, with the action fixed by the mode given at
 * construction. Mode 0 opens a TaskDetailFragment for the task through MainActivity. Any other
 * mode shows a confirmation dialog; its positive button hands the host fragment, code 3 and the
 * task to a DialogClickListener.
 */
package com.draralio.app.ui.tasks;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.draralio.app.R;
import com.draralio.app.net.Dto;
import com.draralio.app.ui.MainActivity;

import history.DialogClickListener;

import app.handlers.ActivityHost;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

/**
 * Card clicks: mode 0 opens the task detail, any other mode asks to release
 * the reserved task.
 */
public final class TaskRowClickListener implements View.OnClickListener {
    public final int mode;
    public final TasksAdapter adapter;
    public final Dto.PostingTask task;

    public TaskRowClickListener(TasksAdapter adapter, Dto.PostingTask task, int mode) {
        this.mode = mode;
        this.adapter = adapter;
        this.task = task;
    }

    @Override
    public final void onClick(View view) {
        int clickMode = mode;
        Dto.PostingTask postingTask = task;
        TasksAdapter tasksAdapter = adapter;
        switch (clickMode) {
            case 0: {
                // The host activity must be both an ActivityHost and a MainActivity; otherwise a
                // cast here or below throws ClassCastException.
                ActivityHost activityHost = (ActivityHost) tasksAdapter.fragment.requireActivity();
                String taskId = postingTask.id;
                String[] packages = TaskDetailFragment.FACEBOOK_PACKAGES;
                Bundle bundle = new Bundle();
                // The detail screen receives only the task id, under the taskId key, not the task
                // object.
                bundle.putString("taskId", taskId);
                Fragment detail = new TaskDetailFragment();
                detail.setArguments(bundle);
                ((MainActivity) activityHost).showFragment(detail);
                break;
            }
            default: {
                int initialPage = TasksFragment.INITIAL_PAGE;
                Fragment hostFragment = tasksAdapter.fragment;
                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(hostFragment.requireContext());
                builder.setTitle(R.string.task_release_title);
                builder.setMessage(R.string.task_release_body);
                // Cancel has no listener, so it only dismisses the dialog.
                builder.setNegativeButton(R.string.action_cancel, null);
                builder.setPositiveButton(R.string.task_release, new DialogClickListener(hostFragment, 3, postingTask));
                builder.show();
                break;
            }
        }
    }
}
