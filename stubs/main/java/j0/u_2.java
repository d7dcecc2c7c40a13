package j0;

import android.view.View;

/**
 * Stand-in for androidx.core's OnApplyWindowInsetsListener, which R8 renamed: o is
 * onApplyWindowInsets. No job runs through it.
 */
public interface u_2 {
    i2_2 o(View view, i2_2 insets);
}
