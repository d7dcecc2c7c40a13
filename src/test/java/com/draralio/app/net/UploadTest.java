/*
 * Tests CommentSync screenshot uploads. A capture taken while logged in is uploaded, kept in
 * ScreenshotCache under the server's id, and refused as a duplicate when sent again. One taken
 * logged out is queued and sent by UploadWorker. A queued Post without a usable link is held back,
 * and a link the server refuses is cleared along with its error. Before each test, the chosen job
 * and link are saved in the preferences, as buildDraft reads them.
 */
package com.draralio.app.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.draralio.app.AppTest;
import com.draralio.app.GetterAndSetters.Comment;

import common.Result;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import standin.ServerData;

public class UploadTest extends AppTest {

    /**
     * The bytes are only compared, never decoded, so any content will do.
     */
    private final byte[] png = "a captured screen".getBytes(StandardCharsets.UTF_8);

    @Before
    public void linkChosen() {
        // What the Work tab saves when a job and one of its links are picked.
        prefs("Draralio_ConfigurePreference").edit().putString("jobId", "j-1").putString("postLinkId", "l-102")
                .putString("postLink", "https://www.facebook.com/groups/dz.deals/posts/102").commit();
    }

    @Test
    public void aCaptureIsUploadedSignedAndKeptOnThePhone() throws Exception {
        logIn(AMIRA, AMIRA_PASSWORD);
        ScreenshotUpload draft = CommentSync.buildDraft(context, "Comment");

        // Logged in, the capture goes out at once on the online channel, linked to the saved link.
        Result result = CommentSync.uploadComment(context, png, draft, null);

        assertEquals(UploadStatus.UPLOADED, result.status);
        ServerData.Shot shot = last(server.screenshots());
        assertEquals(draft.id, shot.clientId);
        assertEquals("l-102", shot.linkId);
        assertEquals("online", shot.channel);
        // The cached file holds exactly the uploaded bytes, named by the server's screenshot id.
        assertArrayEquals(png, java.nio.file.Files.readAllBytes(ScreenshotCache.fileFor(context, shot.id).toPath()));
        // A new draft with the same bytes is recognised as a duplicate.
        assertEquals(UploadStatus.DUPLICATE,
                CommentSync.uploadComment(context, png, CommentSync.buildDraft(context, "Comment"), null).status);
    }

    @Test
    public void aCaptureTakenLoggedOutIsQueuedAndSentByTheWorker() throws Exception {
        ScreenshotUpload draft = CommentSync.buildDraft(context, "Share");
        Result saved = CommentSync.uploadComment(context, png, draft, null);
        // Logged out, the capture is only saved locally and counted as stored.
        assertEquals(UploadStatus.SAVED, saved.status);
        assertEquals(1, CommentSync.countStored(context));

        logIn(AMIRA, AMIRA_PASSWORD);
        // "Upload now" on the waiting list; the network is there.
        UploadWorker.schedule(context, 1);
        WorkInfo work = WorkManager.getInstance(context).getWorkInfosForUniqueWork("upload-offline-queue").get().get(0);
        // Meeting the constraints lets the test driver run the queued upload.
        WorkManagerTestInitHelper.getTestDriver(context).setAllConstraintsMet(work.getId());

        // The worker empties the local store and succeeds, and the shot arrives on the offline
        // channel with its draft id and type.
        assertEquals(0, CommentSync.countStored(context));
        assertEquals(WorkInfo.State.SUCCEEDED,
                WorkManager.getInstance(context).getWorkInfoById(work.getId()).get().getState());

        ServerData.Shot shot = last(server.screenshots());
        assertEquals(draft.id, shot.clientId);
        assertEquals("offline", shot.channel);
        assertEquals("Share", shot.screenshotType);
    }

    @Test
    public void aQueuedPostWaitsForItsLinkAndARefusedLinkIsAskedForAgain() throws Exception {
        logIn(AMIRA, AMIRA_PASSWORD);
        // An empty link makes a Post wait for one.
        prefs("Draralio_ConfigurePreference").edit().putString("postLink", "").commit();
        String id = CommentSync.saveCommentLocally(context, png, CommentSync.buildDraft(context, "Post"));

        Result waiting = CommentSync.syncComment(context, ScreenshotStore.getComment(context, id));
        assertEquals(UploadStatus.NEEDS_LINK, waiting.status);
        // NEEDS_LINK returns the local id, so the screen can ask for a link for that row, and
        // nothing is sent.
        assertEquals(id, waiting.value);
        assertTrue(server.screenshots().stream().noneMatch(shot -> id.equals(shot.clientId)));

        ScreenshotStore.updatePostLink(context, id, "not a link", null);
        Result refused = CommentSync.syncComment(context, ScreenshotStore.getComment(context, id));
        assertEquals(UploadStatus.NEEDS_LINK, refused.status);
        Comment row = ScreenshotStore.getComment(context, id);
        // A link the server refuses is removed from the row, and its error message is stored in
        // its place.
        assertNull(row.getPostLink());
        assertEquals(refused.message, row.getPostLinkError());
    }

    /**
     * The server list is in arrival order, so the last entry is the newest shot.
     */
    private static ServerData.Shot last(List<ServerData.Shot> shots) {
        return shots.get(shots.size() - 1);
    }
}
