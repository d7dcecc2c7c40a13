/*
 * Keyboard action listener that submits one of three forms when the user presses the Done key.
 * Kind chooses whether it serves a post-link dialog, the login screen or the add-profile sheet.
 */
package app.handlers;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.draralio.app.ui.PostLinkDialog;
import com.draralio.app.ui.auth.LoginActivity;
import com.draralio.app.ui.more.AddProfileSheet;

public final class EditorActionListener implements TextView.OnEditorActionListener {
    public final int kind;
    /**
     * Cast to PostLinkDialog for kind 0, LoginActivity for 1 and AddProfileSheet otherwise.
     */
    public final Object target;

    public EditorActionListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // Only IME_ACTION_DONE is consumed; returning false for other actions leaves them to the
        // TextView's default handling, such as moving focus on Next.
        boolean handled = false;
        switch (kind) {
            case 0:
                PostLinkDialog postLinkDialog = (PostLinkDialog) target;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    postLinkDialog.submitLink();
                    handled = true;
                }
                return handled;
            case 1:
                LoginActivity loginActivity = (LoginActivity) target;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    loginActivity.attemptLogin();
                    handled = true;
                }
                return handled;
            default:
                AddProfileSheet addProfileSheet = (AddProfileSheet) target;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    addProfileSheet.submit();
                    handled = true;
                }
                return handled;
        }
    }
}
