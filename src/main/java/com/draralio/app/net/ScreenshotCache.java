/*
 * Turns server ids into file paths under one folder, writes images through a temporary file, and
 * caps the folder's size by deleting the oldest files.
 */
package com.draralio.app.net;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;

import okhttp3.OkHttpClient;

/**
 * Uploaded screenshots kept on the phone as cacheDir/screenshots/ID.png, so that the history
 * shows them without a download. Logout deletes the folder.
 */
public abstract class ScreenshotCache {

    /** Keeps the folder at this many files, dropping the least recently used. */
    public static final int MAX_FILES = 200;

    /** Downloads missing screenshots; made by ImageRequestHandler on first need. */
    public static volatile OkHttpClient httpClient;

    public static File directory(Context context) {
        File dir = new File(context.getCacheDir(), "screenshots");
        dir.mkdirs();
        return dir;
    }

    /** The file for a server id, or null when the id is not a plain one. */
    public static File fileFor(Context context, String id) {
        // Allows 1 to 64 letters, digits, '_' or '-'. So "abc" maps to screenshots/abc.png, while
        // an id containing '/' or '.' gets null.
        if (id == null || !id.matches("[A-Za-z0-9_-]{1,64}")) {
            return null;
        }
        return new File(directory(context), id + ".png");
    }

    /** Writes through a temporary file, so a reader never sees half an image. */
    public static boolean write(File file, byte[] png) {
        // The temporary file sits beside the target, named like abc.png.tmp.
        File temp = new File(file.getParentFile(), file.getName() + ".tmp");
        try (FileOutputStream out = new FileOutputStream(temp)) {
            out.write(png);
        } catch (IOException e) {
            // A failed write removes the partial file and leaves any earlier image in place.
            temp.delete();
            return false;
        }
        return temp.renameTo(file);
    }

    public static void trim(File dir) {
        File[] files = dir.listFiles(new FileNameFilter(0));
        if (files == null || files.length <= MAX_FILES) {
            return;
        }
        // Sorted by oldest modification time first; with 205 files the loop deletes indices 0 to
        // 4, leaving 200.
        Arrays.sort(files, Comparator.comparingLong(File::lastModified));
        for (int i = 0; i < files.length - MAX_FILES; i++) {
            files[i].delete();
        }
    }
}
