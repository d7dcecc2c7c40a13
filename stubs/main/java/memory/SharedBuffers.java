package memory;

/**
 * Stand-in for Picasso's Utils, which R8 renamed: BUILDER is MAIN_THREAD_KEY_BUILDER. No job runs
 * through it.
 */
public final class SharedBuffers {
    public static final StringBuilder BUILDER = new StringBuilder();
}
