/*
 * Twenty-three callbacks with no default methods, so an implementer must define every one. The
 * first six describe a connection through its host type alone, and onFailedToConnect and
 * onConnectionError also carry a ConnectionException. The rest take a server message object,
 * except onTServerDisabledMobileApi, which takes nothing, and onBusinessDatePush, which takes a
 * bare int.
 */
package hk.com.elridex.spapi.listener;

import hk.com.elridex.spapi.exception.ConnectionException;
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
 * Connection, login and session events of the trading and price servers, for the listeners added
 * with SPNativeApiProxyWrapper.addSPNativeApiProxyEventListener. The int argument of the
 * connection callbacks is the host type of the connection.
 */
public interface SPNativeApiProxyEventListener {

    void onConnecting(int hostType);

    void onAlreadyConnected(int hostType);

    /**
     * e.getErrorCode() gives the cause, and the cert getters describe the server's certificate
     * when the failure is about it.
     */
    void onFailedToConnect(int hostType, ConnectionException e);

    void onConnectSuccess(int hostType);

    /**
     * Also gets attemptCount, a long that onFailedToConnect does not receive.
     */
    void onConnectionError(int hostType, ConnectionException e, long attemptCount);

    void onHeartbeatReceived(int hostType);

    /**
     * The only callback in this interface with no argument.
     */
    void onTServerDisabledMobileApi();

    void onTServerHostResponse(HostResponseMessage message);

    void onTServerLoginReply(LoginReplyMessage message);

    void onPServerLoginReply(LoginPServerReplyMessage message);

    /**
     * Takes the same HyperlinkPushMessage type as onHyperlinkPush, so one message class serves
     * both callbacks.
     */
    void onDisclaimerUrlReady(HyperlinkPushMessage message);

    void onIdleTimeWarningPush(IdleTimeWarningPushMessage message);

    void onHyperlinkPush(HyperlinkPushMessage message);

    void onUserMessagePush(UserMessage message);

    void onForceLogoutPush(ForceLogoutPushMessage message);

    void onSwitchSystemUserListPush(SwitchSystemUserListPushMessage message);

    void onPasswordChangeReply(PasswordChangeReplyMessage message);

    void onUserChallengeNotification(UserChallengeNotificationMessage message);

    void onUserChallengeAnswerReply(UserChallengeAnswerReplyMessage message);

    void onTargetPositionUpdate(TargetPositionUpdateMessage message);

    void onTargetPositionReply(TargetPositionReplyMessage message);

    /**
     * The date arrives as a bare int, in a form this interface does not define.
     */
    void onBusinessDatePush(int date);

    void onDeviceListReply(DeviceListReplyMessage message);
}
