/*
 * Adapts MarketDataListener to an owner's updateProduct. It passes the pushed product reference
 * with false for price updates and true for static data.
 */
package hk.com.elridex.spmobile.sptraderprohd.watchlist;

import hk.com.elridex.spapi.listener.MarketDataListener;
import hk.com.elridex.spcore.spmessage.pserver.StaticDataPushMessage;
import hk.com.elridex.spcore.spmessage.pserver.UpdatedPricePushMessage;

public class ProductUpdateListener implements MarketDataListener {

    /**
     * Receives every forwarded update; set once at construction.
     */
    private ProductUpdateListener2 owner;

    public ProductUpdateListener(ProductUpdateListener2 owner) {
        this.owner = owner;
    }
    @Override
    public void onMarketDataUpdated(UpdatedPricePushMessage message) {
        owner.updateProduct(message.ProductRef, false);
    }

    @Override
    public void onStaticDataReceived(StaticDataPushMessage message) {
        owner.updateProduct(message.ProductRef, true);
    }
}
