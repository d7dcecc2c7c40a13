package motion;

/**
 * Stand-in for material's NavigationBarItemView.ActiveIndicatorTransform, which R8 renamed:
 * interpolate gives the indicator's scale for a progress. No job runs through it.
 */
public class ValueCurve {
    public ValueCurve(Object unused) {
    }

    public float interpolate(float progress, float target) {
        return progress;
    }
}
