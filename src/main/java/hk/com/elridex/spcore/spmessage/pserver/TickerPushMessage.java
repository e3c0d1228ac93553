package hk.com.elridex.spcore.spmessage.pserver;

import hk.com.elridex.pojo.price.TTickerData;

/**
 * A new trade of a product's ticker. Filled by the native library.
 */
public class TickerPushMessage {

    public TTickerData Ticker;
}
