package app.coroutine;

/**
 * Stand-in for kotlinx.coroutines.CompletedExceptionally, which R8 renamed. No job runs through
 * it.
 */
public class FailedState {
    public final Throwable cause;

    public FailedState(Throwable cause) {
        this.cause = cause;
    }
}
