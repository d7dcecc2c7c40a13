package a0;

/**
 * Stand-in for androidx.core's FontResourcesParserCompat.FontFamilyFilesResourceEntry, which R8
 * renamed: a holds the font files. No job runs through it.
 */
public class g_2 {
    public final h_2[] a;

    public g_2(h_2[] a) {
        this.a = a;
    }
}
