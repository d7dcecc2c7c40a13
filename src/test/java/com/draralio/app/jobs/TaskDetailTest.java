package com.draralio.app.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.draralio.app.R;
import com.draralio.app.ui.tasks.TaskDetailFragment;
import com.draralio.app.ui.work.WorkFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import standin.AndroidKeyStoreProvider;
import standin.MediaStoreStandIn;

/** Amira's posting tasks st-1 (open, two pictures) and st-2 (reserved by her). */
public class TaskDetailTest extends ScreenTest {

    private MediaStoreStandIn media;
    private TaskDetailFragment detail;

    @Before
    public void phoneMedia() {
        media = Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
    }

    /** The posting tasks, reached through the Work tab's row; amira's own ones when mine. */
    private RecyclerView tasks(boolean mine) throws Exception {
        // The Work tab fills in asynchronously, so the row is clicked only once it is visible;
        // before that the click would do nothing.
        View tasksRow = activity.findViewById(R.id.work_tasks_row);
        await(() -> tasksRow.getVisibility() == View.VISIBLE);
        tasksRow.performClick();
        RecyclerView list = loadedList();
        if (mine) {
            activity.findViewById(R.id.filter_mine).performClick();
            // The mine chip sends exactly one scope=mine request. Waiting for that request and for
            // two rows keeps the test from opening a row of the earlier list of available tasks.
            await(() -> requests("seeding/tasks", "scope=mine") == 1 && list.getAdapter().getItemCount() == 2);
        }
        return list;
    }

    /** The detail of the list's first task, once loaded. */
    private View open(RecyclerView tasks) throws Exception {
        row(tasks, 0).performClick();
        // Lets the fragment transaction commit, so that shown() returns the detail and not the
        // list.
        idle();
        detail = (TaskDetailFragment) shown();
        // The task loads in the background; the buttons act on it, so nothing is clicked until it
        // is set.
        await(() -> detail.task != null);
        // Runs the main-thread binding that follows the load, so button states and texts are
        // final.
        idle();
        return detail.requireView();
    }

    private void confirm() {
        // Idling first makes the dialog exist; idling after runs the work the positive button
        // starts.
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private int images() {
        // try-with-resources closes the cursor even when the count throws.
        try (Cursor rows = media.rows("images")) {
            return rows.getCount();
        }
    }

    @Test
    public void theMediaIsDownloadedToTheGalleryAndTheDownloadsDeletedAgain() throws Exception {
        View screen = open(tasks(false));
        screen.findViewById(R.id.btn_download).performClick();
        // The download clears `busy` when it ends, so the assertions below see its full result.
        await(() -> !detail.busy);

        assertEquals(2, images());
        assertTrue(media.bytes.get(1L).size() > 0 && media.bytes.get(2L).size() > 0);
        assertEquals(context.getString(R.string.task_downloaded, 2), snackbar());
        View delete = screen.findViewById(R.id.btn_delete_downloads);
        await(() -> delete.getVisibility() == View.VISIBLE);
        // The delete button names how many downloads it will remove, here the two just saved.
        assertEquals(context.getString(R.string.task_delete_downloads_count, 2), text(screen, R.id.btn_delete_downloads));

        delete.performClick();
        confirm();
        // The button hides only after the confirmed deletion has run, and then no image rows
        // remain.
        await(() -> delete.getVisibility() == View.GONE);
        assertEquals(0, images());
    }

    @Test
    public void claimingATaskKeepsTheClaimAndOpensTheGroupInTheApp() throws Exception {
        View screen = open(tasks(false));
        screen.findViewById(R.id.btn_open_group).performClick();
        // Opening the detail made the first request to this path, so a count of 2 means the claim
        // call has also reached the server.
        await(() -> requests("seeding/tasks/st-1", null) == 2);

        // The claim is kept in the preferences under the task id, so it outlives this screen.
        assertEquals("st-1", prefs("active_posting_task").getString("taskId", null));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        // With the app resolvable, the intent is pinned to its package, and it carries the group
        // link as its data.
        assertEquals("com.facebook.katana", opened.getPackage());
        assertEquals("https://www.facebook.com/groups/home.cooks.demo", opened.getDataString());
        assertEquals(context.getString(R.string.task_start_capture), snackbar());
        await(() -> text(screen, R.id.task_status).equals(context.getString(R.string.task_status_reserved)));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_release).getVisibility());

