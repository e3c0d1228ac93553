/*
 * Relays market data and position changes from the API listeners to an OptionsMasterFragment;
 * every other account callback is empty. Price pushes go to onPricePush with the whole message,
 * and static data goes to onQuoteUpdate by product reference. Updated positions go to
 * onQuoteUpdateByCode by the position's product code. Calls are made straight on the thread that
 * delivers the callback, with no handler post here.
 */
package hk.com.elridex.spmobile.sptraderprohd.watchlist;

import hk.com.elridex.pojo.account.SPApiAccInfo;
import hk.com.elridex.pojo.account.SPApiPos;
import hk.com.elridex.spapi.listener.AccountDataListener;
import hk.com.elridex.spapi.listener.MarketDataListener;
import hk.com.elridex.spcore.spmessage.pserver.StaticDataPushMessage;
import hk.com.elridex.spcore.spmessage.pserver.UpdatedPricePushMessage;
import hk.com.elridex.spcore.spmessage.tserver.account.AccountLoginReplyMessage;
import hk.com.elridex.spcore.spmessage.tserver.account.AccountLogoutReplyMessage;
import hk.com.elridex.spcore.spmessage.tserver.account.AccountStatusPushMessage;
import hk.com.elridex.spcore.spmessage.tserver.account.MultiClientAccountPushMessage;
import hk.com.elridex.spcore.spmessage.tserver.account.UpdatedAccountBalancePushMessage;
import hk.com.elridex.spcore.spmessage.tserver.account.UpdatedClientAccountPushMessage;

public class OptionsMasterDataListener implements AccountDataListener, MarketDataListener {

    /**
     * The fragment that every forwarded event reaches, fixed at construction.
     */
    private OptionsMasterFragment fragment;

    public OptionsMasterDataListener(OptionsMasterFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public void onAccountLoginReply(AccountLoginReplyMessage accountLoginReplyMessage) {

    }

    @Override
    public void onAccountStatusPush(AccountStatusPushMessage accountStatusPushMessage) {

    }

    @Override
    public void onAccountLogoutReply(AccountLogoutReplyMessage accountLogoutReplyMessage) {

    }

    @Override
    public void onClientAccountPush(SPApiAccInfo spApiAccInfo) {

    }

    @Override
    public void onUpdatedClientAccountPush(UpdatedClientAccountPushMessage updatedClientAccountPushMessage) {

    }

    @Override
    public void onUpdatedAccountBalancePush(UpdatedAccountBalancePushMessage updatedAccountBalancePushMessage) {

    }

    @Override
    public void onAccountPositionPush(SPApiAccInfo spApiAccInfo, SPApiPos spApiPos) {

    }

    @Override
    public void onUpdatedAccountPositionPush(SPApiAccInfo spApiAccInfo, SPApiPos spApiPos) {
        // A push without a position has no product code to look up, so it is skipped.
        if(spApiPos == null)
            return;

        // Only updated-position pushes refresh a quote here; onAccountPositionPush does nothing.
        this.fragment.onQuoteUpdateByCode(spApiPos.ProdCode, true);
    }

    @Override
    public void onAccountInfoPush(SPApiAccInfo spApiAccInfo) {

    }

    @Override
    public void onMultiClientAccountPush(MultiClientAccountPushMessage multiClientAccountPushMessage) {

    }

    @Override
    public void onMarketDataUpdated(UpdatedPricePushMessage updatedPricePushMessage) {
        this.fragment.onPricePush(updatedPricePushMessage);
    }

    @Override
    public void onStaticDataReceived(StaticDataPushMessage staticDataPushMessage) {
        // Static data is matched by product reference, unlike position updates, which are matched
        // by product code.
        this.fragment.onQuoteUpdate(staticDataPushMessage.ProductRef, true);
    }

}
