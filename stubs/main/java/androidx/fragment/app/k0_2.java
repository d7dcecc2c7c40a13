package androidx.fragment.app;

/**
 * Stand-in for androidx.fragment's FragmentManager.LaunchedFragmentInfo, which R8 renamed: s is the
 * fragment's who, t the request code. No job runs through it.
 */
public class k0_2 {
    public final String s;
    public final int t;

    public k0_2(String s, int t) {
        this.s = s;
        this.t = t;
    }
}
