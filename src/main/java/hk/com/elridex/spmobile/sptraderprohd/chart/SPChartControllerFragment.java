package hk.com.elridex.spmobile.sptraderprohd.chart;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bsgroup.android.elridex.bssptraderprohd.R;
import com.ixvevio.charting.model.dataSeries.XyDataSeries;
import com.rentavan.charts.ChartFragment;
import com.rentavan.charts.DataAdapter;
import com.rentavan.charts.DataPoint;
import com.rentavan.charts.MultiValueDataPoint;

import hk.com.elridex.pojo.price.TProduct;
import hk.com.elridex.pojo.price.TTickerData;
import hk.com.elridex.spmobile.sptraderprohd.callbacks.ChartFragmentListener;
import hk.com.elridex.spmobile.sptraderprohd.callbacks.ChartLifecycleListener;
import hk.com.elridex.spmobile.sptraderprohd.callbacks.ChartRangeListener;
import hk.com.elridex.spmobile.sptraderprohd.callbacks.IndicatorListener;
import hk.com.elridex.spmobile.sptraderprohd.callbacks.TickerListener;
import hk.com.elridex.spmobile.sptraderprohd.chart.ixvevio.ChartDataCallback;
import hk.com.elridex.spmobile.sptraderprohd.chart.ixvevio.data.PriceBar;
import hk.com.elridex.spmobile.sptraderprohd.chart.ixvevio.data.PriceSeries;
import hk.com.elridex.spmobile.sptraderprohd.common.BaseFragment;
import hk.com.elridex.spmobile.sptraderprohd.util.UiHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Controller of the candle and volume charts: loads the product's bars as the candle chart's
 * points, keeps the last bar live from deal ticks, and passes settings, range, state and the current
 * indicator values on to the menu, the summary and the chart listeners.
 */
public class SPChartControllerFragment extends BaseFragment implements ChartSettingsListener, ChartFragmentListener, IndicatorListener, TickerListener {

    /** Line colours of the three periods (5, 10, 20), as on the multi-pane chart. */
    private static final int[] LINE_COLORS = {UiHelper.colorPinkRed, UiHelper.colorPurple200, Color.YELLOW};
    private static final int[] PERIODS = {5, 10, 20};

    private View candleChart;
    private View volumeChart;
    private boolean volumeChartVisible = true;
    private boolean fullScreen = true;
    private int maxDataPoints = Integer.MAX_VALUE;

    private String productCode;
    private ChartInterval period;
    private ChartRange dateRange;
    private int priceMode;

    /** The loaded bars, newest last; null until a load succeeds. */
    private PriceSeries series;
    private final DataAdapter<Date, Double> candleData = new DataAdapter<>();

