package app.coroutine;

/**
 * Stand-in for kotlinx.coroutines.JobNode / CompletionHandlerBase (a node of a job, called with
 * the completion cause), which R8 renamed. No job runs through it.
 */
public abstract class CompletionNode {
    public BaseJob job;

    public BaseJob getJob() {
        return job;
    }

    public Object invoke(Object cause) {
        onCancellation((Throwable) cause);
        return null;
    }

    public abstract void onCancellation(Throwable cause);
}
