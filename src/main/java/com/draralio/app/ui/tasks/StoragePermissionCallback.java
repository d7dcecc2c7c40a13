package com.draralio.app.ui.tasks;

import androidx.activity.result.c_2;

import com.draralio.app.R;

import app.coroutine.AppUtils;
import u1.j_2;

/**
 * Storage permission result and swipe-to-refresh for a {@link TaskDetailFragment}.
 */
public final class StoragePermissionCallback implements c_2, j_2 {
    public final TaskDetailFragment fragment;

    public StoragePermissionCallback(TaskDetailFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Permission result - go ahead if it was granted, explain if it wasn't.
     */
    @Override
    public final void d(Object result) {
        Boolean granted = (Boolean) result;
        String[] packages = TaskDetailFragment.FACEBOOK_PACKAGES;
        TaskDetailFragment fragment = this.fragment;
        // A grant runs startDownload again, and its permission check now passes. A refusal only
        // shows the explanation.
        if (granted) {
            fragment.startDownload();
        } else {
            AppUtils.showSnackbarById(R.string.task_storage_needed, fragment);
        }
    }

    /**
     * Swipe to refresh reloads the task.
     */
    @Override
    public final void i() {
        String[] packages = TaskDetailFragment.FACEBOOK_PACKAGES;
        // Swiping runs the same load as opening the screen.
        fragment.loadTask();
    }
}
