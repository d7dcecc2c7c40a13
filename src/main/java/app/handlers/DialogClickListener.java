/*
 * Dialog button listener serving four screens, where kind picks which fragment type it expects and
 * what the click does: note a post-link for later, snooze an update, refresh the waiting list, or
 * clear all messages.
 */
package app.handlers;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.draralio.app.R;
import com.draralio.app.net.RequestDispatcher;
import com.draralio.app.ui.PostLinkDialog;
import com.draralio.app.ui.UpdateDialog;
import com.draralio.app.ui.history.WaitingFragment;
import com.draralio.app.ui.more.MessagesFragment;

import db.DbHelper;
import history.WaitingRefresher;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    /**
     * Cast in onClick to PostLinkDialog for kind 0, UpdateDialog for 1, WaitingFragment for 2 and
     * MessagesFragment otherwise.
     */
    public final androidx.fragment.app.Fragment fragment;

    public DialogClickListener(int kind, androidx.fragment.app.Fragment fragment) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        int kind = this.kind;
        androidx.fragment.app.Fragment fragment = this.fragment;
        switch (kind) {
            case 0:
                PostLinkDialog postLinkDialog = (PostLinkDialog) fragment;
                // Outside the capture flow this button does nothing here.
                if (postLinkDialog.fromCapture) {
                    Toast.makeText(postLinkDialog.requireContext().getApplicationContext(), R.string.post_link_later_saved, Toast.LENGTH_LONG).show();
                    return;
                }
                return;
            case 1:
                UpdateDialog updateDialog = (UpdateDialog) fragment;
                // Saves the offered version code together with the current time in milliseconds;
                // apply() writes asynchronously.
                updateDialog.requireContext().getSharedPreferences("draralio_updates", Context.MODE_PRIVATE).edit().putInt("snoozedVersion", updateDialog.latestApp.versionCode).putLong("snoozedAt", System.currentTimeMillis()).apply();
                return;
            case 2:
                WaitingFragment waitingFragment = (WaitingFragment) fragment;
                RequestDispatcher.execute(new WaitingRefresher(waitingFragment, 1));
                return;
            default:
                MessagesFragment messagesFragment = (MessagesFragment) fragment;
                Context applicationContext = messagesFragment.requireContext().getApplicationContext();
                // A null where clause deletes every row, and loadMessages is only called after the
                // delete has returned.
                new DbHelper(applicationContext).getWritableDatabase().delete("Notification", null, null);
                messagesFragment.loadMessages();
                return;
        }
    }
}
