package app.coroutine;

/**
 * Stand-in for kotlinx.coroutines.CancellableContinuationImpl, which R8 merged under this name.
 * Only the members AwaitCoroutine uses. No job runs through it.
 */
public abstract class ContinuationBase {
    public final int resumeMode;
    public final q7.e_2 delegate;

    public ContinuationBase(int resumeMode, q7.e_2 delegate) {
        this.resumeMode = resumeMode;
        this.delegate = delegate;
    }

    /** The name printed by toString. */
    public String stateName() {
        return "CancellableContinuation";
    }

    /** The cause this continuation reports when its parent is cancelled. */
    public Throwable getFailure(BaseJob parent) {
        return parent.getCancellationCause();
    }
}
