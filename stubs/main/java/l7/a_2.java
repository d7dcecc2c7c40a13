package l7;

/**
 * Stand-in for javax.inject.Provider as the datatransport runtime's Dagger code names it, which R8
 * renamed. No job runs through it.
 */
public interface a_2 {
    Object get();
}
