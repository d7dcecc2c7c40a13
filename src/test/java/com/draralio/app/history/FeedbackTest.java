/*
 * Checks the feedback tab of the history screen for the logged-in test account. It covers the rows
 * the list shows, that opening the tab marks feedback seen on the server and clears the feedback
 * notification, and that a row opens a screenshot viewer with no delete. Each test reaches the tab
 * through openFeedback, which opens history and selects the third tab.
 */
package com.draralio.app.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.draralio.app.R;
import com.draralio.app.net.DraralioApi;
import com.draralio.app.net.Dto;
import com.draralio.app.ui.history.ScreenshotViewer;

import java.util.List;

import org.junit.Test;

public class FeedbackTest extends ScreenTest {

    private RecyclerView openFeedback() throws Exception {
        openTab(R.id.nav_history);
        // Position 2 is the Feedback tab in the history screen's tab order.
        selectTab(2);
        return view(R.id.list);
    }

    @Test
    public void theFeedbackTabShowsNewFeedbackAndMarksItSeen() throws Exception {
        RecyclerView list = openFeedback();

        // The server holds three items; the two newest carry the new status, and the third was
        // already seen.
        assertEquals(3, list.getAdapter().getItemCount());
        String fresh = context.getString(R.string.status_new);
        assertTrue(texts(row(list, 0)).contains("Approved. Thanks for the post link."));
        assertTrue(texts(row(list, 0)).contains(fresh));
        assertTrue(texts(row(list, 1)).contains(fresh));
        assertFalse(texts(row(list, 2)).contains(fresh));
        // Read back through the API after the tab opened: every item now has seen set.
        List<Dto.Feedback> stored = DraralioApi.getFeedback(1, context, null).items;
        assertTrue(stored.stream().allMatch(f -> f.seen));
    }

    @Test
    public void openingTheFeedbackClearsItsNotification() throws Exception {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // A notification is posted on the "feedback" channel first, so an empty manager afterwards
        // proves the screen cleared it.
        manager.notify(9968, new Notification.Builder(context, "feedback").setSmallIcon(R.drawable.ic_chat).build());

        openFeedback();

        assertEquals(0, shadowOf(manager).size());
    }

    @Test
    public void aFeedbackRowOpensItsScreenshotWithoutDelete() throws Exception {
        RecyclerView list = openFeedback();
        click(row(list, 1));

        // The viewer is looked up by its "viewer" tag in the history tab's child fragment manager.
        ScreenshotViewer viewer = (ScreenshotViewer) historyTab().getChildFragmentManager().findFragmentByTag("viewer");
        // The feedback holds only part of the screenshot: the rest is fetched by its id.
        List<String> shown = texts(viewer.rootView);
        assertTrue(shown.contains("The comment is cut off."));
        assertTrue(shown.contains(context.getString(R.string.status_rejected)));
        assertTrue(shown.contains("Amira H."));
        // The delete item stays in the toolbar menu but is hidden when the viewer is opened from
        // feedback.
        assertFalse(((Toolbar) viewer.rootView.findViewById(R.id.viewer_toolbar)).getMenu()
                .findItem(R.id.action_delete).isVisible());
    }
}
