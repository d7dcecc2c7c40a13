/*
 * Turns the result of a device status request into updates on the pending-approval screen, always
 * re-enabling the check button first so another check can be made. A success response is matched
 * on its status string to set the title, icon and message. An approved status also sets the
 * activity's approved flag and relabels the button, so the next tap leads to login. Failures show
 * a message chosen from the status code.
 */
package auth;

import com.draralio.app.R;
import com.draralio.app.net.ApiException;
import com.draralio.app.net.Dto;
import com.draralio.app.net.ApiCallback;
import com.draralio.app.ui.auth.PendingApprovalActivity;

import app.coroutine.AppUtils;

public final class ApprovalCallback implements ApiCallback {
    public final PendingApprovalActivity activity;
    public ApprovalCallback(PendingApprovalActivity activity){
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object response) {
        Dto.DeviceStatus deviceStatus = (Dto.DeviceStatus) response;
        PendingApprovalActivity activity = this.activity;
        activity.checkButton.setEnabled(true);
        activity.checkButton.setText(R.string.approval_check);
        // The strings are compared as constant.equals(status), so a null status falls through to
        // the final pending branch, as does any unrecognised value.
        if ("approved".equals(deviceStatus.status)) {
            activity.approved = true;
            activity.titleView.setText(R.string.approval_title_approved);
            activity.iconView.setImageResource(R.drawable.ic_check_circle);
            PendingApprovalActivity.showResult(activity, activity.getString(R.string.approval_approved), false);
            activity.checkButton.setText(R.string.approval_login_now);
        } else if ("rejected".equals(deviceStatus.status)) {
            activity.titleView.setText(R.string.approval_title_rejected);
            activity.iconView.setImageResource(R.drawable.ic_error);
            String reason = AppUtils.isBlankOrNull(deviceStatus.reason)
                    ? activity.getString(R.string.approval_rejected)
                    : activity.getString(R.string.approval_rejected_reason, deviceStatus.reason);
            PendingApprovalActivity.showResult(activity, reason, true);
        } else if ("unknown".equals(deviceStatus.status)) {
            // An unknown status leaves the current title and icon in place and only reports the
            // message as an error.
            PendingApprovalActivity.showResult(activity, activity.getString(R.string.approval_unknown), true);
        } else {
            activity.titleView.setText(R.string.approval_title);
            activity.iconView.setImageResource(R.drawable.ic_hourglass);
            PendingApprovalActivity.showResult(activity, activity.getString(R.string.approval_still_pending), false);
        }
    }

    @Override
    public void onError(ApiException ex) {
        PendingApprovalActivity activity = this.activity;
        activity.checkButton.setEnabled(true);
        activity.checkButton.setText(R.string.approval_check);
        String msg;
        // 404 and 405 get a fixed unavailable message instead of the exception's text. The last
        // argument marks the result as an error for any nonzero status code but not for 0.
        if (ex.statusCode == 404 || ex.statusCode == 405) {
            msg = activity.getString(R.string.approval_check_unavailable);
        } else {
            msg = ex.getUserMessage();
        }
        PendingApprovalActivity.showResult(activity, msg, ex.statusCode != 0);
    }
}
