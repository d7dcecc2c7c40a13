package o0;

import android.content.ClipDescription;
import android.net.Uri;

/**
 * Stand-in for androidx.core's InputContentInfoCompat (API 25 impl), which R8 renamed. No job runs
 * through it.
 */
public class g_2 {
    public final Uri contentUri;
    public final ClipDescription description;
    public final Uri linkUri;

    public g_2(Uri contentUri, ClipDescription description, Uri linkUri) {
        this.contentUri = contentUri;
        this.description = description;
        this.linkUri = linkUri;
    }
}
