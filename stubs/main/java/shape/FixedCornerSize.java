package shape;

import android.graphics.RectF;

import com.google.android.material.shape.CornerSize;

/**
 * Stand-in for material's AbsoluteCornerSize (final there) under the name the old copy of
 * MaterialAlertDialogBuilder uses: a corner of a fixed size. No job runs through it.
 */
public class FixedCornerSize implements CornerSize {
    public final float size;

    public FixedCornerSize(float size) {
        this.size = size;
    }

    @Override
    public float getCornerSize(RectF bounds) {
        return size;
    }
}
