/*
 * Builds and sends the app's HTTP requests to the broker's web services. These cover catalog,
 * symbol, options menu and account searches as GET calls; price, demo login and push-notification
 * calls as JSON POSTs; and chart data as a GET signed with a timestamped key. Most URLs are
 * resolved through WebLinkHelper from the session's primary connection profile, then extended with
 * a fixed path or query parameters. Every request built here goes through
 * HttpHelper.executeWithFallback with the same pair of OkHttp clients captured in the constructor.
 * Signed calls derive an uppercase MD5 hex key from the logged-in user id, the password and a
 * seconds timestamp.
 */
package hk.com.elridex.spmobile.sptraderprohd.service;

import android.os.Build;
import android.util.Base64;

import hk.com.elridex.pojo.account.SPApiAccInfo;
import hk.com.elridex.spapi.FallbackCallback;
import hk.com.elridex.spapi.HttpHelper;
import hk.com.elridex.spapi.SPNativeApiProxyWrapper;
import hk.com.elridex.spapi.common.WebId;
import hk.com.elridex.spapi.profile.persistence.dto.ConnectionProfile;
import hk.com.elridex.spapi.profile.persistence.dto.MessageReport;
import hk.com.elridex.spapi.profile.persistence.dto.MessageStateEnum;
import hk.com.elridex.spapi.profile.web.WebLinkHelper;
import hk.com.elridex.spapi.util.SPLog;
import hk.com.elridex.spmobile.sptraderprohd.ApiApplication;
import hk.com.elridex.spmobile.sptraderprohd.AppVersion;
import hk.com.elridex.spmobile.sptraderprohd.chart.ChartInterval;
import hk.com.elridex.spmobile.sptraderprohd.chart.ChartRange;
import hk.com.elridex.spmobile.sptraderprohd.notification.json.DeviceInfo;
import hk.com.elridex.spmobile.sptraderprohd.notification.json.device.RemoveUserDeviceRequestMessage;
import hk.com.elridex.spmobile.sptraderprohd.notification.json.device.SyncUserDeviceRequestMessage;
import hk.com.elridex.spmobile.sptraderprohd.util.TimeUtil;
import hk.com.elridex.spmobile.sptraderprohd.util.UiHelper;
import hk.com.elridex.spmobile.sptraderprohd.watchlist.dto.QuoteRequest;

import java.io.File;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateFormatUtils;

/**
 * API request service
 *   
 */
public class ApiRequestService {
    
    /**
     * Log tag passed to every SPLog call in this class.
     */
    public static final String TAG = "hk.com.elridex.spmobile.sptraderprohd.service.c";
    
    /**
     * Native API wrapper that supplies login info (user id, password, system id, SSO token), the
     * language, the account number, the account cache and the auth token used in Basic headers.
     */
    private SPNativeApiProxyWrapper nativeApi;
    
    /**
     * Application object used for session state, the profile managers, the shared Gson instance,
     * preferences and the message report DAO.
     */
    private ApiApplication app;
    
    /**
     * Primary HTTP client, handed to executeWithFallback as the first client for every request.
     */
    private OkHttpClient client;
    
    /**
     * Backup HTTP client from the system profile manager, passed as the second client to
     * executeWithFallback.
     */
    private OkHttpClient streamClient;
    
    /**
     * User part of the Basic credentials for the push-notification endpoints; the password part is
     * the native API auth token.
     */
    private final String CLIENT_APP_ID = "SPMOBILE_ANDROID";
    /**
     * Fixed Basic credential pair used by the price, price-list and demo-login POST requests.
     */
    private final String PRICE_API_USER = "SYSTEM_PRICE_API";
    private final String PRICE_API_SECRET = "YOUR_PRICE_API_SECRET";
    
    /**
     * Fixed Basic credential pair sent only with the chart data request.
     */
    private final String CHART_API_USER = "SP_CHART_API";
    private final String CHART_API_SECRET = "YOUR_CHART_API_SECRET";
    
    /**
     * Content type for every JSON body posted here; the charset is UTF-8.
     */
    public static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");
    
    /**
     * Constructor
     * 
     * @param nativeApi SPNativeApiProxyWrapper
     * @param app ApiApplication
     */
    public ApiRequestService(SPNativeApiProxyWrapper nativeApi, ApiApplication app) {
        this.nativeApi = nativeApi;
        this.app = app;
        
        // Both clients are fetched once here, so this service keeps using these two instances for
        // its lifetime.
        this.client = app.getSystemProfileManager().getHttpClient();
        this.streamClient = app.getSystemProfileManager().getBackupHttpClient();
    }
    
    /**
     * Request for instrument catalog
     * 
     * @param cid CID
     * @param callback FallbackCallback
     */
    public void requestCatalog(String cid, FallbackCallback callback) {
        // Resolves the category REST link of the primary profile; the catalog, subcatalog, product
        // list and category requests all start this way and differ only in their query parameters.
        HttpUrl.Builder urlBuilder = WebLinkHelper.createUrlBuilder(nativeApi,
                app.getSessionState().getPrimaryProfile(),
                WebId.WEBID_CATEGORY_REST);
        
        // When no link can be built, the method returns without calling the callback, so the
        // caller gets no reply at all.
        if (urlBuilder == null) {
            return;
        }
        
        // The local referer and format parameters go first, then WebLinkHelper adds its own shared
        // parameters, then the action-specific ones.
        addCommonParams(urlBuilder);
        
        WebLinkHelper.addCommonParams(nativeApi, urlBuilder, true);
        // Same action as requestSubCatalog; only the missing type=sub parameter tells the two
        // requests apart.
        urlBuilder.addQueryParameter("action", "catalog");
        urlBuilder.addQueryParameter("cid", cid);
        
        sendGet(urlBuilder, callback);
    }
    
    /**
     * Request for instrument subcatalog
     * 
     * @param cid CID
     * @param callback FallbackCallback
     */
    public void requestSubCatalog(String cid, FallbackCallback callback) {
        HttpUrl.Builder urlBuilder = WebLinkHelper.createUrlBuilder(nativeApi,
                app.getSessionState().getPrimaryProfile(),
                WebId.WEBID_CATEGORY_REST);
        
        if (urlBuilder == null) {
            return;
        }
        
        addCommonParams(urlBuilder);
        
        WebLinkHelper.addCommonParams(nativeApi, urlBuilder, true);
        urlBuilder.addQueryParameter("action", "catalog");
        // The type=sub parameter is what turns the catalog action into a subcatalog request.
        urlBuilder.addQueryParameter("type", "sub");
        urlBuilder.addQueryParameter("cid", cid);
        
        sendGet(urlBuilder, callback);
    }
    
    /**
     * Request for instrument product list
     * 
     * @param cid CID
     * @param callback FallbackCallback
     */
    public void requestProductList(String cid, FallbackCallback callback) {
        HttpUrl.Builder urlBuilder = WebLinkHelper.createUrlBuilder(nativeApi,
                app.getSessionState().getPrimaryProfile(),
                WebId.WEBID_CATEGORY_REST);
        
        if (urlBuilder == null) {
            return;
        }
        
        addCommonParams(urlBuilder);
        
        WebLinkHelper.addCommonParams(nativeApi, urlBuilder, true);
        // Lists the products under one category id with the productlist action on the category
        // REST link.
        urlBuilder.addQueryParameter("action", "productlist");
        urlBuilder.addQueryParameter("cid", cid);
        
        sendGet(urlBuilder, callback);
    }
    
    /**
     * Request for all categories
     * 
     * @param callback FallbackCallback
     */
    public void requestCategories(FallbackCallback callback) {
        HttpUrl.Builder urlBuilder = WebLinkHelper.createUrlBuilder(nativeApi,
                app.getSessionState().getPrimaryProfile(),
                WebId.WEBID_CATEGORY_REST);
        
        if (urlBuilder == null) {
            return;
        }
        
        addCommonParams(urlBuilder);
        
        WebLinkHelper.addCommonParams(nativeApi, urlBuilder, true);
        // The spproduct action takes no cid, so the server returns the full category set.
        urlBuilder.addQueryParameter("action", "spproduct");
       
        sendGet(urlBuilder, callback);
    }
    
