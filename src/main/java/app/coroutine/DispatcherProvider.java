package app.coroutine;

/**
 * Supplies a coroutine context.
 */
public interface DispatcherProvider {
    /**
     * Declared to return a q7.j_2 context, not a TaskDispatcher.
     */
    q7.j_2 getDispatcher();
}
