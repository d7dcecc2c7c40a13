package app.overlay;

import com.draralio.app.Services.FloatingWidgetService;

/** Delayed overlay action: kind 0 reloads the job progress, any other kind closes the menu. */
public final class DelayedAction implements Runnable {
    public final int kind;
    public final FloatingWidgetService service;

    public DelayedAction(FloatingWidgetService service, int i) {
        this.kind = i;
        this.service = service;
    }

    @Override
    public final void run() {
        int i = this.kind;
        FloatingWidgetService service = this.service;
        switch (i) {
            case 0: {
                int state = FloatingWidgetService.STATE;
                // A forced refresh skips the same-key, same-day check in ProgressState.refresh.
                ProgressState.refresh(service.getApplicationContext(), true);
                return;
            }
            default: {
                int state = FloatingWidgetService.STATE;
                // Any kind other than 0 only removes the overlay.
                service.removeOverlay(false);
                return;
            }
        }
    }
}
