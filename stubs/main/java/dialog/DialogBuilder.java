package dialog;

import android.content.Context;

import androidx.appcompat.view.ContextThemeWrapper;

import app.ui.dialog.DialogParams;

/**
 * Stand-in for appcompat's AlertDialog.Builder, which R8 renamed: params is its AlertParams (P).
 * Only the members the old copy of MaterialAlertDialogBuilder uses; no job runs through it.
 */
public class DialogBuilder {
    public final DialogParams params;
    public final int themeResId;

    public DialogBuilder(Context context, int themeResId) {
        this.params = new DialogParams(themeResId == 0 ? context : new ContextThemeWrapper(context, themeResId));
        this.themeResId = themeResId;
    }

    /** Builds the dialog from the params. */
    public BuiltDialog create() {
        BuiltDialog dialog = new BuiltDialog(params.context);
        dialog.setTitle(params.title);
        dialog.setMessage(params.message);
        if (params.positiveText != null) dialog.setButton(BuiltDialog.BUTTON_POSITIVE, params.positiveText, params.positiveListener);
        if (params.negativeText != null) dialog.setButton(BuiltDialog.BUTTON_NEGATIVE, params.negativeText, params.negativeListener);
        return dialog;
    }
}
