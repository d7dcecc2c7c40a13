package j0;

import java.util.WeakHashMap;

/**
 * Stand-in for androidx.core's ViewCompat, which R8 renamed: a is its map of view ids. No job runs
 * through it.
 */
public class y0_2 {
    public static final WeakHashMap a = new WeakHashMap();
}
