package androidx.lifecycle;

/**
 * Stand-in for androidx.lifecycle's LifecycleOwner, which R8 renamed. No job runs through it.
 */
public interface r_2 {
}
