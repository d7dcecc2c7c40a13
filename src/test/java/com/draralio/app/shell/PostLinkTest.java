/*
 * Tests PostLinkActivity and its PostLinkDialog, which ask for the post link of a Post capture
 * queued without one. @Before logs in, saves a job choice with an empty postLink, and queues a
 * small PNG as a Post draft, keeping its queue id. open starts the activity with that queueId,
 * idles, and finds the dialog under the post_link tag. Tests then paste, type or choose later, and
 * check the upload, the queue, the toasts, the StatusTracker counters and the scheduled upload
 * work.
 */
package com.draralio.app.shell;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.draralio.app.R;
import com.draralio.app.net.CommentSync;
import com.draralio.app.net.ScreenshotStore;
import com.draralio.app.net.SessionStore;
import com.draralio.app.ui.PostLinkActivity;
import com.draralio.app.ui.PostLinkDialog;

import java.io.ByteArrayOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import app.overlay.StatusTracker;
import standin.ServerData;

public class PostLinkTest extends ShellTest {

    /**
     * The link field's end icon, which the tests show pasting a clipboard link into an empty field
     * and clearing a filled one.
     */
    private static final int END_ICON = com.google.android.material.R.id.text_input_end_icon;
    private static final String LINK = "https://www.facebook.com/groups/dz.deals/posts/555";

    /**
     * Returned by saveCommentLocally; an upload of this capture carries it as clientId.
     */
    private String queueId;
    private ActivityController<PostLinkActivity> controller;
    private PostLinkActivity activity;
    private PostLinkDialog dialog;

    /** A Post capture taken before its post link was known waits in the queue. */
    @Before
    public void queuedPost() throws Exception {
        logIn(AMIRA, AMIRA_PASSWORD);
        // An empty postLink leaves the captured Post queued without its link.
        prefs("Draralio_ConfigurePreference").edit().putString("jobId", "j-1").putString("postLinkId", "l-102")
                .putString("postLink", "").commit();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 40 by 80 bitmap is compressed into real PNG bytes so the dialog has an image to
        // preview.
        Bitmap.createBitmap(40, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        queueId = CommentSync.saveCommentLocally(context, png.toByteArray(), CommentSync.buildDraft(context, "Post"));
    }

    @Test
    public void aPastedLinkIsSentWithTheQueuedPost() throws Exception {
        open();
        // The preview image appears only after loading, so the test waits for it before acting.
        await(() -> dialog.requireDialog().findViewById(R.id.post_link_image).getVisibility() == View.VISIBLE);
        clipboard(LINK);
        dialog.linkLayout.findViewById(END_ICON).performClick();
        assertEquals(LINK, dialog.linkInput.getText().toString());

        button(BUTTON_POSITIVE).performClick();
        // Sending disables the field while the upload runs, until the activity finishes.
        assertFalse(dialog.linkInput.isEnabled());
        await(activity::isFinishing);

        // The newest shot on the server is the queued Post, sent under its queue id with the
        // pasted link, and the local queue is now empty.
        ServerData.Shot shot = server.screenshots().get(server.screenshots().size() - 1);
        assertEquals(queueId, shot.clientId);
        assertEquals(LINK, shot.postLink);
        assertEquals("Post", shot.screenshotType);
        assertEquals(0, CommentSync.countStored(context));
        assertEquals(context.getString(R.string.upload_done), ShadowToast.getTextOfLatestToast());
        // The capture's status counts the post it sent.
        assertEquals(1, StatusTracker.successCount);
        assertEquals("Post", StatusTracker.lastSource);
    }

    @Test
    public void laterKeepsThePostQueued() {
        open();
        // Later closes the screen with a saved message, keeps the capture queued, and sends
        // nothing.
        button(BUTTON_NEGATIVE).performClick();
        idle();

        assertEquals(context.getString(R.string.post_link_later_saved), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        assertEquals(1, CommentSync.countStored(context));
        assertTrue(server.screenshots().stream().noneMatch(s -> queueId.equals(s.clientId)));
    }

    @Test
    public void aLinkThatIsNotHttpsStaysInTheFieldWithAnError() {
        open();
        // A plain http link is refused on Done, leaving the field enabled and the screen open.
        dialog.linkInput.setText("http://www.facebook.com/groups/dz.deals/posts/555");
        dialog.linkInput.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();

        assertEquals(context.getString(R.string.post_link_invalid), dialog.linkLayout.getError());
        assertTrue(dialog.linkInput.isEnabled());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void onlyAnHttpsLinkIsPastedByItselfAndTheIconThenClears() {
        // Clipboard text that is not an https link is not pasted on open; an https link is pasted
        // without a tap.
        clipboard("see you at 9");
        open();
        idleFor(300);
        assertEquals("", dialog.linkInput.getText().toString());

        dialog.dismiss();
        idle();
        clipboard(LINK);
        open();
        idleFor(300);
        assertEquals(LINK, dialog.linkInput.getText().toString());

        // With text in the field, the end icon clears it.
        dialog.linkLayout.findViewById(END_ICON).performClick();
        assertEquals("", dialog.linkInput.getText().toString());
    }

    @Test
    public void loggedOutTheLinkIsKeptWithThePostAndItsUploadScheduled() throws Exception {
        // Without a session, the link is trimmed and stored on the queued capture, the upload work
        // is enqueued, and no upload attempt is counted.
        SessionStore.clearSession(context);
        open();
        dialog.linkInput.setText(" " + LINK + " ");
        button(BUTTON_POSITIVE).performClick();
        await(activity::isFinishing);

        assertEquals(context.getString(R.string.upload_saved), ShadowToast.getTextOfLatestToast());
        assertEquals(LINK, ScreenshotStore.getComment(context, queueId).getPostLink());
        WorkInfo upload = WorkManager.getInstance(context).getWorkInfosForUniqueWork("upload-offline-queue").get().get(0);
        assertEquals(WorkInfo.State.ENQUEUED, upload.getState());
        assertEquals(0, StatusTracker.attemptCount);
    }

    @Test
    public void turningThePhoneKeepsOneDialogAndItsText() {
        open();
        dialog.linkInput.setText(LINK);
        // Recreation keeps a single restored dialog holding the typed link instead of adding a
        // second one.
        activity = controller.recreate().get();
        idle();

        assertFalse(activity.isFinishing());
        PostLinkDialog restored = (PostLinkDialog) activity.getSupportFragmentManager().findFragmentByTag("post_link");
        assertEquals(LINK, restored.linkInput.getText().toString());
        assertEquals(1, activity.getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void withoutAQueueIdTheScreenCloses() {
        // Started without a queueId extra, the activity finishes during setup.
        assertTrue(Robolectric.buildActivity(PostLinkActivity.class).setup().get().isFinishing());
    }

    /** Opens the screen as the capture does for a Post that needs its link. */
    private void open() {
        Intent intent = new Intent(context, PostLinkActivity.class).putExtra("queueId", queueId)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        controller = Robolectric.buildActivity(PostLinkActivity.class, intent).setup();
        activity = controller.get();
        idle();
        dialog = (PostLinkDialog) activity.getSupportFragmentManager().findFragmentByTag("post_link");
    }

    private View button(int which) {
        // Reads the button from the dialog's own dialog field.
        return dialog.dialog.getButton(which);
    }

    private void clipboard(String text) {
        ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("", text));
    }
}
