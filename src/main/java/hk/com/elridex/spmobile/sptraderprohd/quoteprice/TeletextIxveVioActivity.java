/*
 * Hosts a portrait screen that stacks the teletext fragment over either an IxveVio chart or a
 * product info web page for the product the teletext is showing. Teletext callbacks such as
 * onTradeCode, onTradeProduct, onTradeError and onTradeReset decide which lower pane is visible
 * and resize the containers in dp from totalChartHeight, productInfoHeight and snapPriceOffset.
 * The chart views sit in a ViewStub; initChartViews inflates and wires them once, and onDestroy
 * unwires them. Horizontal swipes, or onTradeEnabled, step through the watch list that
 * refreshWatchList loads on resume and after each completed trade, wrapping at either end.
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
import com.ixvevio.extensions.builders.IxveVioBuilder;

import hk.com.elridex.pojo.price.TProduct;
import hk.com.elridex.pojo.price.TQuoteUser;
import hk.com.elridex.spapi.common.Language;
import hk.com.elridex.spapi.util.SPLog;
import hk.com.elridex.spcore.cache.WatchListItem;
import hk.com.elridex.spmobile.sptraderprohd.callbacks.ChartLifecycleListener;
import hk.com.elridex.spmobile.sptraderprohd.callbacks.TradeListener;
import hk.com.elridex.spmobile.sptraderprohd.callbacks.WebViewListener;
import hk.com.elridex.spmobile.sptraderprohd.chart.SPChartTechicalAnalysisMenuFragment;
import hk.com.elridex.spmobile.sptraderprohd.chart.SPChartTickerListFragment;
import hk.com.elridex.spmobile.sptraderprohd.chart.ixvevio.SPMultiPaneStockChartsFragment;
import hk.com.elridex.spmobile.sptraderprohd.chart.ixvevio.SPIxveVioActivity;
import hk.com.elridex.spmobile.sptraderprohd.chart.ixvevio.SPIxveVioControllerFragment;
import hk.com.elridex.spmobile.sptraderprohd.common.BaseActivity;
import hk.com.elridex.spmobile.sptraderprohd.common.HorizontalSwipeListener;
import hk.com.elridex.spmobile.sptraderprohd.common.SPWebViewFragment;
import hk.com.elridex.spmobile.sptraderprohd.util.UiHelper;
import hk.com.elridex.spmobile.sptraderprohd.watchlist.ListKind;

import java.util.List;

import org.apache.commons.collections4.BidiMap;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.bidimap.DualHashBidiMap;
import org.apache.commons.lang3.StringUtils;

public class TeletextIxveVioActivity extends BaseActivity implements ChartLifecycleListener, TradeListener,
        WebViewListener {
    private GestureDetector gestureDetector;
    private TeletextFragment teletextFragment;
    private SPWebViewFragment webViewFragment;
    private SPMultiPaneStockChartsFragment multiPaneChart;
    private SPChartTickerListFragment tickerListFragment;
    private SPChartTechicalAnalysisMenuFragment technicalAnalysisMenu;
    private SPIxveVioControllerFragment chartControllerFragment;
    private View teletextWithChartContainer;
    private View chartContainer;
    private View teletextContainer;
    private View productInfoContainer;
    private FrameLayout chartTaMenuContainer;
    private View chartViewContainer;
    /**
     * Products the swipe gestures cycle through; replaced by the session's search results when in
     * product category mode.
     */
    private List<WatchListItem> watchList;
    /**
     * Fallback position for swipeProduct when the teletext's code is not in productIndexMap;
     * updated to each position a swipe moves to.
     */
    private int currentIndex;
    /**
     * Product last passed to showChart or showProductInfo; compared with new codes to set
     * productChanged, and used to look up the quote user for layout sizing.
     */
    private String productCode;
    /**
     * True while a chart is shown for a trade code; set in onTradeCode, cleared by onShow2,
     * onHide2 and onTradeReset, and used to ignore repeated onTradeCode calls.
     */
    private boolean chartShowing = false;
    /**
     * Tells the web view fragment that the product differs from the one it last loaded; cleared
     * when a page finishes.
     */
    private boolean productChanged = false;
    private boolean pendingFlag = false;
    /**
     * Heights in dp, converted with UiHelper.dpToPx when applied; the teletext normally gets 525 -
     * 150 = 375 dp.
     */
    private int totalChartHeight = 525;
    private int productInfoHeight = 150;
    private int snapPriceOffset = 20;
    /**
     * Set after the first chart shown from a paused configuration change; it is not reset anywhere
     * in this class, so that happens at most once per instance.
     */
    private boolean orientationHandled = false;
    private boolean chartInitialized = false;
    private boolean paused;
    /**
     * Maps each product code to its watch list position for swipeProduct; as a bidirectional map,
     * a code listed twice keeps only its last position.
     */
    private BidiMap<String, Integer> productIndexMap = new DualHashBidiMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IxveVioBuilder.init(TeletextIxveVioActivity.this);
        setContentView(R.layout.activity_teletext_ixvevio);
        gestureDetector = new GestureDetector(this, new GestureListener(getBaseContext()));
        // initialize teletext view
        teletextFragment = (TeletextFragment) getSupportFragmentManager().findFragmentById(R.id.teletextView);
        teletextFragment.addModeListener(this);

        // initialize product info view
        webViewFragment = (SPWebViewFragment) getSupportFragmentManager().findFragmentById(R.id.webViewFragment);
        webViewFragment.setToggleViewVisible(true);
        webViewFragment.setWebViewListener(this);

        // initialize container layout
        teletextWithChartContainer = findViewById(R.id.teletextWithChartContainer);
        teletextContainer = findViewById(R.id.teletextContainer);
        chartContainer = findViewById(R.id.chartContainer);
        productInfoContainer = findViewById(R.id.productInfoContainer);
        chartContainer.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        // Touches on the combined container feed the gesture detector, which raises the swipe
        // callbacks in GestureListener.
        teletextWithChartContainer.setOnTouchListener(new TouchListener());

        super.initCustomKeyboard();
    }

    @Override
    protected void onDestroy() {
        teletextFragment.removeModeListener(this);
        // The chart fragments exist only once initChartViews has run, so their listeners are
        // unwired only when they were found.
        if (tickerListFragment != null && chartControllerFragment != null && technicalAnalysisMenu != null) {
            tickerListFragment.removeTickerListener(chartControllerFragment);
            technicalAnalysisMenu.removeIndicatorListener(chartControllerFragment);
            chartControllerFragment.removeListener(this);
            multiPaneChart.removeLifecycleListener(chartControllerFragment);
            multiPaneChart.removeSettingsListener(chartControllerFragment);
            chartControllerFragment.removeIndicator(technicalAnalysisMenu);
        }

        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        apiApplication.getSessionState().setServerIndex(4);
        // When resumed in landscape, the screen is forced to portrait and then released to
        // SCREEN_ORIENTATION_UNSPECIFIED after 2000 ms.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                }
            }, 2000);
        }
        // Reapplies the stored ShowChartTAMenu preference; does nothing until initChartViews has
        // found the menu container.
        updateChartMenuVisibility();
        checkUserChallenge();
        // Reloaded on every resume so swipes use the session's current watch list page and mode.
        refreshWatchList();
    }

    @Override
    protected void onPause() {
        paused = true;
        super.onPause();
    }

    @Override
    public void onHideProgressBar() {
        // Before the chart stub is inflated there is no chart view to show or hide.
        if (chartViewContainer == null) {
            return;
        }

        chartViewContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // While paused, a rotation matters only on the chart tab, where it shows the chart for the
        // current product the first time.
        if (paused) {
            QuotePriceTab currentTab = apiApplication.getSessionState().getChartType();
            if (currentTab != QuotePriceTab.CHART) {
                return;
            }
            if (!orientationHandled) {
                showChart(productCode);
                orientationHandled = true;
            }
            return;
        }
        // A turn to landscape in the foreground opens SPIxveVioActivity for the teletext's
        // current product, flagged as rotated by the user.
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Intent intent = new Intent(this, SPIxveVioActivity.class);
            intent.putExtra("ProductCode", teletextFragment.getProductCode());
            intent.putExtra("RotateByUser", true);
            startActivity(intent);
        }
    }

    @Override
    public void onShowProgressBar() {
        if (chartViewContainer == null) {
            return;
        }

        chartViewContainer.setVisibility(View.GONE);
    }

    @Override
    public void onReceiveError(WebView view, int errorCode, String description, Uri failingUrl) {

    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {

    }

    @Override
    public void onPageFinished(WebView view, String url) {
        productChanged = false;
    }

    @Override
    public void onWebViewChangeLanguage(Language lang) {

    }

    @Override
    public void onToggleView(WebView view, boolean isTAShowing) {
        // These locals shadow the fields; this.productInfoHeight still means the 150 dp field.
        int productInfoHeight;
        int teletextHeight;
        // Worked values: with the TA view showing, product info takes 525 + 150 = 675 dp and
        // teletext 0; otherwise product info gets 150 and teletext 375, or 130 and 395 for a
        // snapshot price user.
        if (isTAShowing) {
            productInfoHeight = this.totalChartHeight + this.productInfoHeight;
            teletextHeight = 0;
        } else {
            productInfoHeight = this.productInfoHeight;
            teletextHeight = this.totalChartHeight - this.productInfoHeight;
            TQuoteUser quotaUserInfo = apiProxyWrapper.getUserData().getQuoteUser(productCode);
            // view height exclude snapPriceHeader
            if (quotaUserInfo != null && quotaUserInfo.IsSnapPriceUser) {
                teletextHeight += snapPriceOffset;
                productInfoHeight -= snapPriceOffset;
            }
        }
        this.productInfoContainer.getLayoutParams().height = UiHelper.dpToPx(this, productInfoHeight);
        this.teletextContainer.getLayoutParams().height = UiHelper.dpToPx(this, teletextHeight);
        this.teletextContainer.requestLayout();
    }

    @Override
    public void refreshLabel() {

    }

    @Override
    public void showQuotesTab() {

    }

    @Override
    public void showAboutUsTab() {

    }

    @Override
    public void showAccountOpeningTab() {

    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so back asks the teletext to return to its previous
        // product instead of the default handling.
        teletextFragment.restoreLastProduct();
    }

    @Override
    public void onTradeDone() {
        refreshWatchList();
    }

    @Override
    public void onTradeError(String productCode) {
        // Sizes and reveals the product info pane in place of the chart.
        updateLayout(productInfoContainer);
        chartContainer.setVisibility(View.GONE);
        productInfoContainer.setVisibility(View.VISIBLE);
        showProductInfo(productCode);
    }

    @Override
    public void onTradeEnabled(boolean tradable) {
        // With tradable true the left-swipe animation plays and the list steps forward; false
        // plays the right-swipe animation and steps back.
        if (!canSwipeProduct()) return;

        boolean swipeRight = false;
        if (tradable) {
            swipeRight = true;
            Animation animationView = AnimationUtils.loadAnimation(this, R.anim.left_swipe);
            teletextWithChartContainer.startAnimation(animationView);
        } else {
            Animation animationView = AnimationUtils.loadAnimation(this, R.anim.right_swipe);
            teletextWithChartContainer.startAnimation(animationView);
        }
        swipeProduct(swipeRight);
    }

    @Override
    public void onTradeProduct(TProduct product) {
        QuotePriceTab currentTab = apiApplication.getSessionState().getChartType();
        switch (currentTab) {
            case CHART:
                // The chart is reloaded only when one is already shown; the info tab always loads
                // the new product's page, and other tabs do nothing.
                if (chartShowing) {
                    showChart(product.ProdCode);
                }
                break;
            case INFO:
                showProductInfo(product.ProdCode);
                break;
            default:

                break;
        }
    }

    @Override
    public void onTradeReset() {
        chartContainer.setVisibility(View.GONE);
        productInfoContainer.setVisibility(View.GONE);
        // With both lower panes hidden, the teletext takes the full 525 dp.
        teletextContainer.getLayoutParams().height = UiHelper.dpToPx(this, totalChartHeight);
        teletextWithChartContainer.requestLayout();
        chartShowing = false;
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void configScreenOrientation() {
        // Locks portrait unless the user has function 80 and the device supports OpenGL ES 2, the
        // same condition under which the quote menu offers its Chart item.
        if (!apiProxyWrapper.getUserData().hasFunction(80)
                || !UiHelper.supportsOpenGlEs2(TeletextIxveVioActivity.this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public synchronized void onTradeCode(final String productCode) {
        SPLog.d(LOG_TAG, "onTradeCode: " + productCode);
        if (StringUtils.isEmpty(productCode)) return;
        if (apiApplication.getSessionState().getChartType() != QuotePriceTab.CHART) return;
        if (chartShowing) return;
        // Set before the views are built, so later calls return early at the check above until a
        // show, hide or reset clears it.
        chartShowing = true;
        initChartViews();
        updateLayout(chartContainer);
        chartContainer.setVisibility(View.VISIBLE);
        productInfoContainer.setVisibility(View.GONE);
        // Posted to the handler; if the product is not in the cache by then, the panes stay as set
        // and no chart loads.
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                TProduct product = apiProxyWrapper.getCacheManager().getProductCache().getProduct(productCode, false);
                if (product == null) {
                    return;
                }
                showChart(productCode);
            }
        });
    }

    @Override
    public void onShow2() {
        chartShowing = false;
    }

    @Override
    public void onHide2() {
        chartShowing = false;
    }

    private void updateLayout(View visibleView) {
        // Teletext gets 375 dp, or 395 for a snapshot price user, whose visible pane is also set
        // to 130 dp; for other users the pane's height is left as it was.
        int teletextHeight = totalChartHeight - productInfoHeight;
        TQuoteUser quotaUserInfo = apiProxyWrapper.getUserData().getQuoteUser(productCode);
        if (quotaUserInfo != null && quotaUserInfo.IsSnapPriceUser) {
            teletextHeight += snapPriceOffset;
            visibleView.getLayoutParams().height = UiHelper.dpToPx(this, productInfoHeight - snapPriceOffset);
        }
        this.teletextContainer.getLayoutParams().height = UiHelper.dpToPx(this, teletextHeight);
        this.teletextContainer.requestLayout();
    }

    class GestureListener extends HorizontalSwipeListener {
        private Context context;


        public GestureListener(Context context) {
            this.context = context;
        }

        @Override
        public void onSwipeRight() {
            if (!canSwipeProduct()) return;
            boolean swipeRight = true;
            Animation animationView = AnimationUtils.loadAnimation(context, R.anim.left_swipe);
            teletextWithChartContainer.startAnimation(animationView);
            swipeProduct(swipeRight);
        }

        @Override
        public void onSwipeLeft() {
            if (!canSwipeProduct()) return;
            boolean swipeRight = false;
            Animation animationView = AnimationUtils.loadAnimation(context, R.anim.right_swipe);
            teletextWithChartContainer.startAnimation(animationView);
            swipeProduct(swipeRight);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return super.onSingleTapUp(e);
        }
    }

    class TouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returns the detector's result, so the touch is consumed only when the detector
            // handles it.
            return gestureDetector.onTouchEvent(event);
        }
    }

    private void swipeProduct(final boolean swipeRight) {
        // The code is read now, but the step runs 300 ms later, after the swipe animation has
        // started.
        final String code = teletextFragment.getProductCode();

        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Example with three products: at index 2 a right swipe wraps to 0, and at index 0
                // a left swipe wraps to 2.
                Integer position = productIndexMap.get(code);
                if (position == null) {
                    position = currentIndex;
                }
                if (swipeRight) {
                    position++;
                    if (position > watchList.size() - 1) {
                        position = 0;
                    }
                } else {
                    position--;
                    if (position < 0) {
                        position = watchList.size() - 1;
                    }
                }
                currentIndex = position;
                WatchListItem item = watchList.get(position);
                teletextFragment.showProductCode(item.getProductCode(), false, false);
            }
        }, 300);
    }

    private void showProductInfo(String productCode) {
        TProduct product = apiProxyWrapper.getCacheManager().getProductCache().getProduct(productCode, false);
        // Without a cached product and its market code no info URL is built, and the page is left
        // unchanged.
        if (product == null) {
            SPLog.d(LOG_TAG, "Teletext Missing product");
            return;
        }

        if (StringUtils.isEmpty(product.MarketCode)) {
            SPLog.d(LOG_TAG, "Teletext Missing product MarketCode");
            return;
        }

        // Moving from one product to another sets productChanged, which stays true until
        // onPageFinished, so showUrl is told the product differs.
        if (!StringUtils.equals(this.productCode, productCode)) {
            productChanged = true;
        }

        this.productCode = productCode;
        String url = UiHelper.buildProductInfoUrl(apiProxyWrapper, apiApplication, productCode);
        webViewFragment.showUrl(url, productChanged);
    }

    private void showChart(final String productCode) {
        if (!StringUtils.equals(this.productCode, productCode)) {
            productChanged = true;
        }
        this.productCode = productCode;
        QuotePriceTab currentTab = apiApplication.getSessionState().getChartType();
        // productCode and productChanged are updated even when another tab is active; only the
        // chart load is skipped.
        if (currentTab != QuotePriceTab.CHART) return;
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                // Uses the fragments set by initChartViews and loads the chart with the one-day
                // range.
                tickerListFragment.setProductCode(productCode);
                chartControllerFragment.setProductCode(productCode);
                chartControllerFragment.setRange1Day(true);
                chartControllerFragment.loadChart();
            }
        });
    }

    private void refreshWatchList() {
        int watchListId = apiApplication.getSessionState().getWatchListPageId();
        watchList = apiApplication.getWatchListManager().getItems(watchListId);
        // In product category mode a non-empty session search list replaces the watch list; an
        // empty one keeps the watch list page's items.
        if (apiApplication.getSessionState().getWatchlistMode() == ListKind.PRODUCT_CATEGORY) {
            List<WatchListItem> searchProductList = apiApplication.getSessionState().getWatchListItems();
            if (CollectionUtils.isNotEmpty(searchProductList)) {
                watchList = searchProductList;
            }
        }

        // Rebuilt from scratch so the indexes match the new list order.
        productIndexMap.clear();
        int index = 0;
        for (WatchListItem item : watchList) {
            productIndexMap.put(item.getProductCode(), index);
            index++;
        }
    }

    /**
     * Check whether the current list has another product to swipe to.
     *
     * @return boolean
     */
    private boolean canSwipeProduct() {
        if (CollectionUtils.isEmpty(watchList)) {
            return false;
        }

        // Swiping is refused only when the list is empty or holds just the product already shown;
        // a one-item list with a different code still allows a swipe to it.
        return !(CollectionUtils.size(watchList) == 1 && StringUtils.equals(productCode, watchList.get(0).getProductCode()));
    }

    private void updateChartMenuVisibility() {
        if (chartTaMenuContainer != null) {
            chartTaMenuContainer.setVisibility(apiApplication.getPreferences().getBoolean("ShowChartTAMenu", true) ? View.VISIBLE : View.GONE);
        }
    }

    private synchronized void initChartViews() {
        // The guard makes inflation and listener wiring happen once; a ViewStub cannot be inflated
        // twice.
        if (chartInitialized) {
            return;
        }

        View view = ((ViewStub) chartContainer.findViewById(R.id.chartViewStub)).inflate();
        progressBarContainer = view.findViewById(R.id.progressBarContainer);
        chartViewContainer = view.findViewById(R.id.chartViewContainer);
        multiPaneChart = (SPMultiPaneStockChartsFragment) getSupportFragmentManager().findFragmentById(R.id.multiPaneChart);
        technicalAnalysisMenu = (SPChartTechicalAnalysisMenuFragment) getSupportFragmentManager().findFragmentById(R.id.chartTAView);
        tickerListFragment = (SPChartTickerListFragment) getSupportFragmentManager().findFragmentById(R.id.spChartTickerListView);
        chartControllerFragment = (SPIxveVioControllerFragment) getSupportFragmentManager().findFragmentById(
                R.id.spChartControllerView);

        // The controller is the hub: it hears the chart's lifecycle and settings, the TA menu's
        // indicators and the ticker list, and reports back to this activity; onDestroy removes the
        // same links.
        chartControllerFragment.addListener(this);
        multiPaneChart.addLifecycleListener(chartControllerFragment);
        multiPaneChart.addSettingsListener(chartControllerFragment);
        chartControllerFragment.setChartsFragment(multiPaneChart);
        chartControllerFragment.addIndicator(technicalAnalysisMenu);
        technicalAnalysisMenu.addIndicatorListener(chartControllerFragment);
        tickerListFragment.addTickerListener(chartControllerFragment);

        // The TA menu container exists only from here on, so its visibility is applied now as well
        // as on each resume.
        chartTaMenuContainer = (FrameLayout) view.findViewById(R.id.chartTAMenuContainer);
        updateChartMenuVisibility();
        technicalAnalysisMenu.refreshIndicators();
        chartInitialized = true;
    }
}
