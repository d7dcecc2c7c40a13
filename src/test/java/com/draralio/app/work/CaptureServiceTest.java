/*
 * Exercises the floating capture service. start builds the service with the consent result, as the
 * Work tab does, and waits for its capturer. tap and capture drive the bubble and its menu, and
 * shot posts a frame on the capturer's surface so that a screenshot exists when the capture's
 * delay ends. The tests check the overlay, the foreground notification, uploads for the chosen job
 * and link, repeat detection, the notification buttons relayed by ScreenshotTriggerActivity, and
 * stopping. Most waits poll the StatusTracker counters or the latest toast.
 */
package com.draralio.app.work;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.draralio.app.Activity.ScreenshotTriggerActivity;
import com.draralio.app.R;
import com.draralio.app.Services.FloatingWidgetService;
import com.draralio.app.net.CommentSync;
import com.draralio.app.net.Telemetry;
import com.draralio.app.ui.PostLinkActivity;

import app.overlay.StatusTracker;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import standin.ServerData;

public class CaptureServiceTest extends WorkTest {

    /**
     * controller stays null until start or a test builds the service; stopped reads it to decide
     * whether anything needs destroying.
     */
    private ServiceController<FloatingWidgetService> controller;
    private FloatingWidgetService service;

    @Before
    public void linkChosen() throws Exception {
        logIn(AMIRA, AMIRA_PASSWORD);
        chooseLink("j-1", "l-102", "Behind the scenes (post 2)");
    }

    @After
    public void stopped() {
        // The service is destroyed only while its work thread still runs, so a service a test
        // already destroyed is not destroyed again.
        if (controller != null && service.workThread.isAlive()) {
            controller.destroy();
        }
    }

    @Test
    public void theCaptureShowsTheBubbleAndTheOngoingNotification() throws Exception {
        start(granted());

        assertTrue(overlays().contains(service.overlayRoot));
        // 64dp from the right edge, a third of the way down.
        DisplayMetrics screen = context.getResources().getDisplayMetrics();
        // For example, on a screen 320 px wide at density 2.0, x is 320 − 128 = 192; y is a third
        // of the height in pixels.
        assertEquals(screen.widthPixels - Math.round(64 * screen.density), service.layoutParams.x);
        assertEquals(screen.heightPixels / 3, service.layoutParams.y);
        // The service runs in the foreground under the notification id 9906, which the
        // notification helper reads back.
        assertEquals(9906, shadowOf(service).getLastForegroundNotificationId());
        Notification ongoing = notification(9906);
        assertEquals("Capture is on", ongoing.extras.getString(Notification.EXTRA_TITLE));
        // A fresh capture shows zero failures and zero captures on the phone in the subtext.
        assertEquals("Failed 0 · on the phone 0", ongoing.extras.getString(Notification.EXTRA_SUB_TEXT));
        assertTrue(StatusTracker.active);
        // WorkTabTest treats a running flag left set in this guard store as a capture that the
        // phone stopped.
        assertTrue(prefs("draralio_capture_guard").getBoolean("running", false));
    }

