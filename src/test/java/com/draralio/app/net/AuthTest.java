/*
 * Tests the token handling around API calls. A refused token is refreshed once and the call
 * repeated, a refresh the server answers with a demand for re-attestation is tried again, a token
 * close to expiry is refreshed before the call, and without the device key the refusal reaches the
 * caller. Each test starts logged in and keeps the first access token for comparison.
 */
package com.draralio.app.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;

import com.draralio.app.AppTest;

import org.junit.Before;
import org.junit.Test;

import standin.AndroidKeyStoreProvider;

public class AuthTest extends AppTest {

    private String firstToken;

    @Before
    public void loggedIn() throws Exception {
        logIn(AMIRA, AMIRA_PASSWORD);
        firstToken = SessionStore.getAccessToken(context);
    }

    @Test
    public void aRefusedTokenIsRefreshedOnceAndTheCallRepeated() throws Exception {
        // The server now refuses every access token it has issued, so the next call meets a 401.
        server.expireAccessTokens();

        Dto.Job job = DraralioApi.getJob(context, "j-1");

        assertEquals("j-1", job.jobId);
        // Exactly one refresh runs, and it replaces the stored token.
        assertEquals(1, server.refreshCount());
        assertNotEquals(firstToken, SessionStore.getAccessToken(context));
    }

    @Test
    public void theRefreshReattestsWhenTheServerAsks() throws Exception {
        server.expireAccessTokens();
        server.requireReattestation();

        assertEquals("j-1", DraralioApi.getJob(context, "j-1").jobId);
        // The first refresh is answered with a demand for re-attestation, so a second refresh is
        // needed before the call succeeds.
        assertEquals(2, server.refreshCount());
    }

    @Test
    public void aTokenAboutToExpireIsRefreshedBeforeTheCall() throws Exception {
        // Moves the stored expiry to thirty seconds ahead, close enough that the refresh happens
        // before any request.
        prefs("draralio_session").edit().putLong("accessExpires", System.currentTimeMillis() + 30_000).commit();

        DraralioApi.getJob(context, "j-1");

        assertEquals(1, server.refreshCount());
        // No request was refused, so the refresh really came first.
        assertFalse(server.requests().stream().anyMatch(r -> r.status() == 401));
    }

    @Test
    public void withoutTheDeviceKeyTheRefusalReachesTheCaller() {
        server.expireAccessTokens();
        AndroidKeyStoreProvider.clear();
        try {
            DraralioApi.getJob(context, "j-1");
            fail();
        } catch (Exception e) {
            // The cast fails the test if any exception other than ApiException is thrown.
            assertEquals(401, ((ApiException) e).statusCode);
        }
        // Without the key no refresh is even attempted.
        assertEquals(0, server.refreshCount());
    }
}
