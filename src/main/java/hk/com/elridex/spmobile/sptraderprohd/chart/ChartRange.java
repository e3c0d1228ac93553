/*
 * Chart date ranges, each tagged with a day count, plus a reverse lookup from count to range built
 * once in the static block; fromDays returns null for any unlisted count.
 */
package hk.com.elridex.spmobile.sptraderprohd.chart;

import java.util.HashMap;
import java.util.Map;

public enum ChartRange {

	Range1Day(1),
	Range5Day(5),

	Range1Month(30),
	Range3Month(90),
	Range6Month(180),
	RangeYTD(-1), 	// year to date, no fixed day count

	Range1Year(365),
	Range2Year(730),
	Range5Year(1_825),
	;
	private static final Map<Integer, ChartRange> byDays = new HashMap<Integer, ChartRange>();

	static {
		for (ChartRange range : values()) {
			byDays.put(range.days, range);
		}
	}

	int days;

	ChartRange(int days) {
		this.days = days;
	}

	public static ChartRange fromDays(int days) {
		return byDays.get(days);
	}

	public int getDays() {
		return days;
	}
}
