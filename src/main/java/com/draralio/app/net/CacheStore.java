/*
 * Each key maps to one fixed file path, and every save replaces that file whole. The newest value
 * for a key is the only one kept, and readers see either the old copy or the new one.
 */
package com.draralio.app.net;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

/**
 * Last fetched responses as JSON files in cacheDir/saved, one per cache key; a file's modification
 * time is when it was saved. SessionStore.clearSession deletes the folder on logout.
 */
public abstract class CacheStore {

    /** Set once the first frame's one-time start-up work has run. */
    public static boolean initialized;

    public static File cacheFile(Context context, String key) {
        File dir = new File(context.getCacheDir(), "saved");
        // Made on every call, so the folder comes back after logout removes it.
        dir.mkdirs();
        // Keys hold ':' and ids, so the file is named by the key's hash.
        return new File(dir, ScreenshotStore.hashOf(key.getBytes(StandardCharsets.UTF_8)) + ".json");
    }

    /**
     * Writes the value as JSON. It goes to a temporary file first and is then renamed, so a
     * reader on another thread never sees half a file. A failed write leaves the old copy.
     */
    public static void save(Context context, String key, Object value) {
        File file = cacheFile(context, key);
        try {
            // Created in the same folder, so the rename stays within one directory and can replace
            // the target.
            File temp = File.createTempFile("save", ".tmp", file.getParentFile());
            try (Writer writer = new OutputStreamWriter(new FileOutputStream(temp), StandardCharsets.UTF_8)) {
                ApiClient.gson.toJson(value, writer);
            }
            // If the rename fails, the temporary file is removed and the earlier copy stays.
            if (!temp.renameTo(file)) {
                temp.delete();
            }
        } catch (IOException ignored) {
            // The cache is best effort.
        }
    }
}
