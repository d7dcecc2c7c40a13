/*
 * Job whose supervised flag is computed once in the constructor, after initParentJob has linked it
 * to the parent. The constructor follows the parent handle while it is a ChildLinkNode, checking
 * each ancestor's isSupervisedJob from the immediate parent upward. It stops at the first true
 * result, or at an ancestor whose handle is not a ChildLinkNode. handlesException always returns
 * true.
 */
package app.coroutine;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public class SupervisorJobImpl extends BaseJob {
    public final boolean supervised;

    public SupervisorJobImpl(Job parent) {
        super(true);
        boolean z2 = false;
        initParentJob(parent);
        AtomicReferenceFieldUpdater updater = BaseJob.parentHandleUpdater;
        ParentHandle handle = (ParentHandle) updater.get(this);
        CompletionNode node;
        if (handle instanceof ChildLinkNode) {
            node = (ChildLinkNode) handle;
        } else {
            node = null;
        }
        // Walk up the parent chain until an ancestor reports itself as supervised.
        if (node != null) {
            BaseJob ancestor = node.getJob();
            while (true) {
                if (ancestor.isSupervisedJob()) {
                    z2 = true;
                    break;
                }
                ParentHandle parentHandle = (ParentHandle) updater.get(ancestor);
                if (parentHandle instanceof ChildLinkNode) {
                    node = (ChildLinkNode) parentHandle;
                } else {
                    node = null;
                }
                if (node == null) {
                    break;
                }
                ancestor = node.getJob();
            }
        }
        // The flag is fixed after construction. It stays false with no parent link or no
        // supervised ancestor.
        this.supervised = z2;
    }

    @Override
    public final boolean isSupervisedJob() {
        return this.supervised;
    }

    @Override
    public final boolean handlesException() {
        return true;
    }
}
