package app.overlay;

import com.draralio.app.Services.FloatingWidgetService;
import com.draralio.app.net.Listener;

/** Refreshes the service notification whenever it is told of a change. */
public final class ServiceCallback implements Listener {
    public final FloatingWidgetService service;

    public ServiceCallback(FloatingWidgetService service) {
        this.service = service;
    }

    @Override
    public final void onChanged() {
        // Any change reported through Listener reposts the service notification.
        this.service.postNotification();
    }
}
