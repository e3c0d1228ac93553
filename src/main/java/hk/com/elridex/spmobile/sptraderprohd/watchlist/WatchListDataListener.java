/*
 * Bridges account, market-data and connection callbacks to a WatchListFragment, reacting to a few
 * of them and ignoring the rest. Account and position pushes, and a successful trade-server login,
 * become work posted to the fragment's handler, so reloadItems or refreshPositions run from that
 * handler's queue rather than inside the callback. Price pushes and static product data go to the
 * fragment directly, on whichever thread delivers them. The fragment given to the constructor is
 * the only state, and every reaction goes through it.
 */
package hk.com.elridex.spmobile.sptraderprohd.watchlist;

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

public class WatchListDataListener implements AccountDataListener, MarketDataListener, SPNativeApiProxyEventListener {

    /**
     * Target of every reaction; it is never null-checked, so the constructor must be given a live
     * fragment.
     */
    private WatchListFragment fragment;

    public WatchListDataListener(WatchListFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Login, logout and status replies for an account are not acted on here.
     */
    @Override
    public void onAccountLoginReply(AccountLoginReplyMessage m) {
    }

    @Override
    public void onAccountLogoutReply(AccountLogoutReplyMessage m) {
    }

    @Override
    public void onAccountStatusPush(AccountStatusPushMessage m) {
    }

    /**
     * Any client account push, whatever it contains, schedules a full reload of the watch list
     * items.
     */
    @Override
    public void onClientAccountPush(SPApiAccInfo info) {
        refreshWatchList();
    }

    @Override
    public void onUpdatedClientAccountPush(UpdatedClientAccountPushMessage m) {
    }

    @Override
    public void onUpdatedAccountBalancePush(UpdatedAccountBalancePushMessage accInfo) {
    }

    @Override
    public void onAccountInfoPush(SPApiAccInfo info) {}

    @Override
    public void onMultiClientAccountPush(MultiClientAccountPushMessage accInfo) {
    }

    /**
     * Reloads only when the push carries a null position. A push with a non-null position causes
     * no reload here, whereas onUpdatedAccountPositionPush reloads on every call.
     */
    @Override
    public void onAccountPositionPush(SPApiAccInfo acc, SPApiPos pos) {
        if (pos == null) {
            refreshWatchList();
        }
    }

    @Override
    public void onUpdatedAccountPositionPush(SPApiAccInfo acc, SPApiPos pos) {
        refreshWatchList();
    }

    @Override
    public void onPServerLoginReply(LoginPServerReplyMessage m) {
    }

    @Override
    public void onDisclaimerUrlReady(HyperlinkPushMessage m) {
    }

    @Override
    public void onHyperlinkPush(HyperlinkPushMessage m) {
    }

    @Override
    public void onUserMessagePush(UserMessage m) {
    }

    @Override
    public void onDeviceListReply(DeviceListReplyMessage m) {
    }

    /**
     * A return code of 0 counts as success and queues a position refresh on the fragment's
     * handler. Any other code is ignored, so positions are left as they were.
     */
    @Override
    public void onTServerLoginReply(LoginReplyMessage m) {
        if (m.getReturnCode() == 0) {
            fragment.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    fragment.refreshPositions();
                }
            });
        }
    }

    @Override
    public void onPasswordChangeReply(PasswordChangeReplyMessage m) {
    }

    /**
     * Forced logout and idle-time warnings are not handled by the watch list.
     */
    @Override
    public void onForceLogoutPush(ForceLogoutPushMessage m) {
    }

    @Override
    public void onIdleTimeWarningPush(IdleTimeWarningPushMessage m) {
    }

    @Override
    public void onBusinessDatePush(int businessDate) {
    }

    @Override
    public void onTServerHostResponse(HostResponseMessage m) {
    }

    @Override
    public void onTServerDisabledMobileApi() {
    }

    @Override
    public void onTargetPositionUpdate(TargetPositionUpdateMessage m) {
    }

    @Override
    public void onTargetPositionReply(TargetPositionReplyMessage m) {
    }

    @Override
    public void onUserChallengeNotification(UserChallengeNotificationMessage m) {
    }

    @Override
    public void onUserChallengeAnswerReply(UserChallengeAnswerReplyMessage m) {
    }

    @Override
    public void onSwitchSystemUserListPush(SwitchSystemUserListPushMessage m) {
    }

    /**
     * Forwarded straight to the fragment without posting, so onPricePush runs on the thread that
     * delivered the price update.
     */
    @Override
    public void onMarketDataUpdated(UpdatedPricePushMessage message) {
        fragment.onPricePush(message);
    }

    /**
     * Passes the pushed product reference with the flag set to true. Like the price push, the call
     * is direct and not queued.
     */
    @Override
    public void onStaticDataReceived(StaticDataPushMessage message) {
        fragment.updateProduct(message.ProductRef, true);
    }

    /**
     * Shared by the account and position callbacks. It defers reloadItems to the fragment's
     * handler queue instead of running it inside the callback. Each call queues its own reload, so
     * a burst of pushes produces one reload per push.
     */
    private void refreshWatchList() {
        fragment.getHandler().post(new Runnable() {
            @Override
            public void run() {
                fragment.reloadItems();
            }
        });
    }

    /**
     * Connection life-cycle events, including errors and heartbeats, are not acted on by the watch
     * list.
     */
    @Override
    public void onAlreadyConnected(final int connId) {
    }

    @Override
    public void onConnecting(int connId) {
    }

    @Override
    public void onConnectSuccess(final int connId) {
    }

    @Override
    public void onConnectionError(int connId, ConnectionException ex, long currentTime) {
    }

    @Override
    public void onFailedToConnect(int connId, ConnectionException ex) {
    }

    @Override
    public void onHeartbeatReceived(int connId) {
    }
}
