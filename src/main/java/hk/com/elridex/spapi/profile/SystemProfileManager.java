/*
 * Chooses a working profile server from fixed candidate lists by a speed test, downloads system
 * profile JSON from it, and loads company logos into image views through a local file cache. The
 * first download call claims the speed test and later calls queue in pendingTasks until the first
 * server to answer is stored as baseUrl. Queued and re-entered calls then build their request from
 * that URL. A transport failure or HTTP error clears the choice, so the next call runs a fresh
 * test. Results go to two listener lists, which share listenerLock, and logo images are set on the
 * main thread.
 */
package hk.com.elridex.spapi.profile;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.ImageView;

import com.google.gson.Gson;

import hk.com.elridex.spapi.FallbackCallback;
import hk.com.elridex.spapi.HttpHelper;
import hk.com.elridex.spapi.SPNativeApiProxyWrapper;
import hk.com.elridex.spapi.common.WebId;
import hk.com.elridex.spapi.profile.json.SystemProfileData;
import hk.com.elridex.spapi.profile.json.SystemProfileResponse;
import hk.com.elridex.spapi.profile.listener.DownloadSystemProfileListener;
import hk.com.elridex.spapi.profile.listener.EnhancedDownloadSystemProfileListener;
import hk.com.elridex.spapi.profile.persistence.dto.ConnectionProfile;
import hk.com.elridex.spapi.profile.web.WebLinkHelper;
import hk.com.elridex.spapi.util.SPLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateFormatUtils;

public class SystemProfileManager {
    /**
     * Log tag set to the runtime class name, so a subclass logs under its own name.
     */
    public final String tag = this.getClass().getName();
    private SPNativeApiProxyWrapper proxyWrapper ;
    private Context context;

    /**
     * Candidate servers for ordinary system IDs; backupBaseUrls serves IDs starting with "BS".
     * Both lists can be replaced by a single preference value.
     */
    private List<String> baseUrls = new ArrayList<>();
    private List<String> backupBaseUrls = new ArrayList<>();
    /**
     * The server chosen by the last successful speed test; it is null before any test and "" after
     * resetBaseUrl, and the next download does not use it unless baseUrlReady is true.
     */
    private String baseUrl;
    /**
     * Set only by claimSpeedTest and cleared only by resetBaseUrl, so it stays true after a
     * successful test and makes later claims fail, sending those calls straight to the download.
     */
    private boolean speedTestRunning;
    private boolean baseUrlReady;
    /**
     * Downloads waiting for an ongoing speed test; the list itself is the lock for adding and
     * draining.
     */
    private List<Runnable> pendingTasks;

    /**
     * Bound to the main looper so showLogo can touch views from network callback threads.
     */
    private Handler mainHandler;

    // Receives the speed test results of the candidate base URLs
    public class BaseUrlSpeedTestListener implements CloudSpeedTestListener {
        private String systemId;
        private String webId;
        /**
         * Re-invokes the download that started the test; it runs once, when the first server
         * answers.
         */
        private Runnable onSuccess;

        public BaseUrlSpeedTestListener(String systemId, String webId, Runnable onSuccess) {
            this.systemId = systemId;
            this.webId = webId;
            this.onSuccess = onSuccess;
        }

            @Override
            public void onSpeedTestResponseReceived(String baseUrl, long ms) {
                SPLog.d(tag, "BaseUrl: " + baseUrl + ", ms:" + ms);
            }

            /**
             * Reports each timed-out candidate to every download listener without resetting state,
             * since another candidate may still answer first.
             */
            @Override
            public void onSpeedTestRequestTimeout(String baseUrl, long ms) {
                SPLog.d(tag, "BaseUrl: " + baseUrl + ", ms:" + ms);
                synchronized (listenerLock) {
                    for (DownloadSystemProfileListener listener : downloadListeners) {
                        listener.onSpeedTestRequestFailed();
                    }
                }
            }

