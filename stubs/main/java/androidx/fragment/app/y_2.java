package androidx.fragment.app;

/**
 * Stand-in for androidx.fragment's FragmentHostCallback, which R8 renamed: x is its fragment
 * manager, y the hosting activity. No job runs through it.
 */
public class y_2 {
    /** The hosting activity: B is its ActivityResultRegistry. */
    public static class Activity {
        public Object B;
    }

    public final p0_2 x = new p0_2();
    public Activity y = new Activity();
}
