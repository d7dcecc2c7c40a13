package app.overlay;

import com.draralio.app.Services.FloatingWidgetService;

/**
 * Holds the owning {@link FloatingWidgetService} as a {@link ProgressState} listener.
 */
public final class ServiceHolder {
    /**
     * ProgressState.notifyViews reposts this service's notification and refreshes its open menu.
     */
    public final FloatingWidgetService service;

    public ServiceHolder(FloatingWidgetService service) {
        this.service = service;
    }
}
