/*
 * Builds localized labels for chart intervals and ranges once, in the constructor, from
 * TextRegistry strings for the given language, and serves them through two lookup methods. Labels
 * are keyed by the enums' seconds and day counts rather than by the constants themselves, so each
 * lookup goes through getSeconds or getDays. The maps are never rebuilt, so another language needs
 * a new instance.
 */
package hk.com.elridex.spmobile.sptraderprohd.chart;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import hk.com.elridex.spapi.common.Language;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextKey;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextRegistry;

public class ChartLabelProvider {

	/**
	 * Keyed by interval length in seconds, e.g. 300 maps to "5 " followed by the minute text.
	 */
	private Map<Long, String> intervalLabels = new HashMap<>();
	private Map<Integer, String> rangeLabels = new HashMap<>();
	private Language context;

	public ChartLabelProvider(Language context) {
		this.context = context;
		buildLabels();
	}

	private void buildLabels() {
		// Only unit words come from the registry; counts are prefixed as digits, so "2 " plus the
		// hour text labels the two-hour interval.
		String textIntMin = TextRegistry.getText(context, TextKey.INTERVAL_MINUTE);
		String textIntHour = TextRegistry.getText(context, TextKey.INTERVAL_HOUR);
		String textIntDay = TextRegistry.getText(context, TextKey.INTERVAL_DAY);
		String textIntWeek = TextRegistry.getText(context, TextKey.INTERVAL_WEEK);
		String textIntMon = TextRegistry.getText(context, TextKey.INTERVAL_MONTH);
		String textIntYr = TextRegistry.getText(context, TextKey.INTERVAL_YEAR);
		String textYTD = TextRegistry.getText(context, TextKey.DATERANGE_YTD);

		intervalLabels.put(ChartInterval.k1Minute.getSeconds(), "1 " + textIntMin);
		intervalLabels.put(ChartInterval.k2Minute.getSeconds(), "2 " + textIntMin);
		intervalLabels.put(ChartInterval.k5Minute.getSeconds(), "5 " + textIntMin);
		intervalLabels.put(ChartInterval.k10Minute.getSeconds(), "10 " + textIntMin);
		intervalLabels.put(ChartInterval.k15Minute.getSeconds(), "15 " + textIntMin);
		intervalLabels.put(ChartInterval.k30Minute.getSeconds(), "30 " + textIntMin);
		intervalLabels.put(ChartInterval.k60Minute.getSeconds(), "60 " + textIntMin);
		intervalLabels.put(ChartInterval.k2Hour.getSeconds(), "2 " + textIntHour);
		intervalLabels.put(ChartInterval.k1Day.getSeconds(), "1 " + textIntDay);
		intervalLabels.put(ChartInterval.k1Week.getSeconds(), "1 " + textIntWeek);
		intervalLabels.put(ChartInterval.k1Month.getSeconds(), "1 " + textIntMon);
		intervalLabels.put(ChartInterval.k1Year.getSeconds(), "1 " + textIntYr);

		rangeLabels.put(ChartRange.Range1Day.getDays(), "1 " + textIntDay);
		rangeLabels.put(ChartRange.Range5Day.getDays(), "5 " + textIntDay);
		rangeLabels.put(ChartRange.Range1Month.getDays(), "1 " + textIntMon);
		rangeLabels.put(ChartRange.Range3Month.getDays(), "3 " + textIntMon);
		rangeLabels.put(ChartRange.Range6Month.getDays(), "6 " + textIntMon);
		// Year to date has no count of its own; it is stored under its day value of -1 and uses
		// its dedicated text.
		rangeLabels.put(ChartRange.RangeYTD.getDays(), textYTD);
		rangeLabels.put(ChartRange.Range1Year.getDays(), "1 " + textIntYr);
		rangeLabels.put(ChartRange.Range2Year.getDays(), "2 " + textIntYr);
		rangeLabels.put(ChartRange.Range5Year.getDays(), "5 " + textIntYr);
	}

	public String getIntervalLabel(ChartInterval chartInterval) {
		// An interval with no stored label yields an empty string instead of null, so callers can
		// show it directly.
		return StringUtils.defaultString(intervalLabels.get(chartInterval.getSeconds()), "");
	}

	public String getRangeLabel(ChartRange chartRange) {
		return StringUtils.defaultString(rangeLabels.get(chartRange.getDays()), "");
	}

}
