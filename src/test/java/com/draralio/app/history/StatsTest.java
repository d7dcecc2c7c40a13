/*
 * Drives the statistics screen reached from the More tab and checks its tiles, the rejected card
 * and the note against the server's seeded screenshots: three approved, one pending and one
 * rejected. Each test opens the screen through openStats. Tiles are read through tile, which looks
 * inside the tile layout for its tile_value text, and plain views are read through text.
 */
package com.draralio.app.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.draralio.app.R;
import com.draralio.app.net.Dto;
import com.draralio.app.ui.history.FeedbackFragment;
import com.google.android.material.tabs.TabLayout;

import history.ScreenshotTask;

import org.junit.Test;

import standin.AndroidKeyStoreProvider;

public class StatsTest extends ScreenTest {

    /**
     * Both steps are needed, in this order: nav_stats sits in the More tab, so it can only be
     * clicked once that tab is open.
     */
    private void openStats() throws Exception {
        openTab(R.id.nav_more);
        click(view(R.id.nav_stats));
    }

    @Test
    public void statsShowTheCountsAndWhatIsRejected() throws Exception {
        openStats();

        assertEquals("3", tile(R.id.stat_approved));
        assertEquals("1", tile(R.id.stat_pending));
        assertEquals("1", tile(R.id.stat_rejected));
        assertEquals(View.VISIBLE, view(R.id.stats_rejected_card).getVisibility());
        // The plural is picked with quantity 1, and the count is passed as the string "1",
        // matching the rejected tile.
        assertEquals(context.getResources().getQuantityString(R.plurals.stats_rejected_action, 1, "1"), text(R.id.stats_rejected_title));
        // With one pending screenshot the note is the pending sentence, a space, then the counting
        // explanation; once nothing is pending the note is the explanation alone.
        assertEquals(context.getResources().getQuantityString(R.plurals.stats_pending_note, 1, "1") + " "
                + context.getString(R.string.stats_how_counted), text(R.id.stats_note));
    }

    @Test
    public void theRejectedCardOpensTheFeedback() throws Exception {
        openStats();
        click(view(R.id.stats_rejected_card));

        // The card switches both the bottom tab and the inner history tab, whose position 2 holds
        // the feedback.
        assertEquals(2, ((TabLayout) view(R.id.tabs)).getSelectedTabPosition());
        assertTrue(historyTab() instanceof FeedbackFragment);
    }

    @Test
    public void pullingDownShowsTheNewCounts() throws Exception {
        openStats();
        Dto.Screenshot pending = new Dto.Screenshot();
        pending.id = "sc-3";
        // The task changes sc-3, the one pending screenshot, on the server behind the screen's
        // back, so only a reload can show the new count.
        new ScreenshotTask(context, pending, 1).run();

        SwipeRefreshLayout refresh = view(R.id.refresh);
        // This puts the layout into the state a pull leaves it in; the last assertion checks that
        // the screen turns the spinner off again after reloading.
        refresh.setRefreshing(true);
        // What the layout calls when the user pulls the list down.
        ((SwipeRefreshLayout.OnRefreshListener) org.robolectric.util.ReflectionHelpers.getField(refresh, "mListener")).onRefresh();
        settle();

        assertEquals("0", tile(R.id.stat_pending));
        assertEquals(context.getString(R.string.stats_how_counted), text(R.id.stats_note));
        assertFalse(refresh.isRefreshing());
    }

    @Test
    public void statsThatFailToLoadOfferARetry() throws Exception {
        openTab(R.id.nav_more);
        // Expiring the server's tokens and clearing the key store make the stats request fail, so
        // the state view shows instead of the numbers and the rejected card stays hidden.
        server.expireAccessTokens();
        AndroidKeyStoreProvider.clear();
        click(view(R.id.nav_stats));
        assertEquals(View.GONE, view(R.id.stats_rejected_card).getVisibility());

        // The new login is what lets the retry succeed; the retry must reload, since the state
        // view is expected gone and the tiles filled.
        logIn(AMIRA, AMIRA_PASSWORD);
        click(view(R.id.state_action));

        assertEquals(View.GONE, view(R.id.state).getVisibility());
        assertEquals("3", tile(R.id.stat_approved));
    }

    private String tile(int id) {
        // Each stat is an included tile layout, so its number is looked up inside the tile rather
        // than by the stat's own id.
        return ((TextView) view(id).findViewById(R.id.tile_value)).getText().toString();
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }
}
