/*
 * Computes a simple moving average over the last period samples held in a ring buffer. A pair of
 * these averages, one fed with close-to-close gains and one with losses, yields RSI as 100 - 100 /
 * (1 + avgGain / avgLoss). computeRsiSeries builds the whole series bar by bar, while computeRsi
 * handles only the newest bar, either pushing a new sample or overwriting the latest one. The
 * window state lives in the calculators the caller passes in, so the same pair has to be reused
 * from call to call. CandleBuffer and PriceTriple are plain holders for three values.
 */
package hk.com.elridex.spmobile.sptraderprohd.chart.ixvevio.data;

import java.util.ArrayList;
import java.util.List;

public class RsiCalculator {

   public static final String className = "hk.com.elridex.spmobile.sptraderprohd.chart.ixvevio.a.a";
   private final int period;
   private final double factor;
   private final double[] window;
   /**
    * Slot of the newest sample; -1 before any push, so the first push writes slot 0.
    */
   private int index = -1;
   /**
    * Running total of the window, kept by adding each new value and subtracting the one it
    * displaces.
    */
   private double sum;
   private double average = Double.NaN;
   /**
    * Becomes true once period samples have been pushed; until then the average stays NaN.
    */
   private boolean filled;

   public RsiCalculator(int period) {
      this.period = period;
      this.factor = 1d / period;
      window = new double[period];
   }

   public static double typicalPrice(PriceBar bar) {
      return (bar.getClose() + bar.getHigh() + bar.getLow()) / 3d;
   }

   /**
    * Needs two bars because it compares the last two closes; with fewer it returns NaN without
    * touching the calculators. needInsert false overwrites the newest sample in each calculator,
    * for a last bar whose close was revised; true pushes a new sample.
    */
   public static double computeRsi(List<PriceBar> prices, PriceBar p, RsiCalculator gainRsi,
           RsiCalculator lossRsi, boolean needInsert) {
      if (prices.size() < 2) {
         return Double.NaN;
      }
      final PriceBar secondLastBar = prices.get(prices.size() - 2);
      final PriceBar lastBar = prices.get(prices.size() - 1);
      final double positiveSample;
      final double negativeSample;
      // At most one of the two samples is non-zero, and both are 0 when the closes match; e.g.
      // closes 10 then 12 give gain 2 and loss 0.
      if (lastBar.getClose() > secondLastBar.getClose()) {
         positiveSample = lastBar.getClose() - secondLastBar.getClose();
      } else {
         positiveSample = 0.0d;
      }
      if (secondLastBar.getClose() > lastBar.getClose()) {
         negativeSample = secondLastBar.getClose() - lastBar.getClose();
      } else {
         negativeSample = 0.0d;
      }
      if (!needInsert) {
         gainRsi.replaceLatest(positiveSample);
         lossRsi.replaceLatest(negativeSample);
      } else {
         gainRsi.pushSample(positiveSample);
         lossRsi.pushSample(negativeSample);
      }
      final double res;
      // E.g. period 2 with gains 2, 0 and losses 0, 1 gives averages 1 and 0.5, RS 2 and RSI 100 -
      // 100 / 3 ≈ 66.67. An average loss of 0 makes RS Infinity and RSI 100, or NaN when the
      // average gain is 0 as well.
      if (!Double.isNaN(gainRsi.getAverage()) && !Double.isNaN(lossRsi.getAverage())) {
         res = gainRsi.getAverage() / lossRsi.getAverage();
      } else {
         res = Double.NaN;
      }
      if (!Double.isNaN(res)) {
         return 100.0 - 100.0 / (res + 1.0);
      } else {
         return Double.NaN;
      }
   }

