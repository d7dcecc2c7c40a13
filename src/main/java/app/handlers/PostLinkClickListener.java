/*
 * Click listener for the post-link dialog's controls, where kind selects the action: 0 opens the
 * profile picker, 1 submits the link, 2 pastes from the clipboard, and any other value clears the
 * link field.
 */
package app.handlers;

import android.view.View;

import com.draralio.app.ui.PostLinkDialog;
import com.draralio.app.ui.work.PickerSheet;

public final class PostLinkClickListener implements View.OnClickListener {
    /**
     * Chooses the branch in onClick; every value above 2 takes the clear-field branch.
     */
    public final int kind;
    public final PostLinkDialog dialog;

    public PostLinkClickListener(PostLinkDialog dialog, int kind) {
        this.kind = kind;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                PostLinkDialog postLinkDialog = this.dialog;
                // The picker is not opened while an upload is in progress.
                if (!postLinkDialog.uploading) {
                    PickerSheet.newInstance("profile", null).show(postLinkDialog.getChildFragmentManager(), "pick_profile");
                    return;
                }
                return;
            case 1:
                this.dialog.submitLink();
                return;
            case 2:
                this.dialog.pasteFromClipboard(true);
                return;
            default:
                this.dialog.linkInput.setText("");
                this.dialog.linkInput.requestFocus();
                return;
        }
    }
}
