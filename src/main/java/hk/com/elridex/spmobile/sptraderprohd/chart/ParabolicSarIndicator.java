/*
 * Computes a Parabolic SAR value for each price bar and writes it both to an internal list and to
 * a chart data series, keeping the two index-aligned with the bars. The first bar gets a NaN
 * placeholder through seedFirst or through advance with a null previous bar. Each later bar goes
 * through advance: append=true adds a new point, and append=false recomputes the newest one.
 * Before each append the running trend state is saved, so every live update of the same bar
 * restarts from that state and does not build on earlier updates.
 */
package hk.com.elridex.spmobile.sptraderprohd.chart;

import com.ixvevio.charting.model.dataSeries.XyDataSeries;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

import hk.com.elridex.spmobile.sptraderprohd.chart.ixvevio.data.PriceBar;

public class ParabolicSarIndicator {
	public static final String TAG = "hk.com.elridex.spmobile.sptraderprohd.chart.k";
	private List<Double> sarValues;
	private XyDataSeries<Date, Double> series;
	private double accelerationStep;
	private double maxAcceleration;
	/**
	 * Highest high in an uptrend or lowest low in a downtrend since the trend began. A value of 0
	 * means not yet set.
	 */
	private double extremePoint;
	private double acceleration;
	/**
	 * The high/low range of the current trend, where 0 means unset; on a reversal the opposite end
	 * becomes the new SAR start.
	 */
	private double highestHigh;
	private double lowestLow;
	private TrendDirection trend;
	
	/**
	 * Snapshot taken on every append and restored on every non-append, so a bar can be recomputed
	 * from the state before it.
	 */
	private double savedExtremePoint;
	private double savedSar;
	private double savedAcceleration;
	private TrendDirection savedTrend;
	private double savedHighestHigh;
	private double savedLowestLow;
	
	public ParabolicSarIndicator(XyDataSeries<Date,Double> series, double accelerationStep, double maxAcceleration) {
		this.sarValues = new ArrayList();
		this.series = series;
		this.accelerationStep = accelerationStep;
		this.maxAcceleration = maxAcceleration;
		// Starts at 0, so the first new extreme raises it to exactly one step.
		this.acceleration = 0;
	}
	
