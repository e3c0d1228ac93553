/*
 * Decides, on each resume, how a pending user challenge is answered: from credentials stored in
 * preferences, through a fingerprint prompt, or by handing off to the multi-factor screen.
 * checkAuthState does the routing. handleAnswerReply updates the status text and finishes
 * authentication on success. The SPKeyReplyListener is created in onActivityCreated and registered
 * only while the fragment is resumed.
 */
package hk.com.elridex.spmobile.sptraderprohd.auth;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.bsgroup.android.elridex.bssptraderprohd.R;

import hk.com.elridex.spapi.CommonUtilsWrapper;
import hk.com.elridex.spcore.spmessage.tserver.UserChallengeAnswerReplyMessage;
import hk.com.elridex.spcore.spmessage.tserver.UserChallengeNotificationMessage;
import hk.com.elridex.spmobile.sptraderprohd.common.BaseFragment;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextKey;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextRegistry;
import hk.com.elridex.spmobile.sptraderprohd.util.UiHelper;

import org.apache.commons.lang3.StringUtils;

public class SPKeyFragment extends BaseFragment {
    private SPKeyReplyListener replyListener;

    private TextView statusText;
    private Button confirmButton;

    /**
     * With a pending notification there are three outcomes. If the reason's bit-0 flag is set, the
     * multi-factor screen opens directly. If the flag is clear and credentials are ready,
     * fingerprint auth opens when the stored preference is on, and otherwise sendEncryptedOTP
     * sends the stored values. If the flag is clear and credentials are not ready, the challenge
     * is resent and the multi-factor screen also opens, because that branch has no return. With no
     * notification, nothing happens.
     */
    public void checkAuthState() {
        UserChallengeNotificationMessage msg = apiApplication.getUserSession().getUserChallengeNotification();
        if (msg != null) {
            boolean defaultDeviceKeyInvalid = CommonUtilsWrapper.isSetIntBit(msg.getReason(), 0);

            String pwd = null;
            String deviceKey = null;

            // When the flag is set the stored values are never read, so pwd and deviceKey stay
            // null and passwordReady stays false.
            if (!defaultDeviceKeyInvalid) {
                String passwordKey = apiApplication.getEncryptedPinKey();
                pwd = apiApplication.getPreferences().getString(passwordKey, null);

                String devicekey = apiApplication.getEncryptedIvKey();
                deviceKey = apiApplication.getPreferences().getString(devicekey, null);
            }

            boolean passwordReady = false;
            // From Android M onward both stored strings must be non-empty; below M only the stored
            // PIN string is checked.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                passwordReady = (!StringUtils.isEmpty(pwd) && !StringUtils.isEmpty(deviceKey));
            } else {
                passwordReady = !StringUtils.isEmpty(pwd);
            }

            if (!passwordReady && !defaultDeviceKeyInvalid) {
                apiProxyWrapper.resendUserChallenge(msg.getChallengeMode());
            } else if (passwordReady && !defaultDeviceKeyInvalid) {
                String userId = apiApplication.getFingerprintKey();
                boolean touchIdEnabled = apiApplication.getPreferences().getBoolean(userId, false);
                if (touchIdEnabled) {
                    UiHelper.openFingerprintAuth(getSpActivity());
                } else {
                    spActivity.sendEncryptedOTP(null, pwd, deviceKey);
                }
                return;
            }

            UiHelper.openMultiFactorAuth(getSpActivity());
        }
    }

    /**
     * Non-zero return codes are ignored here, so the in-progress text stays on screen.
     */
    public void handleAnswerReply(UserChallengeAnswerReplyMessage message) {
        if (message.getReturnCode() == 0) {
            statusText.setText(TextRegistry.getText(languageId, TextKey.AUTH_COMPLETED));
            onAuthSuccess();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        replyListener = new SPKeyReplyListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_spkey, container, false);

        statusText = (TextView) view.findViewById(R.id.textViewAuth);
        confirmButton = (Button) view.findViewById(R.id.buttonConfirm);

        confirmButton.setOnClickListener(new CloseClickListener());

        return view;
    }

    @Override
    public void onPause() {
        apiProxyWrapper.removeListener(replyListener);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        apiProxyWrapper.addListener(replyListener);
        // Runs on every resume, after the listener is registered, so replies to a resent or sent
        // answer reach handleAnswerReply.
        checkAuthState();
    }

    @Override
    public void refreshLabel() {
        confirmButton.setText(TextRegistry.getText(languageId, TextKey.CONFIRM));
        statusText.setText(TextRegistry.getText(languageId, TextKey.AUTH_IN_PROGRESS));
    }

    class CloseClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            spActivity.finish();
        }
    }
}
