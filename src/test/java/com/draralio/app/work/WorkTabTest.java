/*
 * Drives the Work tab of MainActivity with a session. open builds the activity and takes the
 * WorkFragment from its container, click, text and shown act on its views, and picker and pick
 * reach the PickerSheet it adds under the "pick" tag once the sheet's first page has loaded. The
 * tests cover the job, link and profile shown and kept in preferences, the captures waiting on the
 * phone, the keep-alive report, the start checklist, consent and the service start, and failures
 * handled with saved data or a retry. chooseLink writes the preferences the tab reads, so it comes
 * before open.
 */
package com.draralio.app.work;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.pm.PackageManager;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.draralio.app.R;
import com.draralio.app.Services.FloatingWidgetService;
import com.draralio.app.net.CommentSync;
import com.draralio.app.net.ScreenshotUpload;
import com.draralio.app.ui.MainActivity;
import com.draralio.app.ui.history.HistoryFragment;
import com.draralio.app.ui.work.PickerItem;
import com.draralio.app.ui.work.PickerSheet;
import com.draralio.app.ui.work.StartSheet;
import com.draralio.app.ui.work.WorkFragment;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

public class WorkTabTest extends WorkTest {

    /**
     * The controller is kept so that tests can pause and resume the activity, which makes the tab
     * read its state again.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private WorkFragment work;

    @Before
    public void loggedIn() throws Exception {
        logIn(AMIRA, AMIRA_PASSWORD);
    }

    @Test
    public void theTabShowsTheJobItsLinkTodaysProgressAndTheTasksOnOffer() throws Exception {
        chooseLink("j-1", "l-102", "Behind the scenes (post 2)");

        open();
        // work.link is set once the link has loaded, and the texts are read only after that.
        await(() -> work.link != null);

        assertEquals("Cedar Bakery: spring comments", text(R.id.work_job_title));
        assertEquals("Today: 1 of 10", text(R.id.work_today));
        assertEquals("Behind the scenes (post 2)", text(R.id.work_link_text));
        assertEquals("10 left", text(R.id.work_link_pill));
        assertEquals("No profile", text(R.id.work_profile_name));
        // The tasks row appears after its own request, possibly later than the link.
        await(() -> shown(R.id.work_tasks_row));
        assertEquals("1 posting task available", text(R.id.work_tasks_text));
        assertEquals("Start capture", text(R.id.btn_capture));
        assertFalse(shown(R.id.work_waiting_row));
    }

    @Test
    public void aPickedJobAsksForOneOfItsLinksAndBothAreKept() throws Exception {
        open();
        assertEquals("No job chosen", text(R.id.work_job_title));
        assertFalse(activity.findViewById(R.id.btn_pick_link).isEnabled());

        click(R.id.btn_pick_job);
        PickerSheet jobs = picker("job");
        // The ended job is left out.
        assertEquals(List.of("Cedar Bakery: spring comments", "Olive & Thyme: product reviews"), titles(jobs));
        // Picking a job opens the link picker for it at once, which the next line reads without
        // another click.
        pick(jobs, "Olive & Thyme: product reviews");

        pick(picker("link"), "Tasting video");

        // Both ids land in Draralio_ConfigurePreference, the same store CaptureServiceTest reads
        // postLinkId from.
        assertEquals("j-2", prefs("Draralio_ConfigurePreference").getString("jobId", null));
        assertEquals("l-202", prefs("Draralio_ConfigurePreference").getString("postLinkId", null));
        await(() -> work.link != null);
        assertEquals("Olive & Thyme: product reviews", text(R.id.work_job_title));
        assertEquals("Tasting video", text(R.id.work_link_text));
    }

    @Test
    public void aPickedProfileIsShownAndKept() throws Exception {
        open();
        click(R.id.btn_pick_profile);
        PickerSheet profiles = picker("profile");
        // The hidden profile is left out, the others follow "No profile" by name.
        assertEquals(List.of("No profile", "Amira H.", "Amira Haddad"), titles(profiles));

        pick(profiles, "Amira H.");

        assertEquals("Amira H.", text(R.id.work_profile_name));
        assertEquals("pf-2", prefs("Draralio_ConfigurePreference").getString("profileId", null));
    }

    @Test
    public void theCapturesWaitingOnThePhoneAreCountedAndOpenTheWaitingList() throws Exception {
        chooseLink("j-1", "l-102", "Behind the scenes (post 2)");
        byte[] png = "a captured screen".getBytes(StandardCharsets.UTF_8);
        // The Comment draft keeps its link, while the Post draft has postLink cleared, so it
        // counts both as waiting and as needing a link: 2 waiting, 1 needing a link.
        CommentSync.saveCommentLocally(context, png, CommentSync.buildDraft(context, "Comment"));
        // A Post capture is kept without the link of the post until it is given (CommentSync.save).
        ScreenshotUpload post = CommentSync.buildDraft(context, "Post");
        post.postLink = null;
        CommentSync.saveCommentLocally(context, png, post);

        open();
        await(() -> shown(R.id.work_waiting_row));

        assertEquals("2 captures waiting on the phone · 1 needs a post link", text(R.id.work_waiting_text));
        click(R.id.work_waiting_row);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof HistoryFragment);
    }

    @Test
    public void aCaptureThePhoneStoppedIsReportedAndLeadsToTheKeepAliveSteps() throws Exception {
        // A guard flag left running makes the tab show the keep-alive entry. Opening that sheet
        // clears the report, so the entry hides and stopped_by_phone reads false even against a
        // default of true.
        prefs("draralio_capture_guard").edit().putBoolean("running", true).putInt("version", 22).commit();

        open();
        assertTrue(shown(R.id.work_keep_alive));
        click(R.id.work_keep_alive);

        StartSheet sheet = (StartSheet) work.getChildFragmentManager().findFragmentByTag("keep_alive");
        assertEquals(View.VISIBLE, sheet.rows[0].getVisibility());
        assertEquals(View.GONE, sheet.rows[2].getVisibility());
        assertEquals(View.GONE, sheet.startButton.getVisibility());
        assertFalse(shown(R.id.work_keep_alive));
        assertFalse(prefs("draralio_capture_guard").getBoolean("stopped_by_phone", true));
    }

    @Test
    public void startGoesThroughTheChecklistWhileTheFloatingButtonIsNotAllowed() throws Exception {
        chooseLink("j-1", "l-102", "Behind the scenes (post 2)");
        open();
        click(R.id.btn_capture);
        StartSheet sheet = (StartSheet) work.getChildFragmentManager().findFragmentByTag("start");
        // Start stays disabled while any step is undone; here, drawing over other apps is not
        // allowed.
        assertFalse(sheet.startButton.isEnabled());

        sheet.stepButtons[2].performClick();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(activity).getNextStartedActivity().getAction());
        ShadowSettings.setCanDrawOverlays(true);
        // Pausing and resuming makes the sheet check the steps again after the settings visit, and
        // the overlay step's button then hides.
        controller.pause().resume();
        assertEquals(View.GONE, sheet.stepButtons[2].getVisibility());
        sheet.startButton.performClick();
        idle();

        // With the checklist done, Start asks for the screen-capture consent by starting the
        // system activity for a result.
        assertTrue(shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName()
                .endsWith("MediaProjectionPermissionActivity"));
    }

    @Test
    public void theNotificationStepAsksOnceThenOpensTheSettings() throws Exception {
        shadowOf(context.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        chooseLink("j-1", "l-102", "Behind the scenes (post 2)");
        open();
        click(R.id.btn_capture);
        StartSheet sheet = (StartSheet) work.getChildFragmentManager().findFragmentByTag("start");

        sheet.stepButtons[3].performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, asked.requestedPermissions[0]);
        // The denial is delivered to the activity and reaches the sheet, which records that it has
        // asked. A second press then shows a toast and opens the app's notification settings
        // instead of asking again.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED});
        assertTrue(sheet.permissionsRequested);

        sheet.stepButtons[3].performClick();
        assertEquals("Turn on notifications for the app in settings", ShadowToast.getTextOfLatestToast());
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void theGrantedConsentStartsTheCaptureServiceAndStopEndsIt() throws Exception {
        chooseLink("j-1", "l-102", "Behind the scenes (post 2)");
        // checklistDone lets Start go straight to the consent.
        checklistDone();
        open();

        click(R.id.btn_capture);
        Intent consent = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Feeding back the granted result makes the tab start FloatingWidgetService with
        // resultCode. The service is then built from that intent, so the button can reflect that
        // it is running.
        shadowOf(activity).receiveResult(consent, Activity.RESULT_OK, granted());
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(Activity.RESULT_OK, start.getIntExtra("resultCode", 0));
        ServiceController<FloatingWidgetService> service =
                Robolectric.buildService(FloatingWidgetService.class, start).create().startCommand(0, 1);
        assertEquals("Stop capture", text(R.id.btn_capture));

        // Stop sends a stop to FloatingWidgetService; once the service is destroyed, the button
        // reads Start capture again.
        click(R.id.btn_capture);
        assertEquals(FloatingWidgetService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        assertEquals("Start capture", text(R.id.btn_capture));
    }

    // ---- rules and error paths

    @Test
    public void aRefusedConsentStartsNothing() throws Exception {
        chooseLink("j-1", "l-102", "Behind the scenes (post 2)");
        checklistDone();
        open();
        click(R.id.btn_capture);

        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                Activity.RESULT_CANCELED, null);
        idle();

        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        assertEquals("Capture was not allowed", snackbar());
    }

    @Test
    public void startWithoutALinkAsksForTheLinkFirst() throws Exception {
        // With the link cleared, Start shows a snackbar and opens the link picker instead of
        // asking for consent.
        chooseLink("j-1", "", null);
        checklistDone();
        open();
        click(R.id.btn_capture);

        await(() -> "Choose a post link first".equals(snackbar()));
        assertEquals("link", picker("link").mode);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void jobsThatCannotBeWorkedAreMarkedAndCannotBePicked() throws Exception {
        // Clearing teamId leaves this user without a team, so the team-only job cannot be worked,
        // and j-3 is shown with the ended-job warning.
        prefs("Draralio_UserPreferences").edit().putString("teamId", "").commit();
        chooseLink("j-3", "", null);
        open();
        await(() -> work.job != null);
        assertEquals("This job has ended.", text(R.id.work_job_warning));

        click(R.id.btn_pick_job);
        PickerSheet jobs = picker("job");
        // Position 1 holds the team-only job. Its row is disabled, and performClick returning
        // false shows that no click listener is set on it.
        PickerItem team = jobs.adapter.items.get(1);
        assertEquals("This job is for teams. Join a team to work on it.", team.warning);
        View row = row(jobs, 1);
        assertFalse(row.isEnabled());
        assertFalse(row.performClick());
    }

    @Test
    public void fullLinksComeLastAndCannotBePicked() throws Exception {
        chooseLink("j-1", "", null);
        open();
        click(R.id.btn_pick_link);
        PickerSheet links = picker("link");

        List<PickerItem> items = links.adapter.items;
        // Full links are sorted to the end with no action, so picking one does nothing; l-102
        // comes first.
        assertEquals("Launch announcement (post 1)", items.get(items.size() - 1).title);
        assertNull(items.get(items.size() - 1).action);
        assertEquals("Behind the scenes (post 2)", items.get(0).title);

        // Scrolled near its end, the list asks for the next page.
        ((RecyclerView) links.requireView().findViewById(R.id.picker_list)).scrollBy(0, 10_000);
        await(() -> items.size() == 25);
    }

    @Test
    public void aFailedReloadKeepsTheSavedCopyAndSaysHowOldItIs() throws Exception {
        chooseLink("j-1", "l-102", "Behind the scenes (post 2)");
        open();
        await(() -> work.link != null);
        // Expiring the tokens and clearing the key store make the next reload fail. On resume, the
        // tab keeps its saved copy and reports its age in a snackbar.
        server.expireAccessTokens();
        standin.AndroidKeyStoreProvider.clear();

        controller.pause().resume();
        await(() -> snackbar() != null);

        assertTrue(snackbar(), snackbar().startsWith("Showing saved data from"));
        assertEquals("Cedar Bakery: spring comments", text(R.id.work_job_title));
        assertEquals("10 left", text(R.id.work_link_pill));

        // A link chosen meanwhile (the bubble's Next link) is not shown with the counts of the one kept.
        chooseLink("j-1", "l-101", "Launch announcement (post 1)");
        controller.pause().resume();
        assertEquals("Launch announcement (post 1)", text(R.id.work_link_text));
        assertFalse(shown(R.id.work_link_pill) || shown(R.id.work_link_stats));
    }

    @Test
    public void aPickerThatCouldNotLoadOffersARetry() throws Exception {
        open();
        server.expireAccessTokens();
        standin.AndroidKeyStoreProvider.clear();
        click(R.id.btn_pick_profile);
        // The sheet is looked up directly because picker waits for a loaded page, and none arrives
        // here.
        PickerSheet profiles = (PickerSheet) work.getChildFragmentManager().findFragmentByTag("pick");
        await(() -> !profiles.loading);
        assertEquals(View.VISIBLE, profiles.stateView.actionButton.getVisibility());

        // After logging in again, the state view's retry loads the list, and the state view hides.
        logIn(AMIRA, AMIRA_PASSWORD);
        profiles.stateView.actionButton.performClick();
        await(() -> profiles.adapter.getItemCount() > 1);
        assertEquals(View.GONE, profiles.stateView.getVisibility());
    }

    // ---- helpers

    /** Every step of the start checklist is done on this phone. */
    private void checklistDone() {
        ShadowSettings.setCanDrawOverlays(true);
        // The overlay permission and the battery optimisation exemption cover the steps that Start
        // checks in these tests.
        shadowOf(context.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(context.getPackageName(), true);
    }

    private void open() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Right after setup, the Work tab is the fragment that fills the container.
        work = (WorkFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private boolean shown(int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private String snackbar() {
        TextView text = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        // The snackbar text view exists only while a snackbar is shown, so null means none is
        // shown.
        return text == null ? null : text.getText().toString();
    }

    /** The picker the Work tab shows, once its first page is in. */
    private PickerSheet picker(String mode) throws InterruptedException {
        idle();
        PickerSheet sheet = (PickerSheet) work.getChildFragmentManager().findFragmentByTag("pick");
        assertEquals(mode, sheet.mode);
        // currentPage above 0 with loading false marks the first page as received.
        await(() -> sheet.currentPage > 0 && !sheet.loading);
        return sheet;
    }

    private static List<String> titles(PickerSheet sheet) {
        return sheet.adapter.items.stream().map(item -> item.title).collect(Collectors.toList());
    }

    private void pick(PickerSheet sheet, String title) {
        // A title that is not listed gives −1, and row then finds no holder at that position.
        row(sheet, titles(sheet).indexOf(title)).performClick();
        idle();
    }

    /** The row at the position, scrolled into the sheet's list. */
    private View row(PickerSheet sheet, int position) {
        RecyclerView list = sheet.requireView().findViewById(R.id.picker_list);
        // A view holder exists only once its position is laid out, hence the scroll and a short
        // idle before looking it up.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
