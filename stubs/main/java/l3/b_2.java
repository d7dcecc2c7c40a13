package l3;

/**
 * Stand-in for play-services-basement's ConnectionResult, which R8 renamed: t is the error code
 * (0 is success). No job runs through it.
 */
public class b_2 {
    public final int t;

    public b_2(int t) {
        this.t = t;
    }
}
