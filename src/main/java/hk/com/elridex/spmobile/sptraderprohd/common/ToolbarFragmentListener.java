/*
 * Receives account, market data and connection events and forwards the relevant ones to the
 * toolbar fragment by posting Runnables to the fragment's handler, so the fragment methods run on
 * that handler's thread rather than the caller's. Connection errors, connection failures and
 * successful price or trade server logins refresh the connection status. Account info and position
 * pushes update the account display and position or product subscriptions. Price updates call
 * refreshAccountInfo with false, while static data and balance pushes call it with true. The
 * remaining events have empty handlers and do not reach the fragment.
 */
package hk.com.elridex.spmobile.sptraderprohd.common;

import hk.com.elridex.pojo.account.SPApiAccInfo;
import hk.com.elridex.pojo.account.SPApiPos;
import hk.com.elridex.spapi.SPNativeApiProxyWrapper;
import hk.com.elridex.spapi.exception.ConnectionException;
import hk.com.elridex.spapi.listener.AccountDataListener;
import hk.com.elridex.spapi.listener.MarketDataListener;
import hk.com.elridex.spapi.listener.SPNativeApiProxyEventListener;
import hk.com.elridex.spapi.util.SPLog;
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

public class ToolbarFragmentListener implements AccountDataListener, MarketDataListener, SPNativeApiProxyEventListener {
    public final String className = getClass().getName();

    private SPToolbarFragment fragment;
    private SPNativeApiProxyWrapper apiWrapper;

    public ToolbarFragmentListener(SPToolbarFragment fragment) {
        this.fragment = fragment;
        this.apiWrapper = fragment.getApiProxyWrapper();
    }

    /**
     * Each post helper wraps one fragment call in its own Runnable; its parameters are final so
     * the anonymous class can capture them.
     */
    private void postRefresh() {
        fragment.getHandler().post(new Runnable() {
            @Override
            public void run() {
                fragment.updateConnectionStatus();
            }
        });
    }

    private void postAccountInfo(final SPApiAccInfo info, final boolean forceAccountUpdate) {
        fragment.getHandler().post(new Runnable() {
            @Override
            public void run() {
                fragment.updateAccountInfo(info, forceAccountUpdate);
            }
        });
    }

    private void postProductCode(final String productCode) {
        fragment.getHandler().post(new Runnable() {
            @Override
            public void run() {
                fragment.subscribeProduct(productCode);
            }
        });
    }

    /**
     * The flag goes straight to refreshAccountInfo.
     */
    private void postFlag(final boolean flag) {
        fragment.getHandler().post(new Runnable() {
            @Override
            public void run() {
                fragment.refreshAccountInfo(flag);
            }
        });
    }

    /**
     * Despite its name, this only resubscribes positions.
     */
    private void postStatusUpdate() {
        fragment.getHandler().post(new Runnable() {
            @Override
            public void run() {
                fragment.subscribePositions();
            }
        });
    }

    @Override
    public void onAccountInfoPush(SPApiAccInfo info) {
        // Every account info push forces an account update.
        postAccountInfo(info, true);
    }

    @Override
    public void onAccountLoginReply(AccountLoginReplyMessage msg) {
        SPLog.d(className, "onAccountLoginReply");
        // Both calls share one Runnable, so positions are subscribed before refreshAll runs, in
        // the same handler turn.
        fragment.getHandler().post(new Runnable() {
            @Override
            public void run() {
                fragment.subscribePositions();
                fragment.refreshAll();
            }
        });
    }

    @Override
    public void onAccountLogoutReply(AccountLogoutReplyMessage msg) {
    }

    @Override
    public void onAccountPositionPush(SPApiAccInfo info, SPApiPos pos) {
        // Only a push without a position refreshes account info and resubscribes positions; a push
        // that carries a position does nothing here. The two posts run in the order queued.
        if (pos==null) {
            postAccountInfo(info, true);
            postStatusUpdate();
         }
    }

    @Override
    public void onAccountStatusPush(AccountStatusPushMessage msg) {
    }

    @Override
    public void onAlreadyConnected(int serverId) {
    }

    @Override
    public void onBusinessDatePush(int businessDate) {
    }

    @Override
    public void onClientAccountPush(SPApiAccInfo info) {
       postAccountInfo(info, true);
    }

    @Override
    public void onConnectSuccess(int serverId) {
    }

    @Override
    public void onConnecting(int serverId) {
    }

    @Override
    public void onConnectionError(int serverId, ConnectionException cause, long timeStamp) {
        // Connection errors and failures both just redraw the connection status.
        postRefresh();
    }

    @Override
    public void onDeviceListReply(DeviceListReplyMessage msg) {
    }

    @Override
    public void onDisclaimerUrlReady(HyperlinkPushMessage msg) {
    }

    @Override
    public void onFailedToConnect(int serverId, ConnectionException cause) {
        postRefresh();
    }

    @Override
    public void onForceLogoutPush(ForceLogoutPushMessage msg) {
    }

    @Override
    public void onHeartbeatReceived(int serverId) {
    }

    @Override
    public void onHyperlinkPush(HyperlinkPushMessage msg) {
    }

    @Override
    public void onIdleTimeWarningPush(IdleTimeWarningPushMessage msg) {
    }

    @Override
    public void onMarketDataUpdated(UpdatedPricePushMessage msg) {
        // Posts one Runnable per price message, so a burst of ticks queues one refresh per tick.
        postFlag(false);
    }

    @Override
    public void onMultiClientAccountPush(MultiClientAccountPushMessage msg) {
    }

    @Override
    public void onPServerLoginReply(LoginPServerReplyMessage msg) {
        // Only return code 0 counts as a successful login; any other code leaves the status
        // untouched here.
        if (msg.getReturnCode() == 0) {
            postRefresh();
        }
    }

    @Override
    public void onPasswordChangeReply(PasswordChangeReplyMessage msg) {
    }

    @Override
    public void onStaticDataReceived(StaticDataPushMessage msg) {
        postFlag(true);
    }

    @Override
    public void onSwitchSystemUserListPush(SwitchSystemUserListPushMessage msg) {
    }

    @Override
    public void onTServerDisabledMobileApi() {
    }

    @Override
    public void onTServerHostResponse(HostResponseMessage msg) {
    }

    @Override
    public void onTServerLoginReply(LoginReplyMessage msg) {
        // Same rule as the price server reply: return code 0 only.
        if (msg.getReturnCode() == 0) {
            postRefresh();
        }
    }

    @Override
    public void onTargetPositionReply(TargetPositionReplyMessage msg) {
    }

    @Override
    public void onTargetPositionUpdate(TargetPositionUpdateMessage msg) {
    }

    @Override
    public void onUpdatedAccountBalancePush(UpdatedAccountBalancePushMessage msg) {
        postFlag(true);
    }

    @Override
    public void onUpdatedAccountPositionPush(SPApiAccInfo info, SPApiPos pos) {
        // Account info is updated on every position update, and a non-null position also
        // subscribes its product code.
        postAccountInfo(info, true);
        if (pos != null) {
            postProductCode(pos.ProdCode);
        }
    }

    @Override
    public void onUpdatedClientAccountPush(UpdatedClientAccountPushMessage msg) {
    }

    @Override
    public void onUserChallengeAnswerReply(UserChallengeAnswerReplyMessage msg) {
    }

    @Override
    public void onUserChallengeNotification(UserChallengeNotificationMessage msg) {
    }

    @Override
    public void onUserMessagePush(UserMessage msg) {
    }
}
