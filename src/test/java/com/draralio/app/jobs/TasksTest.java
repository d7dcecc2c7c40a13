/*
 * Robolectric tests for the posting-task list opened from the Work tab. They check the switch
 * between available tasks and the user's own, releasing a reserved task from its row, a release
 * the server refuses, the empty state once the only open task is claimed, and the saved copy shown
 * offline. The @Before method leaves `list` bound to the loaded list, and each test starts from
 * it.
 */
package com.draralio.app.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.draralio.app.R;
import com.draralio.app.net.DraralioApi;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import standin.AndroidKeyStoreProvider;

/** Amira's posting tasks: st-1 open, st-2 reserved by her, st-3 approved. */
public class TasksTest extends ScreenTest {

    /**
     * The list on screen. The offline test reassigns it after reopening the screen.
     */
    private RecyclerView list;

    @Before
    public void tasksOpened() throws Exception {
        // The row appears only once the Work tab has loaded, so the setup waits before clicking
        // it.
        View tasksRow = activity.findViewById(R.id.work_tasks_row);
        await(() -> tasksRow.getVisibility() == View.VISIBLE);
        tasksRow.performClick();
        list = loadedList();
    }

    private void showMine() throws InterruptedException {
        activity.findViewById(R.id.filter_mine).performClick();
        // One scope=mine request and two rows mean the mine list has replaced the available one.
        // The extra idle binds the new rows.
        await(() -> requests("seeding/tasks", "scope=mine") == 1 && list.getAdapter().getItemCount() == 2);
        idle();
    }

    private void confirmRelease() {
        // The first row's action button asks for confirmation; the release runs only after the
        // positive button is clicked.
        row(list, 0).findViewById(R.id.shot_action).performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void theWorkTabOpensTheAvailableTasksAndTheChipShowsMine() throws Exception {
        // One task is on offer; its row has no action, since only reserved rows offer a release.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Home Cooks Club", text(row(list, 0), R.id.shot_type));
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.shot_action).getVisibility());

        showMine();

        assertEquals("Mediterranean Kitchen", text(row(list, 0), R.id.shot_type));
        // The mine list holds the reserved task first and the approved one second.
        assertEquals(context.getString(R.string.task_status_reserved), text(row(list, 0), R.id.shot_status));
        assertEquals(context.getString(R.string.task_status_approved), text(row(list, 1), R.id.shot_status));
    }

    @Test
    public void aReservedTaskIsReleasedFromItsRow() throws Exception {
        showMine();
        // Saves a live claim for the task being released, so the test can check that the release
        // erases it.
        prefs("active_posting_task").edit().putString("taskId", "st-2").putString("userId", "u-1")
                .putString("claimExpiresAt", "2999-01-01T10:00:00Z").commit();

        confirmRelease();
        // The released task leaves the mine list, leaving only the approved one.
        await(() -> list.getAdapter().getItemCount() == 1);

        assertEquals(1, requests("seeding/tasks/st-2/release", null));
        assertEquals("Bread Lovers", text(row(list, 0), R.id.shot_type));
        // A successful release also removes the kept claim.
        assertNull(prefs("active_posting_task").getString("taskId", null));
        assertEquals(context.getString(R.string.task_released), snackbar());
    }

    @Test
    public void aRefusedReleaseSaysWhyAndKeepsTheRow() throws Exception {
        showMine();
        // Released meanwhile on another screen.
        DraralioApi.releaseSeedingTask(context, "st-2");

        confirmRelease();
        await(() -> snackbar() != null);

        // The server's refusal message is shown as it is, and the row stays in place.
        assertEquals("This task is not claimed by you.", snackbar());
        assertEquals(2, list.getAdapter().getItemCount());
        View release = row(list, 0).findViewById(R.id.shot_action);
        assertEquals(View.VISIBLE, release.getVisibility());
        // No busy marker is left on the button after the refusal.
        assertNull(release.getTag(R.id.busy_icon));
    }

    @Test
    public void theListSaysSoWhenNoTaskIsLeftToTake() throws Exception {
        row(list, 0).performClick();
        idle();
        View claim = activity.findViewById(R.id.btn_open_group);
        // The claim button is enabled only once the detail has loaded.
        await(claim::isEnabled);
        claim.performClick();
        // The second request to the task's path is the claim.
        await(() -> requests("seeding/tasks/st-1", null) == 2);
        activity.getOnBackPressedDispatcher().onBackPressed();
        idle();

        View state = activity.findViewById(R.id.state);
        // Coming back reloads the first page, so a second pageSize=20 request is followed by the
        // empty state, because the only open task is now claimed.
        await(() -> requests("seeding/tasks", "pageSize=20") == 2 && state.findViewById(R.id.state_title).isShown());
        assertEquals(context.getString(R.string.tasks_empty_title), text(state, R.id.state_title));
        assertEquals(context.getString(R.string.tasks_empty_body), text(state, R.id.state_message));
    }

    @Test
    public void offlineTheSavedTasksShowAndAPullEndsItsSpinner() throws Exception {
        // Back on the Work tab, access is broken so that reopening the list cannot reach the
        // server.
        activity.getOnBackPressedDispatcher().onBackPressed();
        idle();
        server.expireAccessTokens();
        AndroidKeyStoreProvider.clear();
        activity.findViewById(R.id.work_tasks_row).performClick();
        list = loadedList();
        await(() -> snackbar() != null);
        // The failed load falls back to the saved list and says so. The message is passed to the
        // assertion so a failure shows its text.
        assertTrue(snackbar(), snackbar().startsWith("Showing saved data from"));

        SwipeRefreshLayout refresh = activity.findViewById(R.id.refresh);
        pull(refresh);
        // A pull that fails again must still stop the spinner; the saved row stays.
        await(() -> !refresh.isRefreshing());
        assertEquals(1, list.getAdapter().getItemCount());
    }
}
