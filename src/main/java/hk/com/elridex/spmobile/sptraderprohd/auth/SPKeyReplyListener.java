/*
 * As a native API proxy listener built around one SPKeyFragment, this class turns two proxy events
 * into work on the fragment's handler thread: a challenge notification schedules checkAuthState,
 * and an answer reply is passed to handleAnswerReply. Posting through the handler means both run
 * after whatever is already queued there, not inside the callback itself.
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

/**
 * Relays challenge notifications and answer replies to the device key fragment. All other API
 * callbacks do nothing.
 */
public class SPKeyReplyListener implements SPNativeApiProxyEventListener {

    /**
     * Each forwarding callback dereferences this when the event arrives, so the fragment has to
     * stay usable while the listener is registered; a null fragment fails only when a challenge or
     * reply comes in.
     */
    private SPKeyFragment spKeyFragment;

    public SPKeyReplyListener(SPKeyFragment spKeyFragment) {
        this.spKeyFragment = spKeyFragment;
    }

    /**
     * The connection, login, push and heartbeat callbacks have empty bodies, so this listener adds
     * no reaction to them.
     */
    public void onConnecting(int connectionId){}
    public void onAlreadyConnected(int connectionId){}
    public void onFailedToConnect(int connectionId, ConnectionException exception){}
    public void onConnectSuccess(int connectionId){}
    public void onConnectionError(int connectionId, ConnectionException e, long l){}

    public void onTServerDisabledMobileApi(){}
    public void onTServerHostResponse(HostResponseMessage tServerReplyMessage){}
    public void onTServerLoginReply(LoginReplyMessage tServerReplyMessage){}
    public void onPServerLoginReply(LoginPServerReplyMessage tServerReplyMessage){}

    public void onDisclaimerUrlReady(HyperlinkPushMessage hyperlinkPushMessage){}
    public void onIdleTimeWarningPush(IdleTimeWarningPushMessage idleTimeWarningPushMessage){}
    public void onHyperlinkPush(HyperlinkPushMessage hyperlinkPushMessage){}
    public void onUserMessagePush(UserMessage userMessage){}
    public void onForceLogoutPush(ForceLogoutPushMessage forceLogoutPushMessage){}
    public void onSwitchSystemUserListPush(SwitchSystemUserListPushMessage switchSystemUserListPushMessage){}
    public void onPasswordChangeReply(PasswordChangeReplyMessage passwordChangeReplyMessage){}
    /**
     * The notification's request time, number and question are not read here; only the fragment's
     * own state check is scheduled.
     */
    public void onUserChallengeNotification(UserChallengeNotificationMessage notification){
        // A new challenge is checked again on the fragment's handler thread.
        spKeyFragment.getHandler().post(new Runnable() {
            @Override
            public void run() {
                spKeyFragment.checkAuthState();
            }
        });
    }

    /**
     * message is final so the anonymous Runnable can capture it and hand the same object to the
     * fragment later, on the handler thread.
     */
    public void onUserChallengeAnswerReply(final UserChallengeAnswerReplyMessage message){
        spKeyFragment.getHandler().post(new Runnable() {
            public void run() {
                spKeyFragment.handleAnswerReply(message);
            }
        });
    }

    /**
     * Target position, business date and device list events are ignored like the other
     * non-challenge callbacks.
     */
    public void onTargetPositionUpdate(TargetPositionUpdateMessage targetPositionUpdateMessage){

    }
    public void onTargetPositionReply(TargetPositionReplyMessage targetPositionReplyMessage){}
    public void onBusinessDatePush(int i){}
    public void onDeviceListReply(DeviceListReplyMessage deviceListReplyMessage){}
    public void onHeartbeatReceived(int connectionId){}
}
