/*
 * Shows the disclaimer page in a WebView, with an OK button that finishes spActivity. The fragment
 * registers itself as the page listener of an SPWebViewClient, so page start and finish callbacks
 * show and hide the progress bar. The other WebViewListener callbacks do nothing. The URL is built
 * and loaded again on every resume.
 */
package hk.com.elridex.spmobile.sptraderprohd;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import com.bsgroup.android.elridex.bssptraderprohd.R;

import hk.com.elridex.spapi.common.Language;
import hk.com.elridex.spapi.util.SPLog;
import hk.com.elridex.spmobile.sptraderprohd.common.BaseFragment;
import hk.com.elridex.spmobile.sptraderprohd.common.SPWebViewClient;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextKey;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextRegistry;
import hk.com.elridex.spmobile.sptraderprohd.callbacks.WebViewListener;
import hk.com.elridex.spmobile.sptraderprohd.util.UiHelper;

public class DisclaimerFragment extends BaseFragment implements WebViewListener {

    private View progressBar;
    private WebView webView;
    private Button acceptButton;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // This runs after onCreateView has assigned webView. Because the fragment is the client's
        // page listener, onPageStarted and onPageFinished come back here.
        SPWebViewClient spWebViewClient = new SPWebViewClient(getSpActivity());
        spWebViewClient.setPageListener(this);
        spWebViewClient.setActivity(getSpActivity());


        webView.setWebViewClient(spWebViewClient);
        webView.getSettings().setJavaScriptEnabled(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_disclaimer, container, false);

        // The progress bar is only toggled by the page callbacks, not by loading errors, since
        // onReceiveError is empty.
        progressBar = rootView.findViewById(R.id.progressBar);
        acceptButton = rootView.findViewById(R.id.buttonAccept);
        acceptButton.setBackgroundColor(UiHelper.colorBlue700);
        acceptButton.setTextColor(Color.WHITE);

        webView = rootView.findViewById(R.id.webView);
        acceptButton.setOnClickListener(new AcceptClickListener());

        return rootView;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        progressBar.setVisibility(View.GONE);

    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onReceiveError(WebView view, int errorCode, String description, Uri failingUrl) {

    }

    @Override
    public void onResume() {
        super.onResume();

        try {
            // Any exception while building the URL or loading it is logged, and the WebView is
            // left as it was.
            String targetUrl = UiHelper.buildDisclaimerUrl(apiApplication, apiProxyWrapper, true);
            SPLog.d(LOG_TAG, "webview url: " + targetUrl);
            // The page loads on every resume, so returning to the screen reloads it and shows the
            // progress bar again.
            webView.loadUrl(targetUrl);
        } catch (Exception e) {
            Log.e(LOG_TAG, "Exception, ", e);
        }
    }

    @Override
    public void onToggleView(WebView view, boolean isNewWindow) {

    }

    @Override
    public void onWebViewChangeLanguage(Language language) {

    }

    @Override
    public void refreshLabel() {
        super.refreshLabel();
        // The button text comes from TextRegistry for the current languageId. acceptButton is
        // assigned in onCreateView, so this needs the view to exist.
        acceptButton.setText(TextRegistry.getText(languageId, TextKey.LABEL_OK));
    }

    @Override
    public void showAboutUsTab() {

    }

    @Override
    public void showAccountOpeningTab() {

    }

    @Override
    public void showQuotesTab() {

    }

    class AcceptClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // Accepting only finishes spActivity; this click stores nothing.
            spActivity.finish();
        }
    }
}
