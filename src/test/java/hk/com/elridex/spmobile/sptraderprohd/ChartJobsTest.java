/*
 * Drives the chart screens end to end under Robolectric. Each test logs in as DEMO1 through
 * AppRun, opens a chart for a product and waits until bars have loaded. It then acts as a user
 * would, through a menu item, a rotation, an indicator button, an interval choice, a preference
 * change or a ticker. What is drawn is compared with bars fetched straight from the same
 * WebStubServer. served, candles and assertServed carry that comparison, and AppRun.await runs the
 * main looper between steps so loading and drawing can finish.
 */
package hk.com.elridex.spmobile.sptraderprohd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bsgroup.android.elridex.bssptraderprohd.R;
import com.ixvevio.charting.model.dataSeries.OhlcDataSeries;
import com.ixvevio.charting.visuals.IxveVioSurface;
import com.rentavan.charts.DataAdapter;
import com.rentavan.charts.MultiValueDataPoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import hk.com.elridex.pojo.price.TTickerData;
import hk.com.elridex.spapi.CommonUtilsWrapper;
import hk.com.elridex.spmobile.sptraderprohd.chart.CustomChartFragment;
import hk.com.elridex.spmobile.sptraderprohd.chart.SPChartActivity;
import hk.com.elridex.spmobile.sptraderprohd.chart.SPChartPreferenceActivity;
import hk.com.elridex.spmobile.sptraderprohd.chart.ixvevio.SPIxveVioActivity;
import hk.com.elridex.spmobile.sptraderprohd.chart.ixvevio.SPIxveVioControllerFragment;
import hk.com.elridex.spmobile.sptraderprohd.chart.ixvevio.SPMultiPaneStockChartsFragment;
import hk.com.elridex.spmobile.sptraderprohd.common.adapter.ListItem;
import hk.com.elridex.spmobile.sptraderprohd.common.adapter.TitleValueItem;
import webstub.WebStubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The chart jobs as DEMO1 (add-on 80): the chart reached from the quote screen, an indicator added from the
 * technical analysis menu, and a default period changed in Chart Preferences, each checked against the bars that
 * the web stand-in serves.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceSpinnerShadow.class)
public class ChartJobsTest {

    /** The served bars (open, high, low, close) of the window from the first to the last bar time. */
    private static List<double[]> served(String code, long seconds, Date first, Date last) throws Exception {
        // Asks the server for the window the chart shows. The bar size is given in seconds and
        // from/to in Unix seconds, hence the division of the Date millis by 1000.
        String query = "/pserver/chartdata_query.php?prod_code=" + code + "&second=" + seconds
                + "&from_time=" + first.getTime() / 1000L + "&to_time=" + last.getTime() / 1000L;
        List<double[]> bars = new ArrayList<>();
        try (InputStream in = new URL(WebStubServer.url() + query).openStream()) {
            // The first line is skipped. Every later line gives one array from its first four
            // comma-separated fields.
            String[] lines = new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\n");
            for (int i = 1; i < lines.length; i++) {
                String[] f = lines[i].split(",");
                bars.add(new double[] {Double.parseDouble(f[0]), Double.parseDouble(f[1]), Double.parseDouble(f[2]), Double.parseDouble(f[3])});
            }
        }
        return bars;
    }

    /** The candles of the multi-pane chart's price pane. */
    @SuppressWarnings("unchecked")
    private static OhlcDataSeries<Date, Double> candles(Activity chart) {
        // The price pane's first renderable series holds the candles. Before one is added this
        // returns null, so callers can wait on it.
        IxveVioSurface priceChart = chart.findViewById(R.id.priceChart);
        if (priceChart.getRenderableSeries().isEmpty()) return null;
        return (OhlcDataSeries<Date, Double>) priceChart.getRenderableSeries().get(0).getDataSeries();
    }

    private static void assertServed(String code, long seconds, OhlcDataSeries<Date, Double> candles) throws Exception {
        int n = candles.getCount();
        // Fetches exactly the window spanned by the drawn candles. It then checks the count, the
        // first and last close, and that the first two candles are seconds*1000 ms apart; for
        // example, 300 seconds needs 300000 ms. The chart must hold at least two candles.
        List<double[]> bars = served(code, seconds, candles.getXValues().get(0), candles.getXValues().get(n - 1));
        assertEquals(bars.size(), n);
        assertEquals(bars.get(0)[3], candles.getCloseValues().get(0), 1e-9);
        assertEquals(bars.get(n - 1)[3], candles.getCloseValues().get(n - 1), 1e-9);
        assertEquals(seconds * 1000L, candles.getXValues().get(1).getTime() - candles.getXValues().get(0).getTime());
    }

