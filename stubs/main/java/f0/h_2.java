package f0;

import android.net.Uri;

/**
 * Stand-in for androidx.core's FontsContractCompat.FontInfo, which R8 renamed: a is the uri, c the
 * weight, d italic. No job runs through it.
 */
public class h_2 {
    public final Uri a;
    public final int c;
    public final boolean d;

    public h_2(Uri a, int c, boolean d) {
        this.a = a;
        this.c = c;
        this.d = d;
    }
}
