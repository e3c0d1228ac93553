/*
 * Supplies IxveVio chart customisations: series-info providers that build hover tooltips for OHLC,
 * XY and band series, axis label formatters, and palette providers that colour columns and candles
 * by bar direction. Each series-info provider returns its own tooltip only for rollover and cursor
 * modifiers and otherwise defers to the library default; that tooltip rebuilds its text from the
 * hit-test info on every internalUpdate. The label providers wrap a formatter that the axis calls
 * for tick and cursor labels. Both palette providers read each drawn point's x value as an index
 * into the PriceSeries and pick a colour from that bar's open and close.
 */
package hk.com.elridex.spmobile.sptraderprohd.chart.ixvevio;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.format.DateUtils;

import com.ixvevio.charting.modifiers.CursorModifier;
import com.ixvevio.charting.modifiers.RolloverModifier;
import com.ixvevio.charting.numerics.labelProviders.FormatterLabelProviderBase;
import com.ixvevio.charting.numerics.labelProviders.ILabelFormatter;
import com.ixvevio.charting.visuals.axes.CategoryDateAxis;
import com.ixvevio.charting.visuals.axes.IAxisCore;
import com.ixvevio.charting.visuals.axes.NumericAxis;
import com.ixvevio.charting.visuals.renderableSeries.FastColumnRenderableSeries;
import com.ixvevio.charting.visuals.renderableSeries.OhlcRenderableSeriesBase;
import com.ixvevio.charting.visuals.renderableSeries.data.ColumnRenderPassData;
import com.ixvevio.charting.visuals.renderableSeries.data.OhlcRenderPassData;
import com.ixvevio.charting.visuals.renderableSeries.data.XSeriesRenderPassData;
import com.ixvevio.charting.visuals.renderableSeries.hitTest.BandSeriesInfo;
import com.ixvevio.charting.visuals.renderableSeries.hitTest.DefaultBandSeriesInfoProvider;
import com.ixvevio.charting.visuals.renderableSeries.hitTest.DefaultOhlcSeriesInfoProvider;
import com.ixvevio.charting.visuals.renderableSeries.hitTest.DefaultXySeriesInfoProvider;
import com.ixvevio.charting.visuals.renderableSeries.hitTest.OhlcSeriesInfo;
import com.ixvevio.charting.visuals.renderableSeries.hitTest.XySeriesInfo;
import com.ixvevio.charting.visuals.renderableSeries.paletteProviders.IFillPaletteProvider;
import com.ixvevio.charting.visuals.renderableSeries.paletteProviders.IPointMarkerPaletteProvider;
import com.ixvevio.charting.visuals.renderableSeries.paletteProviders.IStrokePaletteProvider;
import com.ixvevio.charting.visuals.renderableSeries.paletteProviders.PaletteProviderBase;
import com.ixvevio.charting.visuals.renderableSeries.tooltips.BandSeriesTooltip;
import com.ixvevio.charting.visuals.renderableSeries.tooltips.ISeriesTooltip;
import com.ixvevio.charting.visuals.renderableSeries.tooltips.OhlcSeriesTooltip;
import com.ixvevio.charting.visuals.renderableSeries.tooltips.XySeriesTooltip;
import com.ixvevio.core.model.DoubleValues;
import com.ixvevio.core.model.IntegerValues;

import hk.com.elridex.spapi.CommonUtilsWrapper;
import hk.com.elridex.spapi.common.Language;
import hk.com.elridex.spmobile.sptraderprohd.ApiApplication;
import hk.com.elridex.spmobile.sptraderprohd.chart.ChartRange;
import hk.com.elridex.spmobile.sptraderprohd.chart.ixvevio.data.PriceBar;
import hk.com.elridex.spmobile.sptraderprohd.chart.ixvevio.data.PriceSeries;
import hk.com.elridex.spmobile.sptraderprohd.common.ChartTimeFormat;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextKey;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextRegistry;
import hk.com.elridex.spmobile.sptraderprohd.util.AppSettings;

import java.util.Date;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateFormatUtils;

/**
 * IxveVio providers
 */
public class IxveVioProviders {

    /**
     * Holds the app, a date-to-volume map and the instrument's precision and decimals, and passes
     * all of them to each OHLC tooltip it creates so the tooltip can show volume and format
     * prices.
     */
    protected static class OhlcSeriesInfoProvider extends DefaultOhlcSeriesInfoProvider {

