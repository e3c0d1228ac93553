/*
 * OkHttp callback that retries a request once through a second client when the first attempt fails
 * with a TLS error, then passes the final result to overridable hooks. The request and both
 * clients are stored in fields before the call is enqueued, because onFailure needs them to
 * enqueue again. The same instance serves as callback for both attempts, so fallbackCount carries
 * across them.
 */
package hk.com.elridex.spapi;

import android.util.Log;

import hk.com.elridex.spapi.util.SPLog;

import java.io.IOException;
import java.security.GeneralSecurityException;

import javax.net.ssl.SSLException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class FallbackCallback implements Callback {
    public final String LOG_TAG = getClass().getName();
    protected OkHttpClient client;
    protected OkHttpClient fallbackClient;
    protected Request request;
    /**
     * Stays zero until the single fallback retry is made; any failure seen while it is 1 goes
     * straight to onSPFailure.
     */
    protected int fallbackCount = 0;

    public OkHttpClient getClient() {
        return client;
    }

    public OkHttpClient getFallbackClient() {
        return fallbackClient;
    }

    public int getFallbackCount() {
        return fallbackCount;
    }

    public Request getRequest() {
        return request;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        SPLog.e(LOG_TAG, "Exception: ", e);
        // Retry once with the fallback client on a TLS error
        if (fallbackCount == 0 && ((Object) e instanceof GeneralSecurityException || e instanceof SSLException)) {
            fallbackCount++;
            Log.d(LOG_TAG, "Fallback request url: " + request.url().toString());
            fallbackClient.newCall(request).enqueue(this);
        } else {
            onSPFailure(call, e);
        }
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        try {
            onSPResponse(call, response);
        } finally {
            // The body is closed even if onSPResponse throws, and errors from closing are only
            // logged.
            try {
                response.body().close();
            } catch (Exception ex){
                SPLog.e(LOG_TAG, "Exception:", ex);
            }
        }
    }

    public void onRequestFailure(Exception e) {
        SPLog.e(LOG_TAG, "Request Exception: ", e);
    }

    /**
     * Empty hooks for subclasses, which receive the result after any fallback retry.
     */
    public void onSPFailure(Call call, IOException e) {
    }

    public void onSPResponse(Call call, Response response) throws IOException {
    }

    public void setClient(OkHttpClient client) {
        this.client = client;
    }

    public void setFallbackClient(OkHttpClient fallbackClient) {
        this.fallbackClient = fallbackClient;
    }

    public void setFallbackCount(int fallbackCount) {
        this.fallbackCount = fallbackCount;
    }

    public void setRequest(Request request) {
        this.request = request;
    }
}
