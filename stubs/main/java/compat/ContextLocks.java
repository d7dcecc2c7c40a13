package compat;

/**
 * Stand-in for the lock object androidx.core's ContextCompat takes, which R8 renamed. No job runs
 * through it.
 */
public final class ContextLocks {
    public static final Object LOCK = new Object();
}
