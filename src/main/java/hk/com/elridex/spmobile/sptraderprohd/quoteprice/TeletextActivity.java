/*
 * Shows a quote teletext screen with a product panel below it that is either an embedded chart or
 * a web product-info page, chosen by the session's chart tab. Callbacks from the teletext fragment
 * (TradeListener), the web view (WebViewListener) and the chart controller
 * (ChartLifecycleListener) switch panels, resize containers and load the current product. The
 * chart views are inflated lazily from a ViewStub by initChartViews, so every chart fragment field
 * stays null until the first chart is shown. Horizontal swipes step through the watch list, which
 * reloadWatchList rebuilds with its index map on each resume and after onTradeDone.
 */
package hk.com.elridex.spmobile.sptraderprohd.quoteprice;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.bsgroup.android.elridex.bssptraderprohd.R;

import hk.com.elridex.pojo.price.TProduct;
import hk.com.elridex.pojo.price.TQuoteUser;
import hk.com.elridex.spapi.common.Language;
import hk.com.elridex.spapi.util.SPLog;
import hk.com.elridex.spcore.cache.WatchListItem;
import hk.com.elridex.spmobile.sptraderprohd.callbacks.ChartLifecycleListener;
import hk.com.elridex.spmobile.sptraderprohd.callbacks.TradeListener;
import hk.com.elridex.spmobile.sptraderprohd.callbacks.WebViewListener;
import hk.com.elridex.spmobile.sptraderprohd.chart.CustomChartFragment;
import hk.com.elridex.spmobile.sptraderprohd.chart.SPChartControllerFragment;
import hk.com.elridex.spmobile.sptraderprohd.chart.SPChartTechicalAnalysisMenuFragment;
import hk.com.elridex.spmobile.sptraderprohd.chart.SPChartTickerListFragment;
import hk.com.elridex.spmobile.sptraderprohd.chart.ixvevio.SPIxveVioActivity;
import hk.com.elridex.spmobile.sptraderprohd.common.SPWebViewFragment;
import hk.com.elridex.spmobile.sptraderprohd.common.BaseActivity;
import hk.com.elridex.spmobile.sptraderprohd.common.HorizontalSwipeListener;
import hk.com.elridex.spmobile.sptraderprohd.util.UiHelper;
import hk.com.elridex.spmobile.sptraderprohd.watchlist.ListKind;

import java.util.List;

import org.apache.commons.collections4.BidiMap;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.bidimap.DualHashBidiMap;
import org.apache.commons.lang3.StringUtils;

