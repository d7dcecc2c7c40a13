package app.coroutine;

/**
 * Stand-in for kotlinx.coroutines.CoroutineDispatcher.Key, which R8 renamed. No job runs through
 * it.
 */
public final class DispatcherKey extends q7.b_2 {
    public DispatcherKey(int unused, int unused2) {
        super(q7.f_2.s, null);
    }
}
