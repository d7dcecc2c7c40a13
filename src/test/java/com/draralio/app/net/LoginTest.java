/*
 * Tests DraralioApi.login together with DeviceKey and SessionStore. A new key is attested and the
 * session stored; a known key signs the login challenge; a device still waiting for approval gets
 * no session; a wrong password leaves no key and no session. The last argument to login is true
 * where a new key is made and false where the key already exists.
 */
package com.draralio.app.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.draralio.app.AppTest;

import org.junit.Test;

public class LoginTest extends AppTest {

    @Test
    public void newDeviceKeyIsAttestedAndTheSessionSealed() throws Exception {
        DeviceKey key = DeviceKey.aliasFor(" Amira@Draralio.test ");
        Dto.Tokens tokens = DraralioApi.login(context, AMIRA, AMIRA_PASSWORD, key, true);

        // A certificate chain of two entries shows the key was made with attestation.
        assertEquals(2, DeviceKey.getKeyStore().getCertificateChain(key.alias).length);
        // A key the server has seen is recorded as true under its alias.
        assertTrue(prefs("draralio_device_keys").getBoolean(key.alias, false));
        assertTrue(SessionStore.hasSession(context));
        assertEquals(tokens.accessToken, SessionStore.getAccessToken(context));
        // The stored access value differs from the token returned, so the token is kept sealed and
        // not in plain text.
        assertNotEquals(tokens.accessToken, prefs("draralio_session").getString("access", null));
        assertEquals("u-1", SessionStore.getUserId(context));
        assertEquals("Amira Haddad", prefs("Draralio_UserPreferences").getString("userName", null));
        // The second request carries the app-version header.
        assertEquals("22", server.requests().get(1).header("X-App-Version"));
    }

    @Test
    public void knownKeySignsTheChallenge() throws Exception {
        logIn(AMIRA, AMIRA_PASSWORD);
        // Clearing the session keeps the device key, so the next login signs with it.
        SessionStore.clearSession(context);

        DraralioApi.login(context, AMIRA, AMIRA_PASSWORD, DeviceKey.aliasFor(AMIRA), false);

        assertTrue(SessionStore.hasSession(context));
    }

    @Test
    public void newDeviceWaitsForApproval() throws Exception {
        DeviceKey key = DeviceKey.aliasFor(KARIM);
        try {
            DraralioApi.login(context, KARIM, KARIM_PASSWORD, key, true);
            fail();
        } catch (ApiException e) {
            // The device is registered but waits for approval: the error names the device, the key
            // is recorded, and no session is kept.
            assertEquals("device_pending_approval", e.code);
            assertNotNull(e.deviceId);
        }
        assertTrue(prefs("draralio_device_keys").getBoolean(key.alias, false));
        assertFalse(SessionStore.hasSession(context));
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        try {
            DraralioApi.login(context, AMIRA, "wrong", DeviceKey.aliasFor(AMIRA), true);
            fail();
        } catch (ApiException e) {
            assertEquals(401, e.statusCode);
            assertEquals("invalid_credentials", e.code);
        }
        // After a refused password the alias is not recorded, so the next attempt starts with a
        // new key.
        assertFalse(prefs("draralio_device_keys").contains(DeviceKey.aliasFor(AMIRA).alias));
        assertFalse(SessionStore.hasSession(context));
    }
}
