package w4;

import android.view.View;

import j0.i2_2;
import k1.r0_2;

/**
 * Stand-in for material's ViewUtils.OnApplyWindowInsetsListener, which R8 renamed: j applies the
 * insets to the saved padding. No job runs through it.
 */
public interface g_2 {
    i2_2 j(View view, i2_2 insets, r0_2 padding);
}