        private ApiApplication app;
        /**
         * Keyed by bar time; the tooltip looks it up with the point's x Date, so keys must equal
         * the plotted x values to the millisecond.
         */
        private Map<Date, Long> volumeByDate;
        private int precision;
        private int decimals;

        public OhlcSeriesInfoProvider(ApiApplication app, Map<Date, Long> volumeByDate, int precision, int decimals) {
            this.app = app;
            this.volumeByDate = volumeByDate;
            this.precision = precision;
            this.decimals = decimals;
        }

        @Override
        protected ISeriesTooltip getSeriesTooltipInternal(Context c, OhlcSeriesInfo seriesInfo, Class<?> behaviour) {
            // Only rollover and cursor modifiers get the custom tooltip. Any other modifier falls
            // back to the default IxveVio tooltip.
            if (behaviour == RolloverModifier.class || behaviour == CursorModifier.class) {
                return new OhlcTooltip(c, seriesInfo, app, volumeByDate, precision, decimals);
            }

            return super.getSeriesTooltipInternal(c, seriesInfo, behaviour);
        }

        /**
         * Rebuilds its text on every hover update: date and volume on the first line, open and
         * high on the second, low and close on the third, then colours itself by bar direction.
         */
        private static class OhlcTooltip extends OhlcSeriesTooltip{

            private ApiApplication app;
            private Language resources;
            private Map<Date, Long> volumeByDate;
            private int precision;
            private int decimals;

            public OhlcTooltip(Context c, OhlcSeriesInfo oseriesInfo, ApiApplication app, Map<Date, Long> volumeByDate, int precision, int decimals) {
                super(c, oseriesInfo);
                this.app = app;
                // The Language is read once here, so this tooltip keeps the texts of the language
                // active when it was created.
                this.resources = app.getLanguage();
                this.volumeByDate = volumeByDate;
                this.precision = precision;
                this.decimals = decimals;
            }

            @Override
            protected void internalUpdate(OhlcSeriesInfo oseriesInfo) {

                // The casts assume the series holds Double y values and Date x values; any other
                // type throws ClassCastException.
                double open = (Double) oseriesInfo.openValue;
                double close = (Double) oseriesInfo.closeValue;
                double high = (Double) oseriesInfo.highValue;
                double low = (Double) oseriesInfo.lowValue;
                Date xValue = (Date) oseriesInfo.xValue;

                // get volume
                long volume = volumeByDate.get(xValue);

                SpannableStringBuilder builder = new SpannableStringBuilder();
                // Day, abbreviated month and 24-hour time; the year is left out, and the month
                // name follows the default locale.
                builder.append(DateFormatUtils.format(xValue, "dd MMM HH:mm"));
                builder.append(", ");
                builder.append(TextRegistry.getText(resources, TextKey.TELETEXT_VOL)).append(": ").append(CommonUtilsWrapper.getBigQtyStrFromLong(volume, false)).append("\n");
                // The tab after Open and the newline after High lay the four prices out as a
                // two-by-two grid under the date and volume line.
                builder.append(TextRegistry.getText(resources, TextKey.TELETEXT_OPEN)).append(": ").append(CommonUtilsWrapper.getBidAskPriceFromLong(open, precision, decimals)).append('\t');
                builder.append(TextRegistry.getText(resources, TextKey.TELETEXT_HIGH)).append(": ").append(CommonUtilsWrapper.getBidAskPriceFromLong(high, precision, decimals)).append("\n");
                builder.append(TextRegistry.getText(resources, TextKey.TELETEXT_LOW)).append(": ").append(CommonUtilsWrapper.getBidAskPriceFromLong(low, precision, decimals)).append('\t');
                builder.append(TextRegistry.getText(resources, TextKey.TELETEXT_CLOSE)).append(": ").append(CommonUtilsWrapper.getBidAskPriceFromLong(close, precision, decimals));
                this.setText(builder);
                this.setTextSize(12f);

                // Direction compares close with open only. A rise uses the app's up colour and a
                // fall the down colour, both with white text; an equal close falls through to the
                // white flat style with black text.
                if (close > open) { // up
                    this.setTooltipBackgroundColor(app.getUpColor(true));
                    this.setTooltipStroke(app.getUpColor(true));
                    this.setTooltipTextColor(Color.WHITE);
                    return;
                }
                else if (close < open) { // down
                    this.setTooltipBackgroundColor(app.getDownColor(true));
                    this.setTooltipStroke(app.getDownColor(true));
                    this.setTooltipTextColor(Color.WHITE);
                    return;
                }

                // flat

                this.setTooltipBackgroundColor(Color.WHITE);
                this.setTooltipStroke(Color.WHITE);
                this.setTooltipTextColor(Color.BLACK);
            }
        }
    }

