/*
 * Drives one product's multi-pane chart: it resolves the product code, reads the interval and
 * range settings, asks the SPMultiPaneStockChartsFragment to load, and keeps the price pane's
 * overlays in step with the ShowSMA, ShowEMA, ShowWMA, ShowBollinger and ShowSar settings. A
 * synchronized loading flag, set by loadChart and cleared by onShow2 or onHide2, blocks further
 * loads and ticker handling in between. Live deal ticks for the shown product go to the chart, and
 * throttled indicator refreshes push overlay colours and latest values to registered
 * ChartRangeListeners. Lifecycle events are passed on to registered ChartLifecycleListeners.
 * setChartsFragment must come before loadChart, which otherwise does nothing.
 */
package hk.com.elridex.spmobile.sptraderprohd.chart.ixvevio;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bsgroup.android.elridex.bssptraderprohd.R;
import com.rentavan.charts.ChartFragment;

import hk.com.elridex.pojo.price.TProduct;
import hk.com.elridex.pojo.price.TTickerData;
import hk.com.elridex.spmobile.sptraderprohd.chart.ChartInterval;
import hk.com.elridex.spmobile.sptraderprohd.chart.ChartLabelProvider;
import hk.com.elridex.spmobile.sptraderprohd.chart.ChartRange;
import hk.com.elridex.spmobile.sptraderprohd.chart.ChartSettingsListener;
import hk.com.elridex.spmobile.sptraderprohd.chart.ChartStateListener;
import hk.com.elridex.spmobile.sptraderprohd.common.BaseFragment;
import hk.com.elridex.spmobile.sptraderprohd.callbacks.ChartFragmentListener;
import hk.com.elridex.spmobile.sptraderprohd.callbacks.ChartLifecycleListener;
import hk.com.elridex.spmobile.sptraderprohd.callbacks.ChartRangeListener;
import hk.com.elridex.spmobile.sptraderprohd.callbacks.IndicatorListener;
import hk.com.elridex.spmobile.sptraderprohd.callbacks.TickerListener;
import hk.com.elridex.spmobile.sptraderprohd.util.UiHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class SPIxveVioControllerFragment extends BaseFragment implements ChartSettingsListener, ChartLifecycleListener, IndicatorListener, ChartFragmentListener, TickerListener {

    /**
     * loadChart and updateTitle return early while this is null, and the show and hide methods
     * swallow the exception it causes.
     */
    private SPMultiPaneStockChartsFragment chartsFragment;

    private ChartStateListener refreshListener;

    private ChartInterval period;

    private ChartRange dateRange;

    /**
     * While non-null, replaces the saved ChartPeriod setting on every loadChart.
     */
    private ChartInterval pendingPeriod;

    private String productCode;

    private TProduct product;

    private int priceMode;

    private ChartLabelProvider titleFormatter;

    private boolean loading = false;
    /**
     * When true, loadChart forces ChartRange.Range1Day, and the flag goes along with every chart
     * load.
     */
    private boolean range1Day;

    /**
     * Indicators receive overlay colours and values, while lifecycle listeners receive show, hide
     * and refresh events; both lists refuse duplicates.
     */
    private List<ChartRangeListener> indicators = new ArrayList<ChartRangeListener>();

    private List<ChartLifecycleListener> listeners = new ArrayList<ChartLifecycleListener>();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Supplies the interval part of the title, built with the fragment's languageId.
        titleFormatter = new ChartLabelProvider(languageId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_chart, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The saved last product stands in only when no product was given to setProductCode.
        if (productCode == null) {
            String key = UiHelper.productCodeKey(apiProxyWrapper);
            productCode = apiApplication.getSettings().getString(key, null);
        }

        // Posted rather than called, so loadChart runs from the handler's queue after onResume
        // returns and its own guards decide whether anything loads.
        getHandler().post(
                new Runnable() {

                    @Override
                    public void run() {
                        loadChart();
                    }
                });
    }

    private void updateTitle() {

        if (chartsFragment == null) {
            return;
        }

        // Code "ABC" with name "Foo" gives "ABC - Foo (<interval label>)"; without a cached
        // product or name it gives "ABC (<interval label>)".
        StringBuilder sb = new StringBuilder();

        sb.append(productCode);

        if (product != null && StringUtils.isNotEmpty(product.ProdName)) {
            sb.append(" - ");
            sb.append(product.ProdName);
        }

        sb.append(" (");
        sb.append(titleFormatter.getIntervalLabel(period));
        sb.append(")");

        chartsFragment.setTitle(sb.toString());
    }

    @Override
    public void onTickerData(TTickerData data) {

        if (isLoading2()) {
            return;
        }

        if (!isDealTick(data)) {
            return;
        }

        if (!StringUtils.equals(data.ProdCode, productCode)) {
            return;
        }

        // The chart gets every tick that passed the loading, deal-source and product checks; only
        // the indicator refresh below is limited by the per-product throttle.
        chartsFragment.onTickerUpdate(data);

        if (!getRefreshUIThrottle(productCode).tryAcquire(200L)) {

            return;
        }

        refreshIndicators();
    }

    /**
     * Calls onReset on each indicator only when all five overlay settings are off; every hide
     * method and every refresh call it, so with all five off one refresh resets each indicator six
     * times.
     */
    private void clearIndicatorsIfDisabled() {

        boolean showSMA = apiApplication.getSettings().getBoolean("ShowSMA", false);

        boolean showEMA = apiApplication.getSettings().getBoolean("ShowEMA", false);

        boolean showWMA = apiApplication.getSettings().getBoolean("ShowWMA", false);

        boolean showBollinger = apiApplication.getSettings().getBoolean("ShowBollinger", false);

        boolean showSar = apiApplication.getSettings().getBoolean("ShowSar", false);

        if (!showSMA && !showEMA && !showWMA && !showBollinger && !showSar) {

            for (ChartRangeListener indicator : indicators) {
                indicator.onReset();
            }
        }
    }


    public void setRefreshListener(final ChartStateListener refreshListener) {

        this.refreshListener = refreshListener;
    }

    /**
     * Both accessors lock the fragment instance, so the flag reads the same from ticker callbacks
     * and the handler.
     */
    public synchronized boolean isLoading2() {

        return loading;
    }

    public synchronized void setLoading(boolean loading) {

        this.loading = loading;
    }


    public void setProductCode(String productCode) {

        this.productCode = productCode;
    }

    public void loadChart() {

        if (isLoading2()) {
            return;
        }

        if (chartsFragment == null) {

            return;
        }

        // The product may be missing from the cache, which leaves product null and the default
        // priceMode below in force.
        product = apiProxyWrapper.getApiProxy().getProductCache().getProduct(productCode, false);

        period = apiApplication.getSettings().getChartInterval("ChartPeriod");

        dateRange = apiApplication.getSettings().getChartRange("ChartDateRange");

        // Overrides are applied after reading the settings: range1Day wins over the saved range
        // and pendingPeriod over the saved interval.
        if (range1Day) {
            dateRange = ChartRange.Range1Day;
        }

        if (pendingPeriod != null) {

            period = pendingPeriod;
        }

        priceMode = 3;

        if (product != null) {
            priceMode = product.PriceMode;
        }

        updateTitle();

        // Set before the request and cleared only by onShow2 or onHide2; until one of them runs,
        // further loadChart calls and ticker updates are ignored.
        setLoading(true);

        chartsFragment.loadChart(productCode, period, range1Day, dateRange, priceMode);
    }

    // Only deals from sources 1 and 20 update the chart
    private boolean isDealTick(TTickerData data) {

        return data.DealSrc == 1 || data.DealSrc == 20;
    }

    @Override
    public void onShow2() {

        // refreshIndicators only posts, so the overlay update runs after the flag is cleared and
        // the listeners are told.
        refreshIndicators();

        setLoading(false);

        for (ChartLifecycleListener listener : listeners) {
            listener.onShow2();
        }
    }


    /**
     * Runs on the handler and shows or hides each overlay in a fixed order. Each show call hides
     * the other four, so when several settings are on only the last enabled in the order SMA, EMA,
     * WMA, Bollinger, SAR stays visible; ShowSMA and ShowBollinger both on leave only Bollinger
     * shown, after indicators got the SMA and then the Bollinger callbacks.
     */
    private void refreshIndicators() {

        getHandler().post(
                new Runnable() {

                    @Override
                    public void run() {

                        if (apiApplication.getSettings().getBoolean("ShowSMA", false)) {
                            showSmaIndicators();
                        } else {
                            hideSmaIndicators();
                        }

                        if (apiApplication.getSettings().getBoolean("ShowEMA", false)) {
                            showEmaIndicators();
                        } else {
                            hideEmaIndicators();
                        }

                        if (apiApplication.getSettings().getBoolean("ShowWMA", false)) {
                            showWmaIndicators();
                        } else {
                            hideWmaIndicators();
                        }

                        if (apiApplication.getSettings().getBoolean("ShowBollinger", false)) {
                            showBollingerIndicators();
                        } else {
                            hideBollingerIndicators();
                        }

                        if (apiApplication.getSettings().getBoolean("ShowSar", false)) {
                            showSarIndicators();
                        } else {
                            hideSarIndicators();
                        }

                        clearIndicatorsIfDisabled();
                    }
                });
    }

    @Override
    public void onChartAttached(ChartFragment chartFragment) {

        // Uses the stored chartsFragment, not the chartFragment passed in.
        chartsFragment.applyIndicatorVisibility();
    }

    @Override
    public void onChartDetached(ChartFragment chartFragment) {
    }

    @Override
    public void onSettingChanged(final boolean shouldReload) {

        getHandler().post(new Runnable() {

            @Override
            public void run() {

                // A reload request goes to refreshListener.onChartReset and is dropped when no
                // listener is set; without reload, overlay visibility is reapplied on the chart
                // before onChartUpdated is sent.
                if (shouldReload && refreshListener != null) {
                    refreshListener.onChartReset();
                } else if (!shouldReload) {

                    chartsFragment.applyIndicatorVisibility();

                    if (refreshListener != null) {

                        refreshListener.onChartUpdated();
                    }
                }
            }
        });

    }

    @Override
    public void onRangeChanged(ChartInterval period, ChartRange range) {

        // Compared by reference; the same pair causes no reload.
        if (this.period == period && this.dateRange == range) {
            return;
        }

        this.period = period;

        this.dateRange = range;

        updateTitle();

        // Unlike loadChart, this neither checks nor sets the loading flag, and it reuses the
        // priceMode left by the last loadChart, which is 0 before any.
        chartsFragment.loadChart(productCode, period, range1Day, range, priceMode);
    }

    public void setChartsFragment(SPMultiPaneStockChartsFragment chartsFragment) {

        this.chartsFragment = chartsFragment;
    }

    public void addListener(ChartLifecycleListener listener) {

        // contains uses equals, so an equal listener is not added twice.
        if (listeners.contains(listener)) {
            return;
        }

        listeners.add(listener);
    }

    public void removeListener(ChartLifecycleListener listener) {

        listeners.remove(listener);
    }

    public void addIndicator(ChartRangeListener indicator) {

        if (indicators.contains(indicator)) {
            return;
        }

        indicators.add(indicator);
    }

    public void removeIndicator(ChartRangeListener indicator) {

        indicators.remove(indicator);
    }

    /**
     * The technical analysis menu registers as an indicator but follows the chart's lifecycle, so
     * it joins the lifecycle listeners.
     */
    public void addIndicator(ChartLifecycleListener indicator) {

        addListener(indicator);
    }

    public void removeIndicator(ChartLifecycleListener indicator) {

        removeListener(indicator);
    }

    /**
     * Takes effect at the next loadChart or onRangeChanged.
     */
    public void setRange1Day(boolean range1Day) {

        this.range1Day = range1Day;
    }

    /**
     * Read at the next loadChart; null returns to the saved ChartPeriod.
     */
    public void setPendingPeriod(ChartInterval pendingPeriod) {

        this.pendingPeriod = pendingPeriod;
    }

    @Override
    public void onHide2() {

        // Same order as onShow2: refresh posted, flag cleared, listeners told.
        refreshIndicators();

        setLoading(false);

        for (ChartLifecycleListener listener : listeners) {
            listener.onHide2();
        }
    }

    @Override
    public void onRefresh() {

        // Only forwarded; no indicator refresh or reload happens here.
        for (ChartLifecycleListener listener : listeners) {
            listener.onRefresh();
        }
    }

    @Override
    public void showSmaIndicators() {

        // Three steps: renderable colours go to onSelectRange, SMA becomes the only visible
        // overlay, then the three averages go to onScaleRange. Any exception, such as from a null
        // chartsFragment, ends the method silently, possibly after only some indicators were told.
        try {
            for (ChartRangeListener indicator : indicators) {
                indicator.onSelectRange(chartsFragment.pricePane.sma5Renderable.getSeriesColor(), chartsFragment.pricePane.sma10Renderable.getSeriesColor(), chartsFragment.pricePane.sma20Renderable.getSeriesColor());

            }

            chartsFragment.pricePane.setSmaVisible(true);
            chartsFragment.pricePane.setEmaVisible(false);
            chartsFragment.pricePane.setWmaVisible(false);
            chartsFragment.pricePane.setBollVisible(false);
            chartsFragment.pricePane.setSarVisible(false);

            for (ChartRangeListener indicator : indicators) {
                indicator.onScaleRange(chartsFragment.pricePane.avg5.getAverage(), chartsFragment.pricePane.avg10.getAverage(), chartsFragment.pricePane.avg20.getAverage());

            }


        } catch (Exception e) {

        }
    }

    @Override
    public void hideSmaIndicators() {

        try {
            chartsFragment.pricePane.setSmaVisible(false);
        } catch (Exception e) {

        }

        // Outside the try, so the reset check runs even when hiding threw.
        clearIndicatorsIfDisabled();
    }

    @Override
    public void showEmaIndicators() {

        // Same three steps as the SMA case: colours to onPanRange, EMA alone visible, current
        // values to onPan.
        try {
            for (ChartRangeListener indicator : indicators) {
                indicator.onPanRange(chartsFragment.pricePane.ema5Renderable.getSeriesColor(), chartsFragment.pricePane.ema10Renderable.getSeriesColor(), chartsFragment.pricePane.ema20Renderable.getSeriesColor());

            }

            chartsFragment.pricePane.setSmaVisible(false);
            chartsFragment.pricePane.setEmaVisible(true);
            chartsFragment.pricePane.setWmaVisible(false);
            chartsFragment.pricePane.setBollVisible(false);
            chartsFragment.pricePane.setSarVisible(false);

            for (ChartRangeListener indicator : indicators) {
                indicator.onPan(chartsFragment.pricePane.ema5.getCurrent(), chartsFragment.pricePane.ema10.getCurrent(), chartsFragment.pricePane.ema20.getCurrent());

            }

        } catch (Exception e) {

        }
    }

    @Override
    public void hideEmaIndicators() {

        try {
            chartsFragment.pricePane.setEmaVisible(false);
        } catch (Exception e) {

        }

        clearIndicatorsIfDisabled();
    }

    @Override
    public void showWmaIndicators() {

        // Same three steps: colours to onZoomRange, WMA alone visible, averages to onZoom.
        try {
            for (ChartRangeListener indicator : indicators) {
                indicator.onZoomRange(chartsFragment.pricePane.wma5Renderable.getSeriesColor(), chartsFragment.pricePane.wma10Renderable.getSeriesColor(), chartsFragment.pricePane.wma20Renderable.getSeriesColor());

            }

            chartsFragment.pricePane.setSmaVisible(false);
            chartsFragment.pricePane.setEmaVisible(false);
            chartsFragment.pricePane.setWmaVisible(true);
            chartsFragment.pricePane.setBollVisible(false);
            chartsFragment.pricePane.setSarVisible(false);

            for (ChartRangeListener indicator : indicators) {
                indicator.onZoom(chartsFragment.pricePane.wma5.getAverage(), chartsFragment.pricePane.wma10.getAverage(), chartsFragment.pricePane.wma20.getAverage());

            }

        } catch (Exception e) {

        }
    }

    @Override
    public void hideWmaIndicators() {

        try {
            chartsFragment.pricePane.setWmaVisible(false);
        } catch (Exception e) {

        }

        clearIndicatorsIfDisabled();
    }

    @Override
    public void showBollingerIndicators() {

        // Colours reach onTiltRange as upper, lower, middle, while the bands reach onTilt as
        // upper, middle, lower.
        try {
            for (ChartRangeListener indicator : indicators) {
                indicator.onTiltRange(chartsFragment.pricePane.bollUpperRenderable.getSeriesColor(), chartsFragment.pricePane.bollLowerRenderable.getSeriesColor(), chartsFragment.pricePane.bollMiddleRenderable.getSeriesColor());

            }

            chartsFragment.pricePane.setSmaVisible(false);
            chartsFragment.pricePane.setEmaVisible(false);
            chartsFragment.pricePane.setWmaVisible(false);
            chartsFragment.pricePane.setBollVisible(true);
            chartsFragment.pricePane.setSarVisible(false);

            for (ChartRangeListener indicator : indicators) {
                indicator.onTilt(chartsFragment.pricePane.upperBand, chartsFragment.pricePane.middleBand, chartsFragment.pricePane.lowerBand);

            }

        } catch (Exception e) {

        }
    }

    @Override
    public void hideBollingerIndicators() {

        try {
            chartsFragment.pricePane.setBollVisible(false);
        } catch (Exception e) {

        }

        clearIndicatorsIfDisabled();

    }

    @Override
    public void showSarIndicators() {

        // SAR has one series: its colour goes to onSelect and the latest SAR value to onScale.
        try {
            for (ChartRangeListener indicator : indicators) {
                indicator.onSelect(chartsFragment.pricePane.sarRenderable.getSeriesColor());

            }

            chartsFragment.pricePane.setSmaVisible(false);
            chartsFragment.pricePane.setEmaVisible(false);
            chartsFragment.pricePane.setWmaVisible(false);
            chartsFragment.pricePane.setBollVisible(false);
            chartsFragment.pricePane.setSarVisible(true);

            for (ChartRangeListener indicator : indicators) {
                indicator.onScale(chartsFragment.pricePane.sar.getLatestSar());

            }

        } catch (Exception e) {

        }
    }

    @Override
    public void hideSarIndicators() {

        // Hides only the SAR overlay and leaves the other four as they are.
        try {
            chartsFragment.pricePane.setSarVisible(false);
        } catch (Exception e) {

        }

        clearIndicatorsIfDisabled();
    }


}
