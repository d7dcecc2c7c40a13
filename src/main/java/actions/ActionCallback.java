package actions;

import android.content.Context;

import com.draralio.app.R;
import com.draralio.app.net.ActivePostingTask;
import com.draralio.app.net.ApiException;
import com.draralio.app.net.ApiCallback;
import com.draralio.app.ui.tasks.TasksFragment;

import app.coroutine.AppUtils;

/**
 * The outcome of releasing a reserved task from the task list (kind 13). Either way the row stops
 * showing progress and another release may start.
 */
public final class ActionCallback implements ApiCallback {
    public final TasksFragment fragment;
    public final Context context;
    public final String taskId;
    public final int kind;

    public ActionCallback(TasksFragment fragment, Context context, String taskId, int kind) {
        this.fragment = fragment;
        this.context = context;
        this.taskId = taskId;
        this.kind = kind;
    }

    @Override
    public final void onSuccess(Object result) {
        TasksFragment fragment = this.fragment;
        fragment.removing = false;
        fragment.removingTaskId = null;
        // The released task is no longer the one being worked on.
        ActivePostingTask.clearIfTask(context, taskId);
        if (fragment.isAdded()) {
            AppUtils.showSnackbarById(R.string.task_released, fragment);
            fragment.reload();
        }
    }

    @Override
    public final void onError(ApiException error) {
        TasksFragment fragment = this.fragment;
        fragment.removing = false;
        fragment.removingTaskId = null;
        if (fragment.isAdded()) {
            fragment.adapter.notifyDataSetChanged();
            AppUtils.showSnackbar(fragment, error.getUserMessage());
        }
    }
}