    /**
     * Request for the catalog of the given web link
     * 
     * @param cid CID, empty for the whole catalog
     * @param webId web link id
     * @param callback FallbackCallback
     */
    public void requestCatalogByWebId(String cid, WebId webId, FallbackCallback callback) {
        try {
            // Unlike the builders above, this resolves a service URL for the caller-given web id,
            // and any failure reaches the callback through the catch below.
            String url = WebLinkHelper.resolveServiceUrl(nativeApi, app.getSessionState().getPrimaryProfile(), webId, true);
            
            // With a cid, the query of the resolved URL is stripped so only all and cid are sent.
            // Without one, the URL keeps its own query. If parseUrlBuilder yields null, the next
            // call throws and ends in the catch.
            HttpUrl.Builder urlBuilder = WebLinkHelper.parseUrlBuilder(StringUtils.isNotEmpty(cid)
                    ? WebLinkHelper.stripQuery(url) : url);
            
            // all=0 is added in both cases; cid is only appended when it is not empty.
            urlBuilder.addQueryParameter("all", "0");
            
            if (StringUtils.isNotEmpty(cid)) {
                urlBuilder.addQueryParameter("cid", cid);
            }
            
            sendGet(urlBuilder, callback);
        } catch (Exception e) {
            SPLog.e(TAG, "Exception: ", e);
            // Reports the failure to the caller as well as logging it, so the UI is not left
            // waiting.
            callback.onRequestFailure(e);
        }
    }
    
    /**
     * Request the list of stocks under an option
     * 
     * @param code option class code
     * @param callback FallbackCallback
     */
    public void requestSubStocksOption(String code, FallbackCallback callback) {
        // The symbol URL already carries referer and format in its query; the parameters below are
        // appended after them.
        HttpUrl.Builder urlBuilder = WebLinkHelper.parseUrlBuilder(getSymbolUrl(nativeApi,
                app.getSessionState().getPrimaryProfile()));
        
        if (urlBuilder == null) {
            return;
        }
        
        addCommonParams(urlBuilder);
        
        WebLinkHelper.addCommonParams(nativeApi, urlBuilder, true);
        urlBuilder.addQueryParameter("action", "SubStocksOption");
        urlBuilder.addQueryParameter("instmnt_code", code);
        
        sendGet(urlBuilder, callback);
    }
    
    /**
     * Appends referer=mobile and format=json; addQueryParameter appends rather than replaces, so
     * existing values stay.
     */
    private void addCommonParams(HttpUrl.Builder requestLink) {
        requestLink.addQueryParameter("referer", "mobile");
        requestLink.addQueryParameter("format", "json");
    }
    
    public String getSymbolUrl(SPNativeApiProxyWrapper nativeApi, ConnectionProfile connectionProfile) {
        String searchRestUrl = WebLinkHelper.resolveUrl(nativeApi, connectionProfile, WebId.WEBID_SEARCH_REST);
        
        if (StringUtils.isEmpty(searchRestUrl)) {
            return null;
        }
        
        String path = "/load_symbol.php";
        String query = "?referer=mobile&format=json";
        String symbolUrl = searchRestUrl + path + query;
        
        return symbolUrl;
    }
    
    /**
     * Request for Stocks Option namelist
     * 
     * @param callback FallbackCallback
     */
    public void requestStocksOptionList(FallbackCallback callback) {
        // Asks the symbol endpoint for the stock option name list with the StocksOptionList
        // action.
        HttpUrl.Builder urlBuilder = WebLinkHelper.parseUrlBuilder(getSymbolUrl(nativeApi,
                app.getSessionState().getPrimaryProfile()));
        
        if (urlBuilder == null) {
            return;
        }
        
        addCommonParams(urlBuilder);
        WebLinkHelper.addCommonParams(nativeApi, urlBuilder, true);
        urlBuilder.addQueryParameter("action", "StocksOptionList");
        
        sendGet(urlBuilder, callback);
    }
    
    /**
     * Search product
     * 
     * @param query Search query 
     * @param callback FallbackCallback
     */
    public void searchProduct(String query, FallbackCallback callback) {
        // Product search on the symbol endpoint with the Search action.
        HttpUrl.Builder urlBuilder = WebLinkHelper.parseUrlBuilder(getSymbolUrl(nativeApi,
                app.getSessionState().getPrimaryProfile()));
        
        if (urlBuilder == null) {
            return;
        }
        
        addCommonParams(urlBuilder);
        WebLinkHelper.addCommonParams(nativeApi, urlBuilder, true);
        urlBuilder.addQueryParameter("action", "Search");
        urlBuilder.addQueryParameter("q", query);
        
        try {
            // Sends the query twice: q as given, and urlencoded_q pre-encoded by URLEncoder, which
            // turns "HSI 1" into "HSI+1" before the builder encodes it again. If encoding throws,
            // the request still goes out with only q.
            urlBuilder.addQueryParameter("urlencoded_q", URLEncoder.encode(query, "UTF-8"));
        }
        catch (Exception e) {
            //ignore
        }
        
        sendGet(urlBuilder, callback);
    }
    
    /**
     * Search product of the given product type
     * 
     * @param prodType product type
     * @param query Search query
     * @param callback FallbackCallback
     */
    public void searchProductByType(String prodType, String query, FallbackCallback callback) {
        // Same as searchProduct but adds prod_type to narrow the search to one product type.
        HttpUrl.Builder urlBuilder = WebLinkHelper.parseUrlBuilder(getSymbolUrl(nativeApi,
                app.getSessionState().getPrimaryProfile()));
        
        if (urlBuilder == null) {
            return;
        }
        
        addCommonParams(urlBuilder);
        WebLinkHelper.addCommonParams(nativeApi, urlBuilder, true);
        urlBuilder.addQueryParameter("action", "Search");
        urlBuilder.addQueryParameter("q", query);
        urlBuilder.addQueryParameter("prod_type", prodType);
        
        try {
            // Same double form of the query as in searchProduct; a failed encode only drops
            // urlencoded_q.
            urlBuilder.addQueryParameter("urlencoded_q", URLEncoder.encode(query, "UTF-8"));
        }
        catch (Exception e) {
            //ignore
        }
        
        sendGet(urlBuilder, callback);
    }
    
    
    /**
     * Plain GET with no Authorization header.
     */
    private void sendGet(HttpUrl.Builder urlBuilder, FallbackCallback callback) {
        sendGetWithAuth(urlBuilder, callback, null);
    }
    
    /**
     * Common GET path: builds the URL, adds the Authorization header only when auth is non-empty,
     * and hands the request to executeWithFallback.
     */
    private void sendGetWithAuth(HttpUrl.Builder urlBuilder, FallbackCallback callback, String auth) {
        try {
            // build() throws on an incomplete builder. That exception and any other thrown here is
            // only logged, and the callback is not called from this method.
            HttpUrl url = urlBuilder.build();
            
            SPLog.d(TAG, "url: " + url.toString());
            
            Request.Builder builder = new Request.Builder()
                    .url(url);
            
            if (StringUtils.isNotEmpty(auth)) {
                builder.addHeader("Authorization", auth);
            }
            
            Request request = builder.build();
            
            HttpHelper.executeWithFallback(client, streamClient, request, callback);
        }
        catch (Exception e) {
            // Errors are logged without calling callback.onRequestFailure.
            SPLog.e(TAG, "Exception:", e);
        }
    }
    
