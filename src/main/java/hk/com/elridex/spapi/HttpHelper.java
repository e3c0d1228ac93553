/*
 * Builds OkHttp clients and starts requests that can fall back to a second client. createClient
 * gives every client the same timeouts; for registered use it trusts only certificates read from
 * the app's assets. executeWithFallback loads a FallbackCallback with the request and both clients
 * and enqueues on the primary client. The callback retries asynchronous TLS failures, while
 * exceptions thrown synchronously are handled here.
 */
package hk.com.elridex.spapi;

import android.content.Context;
import android.util.Log;

import hk.com.elridex.spapi.util.SPLog;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.apache.commons.lang3.ArrayUtils;

public class HttpHelper {
    public static final String TAG = "hk.com.elridex.spapi.b";

    public static OkHttpClient createClient(Context application, boolean isRegistered) {
        TrustManager[] trustManagers = null;
        KeyStore keystore = null;

        try {
            keystore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with null input creates an empty keystore; if this fails, keystore stays
            // null and the client keeps the platform's default trust.
            keystore.load(null, null);
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }

        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        if (isRegistered && keystore != null){
            // Trust only the bundled certificates
            loadCertificates(application, keystore, "spsystem.pem", "*.spsystem.info");
            loadCertificates(application, keystore, "spsystembiz.pem", "spsystem.biz");

            try {
                TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                trustManagerFactory.init(keystore);
                trustManagers = trustManagerFactory.getTrustManagers();

                SSLContext sslContext = SSLContext.getInstance("TLS");
                sslContext.init(null, trustManagers, null);

                // The socket factory is replaced only when exactly one X509 trust manager is
                // returned; otherwise, or after any exception above, the builder keeps its default
                // trust setup.
                if (ArrayUtils.getLength(trustManagers) == 1 && trustManagers[0] instanceof X509TrustManager) {
                    X509TrustManager x509TrustManager = (X509TrustManager) trustManagers[0];
                    builder.sslSocketFactory(sslContext.getSocketFactory(), x509TrustManager);
                }
            } catch (Exception e) {
                Log.e(TAG, "Exception:", e);
            }
        }

        // Applied in both branches: 5 seconds to connect and 10 seconds each for read and write.
        builder.connectTimeout(5, TimeUnit.SECONDS).readTimeout(10, TimeUnit.SECONDS).writeTimeout(10, TimeUnit.SECONDS);
        return builder.build();
    }

    private static void loadCertificates(Context application, KeyStore keystore, String certFileName, String certAlias){
        try {
            InputStream caInput = application.getAssets().open(certFileName);
            BufferedInputStream bis = new BufferedInputStream(caInput);
            try {
                CertificateFactory cf = CertificateFactory.getInstance("X.509");

                int index = 0;
                // A file may hold several concatenated certificates, and each gets its own alias,
                // e.g. three in spsystembiz.pem become spsystem.biz, spsystem.biz-1 and
                // spsystem.biz-2. Any error is logged, and certificates already added stay in the
                // keystore.
                while (bis.available() > 0) {
                    Certificate cert = cf.generateCertificate(bis);
                    keystore.setCertificateEntry(index == 0 ? certAlias : certAlias + "-" + index, cert);
                    index++;
                }
            } finally {
                bis.close();
            }
        } catch (Exception ex){
            Log.e(TAG, "loadCustomKeystore Exception: ", ex);
        }
    }

    // On a TLS error the request is retried once with the fallback client
    public static void executeWithFallback(OkHttpClient client, OkHttpClient fallbackClient, Request request, FallbackCallback callback) {
        // A null client returns without ever calling the callback.
        if (client == null) return;
        callback.setRequest(request);
        callback.setClient(client);
        callback.setFallbackClient(fallbackClient);

        try {
            client.newCall(request).enqueue(callback);
        } catch (Exception e) {
            SPLog.e(TAG, "Exception: ", e);
            if (e instanceof GeneralSecurityException || e instanceof SSLException){
                SPLog.d(TAG, "Fallback request url: " + request.url().toString());
                // The retry passes null as its own fallback, so recursion stops after one extra
                // attempt through the client == null return.
                executeWithFallback(fallbackClient, null, request, callback);
            } else {
                // Other exceptions are reported to the callback and then rethrown to the caller.
                callback.onRequestFailure(e);
                throw e;
            }
        }
    }

}
