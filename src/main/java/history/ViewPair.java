package history;

import android.view.View;

import com.squareup.picasso.Callback;

/** Holds two views. */
public final class ViewPair implements Callback
{
    public final View first;
    public final View second;

    /**
     * Both views are stored in the order passed and never reassigned.
     */
    public ViewPair(View first, View second)
    {
        this.first = first;
        this.second = second;
    }

    /**
     * The first view is the progress, hidden once the image shows.
     */
    @Override
    public final void onSuccess()
    {
        first.setVisibility(View.GONE);
    }

    /**
     * The second view is the error, shown in place of the progress.
     */
    @Override
    public final void onError(Exception e)
    {
        first.setVisibility(View.GONE);
        second.setVisibility(View.VISIBLE);
    }
}
