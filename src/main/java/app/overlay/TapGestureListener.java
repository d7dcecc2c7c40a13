package app.overlay;

import android.view.GestureDetector;
import android.view.MotionEvent;

/** Reports single taps so the bubble's touch handler can tell a tap from a drag. */
public final class TapGestureListener extends GestureDetector.SimpleOnGestureListener {
    @Override
    public final boolean onSingleTapUp(MotionEvent motionEvent) {
        // Returning true on tap-up makes the detector report a tap to TouchDragHandler; drags stay
        // unreported.
        return true;
    }
}
