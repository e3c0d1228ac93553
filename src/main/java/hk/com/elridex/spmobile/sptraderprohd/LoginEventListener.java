/*
 * Turns native API proxy events during login into status lines on LoginActivity, each localized
 * through TextRegistry in the activity's current language. Connection callbacks map a host type to
 * a label with getHostLabel before appending text. Failures and disconnects also call
 * onProfileTextChanged, and SSL verification failures on the trade server additionally go to
 * onVerifySslFailed. Price-server login replies append a success or failure line. A successful
 * trade-server login loads the account if the cache is not yet loaded and then launches the main
 * activity, while heartbeat, push and most other callbacks are empty.
 */
package hk.com.elridex.spmobile.sptraderprohd;

import hk.com.elridex.pojo.common.TServerHost;
import hk.com.elridex.spapi.common.Language;
import hk.com.elridex.spapi.exception.ConnectionException;
import hk.com.elridex.spapi.listener.SPNativeApiProxyEventListener;
import hk.com.elridex.spapi.util.SPLog;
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

public class LoginEventListener implements SPNativeApiProxyEventListener {
    /**
     * Taken from the runtime class, so a subclass would log under its own name.
     */
    public final String tag = getClass().getName();

    /**
     * Every status line, language lookup and follow-up action goes through this activity. It is
     * set once and never null-checked.
     */
    private LoginActivity activity;

    public LoginEventListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailedToConnect(int hostType, ConnectionException e) {
        // The exception is assumed non-null, since both e.getMessage() here and e.getErrorCode()
        // below are called without a check.
        SPLog.d(tag, "onFailedToConnect, hostType = " + hostType + ", exception = " + e.getMessage());
        String failedToConnect = TextRegistry.getText(activity.getLanguageId(), TextKey.FAILED_TO_CONNECT);
        // For a host type other than 80, 81, 83 or 88 the label is empty, so the status line ends
        // with the failure text and a trailing space.
        String hostLabel = getHostLabel(hostType);
        activity.appendStatus(failedToConnect + " " + hostLabel);
        activity.onProfileTextChanged();
        // SSL verification failures on the trade server connection
        boolean verifySslFailed = (hostType == 80 || hostType == 81)
                && (e.getErrorCode() == 336134278
                || e.getErrorCode() == 214807428);
        // Both conditions must hold: host type 80 or 81 together with one of the two listed codes.
        // A price-server failure carrying the same code gets only the status line.
        if (verifySslFailed) {
            activity.onVerifySslFailed(e);
        }
    }

    @Override
    public void onAlreadyConnected(int hostType) {
        SPLog.d(tag, "onAlreadyConnected, hostType = " + hostType);
        String alreadyConnected = TextRegistry.getText(activity.getLanguageId(), TextKey.ALREADY_CONNECTED);
        String hostLabel = getHostLabel(hostType);
        activity.appendStatus(alreadyConnected + " " + hostLabel);
    }

    @Override
    public void onConnecting(int hostType) {
        SPLog.d(tag, "onConnecting, hostType = " + hostType);
        // The empty initial value never reaches appendStatus. An unknown host type returns without
        // appending anything, unlike the other connection callbacks, which append even with an
        // empty label.
        String connecting = "";
        switch (hostType) {
            case 83:
                connecting = TextRegistry.getText(activity.getLanguageId(), TextKey.QPRCPORT_CONNECTING);
                break;
            case 81:
            case 80:
                connecting = TextRegistry.getText(activity.getLanguageId(), TextKey.TSERVER_CONNECTING);
                break;
            case 88:
                connecting = TextRegistry.getText(activity.getLanguageId(), TextKey.TICKER_CONNECTING);
                break;
            default:
                return;
        }
        activity.appendStatus(connecting);
    }

    @Override
    public void onConnectSuccess(int hostType) {
        // Here the label comes first, so host type 88 gives the ticker label followed by the
        // connected text. The failure and already-connected messages put the label last instead.
        SPLog.d(tag, "onConnectSuccess, hostType = " + hostType);
        String hostLabel = getHostLabel(hostType);
        String connected = TextRegistry.getText(activity.getLanguageId(), TextKey.CONNECTED);
        activity.appendStatus(hostLabel + " " + connected);
    }

    @Override
    public void onConnectionError(int hostType, ConnectionException e, long lastHeartbeatSentTime) {
        // lastHeartbeatSentTime is only logged and plays no part in the status text.
        SPLog.d(tag, "onConnectionError, hostType = " + hostType + ", exception = " + e.getMessage() + ", lastHeartBeatSentTime = " + lastHeartbeatSentTime);
        String hostLabel = getHostLabel(hostType);
        String disconnected = TextRegistry.getText(activity.getLanguageId(), TextKey.DISCONNECTED);
        activity.appendStatus(hostLabel + " " + disconnected);
        // As in onFailedToConnect, the profile text is refreshed after the status line has been
        // appended.
        activity.onProfileTextChanged();
    }

