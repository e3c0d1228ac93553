/*
 * Checks the chart indicators against values worked out by hand on a few bars. The bars helper
 * builds bars one minute apart whose typical price equals the given number. Simple moving averages
 * are checked in bulk and by incremental update, and weighted averages by pushing prices one at a
 * time. Bollinger bands are checked at a chosen bar, and the parabolic SAR bar by bar into a chart
 * data series.
 */
package hk.com.elridex.spmobile.sptraderprohd.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ixvevio.charting.model.dataSeries.XyDataSeries;
import com.rentavan.charts.DataAdapter;
import com.rentavan.charts.DataPoint;
import com.rentavan.charts.MultiValueDataPoint;

import hk.com.elridex.spmobile.sptraderprohd.chart.ixvevio.data.PriceBar;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;

/** The chart indicators on short series worked out by hand. */
public class ChartIndicatorsTest {
    /**
     * The tolerance absorbs rounding in sums such as 14 / 6.0.
     */
    private static final double EPS = 1e-9;

    /** Bars whose typical price (high + low + close) / 3 is the given value. */
    private static List<MultiValueDataPoint<Date, Double>> bars(double... typical) {
        List<MultiValueDataPoint<Date, Double>> list = new ArrayList<>();
        for (int i = 0; i < typical.length; i++) {
            double v = typical[i];
            // The high v + 1 and low v - 1 cancel in (high + low + close) / 3, so the typical
            // price is exactly v for any v.
            list.add(new MultiValueDataPoint<>(new Date(i * 60000L), v, v + 1, v - 1, v));
        }
        return list;
    }

    @Test
    public void smaAveragesTheLastPeriodPricesAtEachBar() {
        MovingAverageIndicator sma = new MovingAverageIndicator(2);
        List<MultiValueDataPoint<Date, Double>> prices = bars(1, 2, 3, 4, 5);
        // With period 2 over prices 1 to 5, the points start at the third bar. Each point is the
        // mean of that bar's price and the one before: (2 + 3) / 2 = 2.5, then 3.5 and 4.5.
        List<DataPoint<Date, Double>> points = sma.computeSma(prices);
        assertEquals(3, points.size());
        double[] expected = {2.5, 3.5, 4.5};
        for (int i = 0; i < 3; i++) {
            assertEquals(prices.get(i + 2).getX(), points.get(i).getX());
            assertEquals(expected[i], points.get(i).getY(), EPS);
        }
        // a new bar of 6 moves the average to (5 + 6) / 2
        DataAdapter<Date, Double> smaAdapter = new DataAdapter<>();
        smaAdapter.addAll(points);
        DataAdapter<Date, Double> priceAdapter = new DataAdapter<>();
        priceAdapter.addAll(prices);
        MultiValueDataPoint<Date, Double> bar = bars(1, 2, 3, 4, 5, 6).get(5);
        priceAdapter.add(bar);
        // With true, the new bar appends a fourth point at index 3.
        sma.update(smaAdapter, priceAdapter, bar, true);
        assertEquals(5.5, smaAdapter.get(3).getY(), EPS);
        // too short a series gives no average
        assertNull(sma.computeSma(bars(1, 2, 3)));
    }

    @Test
    public void wmaWeighsTheNewestPriceMost() {
        WeightedMovingAverage wma = new WeightedMovingAverage(3);
        // Until three prices are in, the result is NaN.
        assertTrue(Double.isNaN(wma.push(1, true)));
        assertTrue(Double.isNaN(wma.push(2, true)));
        // The weights 1, 2 and 3 sum to 6, so (1 + 2 * 2 + 3 * 3) / 6 = 14 / 6 and then (2 + 2 * 3
        // + 3 * 4) / 6 = 20 / 6.
        assertEquals(14 / 6.0, wma.push(3, true), EPS);
        assertEquals(20 / 6.0, wma.push(4, true), EPS);
    }

