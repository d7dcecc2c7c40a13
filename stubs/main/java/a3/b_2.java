package a3;

/**
 * Stand-in for the Dagger Factory of the datatransport runtime, which R8 renamed. No job runs
 * through it.
 */
public interface b_2 {
    Object get();
}
