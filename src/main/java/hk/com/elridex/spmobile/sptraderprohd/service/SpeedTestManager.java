/*
 * Measures and caches connection latency per host for a connection profile's trading and price
 * links. measureLatency checks getCachedLatency first, which looks in memory and then in a
 * persisted JSON record valid for 24 hours. Only on a miss does it ping, storing the result in
 * both caches through cacheLatency. refreshLatencies runs only after checkIpChanged sees a new
 * local IP, which also empties the memory cache; it then measures links on the application's
 * executor and notifies registered listeners. measureLatency is unsynchronized, so the ping runs
 * without holding the instance lock.
 */
package hk.com.elridex.spmobile.sptraderprohd.service;

import android.content.Context;

import com.google.gson.Gson;

import hk.com.elridex.spapi.profile.persistence.dto.ConnectionProfile;
import hk.com.elridex.spapi.profile.persistence.dto.PriceLinkGroup;
import hk.com.elridex.spapi.profile.persistence.dto.TServerLink;
import hk.com.elridex.spapi.util.SPLog;
import hk.com.elridex.spmobile.sptraderprohd.ApiApplication;
import hk.com.elridex.spmobile.sptraderprohd.common.LifecycleListener;
import hk.com.elridex.spmobile.sptraderprohd.util.NetworkUtil;
import hk.com.elridex.spmobile.sptraderprohd.util.PingResult;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

public class SpeedTestManager {

	public final String tag = getClass().getName();

	private ApiApplication application;

	private Context context;

	/**
	 * Last seen local IP; null until the first checkIpChanged call.
	 */
	private String currentIp;

	/**
	 * In-memory results keyed by hostname or host:port; entries have no expiry here and are
	 * dropped only when the IP changes.
	 */
	private Map<String, SpeedTestResult> speedTestCache = new HashMap<>();

	private List<LifecycleListener> latencyListeners = new ArrayList<>();

	public SpeedTestManager(Context context, ApiApplication application) {
		super();
		this.context = context;
		this.application = application;
	}

	/**
	 * Divides the measured connect time by three, so 300 ms becomes 100.0; null stays null.
	 */
	private Double averageLatency(Double latency) {
		return latency != null ? latency / 3d : null;
	}

	public synchronized Double getCachedLatency(String hostname) {
		SpeedTestResult speedTestResult = speedTestCache.get(hostname);
		if (speedTestResult != null) {
			SPLog.d(this.tag, "Cached Speed Test, Host: " + hostname +
					", latency: " + speedTestResult.getLatency());
			return speedTestResult.getLatency();
		}

		String pingKey = this.application.buildPreferenceKey("SpeedTest-", hostname);
		String json = this.application.getPreferenceStore().getString(pingKey, StringUtils.EMPTY);
		if (StringUtils.isNotEmpty(json)) {
			try {
				speedTestResult = new Gson().fromJson(json, SpeedTestResult.class);
				SPLog.d(this.tag, "Local DB cached Speed Test, Host: " + hostname +
						", latency: " + speedTestResult.getLatency());
				long expiryTime = 24 * 3600 * 1000;  // 24 hours
				// Example: a record stamped 25 hours ago is older than 86,400,000 ms, so null is
				// returned. The stale record stays in preferences and is not copied into memory.
				if ((System.currentTimeMillis() - speedTestResult.getTimestamp()) > expiryTime) {
					SPLog.d(this.tag, "Speed test expired: " + hostname);
					return null;
				}
				speedTestCache.put(hostname, speedTestResult);
				return speedTestResult.getLatency();
			} catch (Exception e) {
				SPLog.e(this.tag, "getLatencyFromCache Exception: ", e);
			}
		}

		return null;
	}

	// True once a latency has been measured or loaded into memory.
	public synchronized boolean hasLatencyResults() {
		return !speedTestCache.isEmpty();
	}