    /**
     * Get file URL
     * 
     * @param nativeApi SPNativeApiProxyWrapper
     * @param file File
     * @param connectionProfile ConnectionProfile
     * @return File URL
     */
    public String getFileUrl(SPNativeApiProxyWrapper nativeApi, File file, ConnectionProfile connectionProfile) {
        // Maps a local file to a URL on the search REST host by appending only its file name. For
        // example, a file at "/data/a/prices.json" gives base + "/prices.json". Returns null when
        // the profile has no search link.
        String searchRestUrl = WebLinkHelper.resolveUrl(nativeApi, connectionProfile, WebId.WEBID_SEARCH_REST);
        if (StringUtils.isEmpty(searchRestUrl)) {
            return null;
        }
        
        String path = "/" + file.getName();
        String fileUrl = searchRestUrl + path;
        
        return fileUrl;
    }
    
    /**
     * Fetch file from URL
     * 
     * @param file File
     * @param callback FallbackCallback
     */
    public void fetchFile(File file, FallbackCallback callback) {
        // Downloads the server copy of a local file. When the file already exists, the download is
        // made conditional on its last-modified time.
        final String fileUrl = getFileUrl(nativeApi, file, app.getSessionState().getPrimaryProfile());
        SPLog.d(TAG, "Url: " + fileUrl);
        
        HttpUrl.Builder urlBuilder = WebLinkHelper.parseUrlBuilder(fileUrl);
        
        // No URL for the file means a silent return with no callback.
        if (urlBuilder == null) {
            return;
        }
        
        if (file.exists()) {
            // An existing file's modification time becomes the If-Modified-Since value, so the
            // server can skip an unchanged body.
            getIfModifiedSince(urlBuilder, file.lastModified(), callback);
        }
        else {
            sendGet(urlBuilder, callback);
        }
    }
    
    /**
     * GET with an If-Modified-Since header; build and send errors are only logged.
     */
    private void getIfModifiedSince(HttpUrl.Builder urlBuilder, long lastModified, FallbackCallback callback) {
        try {
            HttpUrl url = urlBuilder.build();
            
            // Formats the time in GMT with English day and month names, as HTTP dates require
            // whatever the device locale. For example, lastModified 0 gives "Thu, 01 Jan 1970
            // 00:00:00 GMT".
            Request.Builder builder = new Request.Builder()
                    .url(url)
                    .header("If-Modified-Since", DateFormatUtils.format(lastModified, "EEE, dd MMM yyyy HH:mm:ss zzz", TimeZone.getTimeZone("GMT"), Locale.ENGLISH))
                    ;

            Request request = builder.build();
            
            HttpHelper.executeWithFallback(client, streamClient, request, callback);
            
        } catch (Exception e) {
            SPLog.e(TAG, "Exception:", e);
        }
    }
    
    /**
     * Get product information
     * 
     * @param instmntCode instrument code (e.g. option symbol)
     * @param prcMode price mode
     * @param callback FallbackCallback
     */
    public void getPriceInfo(String instmntCode, int prcMode, FallbackCallback callback) {
        // Posts one quote request for a single product as JSON, with the fixed price-API Basic
        // credentials. Any exception, including a missing linked system profile, is passed to
        // callback.onRequestFailure.
        try {
            ConnectionProfile connectionProfile = app.getSessionState().getPrimaryProfile();
            String url = WebLinkHelper.resolveServiceUrl(nativeApi, connectionProfile, WebId.WEBID_PRICE_API, true);
            // NO_WRAP keeps Base64 from adding a line break, which would otherwise end up inside
            // the header value.
            String basicAuth = "Basic " + Base64.encodeToString((PRICE_API_USER + ":" + PRICE_API_SECRET).getBytes(), Base64.NO_WRAP);
            
            // The quote request carries the profile's system id, the product code, the price mode
            // and the app identifiers taken from AppVersion.
            QuoteRequest quoteRequest = new QuoteRequest();
            quoteRequest.setSystemId(connectionProfile.getLinkedSystemProfile().getSystemId());
            quoteRequest.setProdCode(instmntCode);
            quoteRequest.setMode(prcMode);
            quoteRequest.setAppId(8);
            quoteRequest.setAppRel(AppVersion.versionNumber);
            quoteRequest.setAppVer(AppVersion.buildNumber);
            
            // Serialized with the application's shared Gson, so field naming follows its
            // configuration.
            String json = app.getGson().toJson(quoteRequest);
            
            SPLog.d(TAG, "getPriceInfo url: " + url);
            SPLog.d(TAG, "json request: " + json);
            
            RequestBody body = RequestBody.create(JSON_MEDIA_TYPE, json);
            
            Request request = new Request.Builder()
                    .url(url)
                    .addHeader("Authorization", basicAuth)
                    .post(body)
                    .build();
            
            HttpHelper.executeWithFallback(client, streamClient, request, callback);
        } catch (Exception e) {
            callback.onRequestFailure(e);
        }
    }
    
    /**
     * Get product information list
     * 
     * @param instmntCodes Instrument code list
     * @param prcMode price mode
     * @param callback FallbackCallback
     */
    public void getPriceInfoList(List<String> instmntCodes, int prcMode, FallbackCallback callback) {
        // Batch form of getPriceInfo: same credentials and body fields, but the URL comes from the
        // price-list link and the codes go in one field.
        try {
            ConnectionProfile connectionProfile = app.getSessionState().getPrimaryProfile();
            String url = WebLinkHelper.resolveServiceUrl(nativeApi, connectionProfile, WebId.WEBID_PRICE_LIST, true);
            String basicAuth = "Basic " + Base64.encodeToString((PRICE_API_USER + ":" + PRICE_API_SECRET).getBytes(), Base64.NO_WRAP);
            
            // Codes are joined with commas, for example ["A","B"] becomes "A,B"; an empty list
            // gives "", and a null list gives null.
            String joinedCodes = StringUtils.join(instmntCodes, ',');
            
            QuoteRequest quoteRequest = new QuoteRequest();
            quoteRequest.setSystemId(connectionProfile.getLinkedSystemProfile().getSystemId());
            quoteRequest.setProdCodeList(joinedCodes);
            quoteRequest.setMode(prcMode);
            quoteRequest.setAppId(8);
            quoteRequest.setAppRel(AppVersion.versionNumber);
            quoteRequest.setAppVer(AppVersion.buildNumber);
            
            String json = app.getGson().toJson(quoteRequest);
            
            SPLog.d(TAG, "getPriceInfoList url: " + url);
            SPLog.d(TAG, "json request: " + json);
            
            RequestBody body = RequestBody.create(JSON_MEDIA_TYPE, json);
            
            Request request = new Request.Builder()
                    .url(url)
                    .addHeader("Authorization", basicAuth)
                    .post(body)
                    .build();
            
            HttpHelper.executeWithFallback(client, streamClient, request, callback);
        } catch (Exception e) {
            callback.onRequestFailure(e);
        }
    }
    
    /**
     * Check if PriceInfoListUrl is available
     * 
     * @return True if PriceInfoListUrl is available
     */
    public boolean isPriceListAvailable() {
        // Reports whether the profile resolves a price-list URL; only the presence of the link is
        // checked, not whether the server answers.
        ConnectionProfile connectionProfile = app.getSessionState().getPrimaryProfile();
        String url = WebLinkHelper.resolveServiceUrl(nativeApi, connectionProfile, WebId.WEBID_PRICE_LIST, true);
        
        if (StringUtils.isEmpty(url)) {
            return false;
        }
        
        return true;
    }

    /**
     * Builds the chart query URL from the web chart link and returns null when the profile has
     * none.
     */
    public String getChartUrl(SPNativeApiProxyWrapper nativeApi, ConnectionProfile connectionProfile) {
        String webchartUrl = WebLinkHelper.resolveUrl(nativeApi, connectionProfile, WebId.WEBID_WEBCHART);
        
        if (StringUtils.isEmpty(webchartUrl)) {
            return null;
        }
        
        if (!StringUtils.contains(webchartUrl, "https://") && !StringUtils.contains(webchartUrl, "http://")) {
            webchartUrl = "https://" + webchartUrl;
        }
        
        String path = "/pserver/chartdata_query.php";
        String chartUrl = webchartUrl + path;
        
        return chartUrl;
    }
    
