/*
 * Runs the challenge-answer screen: it shows the pending challenge question from the user session,
 * encrypts the answer typed into inputField and sends it, optionally after a fingerprint check.
 * submitAnswer stores an encrypted answer in the session. sendChallengeAnswer later reads that
 * answer back, encrypts it again with the request time and NTP correction, and signs it when a
 * certificate alias exists. The reply listener is created in onActivityCreated and registered
 * between onResume and onPause. The fingerprint switch state is saved under the fingerprint key
 * and mirrored into the FingerprintCryptoManager.
 */
package hk.com.elridex.spmobile.sptraderprohd.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.bsgroup.android.elridex.bssptraderprohd.R;

import hk.com.elridex.spapi.util.SPLog;
import hk.com.elridex.spcore.spmessage.tserver.UserChallengeAnswerReplyMessage;
import hk.com.elridex.spcore.spmessage.tserver.UserChallengeNotificationMessage;
import hk.com.elridex.spmobile.sptraderprohd.common.BaseFragment;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextKey;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextRegistry;
import hk.com.elridex.spmobile.sptraderprohd.dialogs.ViewActionListener;
import hk.com.elridex.spmobile.sptraderprohd.util.UiHelper;

import org.apache.commons.lang3.StringUtils;

public class MultiFactorAuthFragment extends BaseFragment implements ViewActionListener {
    /**
     * Built with this fragment in onActivityCreated, which runs before onResume adds it to
     * apiProxyWrapper; onPause removes it.
     */
    private MultiFactorAuthEventListener replyListener;
    /**
     * After submitAnswer this holds the encrypted form, not the typed text, because the same field
     * is overwritten.
     */
    private String answer;

    private View inputView;
    private TextView messageView;
    private Button resendButton;
    private EditText inputField;
    private Button confirmButton;
    private Button cancelButton;
    private View inputContainer;
    private View touchIdContainer;
    private View touchIdHeaderView;
    private View touchIdMessageContainer;
    private View touchIdIconView;
    private TextView touchIdHeaderText;
    private TextView touchIdMessageText;
    private Switch touchIdSwitch;

    private FingerprintCryptoManager touchIdSettings;
    /**
     * Read once in onActivityCreated; it decides whether the fingerprint section is shown at all.
     */
    private boolean touchIdAvailable;
    /**
     * Mirrors touchIdSwitch and the stored preference; setTouchIdEnabled updates all three
     * together.
     */
    private boolean touchIdEnabled;

    private void setTouchIdVisible(boolean visible) {
        if (visible) {
            touchIdContainer.setVisibility(View.VISIBLE);
        } else {
            touchIdContainer.setVisibility(View.GONE);
        }
    }

    /**
     * When enabled, the fingerprint section expands to 160 dp and shows its message and icon; when
     * disabled, it collapses to 50 dp and hides them. The flag is then saved under the fingerprint
     * key and passed to touchIdSettings.
     */
    private void setTouchIdEnabled(boolean enabled) {
        touchIdEnabled = enabled;

        // setChecked fires CheckedChangeListener only when the state actually changes, so the
        // listener's call back into this method ends after one round.
        touchIdSwitch.setChecked(touchIdEnabled);

        if (enabled) {
            touchIdMessageContainer.setVisibility(View.VISIBLE);
            touchIdIconView.setVisibility(View.VISIBLE);

            ViewGroup.LayoutParams layoutParams = touchIdContainer.getLayoutParams();
            layoutParams.height = UiHelper.dpToPx(getActivity(), 160);
        } else {
            touchIdMessageContainer.setVisibility(View.GONE);
            touchIdIconView.setVisibility(View.GONE);

            ViewGroup.LayoutParams layoutParams = touchIdContainer.getLayoutParams();
            layoutParams.height = UiHelper.dpToPx(getActivity(), 50);
        }

        String userId = apiApplication.getFingerprintKey();
        apiApplication.getPreferences().putBoolean(userId, touchIdEnabled);

        touchIdSettings.setEnabled(touchIdEnabled);
    }

