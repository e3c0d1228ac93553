/*
 * Seven callbacks with no default methods. onOrderBeforeSend and onOrderReply are each overloaded
 * for SPApiOrder and SPApiMMOrder, so an implementer defines both versions, and a call passing a
 * bare null would not compile as ambiguous.
 */
package hk.com.elridex.spapi.listener;

import hk.com.elridex.pojo.order.SPApiMMOrder;
import hk.com.elridex.pojo.order.SPApiOrder;
import hk.com.elridex.spcore.spmessage.tserver.account.AccountOrderPushMessage;

/**
 * Order events that the native library reports to the listeners added with
 * SPNativeApiProxyWrapper.addOrderEventListener.
 */
public interface OrderEventListener {

    void onAccountOrderPush(AccountOrderPushMessage message);

    void onOrderBeforeSend(SPApiMMOrder order);

    void onOrderBeforeSend(SPApiOrder order);

    void onOrderRejectedByApi(SPApiOrder order);

    void onOrderReply(SPApiMMOrder order);

    void onOrderReply(SPApiOrder order);

    void onOrderReport(int reportType, SPApiOrder order);
}
