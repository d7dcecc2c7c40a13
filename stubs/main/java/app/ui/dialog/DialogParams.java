package app.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;

/**
 * Stand-in for appcompat's AlertController.AlertParams, which R8 renamed. Only the fields the old
 * copy of MaterialAlertDialogBuilder uses; no job runs through it.
 */
public class DialogParams {
    public final Context context;
    public CharSequence title;
    public CharSequence message;
    public CharSequence positiveText;
    public DialogInterface.OnClickListener positiveListener;
    public CharSequence negativeText;
    public DialogInterface.OnClickListener negativeListener;

    public DialogParams(Context context) {
        this.context = context;
    }
}
