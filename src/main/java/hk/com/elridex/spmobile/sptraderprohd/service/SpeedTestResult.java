/*
 * Holds one latency measurement and the epoch-millisecond time it was taken, stored as JSON in
 * preferences.
 */
package hk.com.elridex.spmobile.sptraderprohd.service;

public class SpeedTestResult {

	public SpeedTestResult(double latency, long timestamp) {
		this.latency = latency;
		this.timestamp = timestamp;
	}

	private double latency;

	private long timestamp;

	public double getLatency() {
		return latency;
	}

	public long getTimestamp() {
		return timestamp;
	}
}
