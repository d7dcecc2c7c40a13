package shapemodel;

import com.google.android.material.shape.CornerSize;
import com.google.android.material.shape.ShapeAppearanceModel;

/**
 * Stand-in for material's ShapeAppearanceModel.Builder as the old copy of
 * MaterialAlertDialogBuilder uses it: the corner fields are its corner sizes. No job runs through
 * it.
 */
public class ShapeModelBuilder {
    public final ShapeAppearanceModel model;
    public CornerSize topLeftCorner;
    public CornerSize topRightCorner;
    public CornerSize bottomRightCorner;
    public CornerSize bottomLeftCorner;

    public ShapeModelBuilder(ShapeAppearanceModel model) {
        this.model = model;
        this.topLeftCorner = model.getTopLeftCornerSize();
        this.topRightCorner = model.getTopRightCornerSize();
        this.bottomRightCorner = model.getBottomRightCornerSize();
        this.bottomLeftCorner = model.getBottomLeftCornerSize();
    }

    public ShapeAppearanceModel build() {
        return model.toBuilder().setTopLeftCornerSize(topLeftCorner).setTopRightCornerSize(topRightCorner)
                .setBottomRightCornerSize(bottomRightCorner).setBottomLeftCornerSize(bottomLeftCorner).build();
    }
}
