/*
 * Click listener that runs its wrapped Runnable on each click without looking at the clicked view;
 * every kind value reaches the same action.run() call.
 */
package app.handlers;

import android.view.View;

public final class RunnableClickListener implements View.OnClickListener {
    public final int kind;
    /**
     * Invoked on the UI thread once per click, and a null action throws NullPointerException.
     */
    public final Runnable action;

    public RunnableClickListener(Runnable action, int kind) {
        this.kind = kind;
        this.action = action;
    }

    @Override
    public final void onClick(View view) {
        int kind = this.kind;
        Runnable runnable = this.action;
        switch (kind) {
            case 0:
                runnable.run();
                return;
            case 1:
                runnable.run();
                return;
            case 2:
                runnable.run();
                return;
            default:
                runnable.run();
                return;
        }
    }
}