    private final List<ChartLifecycleListener> chartListeners = new ArrayList<>();
    private final List<ChartSettingsListener> settingsListeners = new ArrayList<>();
    private final List<ChartRangeListener> rangeListeners = new ArrayList<>();
    private final List<ChartStateListener> stateListeners = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_chart, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Posted, so the hosting screen has handed over its charts and product first.
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                reloadChart();
            }
        });
    }

    public void setCandleChart(View candleChart) {
        this.candleChart = candleChart;
    }

    public void setVolumeChart(View volumeChart) {
        this.volumeChart = volumeChart;
    }

    public void setVolumeChartVisible(boolean volumeChartVisible) {
        this.volumeChartVisible = volumeChartVisible;
    }

    public void setMaxDataPoints(int maxDataPoints) {
        this.maxDataPoints = maxDataPoints;
    }

    /**
     * A chart that is not full screen (the one under the teletext) shows one day.
     */
    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public void initChart() {
        if (volumeChart != null) {
            volumeChart.setVisibility(volumeChartVisible ? View.VISIBLE : View.GONE);
        }
        if (candleChart != null) {
            candleChart.setVisibility(View.VISIBLE);
        }
    }

    public void addChartListener(ChartLifecycleListener listener) {
        if (!chartListeners.contains(listener)) chartListeners.add(listener);
    }

    public void removeChartListener(ChartLifecycleListener listener) {
        chartListeners.remove(listener);
    }

    public void addSettingsListener(ChartSettingsListener listener) {
        if (!settingsListeners.contains(listener)) settingsListeners.add(listener);
    }

    /**
     * Takes any listener, since screens unregister each of their fragments here.
     */
    public void removeSettingsListener(Object listener) {
        settingsListeners.remove(listener);
    }

    public void addRangeListener(ChartRangeListener listener) {
        if (!rangeListeners.contains(listener)) rangeListeners.add(listener);
    }

    public void addStateListener(ChartStateListener listener) {
        if (!stateListeners.contains(listener)) stateListeners.add(listener);
    }

    /**
     * The menu hears of each load and of changed settings.
     */
    public void addTaMenu(SPChartTechicalAnalysisMenuFragment menu) {
        addChartListener(menu);
        addSettingsListener(menu);
    }

    public void removeTaMenu(SPChartTechicalAnalysisMenuFragment menu) {
        removeChartListener(menu);
        removeSettingsListener(menu);
    }

    /**
     * Loads the product's bars with the stored interval and range. Nothing happens without a
     * product or while a load is running.
     */
    public void reloadChart() {
        period = apiApplication.getAppSettings().getChartInterval("ChartPeriod");
        dateRange = apiApplication.getAppSettings().getChartRange("ChartDateRange");
        load();
    }

    private synchronized void load() {
        if (productCode == null || loading) {
            return;
        }
        TProduct product = apiProxyWrapper.getApiProxy().getProductCache().getProduct(productCode, false);
        // Default price mode, used when the product is not in the cache.
        priceMode = product != null ? product.PriceMode : 3;
        loading = true;
        final String code = productCode;
        apiApplication.getChartDataLoader().loadChartData(this, code, period, !fullScreen, dateRange, priceMode,
                new ChartDataCallback() {
                    @Override
                    public void onChartData(final PriceSeries priceSeries, Exception e) {
                        getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                onLoaded(code, priceSeries);
                            }
                        });
                    }
                });
    }

    /**
     * Keeps the newest maxDataPoints bars as the candle chart's points. Listeners get onShow2 for a
     * series and onHide2 for a failed load; a series of a product switched away from meanwhile
     * is dropped.
     */
    private synchronized void onLoaded(String code, PriceSeries priceSeries) {
        loading = false;
        if (!StringUtils.equals(code, productCode)) {
            load();
            return;
        }
        series = null;
        candleData.clear();
        if (priceSeries != null) {
            series = new PriceSeries();
            for (int i = Math.max(0, priceSeries.size() - maxDataPoints); i < priceSeries.size(); i++) {
                addBar(priceSeries.get(i));
            }
        }
        for (ChartLifecycleListener listener : new ArrayList<>(chartListeners)) {
            if (series == null) listener.onHide2();
            else listener.onShow2();
        }
        for (ChartStateListener listener : stateListeners) {
            listener.onChartUpdated();
        }
    }

    private void addBar(PriceBar bar) {
        series.addBar(bar);
        candleData.add(candlePoint(bar));
    }

    private static MultiValueDataPoint<Date, Double> candlePoint(PriceBar bar) {
        return new MultiValueDataPoint<>(bar.getTime(), bar.getOpen(), bar.getHigh(), bar.getLow(), bar.getClose());
    }

    /**
     * Only deals (sources 1 and 20) of the shown product move the chart. A tick in the last bar's
     * interval updates that bar; a later one starts a new bar.
     */
    @Override
    public synchronized void onTickerData(TTickerData data) {
        if (loading || series == null || period == null) return;
        if (data.DealSrc != 1 && data.DealSrc != 20) return;
        if (!StringUtils.equals(data.ProdCode, productCode)) return;

        long seconds = period.getSeconds();
        Date time = new Date(data.TickerTime / seconds * seconds * 1000L);
        PriceBar last = series.getLast();
        if (last != null && time.getTime() < last.getTime().getTime()) return;
        if (last != null && time.getTime() == last.getTime().getTime()) {
            last.setHigh(Math.max(last.getHigh(), data.Price));
            last.setLow(Math.min(last.getLow(), data.Price));
            last.setClose(data.Price);
            last.setVolume(last.getVolume() + data.Qty);
            candleData.set(candleData.size() - 1, candlePoint(last));
        } else {
            addBar(new PriceBar(time, data.Price, data.Price, data.Price, data.Price, data.Qty));
        }

        if (getRefreshUIThrottle(productCode).tryAcquire(200L)) {
            refreshIndicators();
        }
    }

    /**
     * Shows the indicator that the settings turn on, as the menu does: the last one on in the
     * order SMA, EMA, WMA, Bollinger, SAR wins.
     */
    private void refreshIndicators() {
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                boolean shown = false;
                if (apiApplication.getAppSettings().getBoolean("ShowSMA", false)) { showSmaIndicators(); shown = true; }
                if (apiApplication.getAppSettings().getBoolean("ShowEMA", false)) { showEmaIndicators(); shown = true; }
                if (apiApplication.getAppSettings().getBoolean("ShowWMA", false)) { showWmaIndicators(); shown = true; }
                if (apiApplication.getAppSettings().getBoolean("ShowBollinger", false)) { showBollingerIndicators(); shown = true; }
                if (apiApplication.getAppSettings().getBoolean("ShowSar", false)) { showSarIndicators(); shown = true; }
                if (!shown) resetIndicators();
            }
        });
    }

    private void resetIndicators() {
        for (ChartRangeListener listener : rangeListeners) {
            listener.onReset();
        }
    }

    /** The newest value of each period, NaN while the series is too short. */
    private double[] lastSmas() {
        double[] values = new double[PERIODS.length];
        for (int p = 0; p < PERIODS.length; p++) {
            List<DataPoint<Date, Double>> smas = new MovingAverageIndicator(PERIODS[p]).computeSma(candles());
            values[p] = smas == null || smas.isEmpty() ? Double.NaN : smas.get(smas.size() - 1).getY();
        }
        return values;
    }

    private double[] lastEmas() {
        double[] values = new double[PERIODS.length];
        for (int p = 0; p < PERIODS.length; p++) {
            EmaIndicator ema = new EmaIndicator(PERIODS[p]);
            values[p] = Double.NaN;
            for (int i = 0; series != null && i < series.size(); i++) {
                values[p] = ema.update(series.get(i).typicalPrice(), true);
            }
        }
        return values;
    }

    private double[] lastWmas() {
        double[] values = new double[PERIODS.length];
        for (int p = 0; p < PERIODS.length; p++) {
            WeightedMovingAverage wma = new WeightedMovingAverage(PERIODS[p]);
            values[p] = Double.NaN;
            for (int i = 0; series != null && i < series.size(); i++) {
                values[p] = wma.push(series.get(i).typicalPrice(), true);
            }
        }
        return values;
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private List<MultiValueDataPoint<Date, Double>> candles() {
        return (List) candleData;
    }

    @Override
    public void showSmaIndicators() {
        double[] smas = lastSmas();
        for (ChartRangeListener listener : rangeListeners) {
            listener.onSelectRange(LINE_COLORS[0], LINE_COLORS[1], LINE_COLORS[2]);
            listener.onScaleRange(smas[0], smas[1], smas[2]);
        }
    }

    @Override
    public void hideSmaIndicators() {
        refreshIndicators();
    }

    @Override
    public void showEmaIndicators() {
        double[] emas = lastEmas();
        for (ChartRangeListener listener : rangeListeners) {
            listener.onPanRange(LINE_COLORS[0], LINE_COLORS[1], LINE_COLORS[2]);
            listener.onPan(emas[0], emas[1], emas[2]);
        }
    }

    @Override
    public void hideEmaIndicators() {
        refreshIndicators();
    }

    @Override
    public void showWmaIndicators() {
        double[] wmas = lastWmas();
        for (ChartRangeListener listener : rangeListeners) {
            listener.onZoomRange(LINE_COLORS[0], LINE_COLORS[1], LINE_COLORS[2]);
            listener.onZoom(wmas[0], wmas[1], wmas[2]);
        }
    }

    @Override
    public void hideWmaIndicators() {
        refreshIndicators();
    }

    /**
     * Bollinger bands of 20 bars at two deviations, on the newest bar.
     */
    @Override
    public void showBollingerIndicators() {
        BollingerBands.BandPoints bands = candleData.isEmpty() ? null
                : new BollingerBands(20, 2).computeBands(candleData, candleData.size() - 1, true);
        for (ChartRangeListener listener : rangeListeners) {
            listener.onTiltRange(LINE_COLORS[0], LINE_COLORS[1], LINE_COLORS[2]);
            if (bands == null) listener.onTilt(Double.NaN, Double.NaN, Double.NaN);
            else listener.onTilt(bands.getUpper().getY(), bands.getMiddle().getY(), bands.getLower().getY());
        }
    }

    @Override
    public void hideBollingerIndicators() {
        refreshIndicators();
    }

    /**
     * Parabolic SAR with step 0.02 up to 0.2, run over the loaded bars.
     */
    @Override
    public void showSarIndicators() {
        ParabolicSarIndicator sar = new ParabolicSarIndicator(new XyDataSeries<>(Date.class, Double.class), 0.02, 0.2);
        for (int i = 0; series != null && i < series.size(); i++) {
            if (i == 0) sar.seedFirst(series.get(0));
            else sar.advance(series.get(i - 1), series.get(i), true);
        }
        double value = series == null || series.isEmpty() ? Double.NaN : sar.getLatestSar();
        for (ChartRangeListener listener : rangeListeners) {
            listener.onSelect(UiHelper.colorGrey100);
            listener.onScale(value);
        }
    }

    @Override
    public void hideSarIndicators() {
        refreshIndicators();
    }

    /**
     * A chart coming back shows the current indicator values again.
     */
    @Override
    public void onChartAttached(ChartFragment chartFragment) {
        refreshIndicators();
    }

    @Override
    public void onChartDetached(ChartFragment chartFragment) {
    }

    /**
     * The summary's play button, as on the multi-pane chart: redraw resets the state listeners;
     * otherwise the indicator values are shown again and the listeners told of the update. The
     * menu hears of it too.
     */
    @Override
    public void onSettingChanged(boolean redraw) {
        for (ChartSettingsListener listener : settingsListeners) {
            listener.onSettingChanged(redraw);
        }
        if (!redraw) {
            refreshIndicators();
        }
        for (ChartStateListener listener : stateListeners) {
            if (redraw) listener.onChartReset();
            else listener.onChartUpdated();
        }
    }

    /**
     * A new interval or range reloads the chart; the same pair changes nothing.
     */
    @Override
    public void onRangeChanged(ChartInterval interval, ChartRange range) {
        if (this.period == interval && this.dateRange == range) {
            return;
        }
        this.period = interval;
        this.dateRange = range;
        for (ChartSettingsListener listener : settingsListeners) {
            listener.onRangeChanged(interval, range);
        }
        load();
    }
}
