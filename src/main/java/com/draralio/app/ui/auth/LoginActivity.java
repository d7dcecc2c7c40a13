/*
 * Collects an email and password, checks them on the device, and hands a login request to the
 * dispatcher while the form is locked. onCreate binds the views and pre-fills the email, taken
 * from the launching intent or else from the saved session preferences, then wires the buttons and
 * the password field's editor action. attemptLogin validates the fields, calls setLoading(true),
 * and passes the cleaned email and the previously stored user id to both the request and its
 * callback. onNewIntent reuses this screen, replacing the email when one is sent and always
 * clearing the password.
 */
package com.draralio.app.ui.auth;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.draralio.app.R;
import app.handlers.EditorActionListener;
import com.draralio.app.net.RequestDispatcher;
import com.draralio.app.net.SessionStore;
import com.draralio.app.tasks.LoginCall;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;

import auth.LoginCallback;
import auth.LoginClickListener;

public class LoginActivity extends AppCompatActivity {
    public TextInputLayout emailLayout;
    public TextInputLayout passwordLayout;
    public EditText emailField;
    public EditText passwordField;
    public TextView errorText;
    public MaterialButton loginButton;
    public View progressView;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        emailLayout = findViewById(R.id.email_layout);
        passwordLayout = findViewById(R.id.password_layout);
        emailField = findViewById(R.id.email);
        passwordField = findViewById(R.id.password);
        errorText = findViewById(R.id.login_error);
        loginButton = findViewById(R.id.btn_login);
        progressView = findViewById(R.id.login_progress);

        // The intent extra wins over the stored value; the preferences are read only when the
        // extra is absent, and the stored email may itself be null, which leaves the field empty.
        String prefill = getIntent().getStringExtra("email");
        if (prefill == null) {
            prefill = getApplicationContext().getApplicationContext().getSharedPreferences("draralio_session", Context.MODE_PRIVATE)
                    .getString("email", null);
        }
        if (prefill != null) {
            emailField.setText(prefill);
            // With an email already filled in, focus goes straight to the password.
            passwordField.requestFocus();
        }

        loginButton.setOnClickListener(new LoginClickListener(this, 0));
        passwordField.setOnEditorActionListener(new EditorActionListener(1, this));
        findViewById(R.id.btn_register).setOnClickListener(new LoginClickListener(this, 1));
        findViewById(R.id.btn_forgot).setOnClickListener(new LoginClickListener(this, 2));
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String email = intent.getStringExtra("email");
        if (email != null) emailField.setText(email);
        passwordField.setText("");
        passwordField.requestFocus();
    }

    public final void attemptLogin() {
        // Surrounding spaces and capital letters are removed before validation, so the checked
        // value and the sent value are the same.
        String email = emailField.getText().toString().trim().toLowerCase();
        String password = passwordField.getText().toString();

        // Errors from an earlier attempt are cleared first, so a retry shows only the current
        // problems.
        emailLayout.setError(null);
        passwordLayout.setError(null);
        errorText.setVisibility(View.GONE);

        // Every check runs even after one fails, so both fields can show errors at once; an empty
        // email gets only the required message and skips the pattern check.
        boolean ok = true;
        if (email.isEmpty()) {
            emailLayout.setError(getString(R.string.login_email_required));
            ok = false;
        } else if (!android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            emailLayout.setError(getString(R.string.login_email_invalid));
            ok = false;
        }
        if (password.isEmpty()) {
            passwordLayout.setError(getString(R.string.login_password_required));
            ok = false;
        }
        if (!ok) return;

        // The form stays locked until setLoading(false) is called; within this class, only this
        // call changes the loading state.
        setLoading(true);
        Context appContext = getApplicationContext();
        // The user id stored before this login is read now, ahead of the request, and handed to
        // the callback along with the email.
        String priorUserId = SessionStore.getUserId(appContext);
        RequestDispatcher.executeRequest(
                1,
                new LoginCall(this, email, password, 1),
                new LoginCallback(this, priorUserId, email));
    }

    /**
     * The button and both fields change together, and the progress view becomes INVISIBLE rather
     * than GONE, so it keeps its space in the layout.
     */
    public final void setLoading(boolean loading) {
        loginButton.setEnabled(!loading);
        loginButton.setText(loading ? R.string.login_in_progress : R.string.login_button);
        progressView.setVisibility(loading ? View.VISIBLE : View.INVISIBLE);
        emailField.setEnabled(!loading);
        passwordField.setEnabled(!loading);
    }
}
