package history;

import android.view.View;

import com.draralio.app.R;
import com.draralio.app.net.UploadWorker;
import com.draralio.app.ui.history.WaitingFragment;

import app.handlers.DialogClickListener;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

/** Click listener of the waiting screen's buttons. 0: Upload Now; other: confirm Delete All. */
public final class WaitingClickListener implements View.OnClickListener
{
    public final int mode;
    public final WaitingFragment fragment;

    public WaitingClickListener(WaitingFragment fragment, int mode)
    {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v)
    {
        switch (mode)
        {
            case 0:
            {
                // Upload Now sets pendingRefresh and schedules UploadWorker with 1; the list is
                // not refreshed here.
                fragment.pendingRefresh = true;
                UploadWorker.schedule(fragment.requireContext(), 1);
                return;
            }
            default:
            {
                // Delete All only asks for confirmation here. Cancel passes no listener, and the
                // delete button hands mode 2 to DialogClickListener.
                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(fragment.requireContext());
                builder.setTitle(R.string.waiting_delete_all_title);
                builder.setMessage(R.string.waiting_delete_all_body);
                builder.setNegativeButton(R.string.action_cancel, null);
                builder.setPositiveButton(R.string.action_delete, new DialogClickListener(2, fragment));
                builder.show();
                return;
            }
        }
    }
}
