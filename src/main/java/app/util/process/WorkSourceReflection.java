/*
 * Looks up WorkSource methods by reflection once, when the class loads, and keeps handles for
 * add(int) and add(int, String). A lookup that throws leaves its handle null, so callers must
 * check for null before invoking it.
 */
package app.util.process;

import android.os.Build;
import android.os.WorkSource;

import java.lang.reflect.Method;

/**
 * Looks up WorkSource methods by reflection; a handle stays null where the
 * platform does not provide the method.
 */
public abstract class WorkSourceReflection {

    /**
     * Handle for WorkSource.add(int), used to add a uid.
     */
    public static final Method addMethod;

    /**
     * Handle for WorkSource.add(int, String), used to add a uid together with a name.
     */
    public static final Method addWithNameMethod;

    static {
        android.os.Process.myUid();
        Method m = null;
        try {
            m = WorkSource.class.getMethod("add", Integer.TYPE);
        } catch (Exception e) {
        }
        addMethod = m;
        // m is cleared before the second lookup, so if that lookup fails, addWithNameMethod is
        // null rather than a copy of the add(int) handle.
        m = null;
        try {
            m = WorkSource.class.getMethod("add", Integer.TYPE, String.class);
        } catch (Exception e) {
        }
        addWithNameMethod = m;
        try {
            WorkSource.class.getMethod("size");
        } catch (Exception e) {
        }
        try {
            WorkSource.class.getMethod("get", Integer.TYPE);
        } catch (Exception e) {
        }
        try {
            WorkSource.class.getMethod("getName", Integer.TYPE);
        } catch (Exception e) {
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            try {
                WorkSource.class.getMethod("createWorkChain");
            } catch (Exception e) {
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            try {
                Class<?> workChainClass = Class.forName("android.os.WorkSource$WorkChain");
                workChainClass.getMethod("addNode", Integer.TYPE, String.class);
            } catch (Exception e) {
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            try {
                m = WorkSource.class.getMethod("isEmpty");
                m.setAccessible(true);
            } catch (Exception e) {
            }
        }
    }

}
