package c4;

/**
 * Stand-in for play-services-measurement's session manager, which R8 renamed: a is its runtime; k
 * and o check that it runs on the worker. No job runs through it.
 */
public class y5_2 {
    public Object a;

    public void k() {
    }

    public void o() {
    }
}
