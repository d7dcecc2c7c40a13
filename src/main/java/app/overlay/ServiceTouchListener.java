package app.overlay;

import android.view.MotionEvent;
import android.view.View;

import com.draralio.app.Services.FloatingWidgetService;

/**
 * Kind 0: a touch outside the menu panel dismisses it.
 * Other kinds: pass every touch on.
 */
public final class ServiceTouchListener implements View.OnTouchListener {
    public final int kind;
    public final Object target;

    public ServiceTouchListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        boolean handled = true;
        Object owner = target;
        switch (kind) {
            case 0: {
                FloatingWidgetService service = (FloatingWidgetService) owner;
                // ACTION_OUTSIDE reaches the panel because its window has
                // FLAG_WATCH_OUTSIDE_TOUCH.
                if (motionEvent.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    service.removeOverlay(true);
                } else {
                    // Other events return false so the panel's buttons still get their clicks.
                    handled = false;
                }
                return handled;
            }
            default: {
                // This always returns false, so the view still gets the event.
                return false;
            }
        }
    }
}
