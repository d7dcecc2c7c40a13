package app.coroutine;

/**
 * Await continuation: on cancellation reports the awaited job's failure
 * when it has one, otherwise the parent's cancellation cause.
 */
public final class AwaitCoroutine extends ContinuationBase {
    public final BaseJob job;

    public AwaitCoroutine(q7.e_2 uCont, DeferredJob awaited) {
        super(1, uCont);
        this.job = awaited;
    }

    @Override
    public final String stateName() {
        return "AwaitContinuation";
    }

    @Override
    public final Throwable getFailure(BaseJob job) {
        // The parameter job is the parent and this.job is the awaited job. Order: the awaited
        // job's finishing root cause, then its failed cause, then the parent's cancellation cause.
        Object state = this.job.getState();
        if ((state instanceof FinishingState) && ((FinishingState) state).getRootCause() != null) {
            return ((FinishingState) state).getRootCause();
        }
        if (state instanceof FailedState) {
            return ((FailedState) state).cause;
        }
        return job.getCancellationCause();
    }
}
