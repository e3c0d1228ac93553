/*
 * Notifies of setting changes, with a redraw flag, and of interval/range changes.
 */
package hk.com.elridex.spmobile.sptraderprohd.chart;

public interface ChartSettingsListener {
	void onSettingChanged(boolean redraw);

	void onRangeChanged(ChartInterval interval, ChartRange range);
}
