package hk.com.elridex.spmobile.sptraderprohd.chart.ixvevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import hk.com.elridex.spmobile.sptraderprohd.chart.EmaIndicator;
import hk.com.elridex.spmobile.sptraderprohd.chart.ixvevio.data.PriceBar;
import hk.com.elridex.spmobile.sptraderprohd.chart.ixvevio.data.PriceSeries;
import hk.com.elridex.spmobile.sptraderprohd.chart.ixvevio.data.RsiCalculator;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;

/** EMA, RSI and MACD on short series worked out by hand. */
public class MomentumIndicatorsTest {
    private static final double EPS = 1e-9;

    private static PriceBar bar(int i, double close) {
        return new PriceBar(new Date(i * 60000L), close, close + 1, close - 1, close, 1);
    }

    private static PriceSeries series(double... closes) {
        PriceSeries s = new PriceSeries();
        for (int i = 0; i < closes.length; i++) s.addBar(bar(i, closes[i]));
        return s;
    }

    private static void assertNaN(double v) {
        assertTrue("expected NaN, was " + v, Double.isNaN(v));
    }

    @Test
    public void emaSeedsWithTheAverageThenSmoothsAndRedoesTheNewestBar() {
        EmaIndicator ema = new EmaIndicator(3); // smoothing 2 / 4 = 0.5
        // fewer prices than the period give no value
        assertNaN(ema.update(1, true));
        assertNaN(ema.update(2, true));
        // the first full window only seeds the EMA with its average 2, which the next bar takes
        assertNaN(ema.update(3, true));
        assertEquals(2, ema.update(4, true), EPS);
        assertEquals(0.5 * 5 + 0.5 * 2, ema.update(5, true), EPS);
        // the same bar updated to 7 is smoothed from the bar before it again
        assertEquals(0.5 * 7 + 0.5 * 2, ema.update(7, false), EPS);
        assertEquals(4.5, ema.getCurrent(), EPS);
    }

    @Test
    public void rsiComparesAverageGainsAndLossesOverThePeriod() {
        PriceSeries prices = series(10, 12, 11, 14);
        RsiCalculator gains = new RsiCalculator(2);
        RsiCalculator losses = new RsiCalculator(2);
        List<Double> rsi = RsiCalculator.computeRsiSeries(prices, gains, losses);
        assertEquals(4, rsi.size());
        assertNaN(rsi.get(0));
        assertNaN(rsi.get(1));
        // gains 2, 0 and losses 0, 1: rs = 1 / 0.5 = 2
        assertEquals(100 - 100 / 3.0, rsi.get(2), EPS);
        // gains 0, 3 and losses 1, 0: rs = 1.5 / 0.5 = 3
        assertEquals(75, rsi.get(3), EPS);
        // a new bar at 13 (a loss of 1), then the same bar moved to 16: no loss left gives 100
        prices.addBar(bar(4, 13));
        assertEquals(75, RsiCalculator.computeRsi(prices, prices.getLast(), gains, losses, true), EPS);
        prices.getLast().setClose(16);
        assertEquals(100, RsiCalculator.computeRsi(prices, prices.getLast(), gains, losses, false), EPS);
        // a series no longer than the period has no RSI yet
        List<Double> tooShort = RsiCalculator.computeRsiSeries(series(10, 12),
                new RsiCalculator(2), new RsiCalculator(2));
        assertNaN(tooShort.get(0));
        assertNaN(tooShort.get(1));
        assertNaN(RsiCalculator.computeRsi(series(10), null, gains, losses, true));
    }

    @Test
    public void macdIsFastLessSlowEmaWithASignalLineAndHistogram() {
        // fast EMA(2) smooths by 2/3, slow EMA(3) by 1/2, signal EMA(2) by 2/3
        RsiCalculator.CandleBuffer macd = IndicatorMath.computeMacdSeries(
                Arrays.asList(1d, 2d, 3d, 4d, 5d, 6d, 7d),
                new EmaIndicator(3), new EmaIndicator(2), new EmaIndicator(2));
        assertEquals(7, macd.firstValues.size());
        for (int i = 0; i < 3; i++) assertNaN(macd.firstValues.get(i));
        // fast: seed 1.5, then 4 * 2/3 + 1.5 / 3 = 19/6, 79/18, 295/54, 1051/162
        // slow: seed 2, then 3.5, 4.75, 5.875
        double[] expectedMacd = {19 / 6.0 - 2, 79 / 18.0 - 3.5, 295 / 54.0 - 4.75, 1051 / 162.0 - 5.875};
        for (int i = 0; i < 4; i++) assertEquals(expectedMacd[i], macd.firstValues.get(i + 3), EPS);
        // the signal starts from the average of the first two MACD values, one bar later
        assertNaN(macd.secondValues.get(4));
        double seed = (expectedMacd[0] + expectedMacd[1]) / 2;
        assertEquals(seed, macd.secondValues.get(5), EPS);
        assertEquals(expectedMacd[2] - seed, macd.thirdValues.get(5), EPS);
        double signal = expectedMacd[3] * 2 / 3 + seed / 3;
        assertEquals(signal, macd.secondValues.get(6), EPS);
        assertEquals(expectedMacd[3] - signal, macd.thirdValues.get(6), EPS);
        // a series shorter than the slow period gives no MACD, signal or histogram
        RsiCalculator.CandleBuffer tooShort = IndicatorMath.computeMacdSeries(Arrays.asList(1d, 2d),
                new EmaIndicator(3), new EmaIndicator(2), new EmaIndicator(2));
        for (int i = 0; i < 2; i++) {
            assertNaN(tooShort.firstValues.get(i));
            assertNaN(tooShort.secondValues.get(i));
            assertNaN(tooShort.thirdValues.get(i));
        }
    }
}
