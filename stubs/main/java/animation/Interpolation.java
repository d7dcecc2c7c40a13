package animation;

import com.google.android.material.animation.AnimationUtils;

/**
 * Stand-in for material's AnimationUtils under the name R8 gave it. No job runs through it.
 */
public final class Interpolation {
    public static float lerp(float start, float end, float fraction) {
        return AnimationUtils.lerp(start, end, fraction);
    }
}
