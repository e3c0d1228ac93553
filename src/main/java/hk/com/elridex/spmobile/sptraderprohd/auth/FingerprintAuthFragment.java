/*
 * Runs a fingerprint prompt for one of five flows picked by the "FingerprintAuthMode" extra, each
 * with its own AuthenticationCallback subclass. onCreateView binds the views, and
 * onActivityCreated reads the intent extras, sets labels and creates the callback for the mode.
 * Every onResume registers proxyListener and starts authentication with that callback through the
 * fingerprint or the password crypto manager, and onPause removes the listener. Callbacks count
 * rejected touches, shake the view below five and end or stop the flow at five; success runs the
 * mode's action. handleAnswerReply reacts to a challenge answer reply.
 */
package hk.com.elridex.spmobile.sptraderprohd.auth;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import com.bsgroup.android.elridex.bssptraderprohd.R;

import hk.com.elridex.spapi.util.SPLog;
import hk.com.elridex.spcore.spmessage.tserver.UserChallengeAnswerReplyMessage;
import hk.com.elridex.spcore.spmessage.tserver.UserChallengeNotificationMessage;
import hk.com.elridex.spmobile.sptraderprohd.common.BaseFragment;
import hk.com.elridex.spmobile.sptraderprohd.common.DismissListener;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextKey;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextRegistry;
import hk.com.elridex.spmobile.sptraderprohd.util.UiHelper;

import javax.crypto.Cipher;

import org.apache.commons.lang3.StringUtils;

public class FingerprintAuthFragment extends BaseFragment {

    /**
     * Intent extra keys read in onActivityCreated; an absent extra leaves the matching field at
     * its default (mode 1, or a null string).
     */
    private static final String EXTRA_FINGERPRINT_AUTH_MODE = "FingerprintAuthMode";

    private static final String EXTRA_KEY_NAME = "KeyName";

    private static final String EXTRA_ENCRYPTED_KEY = "EncryptedKey";

    private static final String EXTRA_ENCRYPTED_KEY_IV = "EncryptedKeyIV";

    /**
     * Result extra under which mode 3 returns the decrypted password to the calling activity.
     */
    private static final String RESULT_FIRST_PASSWORD = "FirstPassword";

    /**
     * Container that showMessage shakes on each rejected touch.
     */
    private View authView;

    /**
     * Shown for every listed mode except 3.
     */
    private View keyView;

    /**
     * Built once in onActivityCreated with this fragment, then added to apiProxyWrapper in
     * onResume and removed in onPause, so it is registered only between resume and pause.
     */
    private FingerprintAuthEventListener proxyListener;

    private TextView messageView;

    private TextView statusView;

    private Button cancelButton;

    private Button confirmButton;

    // authentication flow, taken from the "FingerprintAuthMode" extra
    private int authMode = 1;

    private String keyName;

    private String encryptedKey;

    private String encryptedKeyIv;

    private boolean retryAllowed = true;

    /**
     * Chosen by authMode in onActivityCreated and reused on every resume, so failure counts and
     * errorShown flags carry over a pause. A mode outside 1 to 5 leaves it null, and onResume then
     * starts nothing.
     */
    private FingerprintManager.AuthenticationCallback authCallback;

    /**
     * Mode 5 callback: on success it stores the PIN with the unlocked cipher and answers the
     * pending user challenge; errors and the fifth failure log out.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private class ChallengeCallback extends FingerprintManager.AuthenticationCallback {

        /**
         * Counts rejected fingerprints for this callback instance: touches one to four shake the
         * view, and the fifth cancels and logs out.
         */
        private int failureCount;

        @Override
        public void onAuthenticationError(int errMsgId, CharSequence errString) {

            // Cancellation is reported after this fragment itself calls cancelAuthentication, for
            // example from the cancel button, so returning here keeps a deliberate cancel from
            // being handled as a logout error.
            if (errMsgId == FingerprintManager.FINGERPRINT_ERROR_CANCELED) {
                // ignore cancellation
                return;
            }

            String errorMessage = errString.toString();

            // Lockout gets the app's localized too-many-errors text; every other error shows the
            // platform's own string.
            if (errMsgId == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT) {
                errorMessage = TextRegistry.getText(languageId, TextKey.FINGERPRINT_AUTH_TOO_MANY_ERROR);
            }

            // Stops the sensor before logging out with the message.
            apiApplication.getFingerprintCryptoManager().cancelAuthentication();
            UiHelper.logoutWithAlert(spActivity, apiProxyWrapper, errorMessage, true);
        }

