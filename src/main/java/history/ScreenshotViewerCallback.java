package history;

import com.draralio.app.net.ApiException;
import com.draralio.app.net.Dto;
import com.draralio.app.net.ApiCallback;
import com.draralio.app.ui.history.ScreenshotViewer;

/** Callback for {@link ScreenshotViewer} (single screenshot). */
public final class ScreenshotViewerCallback implements ApiCallback
{
    public final ScreenshotViewer viewer;

    public ScreenshotViewerCallback(ScreenshotViewer viewer)
    {
        this.viewer = viewer;
    }

    @Override
    public final void onSuccess(Object result)
    {
        Dto.Screenshot screenshot = (Dto.Screenshot) result;
        ScreenshotViewer v = viewer;
        // Bind only while isAdded() is true; otherwise the fetched screenshot is discarded.
        if (v.isAdded())
        {
            v.bindScreenshot(screenshot);
        }
    }

    /**
     * Errors leave the viewer unchanged and show no message.
     */
    @Override
    public final void onError(ApiException exception)
    {
    }
}
