package com.draralio.app.net;

/**
 * Adds the app version to every request and, outside the auth calls, the Bearer access
 * token, refreshing the session first when the access token has expired.
 */
public final class AuthInterceptor implements q8.c0_2 {

    public final ApiClient client;

    public AuthInterceptor(ApiClient client) {
        this.client = client;
    }

    @Override
    public final q8.o0_2 a(w8.f_2 chain) {
        ApiClient client = this.client;
        q8.k0_2 requestBuilder = chain.e.n();

        // 22 must match the appVersionCode sent at login.
        requestBuilder.b("X-App-Version", String.valueOf(22));

        // Auth calls go out without a token, except logout.
        String path = ((q8.b0_2) chain.e.b).b();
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
                requestBuilder.b("Authorization", "Bearer " + token);
            }
        }

        return chain.b(requestBuilder.a());
    }
}
