/*
 * Forwards only tab selection to HistoryFragment.showTab. Unselecting and reselecting do nothing,
 * so tapping the current tab again changes nothing.
 */
package history;

import com.draralio.app.ui.history.HistoryFragment;
import com.google.android.material.tabs.TabLayout;

/** Tab listener of {@link HistoryFragment}: a selected tab shows its child. */
public final class HistoryTabListener implements TabLayout.OnTabSelectedListener
{
    /**
     * Stored as Object and cast to HistoryFragment on each selection, so a wrong type fails only
     * when a tab is picked. Each tab's tag must be an Integer for the same reason.
     */
    public final Object fragment;

    /**
     * The fragment is stored as given and never reassigned.
     */
    public HistoryTabListener(Object fragment)
    {
        this.fragment = fragment;
    }

    /**
     * The selected tab's tag names the child the fragment shows.
     */
    @Override
    public final void onTabSelected(TabLayout.Tab tab)
    {
        ((HistoryFragment) fragment).showTab((Integer) tab.getTag());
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
