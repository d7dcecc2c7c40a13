package androidx.activity.result;

/**
 * Stand-in for androidx.activity's ActivityResultRegistryOwner, which R8 renamed. No job runs
 * through it.
 */
public interface i_2 {
}
