package app.overlay;

import com.draralio.app.Services.FloatingWidgetService;

/** Runs {@code FloatingWidgetService.processCapture} with the given text and delay. */
public final class DelayedServiceCall implements Runnable {
    public final int kind;
    public final FloatingWidgetService service;

    public final long delay;
    public final String text;

    /**
     * The argument order is service, text, delay, kind; the fields are stored under different
     * names.
     */
    public DelayedServiceCall(FloatingWidgetService service, String str, long j, int i) {
        this.kind = i;
        this.service = service;
        this.text = str;
        this.delay = j;
    }

    @Override
    public final void run() {
        int i = this.kind;
        FloatingWidgetService service = this.service;
        long j = this.delay;
        String str = this.text;
        // Kind 0 and every other kind make the same processCapture call with the stored text and
        // delay.
        switch (i) {
            case 0:
                FloatingWidgetService.processCapture(service, str, j);
                return;
            default:
                FloatingWidgetService.processCapture(service, str, j);
                return;
        }
    }
}
