/*
 * Handles the login response. On success it purges cached Comment rows when the account changed,
 * greets the user and replaces the login screen with the main screen. On failure it ends the
 * loading state and sends the error to the approval screen, the password field or the general
 * error label.
 */
package auth;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.draralio.app.R;
import com.draralio.app.net.ApiException;
import com.draralio.app.net.Dto;
import com.draralio.app.net.ApiCallback;
import com.draralio.app.ui.MainActivity;
import com.draralio.app.ui.auth.LoginActivity;
import com.draralio.app.ui.auth.PendingApprovalActivity;

import db.DbHelper;

public final class LoginCallback implements ApiCallback {

    public final LoginActivity activity;

    public final String previousUserId;
    public final String email;

    public LoginCallback(LoginActivity activity, String previousUserId, String email){
        this.activity = activity;
        this.previousUserId = previousUserId;
        this.email = email;
    }

    @Override
    public void onSuccess(Object response) {
        Dto.Tokens tokens = (Dto.Tokens) response;
        LoginActivity activity = this.activity;

        // A different user than before logged in: drop cached comment rows
        // that the new user does not own.
        String newUserId = tokens.user.id;
        // Nothing is deleted when there was no previous user or when the same user logs in again.
        // The IS NULL clause is needed because in SQL userId<>? is not true for a NULL userId, so
        // such rows would otherwise survive.
        if (previousUserId != null && !previousUserId.equals(newUserId)) {
            new DbHelper(activity.getApplicationContext()).getWritableDatabase()
                    .delete("Comment", "userId IS NULL OR userId<>?", new String[]{newUserId});
        }

        String msg = activity.getString(R.string.login_welcome, tokens.user.fullName);
        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
        activity.startActivity(new Intent(activity, MainActivity.class));
        activity.finish();
    }

    @Override
    public void onError(ApiException ex) {
        LoginActivity activity = this.activity;
        // Loading is turned off before branching, so every error path leaves the form out of its
        // loading state.
        activity.setLoading(false);
        if ("device_pending_approval".equals(ex.code)) {
            // The typed password is cleared. The pending screen gets the email passed into this
            // callback and the device id carried by the exception.
            activity.passwordField.setText("");
            activity.startActivity(
                    new Intent(activity, PendingApprovalActivity.class)
                            .putExtra("email", email)
                            .putExtra("deviceId", ex.deviceId));
        } else if ("invalid_credentials".equals(ex.code)) {
            activity.passwordLayout.setError(ex.getUserMessage());
        } else {
            activity.errorText.setText(ex.getUserMessage());
            activity.errorText.setVisibility(View.VISIBLE);
        }
    }
}
