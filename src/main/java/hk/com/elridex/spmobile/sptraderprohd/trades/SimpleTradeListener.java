/*
 * Routes trading-API callbacks to a SimpleTradeListFragment. Of all the account, market,
 * connection and trade callbacks it implements, only five act. Each of those posts a Runnable to
 * the fragment's Handler, so the fragment method runs on that handler's thread rather than on the
 * thread that delivered the event. An account logout reply or a reload-trade push clears the
 * fragment's trades. A ready load-trade push reloads them, a price-server login reply with return
 * code 0 subscribes products, and each trade report adds the trade. Every other callback has an
 * empty body.
 */
package hk.com.elridex.spmobile.sptraderprohd.trades;

import hk.com.elridex.pojo.account.SPApiAccInfo;
import hk.com.elridex.pojo.account.SPApiPos;
import hk.com.elridex.pojo.trade.SPApiTrade;
import hk.com.elridex.spapi.exception.ConnectionException;
import hk.com.elridex.spapi.listener.AccountDataListener;
import hk.com.elridex.spapi.listener.MarketDataListener;
import hk.com.elridex.spapi.listener.SPNativeApiProxyEventListener;
import hk.com.elridex.spapi.listener.TradeEventListener;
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
import hk.com.elridex.spcore.spmessage.tserver.trade.LoadTradeReadyPushMessage;
import hk.com.elridex.spcore.spmessage.tserver.trade.ReloadTradePushMessage;

/**
 * This class is responsible to route the incoming event to SimpleTradeListFragment
 */
public class SimpleTradeListener implements AccountDataListener, MarketDataListener, SPNativeApiProxyEventListener,
        TradeEventListener {
    /**
     * Set once by the constructor and never replaced; every acting callback reaches the fragment's
     * Handler and methods through this reference.
     */
    private SimpleTradeListFragment fragment;

    public SimpleTradeListener(SimpleTradeListFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Account info pushes are ignored, like every callback here with an empty body, so they cause
     * no change to the fragment.
     */
    @Override
    public void onAccountInfoPush(SPApiAccInfo accInfo) {

    }

    @Override
    public void onAccountLoginReply(AccountLoginReplyMessage accountLoginReplyMessage) {

    }

    @Override
    public void onAccountLogoutReply(AccountLogoutReplyMessage accountLogoutReplyMessage) {
        // Posting instead of calling clearTrades directly means this callback returns before the
        // list is cleared, and the clear happens in order with other posted work on the same
        // Handler.
        fragment.getHandler().post(new Runnable() {
            @Override
            public void run() {
                fragment.clearTrades();
            }
        });
    }

    @Override
    public void onAccountPositionPush(SPApiAccInfo accInfo, SPApiPos accPosInfo) {

    }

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
    public void onClientAccountPush(SPApiAccInfo accInfo) {

    }

    @Override
    public void onConnectSuccess(int i) {

    }

    @Override
    public void onConnecting(int i) {

    }

    /**
     * Connection errors are ignored here, as are onFailedToConnect and onConnecting, so this
     * listener sends the fragment no signal when the connection drops.
     */
    @Override
    public void onConnectionError(int i, ConnectionException connectionStatus, long l) {

    }

    @Override
    public void onDeviceListReply(DeviceListReplyMessage deviceListReplyMessage) {

    }

    @Override
    public void onDisclaimerUrlReady(HyperlinkPushMessage hyperlinkPushMessage) {

    }

    @Override
    public void onFailedToConnect(int i, ConnectionException connectionStatus) {

    }

    /**
     * A forced logout does not clear trades here; only onAccountLogoutReply and onReloadTradePush
     * call clearTrades.
     */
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

    @Override
    public void onLoadTradeReadyPush(LoadTradeReadyPushMessage msg) {
        // A push whose isReady() is false is dropped without posting anything.
        if(msg.isReady()){
            fragment.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    fragment.reloadTrades();
                }
            });
        }
    }

    @Override
    public void onMarketDataUpdated(UpdatedPricePushMessage updatedPricePushMessage) {

    }

    @Override
    public void onMultiClientAccountPush(MultiClientAccountPushMessage multiClientAccountPushMessage) {

    }

    @Override
    public void onPServerLoginReply(LoginPServerReplyMessage msg) {
        // Only return code 0 leads to a product subscription; any other code is ignored without
        // reporting an error.
        if(msg.getReturnCode() == 0){
            fragment.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    fragment.subscribeProducts(true);
                }
            });
        }
    }

    @Override
    public void onPasswordChangeReply(PasswordChangeReplyMessage passwordChangeReplyMessage) {

    }

    @Override
    public void onReloadTradePush(ReloadTradePushMessage msg) {
        // A reload-trade push is handled like an account logout reply: the list is only cleared
        // here, and the message's contents are not read.
        fragment.getHandler().post(new Runnable() {
            @Override
            public void run() {
                fragment.clearTrades();
            }
        });
    }

    @Override
    public void onStaticDataReceived(StaticDataPushMessage staticDataPushMessage) {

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
     * The trade-server login reply is ignored; only the price-server reply in onPServerLoginReply
     * triggers work.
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

    /**
     * The trade parameter is final so that the anonymous Runnable can capture it; messageChain is
     * not used.
     */
    @Override
    public void onTradeReport(int messageChain, final SPApiTrade trade) {
        // The same trade object is handed to the fragment later on the Handler thread, so addTrade
        // sees any changes made to that object before the Runnable runs.
        fragment.getHandler().post(new Runnable() {
            @Override
            public void run() {
                fragment.addTrade(trade, true);
            }
        });
    }

    @Override
    public void onUpdatedAccountBalancePush(UpdatedAccountBalancePushMessage updatedAccountBalancePushMessage) {

    }

    @Override
    public void onUpdatedAccountPositionPush(SPApiAccInfo accInfo, SPApiPos accPosInfo) {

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
