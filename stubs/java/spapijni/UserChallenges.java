// Stands in for the native trading library spapi-jni and the broker's trading server: the user challenges of a login, the answer encryption and the client TOTP.
package spapijni;

import hk.com.elridex.spcore.spmessage.tserver.UserChallengeAnswerReplyMessage;
import hk.com.elridex.spcore.spmessage.tserver.UserChallengeNotificationMessage;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import static spapijni.SPNativeApiProxyHost.*;

/**
 * A user marked by a "challenge" line of the data file is challenged after each login. The app answers with
 * encryptFinal(encryptLocal(answer, key, request time), key, request time, time stamp), the key being the device
 * serial number it gave setDeviceInfo (or the user id); the server decrypts it and accepts the user's PIN or the
 * current code of the user's token (generateClientTotp(secret, 30, 6)), whose secret is the data file's or, once the
 * PIN was accepted, the PIN as the device encrypted it locally (what it keeps). Three wrong answers end the session.
 * A wrong answer sent from the device's kept key marks that key invalid (reason bit 0) in the challenges that follow,
 * until the next login or a right answer, so the app asks the user.
 * An answer approved with the user's finger is the signature encryptFinal(request number, token, request time, seed):
 * the token that the app handed setToken, the seed the session's login time; it is sent from the session's device
 * when the app gives a device id. The device then keeps that request number under the finger's key, and an answer
 * from the kept key that carries it is the user's answer to a later challenge from that device.
 * signMessage signs with an RSA private key (PEM), SHA256withRSA as on the device.
 */
final class UserChallenges {

    static final int MAX_TRIES = 3, FORCED_LOGOUT = -30000002;

    /** user id -> mode, answer type, reason, PIN, token secret ("-" none), question */
    static final Map<String, String[]> challenged = new HashMap<>();

    /** user id -> the secret of the SP token on the user's device: the PIN as the device encrypted it locally */
    static final Map<String, String> tokenSecrets = new HashMap<>();

    /** user id and device serial number -> the request number of the challenge that the user's finger approved there */
    static final Map<String, String> fingerApproved = new HashMap<>();
    static String localAnswer, token = "";

    static UserChallengeNotificationMessage pending;
    static int lastRequestNo, wrongAnswers;
    static boolean keptKeyInvalid;

    private UserChallenges() {
    }

    /** Raises the user's challenge (after a login, or again when the app asks for it); none for a user not marked. */
    static void raise(String question) {
        String[] c = challenged.get(userId);
        if (c == null || !loggedIn()) return;
        pending = with(new UserChallengeNotificationMessage(), "requestTime", now(), "requestNo", ++lastRequestNo,
                "challengeMode", c[0].charAt(0), "answerType", c[1].charAt(0), "reason", Integer.parseInt(c[2]) | (keptKeyInvalid ? 1 : 0),
                "challengeQuestion", question == null ? c[5] : question + " " + c[5]);
        UserChallengeNotificationMessage msg = pending;
        fire(proxyListeners, l -> l.onUserChallengeNotification(msg));
    }

    static void answer(long requestTime, int requestNo, String answer, boolean fromKeptKey, String deviceId) {
        UserChallengeNotificationMessage asked = pending;
        String[] c = challenged.get(userId);
        if (asked == null || c == null || asked.getRequestTime() != requestTime || asked.getRequestNo() != requestNo) {
            reply(-1, "No such user challenge");
            return;
        }
        String plain = decryptAnswer(answer, asked.getRequestTime());
        if (plain != null && plain.equals(c[3])) {
            // the device keeps the PIN as it sent it (under its local layer) and seeds its SP token with it
            tokenSecrets.put(userId, localAnswer);
        }
        boolean approved = isApproved(answer, asked, deviceId);
        if (approved) fingerApproved.put(userId + "@" + deviceSerialNo, String.valueOf(asked.getRequestNo()));
        if (approved || fromKeptKey && isKeptApproval(answer, requestTime) || plain != null && (plain.equals(c[3]) || isTokenCode(c[4], plain) || isTokenCode(tokenSecrets.get(userId), plain))) {
            pending = null;
            wrongAnswers = 0;
            keptKeyInvalid = false;
            reply(0, "");
        } else if (++wrongAnswers >= MAX_TRIES) {
            pending = null;
            wrongAnswers = 0;
            reply(FORCED_LOGOUT, "Too many wrong answers to the user challenge");
        } else {
            keptKeyInvalid |= fromKeptKey;
            String reason = "Wrong answer, " + (MAX_TRIES - wrongAnswers) + " tries left.";
            reply(-1, reason);
            raise(reason);
        }
    }

    static void reply(int returnCode, String reason) {
        UserChallengeAnswerReplyMessage reply = with(new UserChallengeAnswerReplyMessage(), "returnCode", returnCode, "errorMessage", reason);
        fire(proxyListeners, l -> l.onUserChallengeAnswerReply(reply));
    }

