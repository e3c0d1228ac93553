/*
 * Shows a product's price history as four stacked chart surfaces (candles with overlay indicators,
 * MACD, RSI and volume) and keeps them current from live ticks. loadChart clears the surfaces and
 * asks the application's chart data loader for a PriceSeries. On the fragment's handler it then
 * builds one pane object per surface, each owning its own axes, series and annotations, and
 * attaches them. Each pane seeds its indicator objects from the full history. onTickerUpdate folds
 * a tick into the last bar or a new bar, and updateBar pushes that change through the same
 * indicator objects, so live values continue from the seeded ones. Ticks are dropped while a load
 * is in flight, and scrolling away from the newest bar is tracked in scrolledBack, reported to
 * settings listeners, and stops new bars from shifting the view.
 */
package hk.com.elridex.spmobile.sptraderprohd.chart.ixvevio;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bsgroup.android.elridex.bssptraderprohd.R;
import com.ixvevio.charting.ClipMode;
import com.ixvevio.charting.ClipModeTarget;
import com.ixvevio.charting.Direction2D;
import com.ixvevio.charting.model.AnnotationCollection;
import com.ixvevio.charting.model.RenderableSeriesCollection;
import com.ixvevio.charting.model.dataSeries.OhlcDataSeries;
import com.ixvevio.charting.model.dataSeries.XyDataSeries;
import com.ixvevio.charting.model.dataSeries.XyyDataSeries;
import com.ixvevio.charting.modifiers.AxisDragModifierBase;
import com.ixvevio.charting.modifiers.GestureModifierBase;
import com.ixvevio.charting.modifiers.ModifierGroup;
import com.ixvevio.charting.numerics.labelProviders.LabelProviderBase;
import com.ixvevio.charting.visuals.IxveVioSurface;
import com.ixvevio.charting.visuals.annotations.AnnotationCoordinateMode;
import com.ixvevio.charting.visuals.annotations.AnnotationLabel;
import com.ixvevio.charting.visuals.annotations.HorizontalLineAnnotation;
import com.ixvevio.charting.visuals.annotations.LabelPlacement;
import com.ixvevio.charting.visuals.annotations.VerticalLineAnnotation;
import com.ixvevio.charting.visuals.axes.AutoRange;
import com.ixvevio.charting.visuals.axes.AxisAlignment;
import com.ixvevio.charting.visuals.axes.AxisTitleOrientation;
import com.ixvevio.charting.visuals.axes.AxisTitlePlacement;
import com.ixvevio.charting.visuals.axes.CategoryDateAxis;
import com.ixvevio.charting.visuals.axes.IAxisCore;
import com.ixvevio.charting.visuals.axes.NumericAxis;
import com.ixvevio.charting.visuals.axes.VisibleRangeChangeListener;
import com.ixvevio.charting.visuals.pointmarkers.EllipsePointMarker;
import com.ixvevio.charting.visuals.renderableSeries.BaseRenderableSeries;
import com.ixvevio.charting.visuals.synchronization.IxveVioVerticalGroup;
import com.ixvevio.core.common.Func1;
import com.ixvevio.core.utility.ListUtil;
import com.ixvevio.data.model.DoubleRange;
import com.ixvevio.data.model.IRange;
import com.ixvevio.extensions.builders.AxisBuilder;
import com.ixvevio.extensions.builders.IxveVioBuilder;
import com.ixvevio.extensions.builders.base.FontStyleBuilder;

import hk.com.elridex.pojo.price.TProduct;
import hk.com.elridex.pojo.price.TTickerData;
import hk.com.elridex.spapi.CommonUtilsWrapper;
import hk.com.elridex.spapi.util.SPLog;
import hk.com.elridex.spmobile.sptraderprohd.ApiApplication;
import hk.com.elridex.spmobile.sptraderprohd.callbacks.ChartLifecycleListener;
import hk.com.elridex.spmobile.sptraderprohd.chart.ChartInterval;
import hk.com.elridex.spmobile.sptraderprohd.chart.ChartRange;
import hk.com.elridex.spmobile.sptraderprohd.chart.ChartSettingsListener;
import hk.com.elridex.spmobile.sptraderprohd.chart.EmaIndicator;
import hk.com.elridex.spmobile.sptraderprohd.chart.ParabolicSarIndicator;
import hk.com.elridex.spmobile.sptraderprohd.chart.WeightedMovingAverage;
import hk.com.elridex.spmobile.sptraderprohd.chart.ixvevio.data.PriceBar;
import hk.com.elridex.spmobile.sptraderprohd.chart.ixvevio.data.PriceSeries;
import hk.com.elridex.spmobile.sptraderprohd.chart.ixvevio.data.RsiCalculator;
import hk.com.elridex.spmobile.sptraderprohd.chart.ixvevio.IxveVioProviders.BandSeriesInfoProvider;
import hk.com.elridex.spmobile.sptraderprohd.chart.ixvevio.IxveVioProviders.CategoryDateLabelProvider;
import hk.com.elridex.spmobile.sptraderprohd.chart.ixvevio.IxveVioProviders.ColumnColorPaletteProvider;
import hk.com.elridex.spmobile.sptraderprohd.chart.ixvevio.IxveVioProviders.EmptyLabelProvider;
import hk.com.elridex.spmobile.sptraderprohd.chart.ixvevio.IxveVioProviders.NumericLabelProvider;
import hk.com.elridex.spmobile.sptraderprohd.chart.ixvevio.IxveVioProviders.OhlcColorPaletteProvider;
import hk.com.elridex.spmobile.sptraderprohd.chart.ixvevio.IxveVioProviders.OhlcSeriesInfoProvider;
import hk.com.elridex.spmobile.sptraderprohd.chart.ixvevio.IxveVioProviders.PrefixedLabelProvider;
import hk.com.elridex.spmobile.sptraderprohd.chart.ixvevio.IxveVioProviders.XySeriesInfoProvider;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextKey;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextRegistry;
import hk.com.elridex.spmobile.sptraderprohd.util.UiHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * chartBuilder, apiApplication, apiProxyWrapper, getHandler and getRefreshUIThrottle are not
 * declared in this class, so they come from ChartFragment2 or its ancestors.
 */
public class SPMultiPaneStockChartsFragment extends ChartFragment2 {
    public static final String TAG = SPMultiPaneStockChartsFragment.class.getName();

    public SPMultiPaneStockChartsFragment() {
    }

    /**
     * Set by the first loadChart so that indicator visibility is applied there once; onResume
     * applies it again on every resume regardless of this flag.
     */
    private boolean initialized;
    // view
    IxveVioSurface priceChart;
    /**
     * The MACD, RSI and volume surfaces sit below the price surface; applyIndicatorVisibility may
     * hide the MACD and RSI ones.
     */
    IxveVioSurface macdChart;
    IxveVioSurface rsiChart;
    IxveVioSurface volumeChart;
    private TextView titleTextView;
    /**
     * True while the price pane's visible X range no longer ends at the newest bar. While it is
     * true, a new bar does not shift the view. loadChart and scrollToLatest reset it to false.
     */
    private boolean scrolledBack;
    /**
     * Gate checked by onTickerUpdate. loadChart turns it off before clearing the series and the
     * load callback turns it back on after the new panes are attached, so ticks cannot touch
     * half-replaced series.
     */
    private boolean liveUpdatesEnabled;
    /**
     * Receive onShow2 or onHide2 after each load and onRefresh on a confirmed single tap;
     * addLifecycleListener ignores an instance already present.
     */
    private List<ChartLifecycleListener> lifecycleListeners = new ArrayList<>();
    /**
     * Told the new scrolledBack value each time it flips; duplicates are ignored on add.
     */
    private List<ChartSettingsListener> settingListeners = new ArrayList<>();
    /**
     * Product code, interval and range from the latest loadChart call; refreshProductInfo looks up
     * the product by this code, and onTickerUpdate uses the interval's seconds to size the bars it
     * snaps ticks into.
     */
    private String productCode;
    private ChartInterval interval;
    private ChartRange range;
    /**
     * When true, applyIndicatorVisibility hides RSI and MACD whatever the preferences say; it
     * takes effect only on the next call to that method.
     */
    private boolean hideIndicators;
    /**
     * False until the first load callback has run. attachPane uses it to choose between adding
     * axes to an empty surface and only swapping series on one that already has axes.
     */
    private boolean chartLoaded;
    /**
     * Current price pane. It is null from the start of loadChart until the callback has attached
     * the new panes, and updateBar returns early while it is null.
     */
    public PricePane pricePane;
    /**
     * This single range object is handed to the X axis of every pane in attachPane.
     */
    private final DoubleRange visibleRange = new DoubleRange();

