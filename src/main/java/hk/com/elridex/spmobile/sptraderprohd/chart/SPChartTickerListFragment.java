/*
 * Shows a scrolling list of ticker entries for one product and forwards every received ticker to
 * registered TickerListener objects. Tickers arrive through TickerDataHandler, subscribed in
 * onResume and setProductCode and unsubscribed in onPause, onHide, onDestroyView and before
 * switching to another product. Each ticker becomes a row with time, price and quantity, colored
 * by whether the price rose or fell; rows wait in pendingRows until the refresh throttle reports
 * 500 ms elapsed, then the list is trimmed, the batch is added with alternating backgrounds, the
 * newest row is bolded and the view scrolls to it unless the user is touching it.
 */
package hk.com.elridex.spmobile.sptraderprohd.chart;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.bsgroup.android.elridex.bssptraderprohd.R;

import hk.com.elridex.pojo.price.TProduct;
import hk.com.elridex.pojo.price.TTickerData;
import hk.com.elridex.spapi.CommonUtilsWrapper;
import hk.com.elridex.spapi.util.SPLog;
import hk.com.elridex.spmobile.sptraderprohd.callbacks.TickerListener;
import hk.com.elridex.spmobile.sptraderprohd.common.BaseFragment;
import hk.com.elridex.spmobile.sptraderprohd.common.adapter.TitleValueAdapter;
import hk.com.elridex.spmobile.sptraderprohd.common.adapter.TitleValueItem;
import hk.com.elridex.spmobile.sptraderprohd.util.UiHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateFormatUtils;

/**
 * Chart feature
 */
public class SPChartTickerListFragment extends BaseFragment {

	private ListView tickerListView;
	private List<TitleValueItem> tickers = new ArrayList<TitleValueItem>();

	private TitleValueAdapter adapter;
	private GestureDetector gestureDetector;
	/**
	 * Set by GestureHandler on finger down and cleared on fling or tap; while true the list is not
	 * auto-scrolled to the newest row.
	 */
	private boolean touching;

	/**
	 * When the list reaches maxTickers rows it is cut to the newest keepCount. With 1000 rows,
	 * subList(950, 1000) keeps 50.
	 */
	private int keepCount = 50;
	private int maxTickers = 1000;
	private boolean updatesEnabled = true;
	/**
	 * Zero means no baseline yet, so the next ticker only sets it and keeps the default color;
	 * setProductCode resets it to zero.
	 */
	private double lastPrice;
	private String productCode;
	private TProduct product;

	private List<TickerListener> tickerListeners = new ArrayList<TickerListener>();
	private boolean unused = false;
	private List<TitleValueItem> pendingRows = new ArrayList<TitleValueItem>();
	private TickerDataHandler tickerListener;

	public void addTickerListener(TickerListener listener) {
		if (tickerListeners.contains(listener)) {
			return;
		}
		tickerListeners.add(listener);
	}

