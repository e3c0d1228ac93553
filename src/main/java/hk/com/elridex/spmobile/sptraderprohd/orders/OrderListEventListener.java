/*
 * Keeps an order list screen current by listening for both order events and account data events.
 * Four callbacks trigger a refresh: an order report, an account order push, a logout reply and a
 * client account push. Each one ignores its payload and only schedules OrderListFragment.refresh
 * on the fragment's UI handler, so the fragment rebuilds its list from its own sources. All other
 * callbacks do nothing. One instance must be registered as both listener types for all four
 * triggers to arrive.
 */
package hk.com.elridex.spmobile.sptraderprohd.orders;

import hk.com.elridex.pojo.account.SPApiAccInfo;
import hk.com.elridex.pojo.account.SPApiPos;
import hk.com.elridex.pojo.order.SPApiMMOrder;
import hk.com.elridex.pojo.order.SPApiOrder;
import hk.com.elridex.spapi.listener.AccountDataListener;
import hk.com.elridex.spapi.listener.OrderEventListener;
import hk.com.elridex.spcore.spmessage.tserver.account.AccountLoginReplyMessage;
import hk.com.elridex.spcore.spmessage.tserver.account.AccountLogoutReplyMessage;
import hk.com.elridex.spcore.spmessage.tserver.account.AccountOrderPushMessage;
import hk.com.elridex.spcore.spmessage.tserver.account.AccountStatusPushMessage;
import hk.com.elridex.spcore.spmessage.tserver.account.MultiClientAccountPushMessage;
import hk.com.elridex.spcore.spmessage.tserver.account.UpdatedAccountBalancePushMessage;
import hk.com.elridex.spcore.spmessage.tserver.account.UpdatedClientAccountPushMessage;

/**
 * Implements both listener interfaces so one object can be added to the account and order listener
 * lists, with the same fragment behind every trigger.
 */
public class OrderListEventListener implements AccountDataListener,
        OrderEventListener {

    private OrderListFragment fragment;

    public OrderListEventListener(OrderListFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Posted to the fragment's UI handler so refresh runs on that thread rather than the
     * caller's.
     */
    private void notifyOrderListChanged() {
        fragment.getUiHandler().post(new Runnable() {
            @Override
            public void run() {
                fragment.refresh();
            }
        });
    }

    @Override
    public void onOrderBeforeSend(SPApiOrder order) {

    }

    @Override
    public void onOrderReply(SPApiOrder order) {

    }

    @Override
    public void onOrderReport(int apiOrderNo, SPApiOrder order) {

        // The API order number and order are ignored; the fragment rebuilds the whole list instead
        // of updating one row.
        notifyOrderListChanged();

    }

    @Override
    public void onAccountOrderPush(AccountOrderPushMessage message) {

        // Refreshes on every account order push, including each message of a batch, so a batch of
        // n pushes posts n refreshes.
        notifyOrderListChanged();

    }

    @Override
    public void onOrderRejectedByApi(SPApiOrder order) {

    }

    @Override
    public void onOrderReply(SPApiMMOrder order) {

    }

    @Override
    public void onOrderBeforeSend(SPApiMMOrder order) {

    }


    @Override
    public void onAccountLoginReply(AccountLoginReplyMessage message) {

    }

    @Override
    public void onAccountLogoutReply(AccountLogoutReplyMessage message) {
        // After logout the fragment's refresh runs again, so the list reflects the logged-out
        // account state.
        notifyOrderListChanged();
    }

    @Override
    public void onAccountStatusPush(AccountStatusPushMessage message) {

    }

    @Override
    public void onClientAccountPush(SPApiAccInfo accInfo) {
        // A client account push may switch the account shown, so the list is rebuilt for it.
        notifyOrderListChanged();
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
