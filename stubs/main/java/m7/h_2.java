package m7;

/**
 * Stand-in for kotlin.Unit, which R8 renamed: a is the instance. No job runs through it.
 */
public final class h_2 {
    public static final h_2 a = new h_2();
}
