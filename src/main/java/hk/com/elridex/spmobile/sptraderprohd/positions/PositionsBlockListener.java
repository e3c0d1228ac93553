/*
 * Relays trading-API callbacks to a positions block fragment by posting each piece of work to the
 * fragment's handler instead of calling the fragment directly. Account, client-account and
 * position events all go through one shared refresh that calls showPage. Price and static-data
 * pushes refresh a single product by its code. Market data is subscribed only after a successful
 * price-server login and unsubscribed after an account logout, so the fragment's subscription
 * follows those two replies. Most other connection and server callbacks are accepted and ignored.
 */
package hk.com.elridex.spmobile.sptraderprohd.positions;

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

public class PositionsBlockListener implements AccountDataListener, MarketDataListener,
        SPNativeApiProxyEventListener {
    /**
     * The fragment that every posted task acts on. It is assigned only in the constructor, and
     * each Runnable reads this field when it runs, not when it is posted.
     */
    private PositionsBlockFragment blockFragment;

    public PositionsBlockListener(PositionsBlockFragment blockFragment) {
        this.blockFragment = blockFragment;
    }
    /**
     * Shared by the account-info, account-login, client-account and both position callbacks. Each
     * call posts its own showPage task, so a burst of five pushes queues five showPage calls, with
     * nothing merged here.
     */
    private void refresh() {
        // Posting defers showPage until the handler runs the task, so a refresh requested from a
        // callback never runs inside that callback.
        this.blockFragment.getHandler().post(new Runnable() {
            @Override
            public void run() {
                blockFragment.showPage();
            }
        });
    }
    @Override
    public void onAccountInfoPush(SPApiAccInfo spApiAccInfo) {
        refresh();
    }

    @Override
    public void onAccountLoginReply(AccountLoginReplyMessage accountLoginReplyMessage) {
        refresh();
    }

    /**
     * An account logout does not call showPage. It only posts an unsubscribe, which undoes the
     * subscription made after a successful price-server login.
     */
    @Override
    public void onAccountLogoutReply(AccountLogoutReplyMessage accountLogoutReplyMessage) {
        this.blockFragment.getHandler().post(new Runnable() {
            @Override
            public void run() {
                blockFragment.unsubscribeMarketData();
            }
        });
    }

    @Override
    public void onAccountPositionPush(SPApiAccInfo spApiAccInfo, SPApiPos spApiPos) {
        refresh();
    }

    /**
     * Empty bodies like this one consume the event with no effect on the block, so status,
     * connection and heartbeat changes never trigger showPage.
     */
    @Override
    public void onAccountStatusPush(AccountStatusPushMessage accountStatusPushMessage) {

    }

    @Override
    public void onAlreadyConnected(int i) {

    }

    @Override
    public void onBusinessDatePush(int i) {

    }

    @Override
    public void onClientAccountPush(SPApiAccInfo spApiAccInfo) {
        refresh();
    }

    @Override
    public void onConnectSuccess(int i) {

    }

    @Override
    public void onConnecting(int i) {

    }

    @Override
    public void onConnectionError(int i, ConnectionException e, long l) {

    }

    @Override
    public void onDeviceListReply(DeviceListReplyMessage deviceListReplyMessage) {

    }

    @Override
    public void onDisclaimerUrlReady(HyperlinkPushMessage hyperlinkPushMessage) {

    }

    @Override
    public void onFailedToConnect(int i, ConnectionException e) {

    }

    @Override
    public void onForceLogoutPush(ForceLogoutPushMessage forceLogoutPushMessage) {

    }

    @Override
    public void onHeartbeatReceived(int i) {

    }

    @Override
    public void onHyperlinkPush(HyperlinkPushMessage hyperlinkPushMessage) {

    }

    @Override
    public void onIdleTimeWarningPush(IdleTimeWarningPushMessage idleTimeWarningPushMessage) {

    }

    /**
     * Reads the product code before posting, so the task carries only that string. The fragment is
     * then asked to refresh that one product rather than calling showPage as refresh does.
     */
    @Override
    public void onMarketDataUpdated(UpdatedPricePushMessage updatedPricePushMessage) {
        final String productCode = updatedPricePushMessage.ProductRef.ProdCode;
        this.blockFragment.getHandler().post(new Runnable() {
            @Override
            public void run() {
                blockFragment.refreshProduct(productCode);
            }
        });
    }

    @Override
    public void onMultiClientAccountPush(MultiClientAccountPushMessage multiClientAccountPushMessage) {

    }

    /**
     * Any nonzero return code leaves market data unsubscribed, and nothing is retried or reported
     * from here.
     */
    @Override
    public void onPServerLoginReply(LoginPServerReplyMessage loginPServerReplyMessage) {
        // return code 0 means the price server login succeeded
        if (loginPServerReplyMessage.getReturnCode() == 0) {
            this.blockFragment.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    blockFragment.subscribeMarketData();
                }
            });
        }
    }

    @Override
    public void onPasswordChangeReply(PasswordChangeReplyMessage passwordChangeReplyMessage) {

    }

    /**
     * Static data goes through the throttled refresh with a true flag, whereas price updates call
     * refreshProduct directly. The product code is again captured up front for the posted task.
     */
    @Override
    public void onStaticDataReceived(StaticDataPushMessage staticDataPushMessage) {
        final String productCode = staticDataPushMessage.ProductRef.ProdCode;
        this.blockFragment.getHandler().post(new Runnable() {
            @Override
            public void run() {
                blockFragment.refreshProductThrottled(productCode, true);
            }
        });
    }

    @Override
    public void onSwitchSystemUserListPush(SwitchSystemUserListPushMessage switchSystemUserListPushMessage) {

    }

    @Override
    public void onTServerDisabledMobileApi() {

    }

    @Override
    public void onTServerHostResponse(HostResponseMessage hostResponseMessage) {

    }

    /**
     * Trade-server login replies are ignored; only the price-server login reply above starts the
     * market data subscription.
     */
    @Override
    public void onTServerLoginReply(LoginReplyMessage loginReplyMessage) {

    }

    @Override
    public void onTargetPositionReply(TargetPositionReplyMessage targetPositionReplyMessage) {

    }

    @Override
    public void onTargetPositionUpdate(TargetPositionUpdateMessage targetPositionUpdateMessage) {

    }

    @Override
    public void onUpdatedAccountBalancePush(UpdatedAccountBalancePushMessage updatedAccountBalancePushMessage) {

    }

    /**
     * Updated position pushes call showPage just like the initial position push and ignore which
     * account and position changed.
     */
    @Override
    public void onUpdatedAccountPositionPush(SPApiAccInfo spApiAccInfo, SPApiPos spApiPos) {
        refresh();
    }

    @Override
    public void onUpdatedClientAccountPush(UpdatedClientAccountPushMessage updatedClientAccountPushMessage) {

    }

    @Override
    public void onUserChallengeAnswerReply(UserChallengeAnswerReplyMessage userChallengeAnswerReplyMessage) {

    }

    @Override
    public void onUserChallengeNotification(UserChallengeNotificationMessage userChallengeNotificationMessage) {

    }

    @Override
    public void onUserMessagePush(UserMessage userMessage) {

    }
}
