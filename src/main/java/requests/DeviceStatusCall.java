/*
 * Builds the auth/device-status URL with two query parameters and returns whatever
 * DraralioApi.execute yields when it parses the answer as Dto.DeviceStatus. The kind is stored but
 * never read.
 */
package requests;

import com.draralio.app.net.DraralioApi;
import com.draralio.app.net.Dto;
import com.draralio.app.net.NetworkCall;
import com.draralio.app.ui.auth.PendingApprovalActivity;

import okhttp3.HttpUrl;

/**
 * Asks whether this phone's device key has been approved (kind 4, the only kind). No session
 * exists yet: the email and the device id from the login answer name the device.
 */
public final class DeviceStatusCall implements NetworkCall {
    public final int kind;
    public final PendingApprovalActivity activity;

    public DeviceStatusCall(int kind, PendingApprovalActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public Object run() {
        HttpUrl.Builder url = DraralioApi.buildApiRequest("auth/device-status");
        url.addQueryParameter("email", activity.userEmail);
        // The device id comes from the "deviceId" extra of the intent that started the activity.
        url.addQueryParameter("deviceId", activity.getIntent().getStringExtra("deviceId"));
        // The application context is passed to execute, not the activity itself.
        return DraralioApi.execute(activity.getApplicationContext(), url.build(), Dto.DeviceStatus.class);
    }
}
