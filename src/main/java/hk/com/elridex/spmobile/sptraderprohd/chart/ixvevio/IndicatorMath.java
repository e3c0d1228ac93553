/*
 * Computes MACD values from EmaIndicator instances the caller supplies, either for one price or
 * for a list of historical prices, and returns them in RsiCalculator's PriceTriple and
 * CandleBuffer types. The EMA objects hold the running state, so every call advances them.
 */
package hk.com.elridex.spmobile.sptraderprohd.chart.ixvevio;

import hk.com.elridex.spmobile.sptraderprohd.chart.EmaIndicator;
import hk.com.elridex.spmobile.sptraderprohd.chart.ixvevio.data.RsiCalculator;

import java.util.List;

public class IndicatorMath {

    public static RsiCalculator.PriceTriple computeMacd(double price,
                                                        EmaIndicator slowEmaIndicator,
                                                        EmaIndicator fastEmaIndicator,
                                                        EmaIndicator signalEmaIndicator,
                                                        boolean isHistorical) {

        // Both EMAs advance on every call; fast minus slow gives, say, 10.5 − 10.2 = 0.3, and NaN
        // from either side makes macd NaN.
        double macd = fastEmaIndicator.update(price, isHistorical)
                - slowEmaIndicator.update(price, isHistorical);

        // The signal EMA is fed only once macd is a number, so its warm-up starts with the first
        // valid macd; e.g. a signal of 0.1 gives a histogram of 0.3 − 0.1 = 0.2.
        double signal = Double.isNaN(macd) ? Double.NaN : signalEmaIndicator.update(macd, isHistorical);

        double histogram = (Double.isNaN(macd) || Double.isNaN(signal)) ? Double.NaN : macd - signal;

        RsiCalculator.PriceTriple macdTriple = new RsiCalculator.PriceTriple(macd, signal, histogram);

        return macdTriple;
    }

    public static RsiCalculator.CandleBuffer computeMacdSeries(
            List<Double> historicalPriceValues,
            EmaIndicator slowEmaIndicator,
            EmaIndicator fastEmaIndicator,
            EmaIndicator signalEmaIndicator) {

        RsiCalculator.CandleBuffer macdTriples = new RsiCalculator.CandleBuffer();

        for (Double price : historicalPriceValues) {

            // Every price is fed with isHistorical true, and unboxing a null list element throws
            // NullPointerException.
            RsiCalculator.PriceTriple macdTriple = computeMacd(price, slowEmaIndicator, fastEmaIndicator, signalEmaIndicator, true);

            macdTriples.add(macdTriple.getFirst(), macdTriple.getSecond(), macdTriple.getThird());

        }

        return macdTriples;
    }
}
