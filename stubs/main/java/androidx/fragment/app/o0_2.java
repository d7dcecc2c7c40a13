package androidx.fragment.app;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for androidx.fragment's FragmentManager as its activity-result callback reads it, which
 * R8 renamed: E holds the launched fragments, c the fragment store (k finds by who). No job runs
 * through it.
 */
public class o0_2 {
    /** The fragment store. */
    public static class Store {
        public final Map<String, w_2> active = new HashMap<>();

        /**
         * Checks direct entries only; FragmentStore's findFragmentByWho also searches child
         * fragments.
         */
        public w_2 k(String who) {
            return active.get(who);
        }
    }

    public final ArrayDeque E = new ArrayDeque();
    public final Store c = new Store();
}
