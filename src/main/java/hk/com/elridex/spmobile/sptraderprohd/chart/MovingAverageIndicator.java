package hk.com.elridex.spmobile.sptraderprohd.chart;

import com.rentavan.charts.DataAdapter;
import com.rentavan.charts.DataPoint;
import com.rentavan.charts.MultiValueDataPoint;

import hk.com.elridex.spapi.util.SPLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MovingAverageIndicator {

	private int period;
	public static final String TAG = "hk.com.elridex.spmobile.sptraderprohd.chart.j";

	public MovingAverageIndicator(int period) {
		this.period = period;
	}

	private double typicalPrice(MultiValueDataPoint<Date, Double> p) {
		return (p.getClose() + p.getHigh() + p.getLow()) / 3;
	}

	/**
	 * Compute simple moving average for a given set of data points (prices).
	 *
	 * @param prices
	 * @return
	 */
	public List<DataPoint<Date, Double>> computeSma(
			List<MultiValueDataPoint<Date, Double>> prices) {
		List<DataPoint<Date, Double>> smas = null;
		try {
			// Together these checks return null unless there are at least period + 2 prices.
			if ((period - 1) >= prices.size()) {
				return smas;
			}

			if ((period + 1) >= prices.size()) {
				return smas;
			}

			smas = new ArrayList<DataPoint<Date, Double>>();
			double latestSma = 0;

			// Average for the first point
			for (int i = period; i > 0; i--) {
				latestSma += typicalPrice(prices.get(i));
			}

			latestSma = latestSma / period;
			smas.add(new DataPoint<Date, Double>(prices.get(period).getX(),
					latestSma));

			for (int i = period + 1; i < prices.size()
					&& (i - period) <= prices.size() && i <= prices.size(); ++i) {
				MultiValueDataPoint<Date, Double> latestValue = prices.get(i);
				MultiValueDataPoint<Date, Double> oldValue = prices.get(i
						- period);

				double latestTp = typicalPrice(latestValue);
				double oldTp = typicalPrice(oldValue);

				// Reupdate latest sma
				latestSma = latestSma + (latestTp / period) - (oldTp / period);
				smas.add(new DataPoint<Date, Double>(latestValue.getX(),
						latestSma));
			}

		} catch (Exception e) {
			// On an exception, the points computed so far are returned.
			SPLog.e(TAG, "Exception:", e);
		}
		return smas;

	}

	/**
	 * Update last point of simple moving average.
	 * <p>
	 * <i>Add last point of simple moving average corresponding to the last
	 * point of the partial unconfirmed price entry.</i>
	 * </p>
	 *
	 * <pre>
	 *  s(x) = s(x-1) + p(x) / n - p(x-n) / n
	 * </pre>
	 *
	 * @param sma
	 * @param prices
	 * @param unconfirmedPrice
	 * @param appended
	 */
	public void update(DataAdapter<Date, Double> sma,
			DataAdapter<Date, Double> prices,
			MultiValueDataPoint<Date, Double> unconfirmedPrice, boolean appended) {
		// Needs at least period + 1 stored prices; returns without change otherwise.
		if ((prices.size() - 1 - period) < 0) {
			return;
		}

		try {
			double tp = typicalPrice(unconfirmedPrice);

			// The typical price period places before the last stored price drops out of the
			// window.
			double tpx_p = typicalPrice((MultiValueDataPoint<Date, Double>) prices.get(prices.size() - 1 - period));

			double smaYm1 = 0;

			// A new point builds on the last average. A replacement builds on the one before it
			// and needs at least two averages.
			if (appended) {
				smaYm1 = ((DataPoint<Date, Double>) sma.get(sma.size() - 1)).getY();

			} else {
				if ((sma.size() - 2) < 0) {
					return;
				}
				smaYm1 = ((DataPoint<Date, Double>) sma.get(sma.size() - 2)).getY();
			}
			double lastSmaY = smaYm1 + (tp / period) - (tpx_p / period);

			DataPoint<Date, Double> lastSma = new DataPoint<Date, Double>(
					unconfirmedPrice.getX(), lastSmaY);

			if (!appended) {
				// Remove previous provisional value
				sma.remove(sma.size() - 1);
			}

			sma.add(lastSma);

		} catch (Exception e) {
			SPLog.e(TAG, "Exception:", e);
		}

	}
}
