/*
 * Exception that carries an HTTP status with the server's Problem code, detail and deviceId, and
 * turns them into text for the user. Its message is "code: detail" when a code exists, otherwise
 * "HTTP <status>".
 */
package com.draralio.app.net;

import android.content.Context;

import com.draralio.app.App;
import com.draralio.app.R;

/** API failure; carries status + the server's Problem code/detail. */
public final class ApiException extends Exception {
	public final int statusCode;
	public final String code;
	public final String detail;
    public final String deviceId;

    public ApiException(int statusCode, String code, String detail, String deviceId) {
        super(code != null ? code + ": " + detail : "HTTP " + statusCode);
        this.statusCode = statusCode;
        this.code = code;
        this.detail = detail;
        this.deviceId = deviceId;
    }

    /**
     * A non-empty server detail wins. Otherwise the status picks a string resource: 0 for network,
     * 401 for session expired, 429 for rate limited, -1 for the on-phone error, and any other
     * value for the server-code text with the status filled in.
     */
    public String getUserMessage() {
        Context context = App.appContext;
        if (detail != null && !detail.isEmpty()) return detail;
        switch (statusCode) {
            case 0: return context.getString(R.string.error_network);
            case 401: return context.getString(R.string.error_session_expired);
            case 429: return context.getString(R.string.error_rate_limited);
            case -1: return context.getString(R.string.error_on_phone);
            default: return context.getString(R.string.error_server_code, statusCode);
        }
    }
}
