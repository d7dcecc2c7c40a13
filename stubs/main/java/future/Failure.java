package future;

/**
 * Stand-in for concurrent-futures' AbstractResolvableFuture.Failure, which R8 renamed. No job runs
 * through it.
 */
public final class Failure {
    public final Throwable exception;

    public Failure(Throwable exception) {
        this.exception = exception;
    }
}