public class TeletextActivity extends BaseActivity
		implements WebViewListener, TradeListener, ChartLifecycleListener {

	/**
	 * Receives onToggleView, onPageFinished and the other web callbacks through setWebViewListener
	 * in onCreate.
	 */
	private SPWebViewFragment webViewFragment;

	/**
	 * These three fields, along with the two chart fragments and chartViewContainer, are assigned
	 * only in initChartViews, so code that uses them must run after it.
	 */
	private SPChartTickerListFragment tickerListFragment;
	private SPChartControllerFragment chartControllerFragment;
	private SPChartTechicalAnalysisMenuFragment taMenuFragment;

	private TeletextFragment teletextFragment;
	private CustomChartFragment candleChartFragment;
	private CustomChartFragment volumeChartFragment;

	/**
	 * Set when the chart panel is opened in onTradeCode; cleared by onTradeReset, onShow2 and
	 * onHide2, which lets the next onTradeCode open it again.
	 */
	private boolean chartShowing = false;
	/**
	 * Passed to the web fragment's showUrl when the product differs from the last one shown, and
	 * cleared in onPageFinished once a page has loaded.
	 */
	private boolean productChanged = false;
	// never read
	private boolean hasPendingLoad = false;

	/**
	 * Heights in dp, converted with UiHelper.dpToPx: the teletext and product panel share
	 * baseHeight plus infoHeight, and snap-price users move snapPriceMargin from the panel to the
	 * teletext.
	 */
	private int baseHeight = 525;
	private int infoHeight = 150;
	private int snapPriceMargin = 20;

	private View teletextWithChartContainer;
	private View chartContainer;
	private View teletextContainer;
	private View productInfoContainer;

	private FrameLayout taMenuContainer;
	private View chartViewContainer;

	private String productCode;
	private boolean paused;

	private GestureDetector gestureDetector;
	private boolean refreshed = false;
	private List<WatchListItem> watchList;

	/**
	 * Last index chosen by a swipe; used as the starting point when the displayed product is not
	 * in productIndexMap.
	 */
	private int currentIndex;
	private boolean chartInitialized = false;

	// product code -> position in the current watch list
	private BidiMap<String, Integer> productIndexMap = new DualHashBidiMap<>();

	/**
	 * For all users the teletext gets 525 - 150 = 375 dp and the given container keeps its layout
	 * height. For snap-price users the teletext gets 395 dp and the container is set to 130 dp.
	 */
	private void resizeContainers(View layoutContainer) {
		int teletextHeight = baseHeight - infoHeight;
		TQuoteUser quoteUser =  apiProxyWrapper.getUserManager().getQuoteUser(productCode);
		if(quoteUser != null && quoteUser.IsSnapPriceUser) {
			teletextHeight += snapPriceMargin;
			layoutContainer.getLayoutParams().height = UiHelper.dpToPx(this, infoHeight - snapPriceMargin);
		}
		teletextContainer.getLayoutParams().height = UiHelper.dpToPx(this, teletextHeight);
		teletextContainer.requestLayout();
	}

	/**
	 * The product code is read now, but the move runs 300 ms later on the handler, and the index
	 * is looked up inside the delayed run. The index wraps both ways: with 3 items, next from 2
	 * goes to 0 and previous from 0 goes to 2. Callers check hasMultipleProducts first, so
	 * watchList is not empty here.
	 */
	private void moveToAdjacentProduct(final boolean next) {
		final String productCode = teletextFragment.getProductCode();
		getHandler().postDelayed(new Runnable() {
			@Override
			public void run() {
				Integer index = productIndexMap.get(productCode);
				int nextIndex = index != null? index : currentIndex;
				if(next) {
					nextIndex++;
					if(nextIndex > watchList.size() - 1) {
						nextIndex = 0;
					}
				} else {
					nextIndex--;
					if(nextIndex < 0) {
						nextIndex = watchList.size()-1;
					}
				}
				currentIndex = nextIndex;
				WatchListItem watchListItem = watchList.get(nextIndex);
				teletextFragment.showProductCode(watchListItem.getProductCode(), false, false);
			}
		}, 300);
	}

	/**
	 * Returns without changing productCode when the product is not in the cache or has an empty
	 * market code. When a page is loaded, the productChanged flag goes with the URL.
	 */
	private void showProductInfo(final String productCode) {
		TProduct product = apiProxyWrapper.getCacheManager().getProductCache().getProduct(productCode, false);
		if(product == null) {
			SPLog.d(LOG_TAG, "Teletext Missing product");
			return;
		}

		if(StringUtils.isEmpty(product.MarketCode)) {
			SPLog.d(LOG_TAG, "Teletext Missing product MarketCode");
			return;
		}

		if(!StringUtils.equals(this.productCode, productCode)) {
			this.productChanged = true;
		}
		this.productCode = productCode;

		String url = UiHelper.buildProductInfoUrl(apiProxyWrapper, apiApplication, productCode);
		webViewFragment.showUrl(url, productChanged);
	}

	/**
	 * productCode is updated even when the chart tab is not active, so a later
	 * onConfigurationChanged refresh uses the latest product. The chart reload is posted to the
	 * handler, and it uses fragments that initChartViews sets.
	 */
	private void showProductChart(final String productCode) {
		if(!StringUtils.equals(this.productCode, productCode)) {
			this.productChanged = true;
		}
		this.productCode = productCode;
		QuotePriceTab quotePriceTab = apiApplication.getSessionState().getChartType();
		if(quotePriceTab != QuotePriceTab.CHART) return;

		getHandler().post(new Runnable() {
			@Override
			public void run() {
				tickerListFragment.setProductCode(productCode);
				chartControllerFragment.setProductCode(productCode);
				chartControllerFragment.reloadChart();
			}
		});
	}

	/**
	 * In PRODUCT_CATEGORY mode the session's category items replace the page's watch list, but
	 * only when that list is not empty. The index map is then rebuilt; if a product code appears
	 * twice, the later position replaces the earlier entry.
	 */
	private void reloadWatchList() {
		int listId = apiApplication.getSessionState().getWatchListPageId();
		watchList = apiApplication.getWatchListManager().getItems(listId);
		ListKind listKind = apiApplication.getSessionState().getWatchlistMode();
		if(listKind==ListKind.PRODUCT_CATEGORY) {
			List<WatchListItem> categoryList = apiApplication.getSessionState().getWatchListItems();
			if(CollectionUtils.isNotEmpty(categoryList)) {
				watchList = categoryList;
			}
		}

		productIndexMap.clear();
		int index = 0;
		for(WatchListItem watchListItem : watchList) {
			productIndexMap.put(watchListItem.getProductCode(), index++);
		}
	}

	private void updateTaMenuVisibility() {
		if(taMenuContainer == null) return;
		// The setting defaults to true, so the menu shows unless ShowChartTAMenu is stored as
		// false.
		int visibility = apiApplication.getSettings().getBoolean("ShowChartTAMenu", true) ? View.VISIBLE : View.GONE;
		taMenuContainer.setVisibility(visibility);
	}

	/**
	 * Guarded by chartInitialized because the ViewStub can be inflated only once; a second inflate
	 * would fail after the stub has been replaced.
	 */
	private synchronized void initChartViews() {
		if(chartInitialized) return;

		ViewStub viewStub = (ViewStub) chartContainer.findViewById(R.id.chartViewStub);
		View inflatedStub = viewStub.inflate();
		progressBarContainer = inflatedStub.findViewById(R.id.progressBarContainer);
		chartViewContainer = inflatedStub.findViewById(R.id.chartViewContainer);


		// The candle and volume charts come from the framework fragment manager, while the other
		// chart fragments come from the support manager.
		candleChartFragment = (CustomChartFragment) getFragmentManager()
				.findFragmentById(R.id.candleChart);

		volumeChartFragment = (CustomChartFragment) getFragmentManager()
                .findFragmentById(R.id.volumeChart);

		taMenuFragment = (SPChartTechicalAnalysisMenuFragment) getSupportFragmentManager()
				.findFragmentById(R.id.chartTAView);

		tickerListFragment = (SPChartTickerListFragment) getSupportFragmentManager()
				.findFragmentById(R.id.spChartTickerListView);

		chartControllerFragment = (SPChartControllerFragment) getSupportFragmentManager()
				.findFragmentById(R.id.spChartControllerView);

		// The controller is given both charts and its settings before initChart. Listeners and the
		// TA menu are attached afterwards, so events reach a controller that is already set up.
		chartControllerFragment.addChartListener(this);
		chartControllerFragment.setCandleChart(this.candleChartFragment.getShinobiChart());
		chartControllerFragment.setVolumeChart(this.volumeChartFragment.getShinobiChart());
		chartControllerFragment.setVolumeChartVisible(true);
		chartControllerFragment.setMaxDataPoints(1000);
		chartControllerFragment.setFullScreen(false);


		chartControllerFragment.initChart();

		candleChartFragment.addListener(chartControllerFragment);
        volumeChartFragment.addListener(chartControllerFragment);
		chartControllerFragment.addTaMenu(taMenuFragment);
		taMenuFragment.addIndicatorListener(chartControllerFragment);
		tickerListFragment.addTickerListener(chartControllerFragment);


		taMenuContainer = (FrameLayout) inflatedStub.findViewById(R.id.chartTAMenuContainer);
		updateTaMenuVisibility();
		taMenuFragment.refreshIndicators();
		chartInitialized = true;
	}

	/**
	 * A single item counts as more than one product when it differs from the current product, so a
	 * swipe can move to it. For example, a list holding only X while Y is shown returns true.
	 */
	private boolean hasMultipleProducts() {
		if(CollectionUtils.isEmpty(watchList)) return false;
		if(CollectionUtils.size(watchList) == 1 &&
				StringUtils.equals(this.productCode, watchList.get(0).getProductCode())) {
			return false;
		}
		return true;
	}

	@Override
	public void onTradeReset() {
		chartContainer.setVisibility(View.GONE);
		productInfoContainer.setVisibility(View.GONE);
		teletextContainer.getLayoutParams().height = UiHelper.dpToPx(this, baseHeight);
		teletextWithChartContainer.requestLayout();
		chartShowing = false;
	}

	@Override
	public void onTradeDone() {
		reloadWatchList();
	}

	@Override
	public void onTradeProduct(TProduct product) {

		QuotePriceTab quotePriceTab = apiApplication.getSessionState().getChartType();

		// In the CHART tab the chart is reloaded only if onTradeCode has already opened it. In the
		// INFO tab the info page is always loaded. Other tab values do nothing.
		switch (quotePriceTab) {
			case CHART:
				if(chartShowing) {
					showProductChart(product.ProdCode);
				}
				break;
			case INFO:
				showProductInfo(product.ProdCode);
				break;
		}

	}

	@Override
	public synchronized void onTradeCode(String code) {
		QuotePriceTab quotePriceTab = apiApplication.getSessionState().getChartType();
		if(quotePriceTab != QuotePriceTab.CHART) return;

		if(chartShowing) return;

		chartShowing = true;
		initChartViews();
		resizeContainers(chartContainer);
		chartContainer.setVisibility(View.VISIBLE);
		productInfoContainer.setVisibility(View.GONE);

		TProduct product = apiProxyWrapper.getCacheManager().getProductCache().getProduct(code, false);
		if(product!=null) {
			showProductChart(code);
		}
	}

	@Override
	public void onTradeError(String code) {
		resizeContainers(productInfoContainer);
		chartContainer.setVisibility(View.GONE);
		productInfoContainer.setVisibility(View.VISIBLE);
		showProductInfo(code);
	}

	@Override
	public void onTradeEnabled(boolean enabled) {
		// Swiping does nothing with an empty list, or with a single item that is the current
		// product.
		if(!hasMultipleProducts()) return;
		if(enabled) { // left
			Animation animation = AnimationUtils.loadAnimation(this, R.anim.left_swipe);
			teletextWithChartContainer.startAnimation(animation);
			moveToAdjacentProduct(true);
		} else { //right
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.right_swipe);
            teletextWithChartContainer.startAnimation(animation);
            moveToAdjacentProduct(false);
        }
	}

	@Override
	public void refreshLabel() {

	}

	@Override
	public void onBackPressed() {
		// super is not called; the teletext fragment's restoreLastProduct handles the back press.
		teletextFragment.restoreLastProduct();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// While paused, a configuration change does not open the full-screen chart. It refreshes
		// the embedded chart instead, and because refreshed is set only here, that happens at most
		// once per activity instance.
		if(paused) {
			QuotePriceTab quotePriceTab = apiApplication.getSessionState().getChartType();
			if(quotePriceTab != QuotePriceTab.CHART) return;
			if(!refreshed) {
				showProductChart(productCode);
				refreshed = true;
			}
			return;
		}
		// rotating to landscape opens the full screen chart
		if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			Intent intent = new Intent(this, SPIxveVioActivity.class);
			// The full-screen activity gets the product the teletext fragment is showing, which
			// after a swipe may differ from this.productCode.
			intent.putExtra("ProductCode", teletextFragment.getProductCode());
			intent.putExtra("RotateByUser", true);
			startActivity(intent);
		}
	}

	@Override
	public void configScreenOrientation() {
		if(!apiProxyWrapper.getUserManager().hasAccessRight(80) || !UiHelper.supportsOpenGlEs2((Context) this)) setRequestedOrientation(1);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_teletext);
		// The detector is fed by SwipeTouchListener on the teletext container and sends horizontal
		// swipes to SwipeGestureHandler.
		gestureDetector = new GestureDetector(this, new SwipeGestureHandler(getBaseContext()));

		teletextFragment = (TeletextFragment) getSupportFragmentManager().findFragmentById(R.id.teletextView);
		teletextFragment.addModeListener(this);
		webViewFragment = (SPWebViewFragment) getSupportFragmentManager().findFragmentById(R.id.webViewFragment);
		webViewFragment.setToggleViewVisible(true);
		webViewFragment.setWebViewListener(this);
		teletextWithChartContainer = findViewById(R.id.teletextWithChartContainer);
		teletextContainer = findViewById(R.id.teletextContainer);
		chartContainer = findViewById(R.id.chartContainer);
		productInfoContainer = findViewById(R.id.productInfoContainer);
		// The chart panel is drawn on a hardware layer.
		chartContainer.setLayerType(View.LAYER_TYPE_HARDWARE, null);

		teletextWithChartContainer.setOnTouchListener(new SwipeTouchListener());
		super.initCustomKeyboard();
	}

	@Override
	protected void onDestroy() {
		teletextFragment.removeModeListener(this);
		// If the chart was never shown, initChartViews did not run and these fragments are null,
		// so only the mode listener is removed.
		if(tickerListFragment == null || chartControllerFragment==null || taMenuFragment==null) {
			super.onDestroy();
			return;
		}

		tickerListFragment.removeTickerListener(chartControllerFragment);
		taMenuFragment.removeIndicatorListener(chartControllerFragment);
		chartControllerFragment.removeChartListener(this);

		candleChartFragment.removeListener(chartControllerFragment);
        volumeChartFragment.removeListener(chartControllerFragment);

		chartControllerFragment.removeTaMenu(taMenuFragment);
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		paused = true;
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		paused = false;
		// Reloading the watch list on each resume picks up list or mode changes made while the
		// activity was in the background.
		apiApplication.getSessionState().setServerIndex(4);
		int orientation = getResources().getConfiguration().orientation;
		// force portrait briefly, then let the sensor decide again
		if(orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// Back in landscape, the activity first locks to portrait and then, 2000 ms later,
			// returns the orientation choice to the system.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			getHandler().postDelayed(new Runnable() {
				@Override
				public void run() {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
				}
			}, 2000);
		}
		updateTaMenuVisibility();
		checkUserChallenge();
		reloadWatchList();
	}

	@Override
	public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
	}

	@Override
	public void onPageFinished(WebView webView, String s) {
		// Clears productChanged after a load, so the next page for the same product is shown with
		// the flag false.
		productChanged = false;
	}

	@Override
	public void onShowProgressBar() {
		if(chartViewContainer == null) return;
		// chartViewContainer is null until initChartViews, so progress callbacks that arrive
		// earlier are ignored.
		chartViewContainer.setVisibility(View.GONE);
	}

	@Override
	public void onHideProgressBar() {
		if(chartViewContainer == null) return;
		chartViewContainer.setVisibility(View.VISIBLE);
	}

	@Override
	public void onToggleView(WebView webView, boolean minimize) {
		// Minimised: the info panel takes everything, 525 + 150 = 675, and the teletext 0.
		// Expanded: 375 and 150, or 395 and 130 for snap-price users. Both heights go through
		// dpToPx.
		int infoHeightNew = baseHeight + infoHeight;
		int teletextHeightNew = 0;
		if(!minimize) {
			teletextHeightNew = baseHeight - infoHeight;
			infoHeightNew = infoHeight;
			TQuoteUser quoteUser =  apiProxyWrapper.getUserManager().getQuoteUser(productCode);
			if(quoteUser!=null && quoteUser.IsSnapPriceUser) {
				teletextHeightNew += snapPriceMargin;
				infoHeightNew = infoHeight - snapPriceMargin;
			}
		}

		// Unlike resizeContainers, this always sets both heights, including the info panel for
		// users who are not snap-price users.
		productInfoContainer.getLayoutParams().height = UiHelper.dpToPx(this, infoHeightNew);
		teletextContainer.getLayoutParams().height = UiHelper.dpToPx(this, teletextHeightNew);
		teletextContainer.requestLayout();
	}

	@Override
	public void onReceiveError(WebView webView, int i, String s, Uri uri) {
	}

	@Override
	public void onWebViewChangeLanguage(Language language) {

	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void showQuotesTab() {

	}

	@Override
	public void showAccountOpeningTab() {

	}

	@Override
	public void showAboutUsTab() {

	}

	@Override
	public void onShow2() {
		chartShowing = false;
	}

	@Override
	public void onHide2() {
		chartShowing = false;
	}

    /**
     * The animation is loaded with the base context passed in from onCreate.
     */
    class SwipeGestureHandler extends HorizontalSwipeListener {

		private Context context;
		public SwipeGestureHandler(Context context) {
			this.context = context;
		}

		@Override
		public void onSwipeRight() {
			if(hasMultipleProducts()) {
				Animation animation = AnimationUtils.loadAnimation(context, R.anim.left_swipe);
				teletextWithChartContainer.startAnimation(animation);
				moveToAdjacentProduct(true);
			}
		}

		@Override
		public void onSwipeLeft() {
			if(hasMultipleProducts()) {
				Animation animation = AnimationUtils.loadAnimation(context, R.anim.right_swipe);
				teletextWithChartContainer.startAnimation(animation);
				moveToAdjacentProduct(false);
			}

		}

		@Override
		public boolean onSingleTapUp(MotionEvent motionEvent) {
			return super.onSingleTapUp(motionEvent);
		}

	}

	class SwipeTouchListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			// The detector's result is returned as the consumed flag, so touches it does not
			// handle go on to the container's other handlers.
			return gestureDetector.onTouchEvent(event);
		}
	}

}
