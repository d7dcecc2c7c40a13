package shape;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.shape.MaterialShapeDrawable;

import shapemodel.ShapeModelBuilder;

/**
 * Stand-in for material's MaterialShapeDrawable as the old copy of MaterialAlertDialogBuilder
 * uses it: setupWithContext is initializeElevationOverlay, drawableState.shapeModel is the shape
 * appearance model. No job runs through it.
 */
public class ShapedBackground extends MaterialShapeDrawable {
    public final State drawableState = new State();

    public ShapedBackground(Context context, AttributeSet set, int defStyleAttr, int defStyleRes) {
        super(context, set, defStyleAttr, defStyleRes);
    }

    public void setupWithContext(Context context) {
        initializeElevationOverlay(context);
    }

    /** The drawable's state as the copy reads it. */
    public final class State {
        public final Model shapeModel = new Model();
    }

    /** The current shape appearance model. */
    public final class Model {
        public ShapeModelBuilder toBuilder() {
            return new ShapeModelBuilder(getShapeAppearanceModel());
        }
    }
}
