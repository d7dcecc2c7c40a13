package app.ui.support;

import com.google.android.material.animation.AnimationUtils;

import motion.ValueCurve;

/** Maps the fraction onto the range from 0.4 to 1.0. */
public final class ProgressInterpolator extends ValueCurve {
    @Override
    public final float interpolate(float x, float y) {
        // y is ignored; x of 0 gives 0.4, 0.5 gives 0.7 and 1 gives 1.0.
        return AnimationUtils.lerp(0.4f, 1.f, x);
    }

    public ProgressInterpolator(Object object) { super(object); }
}
