/*
 * Exercises LoginActivity against the server: the form's own checks, each outcome of a login
 * answer (main screen, approval wait, wrong password, rejected phone), what survives logging out
 * and in as another account, a lost key, and the browser links. Each test starts from a freshly
 * set-up login screen held in a field. submit fills the form, taps Log in, waits until an activity
 * start is recorded, and returns that intent, so tests learn which screen the answer opened.
 * Assertions read the form's public views and layouts directly.
 */
package com.draralio.app.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import com.draralio.app.R;
import com.draralio.app.net.CommentSync;
import com.draralio.app.net.SessionStore;
import com.draralio.app.ui.MainActivity;
import com.draralio.app.ui.auth.LoginActivity;
import com.draralio.app.ui.auth.PendingApprovalActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import app.handlers.ActionRunnable;
import standin.AndroidKeyStoreProvider;

public class LoginScreenTest extends ShellTest {

    /**
     * Rebuilt in the logout test, because each logout there is followed by a fresh login screen.
     */
    private LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

    @Test
    public void eachMissingOrMalformedFieldIsNamedAndNothingIsSent() {
        // With both fields empty, each field gets its own error; the checks do not stop at the
        // first.
        login.loginButton.performClick();
        assertEquals(login.getString(R.string.login_email_required), login.emailLayout.getError());
        assertEquals(login.getString(R.string.login_password_required), login.passwordLayout.getError());

        // Done on the keyboard checks the same way.
        login.emailField.setText("amira@draralio");
        // This email fails the format check, while a one-character password raises no error here.
        login.passwordField.setText("x");
        login.passwordField.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(login.getString(R.string.login_email_invalid), login.emailLayout.getError());
        assertNull(login.passwordLayout.getError());

        // Failed checks leave the button enabled and send nothing to the server.
        assertTrue(login.loginButton.isEnabled());
        assertTrue(server.requests().isEmpty());
    }

    @Test
    public void anApprovedPhoneLogsInAndOpensTheMainScreen() throws Exception {
        // Surrounding spaces and mixed case in the email still lead to a successful login.
        Intent next = submit(" Amira@Draralio.test ", AMIRA_PASSWORD);

        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(login.isFinishing());
        assertTrue(SessionStore.hasSession(context));
        assertEquals("Welcome, Amira Haddad", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aNewPhoneOfKarimWaitsForApproval() throws Exception {
        // The approval screen gets the email and the phone's device id as extras; the password is
        // cleared and the login screen stays open so the user can come back to it.
        Intent next = submit(KARIM, KARIM_PASSWORD);

        assertEquals(PendingApprovalActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(KARIM, next.getStringExtra("email"));
        assertTrue(next.getStringExtra("deviceId").length() > 8);
        assertEquals("", login.passwordField.getText().toString());
        assertFalse(login.isFinishing());
        assertFalse(SessionStore.hasSession(context));
    }

    @Test
    public void aWrongPasswordShowsTheServersErrorAndTheFormComesBack() throws Exception {
        login.emailField.setText(AMIRA);
        login.passwordField.setText("wrong");
        login.loginButton.performClick();
        // The button is disabled while the request runs; its being enabled again marks that the
        // answer was handled.
        assertFalse(login.loginButton.isEnabled());
        await(() -> login.loginButton.isEnabled());

        // The server's own message appears under the password, and the button label and the hidden
        // progress view are restored.
        assertEquals("Wrong email or password.", login.passwordLayout.getError());
        assertEquals(login.getString(R.string.login_button), login.loginButton.getText().toString());
        assertEquals(View.INVISIBLE, login.progressView.getVisibility());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void aRejectedPhoneShowsTheReasonUnderTheForm() throws Exception {
        // The first submit registers the phone as waiting; the server then marks that device id
        // rejected before the second attempt.
        String phone = submit(KARIM, KARIM_PASSWORD).getStringExtra("deviceId");
        server.setDeviceStatus(phone, "rejected", "Not a team phone.");

        login.passwordField.setText(KARIM_PASSWORD);
        login.loginButton.performClick();
        await(() -> login.loginButton.isEnabled());

        assertEquals(View.VISIBLE, login.errorText.getVisibility());
        assertEquals("Not a team phone.", login.errorText.getText().toString());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void theSameUserKeepsTheWaitingCapturesAndAnotherUserDropsThem() throws Exception {
        // KARIM's phone is approved here so that a later login with KARIM goes straight to the
        // main screen.
        server.setDeviceStatus(submit(KARIM, KARIM_PASSWORD).getStringExtra("deviceId"), "approved", null);
        logIn(AMIRA, AMIRA_PASSWORD);
        prefs("Draralio_ConfigurePreference").edit().putString("jobId", "j-1").putString("postLinkId", "l-102").commit();
        // One capture is queued while AMIRA is logged in.
        CommentSync.saveCommentLocally(context, new byte[] {1}, CommentSync.buildDraft(context, "Comment"));

        // Logged out from More, keeping the phone's data.
        new ActionRunnable(1, context, false).run();
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        submit(AMIRA, AMIRA_PASSWORD);
        // Logging back in as the same account keeps the queued capture.
        assertEquals(1, CommentSync.countStored(context));

        new ActionRunnable(1, context, false).run();
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Logging in as a different account opens the main screen and drops the capture queued
        // under the previous one.
        assertEquals(MainActivity.class.getName(), submit(KARIM, KARIM_PASSWORD).getComponent().getClassName());
        assertEquals(0, CommentSync.countStored(context));
    }

    @Test
    public void aKeyTheKeyStoreLostIsMadeAnew() throws Exception {
        logIn(AMIRA, AMIRA_PASSWORD);
        // Clearing both the session and the key store leaves this phone with no key; login must
        // still reach the main screen, so a new key is made.
        SessionStore.clearSession(context);
        AndroidKeyStoreProvider.clear();

        assertEquals(MainActivity.class.getName(), submit(AMIRA, AMIRA_PASSWORD).getComponent().getClassName());
    }

    @Test
    public void registerAndForgotOpenThePortalInTheBrowser() {
        login.findViewById(R.id.btn_register).performClick();
        // Each click starts one activity, read off in the order they were started.
        Intent register = shadowOf(login).getNextStartedActivity();
        login.findViewById(R.id.btn_forgot).performClick();
        Intent forgot = shadowOf(login).getNextStartedActivity();

        // Both buttons start a browsable VIEW intent, so the pages open in the browser and not in
        // the app.
        assertEquals(Intent.ACTION_VIEW, register.getAction());
        assertTrue(register.hasCategory(Intent.CATEGORY_BROWSABLE));
        assertEquals(Uri.parse("https://portal.example/Identity/Account/Register"), register.getData());
        assertEquals(Uri.parse("https://portal.example/Identity/Account/ForgotPassword"), forgot.getData());
    }

    /** Types the fields, taps Log in and returns the screen the answer opened. */
    private Intent submit(String email, String password) throws InterruptedException {
        login.emailField.setText(email);
        login.passwordField.setText(password);
        login.loginButton.performClick();
        // Peeking leaves the intent queued, so the get call that follows can still return and
        // consume it.
        await(() -> shadowOf(login).peekNextStartedActivity() != null);
        return shadowOf(login).getNextStartedActivity();
    }
}