    /**
     * Focus is requested at once, but the soft keyboard is requested through the handler one
     * second later; the null check covers a missing input method service.
     */
    private void showKeyboard() {
        inputField.requestFocus();
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) getSpActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputManager != null) {
                    inputManager.showSoftInput(inputField, 0);
                }
            }
        }, 1000L);
    }

    /**
     * With no pending notification, the previous question text is left as it is.
     */
    private void showChallengeQuestion() {
        UserChallengeNotificationMessage msg = apiApplication.getUserSession().getUserChallengeNotification();

        if (msg != null) {
            messageView.setText(msg.getChallengeQuestion());
        }
    }

    /**
     * Precondition: submitAnswer has already stored the encrypted answer in the session, and a
     * challenge notification is pending, since msg's fields are read directly.
     */
    private void sendChallengeAnswer() {
        // The device serial number is the key passed both to encryptAnswer in submitAnswer and to
        // encryptTimedAnswer here.
        String encryptedPassword = apiApplication.getDeviceSerialNo();
        UserChallengeNotificationMessage msg = apiApplication.getUserSession().getUserChallengeNotification();
        String answer = apiApplication.getUserSession().getChallengeAnswer();
        // The session answer is encrypted again together with the challenge's request time and
        // this NTP time correction.
        long ntpCorrection = apiProxyWrapper.getNtpClient().getTimeCorrection();
        String encryptedAnswer = apiProxyWrapper.encryptTimedAnswer(answer, encryptedPassword, msg.getRequestTime(), ntpCorrection);
        String certAlias = apiApplication.getFingerprintCryptoManager().getCertAlias();
        // storePin receives the session answer, which is the output of encryptAnswer, not the
        // typed text.
        apiApplication.storePin(answer);

        // A non-empty certificate alias selects the signed request, which adds the alias and a
        // signature over encryptedAnswer; otherwise the plain request is sent.
        if (StringUtils.isNotEmpty(certAlias)) {
            String signedEncryptedAnswer = apiApplication.getFingerprintCryptoManager().sign(encryptedAnswer);
            apiProxyWrapper.sendSignedChallengeAnswer(msg.getRequestTime(), msg.getRequestNo(), msg.getChallengeMode(), encryptedAnswer, msg.getAnswerType(), 0, certAlias, signedEncryptedAnswer);
        } else {
            apiProxyWrapper.sendChallengeAnswer(msg.getRequestTime(), msg.getRequestNo(), msg.getChallengeMode(), encryptedAnswer, msg.getAnswerType(), 0);
        }
    }

    /**
     * Re-shows the question and colours it by the last reply: red for a non-zero return code,
     * black for zero, unchanged with no reply. Then it empties the input and reopens the keyboard.
     */
    public void resetChallenge() {
        showChallengeQuestion();

        UserChallengeAnswerReplyMessage msg = apiApplication.getUserSession().getChallengeReply();
        if (msg != null) {
            if (msg.getReturnCode() != 0)
                messageView.setTextColor(UiHelper.colorRed700);
            else
                messageView.setTextColor(Color.BLACK);
        }

        inputField.setText("");

        showKeyboard();
    }

    @Override
    public void onViewAction(View view) {
    }

    /**
     * Return code 0 finishes authentication through onAuthSuccess; any other code shakes the input
     * view and leaves the typed text in place.
     */
    public void handleAnswerReply(UserChallengeAnswerReplyMessage message) {
        if (message.getReturnCode() == 0) {
            onAuthSuccess();
        } else {
            Animation shake = AnimationUtils.loadAnimation(getSpActivity(), R.anim.shake);
            inputView.startAnimation(shake);
        }
    }

    /**
     * Does nothing until onCreateView has bound inputField. Any exception from encryption or from
     * a missing notification is logged, not thrown, so a failed submit leaves the screen
     * unchanged.
     */
    public void submitAnswer() {
        if (inputField == null) return;

        try {
            answer = inputField.getText().toString();
            UserChallengeNotificationMessage msg = apiApplication.getUserSession().getUserChallengeNotification();
            String encryptedPassword = apiApplication.getDeviceSerialNo();
            answer = apiProxyWrapper.encryptAnswer(answer, encryptedPassword, msg.getRequestTime());
            apiApplication.getUserSession().setChallengeAnswer(answer);

            // With the switch on, sending waits for a fingerprint check started with request code
            // 5; otherwise the answer goes out at once.
            if (touchIdSwitch.isChecked()) {
                UiHelper.startFingerprintAuth(getSpActivity(), 5);
            } else {
                sendChallengeAnswer();
            }
        } catch (Exception e) {
            SPLog.e(LOG_TAG, "onEnter Exception", e);
        }
    }

    /**
     * Used by the activity's back and pause handling and by onActionShow; it closes the system
     * soft keyboard and the custom keyboard, then drops focus from the input container.
     */
    public void hideInputs() {
        InputMethodManager inputManager = (InputMethodManager) spActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(inputField.getWindowToken(), 0);
        spActivity.hideCustomKeyboard();
        inputContainer.clearFocus();
    }

    @Override
    public void onActionShow() {
        hideInputs();
    }

    @Override
    public void onActionHide() {
    }

    /**
     * Runs after onCreateView, so every view used here is already bound; the stored flag defaults
     * to false when nothing was saved under the fingerprint key.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        touchIdSettings = apiApplication.getFingerprintCryptoManager();
        touchIdAvailable = touchIdSettings.isFingerprintAvailable();

        String userId = apiApplication.getFingerprintKey();
        touchIdEnabled = apiApplication.getPreferences().getBoolean(userId, false);

        setTouchIdVisible(touchIdAvailable);
        setTouchIdEnabled(touchIdEnabled);

        replyListener = new MultiFactorAuthEventListener(this);

        showChallengeQuestion();

        spActivity.addTouchEventListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1: RESULT_OK sends the stored answer, and any other result logs the user
        // out.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                sendChallengeAnswer();
            } else {
                UiHelper.logout(spActivity, apiProxyWrapper, "", true);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_multifactor, container, false);

        inputView = view.findViewById(R.id.multifactorInputView);
        messageView = (TextView) view.findViewById(R.id.textView2faMessage);
        resendButton = (Button) view.findViewById(R.id.buttonResend);
        inputField = (EditText) view.findViewById(R.id.editTextInput);
        confirmButton = (Button) view.findViewById(R.id.buttonConfirm);
        cancelButton = (Button) view.findViewById(R.id.buttonCancel);
        inputContainer = view.findViewById(R.id.editTextInputView);
        touchIdContainer = view.findViewById(R.id.touchIdView);
        touchIdHeaderView = view.findViewById(R.id.touchIdHeaderView);
        touchIdMessageContainer = view.findViewById(R.id.touchIdMessageView);
        touchIdIconView = view.findViewById(R.id.touchIdIconView);
        touchIdHeaderText = (TextView) view.findViewById(R.id.textViewTouchIdHeader);
        touchIdMessageText = (TextView) view.findViewById(R.id.textViewTouchIdMessage);
        touchIdSwitch = (Switch) view.findViewById(R.id.switchTouchId);

        cancelButton.setOnClickListener(new CancelClickListener());
        confirmButton.setOnClickListener(new ConfirmClickListener());
        resendButton.setOnClickListener(new ResendClickListener());
        touchIdSwitch.setOnCheckedChangeListener(new CheckedChangeListener());

        // Lets the field take focus in touch mode, which showKeyboard's requestFocus relies on.
        inputField.setFocusableInTouchMode(true);
        inputField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int action, KeyEvent event) {
                // The keyboard's Done action submits the same way as the confirm button and the
                // custom keyboard's Enter; other actions fall back to default handling.
                if (action == EditorInfo.IME_ACTION_DONE) {
                    submitAnswer();
                    return true;
                }

                return false;
            }
        });

        return view;
    }

    @Override
    public void onPause() {
        // Unregistering here keeps replies from reaching this fragment while it is paused;
        // onResume adds the listener back.
        apiProxyWrapper.removeListener(replyListener);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        apiProxyWrapper.addListener(replyListener);

        // With no pending challenge, authentication is treated as done and onAuthSuccess runs at
        // once. If the fingerprint changed, a fresh challenge is requested in the same mode, the
        // flag is cleared so this happens once, and the biometric change alert opens. Otherwise
        // the keyboard is shown.
        if (apiApplication.getUserSession().getUserChallengeNotification() == null) {
            onAuthSuccess();
        } else if (apiApplication.getUserSession().isFingerprintChanged()) {
            UserChallengeNotificationMessage msg = apiApplication.getUserSession().getUserChallengeNotification();
            if (msg != null) {
                apiProxyWrapper.resendUserChallenge(msg.getChallengeMode());
            }

            apiApplication.getUserSession().setFingerprintChanged(false);
            UiHelper.openBiometricChangeAlert(getSpActivity());
        } else {
            showKeyboard();
        }
    }

    @Override
    public void refreshLabel() {
        resendButton.setText(TextRegistry.getText(languageId, TextKey.RESEND_USER_CHALLENGE));
        inputField.setHint(TextRegistry.getText(languageId, TextKey.USER_CHANLLEGE_PLACEHOLDER));
        confirmButton.setText(TextRegistry.getText(languageId, TextKey.CONFIRM));
        cancelButton.setText(TextRegistry.getText(languageId, TextKey.CANCEL));
        touchIdHeaderText.setText(TextRegistry.getText(languageId, TextKey.ENABLE_TOUCH_ID_HEADER));
        touchIdMessageText.setText(TextRegistry.getText(languageId, TextKey.ENABLE_TOUCH_ID_MESSAGE));
    }

    class ResendClickListener implements View.OnClickListener {
        @Override // Resend OTP
        public void onClick(View v) {
            UserChallengeNotificationMessage msg = apiApplication.getUserSession().getUserChallengeNotification();
            // Resends in the mode of the current notification, so a pending notification is
            // required.
            char mode = msg.getChallengeMode();
            apiProxyWrapper.resendUserChallenge(mode);
        }
    }

    class ConfirmClickListener implements View.OnClickListener {
        @Override // Submit user OTP
        public void onClick(View v) {
            submitAnswer();
        }
    }

    class CancelClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Cancel logs out through UiHelper with an empty string argument.
            UiHelper.logout(getSpActivity(), apiProxyWrapper, "");
        }
    }

    class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            setTouchIdEnabled(isChecked);

            // Writes the same flag under the same key that setTouchIdEnabled has just saved.
            String userId = apiApplication.getFingerprintKey();
            apiApplication.getPreferences().putBoolean(userId, isChecked);
        }
    }
}
