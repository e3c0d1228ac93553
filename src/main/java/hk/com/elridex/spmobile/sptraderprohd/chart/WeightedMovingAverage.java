/*
 * Keeps a weighted moving average over the last period prices, weighting the newest price by
 * period and the oldest by 1. push either appends a price or replaces the newest one, then calls
 * compute. After an append, compute does a full weighted sum and stores it without the newest
 * term. Replacing the newest price then needs only one multiply-add from that stored sum.
 */
package hk.com.elridex.spmobile.sptraderprohd.chart;

import hk.com.elridex.spapi.util.SPLog;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;

public class WeightedMovingAverage {
	private String TAG = getClass().getName();
	private List<Double> prices;
	private List<Double> pendingValues;
	/**
	 * Stays NaN until at least period prices have been pushed.
	 */
	private double average = Double.NaN;
	private int period;
	private double partialSum = Double.NaN;
	public double getAverage() {
		return average;
	}
	public WeightedMovingAverage(int period) {
		pendingValues = new ArrayList<>();
		prices = new ArrayList<>();
		this.period = period;
	}
	public double push(double curPrice, boolean appended) {
		if (!appended) {
			// Replacing on an empty list adds the price instead.
			if (prices.size() > 0) {
				prices.set(prices.size() - 1, curPrice);
			} else {
				prices.add(curPrice);
			}
		} else {
			prices.add(curPrice);
		}
		return compute(curPrice, appended);
	}

	public double compute(double curPrice, boolean isUpdate) {
		double result = Double.NaN;
		try {
			// This early return skips the assignment below, so average keeps its previous value.
			if (prices.size() < period) {
				return Double.NaN;
			}
			
			int weight;
			int k = period;
			int lastIdx = prices.size() -1;
			double price;
			
			result = 0;
			if (isUpdate) {
				// Walks from the newest price backwards over period entries, with weights k, k−1,
				// …, 1.
				for (int i = lastIdx, count = 0; i > lastIdx - period; i--, count++) {
					if (i >= 0) 
					{
						price = (Double) CollectionUtils.get(prices, i);
						weight = k - count;
						result += price * weight;
						// Keep the sum without the newest price so an update only needs to add it back
						if (weight == 1) {
							// Example for period 3 with prices 1, 2, 3: the full sum is 9 + 4 + 1
							// = 14, and the stored partial sum is 14 − 3 × 3 = 5.
							partialSum = result - (Double) CollectionUtils.get(prices, lastIdx) * k;
						}
					}
				}
			} else {
				// Uses the partial sum from the most recent full pass; if none has run yet, the
				// result stays NaN.
				result = partialSum;
				result += (Double) CollectionUtils.get(prices, lastIdx) * k;
			}
			// Divides by the sum of weights k(k+1)/2. Continuing the example, replacing 3 with 6
			// gives (5 + 18) / 6 ≈ 3.83.
			result = result / (k * (k + 1) / 2.0); //Average computation
			
		}
		catch (Exception e) {
			SPLog.e(TAG, "Exception: ", e);
		}
		average = result;
		return result;
	}
}
