/*
 * Runnable that reloads a MessagesFragment's list; its only case is the default one, so every mode
 * value, such as the 0 passed by the fragment, calls loadMessages.
 */
package com.draralio.app.ui.more;

/** Reloads the messages of a {@link MessagesFragment}. */
public final class MessagesRefreshTask implements Runnable {
    public final int mode;
    public final MessagesFragment messagesFragment;

    public MessagesRefreshTask(MessagesFragment messagesFragment, int mode) {
        this.mode = mode;
        this.messagesFragment = messagesFragment;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            default:
                this.messagesFragment.loadMessages();
                return;
        }
    }
}
