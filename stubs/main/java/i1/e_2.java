package i1;

import android.util.Log;

/**
 * Stand-in for androidx.profileinstaller's ProfileInstaller, which R8 renamed: b is
 * LOG_DIAGNOSTICS, which logs each result. No job runs through it.
 */
public final class e_2 {
    public static final d_2 b = (code, data) -> Log.d("ProfileInstaller", "result " + code + " " + data);
}
