/*
 * OkHttp calls authenticate after a 401. Returning a request retries with it, and returning null
 * hands the 401 back to the caller.
 */
package com.draralio.app.net;

import okhttp3.Authenticator;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

/**
 * Answers a 401 by refreshing the session once and repeating the request with the new access
 * token. Auth calls are left alone: their 401s belong to the caller, and the refresh itself runs
 * through this client.
 */
public final class TokenAuthenticator implements Authenticator {

    public final ApiClient client;
    /** Only kind 0 exists. */
    public final int kind;

    public TokenAuthenticator(ApiClient client, int kind) {
        this.client = client;
        this.kind = kind;
    }

    @Override
    public Request authenticate(Route route, Response response) {
        Request request = response.request();
        // A prior response means this request was already retried, so a second 401 gives up.
        if (request.url().encodedPath().contains("/auth/") || response.priorResponse() != null) {
            return null;
        }
        // The lock lets only one thread refresh; the others wait and then reuse the new token.
        synchronized (client.lock) {
            String current = SessionStore.getAccessToken(client.context);
            // A stored token that differs from the one sent shows that a refresh has already
            // happened.
            if (current != null && !("Bearer " + current).equals(request.header("Authorization"))) {
                // Another request refreshed while this one waited for the lock.
                return request.newBuilder().header("Authorization", "Bearer " + current).build();
            }
            if (!client.refreshSession()) {
                return null;
            }
        }
        // Read after the lock is left; no stored token means no retry.
        String token = SessionStore.getAccessToken(client.context);
        return token == null ? null : request.newBuilder().header("Authorization", "Bearer " + token).build();
    }
}
