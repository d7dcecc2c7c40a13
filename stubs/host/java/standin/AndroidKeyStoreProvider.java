/*
 * Stand-in for the device's "AndroidKeyStore" JCA provider: a software keystore, for Robolectric, which has
 * none (KeyStore.getInstance("AndroidKeyStore") throws there). The tests and the start install it with
 * AndroidKeyStoreProvider.install(); the app never does. Keys are plain software keys kept in memory, so they
 * work with the ordinary Signature ("SHA256withECDSA") and Cipher ("AES/GCM/NoPadding") of the JDK, or of
 * Conscrypt, which Robolectric puts first.
 *
 * It offers what the app calls:
 *  - KeyStore "AndroidKeyStore": load(null), aliases, containsAlias, size, isKeyEntry, getKey, getEntry,
 *    getCertificate, getCertificateChain, getCreationDate, deleteEntry. Entries live in one static map, so
 *    every instance sees the same keys, as on a device.
 *  - KeyPairGenerator "EC" with a KeyGenParameterSpec (alias; curve from its ECGenParameterSpec, else from
 *    its key size, else P-256). The key gets an X.509 v3 certificate with the spec's subject, serial and
 *    dates. Without an attestation challenge it is self-signed and the chain is that one certificate. With
 *    one, the chain is [leaf, root]: the leaf is signed by a software root CA made once per class loader,
 *    and carries the challenge in the non-critical extension CHALLENGE_OID. A spec asking for StrongBox
 *    fails in generateKeyPair with StrongBoxUnavailableException, like a phone without StrongBox.
 *  - KeyGenerator "AES" with a KeyGenParameterSpec (alias, key size 128/192/256, default 128): a random
 *    SecretKeySpec.
 */
package standin;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.StrongBoxUnavailableException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidParameterException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyPairGeneratorSpi;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.ProviderException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.ECGenParameterSpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;
import javax.security.auth.x500.X500Principal;

public final class AndroidKeyStoreProvider {

    public static final String NAME = "AndroidKeyStore";

    /**
     * Extension of an attested leaf: its extnValue is the DER OCTET STRING of the challenge, so
     * X509Certificate.getExtensionValue(CHALLENGE_OID) is OCTET STRING { OCTET STRING { challenge } }.
     * Under 2.999, the arc set aside for examples, so it names nothing real.
     */
    public static final String CHALLENGE_OID = "2.999.1";

    private static final String ECDSA_SHA256_OID = "1.2.840.10045.4.3.2";

    private record Entry(Key key, Certificate[] chain, Date created) { }

    /** Every key of the class loader, by alias; shared by all KeyStore instances. */
    private static final Map<String, Entry> ENTRIES = new ConcurrentHashMap<>();

    private static final SecureRandom RANDOM = new SecureRandom();

    private static KeyPair rootKeys;
    private static X509Certificate rootCertificate;

    private AndroidKeyStoreProvider() { }

    /** The provider itself; it can't be the outer class, whose static clear() would clash with Map.clear(). */
    private static final class Impl extends Provider {
        private static final long serialVersionUID = 1L;

        Impl() {
            super(NAME, "1.0", "Software stand-in for the AndroidKeyStore provider");
            putService(new Service(this, "KeyStore", NAME, Store.class.getName(), null, null));
            putService(new Service(this, "KeyPairGenerator", "EC", EcGenerator.class.getName(), null, null));
            putService(new Service(this, "KeyGenerator", "AES", AesGenerator.class.getName(), null, null));
        }
    }

    /**
     * Registers the provider, replacing any earlier one of that name (Robolectric loads this class again
     * in each sandbox). It goes last, as on a device, so that a plain getInstance("EC") still gets the
     * ordinary software generator.
     */
    public static synchronized void install() {
        Security.removeProvider(NAME);
        Security.addProvider(new Impl());
    }

    /** Forgets every stored key (the root CA stays). */
    public static void clear() {
        ENTRIES.clear();
    }

    private static void checkAlias(String alias) {
        if (alias == null) throw new NullPointerException("alias == null");
    }

    /** The KeyStore: a view of ENTRIES. Keys come only from the generators below. */
    public static final class Store extends KeyStoreSpi {

