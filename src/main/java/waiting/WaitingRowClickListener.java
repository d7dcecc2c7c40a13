/*
 * Opens one of two flows for a row in the waiting list, chosen by the mode given at construction.
 * Mode 0 asks before deleting the queued capture, and any other mode opens PostLinkDialog so a
 * post link can be added. The adapter supplies the WaitingFragment: its context builds the
 * confirmation, and its child fragment manager hosts the link dialog. The comment's id decides
 * which queued capture either flow acts on.
 */
package waiting;

import android.os.Bundle;
import android.view.View;

import com.draralio.app.GetterAndSetters.Comment;
import com.draralio.app.R;
import com.draralio.app.ui.PostLinkDialog;
import com.draralio.app.ui.history.WaitingFragment;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import history.DialogClickListener;

/** Click listener of a waiting row. 0: confirm deleting the capture; other: add its post link. */
public final class WaitingRowClickListener implements View.OnClickListener
{
    /**
     * Fixed at construction and read on every click, so one listener always opens the same flow.
     */
    public final int mode;
    public final WaitingAdapter adapter;
    public final Comment comment;

    public WaitingRowClickListener(WaitingAdapter adapter, Comment comment, int mode)
    {
        this.mode = mode;
        this.adapter = adapter;
        this.comment = comment;
    }

    @Override
    public final void onClick(View v)
    {
        // Read from the adapter at click time, not kept by this listener.
        WaitingFragment fragment = adapter.fragment;
        switch (mode)
        {
            case 0:
            {
                // Cancel passes no listener; the delete button hands mode 1 to DialogClickListener.
                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(fragment.requireContext());
                builder.setTitle(R.string.waiting_delete_title);
                builder.setMessage(R.string.waiting_delete_body);
                builder.setNegativeButton(R.string.action_cancel, null);
                builder.setPositiveButton(R.string.action_delete, new DialogClickListener(fragment, 1, comment));
                builder.show();
                return;
            }
            default:
            {
                // The dialog uploads the queued capture with the link; the list reloads on the change.
                Bundle args = new Bundle();
                // The row's comment id goes to the dialog as "queueId", tying the link to this
                // capture.
                args.putString("queueId", comment.getId());
                args.putBoolean("fromCapture", false);
                PostLinkDialog dialog = new PostLinkDialog();
                // Arguments are attached before show, since a fragment's arguments must be set
                // before it is added to a manager.
                dialog.setArguments(args);
                // The "post_link" tag lets the dialog be found again in the fragment's child
                // manager.
                dialog.show(fragment.getChildFragmentManager(), "post_link");
                return;
            }
        }
    }
}
