/*
 * Shows a traded product's open, high, low, previous close and price change above a chart, along
 * with rows of interval and date-range buttons and a play/pause control. onCreateView binds the
 * views and tags the fixed minute buttons. onActivityCreated pairs the twelve interval and twelve
 * range buttons with enum constants. onResume reads the product code from the activity intent,
 * subscribes, shows the cached product and restores the saved interval and range. Button clicks
 * save preferences, move the highlight, stop playing and pass the new interval and range to each
 * registered ChartSettingsListener. Chart callbacks write indicator values, formatted with the
 * product's decimals and tick size, into three data rows.
 */
package hk.com.elridex.spmobile.sptraderprohd.chart;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bsgroup.android.elridex.bssptraderprohd.R;

import hk.com.elridex.pojo.price.TProduct;
import hk.com.elridex.spapi.CommonUtilsWrapper;
import hk.com.elridex.spapi.util.SPLog;
import hk.com.elridex.spmobile.sptraderprohd.callbacks.ChartRangeListener;
import hk.com.elridex.spmobile.sptraderprohd.common.BaseFragment;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextKey;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextRegistry;
import hk.com.elridex.spmobile.sptraderprohd.util.BitUtil;
import hk.com.elridex.spmobile.sptraderprohd.util.QuoteUtils;
import hk.com.elridex.spmobile.sptraderprohd.util.UiHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;

public class SPChartSummaryFragment extends BaseFragment implements ChartStateListener, ChartRangeListener {
    /**
     * Frame animation taken from the chart control icon's background while playing; it is set to
     * null on pause, so a start that is still queued finds nothing to start.
     */
    private AnimationDrawable resumeAnimation;
    private TextView openLabelView, highLabelView, lowLabelView, prevCloseLabelView, priceChangeText, openValueView, highValueView, lowValueView, prevCloseValueView;
    private TextView minute1Label, minute2Label, minute5Label, minute10Label, minute15Label, minute30Label, minute60Label, intervalLabel, dateRangeLabel;
    private TextView dataView1, dataView2, dataView3, dataView4;
    private View minute1Container, minute2Container, minute5Container, minute10Container, minute15Container, minute30Container, minute60Container;
    private FrameLayout priceChangeView;
    private View settingContainer, chartControlContainer, chartControlIconContainer;
    /**
     * Both click listeners are created in onCreateView and must exist before populateButtons
     * attaches them to the row buttons in onActivityCreated.
     */
    private PeriodClickListener periodListener;
    private DateRangeClickListener dateRangeListener;
    /**
     * Current interval and range, restored from the preference store in onResume; click handlers
     * compare them with == because they are enum constants.
     */
    private ChartInterval selectedPeriod;
    private ChartRange selectedDateRange;
    private HorizontalScrollView intervalScrollView, dateRangeScrollView;
    /**
     * Registration is deduplicated by identity in addChangeListener, and the list is emptied in
     * onDestroy.
     */
    private List<ChartSettingsListener> changeListeners = new ArrayList<>();
    /**
     * Enum constants in declaration order; button i in periodViews or dateRangeViews gets constant
     * i.
     */
    private List<ChartInterval> periods;
    private List<TextView> periodViews = new ArrayList<>();
    private List<ChartRange> dateRanges;
    private List<TextView> dateRangeViews = new ArrayList<>();
    private ImageView settingIcon, chartControlIcon;
    private LinearLayout dataStatContainer;
    private ChartLabelProvider labelFormatter;
    /**
     * Shared by the play/pause click, the chart reset and update callbacks, and onResume, which
     * redraws the control from it.
     */
    private boolean isPlaying;
    /**
     * Taken from the intent extra "ProductCode"; used for subscribing, unsubscribing and the cache
     * lookup.
     */
    private String productCode;
    /**
     * Latest product, set by onResume from the cache and by updateProduct; the indicator callbacks
     * read DecInPrice and TickSize from it.
     */
    private TProduct product;
    /**
     * Created in onActivityCreated and passed to both subscribeProduct and unsubscribeProduct, so
     * both calls use the same instance.
     */
    private ProductUpdateHandler productListener;

