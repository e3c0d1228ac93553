/*
 * Forwards account and market data callbacks to a single position detail fragment, posting each
 * piece of work to the fragment's handler. Price and static-data pushes both call loadPosition
 * with the product's code. An updated position push hands the pushed position object to
 * bindPosition. Every other account callback has an empty body, so logins, logouts and balance
 * pushes cause no work from this listener.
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

public class PositionsDetailListener implements AccountDataListener,
        MarketDataListener {
    /**
     * Assigned only in the constructor and read by each posted task when it runs.
     */
    private PositionsDetailFragment detailFragment;

    public PositionsDetailListener(PositionsDetailFragment detailFragment) {
        this.detailFragment = detailFragment;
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
     * The initial position push is ignored here; only updated position pushes reach bindPosition.
     */
    @Override
    public void onAccountPositionPush(SPApiAccInfo spApiAccInfo, SPApiPos spApiPos) {
    }

    @Override
    public void onAccountStatusPush(AccountStatusPushMessage accountStatusPushMessage) {
    }

    @Override
    public void onClientAccountPush(SPApiAccInfo spApiAccInfo) {
    }

    /**
     * Any price update triggers loadPosition for its product code, with no check here that the
     * product matches the position on display.
     */
    @Override
    public void onMarketDataUpdated(
            UpdatedPricePushMessage updatedPricePushMessage) {
        final String productCode = updatedPricePushMessage.ProductRef.ProdCode;
        this.detailFragment.getHandler().post(new Runnable() {
            @Override
            public void run() {
                detailFragment.loadPosition(productCode);
            }
        });
    }

    @Override
    public void onMultiClientAccountPush(MultiClientAccountPushMessage multiClientAccountPushMessage) {
    }

    /**
     * Static data is handled exactly like a price update, so both paths call loadPosition with the
     * code captured before posting.
     */
    @Override
    public void onStaticDataReceived(StaticDataPushMessage staticDataPushMessage) {
        final String productCode = staticDataPushMessage.ProductRef.ProdCode;
        this.detailFragment.getHandler().post(new Runnable() {
            @Override
            public void run() {
                detailFragment.loadPosition(productCode);
            }
        });
    }

    @Override
    public void onUpdatedAccountBalancePush(UpdatedAccountBalancePushMessage updatedAccountBalancePushMessage) {
    }

    /**
     * The pos parameter is final so the posted task can capture it. The account info is unused,
     * and the position is handed on as received, null included.
     */
    @Override
    public void onUpdatedAccountPositionPush(SPApiAccInfo spApiAccInfo, final SPApiPos pos) {
        this.detailFragment.getHandler().post(new Runnable() {
            @Override
            public void run() {
                detailFragment.bindPosition(pos);
            }
        });
    }

    @Override
    public void onUpdatedClientAccountPush(UpdatedClientAccountPushMessage updatedClientAccountPushMessage) {
    }
}
