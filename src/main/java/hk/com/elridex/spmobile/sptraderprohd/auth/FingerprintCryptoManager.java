/*
 * Manages keys in the Android keystore for the app's fingerprint login: AES/CBC keys encrypt and
 * decrypt stored secrets such as a PIN, and an RSA key pair signs messages and exposes its public
 * key as PEM. Ciphers prepared here are wrapped in a FingerprintManager.CryptoObject and handed to
 * a FingerprintAuthenticator to start a scan, while encryptWithCipher and decryptData accept a
 * cipher the caller has already initialised. Key names come from ApiApplication, and the keystore
 * loaded in the constructor is shared by every key method. Below API 23 fingerprint support
 * reports unavailable, and below API 18 signing and key pairs fall back to PEM strings in
 * preferences handled by the native API wrapper. Results travel as Base64 cipher text and IV in
 * EncryptedCredentials.
 */
package hk.com.elridex.spmobile.sptraderprohd.auth;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.security.KeyPairGeneratorSpec;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;
import android.util.Base64;
import android.util.Log;

import androidx.legacy.app.ActivityCompat;

import hk.com.elridex.spapi.SPNativeApiProxyWrapper;
import hk.com.elridex.spapi.util.SPLog;
import hk.com.elridex.spmobile.sptraderprohd.ApiApplication;
import hk.com.elridex.spmobile.sptraderprohd.exception.WrappedException;
import hk.com.elridex.spmobile.sptraderprohd.service.ApiRequestService;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.UnrecoverableKeyException;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.RSAKeyGenParameterSpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Calendar;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.security.auth.x500.X500Principal;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

public class FingerprintCryptoManager {

    private FingerprintManager fingerprintManager;
    /**
     * Cipher last prepared by initCipher; authenticate and authenticateWithKeyName wrap it in the
     * CryptoObject they scan with.
     */
    private Cipher fingerprintCipher;
    /**
     * Loaded once in the constructor on API 18 and up, and null below that; getCertAlias is the
     * only method here that checks it for null.
     */
    private KeyStore keyStore;
    private ApiApplication app;
    private Context context;
    private SPNativeApiProxyWrapper apiWrapper;

    /**
     * Set only on API 23 and up, together with fingerprintManager; isFingerprintAvailable reads
     * both only on that path.
     */
    private KeyguardManager keyguardManager;
    private FingerprintManager.CryptoObject cryptoObject;
    /**
     * Most recent authenticator created by one of the authenticate methods; each call replaces it,
     * and cancelAuthentication stops only this one.
     */
    private FingerprintAuthenticator authenticator;
    private boolean enabled;

    public final String tag = getClass().getName();

