package j0;

import android.content.ClipData;

/**
 * Stand-in for androidx.core's ContentInfoCompat builder implementation, which R8 renamed. No job
 * runs through it.
 */
public class e_2 {
    public final ClipData clip;
    public final int source;

    public e_2(ClipData clip, int source) {
        this.clip = clip;
        this.source = source;
    }
}
