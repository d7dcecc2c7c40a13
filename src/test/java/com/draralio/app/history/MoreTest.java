/*
 * Checks the More screen: the account details and entries it lists, the keep-alive and update
 * entries, and logout. The logout tests first queue one capture through queueOne, then drive the
 * logout dialog. Its checkbox decides whether waiting captures are deleted along with the session,
 * and it is hidden when nothing is queued.
 */
package com.draralio.app.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import com.draralio.app.R;
import com.draralio.app.net.CommentSync;
import com.draralio.app.net.SessionStore;
import com.draralio.app.ui.auth.LoginActivity;
import com.draralio.app.ui.work.StartSheet;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;

public class MoreTest extends ScreenTest {

    @Test
    public void moreShowsTheAccountAndTheWaysOn() throws Exception {
        openTab(R.id.nav_more);

        List<String> shown = screen();
        // The account card shows the name, the email and the team name formatted into more_team.
        assertTrue(shown.containsAll(List.of("A", "Amira Haddad", AMIRA, context.getString(R.string.more_team, "Cedar Team"))));
        assertTrue(shown.containsAll(List.of(context.getString(R.string.more_profiles), context.getString(R.string.more_stats),
                context.getString(R.string.more_notifications), context.getString(R.string.more_keep_alive),
                context.getString(R.string.more_report), context.getString(R.string.more_version, "2.5.3"))));
    }

    @Test
    public void theKeepAliveRowOpensTheStartSheetForKeepingAlive() throws Exception {
        openTab(R.id.nav_more);
        click(view(R.id.nav_keep_alive));

        StartSheet sheet = (StartSheet) shown().getChildFragmentManager().findFragmentByTag("keep_alive");
        assertTrue(sheet.requireArguments().getBoolean("keep_alive"));
        assertTrue(texts(sheet.requireView()).contains(context.getString(R.string.keep_alive_title)));
    }

    @Test
    public void theUpdateRowChecksAndSaysTheAppIsCurrent() throws Exception {
        openTab(R.id.nav_more);
        // The request count is taken before the click, so only the requests made by the update
        // check are searched.
        int before = server.requests().size();
        click(view(R.id.nav_update));

        assertTrue(server.requests().subList(before, server.requests().size()).stream()
                .anyMatch(r -> r.path().endsWith("/app/latest")));
        assertEquals(context.getString(R.string.update_latest), snackbar());
    }

    @Test
    public void logoutCanDeleteTheWaitingScreenshotsAndOpensLogin() throws Exception {
        queueOne();
        openTab(R.id.nav_more);
        click(view(R.id.btn_logout));
        // The checkbox label carries the number of waiting captures, which is 1 after queueOne.
        CheckBox delete = dialog().findViewById(R.id.logout_delete_waiting);
        assertEquals(context.getString(R.string.logout_delete_waiting, 1), delete.getText().toString());
        delete.setChecked(true);

        confirm();

        // After confirming: the session is gone, the stored capture is deleted and the server saw
        // a logout answered with 204.
        assertFalse(SessionStore.hasSession(context));
        assertEquals(0, CommentSync.countStored(context));
        assertTrue(server.requests().stream().anyMatch(r -> r.path().endsWith("/auth/logout") && r.status() == 204));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // NEW_TASK together with CLEAR_TASK starts login as the only activity of a fresh task
        // while main finishes.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
        assertTrue(main.isFinishing());
    }

    @Test
    public void logoutKeepsTheWaitingScreenshotsUnlessAsked() throws Exception {
        queueOne();
        openTab(R.id.nav_more);
        click(view(R.id.btn_logout));
        confirm();

        assertFalse(SessionStore.hasSession(context));
        // With the box left unticked, the one queued capture stays stored.
        assertEquals(1, CommentSync.countStored(context));
    }

    @Test
    public void withNothingWaitingLogoutOffersNoDelete() throws Exception {
        openTab(R.id.nav_more);
        click(view(R.id.btn_logout));

        assertEquals(View.GONE, dialog().findViewById(R.id.logout_delete_waiting).getVisibility());
    }

    private void queueOne() throws Exception {
        // Logs in and sets a job and post link in the preferences before saving, so exactly one
        // capture is stored when logout runs.
        logIn(AMIRA, AMIRA_PASSWORD);
        prefs("Draralio_ConfigurePreference").edit().putString("jobId", "j-1").putString("postLinkId", "l-102").commit();
        // The bytes only need to exist; these tests never look at their content.
        CommentSync.saveCommentLocally(context, "a capture".getBytes(StandardCharsets.UTF_8), CommentSync.buildDraft(context, "Comment"));
    }
}
