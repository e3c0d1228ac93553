/*
 * Reloads an order detail screen whenever the order API reports a reply or a report for an order.
 * Both callbacks ignore the order they receive and hand the reload to the fragment's handler.
 * Every other callback does nothing.
 */
package hk.com.elridex.spmobile.sptraderprohd.orders;

import hk.com.elridex.pojo.order.SPApiMMOrder;
import hk.com.elridex.pojo.order.SPApiOrder;
import hk.com.elridex.spapi.listener.OrderEventListener;
import hk.com.elridex.spcore.spmessage.tserver.account.AccountOrderPushMessage;

public class OrderDetailEventListener implements OrderEventListener {

    private OrderDetailFragment fragment;

    public OrderDetailEventListener(OrderDetailFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Posts the reload to the fragment's handler, so loadOrder runs on that handler's thread
     * rather than the API callback thread, after any work already queued there.
     */
    private void refreshDetail() {
        fragment.getHandler().post(new Runnable() {
            @Override
            public void run() {
                fragment.loadOrder();
            }
        });
    }

    @Override
    public void onOrderBeforeSend(SPApiOrder order) {

    }

    @Override
    public void onOrderReply(SPApiOrder order) {
        // Only the SPApiOrder overload reloads; the SPApiMMOrder overload below does nothing.
        refreshDetail();
    }

    @Override
    public void onOrderReport(int apiOrderNo, SPApiOrder order) {
        refreshDetail();
    }

    @Override
    public void onAccountOrderPush(AccountOrderPushMessage message) {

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
}
