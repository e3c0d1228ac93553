/*
 * Receives connection and message events from the native API proxy for
 * ConnectionsStatusListActivity and reflects them in its toolbar menu. Callbacks post their work
 * to the activity's handler instead of touching the menu directly, so the menu is updated through
 * that handler's queue. Only the connection error, failed connect and two login reply callbacks
 * act; every other callback is empty.
 */
package hk.com.elridex.spmobile.sptraderprohd.connections;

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

public class ConnectionsStatusListener implements SPNativeApiProxyEventListener {
    /**
     * Held for the listener's whole life. The activity adds and removes this listener in onResume
     * and onPause.
     */
    private ConnectionsStatusListActivity activity;

    public ConnectionsStatusListener(ConnectionsStatusListActivity activity) {
        this.activity = activity;
    }

    /**
     * Re-evaluates the switch price link item, because the number of valid links may have changed.
     */
    private void postRefresh() {
        activity.getHandler().post(new Runnable() {
            @Override
            public void run() {
                activity.updateSwitchVisibility();
            }
        });
    }
    /**
     * The parameter is final so the anonymous Runnable can capture it.
     */
    private void postReconnectEnabled(final boolean enabled) {
        activity.getHandler().post(new Runnable() {
            @Override
            public void run() {
                activity.setReconnectEnabled(enabled);
            }
        });
    }

    /**
     * A successful connect changes nothing here; the menu waits for the login reply.
     */
    @Override
    public void onConnectSuccess(int hostType) {
    }

    /**
     * A dropped or errored connection refreshes the switch item and lets the user reconnect again.
     */
    @Override
    public void onConnectionError(int hostType,
                                  ConnectionException cause,
                                  long pushTargetSource) {
        postRefresh();
        postReconnectEnabled(true);
    }

    @Override
    public void onConnecting(int hostType) {
    }

    @Override
    public void onAlreadyConnected(int hostType) {
    }

    /**
     * A connect that never succeeded is handled the same way as a connection error.
     */
    @Override
    public void onFailedToConnect(int hostType,
                                  ConnectionException cause) {
        postRefresh();
        postReconnectEnabled(true);
    }

    @Override
    public void onHeartbeatReceived(int hostType) {
    }

    /**
     * Return code 0 keeps reconnect disabled. Any other code, for example 1, enables it again so
     * the user can retry.
     */
    @Override
    public void onPServerLoginReply(LoginPServerReplyMessage loginMsg) {
        postRefresh();
        int errorCode = loginMsg.getReturnCode();
        postReconnectEnabled(errorCode != 0);
    }

    /**
     * The transaction server login reply gets the same handling, with the same 0 versus non-zero
     * rule.
     */
    @Override
    public void onTServerLoginReply(LoginReplyMessage loginMsg) {
        postRefresh();
        int errorCode = loginMsg.getReturnCode();
        postReconnectEnabled(errorCode != 0);
    }

    @Override
    public void onTargetPositionReply(TargetPositionReplyMessage message) {

    }

    @Override
    public void onPasswordChangeReply(PasswordChangeReplyMessage resultMsg) {

    }

    @Override
    public void onBusinessDatePush(int hostType)
    {
    }

    @Override
    public void onForceLogoutPush(ForceLogoutPushMessage forceLogoutMsg) {

    }

    @Override
    public void onDeviceListReply(DeviceListReplyMessage message) {

    }

    @Override
    public void onUserMessagePush(UserMessage msgPush) {

    }

    @Override
    public void onHyperlinkPush(HyperlinkPushMessage message) {

    }

    @Override
    public void onSwitchSystemUserListPush(
        SwitchSystemUserListPushMessage switchUserList) {

    }

    @Override
    public void onTargetPositionUpdate(TargetPositionUpdateMessage posMsg) {

    }

    @Override
    public void onIdleTimeWarningPush(IdleTimeWarningPushMessage warningMsg) {

    }

    @Override
    public void onTServerHostResponse(HostResponseMessage hostResponseMessage) {

    }

    @Override
    public void onTServerDisabledMobileApi() {

    }

    @Override
    public void onUserChallengeNotification(UserChallengeNotificationMessage message) {

    }

    @Override
    public void onUserChallengeAnswerReply(UserChallengeAnswerReplyMessage message) {

    }

    @Override
    public void onDisclaimerUrlReady(HyperlinkPushMessage message) {

    }
}
