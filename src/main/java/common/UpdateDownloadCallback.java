/*
 * Drives the update dialog while the package downloads. onProgress moves the bar and the
 * percentage text, and onComplete either closes the dialog or returns it to its idle state. The
 * kind is stored but never read.
 */
package common;

import android.content.DialogInterface;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.draralio.app.ui.UpdateDialog;

/**
 * Progress and outcome of the update download for the update dialog (kind 0, the only kind).
 */
public final class UpdateDownloadCallback {
    public final int kind;
    public final UpdateDialog dialog;
    public final AlertDialog alertDialog;

    public UpdateDownloadCallback(UpdateDialog dialog, AlertDialog alertDialog, int kind) {
        this.kind = kind;
        this.dialog = dialog;
        this.alertDialog = alertDialog;
    }

    /** Shows the download progress in percent; posted on the main thread. */
    public void onProgress(int percent) {
        UpdateDialog dialog = this.dialog;
        // The bar leaves indeterminate mode on the first report, so it spins until a percentage is
        // known. A report of 42 animates the bar to 42 and shows "42%".
        dialog.progressBar.setIndeterminate(false);
        dialog.progressBar.setProgressCompat(percent, true);
        dialog.progressText.setText(percent + "%");
    }

    /**
     * Null: the package was handed to the installer, which takes over, so the dialog closes. Any
     * other text ends the attempt: the buttons come back, and a non-empty text is shown.
     */
    public void onComplete(String error) {
        UpdateDialog dialog = this.dialog;
        if (error == null) {
            // isAdded skips a dialog that is already gone. The state-loss variant avoids an
            // exception when this runs after the host has saved its state.
            if (dialog.isAdded()) {
                dialog.dismissAllowingStateLoss();
            }
            return;
        }
        dialog.pending = false;
        // getButton can return null, hence the checks on both buttons below.
        View positiveBtn = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        View negativeBtn = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        if (positiveBtn != null) positiveBtn.setEnabled(true);
        if (negativeBtn != null) negativeBtn.setEnabled(true);
        dialog.progressBox.setVisibility(View.GONE);
        // An empty text ends the attempt silently, with only the buttons and the hidden progress
        // to show for it.
        if (!error.isEmpty()) {
            Toast.makeText(alertDialog.getContext(), error, Toast.LENGTH_LONG).show();
        }
    }
}