    /** The child of the group that is, or holds, a text view with the text. */
    private static View rowWithText(ViewGroup group, String text) {
        // Searches depth first. A row matches when it is the text view itself or holds one
        // anywhere below, and the top-level child is returned so it can be clicked as a list row.
        for (int i = 0; i < group.getChildCount(); i++) {
            View row = group.getChildAt(i);
            if (row instanceof TextView && text.equals(((TextView) row).getText().toString())) return row;
            if (row instanceof ViewGroup && rowWithText((ViewGroup) row, text) != null) return row;
        }
        return null;
    }

    @Test
    public void chartMenuItemAndTurnToLandscapeOpenTheChartWithTheServedBars() throws Exception {
        Activity quote = AppRun.screenAfterLogin("DEMO1", "demo123");
        AppRun.enterProduct(quote, "HSIZ6");
        // An always-false condition makes await run the looper for its full ten seconds, so the
        // quote screen can load.
        AppRun.await(() -> false);
        // The push method preference that the quote screen opens on a first run is passed over.
        while (shadowOf(quote).getNextStartedActivity() != null) ;

        // The More button opens a popup. Its list is searched for the row titled "Chart", which is
        // clicked through performItemClick as a tap would.
        quote.findViewById(R.id.imageViewMore).performClick();
        ListView menu = shadowOf(quote.getApplication()).getLatestPopupWindow().getContentView().findViewById(android.R.id.list);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if ("Chart".equals(((ListItem) menu.getAdapter().getItem(i)).getTitle())) {
                menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, i);
            }
        }
        // openNext builds the activity that the quote screen actually started, so the checks below
        // see the real intent extras.
        Activity chart = AppRun.openNext(quote);
        assertEquals(SPIxveVioActivity.class, chart.getClass());
        assertEquals("HSIZ6", chart.getIntent().getStringExtra("ProductCode"));
        assertTrue(AppRun.await(() -> candles(chart) != null && candles(chart).getCount() > 0));
        // The chart is expected to open with 300-second bars.
        assertServed("HSIZ6", 300, candles(chart));

        Configuration landscape = new Configuration(quote.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // Rotation is simulated by calling onConfigurationChanged directly. The quote screen
        // answers by starting the chart for the same product, and the test reads that intent
        // rather than building an activity.
        quote.onConfigurationChanged(landscape);
        Intent turned = shadowOf(quote).getNextStartedActivity();
        assertEquals(SPIxveVioActivity.class.getName(), turned.getComponent().getClassName());
        assertEquals("HSIZ6", turned.getStringExtra("ProductCode"));
    }

    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void smaAddedFromTheTechnicalAnalysisMenuShowsTheMeanOfTheLastFiveBars() throws Exception {
        Activity quote = AppRun.screenAfterLogin("DEMO1", "demo123");
        Intent intent = new Intent(quote, SPChartActivity.class).putExtra("ProductCode", "HSIZ6");
        // SPChartActivity is built straight from an intent instead of through the menu. Its candle
        // and volume fragments are looked up by id.
        SPChartActivity chart = Robolectric.buildActivity(SPChartActivity.class, intent).setup().get();
        DataAdapter<Date, Double> candleData = (DataAdapter) ((CustomChartFragment) chart.getFragmentManager()
                .findFragmentById(R.id.candleChart)).getShinobiChart().getSeries().get(0);
        List<DataAdapter<?, ?>> volumeSeries = ((CustomChartFragment) chart.getFragmentManager()
                .findFragmentById(R.id.volumeChart)).getShinobiChart().getSeries();
        assertTrue(AppRun.await(() -> candleData.size() > 0));
        // The served window must match the candle count, the last close and the length of the
        // volume series.
        List<double[]> bars = served("HSIZ6", 300, candleData.get(0).getX(), candleData.get(candleData.size() - 1).getX());
        assertEquals(bars.size(), candleData.size());
        assertEquals(bars.get(bars.size() - 1)[3], ((MultiValueDataPoint<Date, Double>) (Object) candleData.get(candleData.size() - 1)).getClose(), 1e-9);
        assertEquals(bars.size(), volumeSeries.get(0).size());

        chart.findViewById(R.id.toggleButtonSMA).performClick();
        // The looper runs its full time so that the SMA series and its label get drawn.
        AppRun.await(() -> false);

        double sum = 0;
        // The expected SMA averages the typical price (high + low + close) / 3 of the last five
        // served bars, not the close. A bar of 30, 20 and 25, for example, contributes 25.
        for (double[] bar : bars.subList(bars.size() - 5, bars.size())) sum += (bar[1] + bar[2] + bar[3]) / 3;
        List<DataAdapter<?, ?>> series = ((CustomChartFragment) chart.getFragmentManager().findFragmentById(R.id.candleChart)).getShinobiChart().getSeries();
        // The SMA is expected as the candle chart's second series, after the candles at index 0.
        DataAdapter<?, ?> sma5 = series.get(1);
        assertEquals(sum / 5, (Double) sma5.get(sma5.size() - 1).getY(), 1e-6);
        // The label text is built with the same formatter the screen is expected to use, so the
        // comparison is exact.
        String shown = "SMA(5): " + CommonUtilsWrapper.getBidAskPriceFromLong(sum / 5, 0, 1);
        assertEquals(shown, ((TextView) chart.findViewById(R.id.textViewData1)).getText().toString());

        // Reopened with SMA saved on, the chart shows the value once its bars have loaded.
        SPChartActivity reopened = Robolectric.buildActivity(SPChartActivity.class, intent).setup().get();
        assertTrue(AppRun.await(() -> shown.equals(((TextView) reopened.findViewById(R.id.textViewData1)).getText().toString())));
    }

    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void intervalPickedWhileTheChartLoadsShowsTheBarsOfThatInterval() throws Exception {
        Activity quote = AppRun.screenAfterLogin("DEMO1", "demo123");
        Intent intent = new Intent(quote, SPChartActivity.class).putExtra("ProductCode", "HSIZ6");
        SPChartActivity chart = Robolectric.buildActivity(SPChartActivity.class, intent).setup().get();
        DataAdapter<Date, Double> candleData = (DataAdapter) ((CustomChartFragment) chart.getFragmentManager()
                .findFragmentById(R.id.candleChart)).getShinobiChart().getSeries().get(0);

        // The test waits for the first load so that the interval clicks below start from a chart
        // that holds data.
        assertTrue(AppRun.await(() -> candleData.size() > 0));

        // 30 minutes is picked before the bars of 15 minutes have come back.
        chart.findViewById(R.id.textView15MinuteContainer).performClick();
        chart.findViewById(R.id.textView30MinuteContainer).performClick();

        // Only 30-minute bars may end up shown. The first two candles must be 1,800,000 ms apart
        // (1800 s × 1000), so the later choice has to win over the reply for 15 minutes.
        assertTrue(AppRun.await(() -> candleData.size() > 1
                && candleData.get(1).getX().getTime() - candleData.get(0).getX().getTime() == 1_800_000L));
        // The whole series must then match the server's 1800-second window in count.
        List<double[]> bars = served("HSIZ6", 1800, candleData.get(0).getX(), candleData.get(candleData.size() - 1).getX());
        assertEquals(bars.size(), candleData.size());
    }

    @Test
    public void defaultPeriodChangedInChartPreferencesReloadsTheChartAtThatPeriod() throws Exception {
        Activity quote = AppRun.screenAfterLogin("DEMO1", "demo123");
        Intent intent = new Intent(quote, SPIxveVioActivity.class).putExtra("ProductCode", "00700.HK");
        ActivityController<SPIxveVioActivity> chartController = Robolectric.buildActivity(SPIxveVioActivity.class, intent).setup();
        Activity chart = chartController.get();
        assertTrue(AppRun.await(() -> candles(chart) != null && candles(chart).getCount() > 0));

        // The settings button starts the preference screen. The chart is paused by hand, as it
        // would be when covered, and the preference activity is built from the intent the chart
        // started.
        chart.findViewById(R.id.imageViewSettingContainer).performClick();
        chartController.pause();
        ActivityController<SPChartPreferenceActivity> preferences = Robolectric.buildActivity(SPChartPreferenceActivity.class,
                shadowOf(chart).getNextStartedActivity()).setup();
        ListView list = (ListView) preferences.get().getSupportFragmentManager().findFragmentById(R.id.preferenceView).getView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // The default period row is found by its data value 102, not by its title. The adapter
            // position becomes a child index by subtracting the first visible position.
            if (list.getAdapter().getItem(i) instanceof TitleValueItem && Integer.valueOf(102).equals(((TitleValueItem) list.getAdapter().getItem(i)).getData())) {
                list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, i);
            }
        }
        // Clicking the row opens a dialog listing periods. The looper runs so that its rows are
        // laid out before "15 Min" is searched for.
        ListView periods = ShadowDialog.getLatestDialog().findViewById(android.R.id.list);
        AppRun.await(() -> false);
        View fifteen = rowWithText(periods, "15 Min");
        // The row is clicked with its child index as the position and 0 as the id.
        periods.performItemClick(fifteen, periods.indexOfChild(fifteen), 0);
        // Closing the preferences and resuming the chart is what should make it reload at the new
        // period.
        preferences.pause().stop().destroy();
        chartController.resume();

        // Candles 900,000 ms apart mean 15-minute bars (900 s × 1000), and the title should then
        // end with "(15 Min)".
        assertTrue(AppRun.await(() -> candles(chart) != null && candles(chart).getCount() > 1
                && candles(chart).getXValues().get(1).getTime() - candles(chart).getXValues().get(0).getTime() == 900_000L));
        assertServed("00700.HK", 900, candles(chart));
        assertTrue(((TextView) chart.findViewById(R.id.titleTextView)).getText().toString().endsWith("(15 Min)"));
    }

    @Test
    public void dealTickOpeningANewCandleGivesTheBollingerBandsAPointForThatCandle() throws Exception {
        Activity quote = AppRun.screenAfterLogin("DEMO1", "demo123");
        Intent intent = new Intent(quote, SPIxveVioActivity.class).putExtra("ProductCode", "00700.HK");
        SPIxveVioActivity chart = Robolectric.buildActivity(SPIxveVioActivity.class, intent).setup().get();
        // The test waits for more than 21 candles, enough for the 19-bar window and the spacing
        // taken below.
        assertTrue(AppRun.await(() -> candles(chart) != null && candles(chart).getCount() > 21));
        OhlcDataSeries<Date, Double> candles = candles(chart);
        int n = candles.getCount();
        // The bar spacing comes from the last two candles, so the test works at whatever period
        // the chart opened with.
        long spacing = candles.getXValues().get(n - 1).getTime() - candles.getXValues().get(n - 2).getTime();

        TTickerData tick = new TTickerData();
        tick.ProdCode = "00700.HK";
        tick.Price = candles.getCloseValues().get(n - 1);
        tick.Qty = 1;
        tick.DealSrc = 1;
        // The tick is stamped one spacing after the last candle, in seconds, so it falls into the
        // next bar. For example, a last candle at 1,000,000,000 ms with 300,000 ms spacing gives
        // TickerTime 1,000,300.
        tick.TickerTime = (int) ((candles.getXValues().get(n - 1).getTime() + spacing) / 1000L);
        ((SPIxveVioControllerFragment) chart.getSupportFragmentManager().findFragmentById(R.id.spChartControllerView)).onTickerData(tick);

        // The tick must append exactly one candle.
        assertEquals(n + 1, candles.getCount());
        SPMultiPaneStockChartsFragment.PricePane pane = ((SPMultiPaneStockChartsFragment) chart.getSupportFragmentManager()
                .findFragmentById(R.id.multiPaneChart)).getPricePane();
        // The upper band's last point must sit at the new candle's time, which shows the band
        // gained a point for it.
        assertEquals(candles.getXValues().get(n), pane.bollUpperSeries.getXValues().get(pane.bollUpperSeries.getCount() - 1));
        // The new candle's high, low and close are the tick price; the 19 before it are served bars.
        double sum = tick.Price;
        // Adds the typical prices of served bars n-19 to n-1 to the tick price, 20 terms in all.
        // Their mean is the expected middle band.
        for (double[] bar : served("00700.HK", spacing / 1000L, candles.getXValues().get(0), candles.getXValues().get(n - 1)).subList(n - 19, n)) sum += (bar[1] + bar[2] + bar[3]) / 3;
        assertEquals(sum / 20, pane.bollMiddleSeries.getYValues().get(pane.bollMiddleSeries.getCount() - 1), 1e-6);
    }
}
