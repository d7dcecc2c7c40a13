package t5;

/**
 * Stand-in for firebase-components' Component, which R8 renamed: f is its factory. No job runs
 * through it.
 */
public class b_2 {
    public final f_2 f;

    public b_2(f_2 factory) {
        this.f = factory;
    }
}
