/*
 * Attaches the update dialog's download handler (ClickDispatcher kind 0) to the AlertDialog's
 * positive button once the dialog is shown.
 */
package app.handlers;

import android.content.DialogInterface;

import com.draralio.app.ui.UpdateDialog;
import androidx.appcompat.app.AlertDialog;

public final class DialogShowListener implements DialogInterface.OnShowListener {
    public final UpdateDialog dialog;
    public final AlertDialog alertDialog;

    public DialogShowListener(UpdateDialog updateDialog, AlertDialog appDialog) {
        dialog = updateDialog;
        alertDialog = appDialog;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        // Buttons can be looked up only after the dialog is shown. Replacing the button's own
        // click listener keeps the AlertDialog from dismissing itself when the button is tapped.
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE)
                .setOnClickListener(new ClickDispatcher(dialog, 0, alertDialog));
    }
}
