/*
 * Relays market data pushes to a WatchListBlockFragment, posting each one to the fragment's
 * handler so row changes run there. A price update refreshes the product's row, and a static data
 * message updates that row with the flag set to true.
 */
package hk.com.elridex.spmobile.sptraderprohd.watchlist;

import hk.com.elridex.spapi.listener.MarketDataListener;
import hk.com.elridex.spcore.spmessage.pserver.StaticDataPushMessage;
import hk.com.elridex.spcore.spmessage.pserver.UpdatedPricePushMessage;

public class WatchListMarketDataListener implements MarketDataListener {
	private WatchListBlockFragment fragment;
	
	public WatchListMarketDataListener(WatchListBlockFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onMarketDataUpdated(final UpdatedPricePushMessage message) {
		fragment.getHandler().post(new Runnable() {
            @Override
            public void run() {
            	fragment.refreshRow(message.ProductRef.ProdCode);
            }
        });
	}

	@Override
	public void onStaticDataReceived(final StaticDataPushMessage message) {
        fragment.getHandler().post(new Runnable() {
			@Override
            public void run() {
            	fragment.updateRow(message.ProductRef.ProdCode, true);
            }
        });
	}
}
