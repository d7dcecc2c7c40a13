package compat;

import android.content.Context;

import androidx.core.content.ContextCompat;

import java.io.File;

/**
 * Stand-in for androidx.core's ContextCompat directory helpers under the name R8 gave them. No
 * job runs through it.
 */
public final class ContextDirs {
    public static File getNoBackupFilesDir(Context context) {
        return ContextCompat.getNoBackupFilesDir(context);
    }
}