            @Override
            public void onSpeedTestRequestError(String baseUrl, long ms) {
                SPLog.d(tag, "BaseUrl: " + baseUrl + ", ms:" + ms);
                synchronized (listenerLock) {
                    for (DownloadSystemProfileListener listener : downloadListeners) {
                        listener.onSpeedTestRequestFailed();
                    }
                }
            }

            /**
             * Clears the base URL and the running flag so the next download call can claim and
             * start a new test.
             */
            @Override
            public void onAllFailed() {
                resetBaseUrl();
                synchronized (listenerLock) {
                    for (DownloadSystemProfileListener listener : downloadListeners) {
                        listener.onSpeedTestAllFailed();
                    }
                }
            }

            /**
             * The URL and the ready flag are set before onSuccess runs because onSuccess re-enters
             * a download method; that call fails to claim the test and would queue itself again if
             * ready were still false.
             */
            @Override
            public void onSpeedTestFirstResponseReceived(String baseUrl, long ms) {
                setBaseUrl(baseUrl);
                setBaseUrlReady(true);
                SPLog.d(tag, "BestBaseUrl: " + baseUrl+", ms:"+ms);


                onSuccess.run();

                // Each drained task re-calls a download method that now sees ready as true and
                // does not add to this list, so iterating while running the tasks does not modify
                // it.
                synchronized (pendingTasks) {
                    for (Runnable runnable : pendingTasks) {
                        runnable.run();
                    }
                    pendingTasks.clear();
                }
            }
        }

    /**
     * Guards both listener lists; every add, remove and notification loop holds it, so a listener
     * added during a callback waits until the loop ends.
     */
    private Object listenerLock = new Object();
    private List<DownloadSystemProfileListener> downloadListeners = new ArrayList<>();
    private List<EnhancedDownloadSystemProfileListener> enhancedDownloadListeners = new ArrayList<>();
    private Gson gson;
    /**
     * Account type, ID and token from setCredentials, read when downloadSystemProfile builds its
     * query, so they must be set before that call.
     */
    private int accountType;
    private String accountId;
    private String accountToken;

    /**
     * Primary client; every request passes it with backupHttpClient to
     * HttpHelper.executeWithFallback, and the speed tester gets both.
     */
    private OkHttpClient httpClient;
    private OkHttpClient backupHttpClient;
    private CloudSpeedTest speedTester;

    /**
     * Fills five primary and five backup candidates and builds the two clients, with the second
     * created with the backup flag set.
     */
    public SystemProfileManager(SPNativeApiProxyWrapper proxyWrapper, Context context) {
        this.proxyWrapper = proxyWrapper;
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.pendingTasks = new ArrayList<>();
        this.context = context;
        gson = new Gson();

        baseUrls.add("https://profile1.service-one.example");
        baseUrls.add("https://service-two.example");
        baseUrls.add("https://profile2.service-one.example");
        baseUrls.add("https://profile3.service-one.example");
        baseUrls.add("https://profile4.service-one.example");

        backupBaseUrls.add("https://bsprofile1.service-one.example");
        backupBaseUrls.add("https://bsprofile2.service-one.example");
        backupBaseUrls.add("https://bsprofile3.service-one.example");
        backupBaseUrls.add("https://bsprofile4.service-one.example");
        backupBaseUrls.add("https://bsprofile5.service-one.example");

        httpClient = HttpHelper.createClient(context, false);
        backupHttpClient = HttpHelper.createClient(context, true);

        speedTester = new CloudSpeedTest(httpClient, backupHttpClient);
    }

