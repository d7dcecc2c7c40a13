/*
 * Drives FCMService directly with built RemoteMessages and tokens, then checks the notifications
 * it posts, where tapping them leads in MainActivity, and what becomes of a new token. A message
 * goes into onMessageReceived, and its notification is read back from the shadow
 * NotificationManager by id. That notification's content intent is then replayed into
 * MainActivity, either as the launch intent or through newIntent on an activity already running.
 * Each test logs in before it opens MainActivity.
 */
package com.draralio.app.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.draralio.app.R;
import com.draralio.app.Services.FCMService;
import com.draralio.app.ui.MainActivity;
import com.draralio.app.ui.history.FeedbackFragment;
import com.draralio.app.ui.history.HistoryFragment;
import com.draralio.app.ui.more.MessagesFragment;
import com.draralio.app.ui.more.MoreFragment;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class FcmTest extends ShellTest {

    /**
     * Built as a field, so JUnit's new instance per test method gives every test a freshly set-up
     * service.
     */
    private final FCMService service = Robolectric.setupService(FCMService.class);
    private final NotificationManager notifications = (NotificationManager)
            RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);

    @Test
    public void aMessageIsStoredNotifiedAndItsTapListsItInTheMessages() throws Exception {
        logIn(AMIRA, AMIRA_PASSWORD);
        service.onMessageReceived(message("message", "Shift change"));

        // Message notifications are looked up under id 1002 and reviews under 9968; the lookup
        // gives null when nothing was posted under that id.
        Notification posted = shadowOf(notifications).getNotification(1002);
        assertEquals("Draralio-push-notification", posted.getChannelId());
        assertEquals("Shift change", posted.extras.getString(Notification.EXTRA_TITLE));

        // Launching with the tapped intent models a cold start from the notification: More must be
        // the selected tab, with the messages list shown over it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, tapOf(posted)).setup().get();
        idle();
        assertEquals(R.id.nav_more, main.bottomNav.getSelectedItemId());
        assertTrue(shown(main) instanceof MessagesFragment);
        // The list fills asynchronously, so the check is polled, idling a little each round until
        // a row title shows the stored message.
        await(() -> {
            idleFor(20);
            TextView title = main.findViewById(R.id.message_title);
            return title != null && "Shift change".contentEquals(title.getText());
        });
    }

    @Test
    public void aTapWhileTheMainScreenRunsOpensTheMessagesOverMore() throws Exception {
        logIn(AMIRA, AMIRA_PASSWORD);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        service.onMessageReceived(message("message", "Shift change"));

        // Here the activity already runs, so the tap arrives through newIntent; back must then
        // reveal More, proving the messages list was pushed over More rather than replacing it.
        controller.newIntent(tapOf(shadowOf(notifications).getNotification(1002)));
        idle();

        MainActivity main = controller.get();
        assertTrue(shown(main) instanceof MessagesFragment);
        main.getOnBackPressedDispatcher().onBackPressed();
        idle();
        assertTrue(shown(main) instanceof MoreFragment);
    }

    @Test
    public void aReviewGetsItsOwnChannelAndItsTapOpensTheFeedback() throws Exception {
        // A review whose title is only a space posts nothing, so blank titles count as empty.
        service.onMessageReceived(message("review", " "));
        assertNull(shadowOf(notifications).getNotification(9968));

        service.onMessageReceived(message("review", "Screenshot reviewed"));
        Notification posted = shadowOf(notifications).getNotification(9968);
        assertEquals("draralio_reviews", posted.getChannelId());

        // Both review notifications were posted before logIn, so posting does not wait for a
        // session.
        logIn(AMIRA, AMIRA_PASSWORD);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, tapOf(posted)).setup().get();
        idle();
        assertEquals(R.id.nav_history, main.bottomNav.getSelectedItemId());
        HistoryFragment history = (HistoryFragment) shown(main);
        assertTrue(history.getChildFragmentManager().findFragmentById(R.id.history_container) instanceof FeedbackFragment);
        // FeedbackFragment sits in the History tab's child fragment manager, so the activity's own
        // back stack stays empty.
        assertEquals(0, main.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void aNewTokenIsKeptAndSentOnlyWhileLoggedIn() throws Exception {
        // Before login the token is only kept in preferences and no request reaches the server;
        // after login a new token is pushed for that account.
        service.onNewToken("token-1");
        assertEquals("token-1", prefs("Chombuk_ApplicationPreferences").getString("FCMToken", null));
        assertTrue(server.requests().isEmpty());

        logIn(AMIRA, AMIRA_PASSWORD);
        service.onNewToken("token-2");
        assertEquals("token-2", server.pushToken(AMIRA));
    }

    /**
     * Builds a data-only message: type chooses message or review handling, and title and body fill
     * the notification.
     */
    private static RemoteMessage message(String type, String title) {
        Bundle data = new Bundle();
        data.putString("type", type);
        data.putString("title", title);
        data.putString("body", "Tomorrow starts at 9.");
        return new RemoteMessage(data);
    }

    /**
     * Takes the intent wrapped in the notification's PendingIntent, which is what a tap would
     * deliver.
     */
    private static Intent tapOf(Notification notification) {
        return shadowOf(notification.contentIntent).getSavedIntent();
    }
}
