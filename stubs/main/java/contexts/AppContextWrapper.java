package contexts;

import android.content.Context;

/**
 * Stand-in for play-services' PackageManagerWrapper, which R8 renamed: holds the context it was
 * made for. No job runs through it.
 */
public class AppContextWrapper {
    public final Context context;

    public AppContextWrapper(Context context) {
        this.context = context;
    }
}
