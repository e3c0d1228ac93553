/*
 * Keeps the ticket screen's trade-enabled state in step with connection and login events from the
 * native API proxy. A failed connection, a connection error, a T-server login reply and a P-server
 * login reply each post updateTradeEnabled to the screen's handler. The check therefore runs on
 * that handler's thread, not on the proxy's callback thread. Every other callback, including
 * connecting and connect success, has an empty body, so those events alone never change the
 * screen.
 */
package hk.com.elridex.spmobile.sptraderprohd.orders.ticket.listeners;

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
import hk.com.elridex.spmobile.sptraderprohd.orders.ticket.AbstractOrderTicketFragment;

public class ProxyEventListener implements SPNativeApiProxyEventListener {

    private AbstractOrderTicketFragment ticketScreen;

    public ProxyEventListener(AbstractOrderTicketFragment ticketScreen) {
        this.ticketScreen = ticketScreen;
    }

    /**
     * The handler is read from the screen on each call. ProxyEventListener.this is needed to reach
     * the outer field from inside the anonymous Runnable.
     */
    private void postRefresh() {
        this.ticketScreen.getHandler().post(new Runnable() {
            @Override
            public void run() {
                ProxyEventListener.this.ticketScreen.updateTradeEnabled();
            }
        });
    }

    @Override
    public void onConnecting(int socketId) {

    }

    @Override
    public void onConnectSuccess(int socketId) {
    }

    @Override
    public void onAlreadyConnected(int socketId) {
    }

    @Override
    public void onFailedToConnect(int socketId, ConnectionException e) {
        // The exception's contents are not inspected; any failure just rechecks the trade state.
        postRefresh();
    }

    @Override
    public void onConnectionError(int socketId, ConnectionException e, long connectionFailureCount) {
        // connectionFailureCount is not used, so every error posts one refresh however many
        // failures came before.
        postRefresh();
    }

    @Override
    public void onTServerLoginReply(LoginReplyMessage message) {
        // The reply is not inspected here; updateTradeEnabled does the work.
        postRefresh();
    }

    @Override
    public void onTServerDisabledMobileApi() {

    }

    @Override
    public void onPServerLoginReply(LoginPServerReplyMessage message) {
        // A P-server login reply triggers the same recheck as a T-server one.
        postRefresh();
    }

    @Override
    public void onPasswordChangeReply(PasswordChangeReplyMessage message) {

    }

    @Override
    public void onTargetPositionReply(TargetPositionReplyMessage message) {

    }

    @Override
    public void onUserMessagePush(UserMessage message) {

    }

    @Override
    public void onHyperlinkPush(HyperlinkPushMessage message) {

    }

    @Override
    public void onTServerHostResponse(HostResponseMessage message) {

    }

    @Override
    public void onForceLogoutPush(ForceLogoutPushMessage message) {

    }

    @Override
    public void onIdleTimeWarningPush(IdleTimeWarningPushMessage message) {

    }

    @Override
    public void onSwitchSystemUserListPush(SwitchSystemUserListPushMessage message) {

    }

    @Override
    public void onUserChallengeNotification(UserChallengeNotificationMessage message) {

    }

    @Override
    public void onDisclaimerUrlReady(HyperlinkPushMessage message) {

    }

    @Override
    public void onDeviceListReply(DeviceListReplyMessage message) {

    }

    @Override
    public void onUserChallengeAnswerReply(UserChallengeAnswerReplyMessage message) {

    }

    @Override
    public void onTargetPositionUpdate(TargetPositionUpdateMessage message) {

    }

    @Override
    public void onBusinessDatePush(int socketId) {

    }

    @Override
    public void onHeartbeatReceived(int socketId) {

    }
}
