package app.ui.support;

/**
 * Stand-in for material's NavigationBarItemView as its indicator animator sees it: update is
 * setActiveIndicatorProgress (private there). No job runs through it.
 */
public interface AnimationTarget {
    void update(float progress, float target);
}
