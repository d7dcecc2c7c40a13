package h;

import android.view.View;

/**
 * Stand-in for appcompat's TooltipCompat.Api26Impl, which R8 renamed: a is setTooltipText. No job
 * runs through it.
 */
public final class w3_2 {
    public static void a(View view, CharSequence tooltipText) {
        view.setTooltipText(tooltipText);
    }
}
