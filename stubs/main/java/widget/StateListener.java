package widget;

/**
 * Stand-in for material's SwipeDismissBehavior.OnDismissListener as BaseTransientBottomBar uses
 * it, which R8 renamed: onStateChanged is onDismiss's dispatch with the dismiss event. No job runs
 * through it.
 */
public interface StateListener {
    void onStateChanged(int event);
}
