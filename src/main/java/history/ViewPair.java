package history;

import android.view.View;

import k7.e_2;

/** Holds two views. */
public final class ViewPair implements e_2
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
}
