/*
 * Fills the offline queue with two saved items, a comment that has its post link and a post
 * without one, then checks the Waiting tab of history. The tests cover the list and its summary,
 * uploading the queue through WorkManager, deleting all items or one, and adding a missing post
 * link. openWaiting writes the job and link into the configure preferences before saving, because
 * each saved item carries whatever link the preferences hold at that moment.
 */
package com.draralio.app.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.draralio.app.R;
import com.draralio.app.net.CommentSync;
import com.draralio.app.ui.PostLinkDialog;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;

public class WaitingQueueTest extends ScreenTest {

    /** A comment, and a post without its link, saved on the phone; then the Waiting tab. */
    private RecyclerView openWaiting() throws Exception {
        logIn(AMIRA, AMIRA_PASSWORD);
        prefs("Draralio_ConfigurePreference").edit().putString("jobId", "j-1").putString("postLinkId", "l-102")
                .putString("postLink", "https://www.facebook.com/cedarbakery.demo/posts/5002").commit();
        CommentSync.saveCommentLocally(context, bytes("a comment"), CommentSync.buildDraft(context, "Comment"));
        // Emptying postLink between the two saves is what makes the second item a post waiting for
        // its link; commit writes synchronously, so the next save sees the change.
        prefs("Draralio_ConfigurePreference").edit().putString("postLink", "").commit();
        CommentSync.saveCommentLocally(context, bytes("a post"), CommentSync.buildDraft(context, "Post"));
        openTab(R.id.nav_history);
        selectTab(1);
        return view(R.id.list);
    }

    @Test
    public void theWaitingTabListsTheQueueWithItsSummary() throws Exception {
        RecyclerView list = openWaiting();

        assertEquals(2, list.getAdapter().getItemCount());
        // The header for a queue with missing links takes two numbers: 2 items, of which 1 needs a
        // link.
        assertEquals(context.getString(R.string.waiting_header_need_link, 2, 1), summary());
        View post = row(list, 1);
        assertTrue(texts(post).containsAll(List.of(context.getString(R.string.waiting_need_link), context.getString(R.string.waiting_add_link))));
        // The comment already has its link, so its row hides the add-link action.
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.shot_action).getVisibility());
    }

    @Test
    public void uploadNowSendsTheQueueThroughTheUploadWork() throws Exception {
        RecyclerView list = openWaiting();
        click(view(R.id.btn_upload_all));

        // Upload now enqueues unique work named upload-offline-queue; the test driver marks the
        // constraints of every unfinished request as met so the work runs now instead of waiting
        // on them.
        for (WorkInfo info : WorkManager.getInstance(context).getWorkInfosForUniqueWork("upload-offline-queue").get()) {
            if (!info.getState().isFinished()) WorkManagerTestInitHelper.getTestDriver(context).setAllConstraintsMet(info.getId());
        }
        settle();

        // The comment reaches the server with type Comment on the offline channel, while the post
        // stays stored.
        assertTrue(server.screenshots().stream().anyMatch(s -> "Comment".equals(s.screenshotType) && "offline".equals(s.channel)));
        // The post still waits for its link.
        assertEquals(1, CommentSync.countStored(context));
        assertEquals(1, list.getAdapter().getItemCount());
        // The summary now reads 1 item, 1 of them needing a link.
        assertEquals(context.getString(R.string.waiting_header_need_link, 1, 1), summary());
    }

    @Test
    public void deleteAllEmptiesTheQueueOnceConfirmed() throws Exception {
        RecyclerView list = openWaiting();
        click(view(R.id.btn_delete_all));
        // Cancelling through the negative button must leave both items stored.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(2, CommentSync.countStored(context));

        click(view(R.id.btn_delete_all));
        confirm();

        assertEquals(0, CommentSync.countStored(context));
        assertEquals(0, list.getAdapter().getItemCount());
        // An empty queue shows the empty-state title and hides the header with its summary.
        assertTrue(screen().contains(context.getString(R.string.waiting_empty_title)));
        assertEquals(View.GONE, view(R.id.waiting_header).getVisibility());
    }

    @Test
    public void aRowIsDeletedOnceConfirmed() throws Exception {
        RecyclerView list = openWaiting();
        // Row 0 is the comment, so deleting it leaves the post.
        click(row(list, 0).findViewById(R.id.shot_menu));
        confirm();

        assertEquals(1, CommentSync.countStored(context));
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(context.getString(R.string.waiting_deleted), snackbar());
    }

    @Test
    public void aPostLinkAddedToAWaitingPostUploadsIt() throws Exception {
        RecyclerView list = openWaiting();
        // The post's add-link action opens PostLinkDialog as a child of the history tab's
        // fragment, under the tag post_link.
        click(row(list, 1).findViewById(R.id.shot_action));
        PostLinkDialog dialog = (PostLinkDialog) historyTab().getChildFragmentManager().findFragmentByTag("post_link");
        dialog.linkInput.setText("https://www.facebook.com/amira.haddad.demo/posts/1200");
        // Confirming a filled-in link closes the dialog and uploads the post at once with that
        // link, leaving one item queued.
        confirm();
        assertFalse(dialog.isAdded());

        assertTrue(server.screenshots().stream()
                .anyMatch(s -> "https://www.facebook.com/amira.haddad.demo/posts/1200".equals(s.postLink)));
        assertEquals(1, list.getAdapter().getItemCount());
        // With no item missing a link, the summary switches to the plain header with a single
        // count.
        assertEquals(context.getString(R.string.waiting_header, 1), summary());
    }

    private String summary() {
        return ((TextView) view(R.id.waiting_summary)).getText().toString();
    }

    private static byte[] bytes(String text) {
        // The queued content only needs to be bytes; any text works, encoded as UTF-8.
        return text.getBytes(StandardCharsets.UTF_8);
    }
}
