package compat;

import android.content.Context;

import androidx.core.content.ContextCompat;

/**
 * Stand-in for androidx.core ContextCompat.getColor under the name the old copy of
 * MaterialAlertDialogBuilder uses. No job runs through it.
 */
public final class ColorCompat {
    public static int getColor(Context context, int id) {
        return ContextCompat.getColor(context, id);
    }
}
