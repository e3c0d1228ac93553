/*
 * Keeps an exponential moving average, one stored value per sample. Each update feeds the sample
 * to sma before computeEma reads its average; while that average is NaN, NaN is stored, the first
 * available average becomes the seed, the next step stores the seed, and later steps smooth from
 * the previous stored value.
 */
package hk.com.elridex.spmobile.sptraderprohd.chart;

import java.util.ArrayList;
import java.util.List;

import hk.com.elridex.spmobile.sptraderprohd.chart.ixvevio.data.RsiCalculator;

public class EmaIndicator {

	private RsiCalculator sma;

	private double smoothing;
	private double seed;
	private double current;
	private int period;
	private List<Double> values;
	public final String className = this.getClass().getName();

	public EmaIndicator(int period) {
		values = new ArrayList<Double>();
		this.period = period;
		this.sma = new RsiCalculator(period);
		// With period 9 the factor is 2 / 10 = 0.2.
		this.smoothing = 2d / (period + 1);
		this.seed = Double.NaN;
		this.current = Double.NaN;
	}

	private double computeEma(double price, boolean appended) {
		double latestAvg = sma.getAverage();

		// When revising, the last slot holds the value being replaced, so the previous one sits
		// one further back.
		int lastValueIdx = appended ? (values.size() - 1) : (values.size() - 2);
		double previous = Double.NaN;

		if(!Double.isNaN(latestAvg)) {
			if(!Double.isNaN(latestAvg) && Double.isNaN(seed)) {
				// First available average only seeds the EMA
				seed = latestAvg;
			}
			else {
				if (lastValueIdx >= 0) {
					previous = values.get(lastValueIdx);
				}
				if(Double.isNaN(previous) && !Double.isNaN(seed)) {
					previous = seed;
				}
				else {
					// Example: factor 0.2, previous 10, price 15 gives 3 + 8 = 11.
					previous = (price * smoothing) + (previous * (1 - smoothing));
				}
			}
		}

		if (!appended && values.size() > 0) {
			values.set(values.size() - 1, previous);
		} else {
			values.add(previous);
		}

		current = previous;
		return previous;
	}

	public double getCurrent() {
		return current;
	}

	public double update(double value, boolean appended) {
		if (!appended) {
			sma.replaceLatest(value);
		} else {
			sma.pushSample(value);
		}
		return computeEma(value, appended);
	}
}
