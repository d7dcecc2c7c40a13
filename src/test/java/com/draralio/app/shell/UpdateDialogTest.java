/*
 * Drives the update prompt on a main screen that has a session. Before each test, show fetches the
 * published release through PagedMapperTask, passes it to AppUpdateUtils.showUpdateDialog, and
 * keeps the fragment tagged "update" and its AlertDialog. Each test then presses a button and
 * checks the snooze, the install-grant detour, the download with its signer check, the hand-off to
 * the installer, or the required form. show must run after main exists, because it looks the
 * fragment up in main's manager.
 */
package com.draralio.app.shell;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.draralio.app.R;
import com.draralio.app.net.AppUpdateUtils;
import com.draralio.app.net.Dto;
import com.draralio.app.net.PagedMapperTask;
import com.draralio.app.ui.MainActivity;
import com.draralio.app.ui.UpdateDialog;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

/** The prompt for the release the server publishes, shown as UpdatePromptCallback shows a newer one. */
public class UpdateDialogTest extends ShellTest {

    private MainActivity main;
    private UpdateDialog update;
    private AlertDialog alert;

    @Before
    public void promptShown() throws Exception {
        logIn(AMIRA, AMIRA_PASSWORD);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The prompt starts optional; the required form is reached only by dismissing this one and
        // showing again.
        show(false);
    }

    @Test
    public void laterSnoozesThisVersionForADay() {
        assertEquals("Version 2.2 is available",
                ((TextView) alert.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        button(BUTTON_NEGATIVE).performClick();
        idle();

        // Later stores the offered version's number, 22 here, with a timestamp the check requires
        // to lie within the last minute, and removes the fragment.
        assertEquals(22, prefs("draralio_updates").getInt("snoozedVersion", 0));
        assertTrue(System.currentTimeMillis() - prefs("draralio_updates").getLong("snoozedAt", 0) < 60_000);
        assertNull(main.getSupportFragmentManager().findFragmentByTag("update"));
    }

    @Test
    public void withoutTheInstallGrantUpdateOpensTheSettingsAndTheButtonsComeBack() {
        // Without the grant, Update opens the system page for this package and shows a toast. The
        // dialog returns to its idle state, with Update enabled and the progress hidden.
        shadowOf(context.getPackageManager()).setCanRequestPackageInstalls(false);
        button(BUTTON_POSITIVE).performClick();
        idle();

        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.getAction());
        assertEquals(Uri.parse("package:com.draralio.app"), settings.getData());
        assertEquals(main.getString(R.string.update_allow_install), ShadowToast.getTextOfLatestToast());
        assertTrue(button(BUTTON_POSITIVE).isEnabled());
        assertEquals(View.GONE, update.progressBox.getVisibility());
        assertTrue(alert.isShowing());
    }

    @Test
    public void theDownloadShowsItsProgressAndAPackageNotSignedByThisAppIsRefused() throws Exception {
        shadowOf(context.getPackageManager()).setCanRequestPackageInstalls(true);
        button(BUTTON_POSITIVE).performClick();
        // While the download runs, Later is disabled and the progress box is shown; Update being
        // enabled again marks the end of the attempt.
        assertFalse(button(BUTTON_NEGATIVE).isEnabled());
        assertEquals(View.VISIBLE, update.progressBox.getVisibility());
        await(() -> button(BUTTON_POSITIVE).isEnabled());

        assertTrue(server.requests().stream().anyMatch(r -> r.path().equals("/files/app/draralio-2.2.apk")));
        assertEquals("100%", update.progressText.getText().toString());
        // Nothing in this test registers signing info for the downloaded file, so it is refused.
        // The progress is hidden and the cached file deleted, while the dialog stays open.
        assertEquals(main.getString(R.string.update_invalid), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, update.progressBox.getVisibility());
        assertFalse(new File(context.getCacheDir(), "update.apk").exists());
        assertTrue(alert.isShowing());
    }

    @Test
    public void aPackageSignedByThisAppGoesToTheInstallerAndItsRefusalIsShown() throws Exception {
        ShadowPackageManager packages = shadowOf(context.getPackageManager());
        packages.setCanRequestPackageInstalls(true);
        // The phone's package parser: the download is signed by this app's signer.
        SigningInfo signer = new SigningInfo();
        shadowOf(signer).setSignatures(new Signature[] {new Signature("0a0b")});
        // The installed app and the downloaded archive share one SigningInfo, so the signer
        // comparison matches. The archive info is keyed by the cache path the download is written
        // to.
        packages.getInternalMutablePackageInfo(context.getPackageName()).signingInfo = signer;
        PackageInfo archive = new PackageInfo();
        archive.signingInfo = signer;
        packages.setPackageArchiveInfo(new File(context.getCacheDir(), "update.apk").getPath(), archive);
        PackageInstaller installer = context.getPackageManager().getPackageInstaller();

        button(BUTTON_POSITIVE).performClick();
        // The hand-off closes the dialog and deletes the cache file; the only session is the one
        // the hand-off opened.
        await(() -> !update.isAdded());
        PackageInstaller.SessionInfo session = installer.getAllSessions().get(0);
        assertFalse(new File(context.getCacheDir(), "update.apk").exists());

        // Marking that session failed and idling delivers the installer's result, which the app
        // reports as a toast.
        shadowOf(installer).setSessionFails(session.getSessionId());
        idle();
        assertEquals(main.getString(R.string.update_not_installed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRequiredUpdateHasNoLaterAndCannotBeDismissed() throws Exception {
        // The optional prompt is dismissed first, so that only the required one is found under the
        // "update" tag afterwards.
        update.dismiss();
        idle();
        show(true);

        assertEquals(main.getString(R.string.update_body_mandatory),
                ((TextView) alert.findViewById(R.id.update_body)).getText().toString());
        assertEquals(View.GONE, button(BUTTON_NEGATIVE).getVisibility());
        assertFalse(update.isCancelable());
    }

    private void show(boolean required) throws Exception {
        Dto.LatestApp published = (Dto.LatestApp) new PagedMapperTask(context, 0).run();
        AppUpdateUtils.showUpdateDialog(main, published, required);
        idle();
        update = (UpdateDialog) main.getSupportFragmentManager().findFragmentByTag("update");
        alert = (AlertDialog) update.requireDialog();
    }

    private Button button(int which) {
        return alert.getButton(which);
    }
}
