package viewcompat;

import android.view.View;

import androidx.core.view.ViewCompat;

/**
 * Stand-in for androidx.core ViewCompat.getElevation under the name the old copy of
 * MaterialAlertDialogBuilder uses. No job runs through it.
 */
public final class ViewHelper {
    public static float getElevation(View view) {
        return ViewCompat.getElevation(view);
    }
}
