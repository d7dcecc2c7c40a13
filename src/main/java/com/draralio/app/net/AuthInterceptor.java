package com.draralio.app.net;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds the app version to every request and, outside the auth calls, the Bearer access
 * token, refreshing the session first when the access token has expired.
 */
public final class AuthInterceptor implements Interceptor {

    public final ApiClient client;

    public AuthInterceptor(ApiClient client) {
        this.client = client;
    }

    @Override
    public final Response intercept(Interceptor.Chain chain) throws IOException {
        Request.Builder requestBuilder = chain.request().newBuilder();

        // 22 must match the appVersionCode sent at login.
        requestBuilder.header("X-App-Version", String.valueOf(22));

        // Auth calls go out without a token, except logout.
        String path = chain.request().url().encodedPath();
        // Any path containing /auth/ counts, so logout is the only auth call that carries the
        // token.
        boolean isAuthPath = path.contains("/auth/") && !path.endsWith("/auth/logout");
        if (!isAuthPath) {
            // Without a refresh token no refresh is tried, and the stored token, if any, is sent
            // as it is.
            if (SessionStore.isAccessExpired(client.context) && SessionStore.getRefreshToken(client.context) != null) {
                // Re-checked under the lock so that concurrent requests refresh only once.
                synchronized (client.lock) {
                    if (SessionStore.isAccessExpired(client.context)) {
                        client.refreshSession();
                    }
                }
            }
            String token = SessionStore.getAccessToken(client.context);
            if (token != null) {
                requestBuilder.header("Authorization", "Bearer " + token);
            }
        }

        return chain.proceed(requestBuilder.build());
    }
}