    @Override
    public void onPServerLoginReply(LoginPServerReplyMessage message) {
        SPLog.d(tag, "onPServerLoginReply code=" + message.getReturnCode());
        // NIL is only a starting value. Every path that reaches appendStatus assigns a real key,
        // because host types other than 83 and 88 return early.
        TextKey summaryKey = TextKey.NIL;
        // Zero means success and any other code means failure. For example, code 0 from host type
        // 83 selects MSG_PSERVER_QUOTEPRICE_OK, while any code from host type 80 returns without a
        // status line.
        if (message.getReturnCode() == 0) {
            switch (message.getHostType()) {
                case 88:
                    summaryKey = TextKey.MSG_PSERVER_TICKER_OK;
                    break;
                case 83:
                    summaryKey = TextKey.MSG_PSERVER_QUOTEPRICE_OK;
                    break;
                default:
                    return;
            }
        } else {
            switch (message.getHostType()) {
                case 88:
                    summaryKey = TextKey.MSG_FAILED_TO_LOGIN_PSERVER_TICKER;
                    break;
                case 83:
                    summaryKey = TextKey.MSG_FAILED_TO_LOGIN_PSERVER_QUOTEPRICE;
                    break;
                default:
                    return;
            }
        }
        activity.appendStatus(TextRegistry.getText(activity.getLanguageId(), summaryKey));
    }

    @Override
    public void onTServerLoginReply(LoginReplyMessage message) {
        SPLog.d(tag, "TServer login reply code=" + message.getReturnCode());

        // Builds a single line of the form "reply text, result". On failure the result is the
        // localized error word followed by the server's error message in parentheses.
        StringBuilder loginSummary = new StringBuilder();
        loginSummary.append(TextRegistry.getText(activity.getLanguageId(), TextKey.MSG_TSERVER_LOGIN_REPLY));
        loginSummary.append(", ");
        if (message.getReturnCode() == 0) {
            loginSummary.append(TextRegistry.getText(activity.getLanguageId(), TextKey.MSG_LOGIN_SUCCESSFUL));
        } else {
            loginSummary.append(TextRegistry.getText(activity.getLanguageId(), TextKey.ERR_MSG));
            loginSummary.append(" (");
            loginSummary.append(message.getErrorMessage());
            loginSummary.append(")");
        }
        activity.appendStatus(loginSummary.toString());

        // The status line is already appended before this point, so it is shown even when an alert
        // or help link follows.
        if (message.getReturnCode() != 0) {
            activity.onProfileTextChanged();
            // special handling for server return code
            switch (message.getReturnCode()) {
                case -11860003:
                    activity.showAppTooOldAlert();
                    break;
                case -11460007:
                    activity.openHelpLink();
                    break;
            }
        } else if (message.getReturnCode() == 0) {
            // The account is initialized only while the cache is not loaded, so a repeated
            // successful reply does not initialize it again. The main activity is launched in
            // either case.
            if (!activity.getApiProxyWrapper().getAccountCache().isLoaded()) {
                activity.getApiProxyWrapper().initAccount(message.getAccNo());
            }
            activity.launchMainActivity(true);
        }
    }

    @Override
    public void onTServerDisabledMobileApi() {

        // Shows the error, records the disabled flag in the app settings and only then calls
        // onNetworkRefresh, so the refresh runs with the flag already set.
        activity.appendStatus(TextRegistry.getText(activity.getLanguageId(), TextKey.ERR_TSERVER_DISABLED_MOBILEAPI));
        activity.getApiApplication().getAppSettings().setMobileApiDisabled(true);

        activity.onNetworkRefresh();
    }

    @Override
    public void onHeartbeatReceived(int hostType) {

    }

    @Override
    public void onBusinessDatePush(int i) {

    }

    @Override
    public void onIdleTimeWarningPush(IdleTimeWarningPushMessage idleTimeWarningPushMessage) {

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
    public void onUserMessagePush(UserMessage userMessage) {

    }

    @Override
    public void onTargetPositionUpdate(TargetPositionUpdateMessage targetPositionUpdateMessage) {

    }

    @Override
    public void onDeviceListReply(DeviceListReplyMessage deviceListReplyMessage) {

    }

    @Override
    public void onForceLogoutPush(ForceLogoutPushMessage forceLogoutPushMessage) {

    }

    @Override
    public void onTServerHostResponse(HostResponseMessage message) {
        SPLog.d(tag, "onTServerHostResponse code=" + message.getReturnCode());
        // Each host and port is only logged, not stored or used here. An empty list logs just the
        // return code.
        for (TServerHost host : message.getServerHostList()) {
            SPLog.d(tag, "Host=" + host.getHost() + ", Port=" + host.getPort());
        }
    }

    @Override
    public void onHyperlinkPush(HyperlinkPushMessage hyperlinkPushMessage) {
    }

    @Override
    public void onDisclaimerUrlReady(HyperlinkPushMessage message) {
    }

    @Override
    public void onSwitchSystemUserListPush(SwitchSystemUserListPushMessage message) {

    }

    // 88: ticker, 83: quote price, 80/81: trade server
    private String getHostLabel(int hostType) {
        // Any host type other than 80, 81, 83 or 88 yields this empty string, which callers
        // concatenate unchanged.
        String hostLabel = "";
        // The language is read once and reused for whichever key the switch picks.
        Language languageId = activity.getLanguageId();
        switch (hostType) {
            case 88:
                hostLabel = TextRegistry.getText(languageId, TextKey.PSERVER_TICKER);
                break;
            case 83:
                hostLabel = TextRegistry.getText(languageId, TextKey.PSERVER_QUOTEPRICE);
                break;
            case 81:
            case 80:
                hostLabel = TextRegistry.getText(languageId, TextKey.TSERVER);
                break;
        }
        return hostLabel;
    }

}