    /**
     * Bars from the latest completed load. Live ticks mutate its last bar or add new ones. It is
     * null during a load and also after a load that returned no series.
     */
    private PriceSeries priceSeries;
    private MacdPane macdPane;
    private RsiPane rsiPane;
    private VolumePane volumePane;
    /**
     * Details of the latest accepted tick, written by onTickerUpdate; the time is stored in
     * milliseconds.
     */
    private long tickerTimeMs;
    private long lastVolume;
    private double lastPrice;
    private int lastQty;
    /**
     * Set from the product cache by refreshProductInfo. The load callback then replaces decInPrice
     * with the series precision, and both values are passed to every pane for price formatting.
     */
    private int decInPrice;
    private int tickSize;

    /**
     * Each surface is added to this group once, on its first attach.
     */
    private final IxveVioVerticalGroup verticalGroup = new IxveVioVerticalGroup();

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_ixvevio;
    }

    @Override
    protected void setupView(View v) {
        // Live updates stay off until a load has completed, because no series exist yet for
        // onTickerUpdate to update.
        setLiveUpdatesEnabled(false);
        priceChart = (IxveVioSurface) v.findViewById(R.id.priceChart);
        macdChart = (IxveVioSurface) v.findViewById(R.id.macdChart);
        rsiChart = (IxveVioSurface) v.findViewById(R.id.rsiChart);
        volumeChart = (IxveVioSurface) v.findViewById(R.id.volumeChart);
        titleTextView = (TextView) v.findViewById(R.id.titleTextView);

        // Every surface gets its own modifier group built the same way.
        addChartModifiers(priceChart, true);
        addChartModifiers(macdChart, false);
        addChartModifiers(rsiChart, false);
        addChartModifiers(volumeChart, false);

    }

    /**
     * Builds the gesture set for one surface. The tap modifier comes first. X-axis drag pans and
     * is clipped at the data range, Y-axis drag pans freely, pinch zooms both directions, and
     * zoom-pan moves X only, clipped at the extents with Y zoomed to its extents. A rollover
     * modifier comes last. Every group uses the same motion-event group name, "SharedEventGroup",
     * and each modifier is set to receive events already handled by another.
     */
    private void addChartModifiers(IxveVioSurface chartSurface, boolean full) {

        ModifierGroup modifierGroup = chartBuilder.newModifierGroup()
                .withMotionEventsGroup("SharedEventGroup")
                .withReceiveHandledEvents(true)

                .withModifier(new TapModifier())
                .withReceiveHandledEvents(true)

                .withXAxisDragModifier()
                .withReceiveHandledEvents(true)
                .withDragMode(AxisDragModifierBase.AxisDragMode.Pan)
                .withClipModeX(ClipMode.ClipAtExtents)
                .withClipModeTargetX(ClipModeTarget.DataRange)
                .build()

                .withYAxisDragModifier()
                .withReceiveHandledEvents(true)
                .withDragMode(AxisDragModifierBase.AxisDragMode.Pan)
                .build()

                .withPinchZoomModifier()
                .withReceiveHandledEvents(true)
                .withXyDirection(Direction2D.XyDirection)
                .build()

                .withZoomPanModifier()
                .withReceiveHandledEvents(true)
                .withXyDirection(Direction2D.XDirection)
                .withClipModeX(ClipMode.ClipAtExtents)
                .withClipModeY(ClipMode.None)
                .withZoomExtentsY(true)
                .build()

                .withRolloverModifier().withReceiveHandledEvents(true).build()

                .build();

        chartSurface.getChartModifiers().add(modifierGroup);
    }

    /**
     * Synchronized with the other listener methods; an instance already registered is not added
     * again.
     */
    public synchronized void addSettingListener(ChartSettingsListener listener) {
        if (settingListeners.contains(listener)) return;
        settingListeners.add(listener);
    }

    public synchronized void setPricePane(PricePane pricePane) {
        this.pricePane = pricePane;
    }

    public synchronized void addLifecycleListener(ChartLifecycleListener listener) {
        if (lifecycleListeners.contains(listener)) return;
        lifecycleListeners.add(listener);
    }

    /**
     * titleTextView is assigned only in setupView, so this must not be called before the view is
     * set up.
     */
    public void setTitle(String title) {
        titleTextView.setText(title);
    }

    /**
     * force, range and maxBars are passed unchanged to the chart data loader; the method returns
     * at once and the panes are built later in the callback.
     */
    public synchronized void loadChart(String productCode,
                                       final ChartInterval interval,
                                       boolean force,
                                       final ChartRange range,
                                       final int maxBars) {
        // Turned off first so that ticks arriving while the old series are cleared and the new
        // data loads are dropped by onTickerUpdate.
        setLiveUpdatesEnabled(false);
        scrolledBack = false;
        this.productCode = productCode;
        this.interval = interval;
        this.range = range;

        // Done on the first load because applyIndicatorVisibility needs the surfaces found in
        // setupView.
        if (!initialized) {
            applyIndicatorVisibility();
            initialized = true;
        }

        // Removes the old renderable series and nulls priceSeries; nulling the pane as well makes
        // updateBar return early until new panes exist.
        clearSeries();
        setPricePane(null);

        apiApplication.getChartDataLoader().loadChartData(this, productCode, interval, force, range, maxBars, new ChartDataCallback() {
            @Override
            public void onChartData(final PriceSeries priceSeries, Exception ex) {
                // The activity is read when the data arrives, before the work is posted, and every
                // pane is built with that context.
                final Context context = SPMultiPaneStockChartsFragment.this.getActivity();
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // Assigned even when null, so after a failed load onTickerUpdate keeps
                        // returning early.
                        SPMultiPaneStockChartsFragment.this.priceSeries = priceSeries;
                        //update product
                        refreshProductInfo();
                        if (priceSeries != null) {
                            decInPrice = priceSeries.getPrecision();
                            // This local variable shadows the pricePane field. Its listener
                            // recomputes scrolledBack each time the price X axis changes its
                            // visible range.
                            PricePane pricePane = new PricePane(context, chartBuilder, priceSeries, apiApplication, decInPrice, tickSize,new VisibleRangeChangeListener() {
                                @Override
                                public void onVisibleRangeChanged(IAxisCore iAxisCore, IRange iRange, IRange iRange1, boolean b) {
                                    // Both the old and the new range must be present; any cast or
                                    // lookup failure is logged and leaves scrolledBack as it was.
                                    if (iRange != null && iRange1 != null) {
                                        try {

                                            DoubleRange oldRange = (DoubleRange) iRange;
                                            DoubleRange newRange = (DoubleRange) iRange1;
                                            boolean before = scrolledBack;
                                            // scrolled back when the view no longer ends at the latest bar
                                            if(oldRange.getMinAsDouble() <=0 && newRange.getMinAsDouble() <=0){
                                                scrolledBack =false;
                                            }else
                                                scrolledBack = Math.ceil(newRange.getMaxAsDouble()) != SPMultiPaneStockChartsFragment.this.priceSeries.size();
                                            // Listeners hear only about flips. The post runs later
                                            // and reads the field at that time, so it reports the
                                            // current value.
                                            if (scrolledBack != before) {
                                                SPMultiPaneStockChartsFragment.this.getHandler().post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        Iterator iterator = settingListeners.iterator();
                                                        while(iterator.hasNext()) {
                                                            ChartSettingsListener listener = (ChartSettingsListener)iterator.next();
                                                            listener.onSettingChanged(scrolledBack);
                                                        }
                                                    }
                                                });

                                            }
                                        } catch (Exception ex) {
                                            SPLog.e(TAG, "Exception: ", ex);
                                        }
                                    }
                                }
                            });

                            // These panes get no visible-range listener; only the price axis
                            // drives scrolledBack.
                            macdPane = new MacdPane(context, chartBuilder, priceSeries, apiApplication, decInPrice, tickSize);
                            rsiPane = new RsiPane(context, chartBuilder, priceSeries, apiApplication, decInPrice, tickSize);
                            volumePane = new VolumePane(context, chartBuilder, priceSeries, apiApplication, decInPrice, tickSize);
                            final PricePane newPricePane = pricePane;
                            // The price surface is attached as primary, which on reloads makes
                            // attachPane replace its X axis.
                            attachPane(priceChart, newPricePane, true);
                            attachPane(macdChart, macdPane, false);
                            attachPane(rsiChart, rsiPane, false);
                            attachPane(volumeChart, volumePane, false);

                            // Shows every bar: with 120 bars the visible range becomes 0..120. An
                            // empty series leaves the range untouched.
                            if (SPMultiPaneStockChartsFragment.this.priceSeries.size() > 0) {
                                pricePane.xAxis.getVisibleRange().setMinMaxDouble(0, SPMultiPaneStockChartsFragment.this.priceSeries.size());
                            }
                            // Published only after every pane is attached, so a concurrent
                            // updateBar never sees a half-built pane.
                            setPricePane(newPricePane);

                        }
                        // Listeners get onHide2 when the loader returned no series and onShow2
                        // otherwise.
                        for (ChartLifecycleListener l : lifecycleListeners) {
                            if (priceSeries == null) l.onHide2();
                            else l.onShow2();
                        }
                        // Set even when no series arrived, so every later load takes the replace
                        // path in attachPane. Live updates are re-enabled here.
                        chartLoaded = true;
                        setLiveUpdatesEnabled(true);
                    }
                });
            }
        });
    }

    /**
     * Only stores the flag; call applyIndicatorVisibility for it to take effect.
     */
    public void setHideIndicators(boolean hide) {
        this.hideIndicators = hide;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reapplies on every resume so that preference changes made elsewhere are picked up.
        applyIndicatorVisibility();
    }

    public synchronized void clearSettingListeners() {
        settingListeners.clear();
    }

    public synchronized void removeSettingListener(ChartSettingsListener listener) {
        settingListeners.remove(listener);
    }

    /**
     * Alias of addSettingListener, with the same duplicate check.
     */
    public void addSettingsListener(ChartSettingsListener listener) {
        addSettingListener(listener);
    }

    /**
     * Alias of removeSettingListener.
     */
    public void removeSettingsListener(ChartSettingsListener listener) {
        removeSettingListener(listener);
    }

    public synchronized void removeLifecycleListener(ChartLifecycleListener listener) {
        lifecycleListeners.remove(listener);
    }

    /**
     * Synchronized so that onTickerUpdate, which is synchronized on the same instance, sees a
     * consistent flag.
     */
    public synchronized void setLiveUpdatesEnabled(boolean flag) {
        liveUpdatesEnabled = flag;
    }

    public synchronized boolean isLiveUpdatesEnabled() {
        return liveUpdatesEnabled;
    }

    public synchronized PricePane getPricePane() {
        return pricePane;
    }

    /**
     * Holds what one chart surface needs: an X axis, a Y axis identified by axisId, an optional
     * title-only axis, and the series and annotation collections that attachPane moves onto the
     * surface.
     */
    private abstract static class PaneBase {
        public final String axisId;
        public final RenderableSeriesCollection renderableSeries;
        public final AnnotationCollection annotations;

        public final CategoryDateAxis xAxis;
        public final NumericAxis yAxis;
        public NumericAxis titleAxis;
        protected int precision;
        protected int tickSize;

        /**
         * Every series is clipped to the plot bounds before it is collected.
         */
        final void addSeries(BaseRenderableSeries rs) {
            rs.setClipToBounds(true);
            renderableSeries.add(rs);
        }

        protected PaneBase(Context context, IxveVioBuilder chartBuilder,
                           PriceSeries priceSeries, ApiApplication apiApplication,
                           String axisId, String yAxisTitle, String yAxisTickFormat,
                           boolean xAxisVisible, LabelProviderBase labelProvider,
                           int precision,
                           int tickSize,VisibleRangeChangeListener visibleRangeChangeListener) {
            this.axisId = axisId;
            this.renderableSeries = new RenderableSeriesCollection();
            this.annotations = new AnnotationCollection();
            this.precision = precision;
            this.tickSize = tickSize;

            // Only the price pane passes xAxisVisible as true, so the lower panes hide their date
            // labels but still share the range. Labels come from CategoryDateLabelProvider, built
            // over the bars and the application preferences.
            AxisBuilder.CategoryDateAxisBuilder xAxisBuilder = chartBuilder.newCategoryDateAxis()
                    .withVisibility(xAxisVisible ? View.VISIBLE : View.GONE);
            xAxisBuilder.withLabelProvider(new CategoryDateLabelProvider(priceSeries, apiApplication.getPreferences()));

            xAxis = xAxisBuilder.build();
            // Only the price pane supplies a listener.
            if(visibleRangeChangeListener != null)
                xAxis.setVisibleRangeChangeListener(visibleRangeChangeListener);

            // The Y axis always auto-ranges. The price pane gets denser ticks than the lower
            // panes: at most 8 auto ticks with 4 minors per major, against 4 and 2.
            AxisBuilder.NumericAxisBuilder yAxisBuilder = chartBuilder.newNumericAxis()
                    .withAxisId(axisId)
                    .withAutoRangeMode(AutoRange.Always)
                    .withDrawMinorGridLines(true)
                    .withDrawMajorGridLines(true)
                    .withMinorsPerMajor(xAxisVisible ? 4 : 2)
                    .withMaxAutoTicks(xAxisVisible ? 8 : 4) ;

            // A label provider takes precedence over a text format. The price pane uses
            // PrefixedLabelProvider and the volume pane NumericLabelProvider, while RSI uses the
            // format "0.#" and MACD "0.0#####".
            if (labelProvider != null) {
                yAxisBuilder.withLabelProvider(labelProvider);
            } else if (StringUtils.isNotEmpty(yAxisTickFormat)) {
                yAxisBuilder.withTextFormatting(yAxisTickFormat);
            }

            yAxis = yAxisBuilder.build();
            // Series with five or more decimals get a minimal zoom constraint of 0.00001 on the Y
            // axis.
            if (precision >= 5) yAxis.setMinimalZoomConstrain(0.00001);
            // The title is drawn by a separate left-aligned axis whose labels are empty, so it
            // shows only the rotated title text.
            if (StringUtils.isNotEmpty(yAxisTitle)) {
                try {
                    titleAxis = chartBuilder.newNumericAxis()
                            .withAxisAlignment(AxisAlignment.Left)
                            .withAxisTitle(yAxisTitle)
                            .withAxisTitleOrientation(AxisTitleOrientation.VerticalFlipped)
                            .withAxisTitlePlacement(AxisTitlePlacement.Inside)
                            .withAxisTitleMargin(0)
                            .withAxisTitleStyle(new FontStyleBuilder(context)
                                    .withTextSize(9)
                                    .withTextColor(UiHelper.colorGrey100)
                                    .build())
                            .withLabelProvider(new EmptyLabelProvider())
                            .build();
                } catch (Exception ex) {
                    // On failure titleAxis stays null, and attachPane skips adding it.
                    SPLog.e(TAG, "Exception", ex);
                }
            }
        }
    }

    /**
     * Fields are public because the fragment's updateBar reads and appends to them directly on
     * every tick.
     */
    public static class PricePane extends PaneBase {
        public OhlcDataSeries<Date, Double> candleSeries;
        public RsiCalculator avg5;
        public RsiCalculator avg10;
        public RsiCalculator avg20;
        public XyDataSeries<Date, Double> sma5Series;
        public BaseRenderableSeries sma5Renderable;
        public XyDataSeries<Date, Double> sma10Series;
        public BaseRenderableSeries sma10Renderable;
        public XyDataSeries<Date, Double> sma20Series;
        public BaseRenderableSeries sma20Renderable;

        public EmaIndicator ema5;
        public EmaIndicator ema10;
        public EmaIndicator ema20;
        public XyDataSeries<Date, Double> ema5Series;
        public BaseRenderableSeries ema5Renderable;
        public XyDataSeries<Date, Double> ema10Series;
        public BaseRenderableSeries ema10Renderable;
        public XyDataSeries<Date, Double> ema20Series;
        public BaseRenderableSeries ema20Renderable;

        public WeightedMovingAverage wma5;
        public WeightedMovingAverage wma10;
        public WeightedMovingAverage wma20;
        public XyDataSeries<Date, Double> wma5Series;
        public BaseRenderableSeries wma5Renderable;
        public XyDataSeries<Date, Double> wma10Series;
        public BaseRenderableSeries wma10Renderable;
        public XyDataSeries<Date, Double> wma20Series;
        public BaseRenderableSeries wma20Renderable;

        public XyDataSeries<Date, Double> bollUpperSeries;
        public BaseRenderableSeries bollUpperRenderable;
        /**
         * Latest upper, lower and middle values from the last updateBollinger call.
         */
        public double upperBand;
        public double lowerBand;
        public double middleBand;
        public XyDataSeries<Date, Double> bollLowerSeries;
        public BaseRenderableSeries bollLowerRenderable;
        public XyDataSeries<Date, Double> bollMiddleSeries;
        public BaseRenderableSeries bollMiddleRenderable;

        public ParabolicSarIndicator sar;
        public XyDataSeries<Date, Double> sarSeries;
        public BaseRenderableSeries sarRenderable;

        public AnnotationLabel lastPriceLabel;
        public HorizontalLineAnnotation lastPriceLine;

        /**
         * Maps bar time to volume. It is shared with the OHLC series-info provider and kept
         * current by the fragment's recordVolume.
         */
        private Map<Date, Long> volumeByDate = new HashMap<>();

        public PricePane(Context context, IxveVioBuilder chartBuilder,
                         PriceSeries priceSeries, ApiApplication apiApplication, int precision, int tickSize,VisibleRangeChangeListener listener) {
            // The price pane passes no title and no format, makes its X axis visible, and formats
            // Y labels with precision and tick size.
            super(context, chartBuilder, priceSeries, apiApplication,
                    "Prices",
                    null,
                    null,
                    true,
                    new PrefixedLabelProvider(precision, tickSize),
                    precision,
                    tickSize,listener);

            // Filled before the candle renderable is built, because the info provider gets this
            // map.
            for (PriceBar bar : priceSeries) {
                volumeByDate.put(bar.getTime(), bar.getVolume());
            }
            // All bars go into the candle series in one append of parallel lists.
            candleSeries = chartBuilder.newOhlcDataSeries(Date.class, Double.class).build();
            candleSeries.append(priceSeries.getDates(),
                    priceSeries.getOpens(),
                    priceSeries.getHighs(),
                    priceSeries.getLows(),
                    priceSeries.getCloses());

            addSeries(chartBuilder.newCandlestickSeries()
                    .withDataSeries(candleSeries)
                    .withYAxisId(axisId)
                    .withSeriesInfoProvider(new OhlcSeriesInfoProvider(apiApplication, volumeByDate, precision, tickSize))
                    .withPaletteProvider(new OhlcColorPaletteProvider(apiApplication, priceSeries))
                    .build());

            // SMA
            avg5 = new RsiCalculator(5);
            // These averaging objects are seeded by smoothSeries here and reused by
            // updateAverageSeries, so live SMA values continue from the seeded state.
            avg10 = new RsiCalculator(10);
            avg20 = new RsiCalculator(20);

            sma5Series = chartBuilder.newXyDataSeries(Date.class, Double.class).withSeriesName("SMA(5)").build();
            // Smoothed over typical prices rather than closes; the result is appended against the
            // same dates, one value per bar.
            sma5Series.append(priceSeries.getDates(), RsiCalculator.smoothSeries(priceSeries.getTypicalPrices(), avg5));
            sma5Renderable = chartBuilder.newLineSeries()
                    .withDataSeries(sma5Series)
                    .withStrokeStyle(UiHelper.colorPinkRed, 1f)
                    .withYAxisId(axisId)
                    .withSeriesInfoProvider(new XySeriesInfoProvider(apiApplication, true, precision, tickSize))
                    .build();
            addSeries(sma5Renderable);

            sma10Series = chartBuilder.newXyDataSeries(Date.class, Double.class).withSeriesName("SMA(10)").build();
            sma10Series.append(priceSeries.getDates(), RsiCalculator.smoothSeries(priceSeries.getTypicalPrices(), avg10));
            sma10Renderable = chartBuilder.newLineSeries()
                    .withDataSeries(sma10Series)
                    .withStrokeStyle(UiHelper.colorPurple200, 1f)
                    .withYAxisId(axisId)
                    .withSeriesInfoProvider(new XySeriesInfoProvider(apiApplication, true, precision, tickSize))
                    .build();
            addSeries(sma10Renderable);

            sma20Series = chartBuilder.newXyDataSeries(Date.class, Double.class).withSeriesName("SMA(20)").build();
            sma20Series.append(priceSeries.getDates(), RsiCalculator.smoothSeries(priceSeries.getTypicalPrices(), avg20));
            sma20Renderable = chartBuilder.newLineSeries()
                    .withDataSeries(sma20Series)
                    .withStrokeStyle(Color.YELLOW, 1f)
                    .withYAxisId(axisId)
                    .withSeriesInfoProvider(new XySeriesInfoProvider(apiApplication, true, precision, tickSize))
                    .build();
            addSeries(sma20Renderable);

            // EMA
            ema5 = new EmaIndicator(5);
            // EMA series start empty; seedEma fills them after their renderables are added.
            ema10 = new EmaIndicator(10);
            ema20 = new EmaIndicator(20);
            ema5Series = chartBuilder.newXyDataSeries(Date.class, Double.class).withSeriesName("EMA(5)").build();
            ema5Renderable = chartBuilder.newLineSeries()
                    .withDataSeries(ema5Series)
                    .withStrokeStyle(UiHelper.colorPinkRed, 1f)
                    .withYAxisId(axisId)
                    .withSeriesInfoProvider(new XySeriesInfoProvider(apiApplication, true, precision, tickSize))
                    .build();
            addSeries(ema5Renderable);

            ema10Series = chartBuilder.newXyDataSeries(Date.class, Double.class).withSeriesName("EMA(10)").build();
            ema10Renderable = chartBuilder.newLineSeries()
                    .withDataSeries(ema10Series)
                    .withStrokeStyle(UiHelper.colorPurple200, 1f)
                    .withYAxisId(axisId)
                    .withSeriesInfoProvider(new XySeriesInfoProvider(apiApplication, true, precision, tickSize))
                    .build();
            addSeries(ema10Renderable);

            ema20Series = chartBuilder.newXyDataSeries(Date.class, Double.class).withSeriesName("EMA(20)").build();
            ema20Renderable = chartBuilder.newLineSeries()
                    .withDataSeries(ema20Series)
                    .withStrokeStyle(Color.YELLOW, 1f)
                    .withYAxisId(axisId)
                    .withSeriesInfoProvider(new XySeriesInfoProvider(apiApplication, true, precision, tickSize))
                    .build();
            addSeries(ema20Renderable);
            // Every bar is fed as a new bar, so each EMA series ends with exactly one point per
            // bar.
            seedEma(priceSeries, 5, ema5Series, ema5);
            seedEma(priceSeries, 10, ema10Series, ema10);
            seedEma(priceSeries, 20, ema20Series, ema20);


            // Weighted Moving Average
            wma5 = new WeightedMovingAverage(5);
            // WMA series start empty and are filled by seedWma below.
            wma10 = new WeightedMovingAverage(10);
            wma20 = new WeightedMovingAverage(20);
            wma5Series = chartBuilder.newXyDataSeries(Date.class, Double.class).withSeriesName("WMA(5)").build();
            wma5Renderable = chartBuilder.newLineSeries()
                    .withDataSeries(wma5Series)
                    .withStrokeStyle(UiHelper.colorPinkRed, 1f)
                    .withYAxisId(axisId)
                    .withSeriesInfoProvider(new XySeriesInfoProvider(apiApplication, true, precision, tickSize))
                    .build();
            addSeries(wma5Renderable);

            wma10Series = chartBuilder.newXyDataSeries(Date.class, Double.class).withSeriesName("WMA(10)").build();
            wma10Renderable = chartBuilder.newLineSeries()
                    .withDataSeries(wma10Series)
                    .withStrokeStyle(UiHelper.colorPurple200, 1f)
                    .withYAxisId(axisId)
                    .withSeriesInfoProvider(new XySeriesInfoProvider(apiApplication, true, precision, tickSize))
                    .build();
            addSeries(wma10Renderable);

            wma20Series = chartBuilder.newXyDataSeries(Date.class, Double.class).withSeriesName("WMA(20)").build();
            wma20Renderable = chartBuilder.newLineSeries()
                    .withDataSeries(wma20Series)
                    .withStrokeStyle(Color.YELLOW, 1f)
                    .withYAxisId(axisId)
                    .withSeriesInfoProvider(new XySeriesInfoProvider(apiApplication, true, precision, tickSize))
                    .build();
            addSeries(wma20Renderable);


            // Bolinger Bands
            bollUpperSeries = chartBuilder.newXyDataSeries(Date.class, Double.class).withSeriesName("Bol(2.0)").build();
            bollUpperRenderable = chartBuilder.newLineSeries()
                    .withDataSeries(bollUpperSeries)
                    .withStrokeStyle(UiHelper.colorPinkRed, 1f)
                    .withYAxisId(axisId)
                    .withSeriesInfoProvider(new XySeriesInfoProvider(apiApplication, true, precision, tickSize))
                    .build();
            addSeries(bollUpperRenderable);

            bollLowerSeries = chartBuilder.newXyDataSeries(Date.class, Double.class).withSeriesName("Bol(-2.0)").build();
            bollLowerRenderable = chartBuilder.newLineSeries()
                    .withDataSeries(bollLowerSeries)
                    .withStrokeStyle(UiHelper.colorPinkRed, 1f)
                    .withYAxisId(axisId)
                    .withSeriesInfoProvider(new XySeriesInfoProvider(apiApplication, true, precision, tickSize))
                    .build();
            addSeries(bollLowerRenderable);

            // Middle band of the Bollinger set, named SMA(20).
            bollMiddleSeries = chartBuilder.newXyDataSeries(Date.class, Double.class).withSeriesName("SMA(20)").build();
            bollMiddleRenderable = chartBuilder.newLineSeries()
                    .withDataSeries(bollMiddleSeries)
                    .withStrokeStyle(Color.YELLOW, 1f)
                    .withYAxisId(axisId)
                    .withSeriesInfoProvider(new XySeriesInfoProvider(apiApplication, true, precision, tickSize))
                    .build();
            addSeries(bollMiddleRenderable);

            // Each WMA series stays empty if the series has no more bars than its period.
            seedWma(priceSeries, 5, wma5Series, wma5);
            seedWma(priceSeries, 10, wma10Series, wma10);
            seedWma(priceSeries, 20, wma20Series, wma20);
            // Bollinger over a 20-bar window at 2 standard deviations.
            seedBollinger(priceSeries, 20, 2);

            // sar
            sarSeries = chartBuilder.newXyDataSeries(Date.class, Double.class).withSeriesName("SAR(0.02, 0.2").build();
            // The indicator receives sarSeries in its constructor; no code in this class appends
            // to sarSeries, so its points come from the indicator's seedFirst and advance calls.
            sar = new ParabolicSarIndicator(sarSeries, 0.02, 0.2);
            sarRenderable = chartBuilder.newScatterSeries()
                    .withDataSeries(sarSeries)
                    .withStrokeStyle(UiHelper.colorGrey100, 1f)
                    .withYAxisId(axisId)
                    .withSeriesInfoProvider(new XySeriesInfoProvider(apiApplication, true, precision, tickSize))
                    .withPointMarker(chartBuilder.newPointMarker(new EllipsePointMarker())
                            .withSize(2, 2)
                            .withStroke(UiHelper.colorGrey100, 0.1f)
                            .withFill(UiHelper.colorGrey100)
                            .build())
                    .build();
            addSeries(sarRenderable);
            seedSar(priceSeries);

            // Annotations
            if (CollectionUtils.size(priceSeries.getAnnotations()) <= 8) {
                for (Annotation note : priceSeries.getAnnotations()) {
                    VerticalLineAnnotation ann = chartBuilder.newVerticalLineAnnotation()
                            .withCoordinateMode(AnnotationCoordinateMode.Absolute)
                            .withYAxisId(axisId)
                            .withX1(note.getTime())
                            .withStroke(1f, UiHelper.colorMagenta)
                            .build();
                    annotations.add(ann);
                }
            }

            // Draws the last-price line at the last bar's close with quantity 0, so the label has
            // no quantity prefix.
            updateLastPriceLine(chartBuilder, priceSeries.getLast(), 0);
        }

        /**
         * An empty series adds nothing. Bar 0 seeds the indicator, and each later bar advances it
         * from its predecessor as a new bar.
         */
        private void seedSar(PriceSeries priceSeries) {
            if (CollectionUtils.isEmpty(priceSeries)) return;
            for (int idx = 0; idx < priceSeries.size(); idx++) {
                if (idx == 0) {
                    PriceBar bar = priceSeries.get(0);
                    sar.seedFirst(bar);
                } else {
                    PriceBar prev = priceSeries.get(idx - 1);
                    PriceBar curr = priceSeries.get(idx);
                    updateSar(prev, curr, true);
                }
            }
        }

        /**
         * With fewer than window+1 bars (21 here) all three band series stay empty. Otherwise the
         * first window bars get NaN placeholders, which leave a gap in the line and keep point
         * indices aligned with bar indices, and bands are computed from index window onward.
         */
        private void seedBollinger(PriceSeries series, int window, int width) {
            if (series.size() < window + 1) return;
            for (int idx = 0; idx < window; idx++) {
                PriceBar bar = series.get(idx);
                bollUpperSeries.append(bar.getTime(), Double.NaN);
                bollLowerSeries.append(bar.getTime(), Double.NaN);
                bollMiddleSeries.append(bar.getTime(), Double.NaN);
            }
            for (int idx = window; idx < series.size(); idx++) {
                updateBollinger(series, idx, window, width, true);
            }
        }

        /**
         * A null bar leaves the line as it is. With qty 3 and a formatted price "123.45" the label
         * reads "(3) 123.45"; with qty 0 it is just the price. The price text comes from
         * CommonUtilsWrapper using the pane's precision and tick size.
         */
        public void updateLastPriceLine(IxveVioBuilder chartBuilder, PriceBar bar, int qty) {
            if (bar == null) return;

            String priceStr = CommonUtilsWrapper.getBidAskPriceFromLong(
                    bar.getClose(), precision, tickSize);
            StringBuilder text = new StringBuilder();
            if (qty != 0) text.append("(").append(qty).append(") ");
            text.append(priceStr);

            // Created once, lazily, with its label on the axis; later calls only move it and
            // change its text.
            if (lastPriceLine == null) {
                lastPriceLine = (HorizontalLineAnnotation) chartBuilder.newHorizontalLineAnnotation()
                        .withYAxisId(axisId)
                        .withCoordinateMode(AnnotationCoordinateMode.Absolute)
                        .withStroke(1f, UiHelper.colorOrange)
                        .withAnnotationLabel(LabelPlacement.Axis, text.toString())
                        .build();
                // The label is kept so later calls can update it directly; it is shifted by 30 and
                // given a 10-size font.
                lastPriceLabel = lastPriceLine.annotationLabels.get(0);
                lastPriceLabel.offsetLeftAndRight(30);
                lastPriceLabel.setFontStyle(chartBuilder.newFont().withTextSize(10).build());
                annotations.add(lastPriceLine);
            }
            lastPriceLabel.setText(text.toString());
            lastPriceLine.setY1(bar.getClose());
        }

        /**
         * Feeds the bar's typical price to the EMA with the newBar flag. It appends a point on a
         * new bar or when the series is still empty, and otherwise replaces the last Y value.
         */
        public void updateEma(PriceBar bar, int emaType, XyDataSeries<Date, Double> series, EmaIndicator ema, boolean newBar) {
            double val = ema.update(bar.typicalPrice(), newBar);
            if (newBar || series.getCount() <= 0) series.append(bar.getTime(), val);
            else series.updateYAt(series.getCount() - 1, val);
        }

        /**
         * Same append-or-replace rule as updateEma. The empty-series case matters after seedWma
         * skipped a short series: the first live call then appends a point.
         */
        public void updateWma(PriceBar bar, int wmaPeriod, XyDataSeries<Date, Double> series, WeightedMovingAverage wma, boolean newBar) {
            double val = wma.push(bar.typicalPrice(), newBar);
            if (newBar || series.getCount() <= 0) series.append(bar.getTime(), val);
            else series.updateYAt(series.getCount() - 1, val);
        }

        /**
         * prev is null when updateBar finds fewer than two bars; it is passed on unchanged.
         */
        public void updateSar(PriceBar prev, final PriceBar curr, boolean newBar) {
            sar.advance(prev, curr, newBar);
        }

        /**
         * This class calls it with 20 and 2. It averages the 20 typical prices ending at idx,
         * takes their population standard deviation, and sets the bands at mean plus or minus 2
         * deviations. For example, a mean of 100 and a deviation of 1.5 give bands of 103 and 97.
         * idx must be at least 19 so the window stays inside the series.
         */
        public void updateBollinger(PriceSeries series, int idx, int numStd, int bollType, final boolean newBar) {
            // With fewer than 21 bars nothing is computed and no point is added or changed.
            if (series.size() < numStd + 1) return;

            double sum = 0;
            for (int i = 0; i < numStd; i++) {
                sum += RsiCalculator.typicalPrice(series.get(idx - i));
            }
            double ma = sum / numStd;

            double sumOfSqDev = 0;
            for (int i = 0; i < numStd; i++) {
                sumOfSqDev += Math.pow(RsiCalculator.typicalPrice(series.get(idx - i)) - ma, 2);
            }
            // Divides by the window size, not by the window size minus one.
            double std = Math.pow(sumOfSqDev / numStd, 0.5);

            PriceBar curr = series.get(idx);
            double upperValue = ma + bollType * std;
            double lowerValue = ma - bollType * std;

            // Stored so that the latest bands are readable from the pane.
            upperBand = upperValue;
            lowerBand = lowerValue;
            middleBand = ma;
            // A new bar appends to all three band series; otherwise the last point of each is
            // replaced.
            if (newBar) {
                bollUpperSeries.append(curr.getTime(), upperValue);
                bollLowerSeries.append(curr.getTime(), lowerValue);
                bollMiddleSeries.append(curr.getTime(), ma);
            } else {
                bollUpperSeries.updateYAt(bollUpperSeries.getCount() - 1, upperValue);
                bollLowerSeries.updateYAt(bollLowerSeries.getCount() - 1, lowerValue);
                bollMiddleSeries.updateYAt(bollMiddleSeries.getCount() - 1, ma);
            }
        }

        // Bulk calculation of Ema(n) over all bars
        private void seedEma(PriceSeries series, int emaType, XyDataSeries<Date, Double> emaSeries, EmaIndicator ema) {
            // Every bar counts as new, so one point is appended per bar.
            for (int i = 0; i < series.size(); i++) {
                PriceBar bar = series.get(i);
                updateEma(bar, emaType, emaSeries, ema, true);
            }
        }

        // Bulk calculation of Wma(n) over all bars
        private void seedWma(PriceSeries series, int wmaPeriod, XyDataSeries<Date, Double> wmaSeries, WeightedMovingAverage wma) {
            // Returns before feeding any bar when the series has at most wmaPeriod bars.
            if (series.size() < wmaPeriod + 1) return;
            for (int i = 0; i < series.size(); i++) {
                PriceBar bar = series.get(i);
                updateWma(bar, wmaPeriod, wmaSeries, wma, true);
            }
        }

        /**
         * The visibility setters only show or hide renderables; the data keeps updating while
         * hidden.
         */
        public void setSmaVisible(boolean visible) {
            sma5Renderable.setIsVisible(visible);
            sma10Renderable.setIsVisible(visible);
            sma20Renderable.setIsVisible(visible);
        }

        public void setEmaVisible(boolean visible) {
            ema5Renderable.setIsVisible(visible);
            ema10Renderable.setIsVisible(visible);
            ema20Renderable.setIsVisible(visible);
        }

        public void setWmaVisible(boolean visible) {
            wma5Renderable.setIsVisible(visible);
            wma10Renderable.setIsVisible(visible);
            wma20Renderable.setIsVisible(visible);
        }

        public void setBollVisible(boolean visible) {
            bollUpperRenderable.setIsVisible(visible);
            bollLowerRenderable.setIsVisible(visible);
            bollMiddleRenderable.setIsVisible(visible);
        }

        public void setSarVisible(boolean visible) {
            sarRenderable.setIsVisible(visible);
        }
    }

    /**
     * RSI over 14 periods with separate averages for gains and losses.
     */
    private static class RsiPane extends PaneBase {
        public RsiCalculator gainAverage = new RsiCalculator(14);
        public RsiCalculator lossAverage = new RsiCalculator(14);
        public XyDataSeries<Date, Double> rsiSeries;

        public RsiPane(Context context, IxveVioBuilder chartBuilder,
                       PriceSeries priceSeries, ApiApplication apiApplication,
                       int precision, int tickSize) {
            super(context, chartBuilder, priceSeries, apiApplication,
                    "RSI", "RSI",
                    "0.#", false, null, precision, tickSize,null);

            rsiSeries = chartBuilder.newXyDataSeries(Date.class, Double.class).withSeriesName("RSI").build();
            // computeRsiSeries runs over all bars with these two averages, and updateBar later
            // passes the same objects to computeRsi, so live RSI continues from the seeded state.
            rsiSeries.append(priceSeries.getDates(), RsiCalculator.computeRsiSeries(priceSeries, gainAverage, lossAverage));

            addSeries(chartBuilder.newLineSeries()
                    .withDataSeries(rsiSeries)
                    .withStrokeStyle(0xFFC6E6FF, 1f)
                    .withYAxisId(axisId)
                    .withSeriesInfoProvider(new XySeriesInfoProvider(apiApplication, false, precision, tickSize))
                    .build());
         }
    }

    /**
     * MACD with a 12-period fast EMA, a 26-period slow EMA and a 9-period signal EMA.
     */
    private static class MacdPane extends PaneBase {
        public EmaIndicator fastEma;
        public EmaIndicator slowEma;
        public EmaIndicator signalEma;
        public RsiCalculator.CandleBuffer buffer;
        public XyDataSeries<Date, Double> divergenceSeries;
        public XyyDataSeries<Date, Double> macdSeries;

        public MacdPane(Context context, IxveVioBuilder chartBuilder,
                        PriceSeries priceSeries, ApiApplication apiApplication,
                        int precision, int tickSize) {
            super(context, chartBuilder, priceSeries, apiApplication,
                    "MACD", "MACD",
                    "0.0#####", false, null, precision, tickSize,null);
            fastEma = new EmaIndicator(12);
            slowEma = new EmaIndicator(26);
            signalEma = new EmaIndicator(9);

            // The buffer is read as MACD in firstValues, signal in secondValues and divergence in
            // thirdValues; updateBar reads the live triple in the same order. Note the argument
            // order: slow, then fast, then signal.
            buffer = IndicatorMath.computeMacdSeries(priceSeries.getTypicalPrices(), slowEma, fastEma, signalEma);
            divergenceSeries = chartBuilder.newXyDataSeries(Date.class, Double.class).withSeriesName("Divergence").build();
            // Divergence is drawn as columns against the bar dates.
            divergenceSeries.append(priceSeries.getDates(), buffer.thirdValues);

            addSeries(chartBuilder.newColumnSeries()
                    .withDataSeries(divergenceSeries)
                    .withYAxisId(axisId)
                    .withSeriesInfoProvider(new XySeriesInfoProvider(apiApplication, false, precision, tickSize))

                    .build());

            macdSeries = chartBuilder.newXyyDataSeries(Date.class, Double.class).withSeriesName("MACD").build();
            // The MACD and signal lines are drawn as one band series, with both Y values stored
            // per date.
            macdSeries.append(priceSeries.getDates(), buffer.firstValues, buffer.secondValues);
            addSeries(chartBuilder.newBandSeries()
                    .withDataSeries(macdSeries)
                    .withYAxisId(axisId)
                    .withSeriesInfoProvider(new BandSeriesInfoProvider(apiApplication, precision, tickSize))
                    .build());
        }
    }

    private static class VolumePane extends PaneBase {
        public XyDataSeries<Date, Double> volumeSeries;

        public VolumePane(Context context, IxveVioBuilder chartBuilder,
                          PriceSeries priceSeries, ApiApplication apiApplication,
                          int precision, int tickSize) {
            // The Y-axis title is the localized volume text for the application's language.
            super(context, chartBuilder, priceSeries, apiApplication, "Volume",
                    TextRegistry.getText(apiApplication.getLanguage(), TextKey.VOLUME),
                    null, false, new NumericLabelProvider(),
                    precision, tickSize,null);

            volumeSeries = chartBuilder.newXyDataSeries(Date.class, Double.class).withSeriesName("Volume").build();
            // Volumes are stored as Long in the bars and converted to Double for the chart series.
            volumeSeries.append(priceSeries.getDates(), ListUtil.select(priceSeries.getVolumes(), new Func1<Long, Double>() {
                @Override
                public Double func(Long value) {
                    return value.doubleValue();
                }
            }));

            addSeries(chartBuilder.newColumnSeries()
                    .withDataSeries(volumeSeries)
                    .withYAxisId(axisId)
                    .withPaletteProvider(new ColumnColorPaletteProvider(apiApplication, priceSeries))
                    .withSeriesInfoProvider(new XySeriesInfoProvider(apiApplication, false, precision, tickSize))
                    .build());
        }
    }

    /**
     * Both preferences default to shown, and hideIndicators overrides them to hidden.
     */
    public void applyIndicatorVisibility() {
        boolean rsiVisible = apiApplication.getPreferences().getBoolean("ShowRsi", true);
        boolean macdVisible = apiApplication.getPreferences().getBoolean("ShowMacd", true);

        if (hideIndicators) rsiVisible = macdVisible = false;
        if(rsiVisible)
            rsiChart.setVisibility(View.VISIBLE);
        else {
            rsiChart.setVisibility(View.GONE);
        }
        if(macdVisible)
            macdChart.setVisibility(View.VISIBLE);
        else {
            macdChart.setVisibility(View.GONE);
        }


        // The price surface's layout weight grows as lower panes disappear: 1 when RSI and MACD
        // both show, 2 when one shows, and 3 when neither does. The volume surface is never hidden
        // here.
        float weight = 3f;
        if (!rsiVisible && !macdVisible) {
            weight = 3f;
        } else if (rsiVisible && macdVisible) {
            weight = 1f;
        } else {
            weight = 2f;
        }

        // The weight is written into the existing layout params object.
        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) priceChart.getLayoutParams();
        param.weight = weight;
    }

    /**
     * With no product code nothing changes. An unknown product resets precision and tick size to
     * 0.
     */
    public void refreshProductInfo() {
        if(productCode==null) return;
        // update product
        TProduct product = apiProxyWrapper.getApiProxy().getProductCache().getProduct(productCode, false);
        if (product != null) {
            this.tickSize = product.TickSize;
            this.decInPrice = product.DecInPrice;


        } else {
            decInPrice = 0;
            tickSize = 0;
        }
    }
    /**
     * Folds one tick into the current bar. It does nothing while live updates are off or before
     * any series has loaded.
     */
    public synchronized void onTickerUpdate(TTickerData tickerData) {
        if(!isLiveUpdatesEnabled()) return;
        if(priceSeries == null) return;
        this.lastPrice = tickerData.Price;
        this.lastQty = tickerData.Qty;
        // TickerTime is in seconds and is kept here in milliseconds.
        this.tickerTimeMs = tickerData.TickerTime * 1000L;
        long ts = interval.getSeconds();
        // Snaps the tick to the start of its interval. With 60-second bars a time of 1000000045
        // becomes 1000000020, since 1000000045 / 60 = 16666667 and 16666667 × 60 = 1000000020.
        long snappedDate = (tickerData.TickerTime / ts) * ts;
        Date tickerDate = new Date(snappedDate * 1000L);

        if(priceSeries == null) return;
        PriceBar bar;
        // An empty series gets a fresh zero bar at the snapped time.
        if (priceSeries.size() == 0) {
            bar = new PriceBar(tickerDate, 0, 0, 0, 0, 0);
        } else {
            bar = priceSeries.getLast();
            // When the last bar has the snapped time, that stored bar itself is mutated below, so
            // the series changes in place; otherwise a fresh zero bar starts a new period.
            if (bar != null && bar.getTime().getTime() != tickerDate.getTime()) {
                bar = new PriceBar(tickerDate, 0, 0, 0, 0, 0);
            }
        }

        // Zero serves as the unset marker: a new bar takes the first tick as its open and as its
        // high and low, and a real price of 0 is treated the same way.
        double open = bar.getOpen();
        double high = bar.getHigh();
        double low = bar.getLow();
        bar.getClose();
        double tickerPrice = tickerData.Price;
        // Volume accumulates each tick's quantity on top of the bar's current volume.
        long volume = bar.getVolume() + (long)tickerData.Qty;

        if(open == 0) bar.setOpen(tickerPrice);
        if(high == 0 || tickerPrice > high) bar.setHigh(tickerPrice);
        if(low == 0 || tickerPrice < low) bar.setLow(tickerPrice);
        bar.setClose(tickerPrice);
        lastVolume = volume;
        bar.setVolume(volume);

        // The tick quantity is passed on for the last-price label.
        updateBar(bar,tickerData.Qty);
    }

    /**
     * Pushes one changed bar through every pane. It returns early when there is no price pane, no
     * candle series or no bars.
     */
    private synchronized void updateBar(PriceBar bar, int qty) {
        if (getPricePane() ==null) return;
        if(getPricePane().candleSeries==null) return;
        if(priceSeries == null) return;

        // The volume map is updated before the out-of-order check below, so a skipped bar still
        // records its volume.
        recordVolume(bar);

        PricePane ch = getPricePane();
        boolean newBar = false;

        OhlcDataSeries<Date, Double> candlestickSeries = ch.candleSeries;
        PriceBar lastPrice = priceSeries.getLast();
        // A bar whose time differs from the last stored bar starts a new bar; an equal time means
        // the last bar was mutated in place.
        if (lastPrice ==null || lastPrice.getTime().getTime() != bar.getTime().getTime()) {
            int count = candlestickSeries.getXValues().size();
            Date last = null;
            if(count > 0){
                last = candlestickSeries.getXValues().get(count - 1);
                // A new bar at or before the last candle's time is dropped, so candles stay in
                // increasing time order.
                if(bar.getTime().compareTo(last) <= 0){
                    SPLog.d(TAG,"skipped ticker date: " + lastPrice.getTime());
                    return;
                }
            }
            newBar =true;
            // The bar is added to priceSeries first, so the index math below (size - 1 and size -
            // 2) sees it as the last bar.
            priceSeries.addBar(bar);
            candlestickSeries.append(bar.getTime(), bar.getOpen(), bar.getHigh(), bar.getLow(), bar.getClose());
            volumePane.volumeSeries.append(bar.getTime(), (double) bar.getVolume());
        }else{
            // For an in-place update, the last candle and the last volume column are rewritten
            // with the bar's current values.
            int last = candlestickSeries.getCount()-1;
            candlestickSeries.update(last, bar.getOpen(),bar.getHigh(),bar.getLow(),bar.getClose());
            last = volumePane.volumeSeries.getCount() - 1;
            volumePane.volumeSeries.updateYAt(last, (double) bar.getVolume());
        }

        // Bollinger is computed at the newest bar with the same 20-bar window and width 2 as
        // seedBollinger.
        ch.updateBollinger(priceSeries,priceSeries.size() -1, 20, 2, newBar);

        // The previous bar is null when only one bar exists.
        PriceBar prevPrice = null;
        if(priceSeries.size() >= 2)
            prevPrice = priceSeries.get(priceSeries.size() -2);
        ch.updateSar(prevPrice,bar,newBar);

        // Uses the RSI pane's seeded gain and loss averages; newBar decides whether the averages
        // step forward or revise their latest sample.
        double rsiVal = RsiCalculator.computeRsi(priceSeries, bar, rsiPane.gainAverage, rsiPane.lossAverage, newBar);
        // The MACD step is fed the last bar's typical price; the returned triple holds MACD,
        // signal and divergence in that order.
        RsiCalculator.PriceTriple point = IndicatorMath.computeMacd(priceSeries.getLast().typicalPrice(),macdPane.slowEma,macdPane.fastEma,macdPane.signalEma,newBar);
        double divergenceVal = point.getThird();
        double macdVal = point.getFirst();
        double signalVal = point.getSecond();

        // Revising a bar replaces the last point of each series; a new bar appends one point at
        // its time.
        if(!newBar){
            rsiPane.rsiSeries.updateYAt(rsiPane.rsiSeries.getCount() -1, rsiVal);
            macdPane.divergenceSeries.updateYAt( macdPane.divergenceSeries.getCount() - 1, divergenceVal);
            macdPane.macdSeries.updateXyy1At(macdPane.macdSeries.getCount() - 1, bar.getTime(), macdVal, signalVal);
        }else{
            rsiPane.rsiSeries.append(bar.getTime(), rsiVal);
            macdPane.divergenceSeries.append( bar.getTime(), divergenceVal);
            macdPane.macdSeries.append(bar.getTime(), macdVal, signalVal);
        }
        // The SMA, EMA and WMA overlays follow the same append-or-replace rule.
        updateAverageSeries(bar, ch.sma5Series, ch.avg5, newBar);
        updateAverageSeries(bar, ch.sma10Series, ch.avg10, newBar);
        updateAverageSeries(bar, ch.sma20Series, ch.avg20, newBar);
        ch.updateEma(bar, 5, ch.ema5Series, ch.ema5, newBar);
        ch.updateEma(bar, 10, ch.ema10Series, ch.ema10, newBar);
        ch.updateEma(bar, 20, ch.ema20Series, ch.ema20, newBar);
        ch.updateWma(bar, 5, ch.wma5Series, ch.wma5, newBar);
        ch.updateWma(bar, 10, ch.wma10Series, ch.wma10, newBar);
        ch.updateWma(bar, 20, ch.wma20Series, ch.wma20, newBar);

        // The last-price line is redrawn only when tryAcquire(200L) on this product's refresh
        // throttle returns true.
        if (getRefreshUIThrottle(productCode).tryAcquire(200L)) {
            ch.updateLastPriceLine(chartBuilder, bar, qty);
        }
        // When following the live edge, a new bar shifts the view one bar right while keeping its
        // width: 150..200 becomes 151..201.
        if (newBar && !scrolledBack) {
            if(priceChart.getXAxes().size()>0){
                IRange range = priceChart.getXAxes().get(0).getVisibleRange();
                range.setMinMaxDouble(range.getMinAsDouble()+1, range.getMaxAsDouble()+1);
            }
        }
    }

    /**
     * Only renderable series are removed. Axes and annotations stay on the surfaces until
     * attachPane replaces them.
     */
    public synchronized void clearSeries() {
        priceSeries = null;
        priceChart.getRenderableSeries().clear();
        rsiChart.getRenderableSeries().clear();
        macdChart.getRenderableSeries().clear();
        volumeChart.getRenderableSeries().clear();

    }

    /**
     * Keeps the current width and moves the view to end at the newest bar: a 150..200 view with
     * 210 bars becomes 160..210.
     */
    public synchronized void scrollToLatest() {
        if(priceSeries==null) return;
        if(priceChart.getXAxes().size()>0){
            IRange range = priceChart.getXAxes().get(0).getVisibleRange();
            double size = range.getMaxAsDouble() - range.getMinAsDouble();
            double max = priceSeries.size();
            range.setMinMaxDouble(max- size, max);
            scrolledBack = false;
        }
    }

    /**
     * A revised bar replaces the average's latest sample and the last point; a new bar pushes a
     * sample and appends a point.
     */
    private void updateAverageSeries(PriceBar bar, XyDataSeries<Date, Double> series, RsiCalculator avg, boolean newBar) {
        double smaVal;
        if (!newBar) {
            smaVal = avg.replaceLatest(bar.typicalPrice()).getAverage();
            series.updateYAt(series.getCount() - 1, smaVal);
        } else {
            smaVal = avg.pushSample(bar.typicalPrice()).getAverage();
            series.append(bar.getTime(), smaVal);
        }
    }

    /**
     * Reads the pricePane field directly; updateBar has already checked that it is not null.
     */
    private void recordVolume(PriceBar bar) {
        pricePane.volumeByDate.put(bar.getTime(), bar.getVolume());
    }

    /**
     * Moves a pane's axes, series and annotations onto its surface.
     */
    private synchronized void attachPane(IxveVioSurface surface, PaneBase pane, boolean primary) {
        // Every pane's X axis is given the same range object.
        pane.xAxis.setVisibleRange(visibleRange);
        // First load: the surface is empty, so the axes are added, the title axis only when it was
        // built, and the surface joins the vertical group.
        if (!chartLoaded) {
            surface.getXAxes().add(pane.xAxis);
            surface.getYAxes().add(pane.yAxis);
            if (pane.titleAxis != null) surface.getYAxes().add(pane.titleAxis);
            surface.getRenderableSeries().addAll(pane.renderableSeries);
            surface.setAnnotations(pane.annotations);
            verticalGroup.addSurfaceToGroup(surface);
        } else {
            // On later loads only the primary surface has its X axis replaced. Y axes, and the X
            // axes of the other surfaces, stay as added on the first load.
            if (primary) {
                surface.getXAxes().clear();
                surface.getXAxes().add(pane.xAxis);
            }
            surface.getRenderableSeries().clear();
            surface.getRenderableSeries().addAll(pane.renderableSeries);
            surface.setAnnotations(pane.annotations);
        }
    }

    /**
     * Gesture modifier that turns a confirmed single tap anywhere on a surface into an onRefresh
     * call to every lifecycle listener.
     */
    class TapModifier extends GestureModifierBase
    {
        public TapModifier() {

        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {
            Iterator iterator = lifecycleListeners.iterator();

            while(iterator.hasNext()) {
                ChartLifecycleListener l = (ChartLifecycleListener)iterator.next();
                l.onRefresh();
            }
            // Returns true to report the tap as handled.
            return true;
        }
    }
}
