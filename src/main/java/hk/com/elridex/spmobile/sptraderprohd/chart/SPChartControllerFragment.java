package hk.com.elridex.spmobile.sptraderprohd.chart;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bsgroup.android.elridex.bssptraderprohd.R;
import com.ixvevio.charting.model.dataSeries.XyDataSeries;
import com.rentavan.charts.Chart;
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
 * Controller of the candle and volume charts: loads the product's bars as the candle and volume
 * charts' points, keeps the last bar live from deal ticks, puts the lines of the indicator shown on
 * the candle chart, and passes settings, range, state and the current indicator values on to the
 * menu, the summary and the chart listeners.
 */
public class SPChartControllerFragment extends BaseFragment implements ChartSettingsListener, ChartFragmentListener, IndicatorListener, TickerListener {

    /** Line colours of the three periods (5, 10, 20), as on the multi-pane chart. */
    private static final int[] LINE_COLORS = {UiHelper.colorPinkRed, UiHelper.colorPurple200, Color.YELLOW};
    private static final int[] PERIODS = {5, 10, 20};

    private Chart candleChart;
    private Chart volumeChart;
    private boolean volumeChartVisible = true;
    private boolean fullScreen = true;
    private int maxDataPoints = Integer.MAX_VALUE;

    private String productCode;
    private ChartInterval period;
    private ChartRange dateRange;
    private int priceMode;
    /** The interval and range of the running load. */
    private ChartInterval loadPeriod;
    private ChartRange loadRange;

    /** The loaded bars, newest last; null until a load succeeds. */
    private PriceSeries series;
    private final DataAdapter<Date, Double> candleData = new DataAdapter<>();
    private final DataAdapter<Date, Double> volumeData = new DataAdapter<>();
    /** The indicator lines on the candle chart. */
    private final List<DataAdapter<Date, Double>> lines = new ArrayList<>();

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

    public void setCandleChart(Chart candleChart) {
        this.candleChart = candleChart;
        candleChart.addSeries(candleData);
    }

