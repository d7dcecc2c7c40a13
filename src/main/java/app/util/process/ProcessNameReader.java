/*
 * Finds the current process name by reading the first line of its cmdline file under /proc and
 * caches it. The pid and the name are kept in static fields, so the file is read at most once
 * after a successful read. A failed read leaves the name null, and the next call tries again.
 */
package app.util.process;

import android.os.StrictMode;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

import app.db.ThemeUtils;
import com.google.android.gms.common.internal.Preconditions;

/**
 * Use /proc/PID/cmdline to detect the current process's actual
 * process name.
 */
public abstract class ProcessNameReader {
    public static String cachedProcessName;

    /**
     * Zero means the pid has not been fetched yet; it is filled from Process.myPid() on first use.
     */
    public static int cachedPid;

    public static String getProcessName() {
        if (cachedProcessName == null) {
            int pid = cachedPid;
            if (pid == 0) {
                cachedPid = pid = android.os.Process.myPid();
            }
            cachedProcessName = null;
            BufferedReader reader = null;
            try {
                if (pid > 0) {
                    String path = "/proc/" + pid + "/cmdline";
                    // Disk reads are allowed only while the file is opened, and the old thread
                    // policy is restored in finally even if opening fails.
                    StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskReads();
                    try {
                        reader = new BufferedReader(new FileReader(path));
                    } finally {
                        StrictMode.setThreadPolicy(oldPolicy);
                    }
                    String line = reader.readLine();
                    // An empty file gives a null line, and checkNotNull then throws
                    // NullPointerException. This is not an IOException, so it is not caught here.
                    Preconditions.checkNotNull(line);
                    // The arguments in cmdline are separated by NUL characters, and trim strips
                    // trailing characters up to the space character. For example, "app" followed
                    // by two NULs becomes "app".
                    cachedProcessName = line.trim();
                }
            } catch (IOException ignore) {
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException ignore) {
                    }
                }
            }
        }
        return cachedProcessName;
    }

    /**
     * Maps a value from 0 to 15 to its hex digit; for example, index 10 gives 'A' here and 'a' in
     * the lower-case table.
     */
    public static final char[] HEX_DIGITS_UPPER = {
            '0', '1', '2', '3', '4', '5', '6', '7',
            '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'
    };

    public static final char[] HEX_DIGITS_LOWER = {
            '0', '1', '2', '3', '4', '5', '6', '7',
            '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'
    };
}
