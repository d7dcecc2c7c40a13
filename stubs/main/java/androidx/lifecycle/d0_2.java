package androidx.lifecycle;

/**
 * Stand-in for androidx.lifecycle's Observer, which R8 renamed: s is onChanged. No job runs
 * through it.
 */
public interface d0_2 {
    void s(Object value);
}