    /**
     * Derives the chart request key from the login and the request time in three MD5 rounds. With
     * U as the user id and P as the password: k1 = MD5(U + "spsystem" + upper(P)), k2 = MD5(k1 +
     * time), key = MD5(k2). Each round yields uppercase hex.
     */
    private String buildChartKey(int time) {
        String md5 = md5Upper(nativeApi.getLoginInfo().getUserId() + "spsystem" + nativeApi.getLoginInfo().getPassword().toUpperCase());
        
        // md5WithTimestamp already hashes k1 plus time, and the next line hashes that result once
        // more; searchSigned stops one round earlier.
        String origKey = md5WithTimestamp(md5, time);
        String chartKey = md5Upper(origKey);
        
        return chartKey;
    }
    
    /**
     * Picks the chart's from_time in epoch seconds. The day is first moved back to the last
     * session day: weekends go to Friday, and before 09:00 the previous weekday is used. Then the
     * chart range is subtracted unless the range is manual.
     */
    private long getOptimalStartTime(ChartInterval chartInterval, boolean isManualRange, ChartRange chartRange) {
        //time adjust
        
        Calendar calMax = TimeUtil.getCalendar();
        // Truncated to the minute only to read the current hour; the other values from calMax are
        // not used further.
        calMax.set(Calendar.SECOND, 0);
        calMax.set(Calendar.MILLISECOND, 0);
        
        final long maxTime = calMax.getTimeInMillis();
        final int hourOfDay = calMax.get(Calendar.HOUR_OF_DAY);
        
        // Start of today at midnight, in the calendar TimeUtil returns.
        Calendar calStart = TimeUtil.getCalendar();
        calStart.set(Calendar.HOUR_OF_DAY, 0);
        calStart.set(Calendar.MINUTE, 0);
        calStart.set(Calendar.SECOND, 0);
        calStart.set(Calendar.MILLISECOND, 0);
        
        boolean adjusted = false;
        
        final int dayOfWeek = calStart.get(Calendar.DAY_OF_WEEK);
        
        // Sunday goes back two days and Saturday one, both landing on Friday midnight; adjusted
        // then skips the before-09:00 rule.
        if (dayOfWeek == Calendar.SUNDAY) {
            adjusted = true;
            calStart.add(Calendar.DAY_OF_MONTH, -2);
        }
        else if (dayOfWeek == Calendar.SATURDAY) {
            adjusted = true;
            calStart.add(Calendar.DAY_OF_MONTH, -1);
        }
        
        // On weekdays before 09:00 the previous session is used. For example, Tuesday 08:30 gives
        // Monday midnight, and Monday 08:30 goes back three days to Friday midnight.
        if (!adjusted && hourOfDay < 9) {
            if (dayOfWeek != Calendar.MONDAY) {
                calStart.add(Calendar.DAY_OF_MONTH, -1);
            }
            else {
                calStart.add(Calendar.DAY_OF_MONTH, -3);
            }
        }
        
        //get time
        
        long startTime = calStart.getTimeInMillis();
        
        // A manual range keeps the session-day midnight as the start; otherwise whole days are
        // subtracted from it.
        if (!isManualRange) {
            int days;
            
            switch (chartRange) {
                case RangeYTD:
                    // Year-to-date uses the day of year of the adjusted date. For example, Feb 3
                    // is day 34, and subtracting 34 days lands on Dec 31 midnight of the previous
                    // year.
                    days = calStart.get(Calendar.DAY_OF_YEAR);
                    break;
                default:
                    days = chartRange.getDays();
                    break;
            }

            // Days are converted as fixed 86,400,000 ms spans; the long literals keep the product
            // from overflowing int. For example, 30 days is 2,592,000,000 ms.
            startTime -= (days * 24L * 60L * 60L * 1000L);
        }
        
        SPLog.d(TAG, "OptimalDateStart: " + new Date(startTime));
        
        // The server expects seconds, so the milliseconds are divided by 1000.
        return startTime / 1000L;
    }
    
    /**
     * Request for chart data
     * 
     * @param prodCode product code
     * @param chartInterval chart interval
     * @param prcMode price mode
     * @param isManualRange True for manual range
     * @param chartRange Value for chart range
     * @param callback FallbackCallback
     */
    public void getChartData(String prodCode, ChartInterval chartInterval, int prcMode, boolean isManualRange, ChartRange chartRange, FallbackCallback callback) {
        // Builds a signed GET on the chart endpoint. No chart link means a silent return without a
        // callback.
        HttpUrl.Builder urlBuilder = WebLinkHelper.parseUrlBuilder(getChartUrl(nativeApi, app.getSessionState().getPrimaryProfile()));
        
        if (urlBuilder == null) {
            return;
        }
        
        int langId = WebLinkHelper.mapLangId(nativeApi.getLanguage().getCode());
        // One timestamp in seconds feeds time, to_time and the key, so the server can recompute
        // the key from the same value.
        int time = (int)(TimeUtil.now() / 1000L);
        long interval = chartInterval.getSeconds();
        
        WebLinkHelper.addCommonParams(nativeApi, urlBuilder, false);
        urlBuilder.addQueryParameter("action", "spchart");

        urlBuilder.addQueryParameter("lang", String.valueOf(langId));
        urlBuilder.addQueryParameter("time", String.valueOf(time));
        urlBuilder.addQueryParameter("prod_code", prodCode);
        urlBuilder.addQueryParameter("second", String.valueOf(interval));

        // The key depends on the login password, so this call needs an active login in nativeApi.
        urlBuilder.addQueryParameter("key", buildChartKey(time));
        // from_time comes from getOptimalStartTime, so it is a session-day midnight minus the
        // range, not simply now minus the range.
        urlBuilder.addQueryParameter("from_time", String.valueOf(getOptimalStartTime(chartInterval, isManualRange, chartRange)));
        urlBuilder.addQueryParameter("to_time", String.valueOf(time));
        urlBuilder.addQueryParameter("prc_mode", String.valueOf(prcMode));
        
        // Year-to-date has no fixed day count, so days is sent only for the other ranges.
        if (chartRange != ChartRange.RangeYTD) {
            urlBuilder.addQueryParameter("days", String.valueOf(chartRange.getDays()));
        }

        // Chart requests carry their own Basic credentials through sendGetWithAuth rather than the
        // price-API pair.
        String token = CHART_API_USER + ":" + CHART_API_SECRET;
        String basicAuth = "Basic " + Base64.encodeToString(token.getBytes(), Base64.NO_WRAP);
        
        sendGetWithAuth(urlBuilder, callback, basicAuth);
    }
    
