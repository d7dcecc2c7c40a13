/*
 * Covers PendingApprovalActivity, the screen a login on an unapproved phone leads to. @Before logs
 * in with KARIM's credentials, takes the intent the login screen starts, and builds the approval
 * screen from it, so every test shares the same email and device id extras. check taps the check
 * button, confirms its label switches to the checking text, and waits until the button is enabled
 * again. Tests change the server's device status between checks to get the approved, rejected and
 * unknown answers.
 */
package com.draralio.app.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.draralio.app.R;
import com.draralio.app.net.SessionStore;
import com.draralio.app.ui.MainActivity;
import com.draralio.app.ui.auth.LoginActivity;
import com.draralio.app.ui.auth.PendingApprovalActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class PendingApprovalTest extends ShellTest {

    /**
     * Kept so the return intent can be delivered back to this same login screen.
     */
    private LoginActivity login;
    private Intent waiting;
    private PendingApprovalActivity pending;

    /** Karim logs in on a new phone: the login screen opens the approval screen. */
    @Before
    public void karimsNewPhone() throws Exception {
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.emailField.setText(KARIM);
        login.passwordField.setText(KARIM_PASSWORD);
        login.loginButton.performClick();
        await(() -> shadowOf(login).peekNextStartedActivity() != null);
        waiting = shadowOf(login).getNextStartedActivity();
        pending = Robolectric.buildActivity(PendingApprovalActivity.class, waiting).setup().get();
    }

    @Test
    public void aPhoneStillWaitingIsToldSo() throws Exception {
        check();

        assertEquals(pending.getString(R.string.approval_still_pending), pending.resultView.getText().toString());
        assertEquals(pending.getString(R.string.approval_check), pending.checkButton.getText().toString());
        // The still-pending answer must come from a call to auth/device-status that returned 200.
        assertTrue(server.requests().stream().anyMatch(r -> r.path().endsWith("auth/device-status") && r.status() == 200));
    }

    @Test
    public void onceApprovedTheButtonLogsInWithTheSameKey() throws Exception {
        // Approving the device id from the extras turns the check button into a log-in-now button.
        server.setDeviceStatus(waiting.getStringExtra("deviceId"), "approved", null);
        check();
        assertEquals(pending.getString(R.string.approval_title_approved), pending.titleView.getText().toString());
        assertEquals(pending.getString(R.string.approval_login_now), pending.checkButton.getText().toString());

        pending.checkButton.performClick();
        Intent back = shadowOf(pending).getNextStartedActivity();
        assertTrue(pending.isFinishing());
        assertEquals(LoginActivity.class.getName(), back.getComponent().getClassName());
        // CLEAR_TOP together with SINGLE_TOP lets the existing login screen receive the intent
        // through onNewIntent instead of a new one starting.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, back.getFlags());

        login.passwordField.setText("typed before");
        // The return intent fills in the email and discards any password typed earlier.
        login.onNewIntent(back);
        assertEquals(KARIM, login.emailField.getText().toString());
        assertEquals("", login.passwordField.getText().toString());
        login.passwordField.setText(KARIM_PASSWORD);
        // The phone's key is now approved, so this login opens the main screen and saves a
        // session.
        login.loginButton.performClick();
        await(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), started(login));
        assertTrue(SessionStore.hasSession(context));
    }

    @Test
    public void aRejectedPhoneShowsTheReasonOrTheGeneralText() throws Exception {
        server.setDeviceStatus(waiting.getStringExtra("deviceId"), "rejected", "Unknown phone");
        check();
        assertEquals(pending.getString(R.string.approval_title_rejected), pending.titleView.getText().toString());
        assertEquals("This phone was not approved: Unknown phone", pending.resultView.getText().toString());

        // A reason that is only a space falls back to the general rejected text.
        server.setDeviceStatus(waiting.getStringExtra("deviceId"), "rejected", " ");
        check();
        assertEquals(pending.getString(R.string.approval_rejected), pending.resultView.getText().toString());
    }

    @Test
    public void aDeviceTheServerDoesNotKnowForThisEmailIsUnknown() throws Exception {
        // Replacing the email makes the same device id unknown to the server for that account.
        pending = Robolectric.buildActivity(PendingApprovalActivity.class,
                new Intent(waiting).putExtra("email", AMIRA)).setup().get();
        check();

        assertEquals(pending.getString(R.string.approval_unknown), pending.resultView.getText().toString());
    }

    @Test
    public void theDeviceIdIsShortenedAndBackReturnsToTheLoginWithTheEmail() {
        String id = waiting.getStringExtra("deviceId");
        // Only the first 8 characters of the device id are shown after "Device ".
        assertEquals("Device " + id.substring(0, 8),
                ((TextView) pending.findViewById(R.id.device_id)).getText().toString());

        // Back finishes this screen and hands the email back to the login screen.
        pending.findViewById(R.id.btn_back).performClick();
        Intent back = shadowOf(pending).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(KARIM, back.getStringExtra("email"));
        assertTrue(pending.isFinishing());
    }

    /** Taps the check button and waits for the answer. */
    private void check() throws InterruptedException {
        pending.checkButton.performClick();
        // The label changes before the answer arrives, showing the check is under way.
        assertEquals(pending.getString(R.string.approval_checking), pending.checkButton.getText().toString());
        await(() -> pending.checkButton.isEnabled());
    }
}
