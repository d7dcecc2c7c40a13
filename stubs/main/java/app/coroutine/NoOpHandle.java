package app.coroutine;

/**
 * Stand-in for kotlinx.coroutines.NonDisposableHandle, which R8 renamed. No job runs through it.
 */
public final class NoOpHandle implements ParentHandle {
    public static final NoOpHandle INSTANCE = new NoOpHandle();
}
