package k1;

import android.view.View;

/**
 * Stand-in for RecyclerView.LayoutManager, which R8 renamed: v is getChildCount, H(view) is
 * getPosition. No job runs through it.
 */
public abstract class w0_2 {
    public abstract int v();

    public static int H(View view) {
        return ((androidx.recyclerview.widget.RecyclerView.LayoutParams) view.getLayoutParams()).getViewLayoutPosition();
    }
}
