package future;

/**
 * Stand-in for concurrent-futures' AbstractResolvableFuture, which R8 renamed: ATOMIC_HELPER sets
 * the value once, complete wakes the waiters. No job runs through it.
 */
public class ResolvableFutureBase {
    public static final AtomicHelper ATOMIC_HELPER = new AtomicHelper();

    public volatile Object value;

    /** Sets a future's value when it still holds the expected one. */
    public static final class AtomicHelper {
        public boolean casValue(ResolvableFutureBase future, Object expect, Object update) {
            synchronized (future) {
                if (future.value != expect) return false;
                future.value = update;
                return true;
            }
        }
    }

    /**
     * Only wakes threads waiting on the monitor; the library unparks its waiters and runs the
     * listeners added to the future.
     */
    public static void complete(ResolvableFutureBase future) {
        synchronized (future) {
            future.notifyAll();
        }
    }
}