	public synchronized void refreshLatencies() {
		// The very first call only records the IP and returns false, so nothing is measured until
		// the IP later differs.
		if (checkIpChanged()) {
			final ConnectionProfile profile = this.application.getSessionState().getPrimaryProfile();
			// Trading links are measured only when there are two or more; the task sets each
			// link's latency, then calls onShow on every listener.
			if (CollectionUtils.size(profile.getLinkedSystemProfile().gettServerLinkList()) > 1) {
				this.application.getExecutorService().submit(new Runnable() {
					@Override
					public void run() {
						for (TServerLink link : profile.getLinkedSystemProfile().gettServerLinkList()) {
							// Goes through the application's speed test manager rather than this
							// instance, and stores null when measurement fails.
							Double latency = SpeedTestManager.this.application.getSpeedTestManager().measureLatency(link.getHost());
							link.setLatency(latency);
						}
						// Holds the manager's lock while iterating, so listeners cannot be added
						// or removed mid-loop.
						synchronized (SpeedTestManager.this) {
							for (Iterator<LifecycleListener> iterator = latencyListeners.iterator(); iterator.hasNext(); ) {
								LifecycleListener latencyListener = iterator.next();
								latencyListener.onShow();
							}
						}
					}
				});
			}
			// Price link groups are handled the same way: measured as host:port, skipping groups
			// without a quote price link, and finishing with onHide on every listener.
			if (CollectionUtils.size(profile.getLinkedSystemProfile().getPriceLinkGroupList()) > 1) {
				this.application.getExecutorService().submit(new Runnable() {
					@Override
					public void run() {
						for (PriceLinkGroup priceLinkGroup : profile.getLinkedSystemProfile().getPriceLinkGroupList()) {
							if (priceLinkGroup.getQuotePriceLinkDef() == null) {
								continue;
							}
							String key = priceLinkGroup.getQuotePriceLinkDef().Host + ":" +
									priceLinkGroup.getQuotePriceLinkDef().Port;
							Double latency = SpeedTestManager.this.application.getSpeedTestManager().measureLatency(key);
							priceLinkGroup.setLatency(latency);
						}
						synchronized (SpeedTestManager.this) {
							for (Iterator<LifecycleListener> iterator = latencyListeners.iterator(); iterator.hasNext(); ) {
								LifecycleListener latencyListener = iterator.next();
								latencyListener.onHide();
							}
						}
					}
				});
			}
		}
	}

	public synchronized void addLatencyListener(LifecycleListener latencyListener) {
		if (latencyListeners.contains(latencyListener)) {
			return;
		}
		latencyListeners.add(latencyListener);
	}

	public synchronized void cacheLatency(String hostname, double latencyValue) {
		// Stamped with the current time, which getCachedLatency later compares against the 24-hour
		// window.
		SpeedTestResult testResult = new SpeedTestResult(latencyValue, System.currentTimeMillis());

		try {
			String json = new Gson().toJson(testResult);
			if (StringUtils.isNotEmpty(json)) {
				String pingKey = this.application.buildPreferenceKey("SpeedTest-", hostname);
				this.application.getPreferenceStore().putString(pingKey, json);
			}
		} catch (Exception e) {
			SPLog.e(this.tag, "Exception: ", e);
		}

		// The memory cache is updated even if persisting failed.
		speedTestCache.put(hostname, testResult);
	}

	public Double measureLatency(String hostname) {
		Double latency = getCachedLatency(hostname);
		if (latency != null) {
			return latency;
		}

		try {
			String checkHost = hostname;
			// A host without a port is probed on 8080, so "host" becomes "host:8080".
			if (!StringUtils.contains(checkHost, ":")) {
				checkHost = checkHost + ":8080";
			}

			PingResult pingResult = NetworkUtil.pingHost(new URL("http://" + checkHost), this.context);
			// Without a connect time, nothing is cached and null is returned, as on any exception.
			if (pingResult.connectTime != null) {
				latency = averageLatency((double) pingResult.connectTime.intValue());
				SPLog.d(this.tag, "Speed Test, Host: " + hostname + ", latency: " + latency);

				cacheLatency(hostname, latency);
			}

		} catch (Exception e) {
			SPLog.e(this.tag, "Exception: ", e);
		}

		return latency;
	}

	public synchronized void removeLatencyListener(LifecycleListener latencyListener) {
		latencyListeners.remove(latencyListener);
	}

	public synchronized boolean checkIpChanged() {
		String ip = NetworkUtil.getLocalIpAddress();
		SPLog.d(this.tag, "Current IP: " + ip);
		if (currentIp == null) {
			currentIp = ip;
			return false;
		}
		if (StringUtils.equals(currentIp, ip)) {
			return false;
		} else {
			currentIp = ip;
			// A new IP clears in-memory results but not persisted ones, which still load until
			// they are older than 24 hours.
			speedTestCache.clear();
			return true;
		}
	}
}
