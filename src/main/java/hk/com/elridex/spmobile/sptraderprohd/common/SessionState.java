package hk.com.elridex.spmobile.sptraderprohd.common;

import hk.com.elridex.spapi.SPNativeApiProxyWrapper;
import hk.com.elridex.spapi.profile.persistence.dto.ConnectionProfile;
import hk.com.elridex.spapi.profile.persistence.dto.InboxMessage;
import hk.com.elridex.spapi.profile.web.LocalePrefixUtil;
import hk.com.elridex.spapi.watchlist.json.ProductCategoryData;
import hk.com.elridex.spcore.cache.WatchListItem;
import hk.com.elridex.spcore.spmessage.tserver.UserChallengeAnswerReplyMessage;
import hk.com.elridex.spcore.spmessage.tserver.UserChallengeNotificationMessage;
import hk.com.elridex.spcore.spmessage.tserver.UserMessage;
import hk.com.elridex.spmobile.sptraderprohd.common.adapter.ItemRegistry;
import hk.com.elridex.spmobile.sptraderprohd.watchlist.ListKind;
import hk.com.elridex.spmobile.sptraderprohd.watchlist.WatchListCache2;
import hk.com.elridex.spmobile.sptraderprohd.watchlist.WatchListEntry;
import hk.com.elridex.spmobile.sptraderprohd.watchlist.WatchListState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Holds the app's per-session state: flags, profiles, watchlist objects and per-product caches.
 * Only the synchronized accessors lock on this instance; the others read and write fields without
 * a lock. resetState clears most of this state, while resetSession clears only the token and
 * pending-user fields.
 */
public class SessionState {

    private SPNativeApiProxyWrapper apiProxy;



    private String currentUrl;

    public hk.com.elridex.spmobile.sptraderprohd.watchlist.ListKind getWatchlistMode() {
        return watchlistMode;
    }

    /**
     * Parses the trade context's product codes on the first call and caches the array until
     * resetState sets it back to null. An empty list gives a zero-length array, which is still
     * cached. A code that is not a number, or is outside the short range, makes Short.valueOf
     * throw NumberFormatException.
     */
    public short[] getProductCodes() {
        if (productCodes == null){
            List<String> productCodesStr = apiProxy.getTradeContext().getProductCodes();
            productCodes = new short[productCodesStr.size()];
            int i=0;
            for (String s : productCodesStr) {
                productCodes[i] = Short.valueOf(s);
                i++;
            }
        }
        return productCodes;
    }

    public hk.com.elridex.spmobile.sptraderprohd.quoteprice.QuotePriceTab getChartType() {
        return chartType;
    }

    public List<hk.com.elridex.spmobile.sptraderprohd.callbacks.MessageListener> getProductList() {
        return productList;
    }

    public String getCurrentUrl() {
        return currentUrl;
    }

    public void setNoticeSeen(boolean noticeSeen) {
        this.noticeSeen = noticeSeen;
    }

    public String getSearchKeyword() {
        return searchKeyword;
    }

    private short[] productCodes;