        // The snackbar's action leads back to the Work tab.
        activity.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        idle();
        assertTrue(shown() instanceof WorkFragment);
        // With none left on offer, the Work tab's row still leads to the claimed one.
        await(() -> text(activity.findViewById(R.id.work_tasks_row), R.id.work_tasks_text)
                .equals("0 posting tasks available"));
    }

    @Test
    public void theCaptionIsCopied() throws Exception {
        open(tasks(false)).findViewById(R.id.btn_copy_caption).performClick();

        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard holds exactly the loaded task's caption.
        assertEquals(detail.task.caption, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(context.getString(R.string.task_caption_copied), snackbar());
    }

    @Test
    public void aReservedTaskIsReleasedFromItsDetail() throws Exception {
        // In the mine list, the first row is the task reserved by the signed-in user, so its
        // detail shows the release button.
        View screen = open(tasks(true));
        screen.findViewById(R.id.btn_release).performClick();
        confirm();
        await(() -> text(screen, R.id.task_status).equals(context.getString(R.string.task_status_open)));

        // Exactly one release call is made, and the status, button and snackbar follow its
        // success.
        assertEquals(1, requests("seeding/tasks/st-2/release", null));
        assertEquals(View.GONE, screen.findViewById(R.id.btn_release).getVisibility());
        assertTrue(screen.findViewById(R.id.btn_open_group).isEnabled());
        assertEquals(context.getString(R.string.task_released), snackbar());
    }

    @Test
    public void withoutTheFacebookAppsTheGroupOpensInTheBrowser() throws Exception {
        View screen = open(tasks(false));
        String group = "https://www.facebook.com/groups/home.cooks.demo";
        // With activity checking on, the shadow starts only intents that some registered activity
        // resolves.
        shadowOf(activity.getApplication()).checkActivities(true);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "org.browser";
        browser.activityInfo.name = "Browser";
        // Only a browser answers the plain view intent with the new-task flag. An intent pinned to
        // the app's package resolves nowhere, so the screen has to fall back to this one.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse(group)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), browser);

        screen.findViewById(R.id.btn_open_group).performClick();
        await(() -> requests("seeding/tasks/st-1", null) == 2);

        Intent opened = shadowOf(activity).getNextStartedActivity();
        // A null package shows the fallback intent is implicit and is left for the browser to
        // take.
        assertNull(opened.getPackage());
        assertEquals(group, opened.getDataString());
    }

    @Test
    public void aTaskThatFailedToLoadIsLoadedByAPull() throws Exception {
        RecyclerView list = tasks(false);
        // Expired tokens plus a cleared device key make the token refresh impossible, so the
        // detail's load fails with a refusal instead of recovering.
        server.expireAccessTokens();
        AndroidKeyStoreProvider.clear();
        row(list, 0).performClick();
        await(() -> snackbar() != null);
        assertEquals("Sign in again.", snackbar());
        // While no task is loaded, the download button stays disabled.
        assertFalse(activity.findViewById(R.id.btn_download).isEnabled());

        // Logging in again leaves the same detail fragment on screen, so it is fetched fresh
        // before the pull.
        logIn(AMIRA, AMIRA_PASSWORD);
        detail = (TaskDetailFragment) shown();
        // Only the pull reloads the task; logging in alone does not set it.
        pull(activity.findViewById(R.id.refresh));
        await(() -> detail.task != null);
        assertTrue(activity.findViewById(R.id.btn_download).isEnabled());
    }

    /** The phone's permission screen answers the request for the storage permission. */
    private void answerStoragePermission(int result) {
        // Robolectric records the permission request as an activity started for a result. Its
        // names extra shows which permission was asked for.
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        String[] names = asked.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, names[0]);
        // Granting must happen before the result is delivered, so that the app's own permission
        // check agrees with the result array.
        if (result == PackageManager.PERMISSION_GRANTED) shadowOf(activity.getApplication()).grantPermissions(names);
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[] {result}));
        // Runs the fragment's permission callback on the main thread.
        idle();
    }

    @Test
    public void belowAndroid10TheDownloadWaitsForTheStoragePermission() throws Exception {
        View screen = open(tasks(false));
        // The public Pictures folder the legacy download path writes into.
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Samplebox");
        int sdk = Build.VERSION.SDK_INT;
        // Forces the pre-Android-10 branch, where the download needs the storage permission and
        // writes plain files.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.P);
        try {
            screen.findViewById(R.id.btn_download).performClick();
            answerStoragePermission(PackageManager.PERMISSION_DENIED);
            assertEquals(context.getString(R.string.task_storage_needed), snackbar());
            // A refusal neither starts the download nor creates the folder.
            assertFalse(detail.busy || folder.exists());

            screen.findViewById(R.id.btn_download).performClick();
            answerStoragePermission(PackageManager.PERMISSION_GRANTED);
            await(() -> !detail.busy);

            // After the grant, both pictures are written as files in the folder.
            assertEquals(2, folder.list().length);
            View delete = screen.findViewById(R.id.btn_delete_downloads);
            await(() -> delete.getVisibility() == View.VISIBLE);
        } finally {
            // Restored in finally, because the static field would otherwise stay forced for the
            // later tests in the same process.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }
}