    public void setVolumeChart(Chart volumeChart) {
        this.volumeChart = volumeChart;
        volumeChart.addSeries(volumeData);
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
        loadPeriod = period;
        loadRange = dateRange;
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
     * Keeps the newest maxDataPoints bars as the charts' points and brings the indicator values up
     * to date. Listeners get onShow2 for a series and onHide2 for a failed load; a series of a
     * product, interval or range switched away from meanwhile is dropped.
     */
    private synchronized void onLoaded(String code, PriceSeries priceSeries) {
        loading = false;
        if (!StringUtils.equals(code, productCode) || loadPeriod != period || loadRange != dateRange) {
            load();
            return;
        }
        series = null;
        candleData.clear();
        volumeData.clear();
        if (priceSeries != null) {
            series = new PriceSeries();
            for (int i = Math.max(0, priceSeries.size() - maxDataPoints); i < priceSeries.size(); i++) {
                addBar(priceSeries.get(i));
            }
        }
        refreshIndicators();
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
        volumeData.add(volumePoint(bar));
    }

    private static MultiValueDataPoint<Date, Double> candlePoint(PriceBar bar) {
        return new MultiValueDataPoint<>(bar.getTime(), bar.getOpen(), bar.getHigh(), bar.getLow(), bar.getClose());
    }

    private static DataPoint<Date, Double> volumePoint(PriceBar bar) {
        return new DataPoint<>(bar.getTime(), (double) bar.getVolume());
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
            volumeData.set(volumeData.size() - 1, volumePoint(last));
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
        setLines(new ArrayList<DataAdapter<Date, Double>>());
        for (ChartRangeListener listener : rangeListeners) {
            listener.onReset();
        }
    }

    /** The candle chart shows these lines in place of the last ones. */
    private void setLines(List<DataAdapter<Date, Double>> newLines) {
        for (DataAdapter<Date, Double> line : lines) {
            candleChart.removeSeries(line);
        }
        lines.clear();
        lines.addAll(newLines);
        for (DataAdapter<Date, Double> line : lines) {
            candleChart.addSeries(line);
        }
    }

    /**
     * Puts the lines on the candle chart and gives the newest value of each, NaN while a line is
     * empty; with no bars it clears the lines and values and gives null.
     */
    private double[] showLines(List<DataAdapter<Date, Double>> newLines) {
        if (series == null || series.isEmpty()) {
            resetIndicators();
            return null;
        }
        setLines(newLines);
        double[] values = new double[newLines.size()];
        for (int i = 0; i < values.length; i++) {
            DataAdapter<Date, Double> line = newLines.get(i);
            values[i] = line.isEmpty() ? Double.NaN : line.get(line.size() - 1).getY();
        }
        return values;
    }

    private static DataAdapter<Date, Double> line(List<DataPoint<Date, Double>> points) {
        DataAdapter<Date, Double> line = new DataAdapter<>();
        if (points != null) line.addAll(points);
        return line;
    }

    /** The line of each period, empty while the series is too short. */
    private List<DataAdapter<Date, Double>> smaLines() {
        List<DataAdapter<Date, Double>> smaLines = new ArrayList<>();
        for (int period : PERIODS) {
            smaLines.add(line(new MovingAverageIndicator(period).computeSma(candles())));
        }
        return smaLines;
    }

    private List<DataAdapter<Date, Double>> emaLines() {
        List<DataAdapter<Date, Double>> emaLines = new ArrayList<>();
        for (int period : PERIODS) {
            EmaIndicator ema = new EmaIndicator(period);
            DataAdapter<Date, Double> line = new DataAdapter<>();
            for (int i = 0; series != null && i < series.size(); i++) {
                line.add(new DataPoint<>(series.get(i).getTime(), ema.update(series.get(i).typicalPrice(), true)));
            }
            emaLines.add(line);
        }
        return emaLines;
    }

    private List<DataAdapter<Date, Double>> wmaLines() {
        List<DataAdapter<Date, Double>> wmaLines = new ArrayList<>();
        for (int period : PERIODS) {
            WeightedMovingAverage wma = new WeightedMovingAverage(period);
            DataAdapter<Date, Double> line = new DataAdapter<>();
            for (int i = 0; series != null && i < series.size(); i++) {
                line.add(new DataPoint<>(series.get(i).getTime(), wma.push(series.get(i).typicalPrice(), true)));
            }
            wmaLines.add(line);
        }
        return wmaLines;
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private List<MultiValueDataPoint<Date, Double>> candles() {
        return (List) candleData;
    }

    @Override
    public void showSmaIndicators() {
        double[] smas = showLines(smaLines());
        if (smas == null) return;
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
        double[] emas = showLines(emaLines());
        if (emas == null) return;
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
        double[] wmas = showLines(wmaLines());
        if (wmas == null) return;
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
     * Bollinger bands of 20 bars at two deviations: the upper, middle and lower lines.
     */
    @Override
    public void showBollingerIndicators() {
        BollingerBands bands = new BollingerBands(20, 2);
        for (int i = 19; i < candleData.size(); i++) {
            bands.computeBands(candleData, i, true);
        }
        List<DataAdapter<Date, Double>> bandLines = new ArrayList<>();
        bandLines.add(line(bands.getUpperBands()));
        bandLines.add(line(bands.getMiddleBands()));
        bandLines.add(line(bands.getLowerBands()));
        double[] values = showLines(bandLines);
        if (values == null) return;
        for (ChartRangeListener listener : rangeListeners) {
            listener.onTiltRange(LINE_COLORS[0], LINE_COLORS[1], LINE_COLORS[2]);
            listener.onTilt(values[0], values[1], values[2]);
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
        DataAdapter<Date, Double> line = new DataAdapter<>();
        for (int i = 0; series != null && i < series.size(); i++) {
            if (i == 0) sar.seedFirst(series.get(0));
            else sar.advance(series.get(i - 1), series.get(i), true);
            line.add(new DataPoint<>(series.get(i).getTime(), sar.getLatestSar()));
        }
        List<DataAdapter<Date, Double>> sarLines = new ArrayList<>();
        sarLines.add(line);
        double[] values = showLines(sarLines);
        if (values == null) return;
        for (ChartRangeListener listener : rangeListeners) {
            listener.onSelect(UiHelper.colorGrey100);
            listener.onScale(values[0]);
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
