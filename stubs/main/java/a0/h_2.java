package a0;

/**
 * Stand-in for androidx.core's FontResourcesParserCompat.FontFileResourceEntry, which R8 renamed:
 * a is the file name, b the weight, c italic, f the resource id. No job runs through it.
 */
public class h_2 {
    public final String a;
    public final int b;
    public final boolean c;
    public final int f;

    public h_2(String a, int b, boolean c, int f) {
        this.a = a;
        this.b = b;
        this.c = c;
        this.f = f;
    }
}
