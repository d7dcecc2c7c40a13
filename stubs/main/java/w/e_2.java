package w;

import android.view.ViewGroup;

/**
 * Stand-in for coordinatorlayout's CoordinatorLayout.LayoutParams, which R8 renamed: a is the
 * behavior. No job runs through it.
 */
public class e_2 extends ViewGroup.MarginLayoutParams {
    public Object a;

    public e_2(int width, int height) {
        super(width, height);
    }
}
