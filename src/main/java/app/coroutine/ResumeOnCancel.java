/*
 * Completion handler that finishes a job only after its remaining children. When invoked, it takes
 * the child that BaseJob.nextChild returns after next and attaches a fresh copy of itself, with
 * the same job, finishing state and proposed update, to that child's completion. It stops at the
 * first attach that succeeds. Once no child takes it, it runs finishState and afterCompletion on
 * the job.
 */
package app.coroutine;

import com.draralio.app.net.ScreenshotStore;

public final class ResumeOnCancel extends CompletionNode {
    public final BaseJob job;
    public final FinishingState state;
    public final ChildLinkNode next;
    public final Object proposedUpdate;

    public ResumeOnCancel(BaseJob job, FinishingState state, ChildLinkNode next, Object proposedUpdate) {
        this.job = job;
        this.state = state;
        this.next = next;
        this.proposedUpdate = proposedUpdate;
    }

    @Override
    public final Object invoke(Object obj) {
        onCancellation((Throwable) obj);
        return m7.h_2.a;
    }

    @Override
    public final void onCancellation(Throwable cause) {
        BaseJob childJob = this.job;
        ChildLinkNode nextChild = BaseJob.nextChild(this.next);
        FinishingState finishing = this.state;
        Object proposed = this.proposedUpdate;
        if (nextChild != null) {
            do {
                ResumeOnCancel handler = new ResumeOnCancel(childJob, finishing, nextChild, proposed);
                // Stop once a handler is actually attached to a remaining child.
                if (nextChild.childJob.invokeOnCompletion(false, handler) != NoOpHandle.INSTANCE) {
                    return;
                }
                nextChild = BaseJob.nextChild(nextChild);
            } while (nextChild != null);
        }
        // This is reached only when every later child returned NoOpHandle.INSTANCE, or when no
        // child follows next.
        childJob.afterCompletion(childJob.finishState(finishing, proposed));
    }
}
