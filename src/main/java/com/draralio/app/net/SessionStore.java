/*
 * Keeps the access and refresh tokens, the access expiry, the user id and the email in the
 * "draralio_session" preferences. Tokens pass through encrypt before writing and decrypt on
 * reading. Both use one AES-256-GCM key that getOrCreateKey makes in the Android Keystore on first
 * use. Each stored token is Base64 of a one-byte IV length, the IV, then ciphertext with its tag.
 * A session exists while the refresh token still decrypts.
 */
package com.draralio.app.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

/**
 * Session tokens at rest, sealed with an AES-GCM key that lives in the Android
 * Keystore. Everything outside this class reads and stores plaintext.
 */
public abstract class SessionStore {

    /**
     * Changing the alias leads to a new key; tokens sealed under the old one then fail to decrypt
     * and are removed.
     */
    private static final String KEY_ALIAS = "draralio_session_key";

    public static boolean hasSession(Context context) {
        // Goes through decrypt, so a token that no longer opens is wiped as a side effect and this
        // returns false.
        return getRefreshToken(context) != null;
    }

    /**
     * The synchronized methods share the class lock, so token reads never interleave with
     * saveTokens or clearSession.
     */
    public static synchronized String getAccessToken(Context context) {
        return decrypt(context, context.getApplicationContext()
                .getSharedPreferences("draralio_session", Context.MODE_PRIVATE)
                .getString("access", null));
    }

    public static boolean isAccessExpired(Context context) {
        long expires = context.getApplicationContext()
                .getSharedPreferences("draralio_session", Context.MODE_PRIVATE)
                .getLong("accessExpires", 0L);
        long now = System.currentTimeMillis();
        // Treated as expired a minute early.
        return expires > 0 && now >= expires - 60_000;
    }

    public static synchronized String getRefreshToken(Context context) {
        return decrypt(context, context.getApplicationContext()
                .getSharedPreferences("draralio_session", Context.MODE_PRIVATE)
                .getString("refresh", null));
    }

    public static synchronized void saveTokens(Context context, Dto.Tokens tokens, String email) {

        // The access-token lifetime comes from the JWT's exp and iat claims.
        long lifetimeSeconds = lifetimeSeconds(tokens.accessToken);

        SharedPreferences.Editor editor = context.getApplicationContext()
                .getSharedPreferences("draralio_session", Context.MODE_PRIVATE).edit()
                .putString("access", encrypt(tokens.accessToken))
                .putString("refresh", encrypt(tokens.refreshToken))
                .putLong("accessExpires", lifetimeSeconds > 0
                        ? System.currentTimeMillis() + lifetimeSeconds * 1000 : 0);
        // The user from the response, else the stored id.
        Dto.User user = tokens.user;
        editor.putString("userId", user != null ? user.id
                : context.getApplicationContext().getSharedPreferences("draralio_session", Context.MODE_PRIVATE)
                .getString("userId", null))
                // The given email, else the stored one.
                .putString("email", email != null ? email
                : context.getApplicationContext().getSharedPreferences("draralio_session", Context.MODE_PRIVATE)
                .getString("email", null))
                .commit();
    }

    public static synchronized void clearSession(Context context) {

        // Only the tokens and expiry go; userId and email stay for the next login.
        context.getApplicationContext().getSharedPreferences("draralio_session", Context.MODE_PRIVATE).edit()
                .remove("access").remove("refresh").remove("accessExpires")
                .commit();
        // Saved uploads and cached screenshots go with the session.
        File[] saved = new File(context.getApplicationContext().getCacheDir(), "saved").listFiles();
        if (saved != null) {
            for (File file : saved) {
                file.delete();
            }
        }
        File[] shots = ScreenshotCache.directory(context).listFiles();
        if (shots != null) {
            for (File shot : shots) {
                shot.delete();
            }
        }
    }

