/*
 * Receives native API proxy callbacks for a fingerprint authentication fragment and acts on only
 * one of them: the reply to a user challenge answer. That reply is posted to the fragment's
 * handler, so the fragment's handleAnswerReply runs later on that handler's thread rather than
 * inside the callback. Every other connection, login, push and reply callback has an empty body.
 */
package hk.com.elridex.spmobile.sptraderprohd.auth;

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

public class FingerprintAuthEventListener implements SPNativeApiProxyEventListener {

    /**
     * The fragment whose handler and answer-reply handling receive the forwarded reply; it must be
     * non-null by the time a challenge answer reply arrives, since onUserChallengeAnswerReply
     * dereferences it without a check.
     */
    private FingerprintAuthFragment fingerprintFragment;

    public FingerprintAuthEventListener(FingerprintAuthFragment fragment) {
        fingerprintFragment = fragment;
    }

    /**
     * Connection lifecycle callbacks are accepted and ignored; the connection id is not used here.
     */
    @Override
    public void onConnecting(int i) {
    }

    @Override
    public void onAlreadyConnected(int i) {
    }

    @Override
    public void onFailedToConnect(int i, ConnectionException e) {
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

    /**
     * Host responses and login replies from both servers are ignored, so login progress does not
     * reach the fingerprint fragment through this listener.
     */
    @Override
    public void onTServerHostResponse(HostResponseMessage hostResponseMessage) {
    }

    @Override
    public void onTServerLoginReply(LoginReplyMessage loginReplyMessage) {

    }

    @Override
    public void onPServerLoginReply(LoginPServerReplyMessage loginPServerReplyMessage) {
    }

    /**
     * Push messages (disclaimer, idle warning, hyperlinks, user messages, force logout, system
     * user list) and password change replies are dropped.
     */
    @Override
    public void onDisclaimerUrlReady(HyperlinkPushMessage hyperlinkPushMessage) {
    }

    @Override
    public void onIdleTimeWarningPush(IdleTimeWarningPushMessage idleTimeWarningPushMessage) {
    }

    @Override
    public void onHyperlinkPush(HyperlinkPushMessage hyperlinkPushMessage) {
    }

    @Override
    public void onUserMessagePush(UserMessage userMessage) {
    }

    @Override
    public void onForceLogoutPush(ForceLogoutPushMessage forceLogoutPushMessage) {
    }

    @Override
    public void onSwitchSystemUserListPush(SwitchSystemUserListPushMessage switchSystemUserListPushMessage) {
    }

    @Override
    public void onPasswordChangeReply(PasswordChangeReplyMessage passwordChangeReplyMessage) {
    }

    /**
     * A new challenge notification is ignored here, unlike the answer reply below.
     */
    @Override
    public void onUserChallengeNotification(UserChallengeNotificationMessage notification) {
    }

    /**
     * The parameter is final so the anonymous Runnable can capture it; the fragment receives the
     * same message reference the proxy delivered, but only once its handler gets to the posted
     * task.
     */
    @Override
    public void onUserChallengeAnswerReply(final UserChallengeAnswerReplyMessage message) {
        fingerprintFragment.getHandler().post(new Runnable() {

            public void run() {
                fingerprintFragment.handleAnswerReply(message);
            }
        });
    }

    /**
     * Target position, business date, device list and heartbeat callbacks are all no-ops.
     */
    @Override
    public void onTargetPositionUpdate(TargetPositionUpdateMessage targetPositionUpdateMessage) {

    }

    @Override
    public void onTargetPositionReply(TargetPositionReplyMessage targetPositionReplyMessage) {
    }

    @Override
    public void onBusinessDatePush(int i) {
    }

    @Override
    public void onDeviceListReply(DeviceListReplyMessage deviceListReplyMessage) {
    }

    @Override
    public void onHeartbeatReceived(int i) {
    }

}
