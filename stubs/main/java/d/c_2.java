package d;

import android.content.ClipDescription;
import android.net.Uri;

import java.util.Set;

/**
 * Stand-in for a class R8 merged from several libraries: with (uri, description, uri, ...) it is
 * androidx.core's InputContentInfoCompat base impl; with (kind) it is datatransport's
 * SchedulerConfig.ConfigValue builder (t delta, u max delay, v flags; u() builds). No job runs
 * through it.
 */
public class c_2 {
    public final int kind;
    public Uri contentUri;
    public ClipDescription description;
    public Uri linkUri;
    public long t;
    public long u;
    public Set v;

    public c_2(Uri contentUri, ClipDescription description, Uri linkUri, int kind, int unused) {
        this.kind = kind;
        this.contentUri = contentUri;
        this.description = description;
        this.linkUri = linkUri;
    }

    public c_2(int kind) {
        this.kind = kind;
    }

    /**
     * No check is made here; the library's build throws IllegalStateException if delta, max delay
     * or flags was never set.
     */
    public d3.b_2 u() {
        return new d3.b_2(t, u, v);
    }
}
