/*
 * Turns connection and login events from the native API proxy into status lines on the connection
 * status list fragment. Each handled callback builds a localized text in the fragment's current
 * language and passes it to showMessage. showMessage posts the text to the fragment's Handler, so
 * appendLoginStatus runs on that handler's thread. The error, failure and login-reply callbacks
 * first post refreshView so the fragment re-reads its list. Both go through the same Handler as
 * plain posts, so the list refresh runs before the status line is appended. The other callbacks
 * are empty and leave the fragment unchanged.
 */
package hk.com.elridex.spmobile.sptraderprohd.connections;

import android.os.Handler;

import hk.com.elridex.spapi.common.Language;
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
import hk.com.elridex.spmobile.sptraderprohd.localization.TextKey;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextRegistry;
import hk.com.elridex.spmobile.sptraderprohd.util.UiHelper;

public class ConnectionStatusListener implements SPNativeApiProxyEventListener {

    /**
     * Supplies the language, the Handler and both UI updates; every handled callback dereferences
     * it.
     */
    private ConnectionsStatusListFragment fragment;

    public ConnectionStatusListener(ConnectionsStatusListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onConnecting(int hostType) {
        // A host type not listed below leaves text null, and null is then passed on to
        // showStatusMessage.
        String text = null;

        // The language is read on each event, so a language change applies from the next event
        // onward.
        Language lang = fragment.getLanguageId();
        // host type codes as reported by the API
        switch (hostType) {
            case 83:
                text = TextRegistry.getText(lang, TextKey.QPRCPORT_CONNECTING);
                break;
            case 80:
            case 81:
                text = TextRegistry.getText(lang, TextKey.TSERVER_CONNECTING);
                break;
            case 88:
                text = TextRegistry.getText(lang, TextKey.TICKER_CONNECTING);
                break;
        }
        showMessage(text);
    }

    @Override
    public void onConnectionError(int hostType, ConnectionException e, long lastLoginServerSentTime) {
        // The refresh is posted before the message, so the handler redraws the list before the
        // DISCONNECTED line appears.
        refreshView();

        // Format is server-type text, comma, space, status text; for example, server-type text "X"
        // gives "X, " followed by the localized DISCONNECTED text.
        showMessage(UiHelper.getServerTypeText(hostType, fragment.getLanguageId()) + ", "
                + TextRegistry.getText(fragment.getLanguageId(), TextKey.DISCONNECTED));
    }

    /**
     * Defers fragment.refreshList to the fragment's Handler instead of calling it directly, so the
     * list is rebuilt on that handler's thread; the Handler is fetched on every call.
     */
    private void refreshView() {
        Handler handler = fragment.getHandler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                fragment.refreshList();
            }
        });
    }


    @Override
    public void onFailedToConnect(int hostType, ConnectionException e) {
        refreshView();
        showMessage(UiHelper.getServerTypeText(hostType, fragment.getLanguageId()) + ", "
                + TextRegistry.getText(fragment.getLanguageId(), TextKey.FAILED_TO_CONNECT));
    }

    /**
     * Unlike the error and failure callbacks, this one posts no list refresh, so the list keeps
     * whatever it last read until a refreshing event arrives.
     */
    @Override
    public void onConnectSuccess(int hostType) {
        showMessage(UiHelper.getServerTypeText(hostType, fragment.getLanguageId()) + ", "
                + TextRegistry.getText(fragment.getLanguageId(), TextKey.CONNECTED));
    }

    @Override
    public void onAlreadyConnected(int hostType) {
        showMessage(UiHelper.getServerTypeText(hostType, fragment.getLanguageId()) + ", "
                + TextRegistry.getText(fragment.getLanguageId(), TextKey.ALREADY_CONNECTED));
    }

    @Override
    public void onBusinessDatePush(int systemId) {

    }

    @Override
    public void onDisclaimerUrlReady(HyperlinkPushMessage message) {

    }

    @Override
    public void onForceLogoutPush(ForceLogoutPushMessage message) {

    }

    @Override
    public void onHeartbeatReceived(int systemId) {

    }

    @Override
    public void onHyperlinkPush(HyperlinkPushMessage message) {

    }

    @Override
    public void onIdleTimeWarningPush(IdleTimeWarningPushMessage message) {

    }

    @Override
    public void onPServerLoginReply(LoginPServerReplyMessage message) {
        refreshView();

        Language lang = fragment.getLanguageId();
        String text = null;
        // A return code of 0 means the login succeeded. A host type other than 88 or 83 leaves text
        // null in either branch.
        if (message.getReturnCode() == 0) {
            // The text key depends on both the return code and the host type: code 0 with host
            // type 83 gives the quote-price OK text, and a non-zero code with 88 gives the ticker
            // failure text.
            switch (message.getHostType()) {
                case 88:
                    text = TextRegistry.getText(lang, TextKey.MSG_PSERVER_TICKER_OK);
                    break;
                case 83:
                    text = TextRegistry.getText(lang, TextKey.MSG_PSERVER_QUOTEPRICE_OK);
                    break;
                default:
                    break;
            }

        } else {
            switch (message.getHostType()) {
                case 88:
                    text = TextRegistry.getText(lang, TextKey.MSG_FAILED_TO_LOGIN_PSERVER_TICKER);
                    break;
                case 83:
                    text = TextRegistry.getText(lang, TextKey.MSG_FAILED_TO_LOGIN_PSERVER_QUOTEPRICE);
                    break;
                default:
                    break;
            }
        }
        showMessage(text);
    }

    @Override
    public void onSwitchSystemUserListPush(SwitchSystemUserListPushMessage message) {

    }

    @Override
    public void onTServerDisabledMobileApi() {

    }

    @Override
    public void onTServerHostResponse(HostResponseMessage message) {

    }

    @Override
    public void onTServerLoginReply(LoginReplyMessage message) {
        refreshView();

        Language lang = fragment.getLanguageId();
        // Builds "<reply label>: <outcome>", where only return code 0 gives the success text; any
        // other code gives the ERR_MSG text followed by the server's error message in parentheses,
        // as in "<label>: <error> (text from server)".
        StringBuilder sb = new StringBuilder();
        sb.append(TextRegistry.getText(lang, TextKey.MSG_TSERVER_LOGIN_REPLY));
        sb.append(":").append(" ");

        if (message.getReturnCode() == 0) {
            sb.append(TextRegistry.getText(lang, TextKey.MSG_LOGIN_SUCCESSFUL));
        } else {
            sb.append(TextRegistry.getText(lang, TextKey.ERR_MSG));
            sb.append(" (");
            sb.append(message.getErrorMessage());
            sb.append(")");
        }
        showMessage(sb.toString());
    }

    @Override
    public void onTargetPositionReply(TargetPositionReplyMessage message) {

    }

    @Override
    public void onTargetPositionUpdate(TargetPositionUpdateMessage message) {

    }

    @Override
    public void onUserChallengeAnswerReply(UserChallengeAnswerReplyMessage message) {

    }

    @Override
    public void onUserChallengeNotification(UserChallengeNotificationMessage message) {

    }

    @Override
    public void onUserMessagePush(UserMessage message) {

    }

    @Override
    public void onDeviceListReply(DeviceListReplyMessage message) {

    }

    @Override
    public void onPasswordChangeReply(PasswordChangeReplyMessage changePasswordReplyMessage) {

    }


    /**
     * text is final so the anonymous Runnable can capture it; the append runs later on the
     * handler's thread, so the calling callback returns before the line is shown, and a null text
     * reaches appendLoginStatus unchanged.
     */
    private void showMessage(final String text) {
        Handler handler = fragment.getHandler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                fragment.appendLoginStatus(text);
            }
        });
    }
}
