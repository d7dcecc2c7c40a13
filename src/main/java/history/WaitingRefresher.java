/*
 * Runnable acting on a WaitingFragment by mode. Mode 1 clears all stored comments through
 * CommentSync with the application context, and every other mode calls refresh.
 */
package history;

import android.content.Context;

import com.draralio.app.net.CommentSync;
import com.draralio.app.ui.history.WaitingFragment;

/** Refresh runnable for {@link WaitingFragment}. */
public final class WaitingRefresher implements Runnable
{
    public final int mode;
    public final WaitingFragment fragment;

    public WaitingRefresher(WaitingFragment fragment, int mode)
    {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void run()
    {
        switch (mode)
        {
            case 0: fragment.refresh(); break;
            case 1:
                // requireContext throws IllegalStateException if the fragment is not attached when
                // this runs.
                Context context = fragment.requireContext().getApplicationContext();
                CommentSync.clearAll(context);
                break;
            default: fragment.refresh(); break;
        }
    }
}
