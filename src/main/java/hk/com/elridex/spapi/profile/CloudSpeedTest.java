/*
 * Probes a list of server base URLs in parallel and reports each one's response time to a
 * listener. runSpeedTest starts one request per URL through HttpHelper.executeWithFallback. Every
 * probe shares an AtomicBoolean that marks the first valid answer and an AtomicInteger that counts
 * failed probes. When that count reaches the number of URLs, onAllFailed is called.
 */
package hk.com.elridex.spapi.profile;

import android.util.Log;

import hk.com.elridex.spapi.FallbackCallback;
import hk.com.elridex.spapi.HttpHelper;
import hk.com.elridex.spapi.util.SPLog;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

public class CloudSpeedTest {
    public final String TAG = this.getClass().getName();
    private OkHttpClient client, fallbackClient;

    public CloudSpeedTest(OkHttpClient client, OkHttpClient fallbackClient){
        this.client = client;
        this.fallbackClient = fallbackClient;
    }

    class SpeedProbeCallback  extends FallbackCallback {
        private String url;
        private AtomicBoolean firstResponded;
        private CloudSpeedTestListener listener;
        private long startTime;
        private long endTime;
        private int failureCount;
        private int totalCount;
        private AtomicInteger failures;

        SpeedProbeCallback(String url, AtomicBoolean firstResponded, AtomicInteger failures, int totalCount, CloudSpeedTestListener listener){
            super();
            // Timing starts when the probe is built, just before it is enqueued, so the measured
            // time includes any fallback retry.
            startTime = System.currentTimeMillis();
            this.url = url;
            this.firstResponded = firstResponded;
            this.failures = failures;
            this.listener = listener;
            this.totalCount = totalCount;
        }

        private void checkAllFailed(){
            // Each probe adds its own failure count, at most one per completion, to the shared
            // counter; e.g. with three URLs, the third failed probe brings it to 3 and triggers
            // onAllFailed.
            if(failureCount > 0 && failures.addAndGet(failureCount) == totalCount){
                listener.onAllFailed();
            }
        }

        @Override
        public void onSPFailure(Call call, IOException e){
            endTime = System.currentTimeMillis();
            failureCount++;
            Log.e(LOG_TAG, "Failed to access url: " + call.request().url().toString());
            Log.e(LOG_TAG, "Error: ", e);
            listener.onSpeedTestRequestError(url, endTime - startTime);
            checkAllFailed();
        }

        @Override
        public void onSPResponse(Call call, Response response) throws IOException {
            endTime = System.currentTimeMillis();
            long elapseTime = endTime - startTime;
            if(response.isSuccessful()){
                // The test page answers with a fixed token
                if (StringUtils.equals(response.body().string(), "elridex")) {
                    // compareAndSet lets exactly one probe, whichever answers first, raise the
                    // first-response event, even when responses arrive on different threads.
                    if (firstResponded.compareAndSet(false, true)) {
                        listener.onSpeedTestFirstResponseReceived(url, elapseTime);
                    } else {
                        listener.onSpeedTestResponseReceived(url, elapseTime);
                    }
                } else {
                    failureCount++;
                    listener.onSpeedTestResponseReceived(url, elapseTime);
                }
            } else {
                failureCount++;
                listener.onSpeedTestRequestError(url, elapseTime);
            }
            try {
                response.body().close();
            } catch (Exception e){
                SPLog.e(LOG_TAG, "Exception:", e);
            }
            checkAllFailed();
        }
    }

    public void runSpeedTest(List<String> urlList, CloudSpeedTestListener listener){
        AtomicBoolean firstResponded = new AtomicBoolean(false);
        AtomicInteger failures = new AtomicInteger();

        for(String url : urlList){
            try {
                // Surrounding spaces in the stored URL are dropped before the test path is
                // appended.
                Request request = new Request.Builder()
                        .url(url.trim() + "/spmpserver/testspeed.php")
                        .build();
                HttpHelper.executeWithFallback(client, fallbackClient, request, new SpeedProbeCallback(url, firstResponded, failures, CollectionUtils.size(urlList), listener));
            } catch (Exception ex){
                Log.e(TAG, "Exception: ", ex);
                listener.onSpeedTestRequestError(url, 0);
                // A probe that fails before it is enqueued, such as one with a malformed URL, is
                // counted here with elapsed time 0 against the same total; an empty list starts
                // nothing and reports nothing.
                if (failures.incrementAndGet() == CollectionUtils.size(urlList)) {
                    listener.onAllFailed();
                }
            }
        }
    }
}