    /**
     * Views must be changed on the main thread, so the work is posted there. Null bytes or a
     * decoding exception clear the image, and a null view is skipped. The callback then runs on
     * the main thread after the image is set.
     */
    private void showLogo(final ImageView imageView, final byte[] imageBytes, final Runnable callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (imageView != null) {
                    try {
                        if (imageBytes != null) {
                            Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
                            imageView.setImageBitmap(bitmap);
                        } else {
                            imageView.setImageDrawable(null);
                        }
                    } catch (Exception ex) {
                        imageView.setImageDrawable(null);
                    }
                }

                if (callback != null) {
                    callback.run();
                }
            }
        });
    }

    // A "ProfileBaseUrl" preference (the profile service on this machine) takes the place of both lists;
    // it is read each time a list is used, so it holds from the first download on.
    private void applyProfileBaseUrlSetting() {
        // Both fields end up pointing to the same one-element list; an empty preference leaves the
        // lists untouched, and nothing here restores the built-in lists once they have been
        // replaced.
        String profileBaseUrl = PreferenceManager.getDefaultSharedPreferences(context).getString("ProfileBaseUrl", "");
        if (StringUtils.isNotEmpty(profileBaseUrl)) { this.baseUrls = Collections.singletonList(profileBaseUrl); this.backupBaseUrls = this.baseUrls; }
    }

    /**
     * A non-empty caller list is tested as given. A null or empty one picks the list by prefix
     * after upper-casing, so "bs12" becomes "BS12" and uses backupBaseUrls, while "AB12" uses
     * baseUrls.
     */
    private void speedTestThen(List<String> baseUrls, String systemId, String webId, Runnable onSuccess) {
        applyProfileBaseUrlSetting();
        systemId = StringUtils.upperCase(systemId);
        if (CollectionUtils.isEmpty(baseUrls)) {
            if (StringUtils.startsWith(systemId, "BS")) {
                speedTester.runSpeedTest(this.backupBaseUrls, new BaseUrlSpeedTestListener(systemId, webId, onSuccess));
            } else {
                speedTester.runSpeedTest(this.baseUrls, new BaseUrlSpeedTestListener(systemId, webId, onSuccess));
            }
        } else {
            speedTester.runSpeedTest(baseUrls, new BaseUrlSpeedTestListener(systemId, webId, onSuccess));
        }

    }

    /**
     * Sends a profile download with fallback between the two clients. A transport failure or
     * non-2xx status resets the base URL so the next call re-runs the speed test. A body that
     * fails to parse as a JSON array of SystemProfileData is reported as an error but keeps the
     * base URL.
     */
    private synchronized void executeRequest(HttpUrl.Builder builder) {
        final HttpUrl url = builder.build();
        final Request request = new Request.Builder().url(url).build();

        try {
            HttpHelper.executeWithFallback(this.httpClient, this.backupHttpClient, request, new FallbackCallback() {
                @Override
                public void onSPFailure(Call call, final IOException e) {
                    resetBaseUrl();

                    synchronized (listenerLock) {
                        for (DownloadSystemProfileListener listener : downloadListeners) {
                            listener.onDownloadError(e);
                        }
                    }
                }

                @Override
                public void onSPResponse(Call call, final Response response) throws IOException {
                    if (response.isSuccessful()) {
                        Log.d(LOG_TAG, "request url: " + call.request().url().toString());
                        String json = response.body().string();

                        try {
                            final SystemProfileData[] profile = gson.fromJson(json, SystemProfileData[].class);
                            synchronized (listenerLock) {
                                for (DownloadSystemProfileListener listener : downloadListeners) {
                                    listener.onDownloadCompleted(profile);
                                }
                            }
                        } catch (final Exception ex) {
                            Log.e(LOG_TAG, "download profile exception: ", ex);

                            synchronized (listenerLock) {
                                for (DownloadSystemProfileListener listener : downloadListeners) {
                                    listener.onDownloadError(ex);
                                }
                            }
                        }
                    } else {
                        resetBaseUrl();
                        final IOException error = new IOException("HTTP " + response.code());
                        synchronized (listenerLock) {
                            for (DownloadSystemProfileListener listener : downloadListeners) {
                                listener.onDownloadError(error);
                            }
                        }
                    }
                }
            });

        } catch (Exception ex) {
            // Only exceptions thrown while starting the request land here; they are logged and no
            // listener is told.
            SPLog.e(tag, "downloadSystemProfile Exception:", ex);
        }
    }

    /**
     * Clearing the running flag is what lets the next claimSpeedTest succeed and start a new test.
     */
    private synchronized void resetBaseUrl() {
        setBaseUrl("");
        setBaseUrlReady(false);
        setSpeedTestRunning(false);
    }

    /**
     * Before any test result it returns a random candidate, so logo loads never wait for the speed
     * test.
     */
    public synchronized String getBaseUrlFor(String systemId) {
        if (StringUtils.isEmpty(baseUrl)) {
            return pickRandomBaseUrl(systemId);
        } else {
            return baseUrl;
        }
    }

    public OkHttpClient getHttpClient() {
        return httpClient;
    }

    public void setCredentials(int accountType, String accountId, String accountToken) {
        this.accountType = accountType;
        this.accountId = accountId;
        this.accountToken = accountToken;
    }

    /**
     * Passes no suffix, so the file name is built from systemId and remarks alone.
     */
    public void loadLogoForProfile(final ImageView imageView, ConnectionProfile profile, ConnectionProfile twinFallbackProfile, String connectionId, String systemId, String remarks, final Runnable callback) {
        loadLogoInternal(imageView, profile, twinFallbackProfile, connectionId, null, systemId, remarks, callback);
    }

    /**
     * Shows any cached logo, then fetches a newer one and falls back through simpler file names
     * when the fetch fails. An empty systemId returns at once without running the callback.
     */
    public void loadLogoInternal(final ImageView imageView, final ConnectionProfile profile, final ConnectionProfile fallbackProfile, final String connectionId, final String pervious, final String systemId, final String remarks, final Runnable callback) {

        if (StringUtils.isEmpty(systemId)) {
            return;
        }

        // Example: systemId "S1", remarks "A" and connectionId "C" give "CS1-A.png". With pervious
        // "P" the name is "CS1_P.png" and remarks are ignored, and with neither it is "CS1.png".
        String fileName = StringUtils.isBlank(pervious) ? (StringUtils.isNotEmpty(remarks) ? (systemId + "-" + remarks + ".png") : (systemId + ".png")) : (systemId + "_" + pervious + ".png");
        if (StringUtils.isNotBlank(connectionId)) {
            fileName = connectionId + fileName;
        }

        String imageUrl = getBaseUrlFor(systemId) + "/logo/" + fileName;

        // For demo systems the demo logo link of fallbackProfile wins over profile's. When one is
        // found, the cached file takes the last path segment of that link.
        if (StringUtils.contains(systemId, "APIDEMO")) {
            String demoLogoUrl = null;

            if (fallbackProfile != null) {
                demoLogoUrl = WebLinkHelper.resolveServiceUrl(proxyWrapper, fallbackProfile, WebId.WEBID_DEMO_LOGO, true);
            } else if (profile != null) {
                demoLogoUrl = WebLinkHelper.resolveServiceUrl(proxyWrapper, profile, WebId.WEBID_DEMO_LOGO, true);
            }

            if (StringUtils.isNotEmpty(demoLogoUrl)) {
                imageUrl = demoLogoUrl;
                fileName = FilenameUtils.getName(imageUrl);

            }
        }

        // The cache file lives in the app files directory under the same name as the requested
        // logo.
        final File file = new File(context.getFilesDir(), fileName);

        // With a view, the cached copy, or a cleared image, appears before the network answers;
        // read errors are ignored.
        if (imageView != null) {
            try {
                if (file.exists()) {
                    showLogo(imageView, FileUtils.readFileToByteArray(file), callback);
                } else {
                    showLogo(imageView, null, callback);
                }
            } catch (Exception ex) {

            }
        }

        SPLog.d(this.tag, "logo url: " + imageUrl);

        // An unparsable URL returns here; with a null view nothing has run the callback yet, so it
        // is not called.
        HttpUrl httpUrl = HttpUrl.parse(imageUrl);
        if (httpUrl == null)
            return;

        httpUrl = httpUrl.newBuilder().build();

        final Request.Builder builder = new Request.Builder().url(httpUrl);

        if (file.exists()) {
            // Sends the cache file's modification time in HTTP date format, in GMT and English, so
            // the server can answer 304 when its logo is no older.
            builder.header("If-Modified-Since", DateFormatUtils.format(new Date(file.lastModified()), "EEE, dd MMM yyyy HH:mm:ss zzz", TimeZone.getTimeZone("GMT"), Locale.ENGLISH));

            // Without a view, the cached bytes still go to showLogo only so the callback runs;
            // with a view this already happened above.
            if (imageView == null) {
                try {
                    showLogo(imageView, FileUtils.readFileToByteArray(file), callback);
                } catch (Exception ex) {

                }
            }
        }

        final Request request = builder.build();

        try {
            HttpHelper.executeWithFallback(this.httpClient, this.backupHttpClient, request, new FallbackCallback() {
                @Override
                public void onSPFailure(Call call, IOException e) {
                    SPLog.e(LOG_TAG, "Exception: ", e);
                    retry();
                }

                @Override
                public void onSPResponse(Call call, Response response) throws IOException {
                    SPLog.d(LOG_TAG, "Response code: " + response.code());
                    // A 200 shows the new image and then writes it to the cache, whose new
                    // modification time is sent next time. With a view, the callback can thus run
                    // twice in one call.
                    if (response.code() == 200) {
                        byte[] bytes = response.body().bytes();
                        showLogo(imageView, bytes, callback);
                        try {
                            FileUtils.writeByteArrayToFile(file, bytes);
                        } catch (Exception ex) {
                            SPLog.e(LOG_TAG, "Exception:", ex);
                        }
                    } else if (response.code() == 304) {
                        //nothing to do
                    } else {
                        // Any status other than 200 or 304 counts as a failure and walks the
                        // fallback chain.
                        retry();
                    }

                    try {
                        response.body().close();
                    } catch (Exception ex) {
                        SPLog.e(LOG_TAG, "Exception:", ex);
                    }
                }

                // Fallback chain: a suffixed name or a remarks name is retried once as the plain
                // name, with suffix and remarks dropped. A plain name that fails clears the image,
                // so the chain ends after at most one retry. Example: "S1_P.png" fails, then
                // "S1.png" is tried, and if that fails the view is cleared.
                private void retry() {
                    if (StringUtils.isNotBlank(pervious)) {
                        loadLogoInternal(imageView, profile, fallbackProfile, connectionId, null, systemId, null, callback);
                    } else {
                        if (StringUtils.isEmpty(remarks)) {
                            showLogo(imageView, null, callback);
                        } else {
                            loadLogoInternal(imageView, profile, fallbackProfile, connectionId, null, systemId, null, callback);
                        }
                    }
                }
            });

        } catch (Exception e) {
            SPLog.e(this.tag, "Exception: ", e);
            // A synchronous failure with a suffix retries with remarks kept, unlike retry(), which
            // drops them.
            if (StringUtils.isNotBlank(pervious)) {
                loadLogoInternal(imageView, profile, fallbackProfile, connectionId, null, systemId, remarks, callback);
            } else {
                showLogo(imageView, null, callback);
            }
        }

    }

    /**
     * No callback is passed, so nothing runs after the image is set.
     */
    public void loadLogo(final ImageView imageView, final String connectionId, final String systemId) {
        loadLogoInternal(imageView, null, null, connectionId, null, systemId, null, null);
    }

    public void loadLogoWithSuffix(final ImageView imageView, final String connectionId, String suffix, final String systemId) {
        loadLogoInternal(imageView, null, null, connectionId, suffix, systemId, null, null);
    }

    public synchronized boolean isSpeedTestRunning() {
        return speedTestRunning;
    }

    public synchronized boolean isBaseUrlReady() {
        return baseUrlReady;
    }

    /**
     * Test-and-set under the manager's monitor, so only one concurrent caller gets true and starts
     * a speed test.
     */
    private synchronized boolean claimSpeedTest() {
        if (speedTestRunning) {
            return false;
        }
        speedTestRunning = true;
        return true;
    }

    /**
     * Adding a listener that is already present, as judged by equals, does nothing.
     */
    public void addDownloadListener(DownloadSystemProfileListener listener) {
        synchronized (listenerLock) {
            if (!downloadListeners.contains(listener)) {
                downloadListeners.add(listener);
            }
        }
    }

    public void addEnhancedDownloadListener(EnhancedDownloadSystemProfileListener listener) {
        synchronized (listenerLock) {
            if (!enhancedDownloadListeners.contains(listener)) {
                enhancedDownloadListeners.add(listener);
            }
        }
    }

    /**
     * Three paths: the caller that claims the test starts it and returns, and is re-invoked on
     * success. Callers arriving while no URL is ready queue themselves. All others download at
     * once from the chosen URL.
     */
    public void downloadSystemProfile(final List<String> baseUrls, final String systemId, final String webId) {
        //not get baseUrl, try to get
        if (claimSpeedTest()) {

            speedTestThen(baseUrls, systemId, webId, new Runnable() {
                @Override
                public void run() {
                    downloadSystemProfile(baseUrls, systemId, webId);
                }
            });
            return;
        } else if (!isBaseUrlReady()) {
            synchronized (pendingTasks) {
                // Re-checked under the list's lock because the success callback sets ready before
                // it takes this lock to drain. A task added here is therefore always drained
                // later, and a caller arriving after the drain sees ready and goes on.
                if (!isBaseUrlReady()) {
                    pendingTasks.add(new Runnable() {
                        @Override
                        public void run() {
                            downloadSystemProfile(baseUrls, systemId, webId);
                        }
                    });
                    return;
                }
            }
        }

        // Uses the speed-test result, not getBaseUrlFor, so a random server is never used here.
        String strUrl = getBaseUrl() + "/spmpserver/download_systemprofile.php";
        HttpUrl httpUrl = HttpUrl.parse(strUrl);

        if (httpUrl == null)
            return;

        // lastupdate=0 asks with no last-update time; the account and system parameters are added
        // by WebLinkHelper.
        HttpUrl.Builder builder = httpUrl.newBuilder().
                addQueryParameter("action", "Get").
                addQueryParameter("lastupdate", "0");

        WebLinkHelper.addLegacyParams(builder, true, this.accountType, systemId, webId, this.accountId, this.accountToken);

        executeRequest(builder);
    }

    /**
     * Public; setting false while no URL is ready lets the next download start a new test.
     */
    public synchronized void setSpeedTestRunning(boolean val) {
        this.speedTestRunning = val;
    }

    public OkHttpClient getBackupHttpClient() {
        return backupHttpClient;
    }

    public void removeDownloadListener(DownloadSystemProfileListener listener) {
        synchronized (listenerLock) {
            downloadListeners.remove(listener);
        }
    }

    /**
     * Takes the manager's monitor and then listenerLock, unlike removeDownloadListener, which
     * takes only listenerLock.
     */
    public synchronized void removeEnhancedDownloadListener(EnhancedDownloadSystemProfileListener listener) {
        synchronized (listenerLock) {
            enhancedDownloadListeners.remove(listener);
        }
    }

    /**
     * Setting a URL alone does not mark it ready; downloads also wait on setBaseUrlReady.
     */
    public synchronized void setBaseUrl(String val) {
        baseUrl = val;
    }

    public synchronized void setBaseUrlReady(boolean val) {
        baseUrlReady = val;
    }

    public synchronized String getBaseUrl() {
        return baseUrl;
    }

    /**
     * The index is floor(nextDouble * size); for example, size 5 and a draw of 0.73 give index 3.
     * The "BS" check here does not upper-case, so "bs12" uses baseUrls. Both lists always have at
     * least one entry in the shown code.
     */
    public String pickRandomBaseUrl(String systemId) {
        applyProfileBaseUrlSetting();
        Random r = new Random(System.currentTimeMillis());

        if (StringUtils.startsWith(systemId, "BS")) {
            int index = (int) (r.nextDouble() * backupBaseUrls.size());
            return backupBaseUrls.get(index);
        } else {
            int index = (int) (r.nextDouble() * baseUrls.size());
            return baseUrls.get(index);
        }
    }

    /**
     * Uses the same claim, queue or proceed gate as downloadSystemProfile. It passes no candidate
     * list, so the candidates are chosen by the systemId prefix, and results go only to the
     * enhanced listeners.
     */
    public void downloadNewProfile(final String systemId) {
        if (claimSpeedTest()) {
            //not get baseUrl, try to get
            speedTestThen(null, systemId, null, new Runnable() {
                @Override
                public void run() {
                    downloadNewProfile(systemId);
                }
            });
            return;
        } else if (!isBaseUrlReady()) {
            //some speedTest is ongoing, wait
            synchronized (pendingTasks) {
                if (!isBaseUrlReady()) {
                    pendingTasks.add(new Runnable() {
                        @Override
                        public void run() {
                            downloadNewProfile(systemId);
                        }
                    });
                    return;
                }
            }
        }

        final Request request;
        try {
            //prepare url
            String strUrl = getBaseUrl() + "/apiCenter/profile/url?system_id=" + systemId;
            SPLog.d(this.tag, "downloadNewProfile url: " + strUrl);
            HttpUrl httpUrl = HttpUrl.parse(strUrl);
            request = new Request.Builder().url(httpUrl).build();
        } catch (Exception ex) {
            // Any exception while building the request is logged, and the call returns without
            // notifying listeners.
            SPLog.e(this.tag, "Exception: ", ex);
            return;
        }

        try {
            HttpHelper.executeWithFallback(this.httpClient, this.backupHttpClient, request, new FallbackCallback() {
                @Override
                public void onSPFailure(Call call, final IOException e) {
                    Log.e(LOG_TAG, "downloadNewProfile exception:", e);
                    resetBaseUrl();
                    synchronized (listenerLock) {
                        for (EnhancedDownloadSystemProfileListener listener : enhancedDownloadListeners) {
                            listener.onEnhancedSystemProfileDownloadError(e);
                        }
                    }
                }

                @Override
                public void onSPResponse(Call call, final Response response) throws IOException {
                    if (response.isSuccessful()) {
                        Log.d(LOG_TAG, "request url: " + call.request().url().toString());

                        String json = response.body().string();
                        Log.d(LOG_TAG, "newProfile Json: " + json);

                        try {
                            // The body is parsed as a single SystemProfileResponse object, unlike
                            // the array parsed in executeRequest.
                            final SystemProfileResponse profileResponse = gson.fromJson(json, SystemProfileResponse.class);

                            synchronized (listenerLock) {
                                for (EnhancedDownloadSystemProfileListener listener : enhancedDownloadListeners) {
                                    listener.onEnhancedSystemProfileDownloaded(profileResponse);
                                }
                            }
                        } catch (final Exception e) {
                            Log.e(LOG_TAG, "downloadNewProfile exception: ", e);

                            synchronized (listenerLock) {
                                for (EnhancedDownloadSystemProfileListener listener : enhancedDownloadListeners) {
                                    listener.onEnhancedSystemProfileDownloadError(e);
                                }
                            }
                        }
                    } else {
                        final IOException error = new IOException("HTTP " + response.code());
                        synchronized (listenerLock) {
                            for (EnhancedDownloadSystemProfileListener listener : enhancedDownloadListeners) {
                                listener.onEnhancedSystemProfileDownloadError(error);
                            }
                        }
                    }
                }
            });

        } catch (Exception ex) {
        }
    }

    // The app's other names for the members above.

    public OkHttpClient getClient() {
        return getHttpClient();
    }

    /**
     * Goes through the same speed-test gate and enhanced-listener notifications as
     * downloadNewProfile.
     */
    public void downloadSystemProfileExt(String systemId) {
        downloadNewProfile(systemId);
    }
}
