package com.draralio.app.net;

import android.content.Context;

import androidx.work.BackoffPolicy;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.draralio.app.GetterAndSetters.Comment;

import db.DbHelper;

import java.util.concurrent.TimeUnit;

/**
 * Uploads the current user's locally queued comments. While any comment is kept for a later
 * attempt, the work is retried a limited number of times.
 */
public class UploadWorker extends Worker {

    private static final long BACKOFF_DELAY_MINUTES = 1;

    private static final int MAX_RETRY_ATTEMPTS = 20;

    public UploadWorker(Context context, WorkerParameters params) {
        super(context, params);
    }

    /**
     * Enqueues this worker with a network constraint and a one-minute backoff delay.
     * jobId is the ExistingWorkPolicy's ordinal + 1: 1 replaces a queued run ("upload now"), 2 keeps it.
     */
    public static void schedule(Context context, int jobId) {
        // One-time request that may only run with network, using a one-minute backoff clamped to
        // the 10 s to 5 h range.
        TimeUnit unit = TimeUnit.MINUTES;
        // Backoff delay limited to 10 s .. 5 h.
        OneTimeWorkRequest workRequest = new OneTimeWorkRequest.Builder(UploadWorker.class)
                .setConstraints(new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, BACKOFF_DELAY_MINUTES, unit)
                .build();
        WorkManager.getInstance(context.getApplicationContext())
                .enqueueUniqueWork("upload-offline-queue", ExistingWorkPolicy.values()[jobId - 1], workRequest);
    }

    @Override
    public final Result doWork() {
        Context ctx = getApplicationContext();
        if (!SessionStore.hasSession(ctx)) return Result.success();

        String userId = SessionStore.getUserId(ctx);
        boolean anyRetryableFailure = false;
        int uploaded = 0;
        int waiting = 0;
        for (Object item : ScreenshotStore.readAll(new DbHelper(ctx))) {
            Comment comment = (Comment) item;
            if (isStopped()) return Result.retry(); // worker stopped mid-batch: retry later
            // A comment with no user id is uploaded for any signed-in user. A comment of another
            // user is skipped and left in the queue.
            if (comment.getUserId() != null && !comment.getUserId().equals(userId)) continue;

            // A success counts as uploaded and a KEPT result counts as waiting. Any other failure
            // is neither counted nor retried.
            common.Result result = CommentSync.syncComment(ctx, comment);
            if (result.isSuccess()) {
                uploaded++;
            } else if (result.status == UploadStatus.KEPT) {
                anyRetryableFailure = true; // kept locally, retry on the next run
                waiting++;
            }
        }
        // Counts of this run, returned as the work's output data.
        Data summary = new Data.Builder().putInt("uploaded", uploaded).putInt("waiting", waiting).build();

        // The work retries only while some comment is kept and the counter is below
        // MAX_RETRY_ATTEMPTS (20). After that it succeeds with the summary even if comments remain
        // queued.
        if (anyRetryableFailure && getRunAttemptCount() < MAX_RETRY_ATTEMPTS) {
            return Result.retry();
        }
        // Only this success path carries the uploaded and waiting counts; a retry result has no
        // output data.
        return Result.success(summary);
    }
}
