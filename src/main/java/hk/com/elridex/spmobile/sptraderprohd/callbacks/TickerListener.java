package hk.com.elridex.spmobile.sptraderprohd.callbacks;

import hk.com.elridex.pojo.price.TTickerData;

/**
 * Gets every ticker of the product in view.
 */
public interface TickerListener {
    void onTickerData(TTickerData data);
}
