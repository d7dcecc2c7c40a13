/*
 * Checks the Uploaded tab of history: its list of recent screenshots, the viewer a row opens, and
 * deleting a screenshot from the row menu or from the viewer's toolbar. Five screenshots are
 * seeded, and row 0 is sc-3, the only pending one and so the only one that can be deleted. The
 * helpers reach the fragment under test through historyTab. They find the viewer in that
 * fragment's child fragment manager under the tag "viewer", and the toolbar inside the viewer's
 * root view.
 */
package com.draralio.app.history;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.draralio.app.R;
import com.draralio.app.ui.history.ScreenshotViewer;
import com.draralio.app.ui.history.UploadedFragment;

import history.ScreenshotTask;

import java.time.Duration;
import java.util.List;

import org.junit.Test;

import standin.AndroidKeyStoreProvider;

public class UploadedScreenshotsTest extends ScreenTest {

    @Test
    public void theUploadedTabListsTheRecentScreenshotsNewestFirst() throws Exception {
        openTab(R.id.nav_history);
        RecyclerView list = view(R.id.list);

        // All five seeded screenshots are listed, with row 0 the newest and still pending.
        assertEquals(5, list.getAdapter().getItemCount());
        assertTrue(texts(row(list, 0)).containsAll(List.of("Cedar Bakery: spring comments", context.getString(R.string.status_pending))));
        assertTrue(texts(row(list, 2)).contains("The comment is cut off."));
        // Only a screenshot still waiting for review can be deleted.
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.shot_menu).getVisibility());
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.shot_menu).getVisibility());
    }

    @Test
    public void aRowOpensTheViewerWithTheScreenshotsDetails() throws Exception {
        openTab(R.id.nav_history);
        // Row 1 is not pending, so the viewer opened from it must hide the delete action.
        click(row(view(R.id.list), 1));

        View shot = viewer().rootView;
        List<String> shown = texts(shot);
        assertTrue(shown.contains("https://www.facebook.com/groups/bread.lovers.demo/posts/3301"));
        assertTrue(shown.contains("Olive & Thyme: product reviews"));
        assertFalse(toolbar().getMenu().findItem(R.id.action_delete).isVisible());
        // Picasso hands its results on in batches, after a delay.
        await(() -> {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
            return shot.findViewById(R.id.viewer_progress).getVisibility() == View.GONE;
        });
        assertEquals(View.GONE, shot.findViewById(R.id.viewer_image_error).getVisibility());
        assertNotNull(((ImageView) shot.findViewById(R.id.viewer_image)).getDrawable());
        // Tapping the toolbar's first child closes the viewer, so the lookup by tag then returns
        // null.
        click(toolbar().getChildAt(0));
        assertNull(viewer());
    }

    @Test
    public void theRowMenuDeletesAfterAPreviewAndTheListReloads() throws Exception {
        openTab(R.id.nav_history);
        RecyclerView list = view(R.id.list);
        click(row(list, 0).findViewById(R.id.shot_menu));
        // The confirmation must be up before anything is deleted; its body is read from the dialog
        // window's decor view.
        assertTrue(texts(dialog().getWindow().getDecorView()).contains(context.getString(R.string.recent_delete_body)));

        confirm();

        // The delete is checked on the server and in the list, which drops from five rows to four.
        assertTrue(server.screenshots().stream().noneMatch(s -> s.id.equals("sc-3")));
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals(context.getString(R.string.recent_deleted), snackbar());
    }

    @Test
    public void theViewersDeleteAsksTheListsConfirmation() throws Exception {
        openTab(R.id.nav_history);
        click(row(view(R.id.list), 0));
        assertTrue(toolbar().getMenu().findItem(R.id.action_delete).isVisible());
        // performIdentifierAction runs the menu item as a tap would; settle then lets the viewer
        // close and the confirmation appear.
        toolbar().getMenu().performIdentifierAction(R.id.action_delete, 0);
        settle();

        // The viewer is gone before the confirmation is answered, so the confirmation belongs to
        // the list, not the viewer.
        assertNull(viewer());
        confirm();
        assertTrue(server.screenshots().stream().noneMatch(s -> s.id.equals("sc-3")));
    }

    @Test
    public void aDeleteTheServerRefusesIsToldAndTheListReloaded() throws Exception {
        openTab(R.id.nav_history);
        RecyclerView list = view(R.id.list);
        click(row(list, 0).findViewById(R.id.shot_menu));
        // Meanwhile the screenshot went from another phone.
        new ScreenshotTask(context, uploaded().adapter.items.get(0), 1).run();

        confirm();

        // The server's refusal text is shown as it is, the list reloads without sc-3, and
        // deletingId is reset to null.
        assertEquals("Not found.", snackbar());
        assertEquals(4, list.getAdapter().getItemCount());
        assertNull(uploaded().deletingId);
    }

    @Test
    public void aListThatFailsToLoadOffersARetry() throws Exception {
        // Starting on the Work tab makes the first load of the history list happen after the
        // tokens expire.
        openTab(R.id.nav_work);
        server.expireAccessTokens();
        AndroidKeyStoreProvider.clear();
        // setSelectedItemId selects the history tab through the navigation itself, the same result
        // as a tap on it.
        main.bottomNav.setSelectedItemId(R.id.nav_history);
        settle();
        assertEquals(View.VISIBLE, view(R.id.state_action).getVisibility());

        logIn(AMIRA, AMIRA_PASSWORD);
        click(view(R.id.state_action));

        assertEquals(5, ((RecyclerView) view(R.id.list)).getAdapter().getItemCount());
        assertEquals(View.GONE, view(R.id.state).getVisibility());
    }

    private UploadedFragment uploaded() {
        return (UploadedFragment) historyTab();
    }

    private ScreenshotViewer viewer() {
        // Returns null once the viewer is closed, which the tests use to tell that it is gone.
        return (ScreenshotViewer) uploaded().getChildFragmentManager().findFragmentByTag("viewer");
    }

    private Toolbar toolbar() {
        return viewer().rootView.findViewById(R.id.viewer_toolbar);
    }
}