   /**
    * Returns one entry per bar, with NaN for the first bar, which has no previous close. The next
    * period - 1 entries are also NaN while the windows fill, so with period 14 the first number
    * appears at index 14. Pushes continue whatever state the calculators already hold.
    */
   public static List<Double> computeRsiSeries(PriceSeries prices, RsiCalculator gainRsi,
           RsiCalculator lossRsi) {
      final List<Double> res = new ArrayList<>(prices.size());
      if (prices.size() == 0) {
         return res;
      }
      PriceBar previousBar = prices.get(0);
      res.add(Double.NaN);
      for (int i = 1, s = prices.size(); i < s; ++i) {
         final PriceBar currentBar = prices.get(i);
         final double positiveSample;
         final double negativeSample;
         if (currentBar.getClose() > previousBar.getClose()) {
            positiveSample = currentBar.getClose() - previousBar.getClose();
         } else {
            positiveSample = 0.0d;
         }
         if (previousBar.getClose() > currentBar.getClose()) {
            negativeSample = previousBar.getClose() - currentBar.getClose();
         } else {
            negativeSample = 0.0d;
         }
         gainRsi.pushSample(positiveSample);
         lossRsi.pushSample(negativeSample);

         final double rs;
         if (!Double.isNaN(gainRsi.getAverage()) && !Double.isNaN(lossRsi.getAverage())) {
            rs = gainRsi.getAverage() / lossRsi.getAverage();
         } else {
            rs = Double.NaN;
         }
         res.add(Double.isNaN(rs) ? Double.NaN : (100.0 - 100.0 / (rs + 1.0)));
         previousBar = currentBar;
      }
      return res;
   }

   /**
    * Moving average of the given values over the calculator's period; the first period - 1 outputs
    * are NaN. A NaN input turns sum into NaN, and every later output stays NaN.
    */
   public static List<Double> smoothSeries(List<Double> prices, RsiCalculator periodRsi) {
      final List<Double> res = new ArrayList<>(prices.size());
      for (Double value : prices) {
         periodRsi.pushSample(value);
         res.add(periodRsi.getAverage());
      }
      return res;
   }

   public double getAverage() {
      return average;
   }

   /**
    * Overwrites the newest slot without advancing index, so at least one pushSample must come
    * first; at index -1 the array access throws. The average is recomputed by summing the whole
    * window rather than taken from sum.
    */
   public RsiCalculator replaceLatest(double value) {
      final double previous = window[index];
      window[index] = value;
      sum += value;
      sum -= previous;
      if (!filled) {
         average = Double.NaN;
      } else {
         double tot = 0d;
         for (double v : window) {
            tot += v;
         }
         average = factor * tot;
      }
      return this;
   }

   /**
    * Advances index around the ring and swaps the new value into that slot; e.g. with period 3,
    * pushing 1, 2, 3 fills slots 0 to 2, sets filled at index 2 and gives average 2. Pushing 6
    * next overwrites slot 0, so sum becomes 11 and the average 11 / 3. Until the window is full,
    * the displaced slot holds 0.
    */
   public RsiCalculator pushSample(double value) {
      ++index;
      if (index == period) {
         index = 0;
      }
      final double previous = window[index];
      window[index] = value;
      sum += value;
      sum -= previous;
      if (filled || index == period - 1) {
         filled = true;
         average = factor * sum;
      } else {
         average = Double.NaN;
      }
      return this;
   }

   /**
    * Three parallel lists that each add call extends by one entry, keeping them the same length.
    */
   public static final class CandleBuffer {

      public final List<Double> firstValues = new ArrayList<>();
      public final List<Double> secondValues = new ArrayList<>();
      public final List<Double> thirdValues = new ArrayList<>();

      public void add(double firstValue, double secondValue, double thirdValue) {
         firstValues.add(firstValue);
         secondValues.add(secondValue);
         thirdValues.add(thirdValue);
      }

   }

   /**
    * Mutable holder for three values; the fields are public and also readable through the getters.
    */
   public static final class PriceTriple {

      public double first;
      public double second;
      public double third;

      public PriceTriple(double first, double second, double third) {
         this.first = first;
         this.second = second;
         this.third = third;
      }

      public double getFirst() {
         return first;
      }

      public double getSecond() {
         return second;
      }

      public double getThird() {
         return third;
      }
   }

}
