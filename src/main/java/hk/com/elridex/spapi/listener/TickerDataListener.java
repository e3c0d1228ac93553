package hk.com.elridex.spapi.listener;

import hk.com.elridex.spcore.spmessage.pserver.TickerPushMessage;

/**
 * Ticker events for the products subscribed with SPNativeApiProxyWrapper.subscribeTicker.
 */
public interface TickerDataListener {

    void onTickerPush(TickerPushMessage message);
}
