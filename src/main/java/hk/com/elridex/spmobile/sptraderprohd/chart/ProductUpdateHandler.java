/*
 * Relays market data callbacks to the summary chart fragment by posting each product onto the
 * fragment's handler, so updateProduct runs on that handler's thread rather than the caller's.
 * Price pushes pass false and static data pushes pass true as the second argument.
 */
package hk.com.elridex.spmobile.sptraderprohd.chart;

import hk.com.elridex.pojo.price.TProduct;
import hk.com.elridex.spapi.listener.MarketDataListener;
import hk.com.elridex.spcore.spmessage.pserver.StaticDataPushMessage;
import hk.com.elridex.spcore.spmessage.pserver.UpdatedPricePushMessage;

public class ProductUpdateHandler implements MarketDataListener {

	private SPChartSummaryFragment fragment;

	public ProductUpdateHandler(SPChartSummaryFragment fragment) {
		this.fragment = fragment;
	}

	private void notifyProduct(final TProduct p, final boolean s) {
		fragment.getHandler().post(new Runnable() {
			@Override
			public void run() {
				fragment.updateProduct(p, s);
			}
		});

	}

	@Override
	public void onMarketDataUpdated(UpdatedPricePushMessage ppm) {
		notifyProduct(ppm.ProductRef, false);

	}

	@Override
	public void onStaticDataReceived(StaticDataPushMessage spm) {
		notifyProduct(spm.ProductRef, true);

	}

}
