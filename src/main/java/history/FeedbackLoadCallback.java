/*
 * Applies one page of feedback from the server to a FeedbackFragment, or shows its error. Both
 * callbacks return early when the fragment is detached or requestId differs from its reloadCount.
 * Page 1 replaces the adapter's list and later pages append to it; then the list controller shows
 * content or the empty state. Unseen entries of the page just loaded are sent in an ActionTask of
 * kind 18. Errors on page 1 get a full-screen retry, and errors on later pages get a retry in the
 * footer, both through FeedbackRefresher.
 */
package history;

import android.content.Context;

import com.draralio.app.R;
import com.draralio.app.net.ApiException;
import com.draralio.app.net.Dto;
import com.draralio.app.net.RequestDispatcher;
import com.draralio.app.net.ApiCallback;
import com.draralio.app.ui.history.FeedbackFragment;

import actions.ActionTask;

import java.util.ArrayList;
import java.util.List;

/** Server-paging callback for {@link FeedbackFragment}. */
public final class FeedbackLoadCallback implements ApiCallback
{
    public final Context context;
    public final FeedbackFragment fragment;
    public final int pageNumber;
    public final int requestId;

    public FeedbackLoadCallback(FeedbackFragment fragment, int requestId, int pageNumber, Context context)
    {
        this.fragment = fragment;
        this.requestId = requestId;
        this.pageNumber = pageNumber;
        this.context = context;
    }

    @Override
    public final void onSuccess(Object result)
    {
        Dto.Paged paged = (Dto.Paged) result;
        FeedbackFragment f = fragment;
        // Drop the result when isAdded() is false or reloadCount no longer equals this request's id, so
        // a stale response never overwrites a newer list.
        if (!f.isAdded() || requestId != f.reloadCount)
        {
            return;
        }
        // loading, page and pageCount change only for a current response, so a stale reply never
        // moves the page cursor.
        f.loading = false;
        f.page = pageNumber;
        f.pageCount = paged.totalPages;
        // A null items list counts as an empty page, so page 1 with null items ends in the empty
        // state.
        List<Dto.Feedback> items = paged.items != null ? paged.items : new ArrayList<>();
        f.listController.footer.hide();
        FeedbackAdapter adapter = f.adapter;
        if (pageNumber == 1)
        {
            adapter.items.clear();
            adapter.items.addAll(items);
            adapter.notifyDataSetChanged();
        }
        else
        {
            // Take the old size before appending. With 20 rows shown and 5 new ones, the range is (20,
            // 5).
            int start = adapter.items.size();
            adapter.items.addAll(items);
            adapter.notifyItemRangeInserted(start, items.size());
        }
        if (adapter.items.size() == 0)
        {
            f.listController.showEmpty(R.drawable.ic_chat,
                    f.getString(R.string.feedback_empty_title), f.getString(R.string.feedback_empty_body));
        }
        else
        {
            f.listController.showContent();
        }
        // Mark unseen items as seen.
        ArrayList<String> unseen = new ArrayList<>();
        // Only this page's entries are scanned, not the whole adapter list. A page with a (seen),
        // b (unseen) and c (unseen) sends [b, c].
        for (Dto.Feedback item : items)
        {
            if (!item.seen)
            {
                unseen.add(item.id);
            }
        }
        // No request is sent when every entry on the page is already seen.
        if (!unseen.isEmpty())
        {
            RequestDispatcher.execute(new ActionTask(context, 18, unseen));
        }
    }

    @Override
    public final void onError(ApiException exception)
    {
        FeedbackFragment f = fragment;
        if (!f.isAdded() || requestId != f.reloadCount)
        {
            return;
        }
        f.loading = false;
        // Page 1 failures pass mode 2, which calls refresh, and later pages pass mode 3, which
        // calls loadNextPage again.
        if (pageNumber == 1)
        {
            f.listController.showError(exception, new FeedbackRefresher(f, 2));
        }
        else
        {
            f.listController.footer.showError(exception, new FeedbackRefresher(f, 3));
        }
    }
}
