/*
 * After the post-link dialog appears, takes over its positive button and schedules a deferred
 * action on the link field.
 */
package app.handlers;

import android.content.DialogInterface;

import com.draralio.app.ui.PostLinkDialog;

public final class PostLinkShowListener implements DialogInterface.OnShowListener {
    public final PostLinkDialog dialog;

    public PostLinkShowListener(PostLinkDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        PostLinkDialog postLinkDialog = this.dialog;
        // The button exists only after the dialog is shown; setting its listener here replaces the
        // button's default click handling.
        postLinkDialog.dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new PostLinkClickListener(postLinkDialog, 1));
        postLinkDialog.linkInput.postDelayed(new androidx.activity.DeferredUiAction(15, postLinkDialog), 250L);
    }
}
