package com.draralio.app.net;

import a2.r_2;

import android.content.Context;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.draralio.app.GetterAndSetters.Comment;
import com.google.android.gms.internal.measurement.a5_2;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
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
     */
    public static void schedule(Context context, int jobId) {
        // One-time request that may only run with network, using a one-minute backoff clamped to
        // the 10 s to 5 h range.
        a2.f0_2 request = new a2.v_2(UploadWorker.class);
        a2.d_2 constraintsBuilder = new a2.d_2();
        constraintsBuilder.a = 2;
        Set set = n7.o_2.z(constraintsBuilder.b);
        int networkType = constraintsBuilder.a;
        a2.f_2 constraints = new a2.f_2(networkType, false, false, false, false, -1L, -1L, set);
        request.c.j = constraints;
        TimeUnit unit = TimeUnit.MINUTES;
        a5_2.k(unit, "timeUnit");
        request.a = true;
        j2.q_2 workSpec = request.c;
        workSpec.l = 1;
        long durationMillis = unit.toMillis(BACKOFF_DELAY_MINUTES);
        if (durationMillis > 18000000L) {
            a2.t_2.a().getClass();
        }
        if (durationMillis < 10000L) {
            a2.t_2.a().getClass();
        }
        // Backoff delay limited to 10 s .. 5 h.
        workSpec.m = ScreenshotStore.clamp(durationMillis, 10000L, 18000000L);
        a2.w_2 workRequest = (a2.w_2) request.a();
        b2.g0_2.C(context.getApplicationContext()).B(jobId, Collections.singletonList(workRequest));
    }

    @Override
    public final r_2 f() {
        Context ctx = this.s;
        if (!SessionStore.hasSession(ctx)) return r_2.a();

        String userId = SessionStore.getUserId(ctx);
        boolean anyRetryableFailure = false;
        int uploaded = 0;
        int waiting = 0;
        for (Object item : ScreenshotStore.readAll(new o2.a_2(ctx))) {
            Comment comment = (Comment) item;
            if (this.u != -256) return new a2.p_2(); // worker stopped mid-batch: retry later
            // A comment with no user id is uploaded for any signed-in user. A comment of another
            // user is skipped and left in the queue.
            if (comment.getUserId() != null && !comment.getUserId().equals(userId)) continue;

            // A success counts as uploaded and a KEPT result counts as waiting. Any other failure
            // is neither counted nor retried.
            j2.n_2 result = CommentSync2.syncComment(ctx, comment);
            if (result.q()) {
                uploaded++;
            } else if (((UploadStatus) result.s) == UploadStatus.KEPT) {
                anyRetryableFailure = true; // kept locally, retry on the next run
                waiting++;
            }
        }
        // Counts of this run, returned as the work's output data.
        b.a_2 builder = new b.a_2(15);
        ((Map) builder.t).put("uploaded", uploaded);
        ((Map) builder.t).put("waiting", waiting);
        a2.i_2 summary = builder.v();

        // The work retries only while some comment is kept and the counter is below
        // MAX_RETRY_ATTEMPTS (20). After that it succeeds with the summary even if comments remain
        // queued.
        if (anyRetryableFailure && this.t.c < MAX_RETRY_ATTEMPTS) {
            return new a2.p_2();
        }
        // Only this success path carries the uploaded and waiting counts; a retry result has no
        // output data.
        return new a2.q_2(summary);
    }
}
