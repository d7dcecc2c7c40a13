/*
 * Runnable that does one overlay step later: kind 0 forces ProgressState to reload, skipping its
 * same-key, same-day check, and any other kind closes the menu.
 */
package app.overlay;

import com.draralio.app.Services.FloatingWidgetService;

/** Delayed overlay action: kind 0 reloads the job progress, any other kind closes the menu. */
public final class DelayedAction implements Runnable {
    public final int kind;
    public final FloatingWidgetService service;

    public DelayedAction(FloatingWidgetService service, int kind) {
        this.kind = kind;
        this.service = service;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        FloatingWidgetService service = this.service;
        switch (kind) {
            case 0: {
                ProgressState.refresh(service.getApplicationContext(), true);
                return;
            }
            default: {
                // Passing false, unlike the outside-touch path in ServiceTouchListener, which
                // passes true.
                service.removeOverlay(false);
                return;
            }
        }
    }
}
