/*
 * Bridges order, account and market data callbacks from the API into SimpleOrderListFragment. Each
 * handled callback posts its work to the fragment's handler, so the fragment's lists and views
 * change on that handler's thread and not on the callback thread. Single order events are merged
 * into the fragment through saveOrder. Account order pushes trigger a full reload only when a
 * batch ends. An account login reply or a client account push clears the rows. The fragment also
 * passes this object as the price listener when it subscribes to order products, which is why it
 * implements MarketDataListener.
 */
package hk.com.elridex.spmobile.sptraderprohd.orders;

import hk.com.elridex.pojo.account.SPApiAccInfo;
import hk.com.elridex.pojo.account.SPApiPos;
import hk.com.elridex.pojo.order.SPApiMMOrder;
import hk.com.elridex.pojo.order.SPApiOrder;
import hk.com.elridex.spapi.listener.AccountDataListener;
import hk.com.elridex.spapi.listener.MarketDataListener;
import hk.com.elridex.spapi.listener.OrderEventListener;
import hk.com.elridex.spcore.spmessage.pserver.StaticDataPushMessage;
import hk.com.elridex.spcore.spmessage.pserver.UpdatedPricePushMessage;
import hk.com.elridex.spcore.spmessage.tserver.account.AccountLoginReplyMessage;
import hk.com.elridex.spcore.spmessage.tserver.account.AccountLogoutReplyMessage;
import hk.com.elridex.spcore.spmessage.tserver.account.AccountOrderPushMessage;
import hk.com.elridex.spcore.spmessage.tserver.account.AccountStatusPushMessage;
import hk.com.elridex.spcore.spmessage.tserver.account.MultiClientAccountPushMessage;
import hk.com.elridex.spcore.spmessage.tserver.account.UpdatedAccountBalancePushMessage;
import hk.com.elridex.spcore.spmessage.tserver.account.UpdatedClientAccountPushMessage;

/**
 * The fragment creates one instance, registers it as account and order listener in onResume, and
 * uses it for price subscriptions.
 */
public class SimpleOrderListEventListener implements AccountDataListener, MarketDataListener, OrderEventListener {

    private SimpleOrderListFragment fragment;

    public SimpleOrderListEventListener(SimpleOrderListFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * The parameter is final so the Runnable can capture it; saveOrder later runs on the handler's
     * thread with this exact order object.
     */
    private void forwardOrder(final SPApiOrder order) {
        fragment.getHandler().post(new Runnable() {
            @Override
            public void run() {
                fragment.saveOrder(order);
            }
        });
    }

    @Override
    public void onOrderBeforeSend(SPApiOrder order) {

        // Forwarding before the order is sent puts it into the list immediately; it arrives with
        // Status 0, which the fragment's send timeout check watches.
        forwardOrder(order);
    }

    @Override
    public void onOrderReply(SPApiOrder order) {
        // Replies and reports carry updated status for an order already in the list; saveOrder
        // updates the matching entry or adds a new one.
        forwardOrder(order);
    }

    @Override
    public void onOrderReport(int apiOrderNo, SPApiOrder order) {
        // The API order number is not used; saveOrder matches the order itself.
        forwardOrder(order);

    }

    @Override
    public void onAccountOrderPush(final AccountOrderPushMessage message) {

        fragment.getHandler().post(new Runnable() {
            @Override
            public void run() {
                // Only the last message of a push batch reloads, so a batch of 20 pushes causes
                // one reload and one scroll instead of 20.
                if(message.isLast()) {
                    // reloadOrders reads the whole order cache, so the individual push payloads
                    // are not needed.
                    fragment.reloadOrders();
                    fragment.scrollToLastOrder();
                }
            }
        });

    }

    @Override
    public void onOrderRejectedByApi(SPApiOrder order) {

        // Rejected orders are still saved so the list shows their final status rather than
        // dropping them.
        forwardOrder(order);

    }

    @Override
    public void onOrderReply(SPApiMMOrder order) {

    }

    @Override
    public void onOrderBeforeSend(SPApiMMOrder order) {

    }

    @Override
    public void onAccountLoginReply(AccountLoginReplyMessage message) {
        fragment.getHandler().post(new Runnable() {
            @Override
            public void run() {
                // A new login invalidates the previous account's rows, so they are cleared before
                // the header shows the new account number.
                fragment.clearOrders();
                fragment.updateAccountHeader();
            }
        });
    }

    @Override
    public void onAccountLogoutReply(AccountLogoutReplyMessage message) {

    }

    @Override
    public void onAccountStatusPush(AccountStatusPushMessage message) {

    }

    @Override
    public void onClientAccountPush(SPApiAccInfo accInfo) {
        fragment.getHandler().post(new Runnable() {
            @Override
            public void run() {
                // Only the rows are cleared; new rows appear once later order events or a reload
                // fill them for the pushed account.
                fragment.clearOrders();
            }
        });
    }

    @Override
    public void onMultiClientAccountPush(MultiClientAccountPushMessage message) {

    }

    @Override
    public void onAccountInfoPush(SPApiAccInfo accInfo) {

    }

    @Override
    public void onAccountPositionPush(SPApiAccInfo accInfo, SPApiPos pos) {

    }

    /**
     * Market data callbacks are no-ops; price subscriptions made with this listener produce no
     * visible change here.
     */
    @Override
    public void onStaticDataReceived(StaticDataPushMessage message) {

    }

    @Override
    public void onMarketDataUpdated(UpdatedPricePushMessage message) {

    }

    @Override
    public void onUpdatedAccountBalancePush(UpdatedAccountBalancePushMessage message) {

    }

    @Override
    public void onUpdatedAccountPositionPush(SPApiAccInfo accInfo, SPApiPos pos) {

    }

    @Override
    public void onUpdatedClientAccountPush(UpdatedClientAccountPushMessage message) {

    }
}
