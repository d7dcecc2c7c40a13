/*
 * Handles the clicks on the buttons that TaskDetailFragment wires, chosen by action: 0 delete
 * downloads, 1 download, 2 copy caption, 3 open group, and any other value release. Delete and
 * release only open a confirmation dialog, and its positive button is a TaskDialogListener that
 * does the work. Download hands off to startDownload. Open group claims the task by running
 * MediaDownloadTask in mode 1, with TaskClaimListener taking the result. Before that, it marks the
 * fragment busy so no other action can start.
 */
package com.draralio.app.ui.tasks;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;

import com.draralio.app.R;
import com.draralio.app.net.Dto;
import com.draralio.app.net.RequestDispatcher;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import app.coroutine.AppUtils;
import app.db.ThemeUtils;

/**
 * Click handler for the buttons of a {@link TaskDetailFragment}, picked by
 * {@code action}.
 */
public final class TaskActionListener implements View.OnClickListener {
    /**
     * Values 0 to 3 have their own cases; the fragment passes 4 for release, which falls to the
     * default.
     */
    public final int action;
    public final TaskDetailFragment fragment;

    public TaskActionListener(TaskDetailFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        switch (action) {
            case 0:
                String[] FACEBOOK_PACKAGES = TaskDetailFragment.FACEBOOK_PACKAGES;
                MaterialAlertDialogBuilder confirmDeleteFile =
                        new MaterialAlertDialogBuilder(fragment.requireContext());
                confirmDeleteFile.setTitle(R.string.task_delete_downloads_title);
                confirmDeleteFile.setMessage(R.string.task_delete_downloads_body);
                // A null listener only closes the dialog.
                confirmDeleteFile.setNegativeButton(R.string.action_cancel,
                        null);
                confirmDeleteFile.setPositiveButton(
                        R.string.action_delete,
                        new TaskDialogListener(fragment, 0));
                confirmDeleteFile.show();
                break;
            case 1:
                String[] FACEBOOK_PACKAGES2 = TaskDetailFragment.FACEBOOK_PACKAGES;
                // startDownload checks the task, its media, busy and the storage permission
                // itself, so no check is needed here.
                fragment.startDownload();
                break;
            case 2:
                Dto.PostingTask task = fragment.task;
                // With no task or a blank caption the click does nothing, not even a snackbar.
                if (task == null || AppUtils.isBlankOrNull(task.caption)) return;
                ClipboardManager clipboard = (ClipboardManager) fragment.requireContext()
                        .getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    clipboard.setPrimaryClip(ClipData.newPlainText("link", fragment.task.caption));
                }
                AppUtils.showSnackbarById(R.string.task_caption_copied, fragment);
                break;
            case 3:
                Dto.PostingTask current = fragment.task;
                // The busy guard stops a second claim, or any claim, while another request from
                // these buttons runs.
                if (current == null || fragment.busy) return;
                MaterialButton button = fragment.openGroupButton;
                // busy and busyButton are set before setActionsEnabled(false), so all four buttons
                // are disabled and the spinner stays on this button until busy is cleared.
                fragment.busy = true;
                fragment.busyButton = button;
                ThemeUtils.setBusy(button, true);
                fragment.setActionsEnabled(false);
                // The background call keeps the application context rather than the fragment's.
                Context context = fragment.requireContext().getApplicationContext();
                RequestDispatcher.executeRequest(1,
                        new MediaDownloadTask(context, current, 1),
                        new TaskClaimListener(fragment, context, current));
                break;
            default:
                String[] FACEBOOK_PACKAGES3 = TaskDetailFragment.FACEBOOK_PACKAGES;
                MaterialAlertDialogBuilder confirmCancelItem =
                        new MaterialAlertDialogBuilder(fragment.requireContext());
                confirmCancelItem.setTitle(R.string.task_release_title);
                confirmCancelItem.setMessage(R.string.task_release_body);
                confirmCancelItem.setNegativeButton(R.string.action_cancel,
                        null);
                // TaskDialogListener with action 1 performs the release after confirmation.
                confirmCancelItem.setPositiveButton(R.string.task_release,
                        new TaskDialogListener(fragment,
                                1));
                confirmCancelItem.show();
                break;
        }
    }
}