    public FingerprintCryptoManager(Context context, ApiApplication app, SPNativeApiProxyWrapper apiWrapper) {
        this.context = context;
        this.app = app;
        this.apiWrapper = apiWrapper;

        // Keystore loading needs API 18 (JELLY_BEAN_MR2); the keyguard and fingerprint services
        // need API 23.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            initKeyStore();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
            initFingerprintManager();
        }
    }

    /**
     * Decodes the Base64 IV and cipher text, decrypts, and reads the result as UTF-8. When a
     * cipher is supplied its own key and IV are used and the stored IV is ignored; otherwise a
     * fresh AES/CBC/PKCS7 cipher is built on the keystore key keyName with the stored IV. Every
     * failure propagates so decryptSafely can tell an invalidated key from other errors.
     */
    private String decryptCipherText(Cipher cipher, String keyName, EncryptedCredentials encryptedCredentials) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        byte[] iv = Base64.decode(encryptedCredentials.getIv(), Base64.NO_WRAP);
        byte[] encryptedData = Base64.decode(encryptedCredentials.getCipherText(), Base64.NO_WRAP);
        // The key is looked up even when a cipher is supplied; a missing alias gives null, and the
        // init below then throws.
        SecretKey secretKey = (SecretKey) keyStore.getKey(keyName, null);

        // A cipher handed in by the caller is already initialised
        if (cipher == null) {
            cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(iv));
        }
        byte[] decodedData = cipher.doFinal(encryptedData);
        return new String(decodedData, "UTF-8");
    }

    /**
     * Strips one ':' suffix added by initCipher: "k:2" gives "k", while "k" or "a:b:c" come back
     * unchanged because they do not split into exactly two parts; null gives null.
     */
    private String baseKeyName(String keyName) {
        String[] result = StringUtils.split(keyName, ":");
        return ArrayUtils.getLength(result) == 2 ? result[0] : keyName;
    }

    /**
     * Any failure is only logged, so the constructor never throws from here and keyStore may be
     * left null or unloaded.
     */
    private void initKeyStore() {
        try {
            keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
        } catch (Exception e) {
            Log.e(tag, "Error", e);
        }
    }

    @TargetApi(23)
    private void initFingerprintManager() {
        fingerprintManager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
    }

    /**
     * Current alias of the fingerprint key, from buildEncryptedPinKey(false); decryptData,
     * createDefaultCipher, initCurrentCipher, encryptWithCurrentKey and createDecryptCipher all
     * use it, so they address the same key.
     */
    private String getKeyName() {
        return app.buildEncryptedPinKey(false);
    }

    /**
     * Encrypts the UTF-8 bytes of plainText with the AES key under keyName. The cipher is
     * initialised without an IV, so the provider picks one; it is read back and returned with the
     * cipher text, and decryption needs that same IV. Returns null on any failure, including a
     * null keyStore.
     */
    public EncryptedCredentials encrypt(String keyName, String plainText, boolean shouldRegenerate) {
        try {
            SecretKey secretKey;
            // With shouldRegenerate set, the keystore is not consulted and a new key without user
            // authentication replaces the one under that alias, so earlier cipher texts under it
            // can no longer be decrypted.
            if (shouldRegenerate || (secretKey = (SecretKey) keyStore.getKey(keyName, null)) == null) {
                secretKey = createSecretKey(keyName, false);
            }
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            cipher.init(Cipher.ENCRYPT_MODE, secretKey);
            byte[] iv = cipher.getIV();
            String encodedData = Base64.encodeToString(cipher.doFinal(plainText.getBytes("UTF-8")), Base64.NO_WRAP);
            String encodedIv = Base64.encodeToString(iv, Base64.NO_WRAP);
            return new EncryptedCredentials(encodedData, encodedIv);
        } catch (Exception e) {
            Log.e(tag, "Error", e);
            return null;
        }
    }

    /**
     * Same encoding as encrypt, but the key, mode and IV all come from a cipher the caller has
     * already initialised for encryption. Returns null on failure.
     */
    public EncryptedCredentials encryptWithCipher(Cipher cipher, String plainText) {
        try {
            byte[] iv = cipher.getIV();
            String encodedData =
                    Base64.encodeToString(cipher.doFinal(plainText.getBytes("UTF-8")), Base64.NO_WRAP);
            String encodedIv = Base64.encodeToString(iv, Base64.NO_WRAP);
            return new EncryptedCredentials(encodedData, encodedIv);
        } catch (Exception e) {
            Log.e(tag, "Error", e);
            return null;
        }
    }

    /**
     * Returns a Base64 signature. Returns null when no key is found or any step throws.
     */
    // The PIN that ApiApplication.storeEncryptedPin keeps for the user on the system (the SP token's secret), decrypted
    // with the key it was stored under; null when none.
    public String getEncryptedPin(String systemId, String userId) {
        // A null or empty user id skips all lookups.
        if (StringUtils.isEmpty(userId)) {
            return null;
        }
        // Both preference keys use the md5Upper form of the user id, while the keystore alias
        // below uses the raw id; changing either scheme makes values written earlier unreadable.
        String pin = app.getAppSettings().getString(app.buildKeyName("EncryptedPIN-", systemId, ApiRequestService.md5Upper(userId)), null);
        String iv = app.getAppSettings().getString(app.buildKeyName("EncryptedIV-", systemId, ApiRequestService.md5Upper(userId)), null);
        // If either value is missing the stored pin text is returned as is: null when nothing is
        // stored, or the undecrypted text, e.g. "abc" with no IV stored gives "abc".
        if (StringUtils.isEmpty(pin) || StringUtils.isEmpty(iv)) {
            return pin;
        }
        // A null cipher makes decryptCipherText build its own from the stored IV; through
        // decryptSafely any failure gives an empty string, not null.
        return decryptSafely(null, app.buildKeyName("EncryptedPIN-", systemId, userId), new EncryptedCredentials(pin, iv));
    }

    // The alias of this user's key pair when the keystore holds it, else null.
    public String getCertAlias() {
        String alias = app.buildKeyPairKey(false);
        try {
            // Null when the keystore did not load or lacks the alias; keystore errors are logged
            // and also give null.
            if (keyStore != null && keyStore.containsAlias(alias)) {
                return alias;
            }
        } catch (Exception e) {
            Log.e(tag, "Error", e);
        }
        return null;
    }

    /**
     * Returns a Base64 signature without line breaks, or null when no key is found or a step
     * throws. On API 18 and up the private key is the keystore entry under buildKeyPairKey(false)
     * and the algorithm is SHA256withRSA; below that the PEM private key in preferences under
     * buildKeyPairKey(true) goes to the native wrapper's signMessage. The message is encoded with
     * the platform default charset, so a verifier must hash the same bytes.
     */
    public String sign(String message) {
        String encoded = null;
        try {
            String alias = app.buildKeyPairKey(false);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                KeyStore.Entry entry = keyStore.getEntry(alias, null);
                // A missing alias yields a null entry, which also fails this check.
                if (!(entry instanceof KeyStore.PrivateKeyEntry)) {
                    Log.d(tag, "Not an instance of a PrivateKeyEntry");
                    return null;
                }

                Signature signature = Signature.getInstance("SHA256withRSA");
                signature.initSign(((KeyStore.PrivateKeyEntry) entry).getPrivateKey());
                signature.update(message.getBytes());
                byte[] digitalSignature = signature.sign();
                SPLog.d(tag, "Signed by Android Crypto API");
                encoded = Base64.encodeToString(digitalSignature, Base64.NO_WRAP);
                SPLog.d(tag, "Signature: " + encoded);
            } else {
                // Signature
                String sharedPrivateKeyId = app.buildKeyPairKey(true);
                String privateKeyPEM = app.getPreferences().getString(sharedPrivateKeyId, null);
                // No stored PEM: return null without calling the wrapper.
                if (!StringUtils.isNotEmpty(privateKeyPEM)) {
                    Log.d(tag, "Private Key not found");
                    return null;
                }

                SPLog.d(tag, "Signed by SPCrypto");
                encoded = apiWrapper.signMessage(privateKeyPEM, message);
                SPLog.d(tag, "Signature: " + encoded);
            }

        } catch (Exception e) {
            Log.e(tag, "signMessage exception:", e);
        }

        return encoded;
    }

    /**
     * Decrypts like decryptCipherText with a fresh cipher and the stored IV, but returns an empty
     * string on any failure; a KeyPermanentlyInvalidatedException is only logged here and sets
     * none of the flags decryptSafely sets.
     */
    public String decrypt(String keyName, EncryptedCredentials encryptedCredentials) {
        try {
            byte[] iv = Base64.decode(encryptedCredentials.getIv(), Base64.NO_WRAP);
            byte[] encryptedData = Base64.decode(encryptedCredentials.getCipherText(), Base64.NO_WRAP);
            SecretKey secretKey = (SecretKey) keyStore.getKey(keyName, null);

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(iv));
            byte[] decodedData = cipher.doFinal(encryptedData);
            return new String(decodedData, "UTF-8");
        } catch (Exception e) {
            Log.e(tag, "Error", e);
            return "";
        }
    }

    /**
     * Returns the PEM public key stored for the client and host system pair, or null. With the
     * keystore it needs a private-key entry under the KEYPAIR- alias and builds PEM from that
     * entry's certificate; below API 18 the PEM kept in preferences under buildPublicKeyName is
     * returned unchanged.
     */
    public String getPublicKey2(String clientSystemId, String hostSystemId) {
        String publicKeyPEM = null;
        try {
            String alias = app.buildKeyName("KEYPAIR-", clientSystemId, hostSystemId);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                KeyStore.Entry entry = keyStore.getEntry(alias, null);
                if (!(entry instanceof KeyStore.PrivateKeyEntry)) {
                    Log.d(tag, "Not an instance of a PrivateKeyEntry");
                    return null;
                }

                PublicKey publicKey = keyStore.getCertificate(alias).getPublicKey();
                // Wrapping the encoded key and reading it back yields the same X.509
                // SubjectPublicKeyInfo bytes; with Base64.CRLF the encoded lines end in CRLF, so
                // the footer starts on its own line.
                X509EncodedKeySpec x509Spec = new X509EncodedKeySpec(publicKey.getEncoded());
                byte[] encodedKey = x509Spec.getEncoded();
                publicKeyPEM = "-----BEGIN PUBLIC KEY-----\r\n" +
                        Base64.encodeToString(encodedKey, Base64.CRLF) +
                        "-----END PUBLIC KEY-----";
            } else {
                String sharedPublicKeyId = app.buildPublicKeyName(clientSystemId, hostSystemId);
                publicKeyPEM = app.getPreferences().getString(sharedPublicKeyId, null);
            }
        } catch (Exception e) {
            Log.e(tag, Log.getStackTraceString(e));
        }

        return publicKeyPEM;
    }

    /**
     * Uses the current key name; pass a decrypt cipher already initialised on that key
     * (createDecryptCipher builds one), or null to build one from the credentials' IV.
     */
    public String decryptData(Cipher cipher, EncryptedCredentials encryptedCredentials) {
        return decryptSafely(cipher, getKeyName(), encryptedCredentials);
    }

    /**
     * Returns the decrypted text or an empty string on any failure.
     * KeyPermanentlyInvalidatedException exists only from API 23, so it is caught only on that
     * branch, where it also marks the fingerprint key invalidated in settings and the fingerprint
     * as changed in the user session.
     */
    public String decryptSafely(Cipher cipher, String keyName, EncryptedCredentials encryptedCredentials) {
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                return decryptCipherText(cipher, keyName, encryptedCredentials);
            } else {
                try {
                    return decryptCipherText(cipher, keyName, encryptedCredentials);
                } catch (KeyPermanentlyInvalidatedException e) {
                    Log.e(tag, "KeyPermanentlyInvalidatedException", e);
                    // These two flags are the only way callers can tell this case apart, since the
                    // returned empty string is the same as for any other failure.
                    app.getSettings().setFingerprintKeyInvalidated(true);
                    app.getUserSession().setFingerprintChanged(true);
                    return "";
                }
            }
        } catch (Exception e) {
            Log.e(tag, "Error", e);
            return "";
        }
    }

    /**
     * Always regenerates the current key, so anything encrypted under the previous key becomes
     * undecryptable; authRequired decides whether the new key needs user authentication.
     */
    public Cipher createDefaultCipher(boolean authRequired) throws WrappedException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException, NoSuchPaddingException {
        return createCipher(getKeyName(), true, authRequired);
    }

    public Cipher createCipher(String keyName, boolean shouldRegenerate, boolean authRequired) throws WrappedException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException, NoSuchPaddingException {
        SecretKey secretKey;
        // An existing key keeps the settings it was created with; authRequired only applies when a
        // key is created here.
        if (shouldRegenerate ||
                (secretKey = (SecretKey) keyStore.getKey(keyName, null)) == null) {
            secretKey = createSecretKey(keyName, authRequired);
        }

        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
        cipher.init(Cipher.ENCRYPT_MODE, secretKey);
        return cipher;
    }

    /**
     * Generates an AES key in the Android keystore under keyName for CBC with PKCS7 padding,
     * usable to encrypt and decrypt, optionally bound to user authentication. Any failure is
     * logged and rethrown as WrappedException.
     */
    @TargetApi(23)
    public SecretKey createSecretKey(String keyName, boolean authRequired) throws WrappedException {
        try {
            KeyGenerator keygen =
                    KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
            KeyGenParameterSpec.Builder builder =
                    new KeyGenParameterSpec.Builder(
                            keyName,
                            KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT
                    ).setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                            .setUserAuthenticationRequired(authRequired)
                            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7);

            // From API 24, for keys that require user authentication, enrolling a new biometric
            // invalidates the key; decryptSafely later reports this through its flags.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                builder.setInvalidatedByBiometricEnrollment(true);

            keygen.init(builder.build());
            return keygen.generateKey();
        } catch (Exception e) {
            Log.e(tag, "Error", e);
            throw new WrappedException(e);
        }
    }

    /**
     * Prepares fingerprintCipher on the current key and starts a scan with it. The authenticator
     * is built on the application object rather than the constructor's context, and replaces any
     * earlier one.
     */
    @TargetApi(23)
    public void authenticate(FingerprintManager.AuthenticationCallback callback) {
        initCurrentCipher();
        cryptoObject = new FingerprintManager.CryptoObject(fingerprintCipher);
        authenticator = new FingerprintAuthenticator(app, callback);
        authenticator.authenticate(fingerprintManager, cryptoObject);
    }

    @TargetApi(23)
    public void authenticateWithKeyName(String keyName, FingerprintManager.AuthenticationCallback callback) {
        // Same as authenticate, but the cipher is prepared on the given key name, with
        // initCipher's suffix fallback.
        initCipher(keyName);
        cryptoObject = new FingerprintManager.CryptoObject(fingerprintCipher);
        authenticator = new FingerprintAuthenticator(app, callback);
        authenticator.authenticate(fingerprintManager, cryptoObject);
    }

    @TargetApi(23)
    public void authenticateWithCipher(Cipher cipher, FingerprintManager.AuthenticationCallback callback) {
        // Uses the caller's cipher as is and leaves fingerprintCipher untouched.
        cryptoObject = new FingerprintManager.CryptoObject(cipher);
        authenticator = new FingerprintAuthenticator(app, callback);
        authenticator.authenticate(fingerprintManager, cryptoObject);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * True only on API 23 and up when hardware is present, USE_FINGERPRINT is granted, at least
     * one fingerprint is enrolled and the lock screen is secure; the checks stop at the first
     * failure. Any exception, such as from a null fingerprintManager, is logged and reported as
     * false.
     */
    public boolean isFingerprintAvailable() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!fingerprintManager.isHardwareDetected()) {
                    return false;
                }
                if (ActivityCompat.checkSelfPermission(
                        context,
                        Manifest.permission.USE_FINGERPRINT
                ) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
                if (!fingerprintManager.hasEnrolledFingerprints()) {
                    return false;
                }
                if (!keyguardManager.isKeyguardSecure()) {
                    return false;
                }
                return true;
            }
        } catch (Exception e) {
            SPLog.e(tag, "Exception: ", e);
        }
        return false;
    }

    // Generates a key pair and returns its public key in PEM form
    public String generateKeyPair() {
        // On API 18 and up the pair lives in the keystore under buildKeyPairKey(false), where sign
        // and getCertAlias look for it; below that the native wrapper generates it and both PEM
        // strings go to preferences, the private one under buildKeyPairKey(true) for sign and the
        // public one under the session's client and host system name that getPublicKey2 reads.
        // Returns null on any failure.
        try {
            String alias = app.buildKeyPairKey(false);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                KeyPairGenerator keyGen = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_RSA, "AndroidKeyStore");

                AlgorithmParameterSpec builder;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // API 23 and up: 2048-bit RSA with public exponent F4 (65537), SHA-256 digest
                    // and PKCS#1 signature padding, matching SHA256withRSA in sign, usable without
                    // user authentication.
                    builder = new KeyGenParameterSpec.Builder(
                            alias,
                            KeyProperties.PURPOSE_SIGN | KeyProperties.PURPOSE_VERIFY
                    ).setAlgorithmParameterSpec(new RSAKeyGenParameterSpec(2048, RSAKeyGenParameterSpec.F4))
                            .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                            .setSignaturePaddings(KeyProperties.SIGNATURE_PADDING_RSA_PKCS1)
                            .setDigests(KeyProperties.DIGEST_SHA256)
                            .setUserAuthenticationRequired(false)
                            .build();

                    keyGen.initialize(builder);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    // Before M, use the deprecated KeyPairGeneratorSpec
                    Calendar start = Calendar.getInstance();
                    Calendar end = Calendar.getInstance();
                    end.add(Calendar.YEAR, 30);
                    builder = new KeyPairGeneratorSpec.Builder(context)
                            .setAlias(alias)
                            .setSubject(new X500Principal("CN=Acme Corp , O=Acme Corp C=HK"))
                            .setSerialNumber(BigInteger.ONE)
                            .setStartDate(start.getTime())
                            .setEndDate(end.getTime())
                            .build();

                    keyGen.initialize(builder);
                }
                KeyPair keyPair = keyGen.generateKeyPair();

                X509EncodedKeySpec x509Spec = new X509EncodedKeySpec(keyPair.getPublic().getEncoded());
                byte[] encodedKey = x509Spec.getEncoded();
                String publicKeyPEM = "-----BEGIN PUBLIC KEY-----\r\n" +
                        Base64.encodeToString(encodedKey, Base64.CRLF) +
                        "-----END PUBLIC KEY-----";

                Log.d(tag, "Keystore Public Key: \n" + publicKeyPEM);
                return publicKeyPEM;
            }

            // Reached only below API 18, since the branch above always returns.
            hk.com.elridex.dto.auth.KeyPair keyPair = apiWrapper.generateKeyPair();
            // Private key to storage
            String sharedPrivateKeyId = app.buildKeyPairKey(true);
            app.getPreferences().putString(sharedPrivateKeyId, keyPair.getPrivateKey());

            // Public key to storage
            String clientSystemId = apiWrapper.getSessionInfo().getClientSystemId();
            String hostSystemId = apiWrapper.getSessionInfo().getHostSystemId();
            String sharedPublicKeyId = app.buildPublicKeyName(clientSystemId, hostSystemId);
            app.getPreferences().putString(sharedPublicKeyId, keyPair.getPublicKey());
            return keyPair.getPublicKey();
        } catch (Exception e) {
            Log.d(tag, Log.getStackTraceString(e));
            return null;
        }
    }

    public void cancelAuthentication() {
        // Reading the field once means the null check and cancel act on the same authenticator;
        // nothing happens before any authenticate call.
        FingerprintAuthenticator authenticator = this.authenticator;
        if (authenticator != null) {
            authenticator.cancel();
        }
    }

    @TargetApi(23)
    public boolean initCurrentCipher() {
        return initCipher(getKeyName());
    }

    // Falls back to the next suffixed key name when the key cannot be recovered
    @TargetApi(23)
    public boolean initCipher(String keyName) {

        SPLog.d(tag, "Current Key name: " + keyName);

        String originalKeyName = baseKeyName(keyName);
        SPLog.d(tag, "Original Key name: " + originalKeyName);

        try {
            // A missing transformation cannot be recovered from and is rethrown unchecked.
            fingerprintCipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/" + KeyProperties.BLOCK_MODE_CBC + "/" + KeyProperties.ENCRYPTION_PADDING_PKCS7);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
            throw new RuntimeException("Failed to get Cipher", e);
        }

        try {
            // A missing alias gives a null key, which init rejects with an exception other than
            // UnrecoverableKeyException, so it reaches the RuntimeException below rather than the
            // fallback.
            SecretKey key = (SecretKey) keyStore.getKey(keyName, null);
            fingerprintCipher.init(Cipher.ENCRYPT_MODE, key);
            return true;
        } catch (UnrecoverableKeyException e) {
            SPLog.e(tag, "Exception", e);
            // The counter is kept per base name and bumped before the retry: keyName "k" with a
            // stored count of 1 stores 2 and tries "k:2"; the suffix is appended to keyName as
            // given, so a call with "k:2" tries "k:2:3". Nothing here creates that key, so it must
            // already exist or false is returned.
            int keySuffix = app.getPreferences().getInt(originalKeyName + "KeySuffix", 0) + 1;
            String nextKeyName = keyName + ":" + keySuffix;
            app.getPreferences().putInt(originalKeyName + "KeySuffix", keySuffix);

            try {
                SPLog.d(tag, "Next Key name: " + nextKeyName);
                SecretKey key = (SecretKey) keyStore.getKey(nextKeyName, null);
                fingerprintCipher.init(Cipher.ENCRYPT_MODE, key);
                return true;
            } catch (Exception e2) {
                SPLog.e(tag, "Exception", e2);
                return false;
            }

        } catch (Exception e) {
            throw new RuntimeException("Failed to init Cipher", e);
        }

    }

    /**
     * Regenerates the current key on every call, without user authentication, so only the latest
     * result can be decrypted.
     */
    public EncryptedCredentials encryptWithCurrentKey(String plainText) {
        return encrypt(getKeyName(), plainText, true);
    }

    /**
     * Builds a decrypt cipher on the current key with the given Base64 IV, for decryptData or for
     * authenticateWithCipher.
     */
    public Cipher createDecryptCipher(String encodedIv) throws InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException, NoSuchPaddingException {
        byte[] iv = Base64.decode(encodedIv, Base64.NO_WRAP);
        SecretKey secretKey = (SecretKey) keyStore.getKey(getKeyName(), null);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
        cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(iv));
        return cipher;
    }

    /**
     * The one-time security code sent with a challenge answer: the client TOTP of the device key kept
     * for this system and user.
     */
    public String generateSecurityCode(String systemId, String userId) {
        // Whatever getEncryptedPin returns (decrypted, raw, empty or null) is passed on, with null
        // turned into an empty string by defaultString.
        String deviceKey = StringUtils.defaultString(getEncryptedPin(systemId, userId));
        return apiWrapper.generateToken(deviceKey, 30, 6);
    }
}
