/*
 * Receives events from the native API proxy for the device-management screen and reacts to only
 * one of them. A device list reply is handed to DeviceManagementFragment.updateDeviceList by
 * posting a Runnable to the fragment's Handler. Every other callback of
 * SPNativeApiProxyEventListener has an empty body, so connection, login, push and heartbeat events
 * pass through this listener with no effect.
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

public class DeviceListListener implements SPNativeApiProxyEventListener {

    /**
     * Set once in the constructor and never null-checked. onDeviceListReply calls
     * fragment.getHandler().post directly, so both the fragment and its Handler must exist by the
     * time a reply arrives, or that call throws.
     */
    private DeviceManagementFragment fragment;

    public DeviceListListener(DeviceManagementFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Empty, like each callback here except onDeviceListReply, so a failed connection shows
     * nothing through this listener.
     */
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
    public void onDisclaimerUrlReady(HyperlinkPushMessage message) {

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
    public void onPasswordChangeReply(PasswordChangeReplyMessage passwordChangeReplyMessage) {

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

    /**
     * The message is final so the anonymous Runnable can capture it. Its contents are not read
     * here but forwarded whole, so any parsing or filtering of the device list happens in
     * updateDeviceList.
     */
    @Override
    public void onDeviceListReply(final DeviceListReplyMessage message) {
        // Posted through the fragment's Handler, as PasswordChangeListener does, so the rows that
        // the list's adapter holds change on the main thread and never during a layout.
        fragment.getHandler().post(new Runnable() {
            @Override
            public void run() {
                // This runs only when the Handler dispatches the posted Runnable, after
                // onDeviceListReply has already returned. The caller that delivered the reply
                // therefore does not wait for the list update.
                fragment.updateDeviceList(message);
            }
        });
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
}
