package history;

import com.draralio.app.R;
import com.draralio.app.net.ApiException;
import com.draralio.app.net.ApiCallback;
import com.draralio.app.ui.history.UploadedFragment;

import app.coroutine.AppUtils;

/** Callback for uploaded delete job. */
public final class ScreenshotDeleteCallback implements ApiCallback
{
    public final UploadedFragment fragment;

    public ScreenshotDeleteCallback(UploadedFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public final void onSuccess(Object value)
    {
        UploadedFragment f = fragment;
        f.deletingId = null;
        if (f.isAdded())
        {
            AppUtils.showSnackbarById(R.string.recent_deleted, f);
            // The list is fetched again after both success and failure.
            f.loadNextPage();
        }
    }

    @Override
    public final void onError(ApiException exception)
    {
        UploadedFragment f = fragment;
        // deletingId is cleared before the isAdded() check, so the delete lock is released even when isAdded()
        // is false.
        f.deletingId = null;
        if (!f.isAdded())
        {
            return;
        }
        AppUtils.showSnackbar(f, exception.getUserMessage());
        f.loadNextPage();
    }
}