    /**
     * rawValues picks how non-volume y values are printed: as instrument prices through precision
     * and decimals, or as plain numbers with two decimals.
     */
    protected static class XySeriesInfoProvider extends DefaultXySeriesInfoProvider {

        private ApiApplication app;
        private boolean rawValues;
        private int precision;
        private int decimals;

        public XySeriesInfoProvider(ApiApplication app, boolean rawValues, int precision, int decimals) {
            this.app = app;
            this.rawValues = rawValues;
            this.precision = precision;
            this.decimals = decimals;
        }

        @Override
        protected ISeriesTooltip getSeriesTooltipInternal(Context c, XySeriesInfo<?> seriesInfo, Class<?> behaviour) {
            // Same rule as the OHLC provider: a custom tooltip only for rollover and cursor
            // modifiers.
            if (behaviour == RolloverModifier.class || behaviour == CursorModifier.class) {
                return new XyTooltip(c, seriesInfo, app, rawValues, precision, decimals);
            }
            return super.getSeriesTooltipInternal(c, seriesInfo, behaviour);
        }

        private static class XyTooltip extends XySeriesTooltip {

            private ApiApplication app;
            private boolean rawValues;
            private Language resources;
            private int precision;
            private int decimals;

            public XyTooltip(Context c, XySeriesInfo seriesInfo, ApiApplication app, boolean rawValues, int precision, int decimals) {
                super(c, seriesInfo);
                this.app = app;
                this.rawValues = rawValues;
                this.resources = app.getLanguage();
                this.precision = precision;
                this.decimals = decimals;
            }

            @Override
            protected void internalUpdate(XySeriesInfo seriesInfo) {
                SpannableStringBuilder builder = new SpannableStringBuilder();
                // The name "Volume" is matched exactly and case-sensitively; a match both swaps
                // the label for the localised volume text and switches the value to quantity
                // formatting.
                boolean isVolumeSeries = StringUtils.equals(seriesInfo.seriesName, "Volume");
                if (isVolumeSeries) {
                    builder.append(TextRegistry.getText(resources, TextKey.TELETEXT_VOL)).append(": ");
                }
                else if (StringUtils.isNotEmpty(seriesInfo.seriesName)) {
                    builder.append(seriesInfo.seriesName).append(": ");
                }

                double val = (Double) seriesInfo.yValue;
                String text = "";
                if (isVolumeSeries) {
                    // The value is truncated to a long before quantity formatting, so 1234.9 is
                    // shown as 1234.
                    text = CommonUtilsWrapper.getBigQtyStrFromLong((long) val, false);
                } else {
                    if (!rawValues) {
                        // Two decimals, with NaN shown as "-".
                        text = !Double.isNaN(val) ? CommonUtilsWrapper.getFormattedDecimal(val, 2) : "-";
                    }
                    else {
                        // Raw values go through the same price formatter as the OHLC tooltip, and
                        // a result of "AO" is replaced by "-".
                        text = CommonUtilsWrapper.getBidAskPriceFromLong(val, this.precision, this.decimals);
                        if (StringUtils.equals(text, "AO")) {
                            text = "-";
                        }
                    }
                }
                builder.append(text);
                this.setText(builder);
                this.setTextSize(11f);
                // Fixed colours regardless of value, the same three the band tooltip uses.
                this.setTooltipBackgroundColor(0xFF161618);
                this.setTooltipStroke(0xFF161618);
                this.setTooltipTextColor(0xFFF5F5F5);
            }
        }
    }

    /**
     * Builds tooltips for band series that label the two y values as MACD and Signal; the
     * precision passed in decides how many digits they show.
     */
    protected static class BandSeriesInfoProvider extends DefaultBandSeriesInfoProvider {
        private ApiApplication app;
        private int precision;
        private int decimals;
        public BandSeriesInfoProvider(ApiApplication app, int precision, int decimals) {
            this.app = app;
            this.precision = precision;
            this.decimals = decimals;
        }

