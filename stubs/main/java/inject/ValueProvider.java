package inject;

/**
 * Stand-in for javax.inject.Provider as Dagger's DoubleCheck copy names it. No job runs through it.
 */
public interface ValueProvider extends javax.inject.Provider<Object> {
}
