/*
 * The page events pass the WebView itself, so one listener can serve several views and tell them
 * apart; the language and tab calls carry no view.
 */
package hk.com.elridex.spmobile.sptraderprohd.callbacks;

import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;

import hk.com.elridex.spapi.common.Language;

/**
 * Told of a web view's page loads, errors, toggling, language and tab requests.
 */
public interface WebViewListener {
    void onPageStarted(WebView webView, String url, Bitmap favicon);

    void onPageFinished(WebView webView, String url);

    /**
     * failingUri is a Uri, not the url string that the other page events pass.
     */
    void onReceiveError(WebView webView, int errorCode, String description, Uri failingUri);

    void onToggleView(WebView webView, boolean expanded);

    void onWebViewChangeLanguage(Language language);

    void showQuotesTab();

    void showAboutUsTab();

    void showAccountOpeningTab();
}
