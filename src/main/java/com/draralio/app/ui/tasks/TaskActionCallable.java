/*
 * Runs one task action chosen by mode and returns its result. Modes 1 and 2 pass the context and
 * task id to TaskMediaFiles.deleteGalleryFiles and return what it gives back. Every other mode
 * asks DraralioApi to release the seeding task. The fields are set once, so each instance performs
 * one fixed action.
 */
package com.draralio.app.ui.tasks;

import android.content.Context;

import com.draralio.app.net.DraralioApi;
import com.draralio.app.net.NetworkCall;

public final class TaskActionCallable implements NetworkCall {
    public final int mode;
    public final Context context;
    public final String taskId;

    public TaskActionCallable(int mode, Context context, String taskId) {
        this.mode = mode;
        this.context = context;
        this.taskId = taskId;
    }

    /**
     * The switch gives the same result whatever the case order: default is taken only for values
     * other than 0, 1 and 2, even though case 0 comes after it.
     */
    @Override
    public final Object run() {
        // Modes 1 and 2 count or delete the task's Gallery files, differing only in the boolean. Mode
        // 0 and any unlisted mode release the claim and return TRUE.
        switch (mode) {
            case 1: {
                String[] packages = TaskDetailFragment.FACEBOOK_PACKAGES;
                return TaskMediaFiles.deleteGalleryFiles(context, taskId, false);
            }
            case 2: {
                String[] packages = TaskDetailFragment.FACEBOOK_PACKAGES;
                return TaskMediaFiles.deleteGalleryFiles(context, taskId, true);
            }
            default: {
                int initialPage = TasksFragment.INITIAL_PAGE;
                DraralioApi.releaseSeedingTask(context, taskId);
                return Boolean.TRUE;
            }
            case 0: {
                String[] packages = TaskDetailFragment.FACEBOOK_PACKAGES;
                DraralioApi.releaseSeedingTask(context, taskId);
                return Boolean.TRUE;
            }
        }
    }
}
