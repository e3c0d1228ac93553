/*
 * Gives Java code access to session data held in native code: prices, tick and lot sizes, rates,
 * balances, add-on flags, user and server identifiers. Every native call passes the handle that
 * SPNativeApiProxyWrapper hands to the constructor. Public methods ending in 2 wrap the private
 * natives, and several of them return a fixed default for empty input without calling native code.
 * The handle-less overloads and most alias methods delegate to those forms. A few members instead
 * reach the SPNativeApiProxyWrapper singleton for the connected host, connection status, current
 * account and account cache, and the login flag and device id are kept only on the Java side.
 */
package hk.com.elridex.spapi;

import hk.com.elridex.pojo.account.SPApiAccInfo;
import hk.com.elridex.pojo.account.SPApiAccMarginData;
import hk.com.elridex.pojo.account.SPApiAccMarketInfo;
import hk.com.elridex.pojo.common.SPConnectionInfo;
import hk.com.elridex.pojo.common.TServerHost;
import hk.com.elridex.pojo.price.TQuoteUser;
import hk.com.elridex.spapi.common.WebId;

import java.util.ArrayList;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class TradeContextWrapper {

    /**
     * The handle comes from SPNativeApiProxyWrapper's alloc, and that class's finalize deallocates
     * it; this class only reads it, so it is valid only while the proxy wrapper's native object
     * lives.
     */
    private long nativeHandle;

    public TradeContextWrapper(long nativeHandle) {
        this.nativeHandle = nativeHandle;
    }

    /**
     * Each native takes the handle first, which lets Java tell it apart from the public overload
     * of the same name that starts with a String.
     */
    private native double getMarketPrice(long nativeHandle, String productName, char side);

    private native double getTickSize(long nativeHandle, String productName, double price, int qty);

    private native double getExchangeRate(long nativeHandle, String fromCc, String toCc, boolean isAsk);

    private native double getAccCashBalance(long nativeHandle, String accNo, String cc);

    private native String getHyperlink(long nativeHandle, int webId);

    private native void setSystemId(long nativeHandle, String systemId);

    private native void setAutoReconnect(long nativeHandle, boolean autoReconnect);

    private native boolean isAEMode(long nativeHandle);

    private native boolean isAppOptionsSet(long nativeHandle, int addonIdx);

    private native int getLotSize(long nativeHandle, String productName);

    private native SPApiAccMarginData getAccMarginData(long nativeHandle, String accNo);

    private native boolean isMultiAccountSupported(long nativeHandle);

    private native double getTransactionAmount(long nativeHandle, String productName);

    private native SPApiAccMarketInfo getAccMarketInfo(long nativeHandle, String accNo);

    private native boolean isTradeClassExist(long nativeHandle, String tradeClass);

    private native TQuoteUser getMarketSnapPriceQuota(long nativeHandle, String marketType);

    private native String getUserId(long nativeHandle);

    private native String getPassword(long nativeHandle);

    private native String getSystemId(long nativeHandle);

    private native double getAppVersionNo(long nativeHandle);

    private native double getAppReleaseNo(long nativeHandle);

    private native double getServerVersionNo(long nativeHandle);

    private native double getServerReleaseNo(long nativeHandle);

    private native long getServerAccountLoginTime(long nativeHandle);

    private native String getLoginKey(long nativeHandle);

    private native String getServerSSOToken(long nativeHandle);

    private native ArrayList<String> getGatewayBrokerList(long nativeHandle);

    /**
     * StringUtils.isEmpty is true for both null and "", so either returns 0 here without reaching
     * native code.
     */
    public double getMarketPrice2(String productName, char side) {
        if (StringUtils.isEmpty(productName)) return 0;
        return getMarketPrice(this.nativeHandle, productName, side);
    }

    public double getTickSize2(String productName, double price, int qty) {
        if (StringUtils.isEmpty(productName)) return 0;
        return getTickSize(this.nativeHandle, productName, price, qty);
    }

    /**
     * 1 is the neutral rate: an amount of 250 converted with it stays 250, so a missing currency
     * on either side leaves amounts as they are.
     */
    public double getExchangeRate2(String fromCc, String toCc, boolean isAsk) {
        if (StringUtils.isEmpty(fromCc) || StringUtils.isEmpty(toCc)) return 1;
        return getExchangeRate(this.nativeHandle, fromCc, toCc, isAsk);
    }

    /**
     * Only the account is checked; an empty or null currency code is still passed to native code.
     */
    public double getAccCashBalance2(String accNo, String cc) {
        if (StringUtils.isEmpty(accNo)) return 0;
        return getAccCashBalance(this.nativeHandle, accNo, cc);
    }

    /**
     * A null webId throws NullPointerException on getValue before native code is called.
     */
    public String getHyperlink2(WebId webId) {
        return getHyperlink(nativeHandle, webId.getValue());
    }

    public void setSystemId2(String systemId) {
        setSystemId(nativeHandle, systemId);
    }

    public void setAutoReconnect2(boolean autoReconnect) {
        setAutoReconnect(nativeHandle, autoReconnect);
    }

    public boolean isAEMode2() {
        return isAEMode(nativeHandle);
    }

    /**
     * The isOptionNSet helpers below each fix the index passed here: 2, 21, 5, 88 or 8.
     */
    public boolean isAppOptionsSet2(int addonIdx) {
        return isAppOptionsSet(nativeHandle, addonIdx);
    }

    public int getLotSize2(String productName) {
        if (StringUtils.isEmpty(productName)) return 0;
        return getLotSize(nativeHandle, productName);
    }

    public boolean isOption2Set() {
        return isAppOptionsSet2(2);
    }

    public SPApiAccMarginData getAccMarginData2(String accNo) {
        // Empty input yields null here, while getAccMarketInfo2 yields a new empty object, so only
        // this one needs a null check by callers.
        if (StringUtils.isEmpty(accNo)) return null;
        return getAccMarginData(nativeHandle, accNo);
    }

    public boolean isMultiAccountSupported2() {
        return isMultiAccountSupported(nativeHandle);
    }

    public double getTransactionAmount2(String productName) {
        if (StringUtils.isEmpty(productName)) return 0;
        return getTransactionAmount(nativeHandle, productName);
    }

    public boolean isOption21Set() {
        return isAppOptionsSet2(21);
    }

    public SPApiAccMarketInfo getAccMarketInfo2(String accNo) {
        if (StringUtils.isEmpty(accNo)) return new SPApiAccMarketInfo();
        return getAccMarketInfo(nativeHandle, accNo);
    }

    public boolean isOption5Set() {
        return  isAppOptionsSet2(5);
    }

    public boolean isOption88Set() {
        return isAppOptionsSet2(88);
    }

    /**
     * Unlike its neighbours, this passes an empty or null trade class straight to native code.
     */
    public boolean isTradeClassExist2(String tradeClass) {
        return isTradeClassExist(nativeHandle, tradeClass);
    }

    public TQuoteUser getMarketSnapPriceQuota2(String marketType) {
        // Returns null for an empty market type, so callers of this and of getQuoteUser must
        // handle null.
        if (StringUtils.isEmpty(marketType)) return null;
        return getMarketSnapPriceQuota(nativeHandle, marketType);
    }

    public boolean isOption8Set() {
        return  isAppOptionsSet2(8);
    }

    /**
     * These getters pass straight through with no default of their own, so whatever native code
     * returns, including null for the String and list forms, reaches the caller.
     */
    public String getUserId2() { return getUserId(nativeHandle); }

    public String getPassword2() { return getPassword(nativeHandle); }

    public String getSystemId2() { return getSystemId(nativeHandle); }

    public double getAppVersionNo2() { return getAppVersionNo(nativeHandle); }

    public double getAppReleaseNo2() { return getAppReleaseNo(nativeHandle); }

    public double getServerVersionNo2() { return getServerVersionNo(nativeHandle); }

    public double getServerReleaseNo2() { return getServerReleaseNo(nativeHandle); }

    public long getServerAccountLoginTime2() { return getServerAccountLoginTime(nativeHandle); }

    public String getLoginKey2() { return getLoginKey(nativeHandle); }

    public String getServerSSOToken2() { return getServerSSOToken(nativeHandle); }

    public ArrayList<String> getGatewayBrokerList2() { return getGatewayBrokerList(nativeHandle); }

    // The app calls these natives without the handle; each goes through the form above,
    // so the empty-input rules stay.

    public double getMarketPrice(String productName, char side) { return getMarketPrice2(productName, side); }

    /**
     * Overload resolution picks this method for a call that starts with a String, and it adds no
     * checks of its own beyond those in getTickSize2.
     */
    public double getTickSize(String productName, double price, int qty) { return getTickSize2(productName, price, qty); }

    public double getExchangeRate(String fromCc, String toCc, boolean isAsk) { return getExchangeRate2(fromCc, toCc, isAsk); }

    public int getLotSize(String productName) { return getLotSize2(productName); }

    public String getUserId() { return getUserId2(); }

    public String getPassword() { return getPassword2(); }

    public String getSystemId() { return getSystemId2(); }

    public String getLoginKey() { return getLoginKey2(); }

    // The app's other names for the members above.

    public boolean isOptionEnabled(int addonIdx) { return isAppOptionsSet2(addonIdx); }

    /**
     * Every alias in this group passes the caller's index unchanged to isAppOptionsSet2, so they
     * differ only in name.
     */
    public boolean isEnabled(int addonIdx) { return isAppOptionsSet2(addonIdx); }

    public boolean isFunctionEnabled(int addonIdx) { return isAppOptionsSet2(addonIdx); }

    public boolean isFeatureEnabled(int addonIdx) { return isAppOptionsSet2(addonIdx); }

    public boolean isFeatureAllowed(int addonIdx) { return isAppOptionsSet2(addonIdx); }

    public boolean hasFeature(int addonIdx) { return isAppOptionsSet2(addonIdx); }

    public boolean hasFunction(int addonIdx) { return isAppOptionsSet2(addonIdx); }

    public boolean hasPermission(int addonIdx) { return isAppOptionsSet2(addonIdx); }

    public boolean hasAccessRight(int addonIdx) { return isAppOptionsSet2(addonIdx); }

    public boolean hasOption(int addonIdx) { return isAppOptionsSet2(addonIdx); }

    /** Its one caller asks this of add-on 80, as the chart menu item asks hasFunction(80). */
    public boolean isHostConnected(int addonIdx) { return isAppOptionsSet2(addonIdx); }

    /** Option products are tradable only with add-on 27 (QuoteUtils.isTradable). */
    public boolean isOptionsEnabled() { return isAppOptionsSet2(27); }

    /** Securities, which carry a market value, are tradable only with add-on 28. */
    public boolean isMarketValueMode() { return isAppOptionsSet2(28); }

    /**
     * Has no empty check, as isTradeClassExist2 has none.
     */
    public boolean isInstrumentAllowed(String instCode) { return isTradeClassExist2(instCode); }

    public TQuoteUser getQuoteUser(String marketType) { return getMarketSnapPriceQuota2(marketType); }

    /**
     * The AE aliases return the native flag as is; isClient and isClientUser return its negation,
     * so for any session exactly one of the two groups is true.
     */
    public boolean isAeLogin() { return isAEMode2(); }

    public boolean isAELogin() { return isAEMode2(); }

    public boolean isAeUser() { return isAEMode2(); }

    public boolean isAccountExecutive() { return isAEMode2(); }

    public boolean isClient() { return !isAEMode2(); }

    public boolean isClientUser() { return !isAEMode2(); }

    /**
     * isAccountFixed and isSingleAccount below are the negation of these two.
     */
    public boolean isMultiAccount() { return isMultiAccountSupported2(); }

    public boolean hasAccountSelection() { return isMultiAccountSupported2(); }

    public boolean isAccountFixed() { return !isMultiAccountSupported2(); }

    public boolean isSingleAccount() { return !isMultiAccountSupported2(); }

    /**
     * Both token names return the same native value.
     */
    public String getSsoToken() { return getServerSSOToken2(); }

    public String getSessionToken() { return getServerSSOToken2(); }

    public void setSystemId(String systemId) { setSystemId2(systemId); }

    public SPApiAccMarginData getAccMarginData(String accNo) { return getAccMarginData2(accNo); }

    public SPApiAccMarketInfo getAccMarketInfo(String accNo) { return getAccMarketInfo2(accNo); }

    public double getFxRate(String fromCc, String toCc, boolean isAsk) { return getExchangeRate2(fromCc, toCc, isAsk); }

    public double getCashBalance(String accNo, String cc) { return getAccCashBalance2(accNo, cc); }

    public double getPriceStep(String productName, double price, int qty) { return getTickSize2(productName, price, qty); }

    public double getTickStep(String productName, double price, int qty) { return getTickSize2(productName, price, qty); }

    public double getSpreadTicks(String productName, double price, int qty) { return getTickSize2(productName, price, qty); }

    public double getPrice(String productName, char side) { return getMarketPrice2(productName, side); }

    public double getReferencePrice(String productName, char side) { return getMarketPrice2(productName, side); }

    public double getModelMarketPrice(String productName, char side) { return getMarketPrice2(productName, side); }

    public ArrayList<String> getProductCodes() { return getGatewayBrokerList2(); }

    public long getServerTime() { return getServerAccountLoginTime2(); }

    public long getTimestamp() { return getServerAccountLoginTime2(); }

    /** The trading server this session is connected to, as host:port (mode 81 is the tserver). */
    public String getEndPoint() {
        // getInstance loads the JNI library and builds the singleton on its first call, so calling
        // this before the proxy wrapper exists has that side effect. A null host gives "".
        TServerHost host = SPNativeApiProxyWrapper.getInstance().getConnectedServerHost3(81);
        return host == null ? "" : host.getHost() + ":" + host.getPort();
    }

    /**
     * True only when the proxy wrapper's current account is set and non-empty; changeAccount alone
     * does not set it.
     */
    public boolean isAccountSelected() { return StringUtils.isNotEmpty(SPNativeApiProxyWrapper.getInstance().getCurrentAccount()); }

    /** The store keys watch lists by user id and system id under these two names. */
    public String getSysUserId() { return getUserId2(); }

    public String getSessionId() { return getSystemId2(); }

    /**
     * Joins the two ids with an underscore, so system "S1" and user "U7" give "S1_U7". Java string
     * concatenation turns a null part into the text "null".
     */
    public String getUserKey() { return getSystemId2() + "_" + getUserId2(); }

    public String getLoginName() { return getUserId2(); }

    public String getClientSystemId() { return getSystemId2(); }

    public String getHostSystemId() { return getSystemId2(); }

    public String getHistoryInstId() { return getSystemId2(); }

    /**
     * Both of these return the server account login time, the same value as getServerTime and
     * getTimestamp.
     */
    public long getServerId() { return getServerAccountLoginTime2(); }

    public long getSequence() { return getServerAccountLoginTime2(); }

    /** Callers hand these to encryptFinalData as its time stamp, as they hand getServerTime. */
    public long getTimeLag() { return getServerTime(); }

    /**
     * Both delegate through getServerTime, so all three return the server account login time.
     */
    public long getTimeCorrection() { return getServerTime(); }

    public long getSeed() { return getServerTime(); }

    /** Add-on 8 is teletext (MenuFragment); the watch lists open teletext under each of these names. */
    public boolean isTeletextMode() { return isOption8Set(); }

    /**
     * Each of these returns the add-on 8 flag unchanged, whatever its name suggests.
     */
    public boolean isRealtimeEnabled() { return isOption8Set(); }

    public boolean isDelayedAccount() { return isOption8Set(); }

    public boolean isSnapshotEnabled() { return isOption8Set(); }

    public boolean isTradingDisabled() { return isOption8Set(); }

    /** The category screens keep the watch list for teletext to step through. */
    public boolean isSubCategoryEnabled() { return isOption8Set(); }

    /**
     * The account screens and the toolbar tell three kinds apart: securities (market value,
     * transactions, consideration), stock options (options value) and margin (the rest).
     */
    public boolean isSecuritiesAccount() { return isMarketValueMode(); }

    /**
     * Only add-on 27 decides this, independently of add-on 28.
     */
    public boolean isStockOptionAccount() { return isOptionsEnabled(); }

    /**
     * Margin holds only when both add-ons are off. With 28 on it is securities, and with 27 on it
     * is stock options; with both on, securities and stock options are both true and margin is
     * false.
     */
    public boolean isMarginAccount() { return !isMarketValueMode() && !isOptionsEnabled(); }

    /**
     * These two are true exactly when isSecuritiesAccount is.
     */
    public boolean isConsiderationEnabled() { return isMarketValueMode(); }

    public boolean isClosePositionAllowed() { return isMarketValueMode(); }

    /** Add-on 5 is the options master (MenuFragment). */
    public boolean isOptionsMasterEnabled() { return isOption5Set(); }

    /**
     * Reduces to the negation of the AE-mode flag.
     */
    public boolean isAccUserMode() { return isClient(); }

    /**
     * Changes only the native flag; the proxy wrapper's own autoReconnect field, which its
     * connectTServer passes, is not updated.
     */
    public void setRelogin(boolean autoReconnect) { setAutoReconnect2(autoReconnect); }

    /** The account's transactions of today, from the account cache. */
    public double getTodayTransAmount(String accNo) {
        // No empty check on accNo here; an account with no cached entry gives 0.
        SPApiAccInfo accInfo = SPNativeApiProxyWrapper.getInstance().getCacheHolder().getAccountCache().getAccInfo(accNo);
        return accInfo == null ? 0 : accInfo.TodayTrans;
    }

    /**
     * Sticky: once isLoggedIn sets it true, it stays true until setLoggedIn(false) is called.
     */
    private boolean loggedIn;

    /**
     * Null until the proxy wrapper's setDeviceInfo runs with a non-empty serial and name; it skips
     * the update otherwise.
     */
    private String deviceId;

    public void setLoggedIn(boolean loggedIn) { this.loggedIn = loggedIn; }

    /**
     * Stores the same flag as setLoggedIn, so reporting a connection marks the session logged in.
     */
    public void setConnected(boolean connected) { setLoggedIn(connected); }

    /**
     * Cleared by setLoggedIn(false) before each connect; then true once a transaction link (80
     * or 81) reports login status 3, as ConnectionsStatusListActivity reads it.
     */
    public boolean isLoggedIn() {
        // The connection map is read only while the flag is false; once true, later calls skip the
        // lookup.
        if (!loggedIn) {
            // getConnectionStatus is synchronized on the proxy wrapper, so this call waits for any
            // other status read in progress.
            Map<Integer, SPConnectionInfo> links = SPNativeApiProxyWrapper.getInstance().getConnectionStatus().getConnectionStatusMap();
            // If link 81 shows LoginStatus 3, the flag becomes true. If both links show status 2,
            // or are absent, it stays false, and the next call checks again.
            for (int hostType : new int[]{80, 81}) {
                if (links.get(hostType) != null && links.get(hostType).LoginStatus == 3) loggedIn = true;
            }
        }
        return loggedIn;
    }

    /** Set by SPNativeApiProxyWrapper.setDeviceInfo with the serial number handed to native code. */
    public void setDeviceId(String deviceId) { this.deviceId = deviceId; }

    /**
     * Returns null until setDeviceId has run.
     */
    public String getDeviceId() { return deviceId; }
}
