/*
 * Turns the viewer's delete action into a fragment result that carries the screenshot as JSON. Any
 * other menu item is left to other handlers.
 */
package history;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import com.draralio.app.R;
import com.draralio.app.net.Dto;
import com.draralio.app.ui.history.ScreenshotViewer;
import com.google.gson.Gson;

/** The viewer's toolbar menu: delete hands the screenshot back to the list as the "viewer_delete" result. */
public final class ViewerMenuListener implements Toolbar.OnMenuItemClickListener
{
    public final ScreenshotViewer viewer;
    public final Dto.Screenshot screenshot;

    public ViewerMenuListener(ScreenshotViewer viewer, Dto.Screenshot screenshot)
    {
        this.viewer = viewer;
        this.screenshot = screenshot;
    }

    /**
     * The list asks for confirmation itself, so the viewer closes before the dialog shows.
     */
    @Override
    public final boolean onMenuItemClick(MenuItem item)
    {
        if (item.getItemId() != R.id.action_delete)
        {
            // Returning false tells the toolbar that the item was not handled here.
            return false;
        }
        Bundle result = new Bundle();
        // The screenshot goes into the Bundle as a Gson JSON string under "shot", since only a
        // String is put there.
        result.putString("shot", new Gson().toJson(screenshot));
        // The result is set on the parent's fragment manager, where a listener registered for
        // "viewer_delete" receives it before the viewer is dismissed.
        viewer.getParentFragmentManager().setFragmentResult("viewer_delete", result);
        viewer.dismiss();
        return true;
    }
}
