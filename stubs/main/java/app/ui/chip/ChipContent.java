package app.ui.chip;

import android.graphics.Rect;
import android.graphics.RectF;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipDrawable;

/**
 * Stand-in for material's ChipDrawable as the chip helpers read it (its fields are private
 * there), taken from a chip's drawable. No job runs through it.
 */
public final class ChipContent {
    public final ChipDrawable drawable;
    public final boolean closeIconVisible;
    public final boolean useText;
    public final CharSequence text;

    public ChipContent(Chip chip) {
        this.drawable = (ChipDrawable) chip.getChipDrawable();
        this.closeIconVisible = drawable != null && drawable.isCloseIconVisible();
        this.text = drawable != null ? drawable.getText() : null;
        this.useText = text != null;
    }

    /** The close icon's touch bounds, in whole pixels. */
    public Rect closeIconBounds() {
        RectF bounds = new RectF();
        if (drawable != null) drawable.getCloseIconTouchBounds(bounds);
        return new Rect((int) bounds.left, (int) bounds.top, (int) bounds.right, (int) bounds.bottom);
    }
}
