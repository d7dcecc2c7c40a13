package com.draralio.app.net;

import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.spec.ECGenParameterSpec;
import java.util.ArrayList;

/**
 * Hardware-backed device key in the AndroidKeyStore. Signatures are ECDSA P-256 over SHA-256.
 */
public final class DeviceKey {

    /**
     * The alias stays null here, so build() throws until the alias is assigned.
     */
    public DeviceKey() {
        kind = 1;
    }

    public DeviceKey(String alias, int kind) {
        this.kind = kind;
        this.alias = alias;
    }

    public static KeyStore getKeyStore() throws IOException,
            KeyStoreException,
            NoSuchAlgorithmException,
            CertificateException {
        // An AndroidKeyStore instance must be loaded, with a null parameter, before any entry can
        // be read.
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        return keyStore;
    }

    /**
     * Key for an account identifier: the alias is derived from the SHA-256 of the trimmed,
     * lowercased identifier, so the same identifier always maps to the same key.
     */
    public static DeviceKey aliasFor(String identifier) {
        try {
            // Trimming and lowercasing before hashing make " Foo " and "foo" share one alias. A
            // null identifier surfaces as IllegalStateException.
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(identifier.trim().toLowerCase().getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            // first 12 bytes of the hash, hex-encoded
            for (int i = 0; i < 12; i++) hex.append(String.format("%02x", hash[i]));
            return new DeviceKey("draralio_device_" + hex, 0);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Generates a temporary attested key and returns its certificate chain, Base64-encoded.
     * The key is deleted afterwards; on failure the list is empty.
     */
    public static synchronized ArrayList attestationChain(byte[] challenge) {
        ArrayList<String> chain = new ArrayList<>();
        // The alias is fixed, and the method is synchronized so that two calls never share the
        // temporary key.
        DeviceKey key = new DeviceKey("draralio_reattest", 0);
        try {
            // This removes a key left behind under the same alias before a new one is generated.
            key.deleteKey();

            // The temporary key is created without StrongBox.
            key.generateKey(challenge, false);
            Certificate[] certificates = getKeyStore().getCertificateChain(key.alias);

            // Only chains longer than one certificate are returned. A single certificate leaves
            // the list empty.
            if (certificates != null && certificates.length > 1) {
                for (Certificate certificate: certificates) {
                    chain.add(Base64.encodeToString(certificate.getEncoded(), Base64.NO_WRAP));
                }
            }

        } catch (Exception e) {

        } finally {
            // The finally block deletes the temporary key on failure as well.
            key.deleteKey();
        }

        return chain;
    }

    /**
     * Builds the payload; {@link #alias} holds its required content.
     */
    public final b6.r0_2 build() {
        String missing;
        if (alias == null) {
            missing = " content";
        } else {
            missing = "";
        }
        // Only a null alias is reported as missing.
        if (!missing.isEmpty()) {
            throw new IllegalStateException("Missing required properties:".concat(missing));
        }
        return new b6.r0_2(alias);
    }

    /**
     * Signs the message with this key.
     * @return the Base64 signature.
     */
    public final String sign(byte[] message) throws IOException, InvalidKeyException,
            KeyStoreException,
            NoSuchAlgorithmException,
            SignatureException,
            UnrecoverableKeyException,
            CertificateException {
        // AndroidKeyStore keys take no password, hence the null.
        PrivateKey key = (PrivateKey) getKeyStore().getKey(alias, null);
        Signature signer = Signature.getInstance("SHA256withECDSA");
        signer.initSign(key);
        signer.update(message);
        byte[] signature = signer.sign();
        return Base64.encodeToString(signature, Base64.NO_WRAP);
    }

    public String alias;

    /**
     * Deletes this key from the keystore. Failures are ignored.
     */
    public final void deleteKey() {
        try { getKeyStore().deleteEntry(alias); }
        catch (Exception ignored) { /* nothing to clean up */ }
    }

    /**
     * Creates the signing key in the keystore, optionally with an attestation challenge and
     * StrongBox backing.
     */
    public final void generateKey(byte[] attestationChallenge, boolean useStrongBox)
            throws InvalidAlgorithmParameterException,
            NoSuchAlgorithmException,
            NoSuchProviderException {
        KeyGenParameterSpec.Builder builder = new KeyGenParameterSpec
                .Builder(alias, KeyProperties.PURPOSE_SIGN)
                .setAlgorithmParameterSpec(new ECGenParameterSpec("secp256r1"))
                .setDigests(KeyProperties.DIGEST_SHA256);
        if (attestationChallenge != null) {
            builder.setAttestationChallenge(attestationChallenge);
        }
        // StrongBox is requested only on API 28 and above. Below that the flag is ignored.
        if (useStrongBox && Build.VERSION.SDK_INT >= 28) {
            builder.setIsStrongBoxBacked(true);
        }
        KeyPairGenerator generator = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_EC, "AndroidKeyStore");
        generator.initialize(builder.build());
        generator.generateKeyPair();
    }

    public final int kind;

    @Override
    public final String toString() {
        // Only kind 2 prints the alias in angle brackets. Every other kind uses the default Object
        // form.
        switch(this.kind) {
            default:
                return super.toString();
            case 2: return "<" +alias+ ">";
        }
    }
}
