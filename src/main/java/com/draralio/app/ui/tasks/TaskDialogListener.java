/*
 * Runs the confirmed action from the dialogs that TaskActionListener opens. Action 0 has
 * TaskActionCallable mode 2 delete the task's saved downloads and reports through Dispatcher. Any
 * other action releases the task through TaskActionCallable mode 0 and ReleaseListener, after
 * marking the fragment busy with the release button as its spinner.
 */
package com.draralio.app.ui.tasks;

import android.content.Context;
import android.content.DialogInterface;

import app.actions.ReleaseListener;
import app.bridge.Dispatcher;
import app.db.ThemeUtils;

import com.draralio.app.net.Dto;
import com.draralio.app.net.RequestDispatcher;
import com.google.android.material.button.MaterialButton;

/**
 * Confirm button of the delete-downloads ({@code action} 0) and release
 * dialogs of a {@link TaskDetailFragment}.
 */
public final class TaskDialogListener implements DialogInterface.OnClickListener {
    public final int action;
    public final TaskDetailFragment fragment;

    public TaskDialogListener(TaskDetailFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (action) {
            case 0:
                String[] FACEBOOK_PACKAGES = TaskDetailFragment.FACEBOOK_PACKAGES;
                Context context = fragment.requireContext().getApplicationContext();
                // Deletion neither checks nor sets busy, so the action buttons keep their state
                // while it runs.
                String taskId = fragment.task.id;
                RequestDispatcher.executeRequest(1, new TaskActionCallable(2, context,
                        taskId), new Dispatcher(20, fragment));
                break;
            default:
                Dto.PostingTask current = fragment.task;
                // The task and busy are checked again, since either may have changed while the
                // dialog was open.
                if (current == null || fragment.busy) return;
                MaterialButton button = fragment.releaseButton;
                fragment.busy = true;
                fragment.busyButton = button;
                ThemeUtils.setBusy(button, true);
                // The same order as a claim: busy comes first, so this call disables every action
                // and keeps the spinner on the release button.
                fragment.setActionsEnabled(false);
                Context applicationContext = fragment.requireContext().getApplicationContext();
                String id = current.id;
                RequestDispatcher.executeRequest(1, new TaskActionCallable(0,
                        applicationContext, id), new ReleaseListener(fragment, applicationContext,
                        id, 12));
                break;
        }
    }
}
