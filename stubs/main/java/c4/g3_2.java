package c4;

import android.util.Log;

/**
 * Stand-in for play-services-measurement's log writer (one log level), which R8 renamed: b, c, d
 * and e log a message with zero to three arguments. No job runs through it.
 */
public class g3_2 {
    public final int priority;

    public g3_2(int priority) {
        this.priority = priority;
    }

    public void b(String message) {
        Log.println(priority, "FA", message);
    }

    public void c(Object arg, String message) {
        Log.println(priority, "FA", message + " " + arg);
    }

    public void d(Object arg1, Object arg2, String message) {
        Log.println(priority, "FA", message + " " + arg1 + " " + arg2);
    }

    public void e(String message, Object arg1, Object arg2, Object arg3) {
        Log.println(priority, "FA", message + " " + arg1 + " " + arg2 + " " + arg3);
    }
}
