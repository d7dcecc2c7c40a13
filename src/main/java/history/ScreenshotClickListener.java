/*
 * Handles taps on a row of UploadedAdapter. Mode 0, set on the menu button, opens the fragment's
 * preview dialog. Any other mode, set on the whole row, shows ScreenshotViewer.
 */
package history;

import android.view.View;

import com.draralio.app.net.Dto;
import com.draralio.app.ui.history.ScreenshotViewer;

/** Click listener of an uploaded row. 0: row menu button; 1: open the screenshot viewer. */
public final class ScreenshotClickListener implements View.OnClickListener
{
    public final int mode;
    public final UploadedAdapter adapter;
    public final Dto.Screenshot screenshot;

    public ScreenshotClickListener(UploadedAdapter adapter, Dto.Screenshot screenshot, int mode)
    {
        this.mode = mode;
        this.adapter = adapter;
        this.screenshot = screenshot;
    }

    @Override
    public final void onClick(View v)
    {
        switch (mode)
        {
            case 0:
            {
                adapter.fragment.showPreviewDialog(screenshot);
                return;
            }
            default:
                // The viewer goes through the fragment's child fragment manager, and the true
                // argument is passed on unchanged.
                ScreenshotViewer.show(adapter.fragment.getChildFragmentManager(), screenshot, true);
                return;
        }
    }
}