        @Override
        protected ISeriesTooltip getSeriesTooltipInternal(Context c, BandSeriesInfo seriesInfo, Class<?> behaviour) {
            if (behaviour == RolloverModifier.class || behaviour == CursorModifier.class) {
                return new BandTooltip(c, seriesInfo, app, precision, decimals);
            }
            return super.getSeriesTooltipInternal(c, seriesInfo, behaviour);
        }

        private static class BandTooltip extends BandSeriesTooltip {

            private int digits = 2;
            private ApiApplication app;
            private Language resources;
            private int precision;
            private int decimals;

            public BandTooltip(Context c, BandSeriesInfo seriesInfo, ApiApplication app, int precision, int decimals) {
                super(c, seriesInfo);
                this.app = app;
                this.resources = app.getLanguage();
                this.precision = precision;
                this.decimals = decimals;

                // Digits stay at 2 unless precision is 4 or more. For example, precision 5 shows 5
                // digits, while precision 3 still shows 2.
                if(this.precision >= 4) digits = precision;
            }

            @Override
            protected void internalUpdate(BandSeriesInfo seriesInfo) {
                SpannableStringBuilder builder = new SpannableStringBuilder();
                // yValue is printed as MACD and y1Value as Signal. Each is rounded to digits, or
                // shown as "-" when NaN.
                Double y1 = (Double) seriesInfo.yValue;
                Double y2 = (Double) seriesInfo.y1Value;

                builder.append("MACD: ")
                        .append(Double.isNaN(y1) ? "-" : CommonUtilsWrapper.roundDecimal(y1, digits))
                        .append("  ")
                        .append("Signal: ")
                        .append(Double.isNaN(y2) ? "-" : CommonUtilsWrapper.roundDecimal(y2, digits));

                this.setText(builder);
                this.setTextSize(11f);
                this.setTooltipBackgroundColor(0xFF161618);
                this.setTooltipStroke(0xFF161618);
                this.setTooltipTextColor(0xFFF5F5F5);
            }
        }
    }

    /**
     * For setting the category data-time axis label.
     */
    protected static class CategoryDateLabelProvider extends FormatterLabelProviderBase<CategoryDateAxis> {

        /**
         * Binds a DateLabelFormatter to category date axes. The PriceSeries passed in must be the
         * one the chart plots, because labels index into it by position.
         */
        public CategoryDateLabelProvider(PriceSeries chartData, AppSettings appSettings) {
            super(CategoryDateAxis.class, new DateLabelFormatter(chartData, appSettings));
        }
    }

    /**
     * On a category axis the data values are bar positions rather than times, so each label maps
     * its value back to that bar's time.
     */
    protected static class DateLabelFormatter implements ILabelFormatter {

        private PriceSeries chartData;
        private ChartTimeFormat settings;

        @Override
        public CharSequence formatCursorLabel(double dataValue) {
            // Cursor labels use the same text as tick labels.
            return formatLabel(dataValue);
        }

        public DateLabelFormatter(PriceSeries chartData, AppSettings appSettings) {
            this.chartData = chartData;
            this.settings = new ChartTimeFormat(appSettings);
        }

        @Override
        public CharSequence formatLabel(double dataValue) {
            String dateStr = "";

            // Adding 0.5 before the cast rounds to the nearest bar for positive values: 3.4 gives
            // bar 3 and 3.6 gives bar 4. Because the cast truncates toward zero, values just above
            // -1.5 also give index 0.
            int index = (int) (dataValue + 0.5);

            // Positions before the first bar or after the last get an empty label, so ticks
            // outside the data never index past the series.
            if (index < 0 || index > chartData.size() - 1) {
                return dateStr;
            }

            PriceBar priceBar = chartData.get(index);

            // A bar from the current day shows only its time, whatever the range.
            if (DateUtils.isToday(priceBar.getTime().getTime())) {
                return DateFormatUtils.format(priceBar.getTime(), "HH:mm");
            }

            // A range whose day count is below Range1Month's shows day, month and time. A count of
            // -1 is excluded and, like longer ranges, falls through to day, month and year.
            if (chartData.getAxisInfo().getDays() < ChartRange.Range1Month.getDays() && chartData.getAxisInfo().getDays() != -1) {
                return DateFormatUtils.format(priceBar.getTime(), "dd MMM HH:mm");
            }

            return DateFormatUtils.format(priceBar.getTime(), "dd MMM yyyy");
        }

