package app.coroutine;

/**
 * Stand-in for kotlinx.coroutines.JobSupport.Finishing, which R8 renamed. No job runs through it.
 */
public final class FinishingState {
    public volatile Throwable rootCause;

    public Throwable getRootCause() {
        return rootCause;
    }
}
