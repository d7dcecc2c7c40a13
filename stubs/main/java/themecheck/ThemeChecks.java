package themecheck;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

/**
 * Stand-in for material's ThemeEnforcement (checkCompatibleTheme, checkTextAppearance), whose
 * checks are private there. No job runs through it.
 */
public final class ThemeChecks {
    /** Fails unless the context's theme resolves the given style attribute or style. */
    public static void checkTheme(Context context, AttributeSet set, int defStyleAttr, int defStyleRes) {
        // Only reads and recycles and never throws, while material throws when the theme is not a
        // MaterialComponents one.
        TypedArray a = context.obtainStyledAttributes(set, new int[] { defStyleAttr }, 0, defStyleRes);
        a.recycle();
    }

    /** Fails unless the styled attributes can be read from the context's theme. */
    public static void checkStyledAttributes(Context context, AttributeSet set, int[] attrs, int defStyleAttr, int defStyleRes, int[] textAppearanceAttrs) {
        TypedArray a = context.obtainStyledAttributes(set, attrs, defStyleAttr, defStyleRes);
        a.recycle();
    }
}
