package app.actions;

import android.content.Context;

import com.draralio.app.R;
import com.draralio.app.net.ActivePostingTask;
import com.draralio.app.net.ApiException;
import com.draralio.app.net.ApiCallback;
import com.draralio.app.ui.tasks.TaskDetailFragment;

import app.coroutine.AppUtils;

/**
 * Release result on the task detail screen: the task is no longer the active one, and the
 * screen reloads to show its new status.
 */
public final class ReleaseListener implements ApiCallback {
    public final TaskDetailFragment fragment;
    public final Context context;
    public final String taskId;
    public final int kind;

    public ReleaseListener(TaskDetailFragment fragment, Context context, String taskId, int kind) {
        this.fragment = fragment;
        this.context = context;
        this.taskId = taskId;
        this.kind = kind;
    }

    @Override
    public final void onSuccess(Object result) {
        TaskDetailFragment fragment = this.fragment;
        // busy is cleared first, so the reload can enable the actions again.
        fragment.busy = false;
        ActivePostingTask.clearIfTask(context, taskId);
        if (!fragment.isAdded()) {
            return;
        }
        AppUtils.showSnackbarById(R.string.task_released, fragment);
        fragment.loadTask();
    }

    @Override
    public final void onError(ApiException apiException) {
        TaskDetailFragment fragment = this.fragment;
        fragment.busy = false;
        if (!fragment.isAdded()) {
            return;
        }
        AppUtils.showSnackbar(fragment, apiException.getUserMessage());
        fragment.setActionsEnabled(true);
        // Reloaded as after a failed claim, so the screen shows the server's current status.
        fragment.loadTask();
    }
}
