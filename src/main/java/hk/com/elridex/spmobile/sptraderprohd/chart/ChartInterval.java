/*
 * Chart bar intervals given in seconds, with a static map from seconds back to the constant for
 * fromSeconds; the month counts as 30 days and the year as 365 days.
 */
package hk.com.elridex.spmobile.sptraderprohd.chart;

import java.util.HashMap;
import java.util.Map;

public enum ChartInterval {
	k1Minute(60),
	k2Minute(120),
	k5Minute(300),
	k10Minute(600),
	k15Minute(900),
	k30Minute(1_800),
	k60Minute(3_600),
	k2Hour(7_200),
	k1Day(86_400),
	k1Week(604_800),
	k1Month(2_592_000),

	k1Year(31_536_000),;

	private static final Map<Long, ChartInterval> bySeconds = new HashMap<Long, ChartInterval>();

	static {
		for (ChartInterval interval : values()) {
			bySeconds.put(interval.seconds, interval);
		}
	}

	long seconds;

	ChartInterval(long seconds) {
		this.seconds = seconds;
	}

	public static ChartInterval fromSeconds(long seconds) {
		// Returns null for any count not in the table, e.g. 3,000.
		return bySeconds.get(seconds);
	}

	public long getSeconds() {
		return seconds;
	}

}