	/**
	 * True when the current bar goes above the previous high without going below the previous low.
	 * False when it makes a lower low or stays inside the previous bar's range.
	 */
	private boolean isUptrendStart(PriceBar prevBar, PriceBar currentBar) {
		double prevHigh = prevBar.getHigh();
		double prevLow = prevBar.getLow();
		
		double currentHigh = currentBar.getHigh();
		double currentLow = currentBar.getLow();
		
		if (currentLow < prevLow) {
			return false;
		} else if (currentHigh > prevHigh) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Also NaN while only the seed placeholder has been stored.
	 */
	public double getLatestSar() {
		if (CollectionUtils.isNotEmpty(sarValues)) {
			return sarValues.get(sarValues.size()-1);
		}
		return Double.NaN;
	}
	
	/**
	 * Adds the placeholder only when nothing is stored yet, so the list and the series each hold
	 * one entry for the first bar.
	 */
	public void seedFirst(PriceBar currentBar) {
		if (sarValues.size() == 0) {
			sarValues.add(Double.NaN);
			series.append(currentBar.getTime(), Double.NaN);
		}
	}
	public void advance(PriceBar prevBar, PriceBar currentBar, boolean append) {
		if (prevBar == null) {
			if (sarValues.size() == 0) {
				sarValues.add(Double.NaN);
				series.append(currentBar.getTime(), Double.NaN);
			}
			return;
		}
		
		double lastSar = Double.NaN;
		// An append continues from the newest value. An update replaces the newest value, so it
		// continues from the one before it; with only the seed stored, that gives NaN.
		if (append) {
			if (sarValues.size() >= 1) {
				lastSar = sarValues.get(sarValues.size()-1);
			}
		} else {
			if (sarValues.size() >= 2)
				lastSar = sarValues.get(sarValues.size()-2);
		}

		double prevHigh = prevBar.getHigh();
		double prevLow = prevBar.getLow();
		
		double currentHigh = currentBar.getHigh();
		double currentLow = currentBar.getLow();
		double currentClose = currentBar.getClose();
		
		double currentSar;
		// NaN means no real SAR exists yet, so the start value and trend come from the previous
		// bar's low (uptrend) or high (downtrend).
		if (Double.isNaN(lastSar)) {
			//First SAR point, use from prevBar
			if (isUptrendStart(prevBar, currentBar)) {
				lastSar = prevLow;
				trend = TrendDirection.Uptrend;
			} else {//Down trend
				lastSar = prevHigh;
				trend = TrendDirection.Downtrend;
			}
		}
		
		// Appending saves the state this bar starts from; updating restores it, so repeated
		// updates of one bar give the same result for the same input.
		if (append) {
			savedExtremePoint = this.extremePoint;
			savedSar = lastSar;
			savedTrend = trend;
			savedAcceleration = acceleration;
			savedHighestHigh = highestHigh;
			savedLowestLow = lowestLow;
		} else {
			this.extremePoint = savedExtremePoint;
			lastSar = savedSar;
			this.trend = savedTrend;
			this.acceleration = savedAcceleration;
			this.lowestLow = savedLowestLow;
			this.highestHigh = savedHighestHigh;
		}

		boolean hasNewExtremePoint = false;
		if (this.trend == TrendDirection.Uptrend) {
			// A zero extreme counts as unset, so the first bar of a trend always sets it.
			if (this.extremePoint == 0 || currentHigh > this.extremePoint) {
				this.extremePoint = currentHigh;
				hasNewExtremePoint = true;
			}
		} else {
			if (this.extremePoint == 0 || currentLow < this.extremePoint) {
				this.extremePoint = currentLow;
				hasNewExtremePoint = true;
			}
		}
		// Range tracking is independent of trend direction and also uses 0 as unset.
		if (this.highestHigh == 0 || currentHigh > this.highestHigh)
			this.highestHigh = currentHigh;
		if (this.lowestLow == 0 || currentLow < this.lowestLow)
			this.lowestLow = currentLow;
		
		// With step 0.02 and max 0.2, successive new extremes give 0.02, 0.04, … up to 0.2, then
		// stay there.
		if (hasNewExtremePoint) {
			this.acceleration += accelerationStep;
			this.acceleration = Math.min(this.acceleration, maxAcceleration);
		}
			
		// Example: lastSar 100, extreme 110, acceleration 0.04 gives 100 + 0.04 × 10 = 100.4.
		currentSar = lastSar + this.acceleration * (this.extremePoint - lastSar);

		boolean hasReInit = false;
		// Direction is read from whether the SAR moved up or down, not from the trend field; an
		// unchanged SAR skips both reversal checks.
		if (currentSar > lastSar) {
			//Uptrend SAR
			//If price close below SAR value at end of period, reinitialize SAR (i.e. SAR starts at highest high in previous uptrend)
			if (currentClose < lastSar) {
				// The trend flips to down: SAR restarts at the old trend's highest high, the
				// extreme becomes the current low, acceleration resets to one step, and the range
				// is cleared for the new trend.
				currentSar = this.highestHigh;
				this.extremePoint = currentLow;
				this.highestHigh = 0;
				this.lowestLow = 0;
				hasReInit = true;
				this.acceleration = this.accelerationStep;
				this.trend = TrendDirection.Downtrend;
			}
		} else if (currentSar < lastSar) {
			//Downtrend SAR
			if (currentClose > lastSar) {
				currentSar = this.lowestLow;
				this.extremePoint = currentHigh;
				this.highestHigh = 0;
				this.lowestLow = 0;
				hasReInit = true;
				this.acceleration = this.accelerationStep;
				this.trend = TrendDirection.Uptrend;
			}
		}
		
		if (hasReInit) {
			// Applies one step from the restart point. Example: start 110, extreme 104, step 0.02
			// gives 110 + 0.02 × (−6) = 109.88.
			currentSar = currentSar + this.acceleration * (this.extremePoint - currentSar);
		}
		
		if (append) {
			sarValues.add(currentSar);
			series.append(currentBar.getTime(), currentSar);
		} else {
			// Overwrites the newest point in both the list and the series so they stay aligned.
			sarValues.set(sarValues.size()-1, currentSar);
			series.updateYAt(series.getCount()-1, currentSar);
		}
	}
}
