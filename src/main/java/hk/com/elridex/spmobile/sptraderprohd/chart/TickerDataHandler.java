/*
 * Forwards each pushed ticker to the ticker list fragment by posting onTickerData onto the
 * fragment's handler, so list updates run on that handler's thread instead of the push callback's
 * thread.
 */
package hk.com.elridex.spmobile.sptraderprohd.chart;

import hk.com.elridex.pojo.price.TTickerData;
import hk.com.elridex.spapi.listener.TickerDataListener;
import hk.com.elridex.spcore.spmessage.pserver.TickerPushMessage;

public class TickerDataHandler implements TickerDataListener {

	private SPChartTickerListFragment fragment;

	public TickerDataHandler(SPChartTickerListFragment fragment) {
		this.fragment = fragment;
	}

	private void notifyTicker(final TTickerData ticker) {
		fragment.getHandler().post(new Runnable() {

			@Override
			public void run() {
				fragment.onTickerData(ticker);
			}
		});
	}

	@Override
	public void onTickerPush(TickerPushMessage tpm) {
		notifyTicker(tpm.Ticker);
	}

}
