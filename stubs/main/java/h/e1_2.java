package h;

/**
 * Stand-in for an appcompat interface whose name R8 erased: h and i take a size. No job runs
 * through it.
 */
public interface e1_2 {
    void h(int value);

    void i(int value);
}
