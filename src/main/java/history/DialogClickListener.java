package history;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;

import com.draralio.app.GetterAndSetters.Comment;
import com.draralio.app.R;
import com.draralio.app.Services.FloatingWidgetService;
import com.draralio.app.net.Dto;
import com.draralio.app.net.RequestDispatcher;
import com.draralio.app.ui.auth.LoginActivity;
import com.draralio.app.ui.history.UploadedFragment;
import com.draralio.app.ui.history.WaitingFragment;
import com.draralio.app.ui.more.MoreFragment;
import com.draralio.app.ui.tasks.TaskActionCallable;
import com.draralio.app.ui.tasks.TasksFragment;

import actions.ActionCallback;
import actions.ActionTask;
import app.coroutine.AppUtils;
import app.delegate.MultiRoleDelegate;
import app.handlers.ActionRunnable;

/** OK listener of the confirmation dialogs, by mode. 0: uploaded delete; 1: waiting single; 2: stop the widget and return to login; other: tasks remove. */
public final class DialogClickListener implements android.content.DialogInterface.OnClickListener
{
    public final int mode;
    public final Object target;
    public final Object payload;

    /**
     * The types of target and payload depend on mode. 0 takes UploadedFragment and Dto.Screenshot,
     * 1 takes WaitingFragment and Comment, 2 takes MultiRoleDelegate and CheckBox, and any other
     * takes TasksFragment and Dto.PostingTask.
     */
    public DialogClickListener(Object target, int mode, Object payload)
    {
        this.mode = mode;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        switch (mode)
        {
            case 0:
            {
                UploadedFragment fragment = (UploadedFragment) target;
                Dto.Screenshot screenshot = (Dto.Screenshot) payload;
                if (fragment.deletingId == null) // simple one-at-a-time lock
                {
                    // deletingId is set before the list redraws so the row with this id shows its menu button as
                    // loading. ScreenshotDeleteCallback clears it again.
                    fragment.deletingId = screenshot.id;
                    fragment.adapter.notifyDataSetChanged();
                    // The application context is taken before dispatch, so the job does not keep
                    // the fragment's context.
                    Context context = fragment.requireContext().getApplicationContext();
                    RequestDispatcher.executeRequest(1, new ScreenshotTask(context, screenshot, 1),
                            new ScreenshotDeleteCallback(fragment));
                }
                return;
            }
            case 1:
            {
                WaitingFragment fragment = (WaitingFragment) target;
                Comment comment = (Comment) payload;
                Context context = fragment.requireContext().getApplicationContext();
                // The snackbar appears as soon as the action is handed to RequestDispatcher,
                // without waiting for the result.
                RequestDispatcher.execute(new ActionTask(context, 19, comment));
                AppUtils.showSnackbarById(R.string.waiting_deleted, fragment);
                return;
            }
            case 2:
            {
                MultiRoleDelegate listener = (MultiRoleDelegate) target;
                CheckBox checkBox = (CheckBox) payload;
                MoreFragment fragment = (MoreFragment) listener.target;
                // The checkbox is read first, and its value is passed to ActionRunnable mode 1.
                boolean deleteLocalData = checkBox.isChecked();
                Context context = fragment.requireContext().getApplicationContext();
                // The floating widget service is stopped before the login screen starts.
                context.stopService(new Intent(context, FloatingWidgetService.class));
                RequestDispatcher.execute(new ActionRunnable(1, context, deleteLocalData));
                // NEW_TASK with CLEAR_TASK starts login in a new task and clears the old back
                // stack. The host activity is then finished as well.
                fragment.startActivity(new Intent(context, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                fragment.requireActivity().finish();
                return;
            }
            default:
            {
                TasksFragment fragment = (TasksFragment) target;
                String taskId = ((Dto.PostingTask) payload).id;
                // removing guards against a second removal: confirming again while it is true
                // does nothing.
                if (!fragment.removing)
                {
                    fragment.removing = true;
                    // removingTaskId holds the id of the task being removed and is set before
                    // adapter.notifyDataSetChanged() is called.
                    fragment.removingTaskId = taskId;
                    fragment.adapter.notifyDataSetChanged();
                    Context context = fragment.requireContext().getApplicationContext();
                    RequestDispatcher.executeRequest(1, new TaskActionCallable(3, context,
                                    taskId),
                            new ActionCallback(fragment, context, taskId, 13));
                }
                return;
            }
        }
    }
}
