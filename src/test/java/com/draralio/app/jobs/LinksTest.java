/*
 * Checks the links list inside job j-1's detail. It covers paging twenty at a time, the delayed
 * and the immediate search, the filter chips kept in preferences, and opening, copying and using a
 * link. It also covers a failed next page and the saved links shown on a failed second visit. Each
 * test starts with the job opened by openJob, which stores the list and the JobDetailFragment in
 * fields. awaitLinks idles the looper, waits for linksLoading to clear and idles again, so the
 * rows bound from the answer are laid out.
 */
package com.draralio.app.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Checkable;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.draralio.app.R;
import com.draralio.app.net.Telemetry;
import com.draralio.app.ui.jobs.JobDetailFragment;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;

import standin.AndroidKeyStoreProvider;

/** The links of job j-1: 25 of them, l-101 full, l-103 done by amira. */
public class LinksTest extends ScreenTest {

    /**
     * Row 0 of this list is the job header, so link rows start at position 1 and the adapter holds
     * one row more than linkList.
     */
    private RecyclerView list;
    private JobDetailFragment detail;

    @Before
    public void jobOpened() throws Exception {
        openJob();
    }

    private void openJob() throws Exception {
        row(openTab(R.id.nav_jobs), 0).performClick();
        list = loadedList();
        detail = (JobDetailFragment) shown();
        awaitLinks();
    }

    private void awaitLinks() throws InterruptedException {
        idle();
        await(() -> !detail.linksLoading);
        idle();
    }

    @Test
    public void theLinksComeTwentyToAPageAndTheRestOnAScroll() throws Exception {
        // The first page brings 20 of the 25 links, and the first entry of the job_page_links
        // metric is 1 after that single page.
        assertEquals(20, detail.linkList.getItemCount());
        assertEquals(1, Telemetry.metrics.get("job_page_links")[0]);

        // Scrolling far past the end triggers the next page; 25 links then means the list is
        // complete.
        list.scrollBy(0, 100_000);
        awaitLinks();
        assertEquals(25, detail.linkList.getItemCount());
        // A second scroll to the end must not ask for page 3, since every link is loaded.
        list.scrollBy(0, 100_000);
        awaitLinks();

        assertEquals(1, requests("jobs/j-1/links", "page=2"));
        assertEquals(0, requests("jobs/j-1/links", "page=3"));
    }

    @Test
    public void searchWaitsForAPauseInTypingOrRunsAtOnceOnTheKeyboardsSearch() throws Exception {
        EditText search = activity.findViewById(R.id.link_search);
        search.setText("post 1");
        // At 399 ms no search has gone out; one more millisecond crosses the 400 ms pause and
        // sends it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(399));
        assertEquals(0, requests("jobs/j-1/links", "q="));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        awaitLinks();
        // Eleven links match the text "post 1".
        assertEquals(11, detail.linkList.getItemCount());

        search.setText("zzz");
        // The keyboard's search action sends zzz at once, and the extra second shows that the
        // pending pause adds no second request.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        awaitLinks();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals(1, requests("jobs/j-1/links", "q=zzz"));
        assertEquals(0, detail.linkList.getItemCount());
        // With no match the list is empty and the state view shows the no-match message.
        assertEquals(context.getString(R.string.links_no_match), text(detail.linksStateView, R.id.state_message));
    }

    @Test
    public void aSearchTypedJustBeforeLeavingIsDropped() throws Exception {
        ((EditText) activity.findViewById(R.id.link_search)).setText("post 1");
        // Going back before the 400 ms pause ends drops the pending search, so no q= request is
        // sent.
        activity.getOnBackPressedDispatcher().onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        awaitLinks();

        assertEquals(0, requests("jobs/j-1/links", "q="));
    }

    @Test
    public void theChipsFilterTheLinksAndAreKeptForTheNextVisit() throws Exception {
        // The chip hides done links, so a different link moves up to row 1.
        activity.findViewById(R.id.chip_hide_done).performClick();
        awaitLinks();
        assertEquals("Behind the scenes (post 2)", text(row(list, 1), R.id.link_title));
        // The chip's state is stored in draralio_link_filters, which the next visit reads back.
        assertTrue(prefs("draralio_link_filters").getBoolean("hide_done", false));

        activity.getOnBackPressedDispatcher().onBackPressed();
        openJob();

        assertTrue(((Checkable) activity.findViewById(R.id.chip_hide_done)).isChecked());
        // hideDone=true was sent twice: once by the chip, and once by the reopened job using the
        // stored choice.
        assertEquals(2, requests("jobs/j-1/links", "hideDone=true"));
        assertEquals("Behind the scenes (post 2)", text(row(list, 1), R.id.link_title));
    }

    @Test
    public void aLinkOpensIsCopiedAndIsPickedForWork() throws Exception {
        // Row 1 holds the full link, so its use action is disabled.
        assertFalse(row(list, 1).findViewById(R.id.link_use).isEnabled());
        View link = row(list, 2);
        String url = "https://www.facebook.com/cedarbakery.demo/posts/5002";

        link.findViewById(R.id.link_open).performClick();
        // A tap starts a view intent on the link's address.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(url, opened.getDataString());

        // A long press copies the same address to the clipboard instead of opening it.
        link.findViewById(R.id.link_open).performLongClick();
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(url, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(context.getString(R.string.link_copied), snackbar());

        link.findViewById(R.id.link_use).performClick();
        idle();
        // Use stores l-102 as postLinkId; the row then shows the in-use label disabled, and the
        // header's Work button shows the job as worked on.
        assertEquals("l-102", prefs("Draralio_ConfigurePreference").getString("postLinkId", null));
        assertEquals(context.getString(R.string.link_in_use), text(row(list, 2), R.id.link_use));
        assertFalse(row(list, 2).findViewById(R.id.link_use).isEnabled());
        assertEquals(context.getString(R.string.job_working_on), text(row(list, 0), R.id.btn_work));
    }

    @Test
    public void aFailedNextPageOffersItsRetryInTheLastRow() throws Exception {
        server.expireAccessTokens();
        AndroidKeyStoreProvider.clear();
        list.scrollBy(0, 100_000);
        awaitLinks();
        // With 20 links loaded, the failed page leaves a footer at position 21, after the header
        // and the links, holding the retry button.
        View footer = row(list, 21);
        assertEquals(View.VISIBLE, footer.findViewById(R.id.load_more_retry).getVisibility());
        assertEquals(20, detail.linkList.getItemCount());

        logIn(AMIRA, AMIRA_PASSWORD);
        footer.findViewById(R.id.load_more_retry).performClick();
        awaitLinks();

        // The retry loads the other five: 25 links plus the header make 26 adapter rows, with the
        // footer gone.
        assertEquals(25, detail.linkList.getItemCount());
        assertEquals(26, list.getAdapter().getItemCount());
    }

    @Test
    public void aSecondVisitShowsTheSavedLinksWhenTheNetworkFails() throws Exception {
        // The first visit saved the links page, so the second visit, with its network failing,
        // shows those 20 links and a snackbar giving the data's age.
        activity.getOnBackPressedDispatcher().onBackPressed();
        server.expireAccessTokens();
        AndroidKeyStoreProvider.clear();
        openJob();

        assertEquals(20, detail.linkList.getItemCount());
        assertTrue(snackbar(), snackbar().startsWith("Showing saved data from"));
    }
}
