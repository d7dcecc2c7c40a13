package sizing;

import android.view.ViewGroup;

/**
 * Stand-in for material's ExtendedFloatingActionButton.Size, which R8 renamed: getMeasuredHeight2
 * is getHeight, getInnerWidth getWidth, getExtendedSpacing getPaddingEnd,
 * getCollapsedPaddingValue getPaddingStart, createLayoutParams getLayoutParams. No job runs
 * through it.
 */
public interface ButtonSize {
    int getMeasuredHeight2();

    int getInnerWidth();

    int getExtendedSpacing();

    int getCollapsedPaddingValue();

    ViewGroup.LayoutParams createLayoutParams();
}
