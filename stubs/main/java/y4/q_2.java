package y4;

import android.view.ViewGroup;

/**
 * Stand-in for material's ExtendedFloatingActionButton.Size, which R8 renamed: d is getWidth, f
 * getHeight, g getPaddingStart, l getPaddingEnd, n getLayoutParams. No job runs through it.
 */
public interface q_2 {
    int d();

    int f();

    int g();

    int l();

    ViewGroup.LayoutParams n();
}
