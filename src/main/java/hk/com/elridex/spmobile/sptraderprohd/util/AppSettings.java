/*
 * Keeps app settings as string key/value pairs in an in-memory SysParams object and mirrors each
 * write to the SysParamDao store. Every typed put variant funnels into put(String, String), which
 * updates memory first and then persists that single key. remove follows the same
 * memory-then-store order. Reads consult only the in-memory params and never the store.
 */
package hk.com.elridex.spmobile.sptraderprohd.util;

import hk.com.elridex.spapi.profile.persistence.dao.SysParamDao;
import hk.com.elridex.spapi.profile.persistence.dto.SysParams;
import hk.com.elridex.spmobile.sptraderprohd.chart.ChartInterval;
import hk.com.elridex.spmobile.sptraderprohd.chart.ChartRange;

public class AppSettings {
    private SysParams sysParams;
    private SysParamDao store;

    public AppSettings(SysParams sysParams, SysParamDao store) {
        this.sysParams = sysParams;
        this.store = store;
    }

    private SysParams getSysParams() {
        return this.sysParams;
    }

    /**
     * Both deletes run under the object's lock, so a concurrent put(String, String) cannot
     * interleave between the memory delete and the store delete.
     */
    public synchronized void remove(String key) {
        this.sysParams.delete(key);
        this.store.deleteParam(key);
    }

    /**
     * Numbers and booleans are stored as their String.valueOf text, e.g. 2.5 as "2.5" and true as
     * "true".
     */
    public void put(String key, double value) {
        put(key, String.valueOf(value));
    }

    public void put(String key, int value) {
        put(key, String.valueOf(value));
    }

    /**
     * The in-memory update comes first, and saveParam is then handed the updated params object
     * together with the key.
     */
    public synchronized void put(String key, String value) {
        this.sysParams.saveOrUpdate(key, value);
        this.store.saveParam(this.sysParams, key);
    }

    public void put(String key, boolean value) {
        put(key, String.valueOf(value));
    }

    /**
     * putString, putBoolean, setBoolean, putInt and putValue only forward to the matching put
     * overload.
     */
    public void putString(String key, String value) {
        put(key, value);
    }

    public void putBoolean(String key, boolean value) {
        put(key, value);
    }

    public void setBoolean(String key, boolean value) {
        put(key, value);
    }

    public void putInt(String key, int value) {
        put(key, value);
    }

    public void putValue(String key, int value) {
        put(key, value);
    }

    public void putValue(String key, long value) {
        put(key, String.valueOf(value));
    }

    public double getDouble(String key, double defaultValue) {
        return getSysParams().get(key, defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        return getSysParams().get(key, defaultValue);
    }

    /**
     * A stored number of seconds is mapped back to an interval. An absent key reads as the
     * five-minute interval's seconds, and a stored value that fromSeconds cannot match also falls
     * back to the five-minute interval.
     */
    public ChartInterval getChartInterval(String key) {
        ChartInterval result = ChartInterval.fromSeconds(getSysParams().get(key, ChartInterval.k5Minute.getSeconds()));
        return result == null ? ChartInterval.k5Minute : result;
    }

    public String getString(String key, String defaultValue) {
        return getSysParams().get(key, defaultValue);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return getSysParams().get(key, defaultValue);
    }

    /**
     * Same pattern in days: absent keys default to the one-day range, and unrecognised day counts
     * fall back to it too.
     */
    public ChartRange getChartRange(String key) {
        ChartRange range = ChartRange.fromDays(getSysParams().get(key, ChartRange.Range1Day.getDays()));
        return range == null ? ChartRange.Range1Day : range;
    }

    /**
     * These setters write fixed keys, so readers must use the same strings, e.g.
     * getInt("CurrentProfileIndex", ...).
     */
    public void setFingerprintKeyInvalidated(boolean invalidated) {
        put("FingerprintKeyInvalidated", invalidated);
    }

    public void setMobileApiDisabled(boolean disabled) {
        put("MobileApiDisabled", disabled);
    }

    public void setCurrentProfileIndex(int profileIndex) {
        put("CurrentProfileIndex", profileIndex);
    }

    public void setRememberSession(boolean rememberSession) {
        put("RememberSession", rememberSession);
    }

    /**
     * Written from the extended profile of the system in use (ApiApplication.onEnhancedSystemProfileDownloaded).
     */
    public boolean isMarketOverviewEnabled() {
        return getBoolean("MarketOverviewEnabled", false);
    }
}
