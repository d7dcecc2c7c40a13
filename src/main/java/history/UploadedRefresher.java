/*
 * Runnable that reloads UploadedFragment through loadNextPage. Case 0 and the default do the same
 * thing, so every mode gives the same reload. UploadedLoadCallback passes mode 1 for its retry.
 */
package history;

import com.draralio.app.ui.history.UploadedFragment;

/** Refresh/retry runnable for {@link UploadedFragment}. */
public final class UploadedRefresher implements Runnable
{
    public final int mode;
    public final UploadedFragment fragment;

    public UploadedRefresher(UploadedFragment fragment, int mode)
    {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void run()
    {
        switch (mode)
        {
            case 0: fragment.loadNextPage(); break;
            default: fragment.loadNextPage(); break;
        }
    }
}
