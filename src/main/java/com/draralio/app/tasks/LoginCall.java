/*
 * Decides whether login must register a new device key and passes that choice to DraralioApi.login
 * along with the credentials; run's result is whatever login returns. Skipping registration needs
 * both a saved flag for the key's alias and the alias in the key store.
 */
package com.draralio.app.tasks;

import android.content.Context;

import com.draralio.app.net.ApiException;
import com.draralio.app.net.DeviceKey;
import com.draralio.app.net.DraralioApi;
import com.draralio.app.net.NetworkCall;
import com.draralio.app.ui.auth.LoginActivity;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

/**
 * Logs in with the email's device key (kind 1, the only kind). A new key is made when this phone
 * never registered one for the email, or when the key store no longer holds it.
 */
public final class LoginCall implements NetworkCall {
    public final int kind;
    public final LoginActivity activity;
    public final String email;
    public final String password;

    public LoginCall(LoginActivity activity, String email, String password, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.email = email;
        this.password = password;
    }

    @Override
    public Object run() throws ApiException, IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, SignatureException, UnrecoverableKeyException, CertificateException {
        // The application context, not the activity, is what the preferences and the login call
        // receive.
        Context context = activity.getApplicationContext();
        DeviceKey deviceKey = DeviceKey.aliasFor(email);
        // A missing flag, a false flag or a key store without the alias each make known false. A
        // flag that is set while the key is gone still asks for a new key.
        boolean known = context.getSharedPreferences("draralio_device_keys", Context.MODE_PRIVATE).getBoolean(deviceKey.alias, false)
                && DeviceKey.getKeyStore().containsAlias(deviceKey.alias);
        return DraralioApi.login(context, email, password, deviceKey, !known);
    }
}
