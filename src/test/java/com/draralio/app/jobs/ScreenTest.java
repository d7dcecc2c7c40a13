/*
 * Gives the jobs tests a started MainActivity for a logged-in user, and helpers to drive it under
 * Robolectric. Before each test the snackbar singleton is dropped, animator durations are set to
 * 0, the user logs in, and the activity is built and idled. After each test the singleton is
 * dropped again and the scale is restored to 1. The helpers idle the main looper between steps,
 * wait for lists to hold rows, fetch rows and texts, read the snackbar, fire a pull to refresh,
 * and count requests the server saw by path and query.
 */
package com.draralio.app.jobs;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.draralio.app.AppTest;
import com.draralio.app.R;
import com.draralio.app.ui.MainActivity;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

/** The main screen of a logged-in user, reached as the app starts it, and what the screens show. */
public abstract class ScreenTest extends AppTest {

    protected MainActivity activity;

    @Before
    public void started() throws Exception {
        // Runs before the login too, so a snackbar manager left by an earlier test cannot act on
        // the new activity.
        forgetSnackbars();
        // As for UI tests on a phone: "Remove animations", so spinners don't run the test clock on.
        animations(0);
        logIn(AMIRA, AMIRA_PASSWORD);
        // setup takes the activity through create, start and resume so its fragments exist before
        // idle runs the work they posted.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
    }

    /** Material's snackbar queue is a process-wide singleton: a new process starts without one. */
    @After
    public void forgetSnackbars() throws Exception {
        Field manager = Class.forName("com.google.android.material.snackbar.SnackbarManager")
                .getDeclaredField("snackbarManager");
        manager.setAccessible(true);
        // The field is static, so set takes a null target; the next snackbar then creates a fresh
        // manager.
        manager.set(null, null);
        animations(1);
    }

    private void animations(float scale) {
        // ANIMATOR_DURATION_SCALE is a global setting, and 0 makes animators finish at once.
        Settings.Global.putFloat(context.getContentResolver(), Settings.Global.ANIMATOR_DURATION_SCALE, scale);
    }

    protected static void idle() {
        // Runs every task already due on the main looper but not delayed ones; the tests advance
        // time with idleFor for those.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the bottom navigation's item and waits for the tab's list. */
    protected RecyclerView openTab(int item) throws InterruptedException {
        activity.findViewById(item).performClick();
        return loadedList();
    }

    /** The list now on screen, once it holds rows. */
    protected RecyclerView loadedList() throws InterruptedException {
        idle();
        RecyclerView list = activity.findViewById(R.id.list);
        // isComputingLayout is checked too, so that rows are not fetched in the middle of a layout
        // pass.
        await(() -> list.getAdapter().getItemCount() > 0 && !list.isComputingLayout());
        idle();
        return list;
    }

    /** The row at the adapter position, scrolled into view. */
    protected static View row(RecyclerView list, int position) {
        // A row off screen has no view holder; scrolling and idling first lets the list bind it,
        // otherwise the assertion fails naming the position.
        list.scrollToPosition(position);
        idle();
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("no row " + position, holder);
        return holder.itemView;
    }

    protected Fragment shown() {
        // The fragment in fragment_container is the screen now shown, such as a list or a job
        // detail.
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The text of the snackbar on screen, or null. */
    protected String snackbar() {
        idle();
        TextView text = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        // Null when no snackbar is on screen, which tests poll for.
        return text == null ? null : text.getText().toString();
    }

    /**
     * The list is pulled down far enough to refresh. The layout calls its listener once the
     * spinner's view animation ends, which needs drawing that Robolectric does not do: the listener
     * is called as the layout would then call it.
     */
    protected static void pull(SwipeRefreshLayout layout) throws Exception {
        // mListener is private, so it is read by reflection.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // The spinner is switched on first, as a real pull leaves it showing before the listener
        // runs.
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        idle();
    }

    protected long requests(String path, String query) {
        // A request counts when its path ends in a slash plus path, so "jobs" does not match
        // "/jobs/j-1". The query matches as a substring, and a null query counts every request to
        // the path: path jobs/j-1/stats with from= counts only stats requests that carry a period.
        return server.requests().stream().filter(r -> r.path().endsWith("/" + path)
                && (query == null || (r.query() != null && r.query().contains(query)))).count();
    }
}
