/*
 * Dispatches a click on the login screen by the action code given at construction: log in, or open
 * the registration or password-reset page through AppUtils.openLink.
 */
package auth;

import android.view.View;

import com.draralio.app.ui.auth.LoginActivity;

import app.coroutine.AppUtils;

public final class LoginClickListener implements View.OnClickListener {
    // 0: log in, 1: open registration page, otherwise: open password reset page
    public final int action;
    public final LoginActivity activity;

    public LoginClickListener(LoginActivity activity, int action){
        this.action = action;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (action){
            case 0:
                activity.attemptLogin();
                break;
            case 1:
                AppUtils.openLink(activity, "https://portal.example/Identity/Account/Register");
                break;
            // Any code other than 0 and 1, such as 2, opens the password-reset page.
            default:
                AppUtils.openLink(activity, "https://portal.example/Identity/Account/ForgotPassword");
                break;
        }
    }
}
