package b0;

/**
 * Stand-in for androidx.core's TypefaceCompatBaseImpl.StyleExtractor, which R8 renamed: t is
 * getWeight, u isItalic. No job runs through it.
 */
public interface n_2 {
    int t(Object font);

    boolean u(Object font);
}
