package history;

import com.draralio.app.R;
import com.draralio.app.net.ApiException;
import com.draralio.app.net.ResultCallback2;
import com.draralio.app.ui.history.UploadedFragment;

import app.coroutine.AppUtils;

/** Callback for uploaded delete job. */
public final class ScreenshotDeleteCallback implements ResultCallback2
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
        f.lastQuery = null;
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
        // lastQuery is cleared before the isAdded() check, so the delete lock is released even when isAdded()
        // is false.
        f.lastQuery = null;
        if (!f.isAdded())
        {
            return;
        }
        AppUtils.showSnackbar(f, exception.getUserMessage());
        f.loadNextPage();
    }
}