    /**
     * Register device of the logged in user
     * 
     * @param pushToken pushToken
     * @param packageId packageId
     * @param pushType pushType
     * @param callback FallbackCallback
     */
    public void registerDevice(String pushToken, String packageId, String pushType, FallbackCallback callback) {
        // Registers the current device and login for push notifications by posting DeviceInfo as
        // JSON to the push registration endpoint. Failures are logged only and never reach the
        // callback.
        try {
            String systemId = nativeApi.getLoginInfo().getSystemId();
            String url = WebLinkHelper.resolveUrl(nativeApi, app.getSessionState().getPrimaryProfile(), WebId.WEBID_PUSH_NOTIF_REG);
            
            if (SPLog.debugMode && StringUtils.isNotEmpty("")) {
                url = "";
            }
            
            SPLog.d(TAG, "Register url: " + url);
            
            // Without a registration link, nothing is sent and the callback is not called.
            if (StringUtils.isEmpty(url)) {
                SPLog.d(TAG, "Register url is null");
                return;
            }
            
            // The REST path is appended unless the resolved link already contains it, so both a
            // bare host and a full endpoint link work.
            if (!StringUtils.contains(url, "/restapi/mobile/registerToken")) {
                url = url + "/restapi/mobile/registerToken";
            }

            DeviceInfo deviceInfo = new DeviceInfo();
            
            final String osVersion = Build.VERSION.RELEASE;
            final String deviceModel = Build.MODEL;
            final String langCode = app.getLocaleCode();
            
            deviceInfo.setSystemId(systemId);
            deviceInfo.setUserId(nativeApi.getLoginInfo().getUserId());
            deviceInfo.setPushToken(pushToken);
            deviceInfo.setPackageId(packageId);
            deviceInfo.setOperatingSystem("ANDROID");
            deviceInfo.setVersion(osVersion);
            deviceInfo.setLangCode(langCode);
            deviceInfo.setSpDeviceId(app.getDeviceSerialNo());
            deviceInfo.setPushType(pushType);
            deviceInfo.setSsoToken(nativeApi.getLoginInfo().getSsoToken());
            deviceInfo.setAppVersion(UiHelper.getAppIdentifier());
            
            // Account fields are filled only when the account cache holds info for the current
            // account number; otherwise they are left unset in the JSON.
            SPApiAccInfo accInfo = nativeApi.getCacheManager().getAccountCache().getAccInfo(nativeApi.getAccNo());
            
            if (accInfo != null) {
                deviceInfo.setAccNo(nativeApi.getAccNo());
                deviceInfo.setAeId(StringUtils.defaultString(accInfo.AccMkt.AEId, ""));
                // AccType is cast to int before it becomes a string, so it is sent as a number
                // such as "2" rather than a character.
                deviceInfo.setAccType(String.valueOf((int) accInfo.AccMkt.AccType));
            }
            
            // Marks the device as a client login unless the user logged in as an AE.
            deviceInfo.setClient(!nativeApi.getLoginInfo().isAeLogin());
            
            // Push endpoints authenticate with the app id and the current native auth token, so
            // this must run after login has produced a token.
            final String auth = "Basic " + Base64.encodeToString((CLIENT_APP_ID + ":" + nativeApi.getAuthToken()).getBytes(), Base64.NO_WRAP);
            
            String json = app.getGson().toJson(deviceInfo);
            
            RequestBody body = RequestBody.create(JSON_MEDIA_TYPE, json);
            
            Request request = new Request.Builder()
                    .url(url)
                    .addHeader("Authorization", auth)
                    .post(body)
                    .build();
            
            // The full JSON body is logged only in debug mode.
            if (SPLog.debugMode) {
                SPLog.d(TAG, json);
            }
            
            HttpHelper.executeWithFallback(client, streamClient, request, callback);
        }
        catch (Exception e) {
            SPLog.e(TAG, "Exception:", e);
        }
    }

    /**
     * Delegates to registerDevice inside a try, so anything escaping it is logged and not thrown
     * to the caller.
     */
    public void registerDeviceSafely(String deviceId, String pushToken, String packageId, String pushType, FallbackCallback callback) {
        try {
            registerDevice(pushToken, packageId, pushType, callback);
        } catch (Exception e) {
            SPLog.e(TAG, "Exception:", e);
        }
    }

    /**
     * Remove user device
     * 
     * @param systemId systemId
     * @param userId userId
     * @param ssoToken SSO token
     * @param ssoTimestamp SSO timestamp
     * @param deviceId deviceId
     * @param allDevice true for removing all devices
     * @param callback FallbackCallback
     */
    public void removeDevice(String systemId, String userId, String ssoToken, long ssoTimestamp, String deviceId, boolean allDevice, FallbackCallback callback) {
        // Removes one device, or all devices when allDevice is true, for the given login. Unlike
        // sync, errors here are passed to callback.onRequestFailure.
        try {
            String url = WebLinkHelper.resolveUrl(nativeApi, app.getSessionState().getPrimaryProfile(), WebId.WEBID_PUSH_NOTIF_REG);
            
            if (SPLog.debugMode && StringUtils.isNotEmpty("")) {
                url = "";
            }
            
            // Derives the remove endpoint from the registration link. For example,
            // ".../restapi/mobile/registerToken" becomes ".../restapi/mobile/userDevice/remove";
            // otherwise the path is appended unless it is already there.
            if (StringUtils.contains(url, "registerToken")) {
                url = StringUtils.replace(url, "registerToken", "userDevice/remove");
            }
            else if (!StringUtils.contains(url, "/restapi/mobile/userDevice/remove")) {
                url = url + "/restapi/mobile/userDevice/remove";
            }
            
            RemoveUserDeviceRequestMessage message = new RemoveUserDeviceRequestMessage();
            message.setSystemId(systemId);
            message.setUserId(userId);
            message.setSsoToken(ssoToken);
            message.setSsoTimestamp(ssoTimestamp);
            message.setDeviceId(deviceId);
            message.setAllDevice(allDevice);

            // Same app id plus auth token credentials as registration.
            final String auth = "Basic " + Base64.encodeToString((CLIENT_APP_ID + ":" + nativeApi.getAuthToken()).getBytes(), Base64.NO_WRAP);
            
            String json = app.getGson().toJson(message);
            
            RequestBody body = RequestBody.create(JSON_MEDIA_TYPE, json);
            
            Request request = new Request.Builder()
                    .url(url)
                    .addHeader("Authorization", auth)
                    .post(body)
                    .build();
            
            HttpHelper.executeWithFallback(client, streamClient, request, callback);
        }
        catch (Exception e) {
            SPLog.e(TAG, "Exception:", e);
            // Failures go to the callback as well as the log.
            callback.onRequestFailure(e);
        }
    }
    
    /**
     * Sync user devices
     * 
     * @param systemId systemId
     * @param userId userId
     * @param ssoToken SSO token
     * @param ssoTimestamp SSO timestamp
     * @param deviceIds device id list
     * @param callback FallbackCallback
     */
    public void syncUserDevice(String systemId, String userId, String ssoToken, long ssoTimestamp, String[] deviceIds, FallbackCallback callback) {
        // Sends the list of device ids to keep for the login, using the sync endpoint derived from
        // the registration link. Errors are logged only.
        try {
            String url = WebLinkHelper.resolveUrl(nativeApi, app.getSessionState().getPrimaryProfile(), WebId.WEBID_PUSH_NOTIF_REG);
            
            if (SPLog.debugMode && StringUtils.isNotEmpty("")) {
                url = "";
            }
            
            // For example, ".../registerToken" becomes ".../userDevice/sync"; other links get the
            // sync path appended unless they already contain it.
            if (StringUtils.contains(url, "registerToken")) {
                url = StringUtils.replace(url, "registerToken", "userDevice/sync");
            }
            else if (!StringUtils.contains(url, "/restapi/mobile/userDevice/sync")) {
                url = url + "/restapi/mobile/userDevice/sync";
            }
            
            SyncUserDeviceRequestMessage message = new SyncUserDeviceRequestMessage();
            message.setSystemId(systemId);
            message.setUserId(userId);
            message.setSsoToken(ssoToken);
            message.setSsoTimestamp(ssoTimestamp);
            message.setDeviceIdList(deviceIds);
            
            final String auth = "Basic " + Base64.encodeToString((CLIENT_APP_ID + ":" + nativeApi.getAuthToken()).getBytes(), Base64.NO_WRAP);
            
            String json = app.getGson().toJson(message);
            
            RequestBody body = RequestBody.create(JSON_MEDIA_TYPE, json);
            
            Request request = new Request.Builder()
                    .url(url)
                    .addHeader("Authorization", auth)
                    .post(body)
                    .build();
            
            if (SPLog.debugMode) {
                SPLog.d(TAG, json);
            }
            
            HttpHelper.executeWithFallback(client, streamClient, request, callback);
        }
        catch (Exception e) {
            SPLog.e(TAG, "Exception:", e);
        }
    }
    
