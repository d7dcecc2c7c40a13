package app.overlay;

import com.draralio.app.net.UploadStatus;

import java.util.concurrent.CopyOnWriteArrayList;

import common.Result;

/**
 * Upload status of the overlay: per-session totals and the result of the last upload.
 * {@link CaptureListener}s are notified after each recorded result.
 */
public abstract class StatusTracker {

    public static final CopyOnWriteArrayList LISTENERS = new CopyOnWriteArrayList<>();

    /** The capture type of the last result, and its value (the queued row's id for NEEDS_LINK). */
    public static String lastSource;
    public static String lastValue;
    public static String lastMessage;
    public static UploadStatus lastStatus;

    /** Session totals. */
    public static int attemptCount;
    public static int successCount;
    public static int pendingCount;
    public static int errorCount;

    public static boolean active;

    /**
     * Records the outcome of an upload, bumping the session totals and notifying listeners.
     */
    public static void recordResult(Result result, String source) {
        // Each result counts in exactly one of error, pending or success; SAVED and NEEDS_LINK both
        // count as pending.
        if (result.isError()) errorCount++;
        else if (((UploadStatus) result.status) == UploadStatus.SAVED
                || ((UploadStatus) result.status) == UploadStatus.NEEDS_LINK) pendingCount++;
        else successCount++;
        attemptCount++;
        lastSource = source;
        lastValue = (String) result.value;
        lastMessage = (String) result.message;
        lastStatus = (UploadStatus) result.status;
        notifyListeners();
    }

    public static void notifyListeners() {
        // This iterates a snapshot, so listeners added or removed during notification do not
        // affect this pass.
        for (CaptureListener listener : (CopyOnWriteArrayList<CaptureListener>) LISTENERS) {
            listener.onStatusChanged();
        }
    }
}
