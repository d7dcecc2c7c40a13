/*
 * Passes each animation frame's float value, together with a value fixed at construction, to the
 * owner's update method.
 */
package app.ui.support;

import android.animation.ValueAnimator;

public final class ValueUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final AnimationTarget owner;
    public final float value;

    public ValueUpdateListener(AnimationTarget owner, float value) {
        this.owner = owner;
        this.value = value;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        // Assumes a float animator.
        owner.update(((Float) valueAnimator.getAnimatedValue()).floatValue(), this.value);
    }
}