    /**
     * Download system profile by login id
     * 
     * @param systemId systemId
     * @param userId userId
     */
    public void downloadSystemProfileByLogin(String systemId, String userId) {
        // Passing null for the name list asks the system profile manager to fetch by system id and
        // user id only.
        downloadSystemProfile(null, systemId, userId);
    }
    
    /**
     * Download system profile
     * 
     * @param systemNameList system name list
     * @param systemId system id
     * @param userId user id
     */
    public void downloadSystemProfile(List<String> systemNameList, String systemId, String userId) {
        // A profile already downloaded for this system id is not fetched again.
        if (app.getProfileManager().isSystemProfileDownloaded(systemId)) {
            SPLog.d(TAG, "already downloadSystemProfile, systemId: " + systemId);
            return;
        }
        else {
            SPLog.d(TAG, "downloadSystemProfile, systemId: " + systemId);
        }
        
        // Any system id containing APIDEMO has its stored profile reset before each download.
        if (StringUtils.contains(systemId, "APIDEMO")) {
            app.getProfileManager().resetSystemProfile(systemId);
        }
        
        // The actual download runs in the system profile manager; no callback is given, so results
        // surface through that manager.
        app.getSystemProfileManager().downloadSystemProfile(systemNameList, systemId, userId);
    }
    
    /**
     * Download system profile extension
     * 
     * @param systemId system id
     */
    public void downloadSystemProfileExt(String systemId) {
        // Returns early when the profile manager reports the system id as hidden; otherwise it
        // asks for a new profile download.
        if (app.getProfileManager().isHidden(systemId)) {
            SPLog.d(TAG, "already downloadSystemProfileExt, systemId: " + systemId);
            return;
        }
        
        SPLog.d(TAG, "downloadSystemProfileExt, systemId: " + systemId);
        
        app.getSystemProfileManager().downloadNewProfile(systemId);
    }
    
    /**
     * Check if product catalog is empty
     * 
     * @return True if product catalog is empty
     */
    public boolean isProductCatalogEmpty() {
        // Despite the name, this checks only whether the after-login product catalog link
        // resolves, not whether any catalog data has been loaded.
        ConnectionProfile connectionProfile = app.getSessionState().getPrimaryProfile();
        
        String url = WebLinkHelper.resolveServiceUrl(nativeApi,
                connectionProfile,
                WebId.WEBID_PRODUCT_CATALOG_AFTER_LOGIN, true);
        
        if (StringUtils.isEmpty(url)) {
            return true;
        }
        
        return false;
    }
    
    /**
     * Get markets (e.g. 'Indices', 'Stock Futures', etc)
     * 
     * @param callback FallbackCallback
     */
    public void requestMarkets(FallbackCallback callback) {
        // Lists markets from the options menu endpoint with the get_markets action; no link means
        // a silent return.
        HttpUrl.Builder urlBuilder = WebLinkHelper.parseUrlBuilder(getOptionsMenuUrl(nativeApi,
                app.getSessionState().getPrimaryProfile()));
        
        if (urlBuilder == null) {
            return;
        }
        
        // Only the WebLinkHelper parameters are added here; referer and format already sit in the
        // options menu URL's query.
        WebLinkHelper.addCommonParams(nativeApi, urlBuilder, false);
        urlBuilder.addQueryParameter("action", "get_markets");
        
        sendGet(urlBuilder, callback);
    }
    
    /**
     * Get instrument code by market
     * 
     * @param marketCode market code (e.g. 'HKEX', 'HFX', 'COMMODITY', etc)
     * @param callback FallbackCallback
     */
    public void getInstrumentGroup(String marketCode, FallbackCallback callback) {
        // Lists instrument groups of one market; this and the later options calls use
        // addRequestParams instead of addCommonParams.
        HttpUrl.Builder urlBuilder = WebLinkHelper.parseUrlBuilder(getOptionsMenuUrl(nativeApi,
                app.getSessionState().getPrimaryProfile()));
        
        if (urlBuilder == null) {
            return;
        }
        
        WebLinkHelper.addRequestParams(nativeApi, urlBuilder, false, false);
        urlBuilder.addQueryParameter("action", "get_instmnt_group");
        urlBuilder.addQueryParameter("market_code", marketCode);
        
        sendGet(urlBuilder, callback);
    }
    
    /**
     * Builds the options menu endpoint on the search REST host, for example base +
     * "/load_options_menu.php?referer=mobile&format=json", and returns null when no search link
     * exists.
     */
    public String getOptionsMenuUrl(SPNativeApiProxyWrapper nativeApi, 
            ConnectionProfile connectionProfile) {
        String searchRestUrl = WebLinkHelper.resolveUrl(nativeApi, connectionProfile,
                WebId.WEBID_SEARCH_REST);
        
        if (StringUtils.isEmpty(searchRestUrl)) {
            return null;
        }
        
        String path = "/load_options_menu.php";
        String query = "?referer=mobile&format=json";
        String optionsMenuUrl = searchRestUrl + path + query;
        
        return optionsMenuUrl;
    }
    
    /**
     * Get market code by instrument code
     * 
     * @param instmntCode Instrument code
     * @param callback FallbackCallback
     */
    public void getMarketByInstrument(String instmntCode, FallbackCallback callback) {
        // Finds the market that an instrument code belongs to through the options menu endpoint.
        HttpUrl.Builder urlBuilder = WebLinkHelper.parseUrlBuilder(getOptionsMenuUrl(nativeApi,
                app.getSessionState().getPrimaryProfile()));
        
        if (urlBuilder == null) {
            return;
        }
        
        WebLinkHelper.addRequestParams(nativeApi, urlBuilder, false, false);
        urlBuilder.addQueryParameter("action", "get_market_by_instmnt_code");
        urlBuilder.addQueryParameter("instmnt_code", instmntCode);
        
        sendGet(urlBuilder, callback);
    }
    
    /**
     * Get optional products by instrument code and expiry date
     * 
     * @param instmntCode Instrument code
     * @param expiryDate Instrument expiry date
     * @param callback FallbackCallback
     */
    public void getOptionProducts(String instmntCode, String expiryDate, FallbackCallback callback) {
        // Unlike its options menu neighbours, this builds on the symbol endpoint and asks for the
        // options of one instrument and expiry with GetOptionProduct.
        HttpUrl.Builder urlBuilder = WebLinkHelper.parseUrlBuilder(getSymbolUrl(nativeApi,
                app.getSessionState().getPrimaryProfile()));

        if (urlBuilder == null) {
            return;
        }

        WebLinkHelper.addRequestParams(nativeApi, urlBuilder, false, false);
        urlBuilder.addQueryParameter("action", "GetOptionProduct");
        urlBuilder.addQueryParameter("inst_code", instmntCode);
        urlBuilder.addQueryParameter("opt_expiry_date", expiryDate);

        sendGet(urlBuilder, callback);
    }
    
    /**
     * Get instrument expiry date by instrument code
     * 
     * @param instmntCode Instrument code
     * @param callback FallbackCallback
     */
    public void getExpiry(String instmntCode, FallbackCallback callback) {
        // Asks the options menu endpoint for the expiry dates of an instrument with the get_expiry
        // action.
        HttpUrl.Builder urlBuilder = WebLinkHelper.parseUrlBuilder(getOptionsMenuUrl(nativeApi,
                app.getSessionState().getPrimaryProfile()));
        
        if (urlBuilder == null) {
            return;
        }
        
        WebLinkHelper.addRequestParams(nativeApi, urlBuilder, false, false);
        urlBuilder.addQueryParameter("action", "get_expiry");
        urlBuilder.addQueryParameter("instmnt_code", instmntCode);
        
        sendGet(urlBuilder, callback);
    }
    
