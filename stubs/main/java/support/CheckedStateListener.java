package support;

/**
 * Stand-in for material's MaterialCheckable.OnCheckedChangeListener, which R8 renamed. No job runs
 * through it.
 */
public interface CheckedStateListener {
}
