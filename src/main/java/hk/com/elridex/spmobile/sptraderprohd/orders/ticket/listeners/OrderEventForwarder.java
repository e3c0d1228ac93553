/*
 * Forwards order replies and order reports to an OrderChangeFragment. Each order is posted to the
 * fragment's handler, so updateOrderView runs on that handler's thread, not the callback thread.
 * Every other callback has an empty body.
 */
package hk.com.elridex.spmobile.sptraderprohd.orders.ticket.listeners;

import hk.com.elridex.pojo.order.SPApiMMOrder;
import hk.com.elridex.pojo.order.SPApiOrder;
import hk.com.elridex.spapi.listener.OrderEventListener;
import hk.com.elridex.spcore.spmessage.tserver.account.AccountOrderPushMessage;
import hk.com.elridex.spmobile.sptraderprohd.orders.ticket.OrderChangeFragment;

public class OrderEventForwarder implements OrderEventListener {

    private OrderChangeFragment orderView;

    public OrderEventForwarder(OrderChangeFragment orderView) {
        this.orderView = orderView;
    }

    /**
     * The order must be final so the anonymous Runnable can capture it. The handler is fetched
     * from the fragment on each call.
     */
    public void dispatchOrder(final SPApiOrder order) {
        orderView.getHandler().post(new Runnable() {
            @Override
            public void run() {
                orderView.updateOrderView(order);
            }
        });
    }

    @Override
    public void onOrderReply(SPApiOrder orderReply) {
        dispatchOrder(orderReply);
    }

    @Override
    public void onOrderReport(int socketId, SPApiOrder order) {
        // socketId is ignored; replies and reports take the same path.
        dispatchOrder(order);
    }

    /**
     * The remaining callbacks have empty bodies, so they never touch the view.
     */
    @Override
    public void onOrderBeforeSend(SPApiOrder sendingOrder) {

    }

    @Override
    public void onOrderRejectedByApi(SPApiOrder order) {

    }

    @Override
    public void onOrderReply(SPApiMMOrder orderReply) {

    }

    @Override
    public void onOrderBeforeSend(SPApiMMOrder sendingOrder) {

    }

    @Override
    public void onAccountOrderPush(AccountOrderPushMessage accountOrderPush) {

    }
}
