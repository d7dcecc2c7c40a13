/*
 * Switches the viewer's image area from loading to shown or failed, based on Picasso's outcome for
 * one image load.
 */
package history;

import android.view.View;

import com.squareup.picasso.Callback;

/** Picasso callback of the viewer's image: hides the progress, and shows the error view on failure. */
public final class ImageLoadCallback implements Callback
{
    public final View progressView;
    public final View errorView;

    /**
     * Both views are stored in the order passed and never reassigned.
     */
    public ImageLoadCallback(View progressView, View errorView)
    {
        this.progressView = progressView;
        this.errorView = errorView;
    }

    /**
     * The first view is the progress, hidden once the image shows.
     */
    @Override
    public final void onSuccess()
    {
        // The error view is left untouched here, so it keeps whatever visibility it already had.
        progressView.setVisibility(View.GONE);
    }

    /**
     * The second view is the error, shown in place of the progress.
     */
    @Override
    public final void onError(Exception e)
    {
        // The progress is hidden on failure too, so it never spins next to the error.
        progressView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
    }
}
