/*
 * Checks the jobs tab: the active jobs with the selected job pinned first, the all filter, and a
 * selected job that has ended or that the server no longer has. It also covers failed first loads,
 * failed reloads that keep the saved page, and when returning from a job reloads the list. The
 * selected job is seeded through jobId in the configure preferences before the tab opens. requests
 * counts server calls by path and query, which tells which loads took place.
 */
package com.draralio.app.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.draralio.app.R;
import com.draralio.app.net.RequestDispatcher;
import com.draralio.app.ui.jobs.JobsFragment;

import java.time.Duration;

import org.junit.Test;

import standin.AndroidKeyStoreProvider;

public class JobsListTest extends ScreenTest {

    @Test
    public void theJobsTabListsTheActiveJobsWithTheSelectedOnePinnedOnTop() throws Exception {
        // j-2 is selected before the list loads, so the list must place it first.
        prefs("Draralio_ConfigurePreference").edit().putString("jobId", "j-2").commit();

        RecyclerView list = openTab(R.id.nav_jobs);

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals(context.getString(R.string.tab_jobs), toolbar.getTitle().toString());
        assertEquals(2, list.getAdapter().getItemCount());
        View first = row(list, 0);
        assertEquals("Olive & Thyme: product reviews", text(first, R.id.job_title));
        assertEquals(context.getString(R.string.status_selected), text(first, R.id.job_selected));
        // Only the pinned row shows the selected label.
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.job_selected).getVisibility());

        activity.findViewById(R.id.filter_all).performClick();
        await(() -> list.getAdapter().getItemCount() == 3);
        // The filter asks the server once with status=all, and the third row is the finished job.
        assertEquals(1, requests("jobs", "status=all"));
        assertEquals(context.getString(R.string.status_finished), text(row(list, 2), R.id.job_status));
    }

    @Test
    public void aSelectedJobThatEndedIsPinnedOnlyWhenAllJobsShow() throws Exception {
        prefs("Draralio_ConfigurePreference").edit().putString("jobId", "j-3").commit();

        RecyclerView list = openTab(R.id.nav_jobs);
        // j-3 is not among the active jobs, so the screen asks for it alone; while only active
        // jobs show it is left out, leaving two rows.
        assertEquals(1, requests("jobs/j-3", null));
        assertEquals(2, list.getAdapter().getItemCount());

        activity.findViewById(R.id.filter_all).performClick();
        await(() -> list.getAdapter().getItemCount() == 3);
        // With all jobs shown, the ended job that is selected is pinned on top.
        assertEquals("Winter sale replies", text(row(list, 0), R.id.job_title));
    }

    @Test
    public void aSelectedJobTheServerNoLongerHasIsLeftOut() throws Exception {
        prefs("Draralio_ConfigurePreference").edit().putString("jobId", "j-9").commit();

        assertEquals(2, openTab(R.id.nav_jobs).getAdapter().getItemCount());
        // After the one lookup for j-9 the list stays at the two active jobs.
        assertEquals(1, requests("jobs/j-9", null));
    }

    @Test
    public void aFailedFirstLoadShowsTheErrorAndItsRetryLoads() throws Exception {
        server.expireAccessTokens();
        AndroidKeyStoreProvider.clear();
        activity.findViewById(R.id.nav_jobs).performClick();
        idle();
        View state = activity.findViewById(R.id.state);
        // The retry button appears only once the failed load reports back, so it is awaited.
        await(() -> state.findViewById(R.id.state_action).getVisibility() == View.VISIBLE);
        assertEquals(context.getString(R.string.action_retry), text(state, R.id.state_action));

        logIn(AMIRA, AMIRA_PASSWORD);
        state.findViewById(R.id.state_action).performClick();

        assertEquals(2, loadedList().getAdapter().getItemCount());
        // After the retry the state view hides and the list shows the two active jobs.
        assertEquals(View.GONE, state.getVisibility());
    }

    @Test
    public void aFailedReloadKeepsTheSavedRowsAndSaysHowOldTheyAre() throws Exception {
        openTab(R.id.nav_jobs);
        server.expireAccessTokens();
        AndroidKeyStoreProvider.clear();

        // A new start of the screen: the saved page shows, then the network fails.
        activity.findViewById(R.id.nav_work).performClick();
        // The first openTab saved the page, and this second opening shows it before its own
        // request fails.
        RecyclerView list = openTab(R.id.nav_jobs);
        // The snackbar appears only once the failed request returns, after the saved rows are
        // already listed.
        await(() -> snackbar() != null);

        assertEquals(2, list.getAdapter().getItemCount());
        assertTrue(snackbar(), snackbar().startsWith("Showing saved data from"));
    }

    @Test
    public void backFromAJobTheListIsReloadedOnlyWhenOlderThanAMinute() throws Exception {
        RecyclerView list = openTab(R.id.nav_jobs);
        row(list, 0).performClick();
        idle();
        // Work on the detail selects the job; back shows the list with the new selection pinned,
        // without asking again since the page is under a minute old.
        activity.findViewById(R.id.btn_work).performClick();
        activity.getOnBackPressedDispatcher().onBackPressed();
        list = loadedList();

        assertEquals(context.getString(R.string.status_selected), text(row(list, 0), R.id.job_selected));
        assertEquals(1, requests("jobs", "page=1"));

        // Advancing the main looper 61 s makes the page older than a minute, so the next return
        // must reload it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        row(list, 1).performClick();
        idle();
        activity.getOnBackPressedDispatcher().onBackPressed();
        loadedList();
        await(() -> requests("jobs", "page=1") == 2);
    }

    @Test
    public void aPageThatArrivesWhileAJobIsOpenIsAskedForAgainAfterBack() throws Exception {
        RecyclerView list = openTab(R.id.nav_jobs);
        JobsFragment jobs = (JobsFragment) shown();
        View first = row(list, 0);
        // As if the server had a second page, asked for as the list's scroll does.
        jobs.totalPages = 2;
        jobs.loadNextPage();
        first.performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        idle();
        // activeCount reaching 0 means the page 2 request has finished while the detail is
        // showing.
        await(() -> RequestDispatcher.activeCount == 0);
        assertEquals(1, requests("jobs", "page=2"));

        activity.getOnBackPressedDispatcher().onBackPressed();
        loadedList();
        jobs.loadNextPage();
        // After back, the page that arrived while the detail showed is asked for again by the next
        // loadNextPage.
        await(() -> requests("jobs", "page=2") == 2);
    }
}
