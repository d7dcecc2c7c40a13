package com.draralio.app.net;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.widget.Toast;

import app.db.ThemeUtils;

import com.draralio.app.GetterAndSetters.Comment;
import com.draralio.app.GetterAndSetters.Configuration;
import com.draralio.app.R;
import com.draralio.app.Services.FloatingWidgetService;
import com.draralio.app.ui.PostLinkActivity;

import app.delegate.MultiRoleDelegate;

import common.Result;
import db.DbHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Access to the locally stored comments: counting, change notification and clearing.
 * Also the hand-over of a capture from the floating widget, the offline copy, draft persistence,
 * and the upload result mapping.
 */
public abstract class CommentSync {

    public static final CopyOnWriteArrayList listeners = new CopyOnWriteArrayList<>();

    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void notifyChanged() {
        // Posted to the main looper, so the notification runs there whatever thread calls this.
        mainHandler.post(new NetTask(1));
    }

    /**
     * Number of stored comments, counted in the database.
     */
    public static int countStored(Context ctx) {
        SQLiteDatabase db = new DbHelper(ctx).getReadableDatabase();
        // The count is a long narrowed to int.
        return (int) DatabaseUtils.queryNumEntries(db, "Comment");
    }

    /**
     * Releases each stored comment's screenshot, then deletes all stored comments.
     */
    public static void clearAll(Context ctx) {
        // Screenshots are released while the comments can still be listed. Once the rows are
        // deleted, their ids are gone.
        for (Object item : ScreenshotStore.readAll(new DbHelper(ctx))) {
            releaseScreenshot(ctx, (Comment) item);
        }
        // A null where clause deletes every row of the table.
        new DbHelper(ctx).getWritableDatabase().delete("Comment", null, null);
        notifyChanged();
    }

    /**
     * Releases the screenshot stored for one comment, if any. Failures are ignored.
     */
    public static void releaseScreenshot(Context ctx, Comment comment) {
        try {
            String screenshot = ScreenshotStore.getScreenshotBase64(ctx, comment.getId());
            // A null or empty reference means the comment has no screenshot, so nothing is
            // released.
            if (screenshot != null && !screenshot.isEmpty()) {
                ScreenshotStore.remove(ctx, ScreenshotStore.hashOf(Base64.decode(screenshot, Base64.DEFAULT)));
            }
        } catch (Exception e) {
            // best effort
        }
    }