    private boolean startupDone;
    private boolean pendingRefresh;
    private boolean noticeSeen;
    private boolean quoteAutoRefresh;
    private String lastError;
    private boolean notificationsMuted;
    private ConnectionProfile activeProfile;
    private boolean autoLogin;
    private boolean readOnly;
    private boolean connected;
    private boolean offlineMode;
    private boolean syncing;
    private boolean cacheEnabled;
    private boolean forceUpdate;
    private boolean dirty;
    private boolean loginRequired;
    private boolean lockedOut;
    private boolean updateRequired;
    private String selectedCategory;
    private boolean tradingEnabled;
    private String pendingUserId;
    private String searchKeyword;
    private String lastSelectedCode;
    private String lastOrderId;
    private String sessionToken;
    private String sessionNonce;
    private String pinCode;
    private long timestamp;
    private boolean busy;
    private InboxMessage currentInbox;
    private boolean inboxRead;
    private long lastSyncTime;
    private ConnectionProfile primaryProfile;
    private ConnectionProfile secondaryProfile;
    private ConnectionProfile apiDemoProfile;
    private ConnectionProfile brokerDemoProfile;
    private hk.com.elridex.spmobile.sptraderprohd.watchlist.enums.ViewMode productSearchMode = hk.com.elridex.spmobile.sptraderprohd.watchlist.enums.ViewMode.BROWSE;
    private ProductCategoryData[] categoryData;
    private boolean orderPending;
    private boolean alertPending;
    private boolean ordersLoaded;
    private boolean quotesLoaded;
    private boolean watchlistSynced;
    private boolean accountSynced;
    private boolean detailView;
    private boolean chartVisible;
    private int serverIndex;
    private int pageIndex;
    private int positionBlockPage = 1;
    private int pendingCount;
    private String deviceId;
    private boolean detailLoaded;
    private boolean marketDataLoaded;
    private boolean tradeConfirmed;
    private boolean stayOnLogin;
    private boolean webViewOpened;
    private boolean reconnecting;
    private boolean connectionStatusVisible;
    private boolean reconnectPrompted;
    private boolean productSearchActive;
    private boolean retainListeners;
    private boolean flatMode;
    private boolean deviceManagementEnabled;
    private boolean forceLoggedOut;
    private boolean duplicateLogin;
    private String disconnectReason;
    private String userName;
    private boolean locked;
    private boolean tradeProductsSubscribed;
    private boolean orderProductsSubscribed;
    private boolean keepSubscription;
    private boolean startingActivity;
    private boolean switchSystemFailed;
    private String challengeAnswer;
    private boolean fingerprintChanged;
    private boolean fingerprintVerified;
    private boolean fingerprintEnabled;
    private boolean spCloudRegistered;
    private boolean remoteNotificationReceived;
    private boolean anonymousMessageReceived;
    private FilterType primaryOrder;
    private FilterType secondaryOrder;
    /**
     * Holds one RateLimiter per page id, created on demand by getPageCache. resetState does not
     * clear this map, so limiters last for the life of this object.
     */
    protected Map<String, RateLimiter> pageCaches= new HashMap<String, RateLimiter>();

    public synchronized String getDeviceId() {
        return deviceId;
    }

    /**
     * The key is symbol + "-" + optionNo, so "HSI" and 3 give "HSI-3". Returns null when no value
     * has been set for that pair.
     */
    public synchronized Integer getSlotValue(String symbol, int optionNo) {
        String key = symbol + "-" + optionNo;
        return this.slotValues.get(key);
    }

    public synchronized int getPendingCount() {
        return pendingCount;
    }

    /**
     * There is no lower bound, so the count goes negative if this is called more often than the
     * count was set.
     */
    public synchronized void decrementPendingCount() {
        pendingCount--;
    }

    public void setPendingCount(int pendingCount) {
        this.pendingCount = pendingCount;
    }


    /**
     * These defaults of 1 match what resetDefaults restores.
     */
    private int sortOrder = 1;
    private int sortKey = 1;

    public int getListMode() {
        return this.listMode;
    }

    private int listMode = 1;

    private List<UserMessage> userMessages = new ArrayList();

    private UserChallengeNotificationMessage challengeNotification;
    private UserChallengeAnswerReplyMessage challengeReply;

    public int getServerIndex() {
        return this.serverIndex;
    }

    public boolean getAutoLogin() {
        return this.autoLogin;
    }

    private WatchListState watchlistModel = new WatchListState();
    private WatchListCache2 watchlistController = new WatchListCache2();
    /**
     * Starts as PRODUCT_CATEGORY. Neither resetState nor resetDefaults changes it.
     */
    private ListKind watchlistMode = ListKind.PRODUCT_CATEGORY;
    private List<WatchListItem> watchListItems = new ArrayList<>();

    private List<hk.com.elridex.spmobile.sptraderprohd.callbacks.MessageListener> productList = new ArrayList<>();
    private WatchListEntry watchlistHelper = new WatchListEntry();
    private Map<Short, String> productNames = new HashMap<>();
    private Map<Short, Boolean> productFlags = new HashMap<>();
    private hk.com.elridex.spmobile.sptraderprohd.quoteprice.QuotePriceTab chartType = hk.com.elridex.spmobile.sptraderprohd.quoteprice.QuotePriceTab.CHART;
    private ItemRegistry dataStore = new ItemRegistry();
    private Map<String, List<QuoteRow>> recordMap = new HashMap<>();

    public void setSecondaryOrder(FilterType secondaryOrder) {
        this.secondaryOrder = secondaryOrder;
    }

    public FilterType getSecondaryOrder() {
        return secondaryOrder;
    }

