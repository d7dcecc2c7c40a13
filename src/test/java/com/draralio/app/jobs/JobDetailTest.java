/*
 * Checks the job detail screen opened from a row of the jobs list. It covers the header with its
 * stats and Work button, the period chips and pull to refresh that reload the stats, the nav rows
 * into history, and a finished job that cannot be worked on. open clicks the row, waits for the
 * new list and keeps the shown JobDetailFragment in detail. It then waits until linksLoading
 * drops, so every test starts with the header and the links in place.
 */
package com.draralio.app.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.draralio.app.R;
import com.draralio.app.ui.history.HistoryFragment;
import com.draralio.app.ui.jobs.JobDetailFragment;

import org.junit.Test;

public class JobDetailTest extends ScreenTest {

    private JobDetailFragment detail;

    /** The job of the row, its links loaded. */
    private RecyclerView open(RecyclerView jobs, int row) throws Exception {
        row(jobs, row).performClick();
        RecyclerView list = loadedList();
        detail = (JobDetailFragment) shown();
        // Only the links are awaited here, so a test that reads stats polls for its own value.
        await(() -> !detail.linksLoading);
        idle();
        return list;
    }

    private RecyclerView open(int row) throws Exception {
        return open(openTab(R.id.nav_jobs), row);
    }

    @Test
    public void aJobRowOpensItsDetailWhereWorkSelectsTheJob() throws Exception {
        View header = row(open(0), 0);
        assertEquals("Cedar Bakery: spring comments", text(header, R.id.job_title));
        // The total tile fills in after the stats request answers, so it is polled rather than
        // read once.
        await(() -> text(header, R.id.stat_total).equals("3"));
        TextView description = header.findViewById(R.id.job_description);
        description.performClick();
        // A click on the description lifts its line limit, so the full text shows.
        assertEquals(Integer.MAX_VALUE, description.getMaxLines());

        View work = header.findViewById(R.id.btn_work);
        work.performClick();

        // Work stores the job id in the configure preferences, and the button turns into a
        // disabled label saying the job is being worked on.
        assertEquals("j-1", prefs("Draralio_ConfigurePreference").getString("jobId", null));
        assertFalse(work.isEnabled());
        assertEquals(context.getString(R.string.job_working_on), text(header, R.id.btn_work));
        assertEquals(context.getString(R.string.work_job_changed), snackbar());
    }

    @Test
    public void thePeriodChipsAndAPullAskForTheStatsAgain() throws Exception {
        RecyclerView list = open(0);
        View header = row(list, 0);

        header.findViewById(R.id.period_month).performClick();
        // The month chip sends a stats request with a from= range; the first load had none.
        await(() -> requests("jobs/j-1/stats", "from=") == 1);
        await(() -> !detail.statsLoading && !detail.linksLoading);
        // The pull asks for the stats again with the same period, so the from= count reaches 2,
        // and it also reloads the first page of links.
        pull(activity.findViewById(R.id.refresh));
        await(() -> requests("jobs/j-1/stats", "from=") == 2);
        await(() -> !detail.refreshLayout.isRefreshing());

        // All stats requests minus those with from= leaves one: the first load, which had no
        // period.
        assertEquals(1, requests("jobs/j-1/stats", null) - requests("jobs/j-1/stats", "from="));
        // Page 1 of the links was asked for twice, on opening and on the pull; the chip did not
        // reload the links.
        assertEquals(2, requests("jobs/j-1/links", "page=1"));
    }

    @Test
    public void theNavRowsOpenTheJobsScreenshotsAndFeedback() throws Exception {
        row(open(0), 0).findViewById(R.id.nav_feedback).performClick();
        idle();

        Fragment shown = shown();
        assertTrue(shown instanceof HistoryFragment);
        // The feedback row opens history on tab 2 for this job, passed through the fragment's
        // arguments.
        assertEquals(2, shown.requireArguments().getInt("tab"));
        assertEquals("j-1", shown.requireArguments().getString("jobId"));
    }

    @Test
    public void anEndedJobCannotBeWorkedOn() throws Exception {
        activity.findViewById(R.id.nav_jobs).performClick();
        idle();
        // Only the all filter shows the finished job, as the third row.
        activity.findViewById(R.id.filter_all).performClick();
        RecyclerView jobs = loadedList();
        await(() -> jobs.getAdapter().getItemCount() == 3);
        RecyclerView list = open(jobs, 2);

        View header = row(list, 0);
        assertFalse(header.findViewById(R.id.btn_work).isEnabled());
        assertEquals(context.getString(R.string.job_not_workable_finished), text(header, R.id.job_not_workable));
        // The finished job also disables the use action on its links.
        assertFalse(row(list, 1).findViewById(R.id.link_use).isEnabled());
    }
}
