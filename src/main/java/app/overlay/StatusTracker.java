package app.overlay;

import com.draralio.app.net.UploadStatus;

import java.util.concurrent.CopyOnWriteArrayList;

import result.Result;

/**
 * Upload status of the overlay: per-session totals and the result of the last upload.
 * {@link CaptureListener}s are notified after each recorded result.
 */
public abstract class StatusTracker {

    public static final CopyOnWriteArrayList LISTENERS = new CopyOnWriteArrayList<>();

    public static String lastJobId;
    public static String lastPostLinkId;
    public static UploadStatus lastStatus;

    /** Session totals. */
    public static int totalCount;
    public static int savedCount;
    public static int pendingCount;
    public static int errorCount;

    public static boolean active;

    /**
     * Records the outcome of an upload, bumping the session totals and notifying listeners.
     */
    public static void recordResult(Result result, String jobId) {
        // Each result counts in exactly one of error, saved or pending; SAVED and NEEDS_LINK both
        // count as saved.
        if (result.isFailure()) errorCount++;
        else if (((UploadStatus) result.status) == UploadStatus.SAVED
                || ((UploadStatus) result.status) == UploadStatus.NEEDS_LINK) savedCount++;
        else pendingCount++;
        totalCount++;
        lastJobId = jobId;
        // The result value is read as the post link id.
        lastPostLinkId = (String) result.value;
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
