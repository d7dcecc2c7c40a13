package k0;

import android.view.View;

/**
 * Stand-in for androidx.core's AccessibilityViewCommand, which R8 renamed: f is perform. No job
 * runs through it.
 */
public interface t_2 {
    boolean f(View view);
}
