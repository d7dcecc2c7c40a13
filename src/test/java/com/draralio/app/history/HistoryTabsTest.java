/*
 * Checks the history screen's tabs: their titles and first fragment when opened from the bottom
 * navigation, the smaller tab set and filtered lists when opened for one job, and that the chosen
 * tab survives recreating the activity. Titles are read from the TabLayout in display order by
 * tabTitles.
 */
package com.draralio.app.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.draralio.app.R;
import com.draralio.app.ui.history.FeedbackFragment;
import com.draralio.app.ui.history.UploadedFragment;
import com.draralio.app.ui.history.WaitingFragment;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class HistoryTabsTest extends ScreenTest {

    @Test
    public void theHistoryTabOffersUploadedWaitingAndFeedback() throws Exception {
        openTab(R.id.nav_history);

        assertEquals(List.of("Uploaded", "Waiting", "Feedback"), tabTitles());
        assertTrue(historyTab() instanceof UploadedFragment);
        assertEquals(context.getString(R.string.tab_history), title());
        selectTab(2);
        assertTrue(historyTab() instanceof FeedbackFragment);
    }

    @Test
    public void aJobsHistoryHasNoWaitingTab() throws Exception {
        openTab(R.id.nav_jobs);
        // Opens the first job in the jobs list, then its feedback entry, which shows the history
        // screen for that job alone.
        click(row(view(R.id.list), 0));
        click(view(R.id.nav_feedback));

        assertEquals(List.of("Uploaded", "Feedback"), tabTitles());
        // Feedback sits at position 1 here because the Waiting tab is absent, while the main
        // history screen has it at 2.
        assertEquals(1, ((TabLayout) view(R.id.tabs)).getSelectedTabPosition());
        assertTrue(historyTab() instanceof FeedbackFragment);
        assertEquals("Cedar Bakery: spring comments", title());
        // Both lists hold this job's alone.
        assertEquals(2, ((RecyclerView) view(R.id.list)).getAdapter().getItemCount());
        selectTab(0);
        assertEquals(3, ((RecyclerView) view(R.id.list)).getAdapter().getItemCount());
    }

    @Test
    public void theTabPickedIsKeptWhenTheScreenIsMadeAgain() throws Exception {
        openTab(R.id.nav_history);
        selectTab(1);

        // recreate makes a new activity, so main must point at it before views are read.
        main = controller.recreate().get();
        settle();

        assertEquals(1, ((TabLayout) view(R.id.tabs)).getSelectedTabPosition());
        assertTrue(historyTab() instanceof WaitingFragment);
        // Exactly one child fragment means restoring the state did not stack a second tab fragment
        // on the restored one.
        assertEquals(1, shown().getChildFragmentManager().getFragments().size());
    }

    private List<String> tabTitles() {
        TabLayout tabs = view(R.id.tabs);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) titles.add(tabs.getTabAt(i).getText().toString());
        return titles;
    }
}
