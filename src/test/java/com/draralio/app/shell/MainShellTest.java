/*
 * Tests MainActivity once logged in: tab switching, pushed screens with Up and back, the loading
 * bar, the offline banner, the history badge and upload scheduling, the periodic telemetry work,
 * the update check, the messaging token request, and spotting a capture the system killed. @Before
 * logs in and saves a picked job and post link. launch builds and sets up a new activity and then
 * idles, so work posted during creation has run. The helpers tap, push and back act on the current
 * main and idle afterwards, so assertions see a settled fragment state.
 */
package com.draralio.app.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.DialogFragment;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.draralio.app.R;
import com.draralio.app.net.CommentSync;
import com.draralio.app.net.RequestDispatcher;
import com.draralio.app.net.Telemetry;
import com.draralio.app.ui.MainActivity;
import com.draralio.app.ui.history.HistoryFragment;
import com.draralio.app.ui.jobs.JobsFragment;
import com.draralio.app.ui.more.MessagesFragment;
import com.draralio.app.ui.more.MoreFragment;
import com.draralio.app.ui.work.WorkFragment;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;


public class MainShellTest extends ShellTest {

    /**
     * Replaced by every launch or recreate; the helpers always act on the latest instance.
     */
    private MainActivity main;

    @Before
    public void loggedIn() throws Exception {
        logIn(AMIRA, AMIRA_PASSWORD);
        // What the Work tab saves when a job and one of its links are picked.
        prefs("Draralio_ConfigurePreference").edit().putString("jobId", "j-1").putString("postLinkId", "l-102")
                .putString("postLink", "https://www.facebook.com/groups/dz.deals/posts/102").commit();
    }

    @Test
    public void theTabsSwitchTheRootScreen() {
        launch();
        // Work is the starting tab, and each selection swaps the root fragment in place.
        assertTrue(shown(main) instanceof WorkFragment);
        tap(R.id.nav_jobs);
        assertTrue(shown(main) instanceof JobsFragment);
        tap(R.id.nav_history);
        assertTrue(shown(main) instanceof HistoryFragment);
        tap(R.id.nav_more);
        assertTrue(shown(main) instanceof MoreFragment);
        tap(R.id.nav_work);
        assertTrue(shown(main) instanceof WorkFragment);
    }

    @Test
    public void upShowsOverAPushedScreenAlsoAfterTurningAndGoesBack() {
        // The controller is kept so the activity can be recreated, as when the phone turns.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        tap(R.id.nav_more);
        push();
        assertTrue(upShown());

        // After recreation, the pushed messages screen, the selected tab and the Up arrow must all
        // be restored.
        main = controller.recreate().get();
        idle();
        assertTrue(shown(main) instanceof MessagesFragment);
        assertEquals(R.id.nav_more, main.bottomNav.getSelectedItemId());
        assertTrue(upShown());

        // Up through the home menu item pops back to the tab's root and hides the arrow again.
        shadowOf(main).clickMenuItem(android.R.id.home);
        idle();
        assertTrue(shown(main) instanceof MoreFragment);
        assertFalse(upShown());
    }

