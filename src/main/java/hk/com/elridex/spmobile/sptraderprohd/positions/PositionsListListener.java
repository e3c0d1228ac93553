/*
 * Keeps a positions list fragment in step with account and market data callbacks by posting each
 * update to the fragment's handler. Client-account pushes and null initial position pushes lead to
 * reload. Updated position pushes go to updatePosition with the position object. Price and
 * static-data pushes go to updatePositionByCode with the product code. The remaining account
 * callbacks, including login and logout replies, have empty bodies.
 */
package hk.com.elridex.spmobile.sptraderprohd.positions;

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

public class PositionsListListener implements AccountDataListener, MarketDataListener {
    /**
     * Assigned only in the constructor. Each posted Runnable reads this field when it runs.
     */
    private PositionsListFragment listFragment;

    public PositionsListListener(PositionsListFragment listFragment) {
        this.listFragment = listFragment;
    }
    @Override
    public void onAccountInfoPush(SPApiAccInfo spApiAccInfo) {

    }

    @Override
    public void onAccountLoginReply(AccountLoginReplyMessage accountLoginReplyMessage) {

    }

    @Override
    public void onAccountLogoutReply(AccountLogoutReplyMessage accountLogoutReplyMessage) {

    }

    /**
     * Only a null position causes work here: it posts one reload. A non-null initial position push
     * is dropped and passes nothing to the list from this method.
     */
    @Override
    public void onAccountPositionPush(SPApiAccInfo spApiAccInfo, SPApiPos spApiPos) {
        if (spApiPos == null) {
            this.listFragment.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    listFragment.reload();
                }
            });
        }
    }

    @Override
    public void onAccountStatusPush(AccountStatusPushMessage accountStatusPushMessage) {

    }

    /**
     * Every client-account push posts reload, whatever account info is passed in.
     */
    @Override
    public void onClientAccountPush(SPApiAccInfo spApiAccInfo) {
        this.listFragment.getHandler().post(new Runnable() {
            @Override
            public void run() {
                listFragment.reload();
            }
        });
    }

    /**
     * The message parameter is final, yet only its product code is captured for the task, so the
     * posted work is keyed by that code alone.
     */
    @Override
    public void onMarketDataUpdated(final UpdatedPricePushMessage updatedPricePushMessage) {
        final String productCode = updatedPricePushMessage.ProductRef.ProdCode;
        this.listFragment.getHandler().post(new Runnable() {
            @Override
            public void run() {
                listFragment.updatePositionByCode(productCode);
            }
        });
    }

    @Override
    public void onMultiClientAccountPush(MultiClientAccountPushMessage multiClientAccountPushMessage) {

    }

    /**
     * Static-data pushes take the same per-code path as price updates.
     */
    @Override
    public void onStaticDataReceived(StaticDataPushMessage staticDataPushMessage) {
        final String productCode = staticDataPushMessage.ProductRef.ProdCode;
        this.listFragment.getHandler().post(new Runnable() {
            @Override
            public void run() {
                listFragment.updatePositionByCode(productCode);
            }
        });
    }

    @Override
    public void onUpdatedAccountBalancePush(UpdatedAccountBalancePushMessage updatedAccountBalancePushMessage) {

    }

    /**
     * The pushed position itself, not a code, is handed to updatePosition, and the account info is
     * ignored. A null position is passed on unchanged.
     */
    @Override
    public void onUpdatedAccountPositionPush(SPApiAccInfo spApiAccInfo, final SPApiPos spApiPos) {
        this.listFragment.getHandler().post(new Runnable() {
            @Override
            public void run() {
                listFragment.updatePosition(spApiPos);
            }
        });
    }

    @Override
    public void onUpdatedClientAccountPush(UpdatedClientAccountPushMessage updatedClientAccountPushMessage) {

    }
}
