package app.overlay;

import android.content.Context;
import android.media.projection.MediaProjection;

import com.draralio.app.R;
import com.draralio.app.Services.FloatingWidgetService;

/**
 * Handles {@link MediaProjection} stop: releases the projection resources, clears the saved
 * service status, shows a toast and stops the service.
 */
public final class ProjectionStopCallback extends MediaProjection.Callback {
    public final FloatingWidgetService service;

    public ProjectionStopCallback(FloatingWidgetService service) {
        this.service = service;
    }

    @Override
    public final void onStop() {
        FloatingWidgetService svc = service;
        if (svc.mediaProjection == null) {
            // Already released/stopping; do not re-enter teardown.
            return;
        }
        svc.releaseProjection();
        // commit() writes synchronously, so ServiceStatus is false on disk before the toast and
        // stopSelf.
        svc.appContext
                .getSharedPreferences("Chombuk_ApplicationPreferences", Context.MODE_PRIVATE)
                .edit()
                .putBoolean("ServiceStatus", false)
                .commit();
        svc.showToast(svc.getString(R.string.capture_stopped));
        // The service is stopped last, after the projection is released and the status saved.
        svc.stopSelf();
    }
}
