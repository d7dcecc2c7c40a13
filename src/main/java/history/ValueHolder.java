package history;

import com.draralio.app.ui.history.HistoryFragment;
import com.google.android.material.tabs.TabLayout;

/** Holds a single value. */
public final class ValueHolder implements TabLayout.OnTabSelectedListener
{
    public final Object value;

    /**
     * The value is stored as given and never reassigned.
     */
    public ValueHolder(Object value)
    {
        this.value = value;
    }

    /**
     * The value is the HistoryFragment; the selected tab's tag names the child it shows.
     */
    @Override
    public final void onTabSelected(TabLayout.Tab tab)
    {
        ((HistoryFragment) value).showTab((Integer) tab.getTag());
    }

    @Override
    public final void onTabUnselected(TabLayout.Tab tab)
    {
    }

    @Override
    public final void onTabReselected(TabLayout.Tab tab)
    {
    }
}
