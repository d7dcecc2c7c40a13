/*
 * Holds the service, text and delay so that processCapture can run later as a Runnable; every kind
 * makes the same call with the stored values.
 */
package app.overlay;

import com.draralio.app.Services.FloatingWidgetService;

/** Runs {@code FloatingWidgetService.processCapture} with the given text and delay. */
public final class DelayedServiceCall implements Runnable {
    /**
     * Kept in the object, but the switch makes the same call whatever its value.
     */
    public final int kind;
    public final FloatingWidgetService service;

    /**
     * Handed on to processCapture; it does not schedule this Runnable.
     */
    public final long delay;
    public final String text;

    /**
     * The argument order is service, text, delay and kind.
     */
    public DelayedServiceCall(FloatingWidgetService service, String text, long delay, int kind) {
        this.kind = kind;
        this.service = service;
        this.text = text;
        this.delay = delay;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        FloatingWidgetService service = this.service;
        long delay = this.delay;
        String text = this.text;
        switch (kind) {
            case 0:
                FloatingWidgetService.processCapture(service, text, delay);
                return;
            default:
                FloatingWidgetService.processCapture(service, text, delay);
                return;
        }
    }
}
