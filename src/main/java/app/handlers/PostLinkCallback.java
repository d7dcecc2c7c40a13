/*
 * Both halves of the post-link dialog's work: run() loads data for the dialog's queueId, and
 * deliver() turns an upload Result into toasts, tones and dismissal. For captures, deliver() also
 * updates StatusTracker's static counters. Result.status is cast to UploadStatus and message to
 * String wherever they are read.
 */
package app.handlers;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.widget.Toast;

import com.draralio.app.GetterAndSetters.Comment;
import com.draralio.app.R;
import com.draralio.app.net.NetworkCall;
import com.draralio.app.net.ResultCallback;
import com.draralio.app.net.ScreenshotStore;
import com.draralio.app.net.UploadStatus;
import com.draralio.app.ui.PostLinkDialog;

import app.overlay.StatusTracker;
import common.Result;

public final class PostLinkCallback implements NetworkCall, ResultCallback {
    /**
     * Only run() reads it: 0 returns the queued Comment, and anything else returns the screenshot
     * bitmap; deliver() ignores it.
     */
    public final int kind;
    public final PostLinkDialog dialog;
    public final Context context;

    public PostLinkCallback(PostLinkDialog dialog, Context context, int kind) {
        this.kind = kind;
        this.dialog = dialog;
        this.context = context;
    }

    @Override
    public final void deliver(Result result) {
        PostLinkDialog dialog = this.dialog;
        // When isAdded() is false only a toast is shown, and none for NEEDS_LINK; the dialog is not
        // touched.
        if (!dialog.isAdded()) {
            if (((UploadStatus) result.status) != UploadStatus.NEEDS_LINK) {
                Toast.makeText(this.context, (String) result.message, Toast.LENGTH_SHORT).show();
                return;
            }
            return;
        }
        // Reached only while the dialog is attached, and the uploading state is cleared for every
        // outcome here.
        dialog.setUploading(false);
        int ordinal = ((UploadStatus) result.status).ordinal();
        // Ordinal 3 shows the saved toast; 5 keeps the dialog open with the message as a field
        // error; any other toasts the message and dismisses the dialog.
        if (ordinal == 3) {
            Toast.makeText(this.context, R.string.upload_saved, Toast.LENGTH_SHORT).show();
            dialog.dismissAllowingStateLoss();
        } else if (ordinal != 5) {
            // Counters change only for results from the capture flow, and never for NEEDS_LINK or
            // KEPT.
            if (dialog.fromCapture) {
                UploadStatus status = (UploadStatus) result.status;
                if (status != UploadStatus.NEEDS_LINK && status != UploadStatus.KEPT) {
                    // The pending count drops by one but never below zero, so 0 stays 0.
                    int pending = StatusTracker.pendingCount;
                    if (pending > 0) {
                        StatusTracker.pendingCount = pending - 1;
                    }
                    // Each counted result adds one attempt and exactly one of an error or a
                    // success.
                    if (result.isError()) {
                        StatusTracker.errorCount++;
                    } else {
                        StatusTracker.successCount++;
                    }
                    StatusTracker.attemptCount++;
                    StatusTracker.lastSource = "Post";
                    StatusTracker.lastMessage = (String) result.message;
                    StatusTracker.lastStatus = (UploadStatus) result.status;
                    // Listeners are notified only after every tracker field has been written.
                    StatusTracker.notifyListeners();
                }
            }
            // The tone gets true for every status except REJECTED.
            PostLinkDialog.playTone((UploadStatus) result.status != UploadStatus.REJECTED);
            Toast.makeText(this.context, (String) result.message, Toast.LENGTH_SHORT).show();
            dialog.dismissAllowingStateLoss();
        } else {
            // Unlike the other branches, this one leaves the dialog open.
            dialog.linkLayout.setError((String) result.message);
            PostLinkDialog.playTone(false);
        }
    }

    @Override
    public final Object run() {
        int kind = this.kind;
        Context context = this.context;
        PostLinkDialog postLinkDialog = this.dialog;
        switch (kind) {
            case 0:
                return ScreenshotStore.getComment(context, postLinkDialog.queueId);
            default:
                Comment comment = ScreenshotStore.getComment(context, postLinkDialog.queueId);
                // With no stored comment there is no screenshot lookup, and the result is null.
                String screenshotBase64 = comment == null ? null : ScreenshotStore.getScreenshotBase64(context, comment.getId());
                if (screenshotBase64 != null) {
                    byte[] bytes = Base64.decode(screenshotBase64, Base64.DEFAULT);
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // A sample size of 4 decodes at a quarter of the width and height, about 1/16
                    // of the pixels.
                    options.inSampleSize = 4;
                    // decodeByteArray returns null when the bytes are not a decodable image.
                    return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
                }
                return null;
        }
    }
}
