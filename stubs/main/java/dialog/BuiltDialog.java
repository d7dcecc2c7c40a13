package dialog;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

/**
 * Stand-in for appcompat's AlertDialog as the old copy of MaterialAlertDialogBuilder names it. No
 * job runs through it.
 */
public class BuiltDialog extends AlertDialog {
    public BuiltDialog(Context context) {
        super(context);
    }
}
