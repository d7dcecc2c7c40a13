package support;

import java.lang.ref.WeakReference;

/**
 * Stand-in for material's TextDrawableHelper, which R8 renamed: dirty is textWidthDirty,
 * listenerRef the delegate. No job runs through it.
 */
public class TextMeasureState {
    public boolean dirty;
    public WeakReference listenerRef = new WeakReference<>(null);
}
