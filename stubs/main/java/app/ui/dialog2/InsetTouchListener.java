package app.ui.dialog2;

import android.app.Dialog;
import android.graphics.Rect;

import com.google.android.material.dialog.InsetDialogOnTouchListener;

/**
 * Stand-in for material's InsetDialogOnTouchListener as the old copy of MaterialAlertDialogBuilder
 * names it. No job runs through it.
 */
public class InsetTouchListener extends InsetDialogOnTouchListener {
    public InsetTouchListener(Dialog dialog, Rect insets) {
        super(dialog, insets);
    }
}