        @Override
        public void engineLoad(InputStream stream, char[] password) {
            if (stream != null || password != null) {
                throw new IllegalArgumentException("AndroidKeyStore is loaded with load(null)");
            }
        }

        @Override
        public void engineStore(OutputStream stream, char[] password) {
            throw new UnsupportedOperationException("AndroidKeyStore can't be stored");
        }

        @Override
        public Key engineGetKey(String alias, char[] password) {
            checkAlias(alias);
            Entry e = ENTRIES.get(alias);
            // The stored key is an ordinary software key whose getEncoded returns its bytes. A
            // device's AndroidKeyStore private and secret keys instead return null from getEncoded
            // and never leave the keystore.
            return e == null ? null : e.key();
        }

        @Override
        public KeyStore.Entry engineGetEntry(String alias, KeyStore.ProtectionParameter protection) {
            checkAlias(alias);
            Entry e = ENTRIES.get(alias);
            if (e == null) return null;
            if (e.key() instanceof PrivateKey) return new KeyStore.PrivateKeyEntry((PrivateKey) e.key(), e.chain().clone());
            return new KeyStore.SecretKeyEntry((SecretKey) e.key());
        }

        @Override
        public Certificate[] engineGetCertificateChain(String alias) {
            checkAlias(alias);
            Entry e = ENTRIES.get(alias);
            return e == null || e.chain() == null ? null : e.chain().clone();
        }

        @Override
        public Certificate engineGetCertificate(String alias) {
            Certificate[] chain = engineGetCertificateChain(alias);
            return chain == null ? null : chain[0];
        }

        @Override
        public Date engineGetCreationDate(String alias) {
            checkAlias(alias);
            Entry e = ENTRIES.get(alias);
            return e == null ? null : new Date(e.created().getTime());
        }

        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) throws KeyStoreException {
            // Importing always throws here. Android's AndroidKeyStore accepts imported private
            // keys with their chains, secret keys and certificates through setKeyEntry, setEntry
            // and setCertificateEntry.
            throw new KeyStoreException("the stand-in only stores keys made by its generators");
        }

