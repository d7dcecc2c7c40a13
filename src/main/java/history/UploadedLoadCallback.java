/*
 * Applies a fetched page of uploaded screenshots to UploadedFragment and replaces the whole list
 * instead of appending to it. A reply is ignored when the fragment is detached or when pageNumber
 * no longer equals the fragment's pageIndex, so only the reply matching the current page is shown.
 */
package history;

import com.draralio.app.R;
import com.draralio.app.net.ApiException;
import com.draralio.app.net.Dto;
import com.draralio.app.net.ApiCallback;
import com.draralio.app.ui.history.UploadedFragment;

import java.util.ArrayList;
import java.util.List;

/** Callback for the uploaded screenshots loading job. */
public final class UploadedLoadCallback implements ApiCallback
{
    public final UploadedFragment fragment;
    public final int pageNumber;

    public UploadedLoadCallback(UploadedFragment fragment, int pageNumber)
    {
        this.fragment = fragment;
        this.pageNumber = pageNumber;
    }

    @Override
    public final void onSuccess(Object result)
    {
        Dto.Paged paged = (Dto.Paged) result;
        UploadedFragment f = fragment;
        if (!f.isAdded() || pageNumber != f.pageIndex)
        {
            return;
        }
        // Null items count as an empty list, which leads to the empty state below.
        List<Dto.Screenshot> items = paged.items != null ? paged.items : new ArrayList<>();
        UploadedAdapter adapter = f.adapter;
        adapter.items.clear();
        adapter.items.addAll(items);
        adapter.notifyDataSetChanged();

        if (adapter.items.size() > 0)
        {
            f.listController.showContent();
        }
        else
        {
            f.listController.showEmpty(R.drawable.ic_image, f.getString(R.string.recent_empty_title),
                    f.getString(R.string.recent_empty_body));
        }
    }

    @Override
    public final void onError(ApiException exception)
    {
        UploadedFragment f = fragment;
        if (!f.isAdded() || pageNumber != f.pageIndex)
        {
            return;
        }
        // The retry passes UploadedRefresher mode 1, which calls loadNextPage.
        f.listController.showError(exception, new UploadedRefresher(f, 1));
    }
}
