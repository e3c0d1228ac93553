/*
 * Keeps a positions watch list in step with account and market pushes from the API. Three
 * account-side events post reloadItems to the fragment's handler: a client account push, a
 * position push without a position, and any updated position. Posting makes the reload run on that
 * handler's thread, not on the thread delivering the push. Market events instead call
 * updateProduct directly, with false for a price push and true for static data. All other
 * callbacks are empty.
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

public class PositionsDataListener implements AccountDataListener, MarketDataListener {

    /**
     * Supplies both the handler used for reloads and the update methods; fixed at construction.
     */
    private PositionsWatchListFragment fragment;

    public PositionsDataListener(PositionsWatchListFragment fragment) {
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
        fragment.getHandler().post(new Runnable() {
            @Override
            public void run() {
                PositionsDataListener.this.fragment.reloadItems();
            }
        });
    }

    @Override
    public void onUpdatedClientAccountPush(UpdatedClientAccountPushMessage updatedClientAccountPushMessage) {

    }

    @Override
    public void onUpdatedAccountBalancePush(UpdatedAccountBalancePushMessage updatedAccountBalancePushMessage) {

    }

    @Override
    public void onAccountPositionPush(SPApiAccInfo spApiAccInfo, SPApiPos spApiPos) {
        // Only a push with no position triggers a reload. Pushes that carry a position change
        // nothing here.
        if(spApiPos == null) {
            fragment.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    PositionsDataListener.this.fragment.reloadItems();
                }
            });
        }

    }

    @Override
    public void onUpdatedAccountPositionPush(SPApiAccInfo spApiAccInfo, SPApiPos spApiPos) {
        // Reloads the whole list for every updated position, even a null one, rather than updating
        // a single row.
        fragment.getHandler().post(new Runnable() {
            @Override
            public void run() {
                PositionsDataListener.this.fragment.reloadItems();
            }
        });
    }

    @Override
    public void onAccountInfoPush(SPApiAccInfo spApiAccInfo) {

    }

    @Override
    public void onMultiClientAccountPush(MultiClientAccountPushMessage multiClientAccountPushMessage) {

    }

    @Override
    public void onMarketDataUpdated(UpdatedPricePushMessage updatedPricePushMessage) {
        // Runs on the delivering thread, not through the handler like the reloads above.
        fragment.updateProduct(updatedPricePushMessage.ProductRef, false);
    }

    @Override
    public void onStaticDataReceived(StaticDataPushMessage staticDataPushMessage) {
        fragment.updateProduct(staticDataPushMessage.ProductRef, true);
    }

}
