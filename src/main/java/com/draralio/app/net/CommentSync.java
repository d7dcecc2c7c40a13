package com.draralio.app.net;

import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.widget.Toast;

import com.draralio.app.GetterAndSetters.Comment;
import com.draralio.app.R;
import com.draralio.app.Services.FloatingWidgetService;
import com.draralio.app.ui.PostLinkActivity;

import app.delegate.MultiRoleDelegate;

import java.util.concurrent.CopyOnWriteArrayList;

import db.DbHelper;

/**
 * Access to the locally stored comments: counting, change notification and clearing.
 * Also the hand-over of a capture from the floating widget.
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
            syncOne(ctx, (Comment) item);
        }
        // A null where clause deletes every row of the table.
        new DbHelper(ctx).getWritableDatabase().delete("Comment", null, null);
        notifyChanged();
    }

    /**
     * Releases the screenshot stored for one comment, if any. Failures are ignored.
     */
    public static void syncOne(Context ctx, Comment comment) {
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
        ScreenshotUpload draft = CommentSync2.buildDraft(context, scType);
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
            if (CommentSync2.isBlank(postLink)) {
                String id = CommentSync2.saveCommentLocally(context, png, draft);
                notifyChanged();
                new NeedsLinkDelivery(callback, context, id, 0).run();
                context.startActivity(new Intent(context, PostLinkActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("queueId", id));
                return;
            }
        }
        RequestDispatcher.execute(() -> mainHandler.post(
                new DeliverResult(callback, CommentSync2.uploadComment(context, png, draft, null), 0)));
    }
}
