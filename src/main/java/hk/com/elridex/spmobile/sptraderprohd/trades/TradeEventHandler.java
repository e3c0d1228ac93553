/*
 * Forwards API push callbacks to a TradeListFragment so that its trade list refreshes when trade
 * or session data changes. Only five callbacks react: logout reply, load-trade-ready,
 * reload-trade, static data and trade report. Each of them posts a Runnable to the fragment's UI
 * handler. Logout and reload-trade call reloadForMode(false), while static data and a ready
 * load-trade push call reloadForMode(true). Trade reports go to onTradeChanged, and every other
 * callback has an empty body.
 */
package hk.com.elridex.spmobile.sptraderprohd.trades;

import hk.com.elridex.pojo.account.SPApiAccInfo;
import hk.com.elridex.pojo.account.SPApiPos;
import hk.com.elridex.pojo.trade.SPApiTrade;
import hk.com.elridex.spapi.listener.AccountDataListener;
import hk.com.elridex.spapi.listener.MarketDataListener;
import hk.com.elridex.spapi.listener.TradeEventListener;
import hk.com.elridex.spcore.spmessage.pserver.StaticDataPushMessage;
import hk.com.elridex.spcore.spmessage.pserver.UpdatedPricePushMessage;
import hk.com.elridex.spcore.spmessage.tserver.account.AccountLoginReplyMessage;
import hk.com.elridex.spcore.spmessage.tserver.account.AccountLogoutReplyMessage;
import hk.com.elridex.spcore.spmessage.tserver.account.AccountStatusPushMessage;
import hk.com.elridex.spcore.spmessage.tserver.account.MultiClientAccountPushMessage;
import hk.com.elridex.spcore.spmessage.tserver.account.UpdatedAccountBalancePushMessage;
import hk.com.elridex.spcore.spmessage.tserver.account.UpdatedClientAccountPushMessage;
import hk.com.elridex.spcore.spmessage.tserver.trade.LoadTradeReadyPushMessage;
import hk.com.elridex.spcore.spmessage.tserver.trade.ReloadTradePushMessage;

public class TradeEventHandler implements AccountDataListener, MarketDataListener, TradeEventListener {

    /**
     * The only target of the UI updates below; it is set once in the constructor.
     */
    private TradeListFragment fragment;

    public TradeEventHandler(TradeListFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Empty, like every other account, position and market callback here, so these pushes leave
     * the trade list unchanged.
     */
    @Override
    public void onAccountInfoPush(SPApiAccInfo accInfo) {

    }

    @Override
    public void onAccountLoginReply(AccountLoginReplyMessage accountLoginReply) {

    }

    @Override
    public void onAccountLogoutReply(AccountLogoutReplyMessage accountLogoutReply) {
        // The fragment is updated through its UI handler rather than on the thread that delivered
        // the callback; each reacting callback below follows this same pattern.
        fragment.getUiHandler().post(new Runnable() {
            @Override
            public void run() {
                fragment.reloadForMode(false);
            }
        });
    }

    @Override
    public void onAccountPositionPush(SPApiAccInfo accountPositionPush, SPApiPos spApiPos) {

    }

    @Override
    public void onAccountStatusPush(AccountStatusPushMessage accountStatusPush) {

    }

    @Override
    public void onClientAccountPush(SPApiAccInfo clientAccountPush) {

    }

    @Override
    public void onLoadTradeReadyPush(LoadTradeReadyPushMessage loadTradeReady) {
        // A push whose isReady() is false is ignored; only a ready one triggers the full reload.
        if (loadTradeReady.isReady()) {
            fragment.getUiHandler().post(new Runnable() {
                @Override
                public void run() {
                    fragment.reloadForMode(true);
                }
            });
        }
    }

    @Override
    public void onMarketDataUpdated(UpdatedPricePushMessage updatedPricePush) {

    }

    @Override
    public void onMultiClientAccountPush(MultiClientAccountPushMessage multiClientAccountPush) {

    }

    @Override
    public void onReloadTradePush(ReloadTradePushMessage reloadTradePush) {
        fragment.getUiHandler().post(new Runnable() {
            @Override
            public void run() {
                fragment.reloadForMode(false);
            }
        });
    }

    @Override
    public void onStaticDataReceived(StaticDataPushMessage message) {
        fragment.getUiHandler().post(new Runnable() {
            @Override
            public void run() {
                fragment.reloadForMode(true);
            }
        });
    }

    @Override
    public void onTradeReport(final int action, final SPApiTrade trade) {
        fragment.getUiHandler().post(new Runnable() {
            @Override
            public void run() {
                fragment.onTradeChanged(trade);
            }
        });
    }

    @Override
    public void onUpdatedAccountBalancePush(UpdatedAccountBalancePushMessage updatedBalancePush) {

    }

    @Override
    public void onUpdatedAccountPositionPush(SPApiAccInfo accountPositionPush, SPApiPos spApiPos) {

    }

    @Override
    public void onUpdatedClientAccountPush(UpdatedClientAccountPushMessage updatedClientAccountPush) {

    }

}
