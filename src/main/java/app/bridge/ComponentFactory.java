/*
 * Supplies components in one of two ways, chosen by kind. Kind 0 builds a VersionEntry that pairs
 * name with a string read from the Context held by the container. Any other kind runs a wrapped
 * factory's h inside a systrace section labelled with name. The type of payload follows kind, so a
 * mismatched pair fails with ClassCastException when h runs.
 */
package app.bridge;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Trace;

import com.google.firebase.FirebaseCommonRegistrar;

import h.LinkFilterController;

import t5.f_2;

// Builds a version entry from the context, or runs a wrapped factory inside a trace section.
public final class ComponentFactory implements f_2
{
    public final int    kind;
    public final String name;
    public final Object payload;
    public ComponentFactory(final int kind, final Object payload, final String name){this.kind = kind;      this.name = name; this.payload = payload;}
    @Override
    public final Object  h (final LinkFilterController container) {
        switch (kind) {
        case  0:
            final VersionProvider provider = (VersionProvider)payload;
            final Context context = (Context)container. b(Context.class); String value  = "";

                // The provider's s code picks the source of the string, and value stays empty when
                // that source yields nothing, such as a null ApplicationInfo.
                switch (((g0.a_2)provider).s      ) {

                case     26:
                    final ApplicationInfo applicationInfo_26 = context.getApplicationInfo();
                    if (applicationInfo_26 != null) value = String.valueOf(applicationInfo_26.targetSdkVersion);

                    break;

                case     27:
                    final ApplicationInfo applicationInfo_27 = context.getApplicationInfo();
                    // minSdkVersion is read only on API 24 or later; below that the entry carries
                    // an empty string.
                    if (applicationInfo_27 != null && Build.VERSION.SDK_INT >= 24) value = String.valueOf(applicationInfo_27.minSdkVersion   );

                    break;

                case     28:
                    // Features are checked in order and the first match wins, so a device that
                    // reports both television and watch yields "tv". Embedded is tested only from
                    // API 26, and a device matching none leaves the value empty.
                    int sdk = Build.VERSION.SDK_INT; if (context.getPackageManager().hasSystemFeature("android.hardware.type.television")) {value = "tv"   ;break;} if (context.getPackageManager().hasSystemFeature("android.hardware.type.watch"     )) {value = "watch"    ;break;} if (context.getPackageManager().hasSystemFeature("android.hardware.type.automotive")) {value = "auto"    ;break;} if (sdk >= 26 && context.getPackageManager().hasSystemFeature("android.hardware.type.embedded")) value = "embedded";

                    break;

                // Spaces and slashes in the installer name become underscores, so "a b/c" becomes
                // "a_b_c". A null installer leaves the value empty.
                default: final String packageName = context.getPackageManager().getInstallerPackageName(context.getPackageName()); if (packageName != null) value = packageName.replace(' ', '_').replace('/', '_'); break;

                }

            return new VersionEntry(name, value);
        default:
            // endSection runs in finally, so the trace section is closed even when the wrapped
            // factory throws.
            final t5.b_2 delegate = (t5.b_2)payload; try {
            Trace.beginSection(name);
            return            delegate.f.h     (container);
            } finally                          {                Trace.endSection();}
        }
    }
}
