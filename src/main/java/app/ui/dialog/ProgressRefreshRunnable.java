package app.ui.dialog;

import android.content.Context;

import app.overlay.ProgressState;

/**
 * A Runnable whose work is picked by kind. Kind 3 is the delayed progress refresh that the
 * floating widget queues after an upload: it clears the pending flag and reloads the progress.
 */
public final class ProgressRefreshRunnable implements Runnable {

    public final Context context;

    public final int kind;

    public ProgressRefreshRunnable(Context context, int kind) {
        this.context = context;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 3:
            default:
                ProgressState.dirty = false;
                ProgressState.refresh(context, true);
                break;
        }
    }
}