    /**
     * Takes one capture of the floating widget, on the main thread. A "Post" capture without the
     * link of the post is kept on the phone and PostLinkActivity asks for the link; any other is
     * uploaded at once. Either way the widget's upload callback gets the result.
     *
     * @param postLink  the link of the post, for a "Post" capture (none yet from the widget)
     * @param imageHash the shot's hash in the seen set, released when the shot is not taken
     */
    public static void save(FloatingWidgetService service, byte[] png, String scType, String postLink, String imageHash) {
        Context context = service.getApplicationContext();
        ResultCallback callback = new MultiRoleDelegate(19, new g.g_2(service, imageHash, scType));
        ScreenshotUpload draft = CommentSync.buildDraft(context, scType);
        // Without a job and a post link the shot belongs nowhere; the same screen can be taken
        // again once they are chosen.
        if (draft == null) {
            Toast.makeText(context, R.string.capture_no_selection, Toast.LENGTH_LONG).show();
            ScreenshotStore.remove(context, imageHash);
            return;
        }
        if ("Post".equals(scType)) {
            // A post made for the claimed posting task is uploaded to that task.
            ActivePostingTask task = ActivePostingTask.load(context);
            draft.taskId = task == null ? null : task.taskId;
            draft.postLink = postLink;
            if (CommentSync.isBlank(postLink)) {
                String id = CommentSync.saveCommentLocally(context, png, draft);
                notifyChanged();
                new NeedsLinkDelivery(callback, context, id, 0).run();
                context.startActivity(new Intent(context, PostLinkActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("queueId", id));
                return;
            }
        }
        RequestDispatcher.execute(() -> mainHandler.post(
                new DeliverResult(callback, CommentSync.uploadComment(context, png, draft, null), 0)));
    }

    /** Stores the draft as an "Offline" comment row and returns its id. The
     *  screenshot is stored base64-encoded. */
    public static String saveCommentLocally(Context context, byte[] imageBytes, ScreenshotUpload draft) {

        Comment comment = new Comment();
        comment.setId(draft.id);
        // The client id is the row id here, so a re-send of this row reuses the id of the first
        // attempt.
        comment.setClientId(draft.id);
        comment.setCapturedAt(draft.capturedAt);
        comment.setScreenshot(Base64.encodeToString(imageBytes, Base64.NO_WRAP));
        // This pattern must match the one syncComment parses. It is a 12-hour clock with an AM/PM
        // marker, in the device time zone.
        comment.setCreateDate(new SimpleDateFormat("dd-MM-yyyy hh:mm:ss aaa",
                Locale.US).format(new Date()));
        comment.setUserId(SessionStore.getUserId(context));
        comment.setJobId(draft.jobId);
        comment.setLinkId(draft.linkId);
        comment.setScType(draft.scType);
        comment.setProfileId(draft.profileId);
        comment.setProfileName(draft.profileName);
        comment.setProfileUrl(draft.profileUrl);
        comment.setPostLink(draft.postLink);
        comment.setTaskId(draft.taskId);
        comment.setLink(draft.link);
        comment.setMessage(draft.message);
        comment.setType("Offline");

        ContentValues values = new ContentValues();
        values.put("id", comment.getId());
        values.put("message", comment.getMessage());
        values.put("link", comment.getLink());
        values.put("type", comment.getType());
        // The screenshot name column also holds the client id.
        values.put("screenshotName", comment.getClientId());
        values.put("screenshot", comment.getScreenshot());
        values.put("createDate", comment.getCreateDate());
        values.put("userId", comment.getUserId());
        // teamId, source, mainCommentLink and postLinkError are never set above, so these columns
        // get a fresh Comment's defaults.
        values.put("teamId", comment.getTeamId());
        values.put("jobId", comment.getJobId());
        values.put("profileName", comment.getProfileName());
        values.put("profileUrl", comment.getProfileUrl());
        values.put("source", comment.getSource());
        values.put("postLink", comment.getPostLink());
        values.put("postLinkId", comment.getLinkId());
        values.put("mainCommentLink", comment.getMainCommentLink());
        values.put("scType", comment.getScType());
        values.put("profileId", comment.getProfileId());
        values.put("clientId", comment.getClientId());
        values.put("capturedAt", comment.getCapturedAt());
        values.put("postLinkError", comment.getPostLinkError());
        values.put("taskId", comment.getTaskId());
        new DbHelper(context).getWritableDatabase().insert("Comment", null, values);

        // Returns the draft id, not the rowid from insert.
        return comment.getId();
    }

    /**
     * The literal text "null" also counts as blank. Whitespace-only text does not.
     */
    public static boolean isBlank(String value) {
        return value == null || value.isEmpty() || "null".equals(value);
    }

    public static boolean isHttpsUrl(String value) {
        if (value == null || value.trim().isEmpty() || value.trim().length() > 2000) {
            return false;
        }
        Uri parsed = Uri.parse(value.trim());
        return "https".equalsIgnoreCase(parsed.getScheme())
                && parsed.getHost() != null && !parsed.getHost().isEmpty();
    }

    /** Current time as ISO-8601 with the offset. */
    public static String nowIsoTimestamp() {
        // XXX writes the offset as "+06:00", or "Z" at UTC. A new formatter is built each call
        // because SimpleDateFormat is not thread-safe.
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US)
                .format(new Date());
    }

    /** True for a Post capture that has no post link. */
    public static boolean isMissingPostLink(Comment comment) {
        // The comparison is case-sensitive: "post" does not count.
        return "Post".equals(comment.getScType()) && CommentSync.isBlank(comment.getPostLink());
    }

    /** Builds upload metadata from the stored configuration, or null when it has
     *  no job or post link; the screenshot bytes are produced separately. */
    public static ScreenshotUpload buildDraft(Context context, String scType) {
        Configuration configuration = ThemeUtils.getWorkSettings(context);
        // Only the job and post link ids are required. The post link text may still be blank;
        // isMissingPostLink catches that at sync time.
        if (CommentSync.isBlank(configuration.getJobId())
                || CommentSync.isBlank(configuration.getPostLinkId())) {
            return null;
        }
        ScreenshotUpload draft = new ScreenshotUpload();
        // A fresh UUID becomes both row id and client id if the draft is saved offline.
        draft.id = UUID.randomUUID().toString();
        draft.capturedAt = nowIsoTimestamp();
        draft.scType = scType;
        draft.jobId = configuration.getJobId();
        draft.linkId = configuration.getPostLinkId();
        draft.postLink = configuration.getPostLink();
        draft.profileId = configuration.getProfileId();
        draft.profileName = configuration.getProfileName();
        draft.profileUrl = configuration.getProfileLink();
        return draft;
    }

