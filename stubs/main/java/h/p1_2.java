package h;

/**
 * Stand-in for an appcompat callback interface whose name R8 erased: i is its one call. No job
 * runs through it.
 */
public interface p1_2 {
    void i();
}