        @Override
        public void update(IAxisCore axisCore) {
            // The axis must be a CategoryDateAxis or the cast throws. applyAxis has an empty body,
            // so an update leaves the formatter unchanged.
            applyAxis((CategoryDateAxis) axisCore);
        }

        public void applyAxis(CategoryDateAxis categoryDateAxis) {

        }
    }

    /**
     * For setting empty labels.
     */
    protected static class EmptyLabelProvider extends FormatterLabelProviderBase<NumericAxis> {

        public EmptyLabelProvider() {
            super(NumericAxis.class, new EmptyLabelFormatter());
        }
    }

    /**
     * Hides numeric axis labels by returning an empty string for every tick and cursor value.
     */
    protected static class EmptyLabelFormatter implements ILabelFormatter {

        @Override
        public CharSequence formatCursorLabel(double dataValue) {
            return formatLabel(dataValue);
        }

        @Override
        public CharSequence formatLabel(double dataValue) {
            return "";
        }

        @Override
        public void update(IAxisCore axisCore) {
            applyAxis((NumericAxis) axisCore);
        }

        public void applyAxis(NumericAxis numericAxis) {

        }
    }

    /**
     * For setting quantity labels.
     */
    protected static class NumericLabelProvider extends FormatterLabelProviderBase<NumericAxis> {

        public NumericLabelProvider() {
            super(NumericAxis.class, new NumericLabelFormatter());
        }
    }

    protected static class NumericLabelFormatter implements ILabelFormatter {

        @Override
        public CharSequence formatCursorLabel(double dataValue) {
            return formatLabel(dataValue);
        }

        @Override
        public CharSequence formatLabel(double dataValue) {
            // Truncates toward zero before quantity formatting, so 2500.7 is formatted as 2500 and
            // -3.9 as -3.
            long num = (long) dataValue;
            return CommonUtilsWrapper.getBigQtyStrFromLong(num, false);
        }

        @Override
        public void update(IAxisCore axisCore) {
            applyAxis((NumericAxis) axisCore);
        }

        public void applyAxis(NumericAxis numericAxis) {

        }
    }

    /**
     * For labels having price values and prefixed space.
     */
    protected static class PrefixedLabelProvider extends FormatterLabelProviderBase<NumericAxis> {

        public PrefixedLabelProvider(int precision, int decimals) {
            super(NumericAxis.class, new PrefixedLabelFormatter(precision, decimals));
        }
    }

    protected static class PrefixedLabelFormatter implements ILabelFormatter {

        private int precision;
        private int decimals;

        public PrefixedLabelFormatter(int precision, int decimals) {
            this.precision = precision;
            this.decimals = decimals;
        }

        @Override
        public CharSequence formatCursorLabel(double dataValue) {
            return formatLabel(dataValue);
        }

        @Override
        public CharSequence formatLabel(double dataValue) {
            // Every label starts with two spaces, followed by the price formatted with the same
            // precision and decimals as the raw-value tooltips.
            return "  " + CommonUtilsWrapper.getBidAskPriceFromLong(dataValue, precision, decimals);
        }

        @Override
        public void update(IAxisCore axisCore) {
            applyAxis((NumericAxis) axisCore);
        }

        public void applyAxis(NumericAxis numericAxis) {

        }
    }

    /**
     * For coloring the column series.
     */
    protected static class ColumnColorPaletteProvider extends PaletteProviderBase<FastColumnRenderableSeries> implements IFillPaletteProvider {
        /**
         * One buffer, resized on each update and returned as the fill colours. Entry i belongs to
         * point i of the current render pass.
         */
        private final IntegerValues colors = new IntegerValues();
        private ApiApplication app;
        private PriceSeries chartData;
        /**
         * Both arrays are indexed 0 for a rise, 1 for a fall and 2 for flat. downColors swaps the
         * first two entries of upColors, so style 2 exchanges the rise and fall colours while flat
         * stays white.
         */
        private final int[] upColors = {0xFF388E3C, 0xFFBD5758, Color.WHITE};
        private final int[] downColors = {0xFFBD5758, 0xFF388E3C, Color.WHITE};
        private int styleMode;

