package com.draralio.app.net;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.draralio.app.GetterAndSetters.Comment;

import java.util.concurrent.CopyOnWriteArrayList;

import db.DbHelper;

/**
 * Access to the locally stored comments: counting, change notification and clearing.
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
            String token = ScreenshotStore.getScreenshotBase64(ctx, comment.getId());
            // A null or empty reference means the comment has no screenshot, so nothing is
            // released.
            if (token != null && !token.isEmpty()) {
                ScreenshotStore.remove(ctx, ScreenshotStore.hashOf(Base64.decode(token, 0)));
            }
        } catch (Exception e) {
            // best effort
        }
    }
}
