/*
 * Direction of the current Parabolic SAR trend.
 */
package hk.com.elridex.spmobile.sptraderprohd.chart;

public enum TrendDirection {
	Uptrend,
	Downtrend;
}