    public static String decrypt(Context context, String encoded) {
        if (encoded == null) {
            return null;
        }
        try {
            // The layout read here mirrors encrypt: a length byte, that many IV bytes, then the
            // rest as ciphertext.
            ByteBuffer buffer = ByteBuffer.wrap(Base64.decode(encoded, Base64.NO_WRAP));
            byte[] iv = new byte[buffer.get()];
            buffer.get(iv);
            byte[] sealed = new byte[buffer.remaining()];
            buffer.get(sealed);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // The 128-bit tag sits at the end of sealed; altered data or the wrong key makes
            // doFinal throw.
            cipher.init(Cipher.DECRYPT_MODE, getOrCreateKey(), new GCMParameterSpec(128, iv));
            return new String(cipher.doFinal(sealed), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Tokens that can no longer be opened are dropped, forcing a new login.
            context.getApplicationContext().getSharedPreferences("draralio_session", Context.MODE_PRIVATE).edit()
                    .remove("access").remove("refresh").commit();
            return null;
        }
    }

    public static String encrypt(String plaintext) {
        if (plaintext == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // No IV is given; the cipher makes a fresh one, read back next, so sealing the same
            // token twice gives different output.
            cipher.init(Cipher.ENCRYPT_MODE, getOrCreateKey());
            byte[] iv = cipher.getIV();
            byte[] sealed = cipher.doFinal(plaintext.getBytes(StandardCharsets.UTF_8));
            // Example: a 12-byte IV and a 30-byte token (46 bytes sealed with a 16-byte tag) give
            // 1 + 12 + 46 = 59 bytes.
            ByteBuffer buffer = ByteBuffer.allocate(1 + iv.length + sealed.length);
            buffer.put((byte) iv.length).put(iv).put(sealed);
            return Base64.encodeToString(buffer.array(), Base64.NO_WRAP);
        } catch (Exception e) {
            // Failure is unchecked, so saveTokens throws before any preference is changed.
            throw new IllegalStateException("Can't protect the session", e);
        }
    }

    public static SecretKey getOrCreateKey() throws IOException, InvalidAlgorithmParameterException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableEntryException, CertificateException {
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        // The Android Keystore must be loaded, with null parameters, before aliases can be read.
        keyStore.load(null);
        if (keyStore.containsAlias(KEY_ALIAS)) {
            return ((KeyStore.SecretKeyEntry) keyStore.getEntry(KEY_ALIAS, null)).getSecretKey();
        }
        KeyGenerator generator = KeyGenerator.getInstance(
                KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
        // The key is limited to GCM without padding, which matches the cipher transformation used
        // in encrypt and decrypt.
        generator.init(new KeyGenParameterSpec.Builder(KEY_ALIAS,
                KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                .setKeySize(256)
                .build());
        return generator.generateKey();
    }

    private static JsonObject getClaims(String token) {
        // The JWT payload is base64url-encoded JSON.
        if (token == null) {
            return null;
        }
        // Splits on literal dots; anything other than header, payload and signature yields null.
        String[] parts = token.split("\\.");
        if (parts.length != 3) {
            return null;
        }
        try {
            // Only bad Base64 is caught here; malformed JSON or a non-object payload throws on to
            // lifetimeSeconds, which catches it.
            return JsonParser.parseString(new String(Base64
                    .decode(parts[1], Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP),
                    StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * The user id is stored as plaintext, unlike the tokens.
     */
    public static String getUserId(Context context) {
        return context.getApplicationContext()
                .getSharedPreferences("draralio_session", Context.MODE_PRIVATE)
                .getString("userId", null);
    }

    private static long lifetimeSeconds(String token) {
        try {
            JsonObject claims = getClaims(token);
            if (claims != null && claims.has("exp") && claims.has("iat")) {
                // Example: exp 5900 and iat 5000 give 900 seconds; a zero or negative difference
                // returns 0.
                long lifetime = claims.get("exp").getAsLong() - claims.get("iat").getAsLong();
                return lifetime > 0 ? lifetime : 0;
            }
        } catch (RuntimeException ignored) {
        }
        return 0;
    }
}
