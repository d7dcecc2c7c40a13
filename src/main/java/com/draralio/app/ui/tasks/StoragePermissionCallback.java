package com.draralio.app.ui.tasks;

import androidx.activity.result.ActivityResultCallback;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.draralio.app.R;

import app.coroutine.AppUtils;

/**
 * Storage permission result and swipe-to-refresh for a {@link TaskDetailFragment}.
 */
public final class StoragePermissionCallback implements ActivityResultCallback<Boolean>, SwipeRefreshLayout.OnRefreshListener {
    public final TaskDetailFragment fragment;

    public StoragePermissionCallback(TaskDetailFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Permission result - go ahead if it was granted, explain if it wasn't.
     */
    @Override
    public final void onActivityResult(Boolean result) {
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
    public final void onRefresh() {
        String[] packages = TaskDetailFragment.FACEBOOK_PACKAGES;
        // Swiping runs the same load as opening the screen.
        fragment.loadTask();
    }
}