        @Override
        public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {

        }

        @Override
        public void onAuthenticationFailed() {

            failureCount++;

            if (failureCount >= 5) {
                apiApplication.getFingerprintCryptoManager().cancelAuthentication();
                UiHelper.logout(spActivity, apiProxyWrapper, null);
            } else {
                showMessageError();
            }
        }

        @Override
        public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {

            // A cipher is expected here because onResume starts mode 5 through
            // authenticateWithCipher.
            Cipher cipher = result.getCryptoObject().getCipher();
            String token = apiApplication.getSessionState().getUserName();
            UserChallengeNotificationMessage challenge = apiApplication.getSessionData().getUserChallengeNotification();
            String tranId = apiApplication.getSessionData().getChallengeTranId();

            // Stores the PIN with the unlocked cipher under the challenge transaction id; mode 1
            // later reads the IV saved with it.
            apiApplication.storeEncryptedPin(cipher, tranId);

            // The answer signature is built from the transaction id, the user name, the challenge
            // request time and the session seed.
            long seed = apiProxyWrapper.getSessionInfo().getSeed();
            String sign = apiProxyWrapper.createSignature(tranId, token, challenge.getRequestTime(), seed);
            String deviceId = apiApplication.getDeviceSerialNo();

            // With a device serial number, the signature is signed again by the fingerprint crypto
            // manager and sent with the device id; with an empty one the plain answer is sent.
            if (StringUtils.isNotEmpty(deviceId)) {
                String deviceSign = apiApplication.getFingerprintCryptoManager().sign(sign);
                apiProxyWrapper.sendUserChallengeAnswerWithDeviceSign(challenge.getRequestTime(), challenge.getRequestNo(), challenge.getChallengeMode(), sign, challenge.getAnswerType(), 0, deviceId, deviceSign);
            } else {
                apiProxyWrapper.sendUserChallengeAnswer(challenge.getRequestTime(), challenge.getRequestNo(), challenge.getChallengeMode(), sign, challenge.getAnswerType(), 0);
            }

            // Swaps cancel for confirm once the answer has been sent.
            confirmButton.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.GONE);
        }
    }

    /**
     * Mode 4 callback: success sets the session's fingerprint flag and opens the token screen,
     * while errors end at the login screen once their alert is closed.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private class EnableAuthCallback extends FingerprintManager.AuthenticationCallback {

        private int failureCount;

        /**
         * Makes showError one-shot, so failures six onward and a later lockout error cannot stack
         * a second alert.
         */
        private boolean errorShown;

        private void showError(String message) {

            if (errorShown)
                return;

            errorShown = true;

            // Authentication is cancelled only when the alert is closed, not when it is shown.
            UiHelper.showAlert(getActivity(), languageId, message, new DismissListener() {

                @Override
                public void onClose() {

                    apiApplication.getFingerprintCryptoManager().cancelAuthentication();
                    UiHelper.navigateToLogin(spActivity, "", false);
                }
            });
        }

        @Override
        public void onAuthenticationError(int errMsgId, CharSequence errString) {

            if (errMsgId == FingerprintManager.FINGERPRINT_ERROR_CANCELED) {
                // ignore cancellation
                return;
            }

            String errorMessage = errString.toString();

            if (errMsgId == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT) {
                errorMessage = TextRegistry.getText(languageId, TextKey.FINGERPRINT_AUTH_TOO_MANY_ERROR);
            }

            showError(errorMessage);
        }

        @Override
        public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {

        }

        @Override
        public void onAuthenticationFailed() {

            failureCount++;

            // For example, count 5 shows the too-many-errors alert, and later counts stop at the
            // errorShown guard.
            if (failureCount >= 5) {
                showError(TextRegistry.getText(languageId, TextKey.FINGERPRINT_AUTH_TOO_MANY_ERROR));
            } else {
                showMessageError();
            }
        }

        @Override
        public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {

            apiApplication.getSessionData().setFingerprintEnabled(true);
            UiHelper.startTokenActivity(spActivity, null);
        }
    }

    /**
     * Mode 2 callback: success writes false under the key from getFingerprintKey and goes back;
     * errors show one alert that goes back when closed.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private class ResetAuthCallback extends FingerprintManager.AuthenticationCallback {

        private int failureCount;

        private boolean errorShown;

        private void showError(String message) {

            if (errorShown)
                return;

            errorShown = true;

            UiHelper.showAlert(getActivity(), languageId, message, new DismissListener() {

                @Override
                public void onClose() {

                    apiApplication.getFingerprintCryptoManager().cancelAuthentication();
                    getActivity().onBackPressed();
                }
            });
        }

        @Override
        public void onAuthenticationError(int errMsgId, CharSequence errString) {

            if (errMsgId == FingerprintManager.FINGERPRINT_ERROR_CANCELED) {
                // ignore cancellation
                return;
            }

            String errorMessage = errString.toString();

            if (errMsgId == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT) {
                errorMessage = TextRegistry.getText(languageId, TextKey.FINGERPRINT_AUTH_TOO_MANY_ERROR);
            }

            showError(errorMessage);
        }

        @Override
        public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {

        }

        @Override
        public void onAuthenticationFailed() {

            failureCount++;

            if (failureCount >= 5) {
                showError(TextRegistry.getText(languageId, TextKey.FINGERPRINT_AUTH_TOO_MANY_ERROR));
            } else {
                showMessageError();
            }
        }

        @Override
        public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {

            // The stored boolean is keyed by the value getFingerprintKey returns, not by a fixed
            // preference name.
            String userId = apiApplication.getFingerprintKey();
            apiApplication.getPreferences().putBoolean(userId, false);
            getActivity().onBackPressed();
        }
    }

    /**
     * Mode 3 callback, working through the password crypto manager instead of the fingerprint one.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private class FirstPasswordCallback extends FingerprintManager.AuthenticationCallback {

        private int failureCount;

        @Override
        public void onAuthenticationError(int errMsgId, CharSequence errString) {

            if (errMsgId == FingerprintManager.FINGERPRINT_ERROR_CANCELED) {
                // ignore cancellation
                return;
            }

            // Unlike the other callbacks, no error here leaves the screen: lockout only shows the
            // message, and any other error just cancels the prompt, leaving the cancel button as
            // the way out.
            if (errMsgId == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT) {
                showTooManyErrors();
            } else {
                apiApplication.getPasswordCryptoManager().cancelAuthentication();
            }
        }

        @Override
        public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {

        }

        @Override
        public void onAuthenticationFailed() {

            failureCount++;

            // The fifth rejected touch cancels and goes back without setting a result.
            if (failureCount >= 5) {
                apiApplication.getPasswordCryptoManager().cancelAuthentication();
                getActivity().onBackPressed();
            } else {
                showMessageError();
            }
        }

        @Override
        public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {

            Activity activity = getActivity();
            String firstPwd = "";

            // encryptedKey and encryptedKeyIv hold preference keys, not the data; the ciphertext
            // and IV are looked up under them, and a missing entry reads as an empty string.
            if (StringUtils.isNotEmpty(encryptedKey) && StringUtils.isNotEmpty(encryptedKeyIv)) {
                String key = apiApplication.getPreferences().getString(encryptedKey, "");
                String keyIv = apiApplication.getPreferences().getString(encryptedKeyIv, "");
                FingerprintCryptoManager cryptoManager = apiApplication.getPasswordCryptoManager();

                try {
                    EncryptedCredentials credentials = new EncryptedCredentials(key, keyIv);
                    // The key that encrypted the password is the one named by keyName.
                    firstPwd = cryptoManager.decrypt(keyName, credentials);
                } catch (Exception e) {
                    // A failed decrypt is only logged, so the caller still gets RESULT_OK with an
                    // empty password.
                    SPLog.e(LOG_TAG, "Exception", e);
                }

                Intent data = new Intent();
                data.putExtra(RESULT_FIRST_PASSWORD, firstPwd);
                activity.setResult(Activity.RESULT_OK, data);
            }

            // If either extra is empty no result is set, so the caller gets the activity's default
            // result, which Android reports as RESULT_CANCELED.
            activity.finish();
        }
    }

    /**
     * Mode 1 callback: errors and failures end in logout just as in ChallengeCallback, and success
     * passes the unlocked cipher to spActivity.sendEncryptedOTP.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private class OtpDecryptCallback extends FingerprintManager.AuthenticationCallback {

        private int failureCount;

        @Override
        public void onAuthenticationError(int errMsgId, CharSequence errString) {

            if (errMsgId == FingerprintManager.FINGERPRINT_ERROR_CANCELED) {
                // ignore cancellation
                return;
            }

            String errorMessage = errString.toString();

            if (errMsgId == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT) {
                errorMessage = TextRegistry.getText(languageId, TextKey.FINGERPRINT_AUTH_TOO_MANY_ERROR);
            }

            apiApplication.getFingerprintCryptoManager().cancelAuthentication();
            UiHelper.logoutWithAlert(spActivity, apiProxyWrapper, errorMessage, true);
        }

        @Override
        public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {

        }

        @Override
        public void onAuthenticationFailed() {

            failureCount++;

            if (failureCount >= 5) {
                apiApplication.getFingerprintCryptoManager().cancelAuthentication();
                UiHelper.logout(spActivity, apiProxyWrapper, null);
            } else {
                showMessageError();
            }
        }

        @Override
        public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {

            Cipher cipher = result.getCryptoObject().getCipher();

            spActivity.sendEncryptedOTP(cipher);

            // Confirm then goes back, since mode 1 is the only mode its click handler acts on.
            confirmButton.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.GONE);
        }
    }

    /**
     * Replaces the mode prompt in messageView with the error text in red and shakes authView;
     * nothing here restores the prompt afterwards.
     */
    private void showMessage(TextKey key) {

        messageView.setTextColor(UiHelper.colorRed700);
        messageView.setText(TextRegistry.getText(languageId, key));

        final Animation animShake = AnimationUtils.loadAnimation(getSpActivity(), R.anim.shake);
        authView.startAnimation(animShake);
    }

    private void showMessageError() {

        showMessage(TextKey.FINGERPRINT_AUTH_MESSAGE_ERROR);
    }

    private void showTooManyErrors() {

        showMessage(TextKey.FINGERPRINT_AUTH_TOO_MANY_ERROR);
    }

    /**
     * Only return code 0 updates the status text and calls onAuthSuccess; other codes change
     * nothing.
     */
    public void handleAnswerReply(UserChallengeAnswerReplyMessage message) {

        if (message.getReturnCode() == 0) {

            statusView.setText(TextRegistry.getText(languageId, TextKey.AUTH_COMPLETED));
            onAuthSuccess();
        }
    }

    /**
     * Runs after onCreateView, so the view fields used here are set.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        confirmButton.setText(TextRegistry.getText(languageId, TextKey.CONFIRM));
        cancelButton.setText(TextRegistry.getText(languageId, TextKey.CANCEL));

        statusView.setText(TextRegistry.getText(languageId, TextKey.AUTH_IN_PROGRESS));

        // Extras are read here once, not on resume; a missing mode extra keeps mode 1.
        if (this.getActivity().getIntent().hasExtra(EXTRA_FINGERPRINT_AUTH_MODE)) {
            authMode = this.getActivity().getIntent().getExtras().getInt(EXTRA_FINGERPRINT_AUTH_MODE);
        }

        if (this.getActivity().getIntent().hasExtra(EXTRA_KEY_NAME)) {
            keyName = this.getActivity().getIntent().getExtras().getString(EXTRA_KEY_NAME);
        }

        if (this.getActivity().getIntent().hasExtra(EXTRA_ENCRYPTED_KEY)) {
            encryptedKey = this.getActivity().getIntent().getExtras().getString(EXTRA_ENCRYPTED_KEY);
        }

        if (this.getActivity().getIntent().hasExtra(EXTRA_ENCRYPTED_KEY_IV)) {
            encryptedKeyIv = this.getActivity().getIntent().getExtras().getString(EXTRA_ENCRYPTED_KEY_IV);
        }

        String message = "";

        // Mode 3 hides keyView and shows the first-login prompt; any unknown mode leaves keyView
        // as inflated and the message empty.
        switch (authMode) {
            case 1:
            case 2:
            case 4:
            case 5:
                keyView.setVisibility(View.VISIBLE);
                message = TextRegistry.getText(languageId, TextKey.FINGERPRINT_AUTH_MESSAGE);
                break;
            case 3:
                keyView.setVisibility(View.GONE);
                message = TextRegistry.getText(languageId, TextKey.USE_TOUCH_ID_LOGIN);
                break;
        }

        messageView.setText(message);

        proxyListener = new FingerprintAuthEventListener(this);

        switch (authMode) {
            case 1:
                authCallback = new OtpDecryptCallback();
                break;
            case 2:
                authCallback = new ResetAuthCallback();
                break;
            case 3:
                authCallback = new FirstPasswordCallback();
                break;
            case 4:
                authCallback = new EnableAuthCallback();
                break;
            case 5:
                authCallback = new ChallengeCallback();
                break;
        }

        // Starting state shows only cancel; the mode 1 and mode 5 callbacks swap this on success.
        confirmButton.setVisibility(View.GONE);
        cancelButton.setVisibility(View.VISIBLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_fingerprint, container, false);
        authView = view.findViewById(R.id.fingerprintAuthView);
        messageView = (TextView) view.findViewById(R.id.textViewMessage);
        keyView = view.findViewById(R.id.spKeyView);
        statusView = (TextView) view.findViewById(R.id.textViewAuth);
        cancelButton = (Button) view.findViewById(R.id.buttonCancel);
        confirmButton = (Button) view.findViewById(R.id.buttonOK);

        // Each mode cancels through the same crypto manager it authenticated with (the password
        // manager for mode 3, the fingerprint manager for the others) and then leaves: logout for
        // 1, back for 2, 3 and 5, login for 4. The cancellation this reports to the callback is
        // ignored by each callback's early return.
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                switch (authMode) {
                    case 1:
                        apiApplication.getFingerprintCryptoManager().cancelAuthentication();
                        UiHelper.logout(spActivity, apiProxyWrapper, null);
                        break;
                    case 2:
                        apiApplication.getFingerprintCryptoManager().cancelAuthentication();
                        getActivity().onBackPressed();
                        break;
                    case 3:
                        apiApplication.getPasswordCryptoManager().cancelAuthentication();
                        getActivity().onBackPressed();
                        break;
                    case 4:
                        apiApplication.getFingerprintCryptoManager().cancelAuthentication();
                        UiHelper.navigateToLogin(spActivity, "", false);
                        break;
                    case 5:
                        apiApplication.getFingerprintCryptoManager().cancelAuthentication();
                        getActivity().onBackPressed();
                        break;
                }
            }
        });

        // Only mode 1 reacts; in every other mode a click does nothing.
        confirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (authMode == 1) {
                    getActivity().onBackPressed();
                }
            }
        });

        return view;
    }

    @Override
    public void onPause() {

        // The listener is removed before super.onPause, mirroring addListener after
        // super.onResume.
        apiProxyWrapper.removeListener(proxyListener);

        super.onPause();
    }

    @Override
    public void onResume() {

        super.onResume();

        apiProxyWrapper.addListener(proxyListener);

        // Authentication starts again on every resume, with the same callback instance.
        switch (authMode) {
            case 1:
                try {
                    // This local keyName is the IV that mode 5 kept with the encrypted PIN, not the
                    // keyName field.
                    String keyName = apiApplication.getPreferences().getString(apiApplication.getEncryptedIvKey(), "");
                    // Unlocks a decrypt cipher for the stored IV; if building or starting it
                    // throws, the OTP goes through the cipher-less sendEncryptedOTP instead of a
                    // prompt.
                    Cipher cipher = apiApplication.getFingerprintCryptoManager().createDecryptCipher(keyName);
                    apiApplication.getFingerprintCryptoManager().authenticateWithCipher(cipher, authCallback);
                } catch (Exception e) {
                    SPLog.e(LOG_TAG, "Exception: ", e);
                    spActivity.sendEncryptedOTP();
                }
                break;
            case 2:
                try {
                    apiApplication.getFingerprintCryptoManager().authenticate(authCallback);
                } catch (Exception ex) {
                    // As in modes 4 and 5, a start failure is only logged, and the screen stays
                    // with its cancel button.
                    SPLog.e(LOG_TAG, "Exception: ", ex);
                }
                break;
            case 3:
                try {
                    // A non-empty keyName extra selects that key; without it the manager's default
                    // key is used. Any exception logs out with the keystore error.
                    if (StringUtils.isNotEmpty(keyName))
                        apiApplication.getPasswordCryptoManager().authenticateWithKeyName(keyName, authCallback);
                    else
                        apiApplication.getPasswordCryptoManager().authenticate(authCallback);
                } catch (Exception e) {
                    SPLog.e(LOG_TAG, "Exception: ", e);
                    String errorMessage = TextRegistry.getText(languageId, TextKey.KEYSTORE_ERROR);
                    UiHelper.logoutWithAlert(spActivity, apiProxyWrapper, errorMessage, true);
                }
                break;
            case 4:
                try {
                    apiApplication.getFingerprintCryptoManager().authenticateWithKeyName(keyName, authCallback);
                } catch (Exception e) {
                    SPLog.e(LOG_TAG, "Exception: ", e);
                }
                break;
            case 5:
                try {
                    // The cipher from createDefaultCipher is the one ChallengeCallback later uses
                    // to store the PIN.
                    Cipher cipher = apiApplication.getFingerprintCryptoManager().createDefaultCipher(true);
                    apiApplication.getFingerprintCryptoManager().authenticateWithCipher(cipher, authCallback);
                } catch (Exception e) {
                    SPLog.e(LOG_TAG, "Exception: ", e);
                }
                break;
        }
    }
}