    /** Uploads a screenshot with its metadata and maps the outcome to a Result.
     *  Without a comment, a transient failure saves the draft offline for a
     *  later retry. */
    public static Result uploadComment(Context context, byte[] imageBytes,
            ScreenshotUpload draft, Comment comment) {

        try {
            SharedPreferences prefs = context.getApplicationContext()
                    .getSharedPreferences("draralio_session", Context.MODE_PRIVATE);
            // The value sent as user id is the stored "email" entry, not "userId".
            String userId = prefs.getString("email", null);
            if (userId == null || !SessionStore.hasSession(context)) {
                // Status 401 counts as transient, so a logged-out capture is saved offline rather
                // than lost.
                throw new ApiException(401, "not_logged_in", null, null);
            }
            // This sets deviceId on the caller's draft, so an offline copy saved after a failure
            // carries it too.
            draft.deviceId = ScreenshotStore.fingerprint(context);
            // uptimeMillis is monotonic, so wall-clock changes cannot skew the duration.
            long uploadStart = SystemClock.uptimeMillis();
            // A task id selects the seeding endpoint.
            Dto.Uploaded uploaded = draft.taskId != null
                    ? DraralioApi.uploadSeedingScreenshot(context, userId, imageBytes, draft)
                    : DraralioApi.uploadScreenshot(context, userId, imageBytes, draft);
            // Only live uploads are timed, not offline re-sends.
            if (comment == null) {
                Telemetry.recordDuration(context, "upload",
                        SystemClock.uptimeMillis() - uploadStart);
            }
            // Uploaded or duplicate — either way this task is done.
            if (draft.taskId != null) {
                ActivePostingTask.clearIfTask(context, draft.taskId);
            }
            // Cache the uploaded bytes under the returned id, skipping empty or
            // over-8 MiB payloads.
            if (uploaded.id != null) {
                File cacheFile = ScreenshotCache.fileFor(context, uploaded.id);
                if (cacheFile != null && imageBytes != null && imageBytes.length != 0
                        && imageBytes.length <= 8388608L) {
                    ScreenshotCache.write(cacheFile, imageBytes);
                    ScreenshotCache.trim(
                            ScreenshotCache.directory(context));
                }
            }
            if (comment != null) {
                ScreenshotStore.deleteComment(context, comment);
                CommentSync.notifyChanged();
            }
            // Only the exact status "duplicate" is reported as such. Any other status counts as
            // uploaded.
            if ("duplicate".equals(uploaded.status)) {
                return new Result(UploadStatus.DUPLICATE,
                        context.getString(R.string.upload_duplicate),
                        null, null);
            }
            return new Result(UploadStatus.UPLOADED,
                    context.getString(R.string.upload_done), null, null);
        } catch (ApiException e) {
            return handleUploadFailure(context, e, imageBytes, draft, comment);
        } catch (Exception e) {
            // Code -1 places any unexpected error in the transient branch below.
            ApiException wrapped = new ApiException(-1, "client_error", null, null);
            wrapped.initCause(e);
            return handleUploadFailure(context, wrapped, imageBytes, draft, comment);
        }
    }

    private static Result handleUploadFailure(Context context, ApiException e,
            byte[] imageBytes, ScreenshotUpload draft, Comment comment) {

        // The server refused the post link: flag the comment so a link can be added.
        if (comment != null && e.code != null && e.code.startsWith("post_link_")) {
            // Only a stored comment can be flagged. A fresh upload with a post_link_ code falls
            // through to the status checks.
            ScreenshotStore.updatePostLink(context, comment.getId(), null, e.getUserMessage());
            CommentSync.notifyChanged();
            return new Result(UploadStatus.NEEDS_LINK, e.getUserMessage(), comment.getId(), null);
        }

        // Transient — offline, 5xx, rate limit, session or client error; a later
        // sync retries it.
        boolean transientFailure = e.statusCode == 0 || e.statusCode >= 500
                || e.statusCode == 429 || e.statusCode == 401
                || e.statusCode == -1;
        // 0 and -1 come from no response and from wrapped client errors. 401 includes the
        // not-logged-in case thrown above.
        if (transientFailure) {
            if (comment != null) {
                // Already stored locally.
                return new Result(UploadStatus.KEPT, context.getString(
                        R.string.upload_retry_later, e.getUserMessage()), null, null);
            }
            // The returned id is not needed; the saved row is picked up by a later sync.
            saveCommentLocally(context, imageBytes, draft);
            CommentSync.notifyChanged();
            UploadWorker.schedule(context, 2);
            return new Result(UploadStatus.SAVED,
                    context.getString(R.string.upload_saved), null, null);
        }

        // The server refused this payload; it is not kept for a retry.
        if (draft.taskId != null && e.code != null && e.code.startsWith("task_")) {
            // On success the task is cleared unconditionally. Here only task_ codes clear it.
            ActivePostingTask.clearIfTask(context, draft.taskId);
        }
        if (comment != null) {
            ScreenshotStore.deleteComment(context, comment);
            CommentSync.notifyChanged();
        }
        // Record the refused image's hash, unless it was refused as a duplicate.
        if (comment != null && !"duplicate_image".equals(e.code)) {
            ScreenshotStore.remove(context, ScreenshotStore.hashOf(imageBytes));
        }
        // Only this result carries the error code.
        return new Result(UploadStatus.REJECTED, e.getUserMessage(), null, e.code);
    }

