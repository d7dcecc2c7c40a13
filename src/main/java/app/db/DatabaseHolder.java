package app.db;

import android.content.Context;

import com.google.android.gms.common.wrappers.PackageManagerWrapper;

/**
 * Process-wide holder for a single {@link PackageManagerWrapper}, created lazily
 * from the application context (or the given context if there is none).
 */
public final class DatabaseHolder {

    public static final DatabaseHolder INSTANCE = new DatabaseHolder();
    public PackageManagerWrapper helper;

    /**
     * Locking on INSTANCE means the wrapper is created once, even with concurrent first calls.
     * Contexts passed on later calls are ignored. The application context is preferred, so the
     * wrapper does not keep an activity.
     */
    public static PackageManagerWrapper getHelper(Context context) {
        DatabaseHolder holder = INSTANCE;
        synchronized (holder) {
            if (holder.helper == null) {
                Context appContext = context.getApplicationContext();
                if (appContext == null) {
                    appContext = context;
                }
                holder.helper = new PackageManagerWrapper(appContext);
            }
            return holder.helper;
        }
    }
}
