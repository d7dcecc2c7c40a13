package themeattrs;

import android.content.Context;
import android.util.TypedValue;

import com.google.android.material.resources.MaterialAttributes;

/**
 * Stand-in for material's MaterialAttributes under the name the old copy of
 * MaterialAlertDialogBuilder uses. No job runs through it.
 */
public final class AttrResolver {
    public static TypedValue resolve(Context context, int attr) {
        return MaterialAttributes.resolve(context, attr);
    }

    public static TypedValue resolveOrThrow(int attr, Context context, String component) {
        return MaterialAttributes.resolveTypedValueOrThrow(context, attr, component);
    }
}
