package hk.com.elridex.spmobile.sptraderprohd.callbacks;

import hk.com.elridex.pojo.price.TProduct;

/**
 * Told of the teletext screen's product and whether it can be traded.
 */
public interface TradeListener {
    void onTradeReset();

    void onTradeDone();

    void onTradeProduct(TProduct product);

    void onTradeCode(String code);

    void onTradeError(String code);

    void onTradeEnabled(boolean enabled);
}
