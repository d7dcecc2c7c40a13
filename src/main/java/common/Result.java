/*
 * Holds one upload's status and texts, all set once in the constructor and never changed.
 * isSuccess and isError read only the status. Any status other than UPLOADED, DUPLICATE and
 * REJECTED, such as NEEDS_LINK, counts as neither.
 */
package common;

import com.draralio.app.net.UploadStatus;

/** Outcome of one screenshot upload or re-send. */
public final class Result {

    public final UploadStatus status;
    /** Text for the user. */
    public final String message;
    /** The queued row's id, for NEEDS_LINK. */
    public final String value;
    /** The server's error code, for REJECTED. */
    public final String errorCode;

    public Result(UploadStatus status, String message, String value, String errorCode) {
        this.status = status;
        this.message = message;
        this.value = value;
        this.errorCode = errorCode;
    }

    /** Uploaded, or already on the server. */
    public boolean isSuccess() {
        return status == UploadStatus.UPLOADED || status == UploadStatus.DUPLICATE;
    }

    public boolean isError() {
        return status == UploadStatus.REJECTED;
    }
}
