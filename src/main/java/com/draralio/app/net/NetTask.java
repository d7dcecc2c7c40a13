/*
 * Runnable whose integer type selects one action: 0 raises the dispatcher's active count by one, 1
 * notifies every comment listener, and any other value does nothing.
 */
package com.draralio.app.net;

import java.util.concurrent.CopyOnWriteArrayList;

public final class NetTask implements Runnable {

    public final int type;

    public NetTask(int type) {
        this.type = type;
    }

    @Override
    public final void run() {
        switch (type) {
            case 0:
                RequestDispatcher.adjustActiveCount(1);
                break;
            case 1:
                // The cast needs the list to be a CopyOnWriteArrayList, whose iterator walks a
                // snapshot, so a listener may unregister inside onChanged.
                for (Listener listener : (CopyOnWriteArrayList<Listener>) CommentSync.listeners) {
                    listener.onChanged();
                }
                break;
            default:
                break;
        }
    }
}