    /** The answer under both layers, tried with the device's key, then the user id; null when neither opens it. */
    static String decryptAnswer(String answer, long requestTime) {
        for (String key : new String[] {deviceSerialNo, userId}) {
            try {
                String stamped = new String(decrypt(key, requestTime, Base64.getDecoder().decode(answer)), StandardCharsets.UTF_8);
                localAnswer = stamped.substring(stamped.indexOf(':') + 1);
                byte[] local = Base64.getDecoder().decode(localAnswer);
                long seed = ByteBuffer.wrap(local, 0, 8).getLong();
                return new String(decrypt(key, seed, Arrays.copyOfRange(local, 8, local.length)), StandardCharsets.UTF_8);
            } catch (GeneralSecurityException | RuntimeException e) {
                // not this key
            }
        }
        return null;
    }

    /** The fingerprint-approved answer: the challenge's request number and the session's seed under the token and request time. */
    static boolean isApproved(String answer, UserChallengeNotificationMessage asked, String deviceId) {
        try {
            String signed = new String(decrypt(token, asked.getRequestTime(), Base64.getDecoder().decode(answer)), StandardCharsets.UTF_8);
            return signed.equals(loginTime + ":" + asked.getRequestNo()) && (deviceId == null || deviceId.equals(deviceSerialNo));
        } catch (GeneralSecurityException | RuntimeException e) {
            return false;
        }
    }

    /** An answer from the kept key: the request number that the user's finger approved on this device, sent as it was kept. */
    static boolean isKeptApproval(String answer, long requestTime) {
        try {
            String stamped = new String(decrypt(deviceSerialNo, requestTime, Base64.getDecoder().decode(answer)), StandardCharsets.UTF_8);
            return stamped.substring(stamped.indexOf(':') + 1).equals(fingerApproved.get(userId + "@" + deviceSerialNo));
        } catch (GeneralSecurityException | RuntimeException e) {
            return false;
        }
    }

    static String sign(String message, String privateKeyPem) {
        try {
            String base64 = privateKeyPem.replaceAll("-----[A-Z ]+-----|\\s", "");
            PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(base64)));
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initSign(key);
            signature.update(message.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(signature.sign());
        } catch (GeneralSecurityException | RuntimeException e) {
            return null;
        }
    }

    static boolean isTokenCode(String secret, String code) {
        long step = now() / 30;
        return secret != null && !"-".equals(secret) && (code.equals(totp(secret, step, 6)) || code.equals(totp(secret, step - 1, 6)));
    }

    // ---- the library's answer encryption: AES-128/CBC with a key from the secret key and the seed, the IV in front

    static SecretKeySpec key(String secretKey, long seed) throws GeneralSecurityException {
        byte[] hash = MessageDigest.getInstance("SHA-256").digest((secretKey + ":" + seed).getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(Arrays.copyOf(hash, 16), "AES");
    }

    static byte[] encrypt(String secretKey, long seed, byte[] plain) throws GeneralSecurityException {
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key(secretKey, seed), new IvParameterSpec(iv));
        byte[] body = cipher.doFinal(plain);
        return ByteBuffer.allocate(16 + body.length).put(iv).put(body).array();
    }

    static byte[] decrypt(String secretKey, long seed, byte[] data) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, key(secretKey, seed), new IvParameterSpec(data, 0, 16));
        return cipher.doFinal(data, 16, data.length - 16);
    }

    /** The answer encrypted on the device; the seed goes in front, so a kept answer opens under a later challenge. */
    static String encryptLocal(String input, String secretKey, long seed) {
        try {
            byte[] body = encrypt(String.valueOf(secretKey), seed, String.valueOf(input).getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(ByteBuffer.allocate(8 + body.length).putLong(seed).put(body).array());
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The answer as sent: the time stamp and the input, encrypted with the challenge's seed. */
    static String encryptFinal(String input, String secretKey, long seed, long tstamp) {
        try {
            byte[] plain = (tstamp + ":" + input).getBytes(StandardCharsets.UTF_8);
            return Base64.getEncoder().encodeToString(encrypt(String.valueOf(secretKey), seed, plain));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** RFC 6238 TOTP (HMAC-SHA1) of the secret's bytes at that time step, with that many digits. */
    static String totp(String secret, long step, int digits) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            byte[] key = String.valueOf(secret).getBytes(StandardCharsets.UTF_8);
            // HMAC pads its key with zero bytes, so an empty key is the key of one zero byte (which the JDK accepts)
            mac.init(new SecretKeySpec(key.length == 0 ? new byte[1] : key, "HmacSHA1"));
            byte[] hash = mac.doFinal(ByteBuffer.allocate(8).putLong(step).array());
            int offset = hash[hash.length - 1] & 0xf;
            int binary = ByteBuffer.wrap(hash, offset, 4).getInt() & 0x7fffffff;
            return String.format("%0" + digits + "d", binary % (int) Math.pow(10, digits));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