    public void setSecondaryProfile(ConnectionProfile secondary) {
        this.secondaryProfile = secondary;
    }

    public void setPrimaryOrder(FilterType primaryOrder) {
        this.primaryOrder = primaryOrder;
    }

    public FilterType getPrimaryOrder() {
        return primaryOrder;
    }

    /**
     * Skips a listener that is already present, compared with equals, so each listener is kept
     * once and in the order it was first added.
     */
    public void addProduct(hk.com.elridex.spmobile.sptraderprohd.callbacks.MessageListener productListener) {
        if(productList.contains(productListener)){
            return;
        }
        productList.add(productListener);
    }

    public void setPrimaryProfile(ConnectionProfile primary) {
        this.primaryProfile = primary;
    }

    public void setCurrentInbox(InboxMessage currentInbox) {
        this.currentInbox = currentInbox;
    }

    public void setChallengeReply(UserChallengeAnswerReplyMessage challengeAnswerReplyMessage) {
        this.challengeReply = challengeAnswerReplyMessage;
    }

    public void setChartType(hk.com.elridex.spmobile.sptraderprohd.quoteprice.QuotePriceTab chartType) {
        this.chartType = chartType;
    }

    public void setWatchlistMode(ListKind watchlistMode) {
        this.watchlistMode = watchlistMode;
    }
    public void setPinCode(String pin) {
        this.pinCode = pin;
    }

