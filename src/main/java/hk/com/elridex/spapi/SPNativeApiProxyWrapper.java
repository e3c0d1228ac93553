package hk.com.elridex.spapi;

import hk.com.elridex.dto.auth.KeyPair;
import hk.com.elridex.dto.common.ConnectionStatusInfo;
import hk.com.elridex.pojo.analytics.OptionsGreeks;
import hk.com.elridex.pojo.common.TServerHost;
import hk.com.elridex.pojo.order.SPApiOrder;
import hk.com.elridex.pojo.price.TProduct;
import hk.com.elridex.spapi.common.Language;
import hk.com.elridex.spapi.listener.AccountDataListener;
import hk.com.elridex.spapi.listener.MarketDataListener;
import hk.com.elridex.spapi.listener.OrderEventListener;
import hk.com.elridex.spapi.listener.SPNativeApiProxyEventListener;
import hk.com.elridex.spapi.listener.TickerDataListener;
import hk.com.elridex.spapi.listener.TradeEventListener;
import hk.com.elridex.spapi.listener.TradingAdminEventListener;
import hk.com.elridex.spapi.util.SPLog;
import hk.com.elridex.spcore.cache.AccountCache;
import hk.com.elridex.spcore.cache.CacheHolder;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class SPNativeApiProxyWrapper {

    private static boolean loaded = false;
    private static SPNativeApiProxyWrapper instance;
    private final long nativeHandle;
    private final boolean allocated;

    private String sessionId;
    private String currentAccount;
    private TradeContextWrapper tradeContext;
    private boolean autoReconnect = true;
    private CacheHolder cacheHolder = new CacheHolder();
    
    public final String TAG = getClass().getName();

    private SPNativeApiProxyWrapper() {
        SPLog.d(TAG, "alloc");
    	this.nativeHandle = alloc();
    	this.tradeContext = new TradeContextWrapper(this.nativeHandle);
        this.setCacheHolderRef(this.nativeHandle, cacheHolder);
    	allocated = true;
    }

    public static SPNativeApiProxyWrapper getInstance() {

        if (!loaded) {
            SPLog.d(SPNativeApiProxyWrapper.class.getSimpleName(), "loading spapi-jni");
            System.loadLibrary("spapi-jni");

            instance = new SPNativeApiProxyWrapper();
            loaded = true;
        }

        return instance;
    }

    @Override
    public void finalize() {
    	if(allocated) {
            SPLog.d(TAG, "finalize");
    		this.dealloc(this.nativeHandle);
    	}
    }

    public CacheHolder getCacheHolder() {
        return cacheHolder;
    }

    private native long alloc();

    private native void dealloc(long nativeHandle);
    
    private native void init(long nativeHandle, String pcIdentification, boolean offlineMode, double apiId, double accessToken, double appSecret);

    private native void setCacheHolderRef(long nativeHandle, CacheHolder cacheHolder);

	private native String getChartKey(long nativeHandle);

    private native String getRestApiKey(long nativeHandle);
	
    private native KeyPair generateKeyPair(long nativeHandle);

    private native void startIdleTimeUpdateScheduleTask(long nativeHandle);

    private native void sendIdleTimeUpdateRequest(long nativeHandle);

    private native void updateLastTouchTime(long nativeHandle);

    private native void recalcBuyingPowerAndPL(long nativeHandle, String accNo);

    private native void queryAuthenticatedDeviceList(long nativeHandle);

    private native void logoutAll(long nativeHandle);

    private native void changePassword(long nativeHandle, String oldPassword, String newPassword);

    private native void inactivateAllOrders(long nativeHandle, String userAccount);

    private native void activateAllOrders(long nativeHandle, String userAccount);

    private native void removeAccountDataEventListener(long nativeHandle, AccountDataListener accountDataListener, long fireListenerOnSubscriptionBySymbol);

    private native void removeOrderEventListener(long nativeHandle, OrderEventListener orderEventListener, long fireListenerOnSubscriptionBySymbol);

    private native void removeTradeEventListener(long nativeHandle, TradeEventListener tradeEventListener, long fireListenerOnSubscriptionBySymbol);

    private native void removeTradingAdminEventListener(long nativeHandle, TradingAdminEventListener tradingAdminEventListener, long fireListenerOnSubscriptionBySymbol);

    private native void removeSPNativeApiProxyEventListener(long nativeHandle, SPNativeApiProxyEventListener spNativeApiProxyEventListener, long fireListenerOnSubscriptionBySymbol);

    private native void setToken(long nativeHandle, String token);

    private native void setHostInfo(long nativeHandle, ArrayList<TServerHost> primaryHostList, boolean option);
    private native void overridePServerQuotePriceHostList(long nativeHandle, ArrayList<TServerHost> primaryHostList, int callbackInterval);

    private native void resetPServerQuotePriceHostList(long nativeHandle);

    private native void overridePServerTickerHostList(long nativeHandle, ArrayList<TServerHost> primaryHostList, int callbackInterval);

    private native void resetPServerTickerHostList(long nativeHandle);
    
    private native void resetTServerLoadBalanceTrialCount(long nativeHandle);

    private native boolean connectTServer(long nativeHandle, boolean enableMonitor, boolean useAlternativeHostList, boolean autoReconnect, int forceKillContext);

    private native void setLoginInfo(long nativeHandle, String userAccount, String password);

    private native void setLanguageId(long nativeHandle, int languageId);

    private native void setDeviceInfo(long nativeHandle, String deviceSerialNo, String deviceName);

    private native void addTradeEventListener(long nativeHandle, TradeEventListener tradeEventListener, long fireListenerOnSubscriptionBySymbol);

    private native void addTradingAdminEventListener(long nativeHandle, TradingAdminEventListener tradingAdminEventListener, long fireListenerOnSubscriptionBySymbol);

    private native void addSPNativeApiProxyEventListener(long nativeHandle, SPNativeApiProxyEventListener spNativeApiProxyEventListener, long fireListenerOnSubscriptionBySymbol);

    private native void addAccountDataListener(long nativeHandle, AccountDataListener accountDataListener, long fireListenerOnSubscriptionBySymbol);

    private native void addOrderEventListener(long nativeHandle, OrderEventListener orderEventListener, long fireListenerOnSubscriptionBySymbol);

    private native int getLanguageId(long nativeHandle);

    private native void sendQuoteRequest(long nativeHandle, String contract, int valueDate, char option);

    private native void getSnapPrice(long nativeHandle, String contract, boolean toStorePlanListenerInfo, boolean isUseOption8CheckForForcePServerSnapPrice, MarketDataListener marketDataListener);

    private native void subscribePrice(long nativeHandle, String contract, MarketDataListener marketDataListener);

    private native void unsubscribePrice(long nativeHandle, String contract, MarketDataListener marketListener, long fireListenerOnSubscriptionBySymbol);

    private native void subscribeTicker(long nativeHandle, String contract, TickerDataListener tickerDataListener);

    private native void unsubscribeTicker(long nativeHandle, String contract, TickerDataListener tickerListener);

    private native void addOrder(long nativeHandle, SPApiOrder spApiOrder);

    private native void addInactiveOrder(long nativeHandle, SPApiOrder spApiOrder);

    private native void changeOrder(long nativeHandle, SPApiOrder spApiOrder, double newOrderPrice, int newOrderQty);

    private native void addOrderForApproval(long nativeHandle, SPApiOrder spApiOrder, int approveReason, long salesId, int approvalSeqNo, int numOfApproval, String remark);

    private native void activateOrderBy(long nativeHandle, String userAccount, int internalSeqNo);

    private native void inactivateOrderBy(long nativeHandle, String userAccount, int internalSeqNo);

    private native void deleteOrderBy(long nativeHandle, String userAccount, int internalSeqNo, String productName, String remark);

    private native void deleteAllOrders(long nativeHandle, String userAccount);

    private native void sendCreditLimitChangeRequest(long nativeHandle, String userAccount, double creditLimit);

    private native void sendMaxLoanLimitChangeRequest(long nativeHandle, String userAccount, double maxLoanLimit);

    private native void sendMaxMarginChangeRequest(long nativeHandle, String userAccount, double maxMarginLimit);

    private native void sendTradingLimitChangeRequest(long nativeHandle, String userAccount, double tradingLimit);

    private native void accountLogout(long nativeHandle, String account);

    private native void accountLogin(long nativeHandle, String account);

    private native boolean switchPServerQuotePrice(long nativeHandle, String commodityList, int callbackInterval);

    private native boolean switchPServerTicker(long nativeHandle, String commodityList, int callbackInterval);

    private native boolean switchPServerQuotePrice(long nativeHandle, boolean systemList);

    private native boolean switchPServerTicker(long nativeHandle, boolean systemList);

    private native void sendUserChallengeRequest(long nativeHandle, int challengeCode);

    private native ConnectionStatusInfo getUpdatedConnectionsStatus(long nativeHandle);

    private native TServerHost getConnectedServerHost(long nativeHandle, short mode);

    private native void sendUserChallengeAnswerRequest(long nativeHandle, long answerCorrelationId, int loginHistNodeNo, char userPriceProtectionLevel, String pcIdentification, char mobilePinAction, int reserveInt);

    private native void sendUserChallengeAnswerRequestWithSignature(long nativeHandle, long answerCorrelationId, int loginHistNodeNo, char userPriceProtectionLevel, String pcIdentification, char mobilePinAction, int reserveInt, String reserveString, String sign);

    private native void removeDeviceAccessRight(long nativeHandle, int seqNo);

    private native void removeDeviceAccessRight(long nativeHandle, int seqNo, String pinCode);

    private native double calculateImpliedVolatility(long nativeHandle, char callPutFlag, double referencePrice, double underlyingPrice, double strikePrice, double interestRate, double optionLifeYear, double tradingPeriodPerYear);

    private native void calculateEuropeanOptionsGreeks(long nativeHandle, char callPutFlag, double underlyingPrice, double strikePrice, double interestRate, double optionLifeYear, double tradingPeriodPerYear, double impliedVolatility, double delta, double theta, double gamma, OptionsGreeks optionsGreeks);

    private native String encryptLocal(long nativeHandle, String input, String secretKey, long seed);

    private native String encryptFinal(long nativeHandle, String input, String secretKey, long seed, long tstamp);

    private native String generateClientTotp(long nativeHandle, String secretKey, int seed, int tstamp);

    private native String signMessage(long nativeHandle, String message, String secretKey);

    // Proxy methods

    public synchronized ConnectionStatusInfo getConnectionStatus() {
        return getUpdatedConnectionsStatus(nativeHandle);
    }

    public void addTradeEventListener(TradeEventListener listener) {
        addTradeEventListener(nativeHandle, listener, 0);
    }

    public void addTradingAdminEventListener(TradingAdminEventListener listener) {
        addTradingAdminEventListener(nativeHandle, listener, 0);
    }

    public void addSPNativeApiProxyEventListener(SPNativeApiProxyEventListener listener) {
        addSPNativeApiProxyEventListener(nativeHandle, listener, 0);
    }

    public void addAccountDataListener(AccountDataListener listener) {
        addAccountDataListener(nativeHandle, listener, 0);
    }

    public void addOrderEventListener(OrderEventListener listener) {
        addOrderEventListener(nativeHandle, listener, 0);
    }

    public void removeTradeEventListener(TradeEventListener listener) {
        removeTradeEventListener(nativeHandle, listener, 0);
    }

    public void removeTradingAdminEventListener(TradingAdminEventListener listener) {
        removeTradingAdminEventListener(nativeHandle, listener, 0);
    }

    public void removeSPNativeApiProxyEventListener(SPNativeApiProxyEventListener listener) {
        removeSPNativeApiProxyEventListener(nativeHandle, listener, 0);
    }

    public void removeAccountDataEventListener(AccountDataListener listener) {
        removeAccountDataEventListener(nativeHandle, listener, 0);
    }

    public void removeOrderEventListener(OrderEventListener listener) {
        removeOrderEventListener(nativeHandle, listener, 0);
    }

    public void setToken(String token) {
        setToken(nativeHandle, token);
    }

    public boolean connectTServer(boolean enableMonitor, boolean useAlternativeHostList, int forceKillContext) {
        return connectTServer(nativeHandle, enableMonitor, useAlternativeHostList, this.autoReconnect, forceKillContext);
    }

    public void setLoginInfo(String userAccount, String password) {
        setLoginInfo(nativeHandle, userAccount, password);
    }

    public void setLanguage(Language language) { setLanguageId(nativeHandle, language.getCode()); }

    public void setDeviceInfo(String deviceSerialNo, String deviceName) {
        if (StringUtils.isEmpty(deviceSerialNo)) return;
        if (StringUtils.isEmpty(deviceName)) return;
        SPLog.d(TAG, "deviceSerialNo: " + deviceSerialNo + ", deviceInfo: " + deviceName);
        setDeviceInfo(nativeHandle, deviceSerialNo, deviceName);
        tradeContext.setDeviceId(deviceSerialNo);
    }

    public void setHostInfo(ArrayList<TServerHost> primaryHostList, boolean option) {
        setHostInfo(nativeHandle, primaryHostList, option);
    }

    public void overridePServerQuotePriceHostList(ArrayList<TServerHost> primaryHostList, int callbackInterval) {
        overridePServerQuotePriceHostList(nativeHandle, primaryHostList, callbackInterval);
    }

    public void resetPServerQuotePriceHostList() {
        resetPServerQuotePriceHostList(nativeHandle);
    }
    
    public void resetTServerLoadBalanceTrialCount() {
        resetTServerLoadBalanceTrialCount(nativeHandle);
    }

    public void overridePServerTickerHostList(ArrayList<TServerHost> primaryHostList, int callbackInterval) {
        overridePServerTickerHostList(nativeHandle, primaryHostList, callbackInterval);
    }

    public void resetPServerTickerHostList() {
        resetPServerTickerHostList(nativeHandle);
    }

    public boolean isSpecialPriceMode(String symbol) {
        TProduct productDeclare = this.cacheHolder.getProductCache().getProduct(symbol, false);
        if (null == productDeclare) return false;
        return productDeclare.PriceMode == '\u0004';
    }

    public boolean switchPServerQuotePrice(String symbol, int pOLQteCallbackInterval) {
        return switchPServerQuotePrice(nativeHandle, symbol, pOLQteCallbackInterval);
    }

    public boolean switchPServerTicker(String symbol, int pOLContractCallbackInterval) {
        return switchPServerTicker(nativeHandle, symbol, pOLContractCallbackInterval);
    }

    public boolean switchPServerQuotePrice(boolean systemList) {
        return switchPServerQuotePrice(nativeHandle, systemList);
    }

    public boolean switchPServerTicker(boolean systemList) {
        return switchPServerTicker(nativeHandle, systemList);
    }

    public void sendQuoteRequest(String symbol, int contractYear, char callPut) {
        if (StringUtils.isEmpty(symbol)) return;
        sendQuoteRequest(nativeHandle, symbol, contractYear, callPut);
    }

    public void subscribePrice(String symbol, MarketDataListener listener) {
        if (StringUtils.isEmpty(symbol)) return;
        subscribePrice(nativeHandle, symbol, listener);
    }

    public void subscribePriceWithOptions(String symbol, MarketDataListener listener, boolean logStatus, boolean stringOption8OnForEOD, boolean isUseOption8CheckForForcePServerSnapPrice) {
        if (StringUtils.isEmpty(symbol)) return;
        if (isSpecialPriceMode(symbol)) {
            if (isUseOption8CheckForForcePServerSnapPrice) logStatus = (getTradeContext().isOption8Set() && stringOption8OnForEOD);
            getSnapPrice(symbol, logStatus, listener);
        } else {
            subscribePrice(symbol, listener);
            if (logStatus && isUseOption8CheckForForcePServerSnapPrice) {
                logStatus = !(!getTradeContext().isOption8Set() || !stringOption8OnForEOD);
                getSnapPrice(symbol, logStatus, listener);
            }
        }
    }

    public void getSnapPrice(String symbol, boolean logStatus, MarketDataListener listener) {
        getSnapPrice(symbol, logStatus, false, listener);
    }

    public void getSnapPrice(String symbol, boolean logStatus, boolean isUseOption8CheckForForcePServerSnapPrice, MarketDataListener listener) {
        if (StringUtils.isEmpty(symbol)) return;
        getSnapPrice(nativeHandle, symbol, logStatus, isUseOption8CheckForForcePServerSnapPrice, listener);
    }

    public void unsubscribePrice(String symbol, MarketDataListener listener) {
        if (StringUtils.isEmpty(symbol)) return;
        unsubscribePrice(nativeHandle, symbol, listener, 0);
    }

    public void subscribeTicker(String symbol, TickerDataListener listener) {
        if (StringUtils.isEmpty(symbol)) return;
        subscribeTicker(nativeHandle, symbol, listener);
    }

    public void unsubscribeTicker(String symbol, TickerDataListener listener) {
        if (StringUtils.isEmpty(symbol)) return;
        unsubscribeTicker(nativeHandle, symbol, listener);
    }

    public void addOrder2(SPApiOrder spApiOrder) {
        addOrder(nativeHandle, spApiOrder);
    }

    public void addInactiveOrder2(SPApiOrder spApiOrder) {
        addInactiveOrder(nativeHandle, spApiOrder);
    }

    public void changeOrder2(SPApiOrder spApiOrder, double newOrderPrice, int newOrderQty) {
        changeOrder(nativeHandle, spApiOrder, newOrderPrice, newOrderQty);
    }

    public void addOrderForApproval2(SPApiOrder spApiOrder, int approveReason, long salesId, int approvalSeqNo, int numOfApproval, String remark) {
        addOrderForApproval(nativeHandle, spApiOrder, approveReason, salesId, approvalSeqNo, numOfApproval, remark);
    }

    public void activateOrderBy2(String userAccount, int internalSeqNo) {
        activateOrderBy(nativeHandle, userAccount, internalSeqNo);
    }

    public void inactivateOrderBy2(String userAccount, int internalSeqNo) {
        inactivateOrderBy(nativeHandle, userAccount, internalSeqNo);
    }

    public void deleteOrderBy2(String userAccount, int internalSeqNo, String productName, String remark) {
        deleteOrderBy(nativeHandle, userAccount, internalSeqNo, productName, StringUtils.defaultIfEmpty(remark, ""));
    }

    public void deleteAllOrders2(String userAccount) {
        deleteAllOrders(nativeHandle, userAccount);
    }

    public void activateAllOrders2(String userAccount) {
        activateAllOrders(nativeHandle, userAccount);
    }

    public void inactivateAllOrders2(String userAccount) {
        inactivateAllOrders(nativeHandle, userAccount);
    }

    public void sendCreditLimitChangeRequest2(String userAccount, double creditLimit) {
        sendCreditLimitChangeRequest(nativeHandle, userAccount, creditLimit);
    }

    public void sendMaxLoanLimitChangeRequest2(String userAccount, double maxLoanLimit) {
        sendMaxLoanLimitChangeRequest(nativeHandle, userAccount, maxLoanLimit);
    }

    public void sendMaxMarginChangeRequest2(String userAccount, double maxMarginLimit) {
        sendMaxMarginChangeRequest(nativeHandle, userAccount, maxMarginLimit);
    }

    public void sendTradingLimitChangeRequest2(String userAccount, double tradingLimit) {
        sendTradingLimitChangeRequest(nativeHandle, userAccount, tradingLimit);
    }

    public void loginAccount(String account) {
        accountLogin(nativeHandle, account);
    }

    public void logoutAccount(String account) {
        accountLogout(nativeHandle, account);
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setCurrentAccount(String currentAccount) {
        this.currentAccount = currentAccount;
    }

    public String getCurrentAccount() {
        return currentAccount;
    }

    public void changeAccount(String account) {
        if (!StringUtils.isEmpty(account) && !StringUtils.isEmpty(currentAccount) && !currentAccount.equals(account)) {
            setSessionId(account);
            logoutAccount(this.currentAccount);
        }
        else {
            setSessionId(account);
            loginAccount(account);
        }
    }

    public void sendUserChallengeRequest2(int challengeMode) {
        SPLog.d(TAG, "sendUserChallengeRequest, challengeMode: " + challengeMode);
        sendUserChallengeRequest(this.nativeHandle, challengeMode);
    }

    public void sendUserChallengeAnswer(long answerCorrelationId, int loginHistNodeNo, char userPriceProtectionLevel, String pcIdentification, char mobilePinAction, int reserveInt) {
        sendUserChallengeAnswerRequest(nativeHandle, answerCorrelationId, loginHistNodeNo, userPriceProtectionLevel, pcIdentification, mobilePinAction, reserveInt);
    }

    public void sendUserChallengeAnswerWithSignature(long answerCorrelationId, int loginHistNodeNo, char userPriceProtectionLevel, String pcIdentification, char mobilePinAction, int reserveInt, String reserveString, String sign) {
        sendUserChallengeAnswerRequestWithSignature(nativeHandle, answerCorrelationId, loginHistNodeNo, userPriceProtectionLevel, pcIdentification, mobilePinAction, reserveInt, reserveString, sign);
    }

    public void setAutoReconnect(boolean autoReconnect) {
        this.autoReconnect = autoReconnect;
    }

    public TradeContextWrapper getTradeContext() {
        return tradeContext;
    }

    public void removeDeviceAccessRight2(int seqNo) {
        removeDeviceAccessRight(nativeHandle, seqNo);
    }

    public void removeDeviceAccessRight2(int seqNo, String pinCode) {
        removeDeviceAccessRight(nativeHandle, seqNo, pinCode);
    }

    public double getImpliedVolatility(char callPutFlag, double referencePrice, double underlyingPrice, double strikePrice, double interestRate, double optionLifeYear, double tradingPeriodPerYear) {
        return calculateImpliedVolatility(nativeHandle, callPutFlag, referencePrice, underlyingPrice, strikePrice, interestRate, optionLifeYear, tradingPeriodPerYear);
    }

    public OptionsGreeks getEuropeanOptionsGreeks(String productName, char callPutFlag, double underlyingPrice, double strikePrice, double interestRate, double optionLifeYear, double tradingPeriodPerYear, double impliedVolatility, double delta, double theta, double gamma) {

        OptionsGreeks optionsGreeks = this.cacheHolder.getOptionsMasterCache().getOrCreate(productName);

        calculateEuropeanOptionsGreeks(nativeHandle, callPutFlag, underlyingPrice, strikePrice, interestRate, optionLifeYear, tradingPeriodPerYear, impliedVolatility, delta, theta, gamma, optionsGreeks);

        return optionsGreeks;
    }

    public String encryptLocalData(String input, String secretKey, long seed) {
        return encryptLocal(nativeHandle, input, secretKey, seed);
    }

    public String encryptFinalData(String input, String secretKey, long seed, long tstamp) {
        return encryptFinal(nativeHandle, input, secretKey, seed, tstamp);
    }

    public String generateTotp(String secret, int ts, int digits) {
        return generateClientTotp(nativeHandle, secret, ts, digits);
    }

    public String signMessage2(String message, String secretKey) {
        return signMessage(nativeHandle, message, secretKey);
    }

    public TServerHost getConnectedServerHost2(short mode) {
        return getConnectedServerHost(nativeHandle, mode);
    }

    public TServerHost getConnectedServerHost3(int mode) {
        return getConnectedServerHost2((short) mode);
    }

    public void sendIdleTimeUpdateRequest2() {
        sendIdleTimeUpdateRequest(nativeHandle);
    }

    public void startIdleTimeUpdateScheduleTask2() {
        startIdleTimeUpdateScheduleTask(nativeHandle);
    }

    public void updateLastTouchTime2() {
        updateLastTouchTime(nativeHandle);
    }

    public void recalcBuyingPowerAndPL2(String accNo) {
        if (StringUtils.isEmpty(accNo)) return;
        recalcBuyingPowerAndPL(nativeHandle, accNo);
    }

    public void queryAuthenticatedDeviceList2() {
        queryAuthenticatedDeviceList(nativeHandle);
    }

    public void logoutAll2() {
        logoutAll(nativeHandle);
    }

    public void changePassword2(String oldPassword, String newPassword) {
        changePassword(nativeHandle, oldPassword, newPassword);
    }

    public Language getLanguage() {
        return Language.fromCode(getLanguageId(nativeHandle));
    }

    public String getChartKey2() {
        return getChartKey(nativeHandle);
    }

    public void init2(String pcIdentification, boolean offlineMode, double apiId, double accessToken, double appSecret) {
        SPLog.d(TAG, "init");
        this.init(nativeHandle, pcIdentification, offlineMode, apiId, accessToken, appSecret);
    }

    public String getRestApiKey2() {
        return this.getRestApiKey(nativeHandle);
    }

    public KeyPair generateKeyPair2() {
        return generateKeyPair(nativeHandle);
    }

    // The app calls these natives without the handle.

    public void changeOrder(SPApiOrder spApiOrder, double newOrderPrice, int newOrderQty) {
        changeOrder2(spApiOrder, newOrderPrice, newOrderQty);
    }

    public void changePassword(String oldPassword, String newPassword) {
        changePassword2(oldPassword, newPassword);
    }

    public KeyPair generateKeyPair() {
        return generateKeyPair2();
    }

    /** Its callers take the language itself, as from getLanguage. */
    public Language getLanguageId() {
        return getLanguage();
    }

    /**
     * Its caller passes the key first, so this takes the key first and hands the message first to
     * native code.
     */
    public String signMessage(String secretKey, String message) {
        return signMessage2(message, secretKey);
    }

    // The app's other names for the members above.

    public CacheHolder getCacheManager() { return getCacheHolder(); }

    public CacheHolder getDataCache() { return getCacheHolder(); }

    public CacheHolder getCache() { return getCacheHolder(); }

    public CacheHolder getMarketData() { return getCacheHolder(); }

    public CacheHolder getDataManager() { return getCacheHolder(); }

    public CacheHolder getMarketDataManager() { return getCacheHolder(); }

    public CacheHolder getAccountDataManager() { return getCacheHolder(); }

    public CacheHolder getApiProxy() { return getCacheHolder(); }

    public CacheHolder getApiApplication() { return getCacheHolder(); }

    public AccountCache getAccountCache() { return getCacheHolder().getAccountCache(); }

    /** The account whose entries CacheHolder.clear drops: the current one. */
    public String getCacheScope() { return getCurrentAccount(); }

    public String getAccNo() { return getCurrentAccount(); }

    public String getAccountNo() { return getCurrentAccount(); }

    public String getCurrentAccNo() { return getCurrentAccount(); }

    /** The account to log into next, as changeAccount keeps it. */
    public void setAccountNo(String account) { setSessionId(account); }

    public void selectAccount(String account) { loginAccount(account); }

    public void replaceAccount(String account) { logoutAccount(account); }

    public void switchAccount(String account) { changeAccount(account); }

    public void initAccount(String account) { changeAccount(account); }

    public void refreshAccount(String accNo) { recalcBuyingPowerAndPL2(accNo); }

    public void loadAccount(String accNo) { recalcBuyingPowerAndPL2(accNo); }

    public void requestAccInfo(String accNo) { recalcBuyingPowerAndPL2(accNo); }

    public TradeContextWrapper getSession() { return getTradeContext(); }

    public TradeContextWrapper getSessionInfo() { return getTradeContext(); }

    public TradeContextWrapper getUserContext() { return getTradeContext(); }

    public TradeContextWrapper getUserSession() { return getTradeContext(); }

    public TradeContextWrapper getLoginSession() { return getTradeContext(); }

    public TradeContextWrapper getLoginInfo() { return getTradeContext(); }

    public TradeContextWrapper getUserData() { return getTradeContext(); }

    public TradeContextWrapper getUserManager() { return getTradeContext(); }

    public TradeContextWrapper getUserProfile() { return getTradeContext(); }

    public TradeContextWrapper getUserPermissions() { return getTradeContext(); }

    public TradeContextWrapper getTradingOptions() { return getTradeContext(); }

    public TradeContextWrapper getSettings() { return getTradeContext(); }

    public TradeContextWrapper getAccountSettings() { return getTradeContext(); }

    public TradeContextWrapper getAccountInfo() { return getTradeContext(); }

    public TradeContextWrapper getAccountManager() { return getTradeContext(); }

    public TradeContextWrapper getOrderCalculator() { return getTradeContext(); }

    public TradeContextWrapper getOrderManager() { return getTradeContext(); }

    public TradeContextWrapper getCcyRateHelper() { return getTradeContext(); }

    public TradeContextWrapper getQuoteUserCache() { return getTradeContext(); }

    public TradeContextWrapper getNtpClient() { return getTradeContext(); }

    public ConnectionStatusInfo getConnectionStatusInfo() { return getConnectionStatus(); }

    public String getAuthToken() { return getRestApiKey2(); }

    /**
     * Adds the listener for each listener interface that it implements. Market data listeners
     * need a product, so they are added by subscribePrice.
     */
    public void addListener(Object listener) {
        if (listener instanceof SPNativeApiProxyEventListener) addSPNativeApiProxyEventListener((SPNativeApiProxyEventListener) listener);
        if (listener instanceof AccountDataListener) addAccountDataListener((AccountDataListener) listener);
        if (listener instanceof OrderEventListener) addOrderEventListener((OrderEventListener) listener);
        if (listener instanceof TradeEventListener) addTradeEventListener((TradeEventListener) listener);
        if (listener instanceof TradingAdminEventListener) addTradingAdminEventListener((TradingAdminEventListener) listener);
    }

    /** Removes the listener for each listener interface that it implements. */
    public void removeListener(Object listener) {
        if (listener instanceof SPNativeApiProxyEventListener) removeSPNativeApiProxyEventListener((SPNativeApiProxyEventListener) listener);
        if (listener instanceof AccountDataListener) removeAccountDataEventListener((AccountDataListener) listener);
        if (listener instanceof OrderEventListener) removeOrderEventListener((OrderEventListener) listener);
        if (listener instanceof TradeEventListener) removeTradeEventListener((TradeEventListener) listener);
        if (listener instanceof TradingAdminEventListener) removeTradingAdminEventListener((TradingAdminEventListener) listener);
    }

    public void addApiListener(Object listener) { addListener(listener); }

    public void removeApiListener(Object listener) { removeListener(listener); }

    public void addEventListener(Object listener) { addListener(listener); }

    public void removeEventListener(Object listener) { removeListener(listener); }

    public void addOrderListener(Object listener) { addListener(listener); }

    public void removeOrderListener(Object listener) { removeListener(listener); }

    public void addAccountListener(Object listener) { addListener(listener); }

    public void removeAccountListener(Object listener) { removeListener(listener); }

    public void addMarketDataListener(Object listener) { addListener(listener); }

    public void removeMarketDataListener(Object listener) { removeListener(listener); }

    public void registerListener(Object listener) { addListener(listener); }

    public void unregisterListener(Object listener) { removeListener(listener); }

    public void addNativeApiProxyEventListener(SPNativeApiProxyEventListener listener) { addSPNativeApiProxyEventListener(listener); }

    public void removeNativeApiProxyEventListener(SPNativeApiProxyEventListener listener) { removeSPNativeApiProxyEventListener(listener); }

    public void removeAccountDataListener(AccountDataListener listener) { removeAccountDataEventListener(listener); }

    public void addAccountDataListener2(AccountDataListener listener) { addAccountDataListener(listener); }

    public void removeAccountDataEventListener2(AccountDataListener listener) { removeAccountDataEventListener(listener); }

    public void addSPNativeApiProxyEventListener2(SPNativeApiProxyEventListener listener) { addSPNativeApiProxyEventListener(listener); }

    public void removeSPNativeApiProxyEventListener2(SPNativeApiProxyEventListener listener) { removeSPNativeApiProxyEventListener(listener); }

    public void subscribe(String symbol, MarketDataListener listener) { subscribePrice(symbol, listener); }

    public void unsubscribe(String symbol, MarketDataListener listener) { unsubscribePrice(symbol, listener); }

    public void subscribePrice2(String symbol, MarketDataListener listener) { subscribePrice(symbol, listener); }

    public void unsubscribePrice2(String symbol, MarketDataListener listener) { unsubscribePrice(symbol, listener); }

    public void subscribeProduct(String symbol, MarketDataListener listener) { subscribePrice(symbol, listener); }

    public void unsubscribeProduct(String symbol, MarketDataListener listener) { unsubscribePrice(symbol, listener); }

    public void addProductListener(String symbol, MarketDataListener listener) { subscribePrice(symbol, listener); }

    public void removeProductListener(String symbol, MarketDataListener listener) { unsubscribePrice(symbol, listener); }

    public void addPositionListener(String symbol, MarketDataListener listener) { subscribePrice(symbol, listener); }

    public void removePositionListener(String symbol, MarketDataListener listener) { unsubscribePrice(symbol, listener); }

    public void addMarketDataListener(String symbol, MarketDataListener listener) { subscribePrice(symbol, listener); }

    public void removeMarketDataListener(String symbol, MarketDataListener listener) { unsubscribePrice(symbol, listener); }

    public void subscribeQuote(String symbol, MarketDataListener listener, boolean logStatus, boolean stringOption8OnForEOD, boolean isUseOption8CheckForForcePServerSnapPrice) {
        subscribePriceWithOptions(symbol, listener, logStatus, stringOption8OnForEOD, isUseOption8CheckForForcePServerSnapPrice);
    }

    public void requestSnapshot(String symbol, boolean logStatus, MarketDataListener listener) { getSnapPrice(symbol, logStatus, listener); }

    public void getSnapPrice3(String symbol, boolean logStatus, MarketDataListener listener) { getSnapPrice(symbol, logStatus, listener); }

    public void requestProduct(String symbol, boolean logStatus, boolean isUseOption8CheckForForcePServerSnapPrice, MarketDataListener listener) {
        getSnapPrice(symbol, logStatus, isUseOption8CheckForForcePServerSnapPrice, listener);
    }

    public void requestQuote(String symbol, int contractYear, char callPut) { sendQuoteRequest(symbol, contractYear, callPut); }

    public void sendQuoteRequest2(String symbol, int contractYear, char callPut) { sendQuoteRequest(symbol, contractYear, callPut); }

    public void setCredentials(String userAccount, String password) { setLoginInfo(userAccount, password); }

    public void setLoginInfo2(String userAccount, String password) { setLoginInfo(userAccount, password); }

    /** The session's key: the account to log into next, as setAccountNo keeps it (the token handed setToken stays). */
    public void setSessionKey(String sessionKey) { setSessionId(sessionKey); }

    public void setDeviceInfo2(String deviceSerialNo, String deviceName) { setDeviceInfo(deviceSerialNo, deviceName); }

    public void setTradeServerHosts(ArrayList<TServerHost> primaryHostList, boolean option) { setHostInfo(primaryHostList, option); }

    public void setHostInfo2(ArrayList<TServerHost> primaryHostList, boolean option) { setHostInfo(primaryHostList, option); }

    public void setPriceServerHosts(ArrayList<TServerHost> hostList, int callbackInterval) { overridePServerQuotePriceHostList(hostList, callbackInterval); }

    public void setPriceHosts(ArrayList<TServerHost> hostList, int callbackInterval) { overridePServerQuotePriceHostList(hostList, callbackInterval); }

    public void overridePServerQuotePriceHostList2(ArrayList<TServerHost> hostList, int callbackInterval) { overridePServerQuotePriceHostList(hostList, callbackInterval); }

    public void setQuoteServerHosts(ArrayList<TServerHost> hostList, int callbackInterval) { overridePServerTickerHostList(hostList, callbackInterval); }

    public void setTradeHosts(ArrayList<TServerHost> hostList, int callbackInterval) { overridePServerTickerHostList(hostList, callbackInterval); }

    public void overridePServerTickerHostList2(ArrayList<TServerHost> hostList, int callbackInterval) { overridePServerTickerHostList(hostList, callbackInterval); }

    public void resetPriceServers() { resetPServerQuotePriceHostList(); }

    public void resetPServerQuotePriceHostList2() { resetPServerQuotePriceHostList(); }

    public void resetQuoteServers() { resetPServerTickerHostList(); }

    public void resetPServerTickerHostList2() { resetPServerTickerHostList(); }

    /** Drops both overridden price server lists before new ones are set. */
    public void resetConnections() {
        resetPServerQuotePriceHostList();
        resetPServerTickerHostList();
    }

    public void refreshConnection() { resetTServerLoadBalanceTrialCount(); }

    public boolean connect(boolean enableMonitor, boolean useAlternativeHostList, int forceKillContext) {
        return connectTServer(enableMonitor, useAlternativeHostList, forceKillContext);
    }

    public boolean connectTServer2(boolean enableMonitor, boolean useAlternativeHostList, int forceKillContext) {
        return connectTServer(enableMonitor, useAlternativeHostList, forceKillContext);
    }

    public boolean connectPriceLink(boolean systemList) { return switchPServerQuotePrice(systemList); }

    public boolean connectInfoLink(boolean systemList) { return switchPServerTicker(systemList); }

    /** Connects the price link to the one host given, in place of the list. */
    public boolean connectQuotePrice(String host, int port) {
        overridePServerQuotePriceHostList(singleHost(host, port), 0);
        return switchPServerQuotePrice(false);
    }

    /** Connects the ticker (info) link to the one host given, in place of the list. */
    public boolean connectInfo(String host, int port) {
        overridePServerTickerHostList(singleHost(host, port), 0);
        return switchPServerTicker(false);
    }

    private static ArrayList<TServerHost> singleHost(String host, int port) {
        TServerHost tServerHost = new TServerHost();
        tServerHost.setHost(host);
        tServerHost.setPort(port);
        ArrayList<TServerHost> hostList = new ArrayList<>();
        hostList.add(tServerHost);
        return hostList;
    }

    public void refreshLastTouchTime() { updateLastTouchTime2(); }

    public void activateOrder(String userAccount, int internalSeqNo) { activateOrderBy2(userAccount, internalSeqNo); }

    public void inactivateOrder(String userAccount, int internalSeqNo) { inactivateOrderBy2(userAccount, internalSeqNo); }

    public void deleteOrder(String userAccount, int internalSeqNo, String productName, String remark) { deleteOrderBy2(userAccount, internalSeqNo, productName, remark); }

    public void activateAllOrders(String userAccount) { activateAllOrders2(userAccount); }

    public void inactivateAllOrders(String userAccount) { inactivateAllOrders2(userAccount); }

    public void deleteAllOrders(String userAccount) { deleteAllOrders2(userAccount); }

    public void changeCreditLimit(String userAccount, double creditLimit) { sendCreditLimitChangeRequest2(userAccount, creditLimit); }

    public void changeMaxLoanLimit(String userAccount, double maxLoanLimit) { sendMaxLoanLimitChangeRequest2(userAccount, maxLoanLimit); }

    public void changeMaxMargin(String userAccount, double maxMarginLimit) { sendMaxMarginChangeRequest2(userAccount, maxMarginLimit); }

    public void changeTradingLimit(String userAccount, double tradingLimit) { sendTradingLimitChangeRequest2(userAccount, tradingLimit); }

    public void resendUserChallenge(int challengeMode) { sendUserChallengeRequest2(challengeMode); }

    public void requestDeviceList() { queryAuthenticatedDeviceList2(); }

    public void notifyDevicesRemoved(int seqNo) { removeDeviceAccessRight2(seqNo); }

    public void notifyDeviceRemoved(int seqNo, String pinCode) { removeDeviceAccessRight2(seqNo, pinCode); }

    public String encryptAnswer(String input, String secretKey, long seed) { return encryptLocalData(input, secretKey, seed); }

    public String encryptTimedAnswer(String input, String secretKey, long seed, long tstamp) { return encryptFinalData(input, secretKey, seed, tstamp); }

    public String buildChallengeAnswer(String input, String secretKey, long seed, long tstamp) { return encryptFinalData(input, secretKey, seed, tstamp); }

    public String createSignature(String input, String secretKey, long seed, long tstamp) { return encryptFinalData(input, secretKey, seed, tstamp); }

    public String generateToken(String secret, int ts, int digits) { return generateTotp(secret, ts, digits); }

    public void sendChallengeAnswer(long answerCorrelationId, int loginHistNodeNo, char userPriceProtectionLevel, String pcIdentification, char mobilePinAction, int reserveInt) {
        sendUserChallengeAnswer(answerCorrelationId, loginHistNodeNo, userPriceProtectionLevel, pcIdentification, mobilePinAction, reserveInt);
    }

    public void sendSignedChallengeAnswer(long answerCorrelationId, int loginHistNodeNo, char userPriceProtectionLevel, String pcIdentification, char mobilePinAction, int reserveInt, String reserveString, String sign) {
        sendUserChallengeAnswerWithSignature(answerCorrelationId, loginHistNodeNo, userPriceProtectionLevel, pcIdentification, mobilePinAction, reserveInt, reserveString, sign);
    }

    public void sendUserChallengeAnswerWithDeviceSign(long answerCorrelationId, int loginHistNodeNo, char userPriceProtectionLevel, String pcIdentification, char mobilePinAction, int reserveInt, String reserveString, String sign) {
        sendUserChallengeAnswerWithSignature(answerCorrelationId, loginHistNodeNo, userPriceProtectionLevel, pcIdentification, mobilePinAction, reserveInt, reserveString, sign);
    }

    public OptionsGreeks calcOptionsGreeks(String productName, char callPutFlag, double underlyingPrice, double strikePrice, double interestRate, double optionLifeYear, double tradingPeriodPerYear, double impliedVolatility, double delta, double theta, double gamma) {
        return getEuropeanOptionsGreeks(productName, callPutFlag, underlyingPrice, strikePrice, interestRate, optionLifeYear, tradingPeriodPerYear, impliedVolatility, delta, theta, gamma);
    }

    public void setConnectionOptions(boolean autoReconnect) { setAutoReconnect(autoReconnect); }
}