        public ColumnColorPaletteProvider(ApiApplication app, PriceSeries chartData) {
            super(FastColumnRenderableSeries.class);
            this.app = app;
            this.chartData = chartData;
            // A missing setting defaults to "style1" and gives mode 1, and any other stored value
            // gives mode 2. The mode is read only here, so a later settings change needs a new
            // provider.
            this.styleMode = StringUtils.equals(app.getAppSettings().getString("PriceChangeStyle", "style1"), "style1") ? 1 : 2;
        }

        @Override
        public IntegerValues getFillColors() {
            return colors;
        }

        @Override
        public void update() {
            // Colours are sized to the render pass's point count rather than to chartData, so each
            // entry lines up with a drawn point.
            int count = ((XSeriesRenderPassData) renderableSeries.getCurrentRenderPassData()).pointsCount();
            colors.setSize(count);

            DoubleValues xValues = ((ColumnRenderPassData) renderableSeries.getCurrentRenderPassData()).xValues;

            double[] xData = xValues.getItemsArray();
            int[] colorData = colors.getItemsArray();

            for (int i = 0; i < count; i++) {
                // The x value is the bar's category index, truncated to an int and used to fetch
                // that bar's open and close. It must lie inside chartData.
                int pos = (int) xData[i];
                PriceBar priceBar = chartData.get(pos);
                double open = priceBar.getOpen();
                double close = priceBar.getClose();
                // For example, open 10.0 and close 10.5 takes upColors[0] in mode 1, while in mode
                // 2 the same bar takes downColors[0].
                if (close > open) {
                    colorData[i] = styleMode == 1 ? upColors[0] : downColors[0];
                } else if (close < open) {
                    colorData[i] = styleMode == 1 ? upColors[1] : downColors[1];
                } else {
                    colorData[i] = styleMode == 1 ? upColors[2] : downColors[2];
                }
            }
        }
    }

    /**
     * Applies the same direction rule to OHLC series. It returns one colour buffer for fill, point
     * markers and stroke, so every part of a bar gets the same colour.
     */
    protected static final class OhlcColorPaletteProvider extends PaletteProviderBase<OhlcRenderableSeriesBase> implements IFillPaletteProvider, IPointMarkerPaletteProvider, IStrokePaletteProvider {
        private final IntegerValues colors = new IntegerValues();
        private int styleMode;
        private ApiApplication app;

        private final int[] upColors = {0xFF388E3C, 0xFFBD5758, Color.WHITE};
        private final int[] downColors = {0xFFBD5758, 0xFF388E3C, Color.WHITE};
        private PriceSeries chartData;

        public OhlcColorPaletteProvider(ApiApplication app, PriceSeries chartData) {
            super(OhlcRenderableSeriesBase.class);
            this.app = app;
            this.chartData = chartData;
            this.styleMode = StringUtils.equals(app.getAppSettings().getString("PriceChangeStyle", "style1"), "style1") ? 1 : 2;
        }

        @Override
        public IntegerValues getFillColors() {
            return colors;
        }

        @Override
        public IntegerValues getPointMarkerColors() {
            return colors;
        }

        @Override
        public IntegerValues getStrokeColors() {
            return colors;
        }

        @Override
        public void update() {

            // Count and x values both come from this one render pass object, so they describe the
            // same drawn points.
            OhlcRenderPassData ohlcRenderPassData = ((OhlcRenderPassData) renderableSeries.getCurrentRenderPassData());

            DoubleValues xValues = ohlcRenderPassData.xValues;
            int count =  ohlcRenderPassData.pointsCount();

            colors.setSize(count);

            double[] xData = xValues.getItemsArray();
            int[] colorData = colors.getItemsArray();

            // Same mapping as the column provider: each point's x is a bar index into chartData,
            // and the bar's close against its open picks rise, fall or flat.
            for (int i = 0; i < count; i++) {
                int pos = (int) xData[i];
                PriceBar priceBar = chartData.get(pos);

                double open = priceBar.getOpen();
                double close = priceBar.getClose();

                if (close > open) {
                    colorData[i] = styleMode == 1 ? upColors[0] : downColors[0];
                } else if (close < open) {
                    colorData[i] = styleMode == 1 ? upColors[1] : downColors[1];
                } else {
                    colorData[i] = styleMode == 1 ? upColors[2] : downColors[2];
                }
            }
        }
    }
}
