/*
 * Two callbacks with no default methods, each taking one message type from the price server
 * package, so an implementer defines both.
 */
package hk.com.elridex.spapi.listener;

import hk.com.elridex.spcore.spmessage.pserver.StaticDataPushMessage;
import hk.com.elridex.spcore.spmessage.pserver.UpdatedPricePushMessage;

/**
 * Price events for the products subscribed with SPNativeApiProxyWrapper.subscribePrice.
 */
public interface MarketDataListener {

    void onMarketDataUpdated(UpdatedPricePushMessage message);

    void onStaticDataReceived(StaticDataPushMessage message);
}
