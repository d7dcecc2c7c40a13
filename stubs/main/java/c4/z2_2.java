package c4;

/**
 * Stand-in for play-services-measurement's flag registry (zzdw), which R8 renamed: the flags the
 * session code reads. No job runs through it.
 */
public class z2_2 {
    public static final z2_2 j0 = new z2_2(false);
    public static final z2_2 a0 = new z2_2(false);
    public static final z2_2 d0 = new z2_2(false);

    public final boolean defaultValue;

    public z2_2(boolean defaultValue) {
        this.defaultValue = defaultValue;
    }
}
