/*
 * Bridges trading API callbacks to a quote price fragment, acting as account, market data and
 * connection listener at once. Connection and login events lead to a connection status refresh.
 * Account and position pushes lead to a position view refresh. A successful challenge answer
 * restores the last product. These three kinds of update are posted to the fragment's handler,
 * while price and static data pushes call the fragment directly on the callback thread. Callbacks
 * with empty bodies ignore their event.
 */
package hk.com.elridex.spmobile.sptraderprohd.quoteprice;

import hk.com.elridex.pojo.account.SPApiAccInfo;
import hk.com.elridex.pojo.account.SPApiPos;
import hk.com.elridex.spapi.exception.ConnectionException;
import hk.com.elridex.spapi.listener.AccountDataListener;
import hk.com.elridex.spapi.listener.MarketDataListener;
import hk.com.elridex.spapi.listener.SPNativeApiProxyEventListener;
import hk.com.elridex.spcore.spmessage.pserver.LoginPServerReplyMessage;
import hk.com.elridex.spcore.spmessage.pserver.StaticDataPushMessage;
import hk.com.elridex.spcore.spmessage.pserver.UpdatedPricePushMessage;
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
import hk.com.elridex.spcore.spmessage.tserver.account.AccountLoginReplyMessage;
import hk.com.elridex.spcore.spmessage.tserver.account.AccountLogoutReplyMessage;
import hk.com.elridex.spcore.spmessage.tserver.account.AccountStatusPushMessage;
import hk.com.elridex.spcore.spmessage.tserver.account.MultiClientAccountPushMessage;
import hk.com.elridex.spcore.spmessage.tserver.account.UpdatedAccountBalancePushMessage;
import hk.com.elridex.spcore.spmessage.tserver.account.UpdatedClientAccountPushMessage;

public class QuotePriceViewListener implements AccountDataListener,
		MarketDataListener, SPNativeApiProxyEventListener {

	public final String tag = getClass().getName();

	/**
	 * Set once in the constructor; every forwarding callback reaches the view through it.
	 */
	private QuotePriceViewFragment fragment;

	public QuotePriceViewListener(QuotePriceViewFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	public void onPServerLoginReply(LoginPServerReplyMessage msg) {
		// A price server login reply triggers a status refresh whatever it contains; the message
		// itself is never inspected.
		resetConnectionState();
	}

	@Override
	public void onStaticDataReceived(StaticDataPushMessage msg) {
		try {
			// Runs on the callback thread, not through the handler, passing true alongside the
			// product reference; any exception from the fragment is caught and dropped so the API
			// callback returns normally.
			this.fragment.updateQuote(msg.ProductRef, true);
		} catch (Exception e) {
		}
	}

	@Override
	public void onSwitchSystemUserListPush(SwitchSystemUserListPushMessage msg) {

	}

	@Override
	public void onAlreadyConnected(int systemId) {

	}

	@Override
	public void onConnecting(int systemId) {

	}

	@Override
	public void onConnectSuccess(int systemId) {

	}

	@Override
	public void onFailedToConnect(int systemId, ConnectionException e) {
		// Failure, connection error and both login replies all end in the same refresh, so the
		// fragment reads the current state itself rather than receiving it from these events.
		resetConnectionState();
	}

	@Override
	public void onConnectionError(int systemId, ConnectionException e, long sessionId) {
		resetConnectionState();
	}

	@Override
	public void onTServerLoginReply(LoginReplyMessage msg) {
		resetConnectionState();
	}

	@Override
	public void onBusinessDatePush(int businessDate) {

	}

	@Override
	public void onForceLogoutPush(ForceLogoutPushMessage msg) {

	}

	@Override
	public void onTServerHostResponse(HostResponseMessage msg) {

	}

	@Override
	public void onPasswordChangeReply(PasswordChangeReplyMessage msg) {

	}

	@Override
	public void onHeartbeatReceived(int systemId) {

	}

	@Override
	public void onDeviceListReply(DeviceListReplyMessage msg) {

	}

	@Override
	public void onUserChallengeNotification(UserChallengeNotificationMessage msg) {

	}

	@Override
	public void onUserChallengeAnswerReply(UserChallengeAnswerReplyMessage msg) {
		// Only a zero return code leads to a restore; any other code leaves the view unchanged.
		if (msg.getReturnCode() == 0) {
			// Posted to the handler like the other view updates, so restoreLastProduct runs on the
			// handler's thread instead of the callback's.
			this.fragment.getHandler().post(new Runnable() {
				@Override
				public void run() {
					QuotePriceViewListener.this.fragment.restoreLastProduct();
				}
			});
		}
	}

	@Override
	public void onIdleTimeWarningPush(IdleTimeWarningPushMessage msg) {

	}

	@Override
	public void onTServerDisabledMobileApi() {

	}

	@Override
	public void onHyperlinkPush(HyperlinkPushMessage msg) {

	}

	@Override
	public void onDisclaimerUrlReady(HyperlinkPushMessage msg) {

	}

	@Override
	public void onUserMessagePush(UserMessage userMessage) {

	}

	@Override
	public void onMarketDataUpdated(UpdatedPricePushMessage msg) {
		try {
			// Not posted to the handler: onPricePush runs on whatever thread delivers the push,
			// and its exceptions are caught and ignored.
			this.fragment.onPricePush(msg);
		} catch (Exception e) {
		}
	}

	@Override
	public void onAccountLoginReply(AccountLoginReplyMessage msg) {

	}

	@Override
	public void onAccountLogoutReply(AccountLogoutReplyMessage msg) {

	}

	@Override
	public void onUpdatedAccountBalancePush(UpdatedAccountBalancePushMessage msg) {

	}

	@Override
	public void onUpdatedAccountPositionPush(SPApiAccInfo account, SPApiPos position) {
		// Every updated position push refreshes the position views, whatever the position holds.
		refreshAccountView();
	}

	@Override
	public void onAccountPositionPush(SPApiAccInfo account, SPApiPos position) {
		// Initial position pushes refresh only when position is null, so a push carrying a
		// position leaves the views as they are; the other account pushes refresh on every call.
		if (position == null) {
			refreshAccountView();
		}
	}

	@Override
	public void onAccountInfoPush(SPApiAccInfo account) {
		refreshAccountView();
	}

	@Override
	public void onAccountStatusPush(AccountStatusPushMessage msg) {

	}

	@Override
	public void onMultiClientAccountPush(MultiClientAccountPushMessage msg) {

	}

	@Override
	public void onUpdatedClientAccountPush(UpdatedClientAccountPushMessage msg) {

	}

	@Override
	public void onClientAccountPush(SPApiAccInfo account) {
		refreshAccountView();
	}

	@Override
	public void onTargetPositionReply(TargetPositionReplyMessage msg) {

	}

	@Override
	public void onTargetPositionUpdate(TargetPositionUpdateMessage msg) {

	}

	/**
	 * Each call posts a new runnable, so a burst of pushes queues one updatePositionViews call per
	 * push.
	 */
	private void refreshAccountView() {
		this.fragment.getHandler().post(new Runnable() {
			@Override
			public void run() {
				QuotePriceViewListener.this.fragment.updatePositionViews();
			}
		});
	}

	/**
	 * Same pattern as refreshAccountView but calls updateConnectionStatus; four callbacks lead
	 * here, and each call queues its own refresh.
	 */
	private void resetConnectionState() {
		this.fragment.getHandler().post(new Runnable() {
			@Override
			public void run() {
				QuotePriceViewListener.this.fragment.updateConnectionStatus();
			}
		});
	}
}
