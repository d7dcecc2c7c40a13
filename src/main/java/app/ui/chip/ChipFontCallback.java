/*
 * Receives font load results for two kinds of target. Kind 0 holds a Chip, which has its text
 * reapplied and is laid out again. Every other kind holds a TextMeasureState, which is marked
 * dirty, and its listener is told the text changed.
 */
package app.ui.chip;

import android.graphics.Typeface;

import com.google.android.material.chip.Chip;

import callback.FontCallback;
import support.TextChangeListener;
import support.TextMeasureState;

public final class ChipFontCallback extends FontCallback {
    public final int kind;
    public final Object target;

    public ChipFontCallback(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onFontFailed(int reason) {
        // For a Chip target a failed font is ignored, so the chip keeps its current typeface.
        switch (kind) {
            case 0:
                return;
            default:
                TextMeasureState state = (TextMeasureState) target;
                state.dirty = true;
                // The listener is notified only when listenerRef.get() returns it. When it is
                // null, the dirty flag is still set.
                TextChangeListener listener = (TextChangeListener) state.listenerRef.get();
                if (listener != null) {
                    listener.onTextChanged();
                    return;
                }
                return;
        }
    }

    @Override
    public final void onFontLoaded(Typeface typeface, boolean immediate) {
        int role = kind;
        Object owner = target;
        switch (role) {
            case 0:
                Chip chip = (Chip) owner;
                ChipContent content = new ChipContent(chip);
                // The text is set again, using ChipContent's text when useText is set and the
                // chip's own text otherwise. requestLayout and invalidate then make the chip
                // measure and draw again with the new typeface.
                chip.setText(content.useText ? content.text : chip.getText());
                chip.requestLayout();
                chip.invalidate();
                return;
            default:
                // Immediate loads leave a TextMeasureState untouched. Only loads that arrive later
                // mark it dirty and notify its listener.
                if (immediate) {
                    return;
                }
                TextMeasureState state = (TextMeasureState) owner;
                state.dirty = true;
                TextChangeListener listener = (TextChangeListener) state.listenerRef.get();
                if (listener != null) {
                    listener.onTextChanged();
                    return;
                }
                return;
        }
    }
}