    /** Re-uploads a locally stored comment with its stored screenshot. */
    public static Result syncComment(Context context, Comment comment) {

        // The id comes from the "userId" entry, while uploadComment checks "email".
        String userId = SessionStore.getUserId(context);
        if (userId == null || !SessionStore.hasSession(context)) {
            return new Result(UploadStatus.KEPT, context.getString(R.string.upload_login), null, null);
        }
        // Rows with no stored user id are sent under the current account.
        if (comment.getUserId() != null && !comment.getUserId().equals(userId)) {
            return new Result(UploadStatus.KEPT, context.getString(R.string.upload_other_account), null, null);
        }
        // This check runs before the screenshot is loaded, so the row stays untouched.
        if (isMissingPostLink(comment)) {
            return new Result(UploadStatus.NEEDS_LINK, context.getString(R.string.post_link_needed), comment.getId(), null);
        }
        String base64 = ScreenshotStore.getScreenshotBase64(context, comment.getId());
        if (base64 == null || base64.isEmpty()) {
            ScreenshotStore.deleteComment(context, comment);
            CommentSync.notifyChanged();
            return new Result(UploadStatus.REJECTED, context.getString(R.string.upload_empty_removed), null, null);
        }
        ScreenshotUpload reuploadDraft = new ScreenshotUpload();
        reuploadDraft.id = comment.getClientId();
        reuploadDraft.capturedAt = comment.getCapturedAt();
        // Rows with no client id or capture time get both derived once and persisted, so later
        // retries send the same values.
        if (CommentSync.isBlank(reuploadDraft.id) || CommentSync.isBlank(reuploadDraft.capturedAt)) {
            reuploadDraft.id = UUID.randomUUID().toString();
            String createDate = comment.getCreateDate();
            String capturedAt;
            try {
                // Both formats use the device zone. For example, "02:07:09 PM" becomes "14:07:09"
                // with the device offset appended. An unparsable date falls back to now.
                Date captured = new SimpleDateFormat("dd-MM-yyyy hh:mm:ss aaa",
                        Locale.US).parse(createDate);
                capturedAt = captured == null ? CommentSync.nowIsoTimestamp() : new SimpleDateFormat(
                        "yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US).format(captured);
            } catch (Exception ex) {
                capturedAt = CommentSync.nowIsoTimestamp();
            }
            reuploadDraft.capturedAt = capturedAt;
            // Persist the new client id and capture time on the stored row.
            ContentValues values = new ContentValues();
            values.put("clientId", reuploadDraft.id);
            values.put("capturedAt", reuploadDraft.capturedAt);
            new DbHelper(context).getWritableDatabase()
                    .update("Comment", values, "id=?", new String[]{comment.getId()});
            comment.setClientId(reuploadDraft.id);
            comment.setCapturedAt(reuploadDraft.capturedAt);
        }
        reuploadDraft.synced = true;
        reuploadDraft.jobId = comment.getJobId();
        reuploadDraft.linkId = comment.getLinkId();
        // A blank type is sent as "Comment".
        reuploadDraft.scType = CommentSync.isBlank(comment.getScType())
                ? "Comment" : comment.getScType();
        reuploadDraft.profileId = comment.getProfileId();
        reuploadDraft.profileName = comment.getProfileName();
        reuploadDraft.profileUrl = comment.getProfileUrl();
        reuploadDraft.postLink = comment.getPostLink();
        reuploadDraft.link = comment.getLink();
        reuploadDraft.message = comment.getMessage();
        reuploadDraft.mainCommentLink = comment.getMainCommentLink();
        // A blank task id, including "null", becomes null so the regular endpoint is used.
        reuploadDraft.taskId = CommentSync.isBlank(comment.getTaskId()) ? null : comment.getTaskId();
        // DEFAULT decoding also reads the NO_WRAP data written at save time.
        return uploadComment(context, Base64.decode(base64, Base64.DEFAULT), reuploadDraft, comment);
    }
}
