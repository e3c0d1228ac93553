/*
 * Holder with public fields for six doubles, a margin level and an enabled flag.
 */
package hk.com.elridex.spmobile.sptraderprohd.account;

public class AccountMetrics {

	public double metricB;
	public double metricC;
	public double metricD;
	public double metricE;
	public double metricF;
	public double metricG;
	
	public double marginLevel;

	public boolean enabled;
}
