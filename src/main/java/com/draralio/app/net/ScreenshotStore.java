/*
 * Two stores share this class. Queued captures are read from and written to the Comment table
 * through a new DbHelper per call. A set of image hashes is held in memory and saved as a JSON
 * array in private preferences. The hash set is loaded once per application context and handed out
 * as the live object, so changes must be made under the class lock and followed by saveSeenHashes.
 * hashOf serves the dedupe set, the signing fingerprint and CacheStore's file names.
 */
package com.draralio.app.net;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;

import com.draralio.app.GetterAndSetters.Comment;
import com.google.gson.reflect.TypeToken;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import db.DbHelper;

/**
 * The captures queued in the Comment table, and the hashes of images already captured, which keep
 * the same screen from being sent twice.
 */
public abstract class ScreenshotStore {

    /** Every column but screenshot, which can be megabytes and is read on its own. */
    private static final String COLUMNS = "id, message, link, type, screenshotName, createDate, userId, teamId, "
            + "jobId, profileName, profileUrl, source, postLink, postLinkId, mainCommentLink, scType, profileId, "
            + "clientId, capturedAt, postLinkError, taskId";

    /**
     * The loaded hash set and the application context it was loaded for; a different context
     * reloads it.
     */
    private static LinkedHashSet<String> seenHashes;
    private static Context seenFor;
    /**
     * The cached signing fingerprint, filled on the first fingerprint call.
     */
    private static String fingerprint;

    /** All queued captures in the order they were taken. */
    public static List readAll(DbHelper helper) {
        // A null filter returns every row, in rowid order.
        return query(helper, null, null);
    }

    public static Comment getComment(Context context, String id) {
        List<Comment> rows = query(new DbHelper(context), "id=?", new String[]{id});
        // The first row by rowid, or null when no row has that id.
        return rows.isEmpty() ? null : rows.get(0);
    }

    private static List<Comment> query(DbHelper helper, String where, String[] args) {
        List<Comment> rows = new ArrayList<>();
        // The filter is appended as given and its values are bound through args. Rows are ordered
        // by rowid, so insertion order is kept.
        try (Cursor cursor = helper.getReadableDatabase().rawQuery("SELECT " + COLUMNS + " FROM Comment"
                + (where == null ? "" : " WHERE " + where) + " ORDER BY rowid", args)) {
            while (cursor.moveToNext()) {
                Comment comment = new Comment();
                // These indexes follow the order of COLUMNS, so adding or moving a column there
                // means shifting these reads.
                comment.setId(cursor.getString(0));
                comment.setMessage(cursor.getString(1));
                comment.setLink(cursor.getString(2));
                comment.setType(cursor.getString(3));
                comment.setScreenshotName(cursor.getString(4));
                comment.setCreateDate(cursor.getString(5));
                comment.setUserId(cursor.getString(6));
                comment.setTeamId(cursor.getString(7));
                comment.setJobId(cursor.getString(8));
                comment.setProfileName(cursor.getString(9));
                comment.setProfileUrl(cursor.getString(10));
                comment.setSource(cursor.getString(11));
                comment.setPostLink(cursor.getString(12));
                // The postLinkId column lands in setLinkId.
                comment.setLinkId(cursor.getString(13));
                comment.setMainCommentLink(cursor.getString(14));
                comment.setScType(cursor.getString(15));
                comment.setProfileId(cursor.getString(16));
                comment.setClientId(cursor.getString(17));
                comment.setCapturedAt(cursor.getString(18));
                comment.setPostLinkError(cursor.getString(19));
                comment.setTaskId(cursor.getString(20));
                rows.add(comment);
            }
        }
        return rows;
    }

    /** The row's screenshot as stored (Base64), or null. */
    public static String getScreenshotBase64(Context context, String id) {
        try (Cursor cursor = new DbHelper(context).getReadableDatabase()
                .rawQuery("SELECT screenshot FROM Comment WHERE id=?", new String[]{id})) {
            // Null when no row has the id.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    /** Deletes the row: it was sent, refused, or had nothing to send. */
    public static void deleteComment(Context context, Comment comment) {
        new DbHelper(context).getWritableDatabase().delete("Comment", "id=?", new String[]{comment.getId()});
    }

    public static void updatePostLink(Context context, String id, String postLink, String postLinkError) {
        ContentValues values = new ContentValues();
        values.put("postLink", postLink);
        values.put("postLinkError", postLinkError);
        // Both columns are overwritten together; an unknown id updates no row.
        new DbHelper(context).getWritableDatabase().update("Comment", values, "id=?", new String[]{id});
    }

    /** Lowercase hex SHA-256 of the image, or null. */
    public static String hashOf(byte[] png) {
        try {
            // The digest becomes a positive BigInteger, padded by %064x to 64 hex digits. A digest
            // starting with a zero byte therefore still yields 64 characters rather than 62.
            return String.format("%064x", new BigInteger(1, MessageDigest.getInstance("SHA-256").digest(png)));
        } catch (Exception e) {
            // Any failure, such as a null array, gives null.
            return null;
        }
    }

    /**
     * The hashes of captured images, oldest first: always the same set, which callers change under
     * the ScreenshotStore class lock and then save.
     */
    public static AbstractCollection<String> getSeenHashes(Context context) {
        Context app = context.getApplicationContext();
        // Reloaded when nothing is loaded yet or the application context has changed.
        if (seenHashes == null || seenFor != app) {
            List<String> saved = ApiClient.gson.fromJson(prefs(app).getString("hashes", "[]"),
                    new TypeToken<List<String>>() {}.getType());
            // A LinkedHashSet keeps the saved order, oldest first, and drops any repeated entry.
            seenHashes = new LinkedHashSet<>(saved);
            seenFor = app;
        }
        return seenHashes;
    }

    public static void saveSeenHashes(Context context) {
        // The whole set is written as one JSON string, and apply saves it in the background.
        prefs(context).edit().putString("hashes", ApiClient.gson.toJson(getSeenHashes(context))).apply();
    }

    /** Forgets an image, so that the same screen can be captured again. */
    public static void remove(Context context, String hash) {
        synchronized (ScreenshotStore.class) {
            // Only a hash that was present triggers a save.
            if (getSeenHashes(context).remove(hash)) {
                saveSeenHashes(context);
            }
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences("draralio_capture_hashes", Context.MODE_PRIVATE);
    }

    /** Hex SHA-256 of the app's signing certificate, sent and signed with each upload. */
    public static String fingerprint(Context context) {
        if (fingerprint == null) {
            try {
                Signature[] signatures = context.getPackageManager()
                        .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
                // Only the first signature is hashed; an absent or empty array gives the empty
                // string.
                fingerprint = signatures == null || signatures.length == 0 ? ""
                        : hashOf(signatures[0].toByteArray());
            } catch (PackageManager.NameNotFoundException e) {
                // The fallback is cached too, so later calls don't query again.
                fingerprint = "";
            }
        }
        return fingerprint;
    }
}
