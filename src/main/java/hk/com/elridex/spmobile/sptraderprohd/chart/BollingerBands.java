/*
 * Computes Bollinger bands one point at a time from OHLC points and keeps the upper, middle and
 * lower results in three parallel lists read through the getters. Each computeBands call averages
 * the typical price over the period points ending at index end, takes the population standard
 * deviation of those values and offsets the mean by multiplier deviations. appended true adds a
 * point to every list; false replaces the last point of each, so it needs an earlier point since
 * the last clear.
 */
package hk.com.elridex.spmobile.sptraderprohd.chart;

import com.rentavan.charts.DataPoint;
import com.rentavan.charts.MultiValueDataPoint;

import hk.com.elridex.spapi.util.SPLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Implements upper (UB), middle (MB), and lower (LB) bollinger bands and
 * provides function to compute bollinger bands given price data points.
 *
 */
public class BollingerBands {

	private int period;
	/**
	 * Whole-number deviation count; with multiplier 2 and a deviation of 1.5 the bands sit 3 above
	 * and 3 below the mean.
	 */
	private int multiplier;
	private List<DataPoint<Date, Double>> upperBands;
	private List<DataPoint<Date, Double>> middleBands;
	private List<DataPoint<Date, Double>> lowerBands;

	public static final String TAG = "hk.com.elridex.spmobile.sptraderprohd.chart.a";

	/**
	 *
	 * @param period
	 *            Bollinger bands computation period
	 * @param multiplier
	 *            Standard deviation multiplier
	 */
	public BollingerBands(int period, int multiplier) {
		upperBands = new ArrayList<DataPoint<Date, Double>>();
		middleBands = new ArrayList<DataPoint<Date, Double>>();
		lowerBands = new ArrayList<DataPoint<Date, Double>>();
		this.period = period;
		this.multiplier = multiplier;
	}

	/**
	 * Example: close 10, high 12, low 8 gives 30 / 3 = 10.
	 */
	private double typicalPrice(MultiValueDataPoint<Date, Double> p) {
		return (p.getClose() + p.getHigh() + p.getLow()) / 3;
	}

	/**
	 * Compute a single bollinger band point
	 *
	 * @param prices
	 * @param end
	 * @param appended
	 * @return
	 */
	public BandPoints computeBands(List prices, int end, boolean appended) {

		// Needs at least period + 1 points, e.g. 21 for a period of 20, although only period
		// points are read; end itself is not checked, so an end below period - 1 or past the list
		// throws and the call returns null from the catch.
		if (prices.size() < period + 1) {
			return null;
		}

		double avg = 0;
		double variance = 0;

		try {
			// Average
			for (int i = 0; i < period; i++) {
				// Walks backwards from end, so with period 3 and end 5 the window is indices 5, 4
				// and 3.
				MultiValueDataPoint<Date, Double> dp = (MultiValueDataPoint<Date, Double>) prices
						.get(end - i);
				double gv = typicalPrice(dp);
				avg += gv;
			}
			avg = avg / period;

			// Standard deviation
			for (int i = 0; i < period; i++) {
				MultiValueDataPoint<Date, Double> dp = (MultiValueDataPoint<Date, Double>) prices
						.get(end - i);
				double gv = typicalPrice(dp);
				variance += Math.pow(gv - avg, 2);
			}
			// Divides by period, not period - 1: typical prices 9, 10, 11 give mean 10,
			// squared-deviation sum 2 and deviation sqrt(2/3), about 0.816.
			double stdev = Math.sqrt(variance / period);

			MultiValueDataPoint<Date, Double> dd = (MultiValueDataPoint<Date, Double>) prices
					.get(end);

			// Calculate bands
			double ub = avg + multiplier * stdev;
			double lb = avg - multiplier * stdev;

			DataPoint<Date, Double> up = new DataPoint<Date, Double>(
					dd.getX(), ub);
			DataPoint<Date, Double> lp = new DataPoint<Date, Double>(
					dd.getX(), lb);
			DataPoint<Date, Double> mp = new DataPoint<Date, Double>(
					dd.getX(), avg);

			// On empty band lists the first remove in the else branch throws before any list
			// changes, and the call logs the exception and returns null.
			if (appended) {

				upperBands.add(up);
				lowerBands.add(lp);
				middleBands.add(mp);
			} else {

				// Replace the last point with the new provisional value
				upperBands.remove(upperBands.size() - 1);
				lowerBands.remove(lowerBands.size() - 1);
				middleBands.remove(middleBands.size() - 1);

				upperBands.add(up);
				lowerBands.add(lp);
				middleBands.add(mp);
			}

			return new BandPoints(up, mp, lp);

		} catch (Exception e) {
			SPLog.e(TAG, "Exception:", e);
		}
		return null;
	}

	public void clear() {
		upperBands.clear();
		middleBands.clear();
		lowerBands.clear();
	}

	public List<DataPoint<Date, Double>> getUpperBands() {
		return upperBands;
	}

	public List<DataPoint<Date, Double>> getMiddleBands() {
		return middleBands;
	}

	public List<DataPoint<Date, Double>> getLowerBands() {
		return lowerBands;
	}

	public int getPeriod() {
		return period;
	}

	public static class BandPoints {
		private DataPoint<Date, Double> upper;
		private DataPoint<Date, Double> middle;
		private DataPoint<Date, Double> lower;

		public BandPoints(DataPoint<Date, Double> upperPoint,
				DataPoint<Date, Double> middlePoint,
				DataPoint<Date, Double> lowerPoint) {
			upper = upperPoint;
			middle = middlePoint;
			lower = lowerPoint;
		}

		public DataPoint<Date, Double> getUpper() {
			return upper;
		}

		public DataPoint<Date, Double> getMiddle() {
			return middle;
		}

		public DataPoint<Date, Double> getLower() {
			return lower;
		}
	}

}
