/*
 * Handles the two buttons of the pending-approval screen by action code. The check button starts a
 * device status request answered by ApprovalCallback, or returns to login once that callback has
 * marked the device approved. Any other code returns to login directly.
 */
package auth;

import android.content.Intent;
import android.view.View;

import com.draralio.app.R;
import com.draralio.app.net.RequestDispatcher;
import com.draralio.app.ui.auth.LoginActivity;
import com.draralio.app.ui.auth.PendingApprovalActivity;

import requests.DeviceStatusCall;

public final class PendingClickListener implements View.OnClickListener {
    // 0: check approval status (or go to login once approved), otherwise: back to login
    public final int action;
    public final PendingApprovalActivity activity;
    public PendingClickListener(PendingApprovalActivity activity, int action){
        this.action = action;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (action){
            case 0:
                if (activity.approved) {
                    // CLEAR_TOP with SINGLE_TOP brings an existing LoginActivity in the task back
                    // to the front with the email, instead of stacking a new one, and finish()
                    // removes this screen.
                    activity.startActivity(
                            new Intent(activity, LoginActivity.class)
                                    .putExtra("email", activity.userEmail)
                                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
                    activity.finish();
                } else {
                    // The button stays disabled while the request runs, and ApprovalCallback
                    // re-enables it on both success and error.
                    activity.checkButton.setEnabled(false);
                    activity.checkButton.setText(R.string.approval_checking);
                    RequestDispatcher.executeRequest(1, new DeviceStatusCall(4, activity), new ApprovalCallback(activity));
                }
                break;
            default:
                activity.startActivity(
                        new Intent(activity, LoginActivity.class)
                                .putExtra("email", activity.userEmail)
                                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
                activity.finish();
                break;
        }
    }
}