    @Test
    public void reselectingATabReturnsToItsRoot() {
        launch();
        tap(R.id.nav_more);
        push();
        push();

        // Reselecting the current tab pops both pushed screens, leaving the back stack empty.
        tap(R.id.nav_more);

        assertTrue(shown(main) instanceof MoreFragment);
        assertEquals(0, main.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void backPopsThenReturnsToWorkThenCloses() {
        launch();
        tap(R.id.nav_jobs);
        push();

        // The first back pops the pushed screen, the second switches from Jobs to Work, and only
        // the third, on Work, finishes the activity.
        back();
        assertTrue(shown(main) instanceof JobsFragment);
        back();
        assertTrue(shown(main) instanceof WorkFragment);
        assertEquals(R.id.nav_work, main.bottomNav.getSelectedItemId());
        assertFalse(main.isFinishing());
        back();
        assertTrue(main.isFinishing());
    }

    @Test
    public void theLoadingBarShowsWhileARequestIsAnswered() throws Exception {
        launch();
        View bar = main.findViewById(R.id.loading_bar);
        assertEquals(View.INVISIBLE, bar.getVisibility());
        // The stand-in answers nothing while its lock is held.
        synchronized (server) {
            // The Jobs tab sends a request that cannot be answered while the lock is held, so
            // after idling the bar must be visible.
            tap(R.id.nav_jobs);
            idleFor(300);
            assertEquals(View.VISIBLE, bar.getVisibility());
        }
        // Once the lock is released, the test waits for the dispatcher's active count to reach
        // zero, then idles longer so a delayed hide of the bar has run.
        await(() -> RequestDispatcher.activeCount == 0);
        idleFor(1000);
        assertEquals(View.INVISIBLE, bar.getVisibility());
    }

    @Test
    public void offlineTheBannerCountsTheWaitingCapturesAndGoesWhenOnline() {
        // Two queued captures give the count the banner must show.
        queueCaptures(2);
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With every network removed, the activity starts offline.
        shadowOf(cm).clearAllNetworks();
        launch();
        TextView banner = main.findViewById(R.id.offline_banner);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals("You are offline. 2 screenshots wait to upload.", banner.getText().toString());

        // The capabilities carry both INTERNET and VALIDATED and are handed to every registered
        // callback as a change on network 1.
        NetworkCapabilities validated = ShadowNetworkCapabilities.newInstance();
        shadowOf(validated).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(validated).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(cm).getNetworkCallbacks().forEach(c -> c.onCapabilitiesChanged(ShadowNetwork.newInstance(1), validated));
        idle();
        assertEquals(View.GONE, banner.getVisibility());

        // Losing the network shows the banner again, so the activity follows changes in both
        // directions.
        shadowOf(cm).getNetworkCallbacks().forEach(c -> c.onLost(ShadowNetwork.newInstance(1)));
        idle();
        assertEquals(View.VISIBLE, banner.getVisibility());
    }

    @Test
    public void theHistoryBadgeCountsTheWaitingCapturesAndTheirUploadIsScheduled() throws Exception {
        queueCaptures(3);
        launch();
        // The badge is set asynchronously, so the test waits for it before reading its number.
        await(() -> main.bottomNav.getBadge(R.id.nav_history) != null);
        assertEquals(3, main.bottomNav.getBadge(R.id.nav_history).getNumber());
        // Waiting captures also enqueue the unique upload-offline-queue work.
        List<WorkInfo> upload = WorkManager.getInstance(context).getWorkInfosForUniqueWork("upload-offline-queue").get();
        assertEquals(WorkInfo.State.ENQUEUED, upload.get(0).getState());

        // "Delete all" on the waiting list.
        CommentSync.clearAll(context);
        // Clearing the queue removes the badge instead of leaving it at zero.
        await(() -> main.bottomNav.getBadge(R.id.nav_history) == null);
    }

    @Test
    public void theDailyTelemetryIsKeptAsOneUniquePeriodicWork() throws Exception {
        launch();
        launch();

        List<WorkInfo> work = WorkManager.getInstance(context).getWorkInfosForUniqueWork("telemetry").get();
        // Two launches still leave one telemetry work item, repeating every 24 * 3600000 ms, which
        // is one day.
        assertEquals(1, work.size());
        assertEquals(24 * 3600_000L, work.get(0).getPeriodicityInfo().getRepeatIntervalMillis());
    }

    @Test
    public void theUpdateIsCheckedOncePerProcessAndTheSameVersionPromptsNothing() throws Exception {
        launch();
        launch();
        // The executor is cast so the test can wait until every submitted task has completed.
        ThreadPoolExecutor requests = (ThreadPoolExecutor) RequestDispatcher.executor;
        await(() -> requests.getCompletedTaskCount() == requests.getTaskCount());

        // Two launches in one process make a single app/latest request, and an answer for the same
        // version shows no update dialog.
        assertEquals(1, server.requests().stream().filter(r -> r.path().endsWith("app/latest")).count());
        assertNull(main.getSupportFragmentManager().findFragmentByTag("update"));
    }

    @Test
    public void aNewerVersionIsPromptedAndOneNoLongerSupportedCannotBeDismissed() throws Exception {
        // By this test's name, the server's answer makes the app's version outdated and no longer
        // supported, so the prompt must not be cancelable.
        server.setLatestApp(23, 23);
        launch();
        ThreadPoolExecutor requests = (ThreadPoolExecutor) RequestDispatcher.executor;
        await(() -> requests.getCompletedTaskCount() == requests.getTaskCount());
        // The extra idle lets the dialog fragment be committed after the response is handled.
        idle();

        DialogFragment prompt = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("update");
        assertNotNull(prompt);
        assertFalse(prompt.isCancelable());
    }

    @Test
    public void theTokenRequestFailsWithoutHarm() throws Exception {
        launch();
        // Firebase answers every caller of the request under way alike.
        Task<String> asked = FirebaseMessaging.getInstance().getToken();
        // The token request fails here; the activity must survive that and store no FCMToken.
        await(asked::isComplete);
        assertFalse(asked.isSuccessful());
        assertFalse(main.isFinishing());
        assertFalse(prefs("Chombuk_ApplicationPreferences").contains("FCMToken"));
    }

    @Test
    public void aCaptureTheSystemKilledIsCountedOnlyForThisVersion() {
        SharedPreferences guard = prefs("draralio_capture_guard");
        // A running flag left set before launch stands for a capture that never stopped cleanly.
        guard.edit().putBoolean("running", true).commit();
        launch();
        // Launch clears the flag, records stopped_by_phone, and counts capture_killed once.
        assertFalse(guard.getBoolean("running", true));
        assertTrue(guard.getBoolean("stopped_by_phone", false));
        assertEquals(1, Telemetry.metrics.get("capture_killed")[0]);

        // With a stored version of 21, the leftover flag is not counted: stopped_by_phone is reset
        // and the counter stays at 1.
        guard.edit().putBoolean("running", true).putInt("version", 21).commit();
        launch();
        assertFalse(guard.getBoolean("stopped_by_phone", true));
        assertEquals(1, Telemetry.metrics.get("capture_killed")[0]);
    }

    /**
     * Calling it twice models a second launch in the same process.
     */
    private void launch() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
    }

    private void queueCaptures(int count) {
        for (int i = 0; i < count; i++) {
            // Each pass queues one capture with a single byte of image data and a Comment draft.
            CommentSync.saveCommentLocally(context, new byte[] {1}, CommentSync.buildDraft(context, "Comment"));
        }
    }

    private void tap(int item) {
        main.findViewById(item).performClick();
        idle();
    }

    private void push() {
        // Pushes a MessagesFragment over the current tab's root, as a screen opening a subscreen
        // would.
        main.showFragment(new MessagesFragment());
        idle();
    }

    private void back() {
        main.getOnBackPressedDispatcher().onBackPressed();
        idle();
    }

    /**
     * True while the action bar shows the Up arrow.
     */
    private boolean upShown() {
        return (main.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0;
    }
}
