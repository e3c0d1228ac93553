/*
 * Callbacks signalling that a chart was updated or reset; neither carries data.
 */
package hk.com.elridex.spmobile.sptraderprohd.chart;

public interface ChartStateListener {
	void onChartUpdated();

	void onChartReset();
}
