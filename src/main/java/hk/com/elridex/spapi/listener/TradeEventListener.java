package hk.com.elridex.spapi.listener;

import hk.com.elridex.pojo.trade.SPApiTrade;
import hk.com.elridex.spcore.spmessage.tserver.trade.LoadTradeReadyPushMessage;
import hk.com.elridex.spcore.spmessage.tserver.trade.ReloadTradePushMessage;

/**
 * Trade events that the native library reports to the listeners added with
 * SPNativeApiProxyWrapper.addTradeEventListener.
 */
public interface TradeEventListener {

    void onLoadTradeReadyPush(LoadTradeReadyPushMessage message);

    void onReloadTradePush(ReloadTradePushMessage message);

    void onTradeReport(int reportType, SPApiTrade trade);
}
