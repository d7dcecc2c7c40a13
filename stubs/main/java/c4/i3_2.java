package c4;

import android.util.Log;

/**
 * Stand-in for play-services-measurement's log (zzeu), which R8 renamed: f to n are its writers by
 * level. No job runs through it.
 */
public class i3_2 {
    public final g3_2 f = new g3_2(Log.ERROR);
    public final g3_2 g = new g3_2(Log.ERROR);
    public final g3_2 h = new g3_2(Log.ERROR);
    public final g3_2 i = new g3_2(Log.WARN);
    public final g3_2 j = new g3_2(Log.WARN);
    public final g3_2 k = new g3_2(Log.WARN);
    public final g3_2 l = new g3_2(Log.INFO);
    public final g3_2 m = new g3_2(Log.DEBUG);
    public final g3_2 n = new g3_2(Log.VERBOSE);
}
