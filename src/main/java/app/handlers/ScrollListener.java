package app.handlers;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.draralio.app.ui.jobs.JobDetailFragment;
import com.draralio.app.ui.list.ListController;

/**
 * Asks for the next page when a downward scroll nears the end of the list. Kind 0 runs the list
 * controller's load-more action, any other kind loads the next links page of the job detail.
 */
public final class ScrollListener extends RecyclerView.OnScrollListener implements Runnable {
    public final Object owner;
    public final int kind;
    public final LinearLayoutManager layoutManager;

    public ScrollListener(Object owner, int kind, LinearLayoutManager layoutManager) {
        this.owner = owner;
        this.kind = kind;
        this.layoutManager = layoutManager;
    }

    @Override
    public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // Only a downward scroll that brings one of the last 5 rows into view asks for more; the
        // owners ignore the call while a page is loading or the last page is in.
        if (dy > 0 && layoutManager.findLastVisibleItemPosition() >= layoutManager.getItemCount() - 5) {
            // Posted, so the footer row is not changed inside the scroll callback.
            recyclerView.post(this);
        }
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                Runnable onLoadMore = ((ListController) owner).onLoadMore;
                // A list without a load-more action has a single page.
                if (onLoadMore != null) {
                    onLoadMore.run();
                }
                return;
            default:
                ((JobDetailFragment) owner).loadNextLinksPage();
                return;
        }
    }
}
