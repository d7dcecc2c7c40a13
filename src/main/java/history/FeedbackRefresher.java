/*
 * Defers a FeedbackFragment reload until run is called. FeedbackLoadCallback passes mode 2 for a
 * first-page retry and mode 3 for a next-page retry.
 */
package history;

import com.draralio.app.ui.history.FeedbackFragment;

/** Refresh/retry runnable for {@link FeedbackFragment}. */
public final class FeedbackRefresher implements Runnable
{
    public final int mode;
    public final FeedbackFragment fragment;

    public FeedbackRefresher(FeedbackFragment fragment, int mode)
    {
        this.mode = mode; // 0 and 2: first page; 1 and 3: next page
        this.fragment = fragment;
    }

    @Override
    public final void run()
    {
        switch (mode)
        {
            case 0: fragment.refresh(); break;
            case 1: fragment.loadNextPage(); break;
            case 2: fragment.refresh(); break;
            // Any mode other than 0, 1 or 2 also calls loadNextPage.
            default: fragment.loadNextPage(); break;
        }
    }
}
