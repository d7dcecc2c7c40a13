package app.overlay;

import com.draralio.app.Services.FloatingWidgetService;

/** Refreshes the service notification when the upload status changes. */
public final class ServiceRefreshCallback implements CaptureListener {
    public final FloatingWidgetService service;

    public ServiceRefreshCallback(FloatingWidgetService service) {
        this.service = service;
    }

    @Override
    public final void onStatusChanged() {
        // This runs after each StatusTracker.notifyListeners and reposts the notification.
        this.service.postNotification();
    }
}
