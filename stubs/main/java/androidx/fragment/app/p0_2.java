package androidx.fragment.app;

/**
 * Stand-in for androidx.fragment's FragmentManager as FragmentController uses it, which R8
 * renamed: L is execPendingActions. No job runs through it.
 */
public class p0_2 {
    /**
     * Always false and runs nothing; execPendingActions runs queued transactions.
     */
    public boolean L() {
        return false;
    }
}
