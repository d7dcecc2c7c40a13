package app.coroutine;

/**
 * Stand-in for kotlinx.coroutines.ChildHandleNode (the node linking a child job to its parent),
 * which R8 renamed. No job runs through it.
 */
public final class ChildLinkNode extends CompletionNode implements ParentHandle {
    public final Job childJob;

    public ChildLinkNode(BaseJob job, Job childJob) {
        this.job = job;
        this.childJob = childJob;
    }

    /**
     * Empty; ChildHandleNode cancels the child job.
     */
    @Override
    public void onCancellation(Throwable cause) {
    }
}
