package androidx.fragment.app;

import android.app.Dialog;
import android.view.View;

/**
 * Stand-in for androidx.fragment's DialogFragment as its view observer reads it (the fields are
 * private there), which R8 renamed: t0 is mShowsDialog, x0 mDialog, Q() requireView. No job runs
 * through it.
 */
public class p_2 {
    public boolean t0;
    public Dialog x0;
    public View view;

    public View Q() {
        if (view == null) throw new IllegalStateException("DialogFragment did not return a View");
        return view;
    }
}
