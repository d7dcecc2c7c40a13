package overlay;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.theme.overlay.MaterialThemeOverlay;

/**
 * Stand-in for material's MaterialThemeOverlay under the name the old copy of
 * MaterialAlertDialogBuilder uses. No job runs through it.
 */
public final class ThemeOverlays {
    public static Context wrap(Context context, AttributeSet set, int defStyleAttr, int defStyleRes) {
        return MaterialThemeOverlay.wrap(context, set, defStyleAttr, defStyleRes);
    }
}