    @Test
    public void wmaUpdateOfTheLastPriceWeighsItAsTheNewest() {
        WeightedMovingAverage wma = new WeightedMovingAverage(3);
        wma.push(1, true);
        wma.push(2, true);
        wma.push(3, true);
        // the last price 3 becomes 6: (1 + 2 * 2 + 3 * 6) / 6; then 4 follows 2 and 6: (2 + 2 * 6 + 3 * 4) / 6
        assertEquals(23 / 6.0, wma.push(6, false), EPS);
        assertEquals(26 / 6.0, wma.push(4, true), EPS);
    }

    @Test
    public void bollingerBandsAreTwoDeviationsAroundTheMean() {
        BollingerBands bands = new BollingerBands(3, 2);
        // At bar 3 the last three typical prices are 2, 3 and 4, with mean 3. Their variance,
        // divided by the count, is (1 + 0 + 1) / 3 = 2 / 3.
        BollingerBands.BandPoints p = bands.computeBands(bars(1, 2, 3, 4), 3, true);
        double sd = Math.sqrt(2 / 3.0);
        assertEquals(3, p.getMiddle().getY(), EPS);
        assertEquals(3 + 2 * sd, p.getUpper().getY(), EPS);
        assertEquals(3 - 2 * sd, p.getLower().getY(), EPS);
        // Each computed band point is also kept in the indicator's lists, so one call leaves one
        // upper band.
        assertEquals(1, bands.getUpperBands().size());
        // Three bars at bar index 2 give no bands.
        assertNull(bands.computeBands(bars(1, 2, 3), 2, true));
    }

    @Test
    public void parabolicSarFollowsTheTrendAndFlipsAboveOnAReversal() {
        XyDataSeries<Date, Double> series = new XyDataSeries<>(Date.class, Double.class);
        ParabolicSarIndicator sar = new ParabolicSarIndicator(series, 0.02, 0.2);
        PriceBar[] bars = {
                new PriceBar(new Date(0), 9, 10, 8, 9, 1),
                new PriceBar(new Date(1), 9, 12, 9, 11, 1),
                new PriceBar(new Date(2), 11, 13, 10, 12.5, 1),
                new PriceBar(new Date(3), 12, 12, 7, 7.5, 1)};
        sar.seedFirst(bars[0]);
        // a single bar has no SAR yet
        assertTrue(Double.isNaN(sar.getLatestSar()));
        for (int i = 1; i < bars.length; i++) sar.advance(bars[i - 1], bars[i], true);
        // uptrend from the first low 8: 8 + 0.02 * (12 - 8), then 8.08 + 0.04 * (13 - 8.08);
        // the close of 7.5 under the SAR turns it down from the highest high 13: 13 + 0.02 * (7 - 13)
        double[] expected = {8.08, 8.2768, 12.88};
        // Entry 0 is written by seedFirst, and entries 1 to 3 are written by the three calls to
        // advance.
        assertEquals(4, series.getCount());
        for (int i = 0; i < 3; i++) assertEquals(expected[i], series.getYValues().get(i + 1), EPS);
        assertEquals(12.88, sar.getLatestSar(), EPS);
    }

    @Test
    public void parabolicSarStartsAboveWhenTheSecondBarMakesALowerLow() {
        XyDataSeries<Date, Double> series = new XyDataSeries<>(Date.class, Double.class);
        ParabolicSarIndicator sar = new ParabolicSarIndicator(series, 0.02, 0.2);
        PriceBar first = new PriceBar(new Date(0), 9, 10, 8, 9, 1);
        PriceBar second = new PriceBar(new Date(1), 8.5, 9, 7, 7.5, 1);
        sar.seedFirst(first);
        // The second bar's low of 7 is under the first bar's low of 8, so the trend starts
        // downward.
        sar.advance(first, second, true);
        // downtrend from the first high 10 towards the low 7: 10 + 0.02 * (7 - 10)
        assertEquals(9.94, sar.getLatestSar(), EPS);
    }
}
