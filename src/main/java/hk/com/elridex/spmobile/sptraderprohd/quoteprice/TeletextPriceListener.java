/*
 * Feeds market data to a teletext fragment. Price updates and static data both call showProduct
 * with the pushed product reference, false for prices and true for static data. Exceptions from
 * the fragment are caught and ignored.
 */
package hk.com.elridex.spmobile.sptraderprohd.quoteprice;

import hk.com.elridex.spapi.listener.MarketDataListener;
import hk.com.elridex.spcore.spmessage.pserver.StaticDataPushMessage;
import hk.com.elridex.spcore.spmessage.pserver.UpdatedPricePushMessage;

public class TeletextPriceListener implements MarketDataListener {
	private TeletextFragment fragment;

	public TeletextPriceListener(TeletextFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	public void onMarketDataUpdated(UpdatedPricePushMessage msg) {
		try {
			this.fragment.showProduct(msg.ProductRef, false);
		} catch (Exception e) {
		}
	}

	@Override
	public void onStaticDataReceived(StaticDataPushMessage msg) {
		try {
			this.fragment.showProduct(msg.ProductRef, true);
		} catch (Exception e) {
		}
	}

}
