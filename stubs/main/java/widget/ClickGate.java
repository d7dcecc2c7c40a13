package widget;

/**
 * Stand-in for Material's Snackbar (BaseTransientBottomBar): the action wrapper in
 * app.handlers.ClickDispatcher's default kind calls its dispatchDismiss(DISMISS_EVENT_ACTION).
 * No job runs through it: no app code builds that kind.
 */
public class ClickGate {

    /** Dismisses the bar for the given event. */
    public void release(int event) {
    }
}