        @Override
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) throws KeyStoreException {
            throw new KeyStoreException("the stand-in only stores keys made by its generators");
        }

        @Override
        public void engineSetCertificateEntry(String alias, Certificate cert) throws KeyStoreException {
            throw new KeyStoreException("the stand-in only stores keys made by its generators");
        }

        /** Deleting a missing alias does nothing, as on a device. */
        @Override
        public void engineDeleteEntry(String alias) {
            checkAlias(alias);
            ENTRIES.remove(alias);
        }

        @Override
        public Enumeration<String> engineAliases() {
            return Collections.enumeration(new ArrayList<>(ENTRIES.keySet()));
        }

        @Override
        public boolean engineContainsAlias(String alias) {
            checkAlias(alias);
            return ENTRIES.containsKey(alias);
        }

        @Override
        public int engineSize() {
            return ENTRIES.size();
        }

        @Override
        public boolean engineIsKeyEntry(String alias) {
            return engineContainsAlias(alias);
        }

        @Override
        public boolean engineIsCertificateEntry(String alias) {
            // Always false here because no certificate-only entry can be stored. On a device, a
            // stored trusted certificate answers true.
            return false;
        }

        @Override
        public String engineGetCertificateAlias(Certificate cert) {
            for (Map.Entry<String, Entry> e : ENTRIES.entrySet()) {
                Certificate[] chain = e.getValue().chain();
                if (chain != null && chain[0].equals(cert)) return e.getKey();
            }
            return null;
        }
    }

    /** KeyPairGenerator "EC": a software key pair, stored under the spec's alias with its certificate chain. */
    public static final class EcGenerator extends KeyPairGeneratorSpi {
        private KeyGenParameterSpec spec;
        private KeyPairGenerator jdk;

        @Override
        public void initialize(int keysize, SecureRandom random) {
            throw new InvalidParameterException("AndroidKeyStore needs a KeyGenParameterSpec");
        }

        @Override
        public void initialize(AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException {
            if (!(params instanceof KeyGenParameterSpec)) {
                throw new InvalidAlgorithmParameterException("AndroidKeyStore needs a KeyGenParameterSpec");
            }
            KeyGenParameterSpec s = (KeyGenParameterSpec) params;
            String curve = s.getAlgorithmParameterSpec() instanceof ECGenParameterSpec
                    ? ((ECGenParameterSpec) s.getAlgorithmParameterSpec()).getName()
                    : "secp" + (s.getKeySize() < 0 ? 256 : s.getKeySize()) + "r1";
            try {
                jdk = KeyPairGenerator.getInstance("EC");
            } catch (NoSuchAlgorithmException e) {
                throw new InvalidAlgorithmParameterException(e);
            }
            jdk.initialize(new ECGenParameterSpec(curve), random != null ? random : RANDOM);
            spec = s;
        }

        @Override
        public KeyPair generateKeyPair() {
            if (spec == null) throw new IllegalStateException("not initialized with a KeyGenParameterSpec");
            if (spec.isStrongBoxBacked()) {
                throw new StrongBoxUnavailableException("No StrongBox on this device");
            }
            // Only the spec's alias, curve or size, certificate fields, challenge and StrongBox
            // flag are used. Its purposes, digests, paddings and user-authentication rules are not
            // kept, so the key works for any operation, whereas a device refuses uses the spec did
            // not authorize.
            KeyPair pair = jdk.generateKeyPair();
            byte[] challenge = spec.getAttestationChallenge();
            Certificate[] chain;
            try {
                if (challenge == null) {
                    chain = new Certificate[] {certificate(spec.getCertificateSerialNumber(), spec.getCertificateSubject(),
                            spec.getCertificateSubject(), spec.getCertificateNotBefore(), spec.getCertificateNotAfter(),
                            pair.getPublic(), null, pair.getPrivate())};
                } else {
                    X509Certificate root = root();
                    // On a device, the challenge sits inside the key attestation extension
                    // (1.3.6.1.4.1.11129.2.1.17), and the chain runs through intermediates to the
                    // platform's attestation root. Code that parses that extension finds nothing
                    // in these certificates.
                    chain = new Certificate[] {certificate(spec.getCertificateSerialNumber(), root.getSubjectX500Principal(),
                            spec.getCertificateSubject(), spec.getCertificateNotBefore(), spec.getCertificateNotAfter(),
                            pair.getPublic(), der(0x30, oid(CHALLENGE_OID), der(0x04, der(0x04, challenge))),
                            rootKeys.getPrivate()), root};
                }
            } catch (Exception e) {
                throw new ProviderException("can't make the certificate", e);
            }
            ENTRIES.put(spec.getKeystoreAlias(), new Entry(pair.getPrivate(), chain, new Date()));
            return pair;
        }
    }

    /** KeyGenerator "AES": random key bytes as a SecretKeySpec, stored under the spec's alias. */
    public static final class AesGenerator extends KeyGeneratorSpi {
        private KeyGenParameterSpec spec;
        private SecureRandom random = RANDOM;

        @Override
        protected void engineInit(SecureRandom random) {
            throw new IllegalStateException("AndroidKeyStore needs a KeyGenParameterSpec");
        }

        @Override
        protected void engineInit(int keysize, SecureRandom random) {
            throw new InvalidParameterException("AndroidKeyStore needs a KeyGenParameterSpec");
        }

        @Override
        protected void engineInit(AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException {
            if (!(params instanceof KeyGenParameterSpec)) {
                throw new InvalidAlgorithmParameterException("AndroidKeyStore needs a KeyGenParameterSpec");
            }
            int size = ((KeyGenParameterSpec) params).getKeySize();
            if (size != -1 && size != 128 && size != 192 && size != 256) {
                throw new InvalidAlgorithmParameterException("AES key size must be 128, 192 or 256: " + size);
            }
            spec = (KeyGenParameterSpec) params;
            if (random != null) this.random = random;
        }

        @Override
        protected SecretKey engineGenerateKey() {
            if (spec == null) throw new IllegalStateException("not initialized with a KeyGenParameterSpec");
            if (spec.isStrongBoxBacked()) {
                throw new StrongBoxUnavailableException("No StrongBox on this device");
            }
            byte[] bytes = new byte[(spec.getKeySize() < 0 ? 128 : spec.getKeySize()) / 8];
            random.nextBytes(bytes);
            // As with the EC generator, block modes, paddings and the randomized-encryption
            // requirement are ignored. So a caller-chosen GCM IV is accepted here, where a device
            // key created with the default spec would reject it.
            SecretKey key = new SecretKeySpec(bytes, "AES");
            ENTRIES.put(spec.getKeystoreAlias(), new Entry(key, null, new Date()));
            return key;
        }
    }

    /** The software root CA that signs attested leaves, made on first use. */
    private static synchronized X509Certificate root() throws Exception {
        if (rootCertificate == null) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
            generator.initialize(new ECGenParameterSpec("secp256r1"), RANDOM);
            KeyPair keys = generator.generateKeyPair();
            X500Principal name = new X500Principal("CN=AndroidKeyStore stand-in root");
            byte[] yes = {0x01, 0x01, (byte) 0xFF}; // BOOLEAN TRUE
            byte[] caConstraints = der(0x30, oid("2.5.29.19"), yes, der(0x04, der(0x30, yes))); // critical, cA
            rootCertificate = certificate(BigInteger.ONE, name, name, new Date(0), new Date(2461449600000L) /* 2048 */,
                    keys.getPublic(), caConstraints, keys.getPrivate());
            rootKeys = keys;
        }
        return rootCertificate;
    }

    /**
     * An X.509 v3 certificate, with one extension (a DER Extension) or none, signed with SHA256withECDSA by
     * signer and parsed back by CertificateFactory.
     */
    private static X509Certificate certificate(BigInteger serial, X500Principal issuer, X500Principal subject,
            Date notBefore, Date notAfter, PublicKey key, byte[] extension, PrivateKey signer) throws Exception {
        byte[] algorithm = der(0x30, oid(ECDSA_SHA256_OID));
        byte[] tbs = der(0x30,
                der(0xA0, der(0x02, BigInteger.TWO.toByteArray())),
                der(0x02, serial.toByteArray()),
                algorithm,
                issuer.getEncoded(),
                der(0x30, time(notBefore), time(notAfter)),
                subject.getEncoded(),
                key.getEncoded(),
                extension == null ? new byte[0] : der(0xA3, der(0x30, extension)));
        Signature signature = Signature.getInstance("SHA256withECDSA");
        signature.initSign(signer);
        signature.update(tbs);
        byte[] certificate = der(0x30, tbs, algorithm, der(0x03, new byte[] {0}, signature.sign()));
        return (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(certificate));
    }

    // --- A minimal DER writer ---

    /** One DER element: the tag, the definite length, then the parts in order. */
    private static byte[] der(int tag, byte[]... parts) {
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        for (byte[] part : parts) content.writeBytes(part);
        int length = content.size();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(tag);
        if (length < 0x80) {
            out.write(length);
        } else {
            byte[] n = BigInteger.valueOf(length).toByteArray();
            int skip = n[0] == 0 ? 1 : 0;
            out.write(0x80 | (n.length - skip));
            out.write(n, skip, n.length - skip);
        }
        out.writeBytes(content.toByteArray());
        return out.toByteArray();
    }

    /** OBJECT IDENTIFIER from dotted form. */
    private static byte[] oid(String dotted) {
        String[] arcs = dotted.split("\\.");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 1; i < arcs.length; i++) {
            long arc = Long.parseLong(arcs[i]) + (i == 1 ? 40 * Long.parseLong(arcs[0]) : 0);
            int groups = 1;
            while (groups < 9 && arc >>> (7 * groups) != 0) groups++;
            for (int g = groups - 1; g >= 0; g--) {
                out.write((int) (arc >>> (7 * g)) & 0x7F | (g > 0 ? 0x80 : 0));
            }
        }
        return der(0x06, out.toByteArray());
    }

    /** UTCTime up to 2049, GeneralizedTime from 2050, as X.509 requires. */
    private static byte[] time(Date date) {
        boolean utc = date.getTime() < 2524608000000L; // 2050-01-01
        SimpleDateFormat format = new SimpleDateFormat(utc ? "yyMMddHHmmss'Z'" : "yyyyMMddHHmmss'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return der(utc ? 0x17 : 0x18, format.format(date).getBytes(StandardCharsets.US_ASCII));
    }
}