	public void removeTickerListener(TickerListener listener) {
		tickerListeners.remove(listener);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		adapter = new TitleValueAdapter(getActivity(), tickers);
		tickerListView.setAdapter(adapter);
		gestureDetector = new GestureDetector(getActivity(),
				new GestureHandler());
		tickerListView.setOnTouchListener(new TouchHandler());

		// 注册 TickerListener
		tickerListener = new TickerDataHandler(this);

		Intent intent = getActivity().getIntent();
		// The product code is taken from the launching intent only when the extra is present;
		// otherwise it keeps whatever value it had.
		if (intent.hasExtra("ProductCode")) {
			productCode = getActivity().getIntent().getStringExtra(
					"ProductCode");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater
				.inflate(R.layout.fragment_chart_ticker, container, false);
		tickerListView = (ListView) view.findViewById(android.R.id.list);
		return view;
	}

	/**
	 * Clean up listener references
	 */
	@Override
	public void onDestroy() {
		tickerListeners.clear();
		super.onDestroy();
	}

	/**
	 * Remove Ticker data listener
	 */
	@Override
	public void onDestroyView() {

		// 移除 TickerListener
		apiProxyWrapper.unsubscribeTicker(productCode, tickerListener);

		super.onDestroyView();
	}

	/**
	 * Remove Ticker listener when the fragment is hidden
	 */
	@Override
	public void onHide() {
		if (StringUtils.isNotEmpty(productCode)) {

			// 移除 TickerListener
			apiProxyWrapper.unsubscribeTicker(productCode, tickerListener);
		}
		super.onHide();
	}

	/**
	 * Intercept touch events as tickers are arriving all the time
	 */
	class TouchHandler implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Returns the detector's result; when that is false the list view handles the touch
			// itself and scrolls normally.
			return gestureDetector.onTouchEvent(event);
		}

	}

	/**
	 * On touch to stop auto scroll to bottom of ticker list
	 */
	class GestureHandler extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onDown(MotionEvent e) {
			touching = true;

			return super.onDown(e);
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			touching = false;

			return false;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			touching = false;

			return false;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			touching = false;

			return super.onSingleTapUp(e);
		}

	}

	/**
	 * Limit ticker list to keepCount count
	 */
	private void trimTickerList() {
		// If pending rows pushed the size past maxTickers, the start index follows the actual size,
		// so keepCount rows remain.
		if (tickers.size() >= maxTickers) {
			// Trimming runs before the current batch is added, so right after a flush the list can
			// hold keepCount rows plus the new pending rows.
			try {
				List<TitleValueItem> keptRows = new ArrayList<TitleValueItem>(
						tickers.subList(tickers.size() - keepCount,
								tickers.size()));
				tickers.clear();
				tickers.addAll(keptRows);
			} catch (Exception e) {
				SPLog.e(LOG_TAG, "Exception:", e);
			}

		}
	}

	/**
	 * Also resets the current last row to normal weight, so after markLastRow only the newest row
	 * is bold.
	 */
	private TitleValueItem getLastRow() {
		if(tickers.size() == 0) {
			return null;
		}
		TitleValueItem row = tickers.get(tickers.size() - 1);
		row.setTextStyle(Typeface.NORMAL);

		return row;
	}

	private void markLastRow() {
		if(tickers.size() == 0) {
			return;
		}
		TitleValueItem row = tickers.get(tickers.size() - 1);
		row.setTextStyle(Typeface.BOLD);
	}

	/**
	 * Update ticker list
	 *
	 * @param ticker
	 */
	public synchronized void onTickerData(TTickerData ticker) {
		int price_color = Color.BLACK;

		// Listeners see every ticker, even when updatesEnabled is false or the row is only
		// buffered.
		for(TickerListener listener : tickerListeners) {
			listener.onTickerData(ticker);
		}

		if(!updatesEnabled) {
			return;
		}

		// The throttle's answer for a 500 ms window decides whether this call flushes; the result
		// is used twice, for trimming and for the flush below.
		boolean isTicket = getRefreshUIThrottle().isElapsed(500L);

		if(isTicket) {
			trimTickerList();
		}

		TitleValueItem row = new TitleValueItem();
		// Example: baseline 100, a ticker at 101 gets the up color, one at 100 keeps black, and
		// the baseline becomes the new price either way.
		if(lastPrice == 0) {
			lastPrice = ticker.Price;
		}
		else {
			if(ticker.Price > lastPrice) {
				price_color = apiApplication.getPriceUpColor();
			}
			else if(ticker.Price < lastPrice) {
				price_color = apiApplication.getPriceDownColor();
			}
			lastPrice = ticker.Price;
		}

		// TickerTime is in seconds; multiplying by 1000L gives milliseconds as a long, avoiding
		// int overflow, and the time is shown in the default time zone.
		row.setTitle(DateFormatUtils.format(new Date(ticker.TickerTime * 1000L), "HH:mm:ss"));
		// product stays null until onResume or setProductCode finds it in the cache. Without it, the price is
		// formatted without the tick size.
		String strPrice = product == null ?
				CommonUtilsWrapper.getBidAskPriceStr(ticker.Price, ticker.DecInPrice)
				: CommonUtilsWrapper.getBidAskPriceFromLong(ticker.Price, ticker.DecInPrice, product.TickSize);
		row.setValue(strPrice + "    " + CommonUtilsWrapper.getBigQtyStrFromInt(ticker.Qty, false));
		row.setLeftMargin(2);
		row.setRightMargin(2);
		row.setTextColor(price_color);

		if(tickers.size() % 2 == 0) {
			row.setBackgroundColor(Color.WHITE);
		}
		else {
			row.setBackgroundColor(UiHelper.colorOrange50);
		}

		// Prepare pending list and add to UI if refresh time elapsed only
		if(isTicket){
			pendingRows.add(row);

			if(CollectionUtils.isNotEmpty(pendingRows)) {
				TitleValueItem lastRow = getLastRow();
				int toggleBackColor = Color.WHITE;
				// Backgrounds alternate from the last shown row: after a white row, a batch of
				// three gets pale yellow, white, pale yellow; any other last color starts the
				// batch on white.
				if(lastRow != null) {
					toggleBackColor = lastRow.getBackgroundColor();
				}

				for(int i = 0; i < pendingRows.size(); i++) {
					TitleValueItem item = pendingRows.get(i);
					if(toggleBackColor == Color.WHITE) {
						item.setBackgroundColor(UiHelper.colorYellowPale);
						toggleBackColor = UiHelper.colorYellowPale;
					}
					else {
						item.setBackgroundColor(Color.WHITE);
						toggleBackColor = Color.WHITE;
					}

					adapter.add(item);
				}
			}
			markLastRow();
			adapter.notifyDataSetChanged();
			pendingRows.clear();

			if (!touching) { // Keep the list scrolled to the latest ticker unless the user is touching it
				// Posted to run later on the fragment's handler; the last index is read at that
				// time, so it reflects the list size then.
				getHandler().post(new Runnable() {

					@Override
					public void run() {
						tickerListView.setSelection(tickers.size() - 1);
					}
				});
			}
		}
		else {
			// Buffered rows appear only when a later ticker arrives after the throttle has
			// elapsed.
			pendingRows.add(row);
		}
	}

	@Override
	public void onPause() {

		// 移除 TickerListener
		apiProxyWrapper.unsubscribeTicker(productCode, tickerListener);

		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();

		// May be null when the product is not cached; rows then format prices without the tick
		// size.
		product = apiProxyWrapper.getCacheManager().getProductCache()
				.getProduct(productCode, false);

		// 注册 TickerListener
		apiProxyWrapper.subscribeTicker(productCode, tickerListener);
	}

	public void setProductCode(String productCode) {
		// The old product's subscription is dropped first because the same handler is reused for
		// the new one.
		if (StringUtils.isNotEmpty(this.productCode)) {

			// 移除 TickerListener
			apiProxyWrapper.unsubscribeTicker(this.productCode, tickerListener);
		}
		this.productCode = productCode;
		product = apiProxyWrapper.getCacheManager().getProductCache()
				.getProduct(productCode, false);
		// Reset so the first ticker of the new product is not colored against the old product's
		// price.
		lastPrice = 0;

		// 注册 TickerListener
		apiProxyWrapper.subscribeTicker(this.productCode, tickerListener);
	}
}
