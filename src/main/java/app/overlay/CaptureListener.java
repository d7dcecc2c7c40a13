package app.overlay;

/** Told by {@link StatusTracker#notifyListeners()} whenever the capture session status changes. */
public interface CaptureListener {
    void onStatusChanged();
}