    @Test
    public void aTapOpensTheMenuWithTheProgressAndATouchOutsideClosesIt() throws Exception {
        start(granted());

        // The first tap opens the menu as bubbleView, added as its own overlay; a second tap
        // closes it and clears the field.
        tap();
        View menu = service.bubbleView;
        assertTrue(overlays().contains(menu));
        // The status line is filled from the server after the menu opens, so the test waits for
        // "Today" before comparing the whole text.
        await(() -> ((TextView) menu.findViewById(R.id.menu_status)).getText().toString().startsWith("Today"));
        assertEquals("Today: 1 of 10\nBehind the scenes (post 2) (10 left)",
                ((TextView) menu.findViewById(R.id.menu_status)).getText().toString());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.menu_next).getVisibility());
        tap();
        assertNull(service.bubbleView);

        tap();
        // ACTION_OUTSIDE stands for a touch beyond the menu's window, and it closes the menu just
        // as a second tap does.
        service.bubbleView.dispatchTouchEvent(touch(MotionEvent.ACTION_OUTSIDE, 0, 0));
        assertNull(service.bubbleView);
        assertTrue(!overlays().contains(menu));

        // Left open, the menu closes by itself.
        tap();
        // Four idle seconds are enough for the menu's own timeout; the exact limit is not pinned
        // here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertNull(service.bubbleView);
    }

    @Test
    public void theBubbleFollowsADrag() throws Exception {
        start(granted());
        int x = service.layoutParams.x, y = service.layoutParams.y;
        tap();

        // Down at (10, 10) and up after moving to (70, 50) give an offset of 60 by 40. The
        // bubble's layout params move by that same offset, and the menu the earlier tap opened is
        // gone afterwards.
        service.screenshotButton.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 10));
        service.screenshotButton.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 70, 50));
        service.screenshotButton.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 70, 50));

        assertEquals(x + 60, service.layoutParams.x);
        assertEquals(y + 40, service.layoutParams.y);
        assertNull(service.bubbleView);
    }

    @Test
    public void aScreenshotFromTheMenuIsUploadedForTheChosenLink() throws Exception {
        start(granted());
        // The server may already hold screenshots, so the count is taken first and the new one is
        // read at that index.
        int before = server.screenshots().size();

        capture(R.id.menu_comment);

        await(() -> StatusTracker.attemptCount == 1);
        List<ServerData.Shot> shots = server.screenshots();
        assertEquals(before + 1, shots.size());
        ServerData.Shot shot = shots.get(before);
        assertEquals("j-1", shot.jobId);
        assertEquals("l-102", shot.linkId);
        assertEquals("Comment", shot.screenshotType);
        Bitmap image = BitmapFactory.decodeByteArray(shot.bytes, 0, shot.bytes.length);
        // Decoding the uploaded bytes and comparing one pixel with screenColor ties the upload to
        // the grabbed frame.
        assertEquals(screenColor, image.getPixel(5, 5));
        assertEquals("Screenshot uploaded", ShadowToast.getTextOfLatestToast());
        assertEquals(1, StatusTracker.successCount);

        // Half a minute later the progress is read again from the server, and the notification shows it.
        long reads = server.requests().stream().filter(r -> r.path().endsWith("jobs/j-1")).count();
        // Advancing the clock 30 seconds fires the periodic progress read. Counting the job reads
        // beforehand shows that a new read happened, and the notification then carries the new
        // count.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        await(() -> server.requests().stream().filter(r -> r.path().endsWith("jobs/j-1")).count() > reads);
        await(() -> String.valueOf(notification(9906).extras.getString(Notification.EXTRA_SUB_TEXT)).startsWith("Today: 2 of 10"));
    }

    @Test
    public void theSameScreenIsNotSentTwice() throws Exception {
        start(granted());
        capture(R.id.menu_comment);
        await(() -> StatusTracker.attemptCount == 1);
        int sent = server.screenshots().size();

        // Share on the same unchanged screen counts as a repeat: nothing is uploaded, no attempt
        // is added, and the telemetry counter repeat_stopped reaches 1.
        capture(R.id.menu_share);
        await(() -> "This screen was already captured".equals(ShadowToast.getTextOfLatestToast()));

        assertEquals(sent, server.screenshots().size());
        assertEquals(1, StatusTracker.attemptCount);
        assertEquals(1, Telemetry.metrics.get("repeat_stopped")[0]);
    }

    @Test
    public void aNotificationButtonCapturesThroughTheTriggerActivity() throws Exception {
        start(granted());
        FrameLayout shade = new FrameLayout(context);
        // The ongoing notification's custom view is inflated into a parent, so its buttons can be
        // clicked as the shade would.
        View buttons = notification(9906).contentView.apply(context, shade);

        buttons.findViewById(R.id.btn_post).performClick();
        // The button opens ScreenshotTriggerActivity with the POST action, which relays a service
        // intent; that intent is fed to the running service as a second start command.
        Intent tapped = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.draralio.app.POST", tapped.getAction());
        Robolectric.buildActivity(ScreenshotTriggerActivity.class, tapped).create();
        controller.withIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).startCommand(0, 2);
        shot(800);

        // A post waits on the phone for the link of the post, which PostLinkActivity asks for.
        await(() -> StatusTracker.attemptCount == 1);
        assertEquals(1, StatusTracker.pendingCount);
        assertEquals(1, CommentSync.countStored(context));
        Intent askLink = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PostLinkActivity.class.getName(), askLink.getComponent().getClassName());
        // The queue id passed to PostLinkActivity equals StatusTracker.lastValue, which ties the
        // prompt to the stored capture.
        assertEquals(StatusTracker.lastValue, askLink.getStringExtra("queueId"));
        assertTrue(notification(9906).extras.getString(Notification.EXTRA_SUB_TEXT).endsWith("on the phone 1 · 1 needs a post link"));
    }

    @Test
    public void aFullLinkIsNoticedAndTheNoticeMovesOnToTheNextLink() throws Exception {
        // l-101 is the full link here, so the upload counts as an error and a second notification,
        // id 9907, offers the next link.
        chooseLink("j-1", "l-101", "Launch announcement (post 1)");
        start(granted());
        capture(R.id.menu_comment);
        await(() -> StatusTracker.attemptCount == 1);
        assertEquals(1, StatusTracker.errorCount);

        Notification full = notification(9907);
        assertEquals("This link is full", full.extras.getString(Notification.EXTRA_TITLE));
        // The action's pending intent is unwrapped and replayed through ScreenshotTriggerActivity
        // into the service, as tapping it would.
        Intent next = shadowOf(full.actions[0].actionIntent).getSavedIntent();
        Robolectric.buildActivity(ScreenshotTriggerActivity.class, next).create();
        controller.withIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).startCommand(0, 2);

        // The next link is asked for with after=l-101, saved as postLinkId and announced by a
        // toast, and the full-link notification is removed.
        await(() -> "l-102".equals(prefs("Draralio_ConfigurePreference").getString("postLinkId", null)));
        assertTrue(server.requests().stream().anyMatch(r -> r.path().endsWith("jobs/j-1/links/next")
                && "after=l-101".equals(r.query())));
        assertEquals("Now on: Behind the scenes (post 2) (10 left)", ShadowToast.getTextOfLatestToast());
        assertNull(notification(9907));

        // The refused screen was forgotten, so it can be taken again for the next link.
        capture(R.id.menu_comment);
        await(() -> StatusTracker.attemptCount == 2);
        assertEquals("l-102", server.screenshots().get(server.screenshots().size() - 1).linkId);
    }

    // ---- rules and error paths

    @Test
    public void aButtonTappedWhileNoCaptureRunsIsRefused() {
        // A trigger sent while no capture runs is still relayed to the service, which answers with
        // a toast and stops itself.
        Robolectric.buildActivity(ScreenshotTriggerActivity.class,
                new Intent(context, ScreenshotTriggerActivity.class).setAction("com.draralio.app.RECORD")).create();
        Intent relayed = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("com.draralio.app.RECORD", relayed.getAction());
        controller = Robolectric.buildService(FloatingWidgetService.class, relayed).create().startCommand(0, 1);
        service = controller.get();
        idle();

        assertEquals("Start the capture in the app first", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void withoutAProjectionTheScreenCannotBeCaptured() throws Exception {
        // An intent without extras makes start skip the wait for a capturer, and a capture then
        // fails with the hint to restart.
        start(new Intent());

        capture(R.id.menu_comment);

        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("The screen could not be captured. Stop and start the capture again.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aScreenTakenWithoutALinkIsNotKeptAndCanBeTakenAgain() throws Exception {
        start(granted());
        // With the link cleared, the capture is refused and not remembered as taken, so the same
        // screen uploads once a link is chosen again.
        chooseLink("j-1", "", null);
        capture(R.id.menu_comment);
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Choose a job and a post link in the app first", ShadowToast.getTextOfLatestToast());

        chooseLink("j-1", "l-102", "Behind the scenes (post 2)");
        capture(R.id.menu_comment);

        await(() -> StatusTracker.attemptCount == 1);
        assertEquals(1, StatusTracker.successCount);
    }

    @Test
    public void theNextLinkNeedsAJobAndSaysWhenThereIsNone() throws Exception {
        // l-125 has no following link, so Next link says so once nextLinkRunning turns false.
        // Without a job, requestNextLink refuses at once, with no wait.
        chooseLink("j-1", "l-125", "Season finale (post 25)");
        start(granted());
        tap();
        service.bubbleView.findViewById(R.id.menu_next).performClick();
        await(() -> !service.nextLinkRunning);
        idle();
        assertEquals("There is no next post link", ShadowToast.getTextOfLatestToast());

        chooseLink("", "", null);
        service.requestNextLink();
        assertEquals("Choose a job in the app first", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aNextLinkOfTheJobLeftMeanwhileIsDropped() throws Exception {
        start(granted());
        tap();
        TextView loaded = service.bubbleView.findViewById(R.id.menu_status);
        await(() -> loaded.getText().toString().startsWith("Today"));
        tap();
        // The job changes while the next-link request is in flight. The answer for j-1 is dropped,
        // and the newly chosen l-201 stays in the preferences.
        service.requestNextLink();
        chooseLink("j-2", "l-201", "Olive oil launch post");
        await(() -> !service.nextLinkRunning);

        assertEquals("l-201", prefs("Draralio_ConfigurePreference").getString("postLinkId", null));
        tap();
        TextView status = service.bubbleView.findViewById(R.id.menu_status);
        await(() -> status.getText().toString().endsWith("Olive oil launch post (5 left)"));
    }

    @Test
    public void aNextLinkThatComesAfterTheCaptureStoppedDoesNotBringBackItsNotification() throws Exception {
        start(granted());
        // The service is destroyed before the next-link answer arrives, and that late answer must
        // not post the ongoing notification again.
        service.requestNextLink();
        controller.destroy();
        await(() -> !service.nextLinkRunning);
        assertNull(notification(9906));
    }

    @Test
    public void whenThePhoneEndsTheProjectionTheCaptureStops() throws Exception {
        start(granted());

        // Calling projectionCallback.onStop plays the phone ending the projection. The service
        // stops itself, and destroy then clears the projection, StatusTracker.active, the guard
        // flag and every overlay.
        projectionCallback.onStop();
        await(() -> "Capture stopped".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(shadowOf(service).isStoppedBySelf());
        controller.destroy();

        assertNull(service.mediaProjection);
        assertTrue(!StatusTracker.active);
        assertTrue(!prefs("draralio_capture_guard").getBoolean("running", true));
        assertTrue(overlays().isEmpty());
    }

    // ---- helpers

    /** Starts the service as the Work tab does with the consent's answer. */
    private void start(Intent consent) throws InterruptedException {
        // The consent travels as the resultCode and resultIntent extras. Only a consent that
        // carries extras, such as granted(), is waited on until the service has built its
        // capturer.
        controller = Robolectric.buildService(FloatingWidgetService.class, new Intent(context, FloatingWidgetService.class)
                .putExtra("resultCode", Activity.RESULT_OK).putExtra("resultIntent", consent)).create().startCommand(0, 1);
        service = controller.get();
        if (consent.getExtras() != null) {
            await(() -> service.capturer != null);
        }
    }

    /** Opens the menu and takes a screenshot with one of its buttons. */
    private void capture(int button) throws InterruptedException {
        tap();
        // Clicking a menu button closes the menu and schedules the capture; shot then supplies the
        // frame.
        service.bubbleView.findViewById(button).performClick();
        shot(150);
    }

    /** The screen is drawn again once the menu is gone; the grabber takes the frame when the capture's delay is over. */
    private void shot(long delay) throws InterruptedException {
        // Idling 50 ms lets the menu's removal take effect. Locking and posting a canvas on the
        // reader's surface then hands the capturer a new frame, confirmed by lastFrameTime
        // changing. The final idle covers the given delay plus a 300 ms margin; with no capturer,
        // no frame is posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        if (service.capturer != null) {
            long last = service.capturer.lastFrameTime;
            Surface surface = service.capturer.reader.getSurface();
            surface.unlockCanvasAndPost(surface.lockCanvas(null));
            await(() -> service.capturer.lastFrameTime != last);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(delay + 300));
    }

    /** A tap on the bubble, a while after the last one. */
    private void tap() {
        // Idling a second first keeps this tap apart from the previous one. Down and up at the
        // same point make a tap rather than a drag.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        service.screenshotButton.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 10));
        service.screenshotButton.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 10, 10));
        idle();
    }

    private static MotionEvent touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, x, y, 0);
    }

    /** The views on screen over other apps. */
    private List<View> overlays() {
        // The overlays are read from Robolectric's shadow of the service's own windowManager.
        return ((ShadowWindowManagerImpl) Shadow.extract(service.windowManager)).getViews();
    }

    private Notification notification(int id) {
        return shadowOf(context.getSystemService(NotificationManager.class)).getNotification(id);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
