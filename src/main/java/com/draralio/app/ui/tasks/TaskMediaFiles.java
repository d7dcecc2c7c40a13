package com.draralio.app.ui.tasks;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import com.draralio.app.net.Dto;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

import okhttp3.OkHttpClient;

/**
 * File work for a task's media: hashing it while it is written, saving it to
 * the shared Gallery, and finding or deleting the saved files again.
 */
public abstract class TaskMediaFiles {

    /**
     * Streams everything arriving to the file and the hasher at once, so
     * we never need two copies of a video in memory.
     *
     * @return the SHA-256 digest as a hex string
     * @throws IOException when reading or writing fails
     */
    public static String copyAndHash(InputStream in, OutputStream out)
            throws IOException {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException never) {
            // Every Java platform must support SHA-256, so this is not expected to happen.
            // Wrapping it keeps IOException as the only checked exception.
            throw new IOException(never);
        }
        // Reads in 64 KiB chunks, so memory use stays the same whatever the file size.
        byte[] buffer = new byte[64 * 1024];
        for (int read; (read = in.read(buffer)) != -1; ) {
            digest.update(buffer, 0, read);
            out.write(buffer, 0, read);
        }
        StringBuilder hex = new StringBuilder();
        // Two lowercase hex digits per byte, 64 characters in all. For example, byte 0x0a becomes
        // "0a". Locale.US keeps the digits ASCII.
        for (byte b : digest.digest())
            hex.append(String.format(Locale.US, "%02x", b));
        return hex.toString();
    }

    /**
     * Saves through the MediaStore, used on Android 10 and above.
     *
     * @throws IOException when the file can't be saved or its checksum doesn't match
     */
    public static void saveToMediaStore(Context context, InputStream in,
                                        Dto.TaskMedia media, String fileName, boolean video)
            throws IOException {
        ContentResolver resolver = context.getContentResolver();
        ContentValues pending = new ContentValues();
        pending.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
        pending.put(MediaStore.MediaColumns.MIME_TYPE, media
                .contentType);
        // Stored as, for example, Movies/Samplebox. deleteGalleryFiles later finds the file
        // through the %/Samplebox/% path pattern.
        pending.put(MediaStore.MediaColumns.RELATIVE_PATH, (video
                ? Environment.DIRECTORY_MOVIES : Environment
                .DIRECTORY_PICTURES) + "/Samplebox");
        // Hidden from the Gallery until the file is complete.
        pending.put(MediaStore.MediaColumns.IS_PENDING, 1);
        Uri uri = resolver.insert(video
                ? MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
                : MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY),
                pending);
        if (uri == null)
            throw new IOException("Can't save to the gallery");
        try (OutputStream out = resolver.openOutputStream(uri)) {
            if (out == null)
                throw new IOException("Can't save to the gallery");
            String hash = copyAndHash(in, out);
            // A missing or empty checksum skips the check. Case is ignored because copyAndHash
            // always returns lowercase.
            if (media.sha256 != null && !media.sha256.isEmpty()
                    && !media.sha256.equalsIgnoreCase(hash)) {
                // The bytes don't match the checksum the task carries.
                throw new IOException("The downloaded file is damaged. Try again.");
            }
        } catch (IOException e) {
            // Removes the half-written pending entry, so a failed or mismatched download leaves
            // nothing in the Gallery.
            resolver.delete(uri, null, null);
            throw e;
        }
        // The reused values now hold only IS_PENDING=0, so the name, type and path stay as
        // inserted. This runs only after the stream has been closed.
        pending.clear();
        pending.put(MediaStore.MediaColumns.IS_PENDING, 0);
        resolver.update(uri, pending, null, null);
    }

    /**
     * Saves straight into the public folders, used below Android 10.
     *
     * @throws IOException when the file can't be saved or its checksum doesn't match
     */
    public static void saveToLegacyStorage(Context context, InputStream in,
                                           Dto.TaskMedia media, String fileName, boolean video)
            throws IOException {
        File directory = new File(Environment
                .getExternalStoragePublicDirectory(video ? Environment
                        .DIRECTORY_MOVIES : Environment
                        .DIRECTORY_PICTURES), "Samplebox");
        // A false result from mkdirs is only an error when the folder is still missing.
        if (!directory.exists() && !directory.mkdirs())
            throw new IOException("Can't save to the gallery");
        File file = new File(directory, fileName);
        // A file with the same name is overwritten, so downloading a task again replaces its
        // earlier files.
        try (OutputStream out = new FileOutputStream(file)) {
            String hash = copyAndHash(in, out);
            if (media.sha256 != null && !media.sha256.isEmpty()
                    && !media.sha256.equalsIgnoreCase(hash))
                throw new IOException("The downloaded file is damaged. Try again.");
        } catch (IOException e) {
            //noinspection ResultOfMethodCallIgnored
            file.delete();
            throw e;
        }
        /* Scan immediately so it shows up without the Gallery having to go
        rediscover it. */
        MediaScannerConnection.scanFile(context, new String[]{ file.getAbsolutePath() },
                new String[]{ media.contentType }, null);
    }

    /**
     * Shared HTTP client for media downloads, created on first use.
     */
    public static OkHttpClient httpClient;

    /**
     * Counts the files saved for a task, or deletes them when {@code delete}
     * is set.
     *
     * @return how many files were found, or deleted
     */
    public static int deleteGalleryFiles(Context context, String taskId,
                                         boolean delete) {
        // taskId must not be null, because filePrefix calls substring on it.
        String prefix = filePrefix(taskId);
        int found = 0;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentResolver resolver = context.getContentResolver();
            // Only files in the app's folder whose names start with the task's prefix.
            Uri[] collections = {
                    MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY),
                    MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY) };
            for (Uri base : collections) {
                // Looks in both the image and the video collection. A file counts only if its name
                // starts with the prefix and it sits in a Samplebox folder.
                try (Cursor cursor = resolver
                        .query(base, new String[]{ MediaStore.MediaColumns._ID }, MediaStore.MediaColumns.DISPLAY_NAME + " LIKE ? AND " + MediaStore.MediaColumns.RELATIVE_PATH + " LIKE ?", new String[]
                                { prefix + "%", "%/Samplebox/%" }, null)) {
                    if (cursor == null) continue;
                    while (cursor.moveToNext()) {
                        if (!delete) {
                            // Counting mode only reports the files and removes nothing.
                            found++;
                        } else {
                            try {
                                Uri item = ContentUris
                                        .withAppendedId(base, cursor.getLong(0));
                                // Counted only when a row was actually removed.
                                if (resolver.delete(item, null, null) > 0)
                                    found++;
                            } catch (SecurityException skip) {
                                // Files this app may not delete are not counted.
                            }
                        }
                    }
                }
            }
        } else {
            String[] folders = { Environment.DIRECTORY_PICTURES, Environment
                    .DIRECTORY_MOVIES };
            for (String folder : folders) {
                File directory = new File(Environment
                        .getExternalStoragePublicDirectory(folder), "Samplebox");
                // listFiles returns null when the folder is missing or unreadable. That folder
                // then counts as zero.
                File[] files = directory.listFiles();
                if (files == null)
                    continue;
                for (File file : files) {
                    if (!file.getName().startsWith(prefix))
                        continue;
                    if (!delete) {
                        found++;
                    } else if (file.delete()) {
                        found++;
                        // Rescanning the removed path lets the Gallery drop its entry.
                        MediaScannerConnection
                                .scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
                    }
                }
            }
        }
        return found;
    }

    /**
     * Prefix of every file saved for a task, with the first eight characters
     * of its id.
     *
     * @param taskId the task's id
     * @return the file name prefix
     */
    public static String filePrefix(String taskId) {
        // Ids shorter than eight characters are used whole. For example, "abcdef1234" gives
        // "samplebox_abcdef12_" and "abc" gives "samplebox_abc_".
        return "samplebox_" + taskId.substring(0, Math.min(8, taskId.length()))
                       + '_';
    }
}