    public void setForceUpdate(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    public boolean getForceUpdate() {
        return forceUpdate;
    }

    public boolean getCacheEnabled() {
        return cacheEnabled;
    }

    public void setCacheEnabled(boolean cacheEnabled) {
        this.cacheEnabled = cacheEnabled;
    }

    public String getLastError() {
        return this.lastError;
    }

    public boolean getDirty() {
        return this.dirty;
    }

    public void setOfflineMode(boolean offlineMode) {
        this.offlineMode = offlineMode;
    }

    public boolean getDetailView() {
        return detailView;
    }

    public void setWatchlistSynced(boolean watchlistSynced) {
        this.watchlistSynced = watchlistSynced;
    }

    public int getSortOrder () {
        return sortOrder;
    }

    public synchronized boolean getAccountSynced() {
        return accountSynced;
    }

    public synchronized void setAccountSynced(boolean accountSynced) {
        this.accountSynced = accountSynced;
    }

    public String getSessionToken() { return sessionToken; }

    public boolean getTradeConfirmed() {
        return tradeConfirmed;
    }

    public boolean getLoginRequired() {
        return loginRequired;
    }

    public synchronized String getSessionNonce() {
        return sessionNonce;
    }

    public String getLastOrderId() {
        return lastOrderId;
    }

    public synchronized UserChallengeNotificationMessage getChallengeNotification() {
        return challengeNotification;
    }

    public synchronized long getLastSyncTime() {
        return lastSyncTime;
    }

    public boolean getOfflineMode() {
        return offlineMode;
    }

    public UserChallengeAnswerReplyMessage getChallengeReply() { return challengeReply;}

    public void setConnected(boolean y) {
        this.connected = y;
    }

    public String getLastSelectedCode() {
        return lastSelectedCode;
    }

    public String getPinCode() {
        return pinCode;
    }

    public List<WatchListItem> getWatchListItems() {
        return watchListItems;
    }

    public ConnectionProfile getPrimaryProfile() {
        return primaryProfile;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }
    public synchronized void setLastSyncTime(long lastSyncTime) {
        this.lastSyncTime = lastSyncTime;
    }

    /**
     * apiProxy is used by getProductCodes, resetState and clearCache, so it must be non-null
     * before any of them is called.
     */
    public SessionState(SPNativeApiProxyWrapper apiProxy) {
        this.apiProxy = apiProxy;
    }


    public int getSortKey() {
        return this.sortKey;
    }

    public boolean getMarketDataLoaded() {
        return this.marketDataLoaded;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public hk.com.elridex.spmobile.sptraderprohd.watchlist.WatchListEntry getWatchlistHelper() {
        return watchlistHelper;
    }

    public boolean getOrderPending() {
        return orderPending;
    }

    /**
     * Creates the list on the first row for a symbol. Rows are appended in call order, and
     * duplicates are kept.
     */
    public synchronized void addRecord(String symbol, QuoteRow record) {
        List<QuoteRow> list = this.recordMap.get(symbol);
        if (list == null) {
            list = new ArrayList<>();
            this.recordMap.put(symbol, list);
        }
        list.add(record);
    }

    /**
     * Returns the same list that addRecord appends to, or null for a symbol that has no rows.
     */
    public synchronized List<QuoteRow> getRecordsFor(String symbol) {
        return this.recordMap.get(symbol);
    }

    public ItemRegistry getDataStore() {
        return this.dataStore;
    }

    public void setOrderPending(boolean orderPending) {
        this.orderPending = orderPending;
    }

    public void setPendingRefresh(boolean pendingRefresh) {
        this.pendingRefresh = pendingRefresh;
    }

    public boolean getPendingRefresh() {
        return pendingRefresh;
    }

    public String getSelectedCategory() {
        return this.selectedCategory;
    }

    public void setListMode(int mode) {
        this.listMode = mode;
    }


    /**
     * Null or empty returns false. The code is normalized with parseLangPrefix, which is the same
     * key that addFavorite stores.
     */
    public synchronized boolean isFavorite(String productCode){
        if (StringUtils.isEmpty(productCode)){
            return  false;
        }
        String code = LocalePrefixUtil.parseLangPrefix(productCode);
        if (favorites.containsKey(code)){
            return true;
        }
        return false;
    }

    /**
     * Null or empty is ignored. The entry is stored under the normalized code.
     */
    public synchronized void  addFavorite(String productCode){
        if (StringUtils.isEmpty(productCode)){
            return ;
        }
        String code = LocalePrefixUtil.parseLangPrefix(productCode);

        favorites.put(code, true);
    }

    /**
     * Uses the same normalization as hideKey. resetState clears favorites and seenKeys but not
     * hiddenKeys.
     */
    public synchronized boolean isHidden(String productCode){
        if (StringUtils.isEmpty(productCode)){
            return false;
        }
        String code = LocalePrefixUtil.parseLangPrefix(productCode);
        if (hiddenKeys.containsKey(code)){
            return  true;
        }
        return false;

    }

    /**
     * Null or empty is ignored. The entry is stored under the normalized code.
     */
    public synchronized void hideKey(String productCode){
        if(StringUtils.isEmpty(productCode)){
            return;
        }
        String code = LocalePrefixUtil.parseLangPrefix(productCode);

        hiddenKeys.put(code, true);

    }


    /**
     * Unlike favorites and hidden keys, the code is used as given, without parseLangPrefix, so a
     * prefixed code and an unprefixed code are separate entries.
     */
    public synchronized boolean isSeen(String productCode){
        if (StringUtils.isEmpty(productCode)){
            return false;
        }

        if (seenKeys.containsKey(productCode)){
            return  true;
        }
        return false;

    }

    public synchronized void markSeen(String productCode){
        if(StringUtils.isEmpty(productCode)){
            return;
        }
        seenKeys.put(productCode, true);

    }

    /**
     * Clears the session data but keeps userId, deviceId, tokens, profiles, hiddenKeys,
     * slotValues, pageCaches, watchlistMode and chartType.
     */
    public void resetState() {
        // serverIndex goes back to 2, not to zero.
        this.serverIndex = 2;
        this.categoryData = null;
        this.tradeConfirmed = false;
        this.timestamp = 0L;
        this.offlineMode = false;
        this.syncing = false;
        this.cacheEnabled = false;
        this.userMessages.clear();
        this.challengeNotification = null;
        this.challengeReply = null;
        this.loginRequired = false;
        this.productList.clear();
        this.watchlistModel.reset();
        this.watchlistController.clear();
        this.watchlistHelper.reset();
        this.productNames.clear();
        this.productFlags.clear();
        this.dataStore.clear();
        this.pendingCount = 0;
        this.detailLoaded = false;
        // Nulling productCodes makes the next getProductCodes call parse the list again.
        if (this.productCodes != null){
            this.productCodes = null;
        }
        this.marketDataLoaded = false;
        this.quoteAutoRefresh = false;
        this.lockedOut = false;
        this.tradingEnabled = false;
        this.pendingRefresh = false;
        this.notificationsMuted = false;
        this.recordMap.clear();
        this.orderPending = false;
        this.alertPending = false;
        this.ordersLoaded = false;
        this.quotesLoaded = false;
        this.accountSynced = false;
        this.noticeSeen = false;
        this.favorites.clear();
        this.seenKeys.clear();
        // resetDefaults also clears the API cache for the current scope. The product cache is then
        // cleared in full.
        this.resetDefaults();

        apiProxy.getCacheManager().getProductCache().clearAll();
    }

    /**
     * Runs clearSessionTokens first, without the lock, then clearPendingUser under the lock.
     */
    public void resetSession() {
        clearSessionTokens();
        clearPendingUser();
    }

    /**
     * Returns true only when both lastOrderId and sessionToken are non-empty. After
     * clearSessionTokens it always returns false.
     */
    public boolean hasCredentials() {
        if (StringUtils.isEmpty(this.lastOrderId)) {
            return false;
        }
        if (StringUtils.isEmpty(this.sessionToken)) {
            return false;
        }
        return true;
    }

    public ConnectionProfile getActiveProfile() {
        return this.activeProfile;
    }

    public void setQuotesLoaded(boolean quotesLoaded) {
        this.quotesLoaded = quotesLoaded;
    }

    /**
     * Also clears searchKeyword.
     */
    public void clearSessionTokens() {
        this.lastOrderId = null;
        this.sessionToken = null;
        this.searchKeyword = null;
    }

    /**
     * Also clears sessionNonce and pinCode.
     */
    public synchronized void clearPendingUser() {
        this.pendingUserId = null;
        this.sessionNonce = null;
        this.pinCode = null;
    }

    public synchronized void clearSlotValues() {
        this.slotValues.clear();
    }

    private String userId;

    private Map<String, Boolean> favorites = new HashMap<String, Boolean>();
    private Map<String, Boolean> hiddenKeys = new HashMap<String, Boolean>();
    private Map<String, Boolean> seenKeys = new HashMap<String, Boolean>();
    private Map<String, Integer> slotValues = new HashMap<String, Integer>();


    public void setTimestamp(long newTimestamp) {
        this.timestamp = newTimestamp;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getPendingUserId() {
        return this.pendingUserId;
    }

    public boolean getAlertPending() {
        return this.alertPending;
    }

    public void setTradingEnabled(boolean tradingEnabled) {
        this.tradingEnabled = tradingEnabled;
    }

    public void setPendingUserId(String pendingUserId) {
        this.pendingUserId = pendingUserId;
    }

    public boolean getTradingEnabled() {
        return this.tradingEnabled;
    }

    public synchronized void setBusy(boolean busy) {
        this.busy = busy;
    }

    public synchronized boolean getBusy() {
        return this.busy;
    }


    public Map<Short, String> getProductNames() {
        return this.productNames;
    }

    public Map<Short, Boolean> getProductFlags() {
        return this.productFlags;
    }

    public Map<String, List<QuoteRow>> getRecordMap() {
        return this.recordMap;
    }

    public boolean getNoticeSeen() {
        return noticeSeen;
    }

    public synchronized void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * Uses the same key format as getSlotValue and overwrites any earlier value.
     */
    public synchronized void setSlotValue(String symbol, int optionNo, int newValue) {
        String key = symbol + "-" + optionNo;
        this.slotValues.put(key, newValue);
    }

    /**
     * Returns the title of the first row whose volume equals the given volume. StringUtils.equals
     * matches null with null. Returns null for an unknown symbol, an empty list or no match.
     */
    public synchronized String findRecordValue(String symbol, String volume) {
        List<QuoteRow> rows = this.recordMap.get(symbol);
        if (CollectionUtils.isEmpty(rows)) {
            return null;
        }
        for (QuoteRow row : rows) {
            if (StringUtils.equals(row.getVolume(), volume)) {
                return row.getTitle();
            }
        }
        return null;
    }

    public synchronized boolean getInboxRead() {
        return this.inboxRead;
    }

    public synchronized void setInboxRead(boolean read) {
        this.inboxRead = read;
    }

    public void setStartupDone(boolean done) {
        this.startupDone = done;
    }

    public InboxMessage getCurrentInbox() {
        return this.currentInbox;
    }


    public void setSessionToken(String sessionToken) {
        this.sessionToken = sessionToken;
    }

    public void setLastOrderId(String lastOrderId) {
        this.lastOrderId = lastOrderId;
    }

    public void setSessionNonce(String sessionNonce) {
        this.sessionNonce = sessionNonce;
    }

    public void setMarketDataLoaded(boolean marketDataLoaded) {
        this.marketDataLoaded = marketDataLoaded;
    }

    public boolean getStartupDone() {
        return startupDone;
    }

    public void setCurrentUrl(String currentUrl) {
        this.currentUrl = currentUrl;
    }

    public void setLastSelectedCode(String lastSelectedCode) {
        this.lastSelectedCode = lastSelectedCode;
    }

    public boolean getUpdateRequired() {
        return updateRequired;
    }

    public boolean getDetailLoaded() {
        return detailLoaded;
    }

    public boolean getOrdersLoaded() {
        return ordersLoaded;
    }

    /**
     * Creates a RateLimiter(100L) the first time a page id is used and returns that same instance
     * afterwards. A null page id is allowed as a HashMap key.
     */
    public synchronized RateLimiter getPageCache(String pageId){
        RateLimiter cache = pageCaches.get(pageId);
        if (cache == null){
            cache=new RateLimiter(100l);
            pageCaches.put(pageId, cache);
        }
        return cache;
    }

    public ConnectionProfile getSecondaryProfile() {
        return secondaryProfile;
    }

    public void setDetailLoaded(boolean detailLoaded) {
        this.detailLoaded = detailLoaded;
    }

    public void setQuoteAutoRefresh(boolean quoteAutoRefresh) {
        this.quoteAutoRefresh = quoteAutoRefresh;
    }

    public void setUpdateRequired(boolean updateRequired) {
        this.updateRequired = updateRequired;
    }

    public boolean getQuotesLoaded() {
        return quotesLoaded;
    }

    /**
     * Restores the list and sort settings to 1 and both orders to FilterType.DEFAULT, then clears
     * the API cache scope.
     */
    public void resetDefaults() {
        this.listMode = 1;
        this.sortOrder =1;
        this.sortKey = 1;
        this.dirty = false;
        this.detailView = false;
        this.chartVisible = false;
        this.selectedCategory = null;
        this.primaryOrder = FilterType.DEFAULT;
        this.secondaryOrder = FilterType.DEFAULT;
        this.clearCache();
    }

    /**
     * Clears only the scope returned by getCacheScope. resetState additionally calls clearAll on
     * the product cache.
     */
    public void clearCache() {
        apiProxy.getCacheManager().clear(apiProxy.getCacheScope());
    }

    public synchronized String getUserId() {
        return this.userId;
    }

    public synchronized void setUserId(String userId) {
        this.userId = userId;
    }


    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public boolean getReadOnly() {
        return readOnly;
    }

    public void setTradeConfirmed(boolean tradeConfirmed) {
        this.tradeConfirmed = tradeConfirmed;
    }

    public void setLoginRequired(boolean loginRequired) {
        this.loginRequired = loginRequired;
    }

    public void setNotificationsMuted(boolean notificationsMuted) { this.notificationsMuted = notificationsMuted;}

    public boolean getNotificationsMuted() {
        return notificationsMuted;
    }

    public WatchListState getWatchlistModel() {
        return this.watchlistModel;
    }

    public WatchListCache2 getWatchlistController() {
        return this.watchlistController;
    }

    public void setAlertPending(boolean alertPending) { this.alertPending = alertPending;    }

    public void setDetailView(boolean detailView) {
        this.detailView = detailView;
    }

    public void setChartVisible(boolean chartVisible) {
        this.chartVisible = chartVisible;
    }

    public boolean getChartVisible() {
        return chartVisible;
    }

    public void setSelectedCategory(String selectedCategory) {
        this.selectedCategory = selectedCategory;
    }

    public void setLockedOut(boolean lockedOut) {
        this.lockedOut = lockedOut;
    }

    public boolean getLockedOut() {
        return lockedOut;
    }

    public void setOrdersLoaded(boolean ordersLoaded) {
        this.ordersLoaded = ordersLoaded;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public void setAutoLogin(boolean autoLogin) {
        this.autoLogin = autoLogin;
    }

    public synchronized void setChallengeNotification(UserChallengeNotificationMessage challengeNotification) {
        this.challengeNotification = challengeNotification;
    }

    public void setActiveProfile(ConnectionProfile activeProfile) {
        this.activeProfile = activeProfile;
    }

    public void setSortKey(int sortKey) {
        this.sortKey = sortKey;
    }

    public boolean getConnected() {
        return this.connected;
    }

    public void setLastError(String lastError) {
        this.lastError = lastError;
    }

    public boolean getWatchlistSynced() {
        return watchlistSynced;
    }
    public List<UserMessage> getUserMessages() {
        return this.userMessages;
    }

    public void setServerIndex(int serverIndex) {
        this.serverIndex = serverIndex;
    }

    public boolean getSyncing() {
        return syncing;
    }

    public void setSyncing(boolean syncing) {
        this.syncing = syncing;
    }

    public ConnectionProfile getConnectionProfile() { return getActiveProfile(); }

    public void setConnectionProfile(ConnectionProfile activeProfile) { setActiveProfile(activeProfile); setPrimaryProfile(activeProfile); }

    public ItemRegistry getInboxRegistry() { return getDataStore(); }

    public WatchListState getWatchListState() { return getWatchlistModel(); }

    public String getSchemeAction() { return getPendingUserId(); }

    public void setSchemeAction(String action) { setPendingUserId(action); }

    public String getSchemeSystemId() { return getLastOrderId(); }

    public void setSchemeSystemId(String systemId) { setLastOrderId(systemId); }

    public String getSchemeUserId() { return getLastSelectedCode(); }

    public void setSchemeUserId(String userId) { setLastSelectedCode(userId); }

    public boolean isSchemeLaunch() { return hasCredentials(); }

    public boolean isLoggedIn() { return getAccountSynced(); }

    public void setLoggedIn(boolean loggedIn) { setAccountSynced(loggedIn); }

    public int getWatchListPageId() { return getSortOrder(); }

    public void setWatchListPageId(int pageId) { setSortOrder(pageId); }

    public int getBlockPage() { return getSortKey(); }

    public void setBlockPage(int page) { setSortKey(page); }

    public void setDefaultTab(int screenId) { setServerIndex(screenId); }

    public boolean isStayOnLogin() {
        return stayOnLogin;
    }

    public void setStayOnLogin(boolean stayOnLogin) {
        this.stayOnLogin = stayOnLogin;
    }

    public ConnectionProfile getCurrentProfile() { return getActiveProfile(); }

    public ConnectionProfile getProfileId() { return getActiveProfile(); }

    public ConnectionProfile getUserProfile() { return getActiveProfile(); }

    public UserChallengeNotificationMessage getUserChallengeNotification() { return getChallengeNotification(); }

    public InboxMessage getPendingInboxMessage() { return getCurrentInbox(); }

    public void setPendingInboxMessage(InboxMessage inboxMessage) { setCurrentInbox(inboxMessage); }

    public int getUnreadMessageCount() { return getPendingCount(); }

    public void setCurrentScreen(int screenId) { setServerIndex(screenId); }

    public void setSelectedMenuIndex(int screenId) { setServerIndex(screenId); }

    public void setListKind(ListKind listKind) { setWatchlistMode(listKind); }

    public boolean isSearchPromptShown() { return getNoticeSeen(); }

    public void setSearchPromptShown(boolean shown) { setNoticeSeen(shown); }

    public WatchListEntry getWatchListEntry() { return getWatchlistHelper(); }

    public boolean isSystemProfileDownloaded(String systemId) { return isFavorite(systemId); }

    public void resetLoginState() { resetState(); }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public RateLimiter getCacheRecord(String pageId) { return getPageCache(pageId); }

    public boolean isWebViewOpened() {
        return webViewOpened;
    }

    public void setWebViewOpened(boolean webViewOpened) {
        this.webViewOpened = webViewOpened;
    }

    /**
     * Set when the connection screen resets and reconnects every link; the screen closes itself
     * once all links are valid again.
     */
    public boolean shouldReturnAfterReconnect() {
        return reconnecting;
    }

    public void setReconnecting(boolean reconnecting) {
        this.reconnecting = reconnecting;
    }

    public void setConnectionStatusVisible(boolean visible) {
        this.connectionStatusVisible = visible;
    }

    public void setReconnectPrompted(boolean prompted) {
        this.reconnectPrompted = prompted;
    }

    public boolean isProductSearchActive() {
        return productSearchActive;
    }

    public void setProductSearchActive(boolean active) {
        this.productSearchActive = active;
    }

    public int getAccountId() { return getWatchListPageId(); }

    public boolean isRetainListeners() {
        return retainListeners;
    }

    public boolean isFlatMode() {
        return flatMode;
    }

    public boolean isDeviceManagementEnabled() {
        return deviceManagementEnabled;
    }

    public boolean isForceLoggedOut() {
        return forceLoggedOut;
    }

    public void setForceLoggedOut(boolean forceLoggedOut) {
        this.forceLoggedOut = forceLoggedOut;
    }

    public boolean isDuplicateLogin() {
        return duplicateLogin;
    }

    public String getDisconnectReason() {
        return disconnectReason;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public boolean isSaveUserIdEnabled() { return getOrderPending(); }

    public void setSaveUserId(boolean saveUserId) { setOrderPending(saveUserId); }

    public boolean isShowInboxPending() { return getBusy(); }

    public void setShowInboxPending(boolean pending) { setBusy(pending); }

    public void setProfileDownloaded(boolean downloaded) { setAlertPending(downloaded); }

    public boolean isTradeProductsSubscribed() {
        return tradeProductsSubscribed;
    }

    public void setTradeProductsSubscribed(boolean tradeProductsSubscribed) {
        this.tradeProductsSubscribed = tradeProductsSubscribed;
    }

    public boolean isOrderProductsSubscribed() {
        return orderProductsSubscribed;
    }

    public void setOrderProductsSubscribed(boolean orderProductsSubscribed) {
        this.orderProductsSubscribed = orderProductsSubscribed;
    }

    public boolean isKeepSubscription() {
        return keepSubscription;
    }

    public boolean isStartingActivity() {
        return startingActivity;
    }

    public boolean isSwitchSystemFailed() {
        return switchSystemFailed;
    }

    public String getChallengeAnswer() {
        return challengeAnswer;
    }

    public void setChallengeAnswer(String challengeAnswer) {
        this.challengeAnswer = challengeAnswer;
    }

    public boolean isFingerprintChanged() {
        return fingerprintChanged;
    }

    public void setFingerprintChanged(boolean fingerprintChanged) {
        this.fingerprintChanged = fingerprintChanged;
    }

    public boolean isFingerprintVerified() {
        return fingerprintVerified;
    }

    public void setFingerprintVerified(boolean fingerprintVerified) {
        this.fingerprintVerified = fingerprintVerified;
    }

    public void setFingerprintEnabled(boolean fingerprintEnabled) {
        this.fingerprintEnabled = fingerprintEnabled;
    }

    public void setSPCloudRegistered(boolean spCloudRegistered) {
        this.spCloudRegistered = spCloudRegistered;
    }

    public void setRemoteNotificationReceived(boolean remoteNotificationReceived) {
        this.remoteNotificationReceived = remoteNotificationReceived;
    }

    public void setAnonymousMessageReceived(boolean anonymousMessageReceived) {
        this.anonymousMessageReceived = anonymousMessageReceived;
    }

    /**
     * Forgets that a system's profiles were downloaded, so the next request downloads them again.
     */
    public synchronized void resetSystemProfile(String systemId) {
        if (StringUtils.isEmpty(systemId)) {
            return;
        }
        favorites.remove(LocalePrefixUtil.parseLangPrefix(systemId));
    }

    /**
     * The pending challenge's request number, which the answer carries back; null when none is pending.
     */
    public String getChallengeTranId() {
        UserChallengeNotificationMessage notification = getUserChallengeNotification();
        return notification == null ? null : String.valueOf(notification.getRequestNo());
    }

    public void setApiDemoProfile(ConnectionProfile apiDemoProfile) {
        this.apiDemoProfile = apiDemoProfile;
    }

    public void setBrokerDemoProfile(ConnectionProfile brokerDemoProfile) {
        this.brokerDemoProfile = brokerDemoProfile;
    }

    public hk.com.elridex.spmobile.sptraderprohd.watchlist.enums.ViewMode getProductSearchMode() {
        return productSearchMode;
    }

    /**
     * Whether the trading link reconnects by itself after it drops; the login screen hands it to the proxy.
     */
    public boolean getConnectionOptions() {
        return true;
    }

    /**
     * The page the positions block shows, from 1; kept here so that it is shown again when the block returns.
     */
    public int getPositionBlockPage() {
        return positionBlockPage;
    }

    public void setPositionBlockPage(int positionBlockPage) {
        this.positionBlockPage = positionBlockPage;
    }
}