    /**
     * Flips isPlaying, redraws the control, then passes the new state to every listener through
     * onSettingChanged.
     */
    class PlayPauseClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            isPlaying = !isPlaying;
            updatePlayState(isPlaying);
            for(final ChartSettingsListener listener: changeListeners) {
                listener.onSettingChanged(isPlaying);
            }
        }
    }

    /**
     * Opens the chart preference screen in a new activity.
     */
    class SettingsClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(spActivity, SPChartPreferenceActivity.class);
            // The extra holds a bitmask that BitUtil.toBitmask builds from section indices 0 and
            // 1.
            intent.putExtra("PreferenceShowSection", BitUtil.toBitmask(new int[] { 0, 1 }));
            spActivity.startActivity(intent);
        }
    }

    class DateRangeClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Views without a ChartRange tag are ignored.
            Object tag = v.getTag();
            if (!(tag instanceof ChartRange)) {
                return;
            }
            ChartRange range = (ChartRange)tag;
            // Clicking the range that is already selected does nothing: no preference is written
            // and no listener is called.
            if (selectedDateRange == range) {
                return;
            }
            // The range is saved as its day count under "ChartDateRange".
            apiApplication.getPreferenceStore().putValue("ChartDateRange", range.getDays());
            selectedDateRange = range;
            // Keep the interval within what the selected range allows
            switch(range) {
                // Short ranges cap the interval: any interval whose getSeconds exceeds k5Minute's
                // is replaced by k5Minute, and shorter ones are kept.
                case Range1Day:
                case Range5Day:
                    if (selectedPeriod.getSeconds() > ChartInterval.k5Minute.getSeconds()) {
                        selectedPeriod = ChartInterval.k5Minute;
                    }
                    break;
                // Ranges from one month to one year cap the interval at k60Minute in the same way.
                case Range1Month:
                case RangeYTD:
                case Range6Month:
                case Range3Month:
                case Range1Year:
                    if (selectedPeriod.getSeconds() > ChartInterval.k60Minute.getSeconds()) {
                        selectedPeriod = ChartInterval.k60Minute;
                    }
                    break;
                // Every other range raises intraday intervals, meaning any interval shorter than
                // k1Day, to k1Day.
                default:
                    if (selectedPeriod.getSeconds() < ChartInterval.k1Day.getSeconds()) {
                        selectedPeriod = ChartInterval.k1Day;
                    }
                    break;
            }
            // The interval is saved even when unchanged, so the stored value always matches the
            // interval after the clamp.
            apiApplication.getPreferenceStore().putValue("ChartPeriod", selectedPeriod.getSeconds());
            // Redraws both button rows from the fields, so the clamped interval and the new range
            // both appear selected.
            onPeriodChanged(selectedPeriod);

            // Both selections are updated before the listeners run, and changing range always
            // stops playing.
            isPlaying = false;
            updatePlayState(isPlaying);
            for(final ChartSettingsListener listener: changeListeners) {
                listener.onRangeChanged(selectedPeriod, selectedDateRange);
            }
        }
    }

    /**
     * Same flow as the range click but without clamping; the chosen interval is not checked
     * against the current range.
     */
    class PeriodClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            if (!(tag instanceof ChartInterval)) {
                return;
            }
            ChartInterval interval = (ChartInterval)tag;
            if (selectedPeriod == interval) {
                return;
            }
            // Saved as its seconds under "ChartPeriod", the key onResume reads back.
            apiApplication.getPreferenceStore().putValue("ChartPeriod", interval.getSeconds());
            selectedPeriod = interval;
            onPeriodChanged(interval);

            isPlaying = false;
            updatePlayState(isPlaying);
            for(final ChartSettingsListener listener: changeListeners) {
                listener.onRangeChanged(interval, selectedDateRange);
            }
        }
    }

    /**
     * Scrolls only when the button does not already have black text, which is the mark
     * highlightSelected leaves, so an already selected button is not scrolled again. Example: left
     * 400, width 100, view width 360 gives right 500 ≥ 355, so the view scrolls to 400 + 50 − 180
     * = 270, centring the button. With left 50 and width 80, right is 130, so it scrolls to 0.
     */
    private void scrollToSelected(final HorizontalScrollView scrollView, TextView btn) {
        if (btn.getCurrentTextColor() != Color.BLACK) {
            final int left = btn.getLeft();
            final int width = btn.getWidth();
            final int viewWidth = scrollView.getWidth();
            SPLog.d(LOG_TAG, "autoCenter Button Left: " + left);
            SPLog.d(LOG_TAG, "autoCenter Button Width: " + width);
            SPLog.d(LOG_TAG, "autoCenter viewWidth: " + viewWidth);
            final int right = left + width;
            // Positions are read now and the scroll is posted to the fragment's handler, so it
            // runs after the current work on the queue.
            getHandler().post(new Runnable() {
                @Override
                public void run() {

                    if (right >= viewWidth - 5)
                        scrollView.smoothScrollTo(left + width / 2 - viewWidth / 2, 0);
                    else
                        scrollView.smoothScrollTo(0, 0);
                }
            });
        }

        highlightSelected(btn);
    }

    /**
     * Black text marks the button as selected for scrollToSelected, in addition to the grey
     * background.
     */
    private void highlightSelected(TextView btn) {
        btn.setBackgroundColor(UiHelper.getColorCompat(getSpActivity(), android.R.color.darker_gray));
        btn.setTextColor(Color.BLACK);
    }

    /**
     * Redraws both rows from selectedPeriod and selectedDateRange, so both fields must be set
     * before this is called.
     */
    private void onPeriodChanged(ChartInterval period) {
        updatePeriodHighlight();
        updateDateRangeHighlight();
    }

    /**
     * Restoring white text makes scrollToSelected scroll to this button again the next time it is
     * selected.
     */
    private void unhighlight(TextView btn) {
        btn.setBackgroundResource(R.drawable.static_alpha_rectangle);
        btn.setTextColor(Color.WHITE);
    }

    /**
     * Pairs buttons with enum constants by position. Buttons beyond the number of constants are
     * hidden with GONE, and constants beyond twelve get no button. For example, nine constants
     * would hide buttons 10 to 12. Labels come from ChartLabelProvider for the current languageId.
     */
    private void populateButtons() {
        labelFormatter = new ChartLabelProvider(languageId);
        periods = Arrays.asList(ChartInterval.class.getEnumConstants());
        dateRanges = Arrays.asList(ChartRange.class.getEnumConstants());
        int periodIndex = 0;
        for(TextView btn: periodViews) {
            if (periodIndex < periods.size()) {
                ChartInterval period = periods.get(periodIndex);
                btn.setTag(period);
                btn.setOnClickListener(periodListener);
                btn.setText(labelFormatter.getIntervalLabel(period));
            } else {
                btn.setVisibility(View.GONE);
            }
            ++periodIndex;
        }
        int dateRangeIndex = 0;
        for(TextView btn: dateRangeViews) {
            if (dateRangeIndex < dateRanges.size()) {
                ChartRange dateRange = dateRanges.get(dateRangeIndex);
                btn.setTag(dateRange);
                btn.setOnClickListener(dateRangeListener);
                btn.setText(labelFormatter.getRangeLabel(dateRange));
            } else {
                btn.setVisibility(View.GONE);
            }
            ++dateRangeIndex;
        }
    }

    /**
     * Blanks the four values and the change text and resets the change background to grey;
     * onResume calls it before showing the cached product.
     */
    private void clearValues() {
        highValueView.setText("");
        lowValueView.setText("");
        openValueView.setText("");
        prevCloseValueView.setText("");
        priceChangeText.setText("");
        priceChangeView.setBackgroundColor(UiHelper.colorGrey100);
    }

    /**
     * Hidden buttons have no tag and read as null, so they match only when the selection is also
     * null.
     */
    private void updatePeriodHighlight() {
        for(TextView btn: periodViews) {
            ChartInterval btnPeriod = (ChartInterval)btn.getTag();
            if (btnPeriod == selectedPeriod) {
                scrollToSelected(intervalScrollView, btn);
            } else {
                unhighlight(btn);
            }
        }
    }

    /**
     * Same rule as for the interval row, applied to the range buttons and their scroll view.
     */
    private void updateDateRangeHighlight() {
        for(TextView btn: dateRangeViews) {
            ChartRange btnDateRange = (ChartRange)btn.getTag();
            if (btnDateRange == selectedDateRange) {
                scrollToSelected(dateRangeScrollView, btn);
            } else {
                unhighlight(btn);
            }
        }
    }

    /**
     * This and the other value callbacks format with the product's decimals and tick size. They
     * need product to be non-null, which is set in onResume from the cache and by updateProduct.
     */
    @Override
    public void onScale(double sar) {
        // SAR fills the first row only; rows 2 and 3 are cleared. Row 4 is written only when
        // onCreateView blanks it.
        dataView1.setText("SAR(0.02, 0.2): " + CommonUtilsWrapper.getBidAskPriceFromLong(sar, product.DecInPrice, product.TickSize));
        dataView2.setText("");
        dataView3.setText("");
    }

    @Override
    public void onScaleRange(double sma5, double sma10, double sma20) {
        // SMA values for periods 5, 10 and 20 go to rows 1, 2 and 3.
        dataView1.setText("SMA(5): " + CommonUtilsWrapper.getBidAskPriceFromLong(sma5, product.DecInPrice, product.TickSize));
        dataView2.setText("SMA(10): " + CommonUtilsWrapper.getBidAskPriceFromLong(sma10, product.DecInPrice, product.TickSize));
        dataView3.setText("SMA(20): " + CommonUtilsWrapper.getBidAskPriceFromLong(sma20, product.DecInPrice, product.TickSize));
    }

    @Override
    public void onTilt(double bolUp, double avg, double bolLow) {
        // The rows do not follow parameter order: the upper band goes to row 1, the lower band to
        // row 2 and the average to row 3.
        dataView1.setText("Bol(2.0): " + CommonUtilsWrapper.getBidAskPriceFromLong(bolUp, product.DecInPrice, product.TickSize));
        dataView2.setText("(-2.0): " + CommonUtilsWrapper.getBidAskPriceFromLong(bolLow, product.DecInPrice, product.TickSize));
        dataView3.setText("SMA(20):" + CommonUtilsWrapper.getBidAskPriceFromLong(avg, product.DecInPrice, product.TickSize));
    }

    @Override
    public void onPan(double ema5, double ema10, double ema20) {
        // EMA values for periods 5, 10 and 20 go to rows 1, 2 and 3.
        dataView1.setText("EMA(5): " + CommonUtilsWrapper.getBidAskPriceFromLong(ema5, product.DecInPrice, product.TickSize));
        dataView2.setText("EMA(10): " + CommonUtilsWrapper.getBidAskPriceFromLong(ema10, product.DecInPrice, product.TickSize));
        dataView3.setText("EMA(20): " + CommonUtilsWrapper.getBidAskPriceFromLong(ema20, product.DecInPrice, product.TickSize));
    }

    @Override
    public void onZoom(double wma5, double wma10, double wma20) {
        // WMA values for periods 5, 10 and 20 go to rows 1, 2 and 3.
        dataView1.setText("WMA(5): " + CommonUtilsWrapper.getBidAskPriceFromLong(wma5, product.DecInPrice, product.TickSize));
        dataView2.setText("WMA(10): " + CommonUtilsWrapper.getBidAskPriceFromLong(wma10, product.DecInPrice, product.TickSize));
        dataView3.setText("WMA(20): " + CommonUtilsWrapper.getBidAskPriceFromLong(wma20, product.DecInPrice, product.TickSize));
    }

    @Override
    public void onSelect(int valueColor) {
        // Only row 1 is recoloured; rows 2 and 3 keep their previous colours.
        dataView1.setTextColor(valueColor);
    }

    @Override
    public void onSelectRange(int valueColor0, int valueColor1, int valueColor2) {
        // Colours rows 1 to 3 in argument order.
        dataView1.setTextColor(valueColor0);
        dataView2.setTextColor(valueColor1);
        dataView3.setTextColor(valueColor2);
    }

    @Override
    public void onReset() {
        // Clears the text of rows 1 to 3 but leaves their colours as they are.
        dataView1.setText("");
        dataView2.setText("");
        dataView3.setText("");
    }

    @Override
    public void onPanRange(int valueColor0, int valueColor1, int valueColor2) {
        // Colours rows 1 to 3 in argument order, as onSelectRange does.
        dataView1.setTextColor(valueColor0);
        dataView2.setTextColor(valueColor1);
        dataView3.setTextColor(valueColor2);
    }

    @Override
    public void onZoomRange(int valueColor0, int valueColor1, int valueColor2) {
        // Colours rows 1 to 3 in argument order.
        dataView1.setTextColor(valueColor0);
        dataView2.setTextColor(valueColor1);
        dataView3.setTextColor(valueColor2);
    }

    @Override
    public void onTiltRange(int valueColor0, int valueColor1, int valueColor2) {
        // Colours rows 1 to 3 in argument order.
        dataView1.setTextColor(valueColor0);
        dataView2.setTextColor(valueColor1);
        dataView3.setTextColor(valueColor2);
    }

    @Override
    public void onChartReset() {
        // The chart sets the play state here without notifying changeListeners, unlike the
        // play/pause click.
        isPlaying = true;
        updatePlayState(isPlaying);
    }

    @Override
    public void onChartUpdated() {
        // A chart update switches the control to paused, again without notifying listeners.
        isPlaying = false;
        updatePlayState(isPlaying);
    }

    /**
     * The parameter shadows the field, so this method only redraws the control and never changes
     * isPlaying. Playing shows a green container with the animated chart_resume background; paused
     * shows a grey container with the pause icon and stops the animation.
     */
    public void updatePlayState(boolean isPlaying) {
        if (isPlaying) {
            chartControlIconContainer.setBackgroundColor(UiHelper.colorGreen700);
            chartControlIcon.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
            // Clears the foreground image so the animated background is the visible content.
            chartControlIcon.setImageBitmap(null);
            chartControlIcon.setBackgroundResource(R.drawable.chart_resume);
            // The cast needs chart_resume to inflate to an AnimationDrawable; any other drawable
            // type throws ClassCastException.
            resumeAnimation = (AnimationDrawable)chartControlIcon.getBackground();
            // Start the frame animation from the view's message queue
            chartControlIcon.post(new Runnable() {
                @Override
                public void run() {
                    // If a pause sets resumeAnimation to null before this runs, the start is
                    // skipped.
                    if (resumeAnimation != null) {
                        resumeAnimation.start();
                    }
                }
            });
        } else {
            chartControlIconContainer.setBackgroundColor(UiHelper.colorGrey100);
            chartControlIcon.setColorFilter(Color.BLACK, PorterDuff.Mode.MULTIPLY);
            chartControlIcon.setImageResource(android.R.drawable.ic_media_pause);
            if (resumeAnimation != null) {
                resumeAnimation.stop();
                resumeAnimation = null;
            }
        }
    }

    /**
     * A listener already present by identity is not added a second time.
     */
    public void addChangeListener(ChartSettingsListener chartSettingsListener) {
        for(ChartSettingsListener listener: changeListeners) {
            if (listener == chartSettingsListener) {
                return;
            }
        }
        changeListeners.add(chartSettingsListener);
    }

    /**
     * The product is stored before the throttle check, so the indicator callbacks use the newest
     * decimals and tick size even when the redraw is skipped. Redraws happen at most once per 200
     * ms unless refreshImmediate is true.
     */
    public void updateProduct(TProduct product, boolean refreshImmediate) {
        this.product = product;
        if (!getRefreshUIThrottle().shouldRefresh(200L, refreshImmediate)) {
            return;
        }
        String highText = CommonUtilsWrapper.getBidAskPriceFromLong(product.High, product.DecInPrice, product.TickSize);
        String lowText = CommonUtilsWrapper.getBidAskPriceFromLong(product.Low, product.DecInPrice, product.TickSize);
        String openText = CommonUtilsWrapper.getBidAskPriceFromLong(product.Open, product.DecInPrice, product.TickSize);
        String closeText = CommonUtilsWrapper.getBidAskPriceFromLong(product.Close, product.DecInPrice, product.TickSize);
        CommonUtilsWrapper.getBigQtyStrFromLong(product.TurnoverVol, true);
        if (!ArrayUtils.isEmpty(product.Last)) {
            double last = product.Last[0];
        }
        double high = product.High;
        double low = product.Low;
        double open = product.Open;
        double close = product.Close;
        // The last price is taken through QuoteUtils, and the change is measured from it against
        // the previous close.
        double lastPrice = QuoteUtils.getLastPrice(apiProxyWrapper, product);

        StringBuilder changeSb = new StringBuilder();
        StringBuilder changePercentageSb = new StringBuilder();
        // appendChange fills the two builders with text and returns the change at index 0 and the
        // percentage at index 1.
        double[] result = QuoteUtils.appendChange(changeSb, changePercentageSb, lastPrice, close, product.DecInPrice, product.TickSize);
        double change = result[0];
        double percent = result[1];
        // The change text and the percentage text are joined with a single space.
        String priceChange = changeSb.toString() + " " + changePercentageSb.toString();

        openValueView.setText(openText);
        highValueView.setText(highText);
        lowValueView.setText(lowText);
        prevCloseValueView.setText(closeText);
        priceChangeText.setText(priceChange);
        // The sign of the change picks the style: positive uses the app's up colour, negative its
        // down colour, both with white text; zero uses grey with black text.
        if (change > 0) {
            priceChangeView.setBackgroundColor(apiApplication.getPriceUpColor());
            priceChangeText.setTextColor(Color.WHITE);
        } else if (change < 0) {
            priceChangeView.setBackgroundColor(apiApplication.getPriceDownColor());
            priceChangeText.setTextColor(Color.WHITE);
        } else {
            priceChangeView.setBackgroundColor(UiHelper.colorGrey100);
            priceChangeText.setTextColor(Color.BLACK);
        }
        // High, low and open are each coloured by comparing them with the previous close.
        QuoteUtils.setChangeColor(apiApplication, high, close, highValueView, Color.WHITE, true);
        QuoteUtils.setChangeColor(apiApplication, low, close, lowValueView, Color.WHITE, true);
        QuoteUtils.setChangeColor(apiApplication, open, close, openValueView, Color.WHITE, true);
    }

    @Override
    public void refreshLabel() {
        // Label texts are looked up in TextRegistry for the current languageId, so calling this
        // again after a language change relabels them.
        openLabelView.setText(TextRegistry.getText(languageId, TextKey.TELETEXT_OPEN));
        highLabelView.setText(TextRegistry.getText(languageId, TextKey.TELETEXT_HIGH));
        lowLabelView.setText(TextRegistry.getText(languageId, TextKey.TELETEXT_LOW));
        prevCloseLabelView.setText(TextRegistry.getText(languageId, TextKey.TELETEXT_PREVCLOSE));
        dateRangeLabel.setText(TextRegistry.getText(languageId, TextKey.CHART_DATERANGE));
        intervalLabel.setText(TextRegistry.getText(languageId, TextKey.CHART_INTERVAL));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Runs after onCreateView, so the row buttons and click listeners populateButtons needs
        // already exist. productListener is created here, before onResume subscribes with it.
        super.onActivityCreated(savedInstanceState);
        populateButtons();
        productListener = new ProductUpdateHandler(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is not attached here; the fragment framework adds it to the container.
        View view = inflater.inflate(R.layout.fragment_chart_summary, container, false);

        openLabelView = view.findViewById(R.id.textViewOpen);
        highLabelView = view.findViewById(R.id.textViewHigh);
        lowLabelView = view.findViewById(R.id.textViewLow);
        prevCloseLabelView = view.findViewById(R.id.textViewPrevClose);
        openValueView = view.findViewById(R.id.textViewOpenVal);
        highValueView = view.findViewById(R.id.textViewHighVal);
        lowValueView = view.findViewById(R.id.textViewLowVal);
        prevCloseValueView = view.findViewById(R.id.textViewPrevCloseVal);
        priceChangeText = view.findViewById(R.id.textViewPriceChange);
        priceChangeView = view.findViewById(R.id.priceChangeView);
        settingIcon = view.findViewById(R.id.imageViewSetting);
        settingContainer = view.findViewById(R.id.imageViewSettingContainer);
        chartControlIcon = view.findViewById(R.id.imageViewChartControl);
        chartControlContainer = view.findViewById(R.id.imageViewChartControlContainer);
        chartControlIconContainer = view.findViewById(R.id.imageViewChartControlIconContainer);
        dataStatContainer = view.findViewById(R.id.chartDataStatContainer);
        dataView1 = view.findViewById(R.id.textViewData1);
        dataView2 = view.findViewById(R.id.textViewData2);
        dataView3 = view.findViewById(R.id.textViewData3);
        dataView4 = view.findViewById(R.id.textViewData4);
        minute1Container = view.findViewById(R.id.textView1MinuteContainer);
        minute2Container = view.findViewById(R.id.textView2MinuteContainer);
        minute5Container = view.findViewById(R.id.textView5MinuteContainer);
        minute10Container = view.findViewById(R.id.textView10MinuteContainer);
        minute15Container = view.findViewById(R.id.textView15MinuteContainer);
        minute30Container = view.findViewById(R.id.textView30MinuteContainer);
        minute60Container = view.findViewById(R.id.textView60MinuteContainer);
        periodListener = new PeriodClickListener();
        dateRangeListener = new DateRangeClickListener();
        // The minute containers carry interval tags and share periodListener, so their clicks
        // follow the same path as the row buttons. They are not in periodViews, so their highlight
        // is never changed.
        minute1Container.setTag(ChartInterval.k1Minute);
        minute2Container.setTag(ChartInterval.k2Minute);
        minute5Container.setTag(ChartInterval.k5Minute);
        minute10Container.setTag(ChartInterval.k10Minute);
        minute15Container.setTag(ChartInterval.k15Minute);
        minute30Container.setTag(ChartInterval.k30Minute);
        minute60Container.setTag(ChartInterval.k60Minute);
        minute1Container.setOnClickListener(periodListener);
        minute2Container.setOnClickListener(periodListener);
        minute5Container.setOnClickListener(periodListener);
        minute10Container.setOnClickListener(periodListener);
        minute15Container.setOnClickListener(periodListener);
        minute30Container.setOnClickListener(periodListener);
        minute60Container.setOnClickListener(periodListener);
        minute1Label = view.findViewById(R.id.textView1Minute);
        minute2Label = view.findViewById(R.id.textView2Minute);
        minute5Label = view.findViewById(R.id.textView5Minute);
        minute10Label = view.findViewById(R.id.textView10Minute);
        minute15Label = view.findViewById(R.id.textView15Minute);
        minute30Label = view.findViewById(R.id.textView30Minute);
        minute60Label = view.findViewById(R.id.textView60Minute);
        // The data rows stay blank until the first chart callback.
        dataView1.setText("");
        dataView2.setText("");
        dataView3.setText("");
        dataView4.setText("");
        intervalLabel = view.findViewById(R.id.textViewInterval);
        dateRangeLabel = view.findViewById(R.id.textViewDateRange);
        intervalScrollView = view.findViewById(R.id.chartIntervalScrollView);
        dateRangeScrollView = view.findViewById(R.id.dateRangeScrollView);
        // Order matters: the nth view is paired with the nth ChartInterval constant in
        // populateButtons.
        periodViews.add((TextView)view.findViewById(R.id.textViewInterval1));
        periodViews.add((TextView)view.findViewById(R.id.textViewInterval2));
        periodViews.add((TextView)view.findViewById(R.id.textViewInterval3));
        periodViews.add((TextView)view.findViewById(R.id.textViewInterval4));
        periodViews.add((TextView)view.findViewById(R.id.textViewInterval5));
        periodViews.add((TextView)view.findViewById(R.id.textViewInterval6));
        periodViews.add((TextView)view.findViewById(R.id.textViewInterval7));
        periodViews.add((TextView)view.findViewById(R.id.textViewInterval8));
        periodViews.add((TextView)view.findViewById(R.id.textViewInterval9));
        periodViews.add((TextView)view.findViewById(R.id.textViewInterval10));
        periodViews.add((TextView)view.findViewById(R.id.textViewInterval11));
        periodViews.add((TextView)view.findViewById(R.id.textViewInterval12));
        // Likewise, the nth range view is paired with the nth ChartRange constant.
        dateRangeViews.add((TextView)view.findViewById(R.id.textViewRange1));
        dateRangeViews.add((TextView)view.findViewById(R.id.textViewRange2));
        dateRangeViews.add((TextView)view.findViewById(R.id.textViewRange3));
        dateRangeViews.add((TextView)view.findViewById(R.id.textViewRange4));
        dateRangeViews.add((TextView)view.findViewById(R.id.textViewRange5));
        dateRangeViews.add((TextView)view.findViewById(R.id.textViewRange6));
        dateRangeViews.add((TextView)view.findViewById(R.id.textViewRange7));
        dateRangeViews.add((TextView)view.findViewById(R.id.textViewRange8));
        dateRangeViews.add((TextView)view.findViewById(R.id.textViewRange9));
        dateRangeViews.add((TextView)view.findViewById(R.id.textViewRange10));
        dateRangeViews.add((TextView)view.findViewById(R.id.textViewRange11));
        dateRangeViews.add((TextView)view.findViewById(R.id.textViewRange12));
        settingContainer.setOnClickListener(new SettingsClickListener());
        chartControlContainer.setOnClickListener(new PlayPauseClickListener());
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Emptying the list stops the click handlers from calling listeners after the fragment is
        // destroyed.
        changeListeners.clear();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Uses the code and listener from the last onResume; if the intent never carried
        // ProductCode, productCode keeps its earlier value, or null.
        apiProxyWrapper.unsubscribeProduct(productCode, productListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the control from the stored isPlaying, restarting the animation when it was
        // playing.
        updatePlayState(isPlaying);
        // productCode changes and a subscription is made only when the intent carries the extra.
        if (getActivity().getIntent().hasExtra("ProductCode")) {
            productCode = getActivity().getIntent().getStringExtra("ProductCode");
            apiProxyWrapper.subscribeProduct(productCode, productListener);
        }
        // Values are cleared first so old numbers do not stay on screen when the cache lookup
        // returns null.
        clearValues();

        // If the cache has no product, the values stay blank until updateProduct is called.
        product = apiProxyWrapper.getCacheManager().getProductCache().getProduct(productCode, false);
        if (product != null) {
            // Passing true bypasses the 200 ms throttle, so the cached values appear at once.
            updateProduct(product, true);
        }
        // The saved interval and range are restored. The highlight is posted, so it runs later on
        // the handler and reads the fields at that time.
        selectedPeriod = apiApplication.getPreferenceStore().getChartInterval("ChartPeriod");
        selectedDateRange = apiApplication.getPreferenceStore().getChartRange("ChartDateRange");
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                SPChartSummaryFragment.this.updatePeriodHighlight();
                SPChartSummaryFragment.this.updateDateRangeHighlight();
            }
        });
    }

}
