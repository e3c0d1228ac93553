/*
 * Receives connection and login events from the native API proxy during a system switch and turns
 * them into localized status lines on a SwitchSystemFragment. Each reporting handler looks up text
 * by the fragment's language id through TextRegistry and appends it to the fragment's status. On
 * connect and login failures the handlers re-enable the login button, and some of them also bring
 * back the input area. A successful trade-server login passes the account number to the fragment
 * so it can complete the switch. Host types are integers: 80 and 81 are the trade server, 83 the
 * quote price server and 88 the ticker server; many events are ignored.
 */
package hk.com.elridex.spmobile.sptraderprohd;

import hk.com.elridex.pojo.common.TServerHost;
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

public class SwitchSystemListener implements SPNativeApiProxyEventListener {

	public final String logTag = getClass().getName();
	/**
	 * Receives the status lines and UI changes below; it is set by the constructor and used
	 * without a null check.
	 */
	private SwitchSystemFragment fragment = null;

	public SwitchSystemListener(SwitchSystemFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onDisclaimerUrlReady(HyperlinkPushMessage arg0) {
		// Do nothing
	}

	@Override
	public void onDeviceListReply(DeviceListReplyMessage arg0) {
		// Do nothing
	}

	@Override
	public void onBusinessDatePush(int arg0) {
		// Do nothing
	}

	@Override
	public void onFailedToConnect(int hostType, ConnectionException e) {
		SPLog.d(logTag, "onFailedToConnect, hostType = " + hostType + ", exception = " + e.getMessage());
		String msg = TextRegistry.getText(fragment.getLanguageId(), TextKey.FAILED_TO_CONNECT);
		// An unrecognised host type gives an empty label, so the status line ends with a trailing
		// space.
		String hostName = getHostTypeLabel(hostType);
		fragment.appendStatus(msg + " " + hostName);
		// Re-enables login and restores the input area so the user can try to connect again.
		fragment.enableLoginButton();
		fragment.setRememberSession(true);
		fragment.showInputContainer();

		// Report SSL verification failures on the trade server connection
		if ((hostType == 80
				|| hostType == 81)
				&& (e.getErrorCode() == 336134278 || e.getErrorCode() == 214807428)) {
			fragment.getSpActivity().onVerifySslFailed(e);
		}
	}

	@Override
	public void onForceLogoutPush(ForceLogoutPushMessage arg0) {
		// Do nothing
	}

	@Override
	public void onIdleTimeWarningPush(IdleTimeWarningPushMessage arg0) {
		// Do nothing
	}

	@Override
	public void onPServerLoginReply(LoginPServerReplyMessage loginReply) {
		SPLog.d(logTag, "onPServerLoginReply code=" + loginReply.getReturnCode());

		// Each branch below either assigns a real key or returns, so NIL never reaches getText.
		TextKey msgKey = TextKey.NIL;
		if (loginReply.getReturnCode() == 0) {
			switch (loginReply.getHostType()) {
			case 83:
				msgKey = TextKey.MSG_PSERVER_QUOTEPRICE_OK;
				break;
			case 88:
				msgKey = TextKey.MSG_PSERVER_TICKER_OK;
				break;
			// Host types other than 83 and 88 add no status line; a successful reply with host
			// type 80, for example, returns here.
			default:
				return;
			}
		} else {
			switch (loginReply.getHostType()) {
			case 83:
				msgKey = TextKey.MSG_FAILED_TO_LOGIN_PSERVER_QUOTEPRICE;
				break;
			case 88:
				msgKey = TextKey.MSG_FAILED_TO_LOGIN_PSERVER_TICKER;
				break;
			default:
				return;
			}
		}

		fragment.appendStatus(TextRegistry.getText(fragment.getLanguageId(), msgKey));
	}

	@Override
	public void onAlreadyConnected(int hostType) {
		SPLog.d(logTag, "onAlreadyConnected, hostType = " + hostType);
		String msg = TextRegistry.getText(fragment.getLanguageId(), TextKey.ALREADY_CONNECTED);
		String hostName = getHostTypeLabel(hostType);
		fragment.appendStatus(msg + " " + hostName);
	}

	@Override
	public void onConnectSuccess(int hostType) {
		SPLog.d(logTag, "onConnectSuccess, hostType = " + hostType);
		// The host name comes first here ("<host> <connected>"), while onAlreadyConnected puts the
		// message first.
		String hostName = getHostTypeLabel(hostType);
		String msg = TextRegistry.getText(fragment.getLanguageId(), TextKey.CONNECTED);
		fragment.appendStatus(hostName + " " + msg);
	}

	@Override
	public void onConnecting(int hostType) {
		SPLog.d(logTag, "onConnecting, hostType = " + hostType);
		// The default branch returns, so getText is never called with a null key.
		TextKey key = null;
		switch (hostType) {
		// Both trade server types fall through to the same connecting text.
		case 80:
		case 81:
			key = TextKey.TSERVER_CONNECTING;
			break;
		case 83:
			key = TextKey.QPRCPORT_CONNECTING;
			break;
		case 88:
			key = TextKey.TICKER_CONNECTING;
			break;
		default:
			return;
		}

		String msg = TextRegistry.getText(fragment.getLanguageId(), key);
		fragment.appendStatus(msg);
	}

	@Override
	public void onConnectionError(int hostType, ConnectionException e, long timestamp) {
		SPLog.d(logTag, "onConnectionError, hostType = " + hostType + ", exception = "
				+ e.getMessage() + ", lastHeartBeatSentTime = " + timestamp);
		// Unlike onFailedToConnect, this handler only re-enables the login button and leaves the
		// input area as it is.
		String hostName = getHostTypeLabel(hostType);
		String msg = TextRegistry.getText(fragment.getLanguageId(), TextKey.DISCONNECTED);
		fragment.appendStatus(hostName + " " + msg);
		fragment.enableLoginButton();
	}

	@Override
	public void onHeartbeatReceived(int arg0) {
		// Do nothing
	}

	@Override
	public void onPasswordChangeReply(PasswordChangeReplyMessage arg0) {
		// Do nothing
	}

	@Override
	public void onHyperlinkPush(HyperlinkPushMessage arg0) {
		// Do nothing
	}

	@Override
	public void onTServerHostResponse(HostResponseMessage hostList) {
		SPLog.d(logTag, "onTServerHostResponse code=" + hostList.getReturnCode());
		// The host list is only logged and nothing is shown to the user.
		for (TServerHost app : hostList.getServerHostList()) {
			SPLog.d(logTag, "Host=" + app.getHost() + ", Port=" + app.getPort());
		}
	}

	@Override
	public void onTServerDisabledMobileApi() {
		// Only a status line is added; the login button state is left unchanged.
		fragment.appendStatus(TextRegistry.getText(fragment.getLanguageId(), TextKey.ERR_TSERVER_DISABLED_MOBILEAPI));
	}

	@Override
	public void onSwitchSystemUserListPush(SwitchSystemUserListPushMessage message) {
		// Do nothing
	}

	@Override
	public void onTServerLoginReply(LoginReplyMessage loginReply) {
		SPLog.d(logTag, "TServer login reply code=" + loginReply.getReturnCode());
		// The result is "<reply label>, <success text>" on code 0, and otherwise "<reply label>,
		// <error text> (<server message>)".
		StringBuilder msg = new StringBuilder();
		msg.append(TextRegistry.getText(fragment.getLanguageId(), TextKey.MSG_TSERVER_LOGIN_REPLY));
		msg.append(", ");

		if (loginReply.getReturnCode() == 0) {
			msg.append(TextRegistry.getText(fragment.getLanguageId(), TextKey.MSG_LOGIN_SUCCESSFUL));
		} else {
			msg.append(TextRegistry.getText(fragment.getLanguageId(), TextKey.ERR_MSG));
			msg.append(" (");
			msg.append(loginReply.getErrorMessage());
			msg.append(")");
		}
		fragment.appendStatus(msg.toString());
		// The button is re-enabled whatever the return code is.
		fragment.enableLoginButton();

		// Code 0 completes the switch with the account number. The two listed negative codes
		// restore the input area. Any other failure leaves only the status line.
		if (loginReply.getReturnCode() == 0) {
			fragment.completeSwitch(loginReply.getAccNo());
		} else if (loginReply.getReturnCode() == -11460008 || loginReply.getReturnCode() == -11460007) {
			fragment.setRememberSession(true);
			fragment.showInputContainer();
		}
	}

	@Override
	public void onUserMessagePush(UserMessage notification) {
		// Do nothing
	}

	// 80/81: trade server, 83: quote price server, 88: ticker server
	private String getHostTypeLabel(int type) {
		// The default stays an empty string, so callers can concatenate the result without a null
		// check; host type 99, for example, yields "".
		String result = "";
		switch (type) {
		case 80:
		case 81:
			result = TextRegistry.getText(fragment.getLanguageId(), TextKey.TSERVER);
			break;
		case 83:
			result = TextRegistry.getText(fragment.getLanguageId(), TextKey.PSERVER_QUOTEPRICE);
			break;
		case 88:
			result = TextRegistry.getText(fragment.getLanguageId(), TextKey.PSERVER_TICKER);
			break;
		default:
			break;
		}
		return result;
	}

	@Override
	public void onTargetPositionReply(TargetPositionReplyMessage targetPositionReply) {
		// Do nothing
	}

	@Override
	public void onTargetPositionUpdate(TargetPositionUpdateMessage targetPositionUpdate) {
		// Do nothing
	}

	@Override
	public void onUserChallengeNotification(UserChallengeNotificationMessage message) {
		// Do nothing
	}
	
	@Override
	public void onUserChallengeAnswerReply(UserChallengeAnswerReplyMessage message) {
		// Do nothing
	}
}