    /**
     * Get account search URL
     * 
     * @param nativeApi SPNativeApiProxyWrapper
     * @param connectionProfile ConnectionProfile
     * @return Account search URL, null if not available
     */
    public String getAccountSearchUrl(SPNativeApiProxyWrapper nativeApi, ConnectionProfile connectionProfile) {
        // Same shape as getSymbolUrl but on the account search REST link, with
        // load_accountaccess.php as the path.
        String searchRestUrl = WebLinkHelper.resolveUrl(nativeApi, connectionProfile, WebId.WEBID_ACCOUNTSEARCH_REST);
        
        if (StringUtils.isEmpty(searchRestUrl)) {
            return null;
        }
        
        String path = "/load_accountaccess.php";
        String query = "?referer=mobile&format=json";
        String symbolUrl = searchRestUrl + path + query;
        
        return symbolUrl;
    }
    
    /**
     * Search account
     * 
     * @param query search keyword
     * @param callback FallbackCallback
     */
    public void searchSigned(String query, FallbackCallback callback) {
        // Account search on the account search endpoint, signed with a key built from the login
        // and the current time.
        HttpUrl.Builder urlBuilder = WebLinkHelper.parseUrlBuilder(getAccountSearchUrl(nativeApi,
                app.getSessionState().getPrimaryProfile()));
        
        if (urlBuilder == null) {
            return;
        }
        
        addCommonParams(urlBuilder);
        WebLinkHelper.addCommonParams(nativeApi, urlBuilder, true);
        urlBuilder.addQueryParameter("action", "Search");
        
        try {
            // The query is URL-encoded before being added; if encoding throws, the request goes
            // out without q.
            urlBuilder.addQueryParameter("q", URLEncoder.encode(query, "UTF-8"));
        }
        catch (Exception e) {
            //ignore
        }
        
        // Current time in epoch seconds, sent as time and mixed into the key so the server can
        // recompute it.
        final String time = String.valueOf(System.currentTimeMillis() / 1000L);
        
        urlBuilder.addQueryParameter("time", time);
        
        // First round: uppercase MD5 of user id + "spsystem" + uppercased password.
        String md5 = md5Upper(nativeApi.getLoginInfo().getUserId() + "spsystem" + nativeApi.getLoginInfo().getPassword().toUpperCase());
        
        // Second and last round: MD5 of the first hash plus the time string. The chart key hashes
        // this value once more, so the two keys differ for the same inputs.
        String key = md5Upper(md5 + time);
        
        urlBuilder.addQueryParameter("key", key);
        
        sendGet(urlBuilder, callback);
    }
    
    /**
     * Get default SystemId and UserId
     * 
     * @param systemId systemId
     * @param userId userId
     * @param callback FallbackCallback
     */
    public void getDemoAccount(String systemId, String userId, FallbackCallback callback) {
        try {
            ConnectionProfile connectionProfile = app.getSessionState().getPrimaryProfile();
            // Asks the demo login service for a demo account, posting a plain map as JSON with the
            // price-API Basic credentials. Any exception goes to callback.onRequestFailure.
            String url = WebLinkHelper.resolveServiceUrl(nativeApi, connectionProfile, WebId.WEBID_DEMO_LOGIN, true);
            String basicAuth = "Basic " + Base64.encodeToString((PRICE_API_USER + ":" + PRICE_API_SECRET).getBytes(), Base64.NO_WRAP);
            
            Map<String, Object> requestMap = new HashMap<String, Object>();
            requestMap.put("systemId", systemId);
            requestMap.put("langid", WebLinkHelper.mapLangId(nativeApi.getLanguage().getCode()));
            requestMap.put("appId", 8);
            requestMap.put("appRel", AppVersion.versionNumber);
            requestMap.put("appVer", AppVersion.buildNumber);
            
            // userId is sent only when non-empty, so the server receives only the system id when
            // none is given.
            if (StringUtils.isNotEmpty(userId)) {
                requestMap.put("userId", userId);
            }
            
            String json = app.getGson().toJson(requestMap);
            
            SPLog.d(TAG, "getDemoAccount url: " + url);
            SPLog.d(TAG, "json request: " + json);
            
            RequestBody body = RequestBody.create(JSON_MEDIA_TYPE, json);
            
            Request request = new Request.Builder()
                    .url(url)
                    .addHeader("Authorization", basicAuth)
                    .post(body)
                    .build();
            
            HttpHelper.executeWithFallback(client, streamClient, request, callback);
        } catch (Exception e) {
            callback.onRequestFailure(e);
        }
    }

    /**
     * Send read message request to the server
     * 
     * @param messageId message id
     * @param createdTime message created time
     * @param messageState message state
     * @param callback FallbackCallback
     */
    public void reportMessage(String messageId, long createdTime, MessageStateEnum messageState, FallbackCallback callback) {
        try {
            // Reports a message state, such as read, to the message report endpoint after storing
            // the report locally.
            String url = WebLinkHelper.resolveUrl(nativeApi, app.getSessionState().getPrimaryProfile(), WebId.WEBID_PUSH_NOTIF_REG);
            
            if (SPLog.debugMode && StringUtils.isNotEmpty("")) {
                url = "";
            }
            
            if (StringUtils.isEmpty(url)) {
                // Falls back to the notification URL stored in preferences when the profile has no
                // registration link.
                url = app.getPreferences().getString("LastNotificationUrl", "");
            }

            //Replace registerToken with messageReport
            
            if (StringUtils.contains(url, "registerToken")) {
                // For example, ".../registerToken" becomes ".../messageReport"; other links get
                // the report path appended unless they already contain it.
                url = StringUtils.replace(url, "registerToken", "messageReport");
            }
            else if (!StringUtils.contains(url, "/restapi/mobile/messageReport")) {
                url = url + "/restapi/mobile/messageReport";
            }
            
            MessageReport messageReport = new MessageReport();
            messageReport.setMessageId(messageId);
            messageReport.setMessageState(messageState);
            messageReport.setCreatedTime(createdTime);

            // The report is inserted into the local database before sending, so it is kept even if
            // the request fails; an insert error skips the send and is only logged.
            app.getDbHelper().getMessageReportDao().insert(messageReport);
            
            final String auth = "Basic " + Base64.encodeToString((CLIENT_APP_ID + ":" + nativeApi.getAuthToken()).getBytes(), Base64.NO_WRAP);
            
            String json = app.getGson().toJson(messageReport);
            
            RequestBody body = RequestBody.create(JSON_MEDIA_TYPE, json);
            
            Request request = new Request.Builder()
                    .url(url)
                    .addHeader("Authorization", auth)
                    .post(body)
                    .build();
            
            HttpHelper.executeWithFallback(client, streamClient, request, callback);
            
        } catch (Exception e) {
            SPLog.e(TAG, "Exception:", e);
        }
    }
    
