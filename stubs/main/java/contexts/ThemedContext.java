package contexts;

import android.content.Context;

import androidx.appcompat.view.ContextThemeWrapper;

/**
 * Stand-in for appcompat's ContextThemeWrapper under the name the old copy of
 * MaterialAlertDialogBuilder uses. No job runs through it.
 */
public class ThemedContext extends ContextThemeWrapper {
    public ThemedContext(Context base, int themeResId) {
        super(base, themeResId);
    }
}
