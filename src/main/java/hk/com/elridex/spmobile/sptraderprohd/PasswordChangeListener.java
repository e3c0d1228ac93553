/*
 * Relays the trade server's reply to a password change to ChangePasswordFragment, and every other
 * proxy callback is left empty. onPasswordChangeReply hands the message to
 * handlePasswordChangeReply, which posts a Runnable to the fragment's Handler. When that Runnable
 * runs, it shows the server's error text on a nonzero return code or calls onPasswordChanged on
 * zero.
 */
package hk.com.elridex.spmobile.sptraderprohd;

import hk.com.elridex.spapi.exception.ConnectionException;
import hk.com.elridex.spapi.listener.SPNativeApiProxyEventListener;
import hk.com.elridex.spcore.spmessage.pserver.LoginPServerReplyMessage;
import hk.com.elridex.spcore.spmessage.tserver.DeviceListReplyMessage;
import hk.com.elridex.spcore.spmessage.tserver.ForceLogoutPushMessage;
import hk.com.elridex.spcore.spmessage.tserver.HostResponseMessage;
import hk.com.elridex.spcore.spmessage.tserver.HyperlinkPushMessage;
import hk.com.elridex.spcore.spmessage.tserver.IdleTimeWarningPushMessage;
import hk.com.elridex.spcore.spmessage.tserver.LoginReplyMessage;
import hk.com.elridex.spcore.spmessage.tserver.PasswordChangeReplyMessage;
import hk.com.elridex.spcore.spmessage.tserver.SwitchSystemUserListPushMessage;
import hk.com.elridex.spcore.spmessage.tserver.TargetPositionReplyMessage;
import hk.com.elridex.spcore.spmessage.tserver.TargetPositionUpdateMessage;
import hk.com.elridex.spcore.spmessage.tserver.UserChallengeAnswerReplyMessage;
import hk.com.elridex.spcore.spmessage.tserver.UserChallengeNotificationMessage;
import hk.com.elridex.spcore.spmessage.tserver.UserMessage;

public class PasswordChangeListener implements SPNativeApiProxyEventListener {

    /**
     * Set once in the constructor. Its Handler must exist when a reply arrives, since
     * handlePasswordChangeReply calls fragment.getHandler().post without a check.
     */
    private ChangePasswordFragment fragment;

    public PasswordChangeListener(ChangePasswordFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFailedToConnect(int i, ConnectionException e) {

    }

    @Override
    public void onBusinessDatePush(int i) {

    }

    @Override
    public void onHyperlinkPush(HyperlinkPushMessage hyperlinkPushMessage) {

    }

    @Override
    public void onDisclaimerUrlReady(final HyperlinkPushMessage message) {

    }

    @Override
    public void onPServerLoginReply(LoginPServerReplyMessage loginPServerReplyMessage) {

    }

    @Override
    public void onTServerLoginReply(LoginReplyMessage loginReplyMessage) {

    }

    @Override
    public void onUserChallengeNotification(UserChallengeNotificationMessage userChallengeNotificationMessage) {

    }

    @Override
    public void onUserChallengeAnswerReply(UserChallengeAnswerReplyMessage userChallengeAnswerReplyMessage) {

    }

    @Override
    public void onPasswordChangeReply(PasswordChangeReplyMessage message) {
        // Delegates at once, and the return code is not inspected until the posted Runnable runs.
        handlePasswordChangeReply(message);
    }

    @Override
    public void onTargetPositionReply(TargetPositionReplyMessage targetPositionReplyMessage) {

    }

    @Override
    public void onForceLogoutPush(ForceLogoutPushMessage forceLogoutPushMessage) {

    }

    @Override
    public void onUserMessagePush(UserMessage userMessage) {

    }

    @Override
    public void onTargetPositionUpdate(TargetPositionUpdateMessage targetPositionUpdateMessage) {

    }

    @Override
    public void onDeviceListReply(DeviceListReplyMessage deviceListReplyMessage) {

    }

    @Override
    public void onSwitchSystemUserListPush(SwitchSystemUserListPushMessage message) {

    }

    @Override
    public void onHeartbeatReceived(int i) {

    }

    @Override
    public void onIdleTimeWarningPush(IdleTimeWarningPushMessage idleTimeWarningPushMessage) {

    }

    @Override
    public void onConnecting(int i) {

    }

    @Override
    public void onAlreadyConnected(int i) {

    }

    @Override
    public void onConnectSuccess(int i) {

    }

    @Override
    public void onConnectionError(int i, ConnectionException e, long l) {

    }

    @Override
    public void onTServerDisabledMobileApi() {

    }

    @Override
    public void onTServerHostResponse(HostResponseMessage hostResponseMessage) {

    }

    /**
     * Going through the Handler means the status message and the success handling run when the
     * Handler dispatches them, not on the thread that delivered the reply. The message is final so
     * the Runnable can capture it.
     */
    private void handlePasswordChangeReply(final PasswordChangeReplyMessage message) {
        fragment.getHandler().post(new Runnable() {
            @Override
            public void run() {
                // Any nonzero code counts as failure and shows only the server's error message.
                // For example, a reply with code -1 and a text explaining the rejection displays
                // that text, while only code 0 leads to onPasswordChanged.
                if (message.getReturnCode() != 0) {
                    fragment.showStatusMessage(message.getErrorMessage());
                } else {
                    // On success no status message is shown from here; what follows is left to the
                    // fragment's onPasswordChanged.
                    fragment.onPasswordChanged();
                }
            }
        });
    }
}
