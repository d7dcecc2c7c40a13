package app.handlers;

import android.graphics.Outline;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewOutlineProvider;

import com.google.android.material.chip.Chip;

/**
 * Kind 0 gives the view a pill outline from its size; any other kind takes the outline from the
 * Chip's drawable.
 */
public final class ChipOutlineProvider extends ViewOutlineProvider {
    public final int kind;
    public final Object target;

    public ChipOutlineProvider(int kind, Object target) {
        super();
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void getOutline(View view, Outline outline) {
        switch (kind) {
            case 0:
                // Pill shape: corner radius is half the height.
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), view.getHeight() / 2.0F);
                return;
            default:
                Drawable chipOutline = ((Chip) target).getChipDrawable();
                if (chipOutline != null) {
                    chipOutline.getOutline(outline);
                    return;
                } else {
                    // Without an outline, alpha 0 makes it transparent so no shadow is drawn.
                    outline.setAlpha(0.0f);
                    return;
                }
        }
    }
}