    /**
     * Register anonymous device
     * 
     * @param deviceId deviceId
     * @param pushToken pushToken
     * @param packageId packageId
     * @param pushType pushType
     * @param langCode lang code
     * @param actionRemove true for remove anonymous device
     * @param callback FallbackCallback
     */
    public void registerAnonymousDevice(String deviceId, String pushToken, String packageId, String pushType, String langCode, boolean actionRemove, FallbackCallback callback) {
        try {
            // Starts with the ad push link of the profile manager's primary profile; a non-empty
            // link from the session's primary profile replaces it below.
            String url = WebLinkHelper.resolveServiceUrl(nativeApi, app.getProfileManager().getPrimaryProfile(), WebId.WEBID_AD_PUSH, true);

            //use ad push url in connection profile first
            
            String adUrl = WebLinkHelper.resolveServiceUrl(nativeApi, app.getSessionState().getPrimaryProfile(), WebId.WEBID_AD_PUSH, true);
            
            if (StringUtils.isNotEmpty(adUrl)) {
                url = adUrl;
            }
            
            SPLog.d(TAG, "ad push url: " + url);
            
            if (SPLog.debugMode && StringUtils.isNotEmpty("")) {
                url = "";
            }
            
            SPLog.d(TAG, "Register url: " + url);
            
            //Replace registerToken with registerAnonymousToken
            
            if (StringUtils.contains(url, "registerToken")) {
                // For example, ".../registerToken" becomes ".../registerAnonymousToken"; other
                // links get that path appended unless they already contain it.
                url = StringUtils.replace(url, "registerToken", "registerAnonymousToken");
            }
            else if (!StringUtils.contains(url, "/restapi/mobile/registerAnonymousToken")) {
                url = url + "/restapi/mobile/registerAnonymousToken";
            }
            
            DeviceInfo deviceInfo = new DeviceInfo();
            
            final String osVersion = Build.VERSION.RELEASE;
            
            // No user or account fields are set; the device is identified by the brand prefix, the
            // given device id and the push token.
            deviceInfo.setBrokerId(app.getBrandPrefix());
            deviceInfo.setPushToken(pushToken);
            deviceInfo.setSpDeviceId(deviceId);
            deviceInfo.setPackageId(packageId);
            deviceInfo.setOperatingSystem("ANDROID");
            deviceInfo.setVersion(osVersion);
            deviceInfo.setPushType(pushType);
            deviceInfo.setLangCode(langCode);
            // The same endpoint handles removal: actionRemove=true tells the server to drop the
            // anonymous device instead of adding it.
            deviceInfo.setActionRemove(actionRemove);
            deviceInfo.setAppVersion(UiHelper.getAppIdentifier());
            
            // Even the anonymous call uses the native auth token in its Basic header.
            final String auth = "Basic " + Base64.encodeToString((CLIENT_APP_ID + ":" + nativeApi.getAuthToken()).getBytes(), Base64.NO_WRAP);
            
            String json = app.getGson().toJson(deviceInfo);
            
            RequestBody body = RequestBody.create(JSON_MEDIA_TYPE, json);
            
            Request request = new Request.Builder()
                    .url(url)
                    .addHeader("Authorization", auth)
                    .post(body)
                    .build();
            
            if (SPLog.debugMode) {
                SPLog.d(TAG, json);
            }
            
            HttpHelper.executeWithFallback(client, streamClient, request, callback);
        }
        catch (Exception e) {
            SPLog.e(TAG, "Exception:", e);
        }
    }


    /**
     * Send raw request (e.g. image fetch)
     * 
     * @param url URL
     * @param callback FallbackCallback
     */
    public void sendRawRequest(String url, FallbackCallback callback) {
        // Request.Builder.url throws IllegalArgumentException for a malformed URL, and this line
        // is outside the try, so that error reaches the caller.
        Request request = new Request.Builder()
            .url(url)
            .build();

            try {
                // Sends the URL as given, with no added parameters or headers.
                HttpHelper.executeWithFallback(client, streamClient, request, callback);
            } catch (Exception e) {
                SPLog.e(TAG, "Exception: ", e);
            }
    }

    /**
     * Returns the MD5 of the UTF-8 bytes of content as 32 uppercase hex characters, two per digest
     * byte.
     */
    public static String md5Upper(String content) {
        String md5 = null;

        try {
            MessageDigest digest = java.security.MessageDigest.getInstance("MD5");

            byte[] dataBytes = content.getBytes("UTF-8");

            byte[] md5Bytes = digest.digest(dataBytes);

            StringBuilder sb = new StringBuilder(2*md5Bytes.length);

            // Masking with 0xff turns negative bytes into 0 to 255 before formatting, so -1 prints
            // as "ff" rather than a sign-extended value; %02x pads, so 10 prints as "0a".
            for (byte b : md5Bytes) {
                sb.append(String.format("%02x", b & 0xff));
            }

            md5 = sb.toString();
        }
        catch (Exception e) {
            SPLog.e(TAG, "Exception:", e);
        }

        // The hex is built in lowercase and uppercased only at the end.
        return md5.toUpperCase();
    }

    /**
     * Hashes md5 followed by the decimal timestamp, for example "ABC" and 1700 hash the string
     * "ABC1700".
     */
    public static String md5WithTimestamp(String md5, long timestamp) {
        String content = md5 + timestamp;

        return md5Upper(content);
    }

    // Other names under which the watch list and options screens call the requests above.
    public void fetchGroupCategories(FallbackCallback callback) { requestCategories(callback); }

    /**
     * Same request as fetchGroupCategories: both send the spproduct action.
     */
    public void getGroupCategories(FallbackCallback callback) { requestCategories(callback); }

    /**
     * Root categories come from the stock option name list, not from the category REST catalog.
     */
    public void fetchRootCategories(FallbackCallback callback) { requestStocksOptionList(callback); }

    public void getRootCategories(FallbackCallback callback) { requestStocksOptionList(callback); }

    public void fetchCategories(String cid, FallbackCallback callback) { requestCatalog(cid, callback); }

    /**
     * Sends the same catalog action as fetchCategories; the server answer decides the tree shape.
     */
    public void getCategoryTree(String cid, FallbackCallback callback) { requestCatalog(cid, callback); }

    public void fetchSubcategories(String cid, FallbackCallback callback) { requestSubCatalog(cid, callback); }

    /**
     * Both names send the subcatalog request with type=sub.
     */
    public void getCategoryItems(String cid, FallbackCallback callback) { requestSubCatalog(cid, callback); }

    public void fetchProductsByCategoryId(String cid, FallbackCallback callback) { requestProductList(cid, callback); }

    /**
     * Both names send the productlist action for the given category id.
     */
    public void getProducts(String cid, FallbackCallback callback) { requestProductList(cid, callback); }

    public void fetchOptionSubcategories(String code, FallbackCallback callback) { requestSubStocksOption(code, callback); }

    /**
     * Despite the name, this sends the SubStocksOption request; getOptionsExpiry is the call that
     * uses get_expiry.
     */
    public void getInstrumentExpiries(String code, FallbackCallback callback) { requestSubStocksOption(code, callback); }

    /**
     * Passes straight through to requestCatalogByWebId, keeping its rule that an empty cid keeps
     * the link's own query.
     */
    public void fetchProductCategory(String cid, WebId webId, FallbackCallback callback) { requestCatalogByWebId(cid, webId, callback); }

    public void searchProducts(String query, FallbackCallback callback) { searchProduct(query, callback); }

    public void searchProductsByType(String prodType, String query, FallbackCallback callback) { searchProductByType(prodType, query, callback); }

    /**
     * True when the price-list link resolves, which is what getPriceInfoList needs for its URL.
     */
    public boolean isBatchSupported() { return isPriceListAvailable(); }

    // The catalog requests can run once the profile names the product catalog link.
    public boolean isReady() { return !isProductCatalogEmpty(); }

    public void getOptionsMarkets(FallbackCallback callback) { requestMarkets(callback); }

    /**
     * Maps to getInstrumentGroup for the given market code.
     */
    public void getOptionsInstruments(String marketCode, FallbackCallback callback) { getInstrumentGroup(marketCode, callback); }

    public void getOptionsMarketByInstrument(String instmntCode, FallbackCallback callback) { getMarketByInstrument(instmntCode, callback); }

    /**
     * Goes to the symbol endpoint through getOptionProducts, not to the options menu endpoint.
     */
    public void getOptionsProducts(String instmntCode, String expiryDate, FallbackCallback callback) { getOptionProducts(instmntCode, expiryDate, callback); }

    public void getOptionsExpiry(String instmntCode, FallbackCallback callback) { getExpiry(instmntCode, callback); }
}
