package k1;

import android.view.View;

/**
 * Stand-in for RecyclerView's OrientationHelper, which R8 renamed: b is getDecoratedEnd, d
 * getDecoratedStart, f getStartAfterPadding, g getTotalSpace. No job runs through it.
 */
public abstract class h0_2 {
    public abstract int b(View view);

    public abstract int d(View view);

    public abstract int f();

    public abstract int g();
}
