package app.coroutine;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

/**
 * Stand-in for kotlinx.coroutines.JobSupport, which R8 merged under this name. Only the members
 * the coroutine files use. No job runs through it.
 */
public class BaseJob implements Job {
    public static final AtomicReferenceFieldUpdater parentHandleUpdater =
            AtomicReferenceFieldUpdater.newUpdater(BaseJob.class, Object.class, "parentHandle");

    public volatile Object parentHandle;
    public volatile Object state;

    public BaseJob(boolean active) {
        // Active jobs start with null state, not kotlinx's active Empty state.
        this.state = active ? null : new EmptyState(false);
    }

    public Object getState() {
        return state;
    }

    public Throwable getCancellationCause() {
        Object current = state;
        if (current instanceof FinishingState) return ((FinishingState) current).getRootCause();
        if (current instanceof FailedState) return ((FailedState) current).cause;
        return new java.util.concurrent.CancellationException("Job was cancelled");
    }

    /** Links this job to its parent: the handle goes into parentHandle. */
    public void initParentJob(Job parent) {
        parentHandleUpdater.set(this, parent == null ? NoOpHandle.INSTANCE : new ChildLinkNode(this, parent));
    }

    public boolean isSupervisedJob() {
        return false;
    }

    public boolean handlesException() {
        return true;
    }

    /** The next child after node, or null. */
    public static ChildLinkNode nextChild(ChildLinkNode node) {
        // Always null; JobSupport walks the child list.
        return null;
    }

    /** The final state of the job from its finishing state and the proposed update. */
    public Object finishState(FinishingState finishing, Object proposedUpdate) {
        Throwable cause = finishing.getRootCause();
        Object finalState = cause != null ? new FailedState(cause) : proposedUpdate;
        state = finalState;
        return finalState;
    }

    public void afterCompletion(Object state) {
    }

    @Override
    public Object invokeOnCompletion(boolean invokeImmediately, CompletionNode handler) {
        return NoOpHandle.INSTANCE;
    }
}
