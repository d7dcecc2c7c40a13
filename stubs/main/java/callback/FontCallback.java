package callback;

import android.graphics.Typeface;

/**
 * Stand-in for material's TextAppearanceFontCallback, which R8 renamed: onFontFailed is
 * onFontRetrievalFailed, onFontLoaded is onFontRetrieved. No job runs through it.
 */
public abstract class FontCallback {
    public abstract void onFontFailed(int reason);

    public abstract void onFontLoaded(Typeface typeface, boolean immediate);
}
