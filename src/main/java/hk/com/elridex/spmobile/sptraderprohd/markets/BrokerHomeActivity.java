/*
 * Shows the broker home page in an embedded web view and swaps to an error panel when no address
 * is configured or the page fails to load. The activity registers itself as the web view
 * fragment's listener, and of the page callbacks only onReceiveError does any work. onCreate wires
 * the views and starts with the home container visible, and every onResume refreshes the localized
 * labels and reloads the page. The trade button and the back key both end this screen; the trade
 * button first sets the session's stay-on-login flag.
 */
package hk.com.elridex.spmobile.sptraderprohd.markets;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bsgroup.android.elridex.bssptraderprohd.R;

import hk.com.elridex.spapi.common.Language;
import hk.com.elridex.spapi.common.WebId;
import hk.com.elridex.spapi.profile.web.WebLinkHelper;
import hk.com.elridex.spmobile.sptraderprohd.common.FileChooserActivity;
import hk.com.elridex.spmobile.sptraderprohd.common.SPWebViewFragment;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextKey;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextRegistry;
import hk.com.elridex.spmobile.sptraderprohd.util.UiHelper;

import org.apache.commons.lang3.StringUtils;

public class BrokerHomeActivity extends FileChooserActivity {
    private Button tradeButton;
    private ImageView refreshImageView;
    private TextView errorTextView;
    private View brokerHomeContainer, errorPageContainer;
    private View refreshButtonView;
    /**
     * Web view fragment taken from the layout; its toolbar is hidden and its page events come back
     * to this activity.
     */
    private SPWebViewFragment homeFragment;

    /**
     * Resolves the broker-home address for the session's active profile and loads it. An empty
     * result, null included as StringUtils.isEmpty treats it, shows the error panel and skips the
     * load. A successful call does not switch the containers back, so after an error the home view
     * returns only through the refresh button or a new onCreate.
     */
    private void loadHomePage() {
        String url = WebLinkHelper.resolveServiceUrl(apiProxyWrapper, apiApplication.getSessionState().getActiveProfile(), WebId.WEBID_BROKER_HOME, true);

        if (StringUtils.isEmpty(url)) {
            brokerHomeContainer.setVisibility(View.GONE);
            errorPageContainer.setVisibility(View.VISIBLE);
            return;
        }
        // buildWebUrl is applied only after the emptiness check, so it never receives an empty
        // address.
        url = apiApplication.buildWebUrl(url);

        homeFragment.showUrl(url, true);
    }

    /**
     * finishAffinity closes this activity together with the activities below it in the task that
     * share its affinity, instead of returning to them.
     */
    @Override
    public void onBackPressed() {
        finishAffinity();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_broker_home);

        homeFragment = (SPWebViewFragment) getSupportFragmentManager().findFragmentById(R.id.brokerHomeFragment);
        homeFragment.setToolbarVisible(false);
        homeFragment.setWebViewListener(this);

        brokerHomeContainer = findViewById(R.id.brokerHomeContainer);
        errorPageContainer = findViewById(R.id.errorPageContainer);
        errorTextView = (TextView) findViewById(R.id.textViewError);
        refreshImageView = (ImageView) findViewById(R.id.imageViewRefresh);
        refreshButtonView = findViewById(R.id.refreshButtonView);
        tradeButton = (Button) findViewById(R.id.buttonTrade);
        tradeButton.setTextColor(Color.WHITE);
        tradeButton.setBackgroundColor(UiHelper.colorBlue700);

        brokerHomeContainer.setVisibility(View.VISIBLE);
        errorPageContainer.setVisibility(View.GONE);

        tradeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is set on the shared session state before finish, so it is already in
                // place when this screen closes.
                apiApplication.getSessionState().setStayOnLogin(true);
                finish();
            }
        });

        refreshButtonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restores the home view before reloading; if the load fails again, loadHomePage
                // or onReceiveError switches back to the error panel.
                brokerHomeContainer.setVisibility(View.VISIBLE);
                errorPageContainer.setVisibility(View.GONE);
                loadHomePage();
            }
        });
    }

    @Override
    public void onPageFinished(WebView view, String url){
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
    }

    /**
     * Any load error from the fragment hides the web content and shows the error panel, whatever
     * the error code or URL.
     */
    @Override
    public void onReceiveError(WebView view, int errorCode, String description, Uri failingUrl) {
        brokerHomeContainer.setVisibility(View.GONE);
        errorPageContainer.setVisibility(View.VISIBLE);
    }

    /**
     * refreshLabel runs first so the error text is already in the current language if loadHomePage
     * switches to the error panel.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshLabel();
        loadHomePage();
    }

    @Override
    public void onToggleView(WebView view, boolean toggleToHtmlView) {
    }

    @Override
    public void onWebViewChangeLanguage(Language language) {
    }

    @Override
    public void refreshLabel() {
        errorTextView.setText(TextRegistry.getText(languageId, TextKey.ERROR_LOADING_BROKER_HOME));
        tradeButton.setText(TextRegistry.getText(languageId, TextKey.JUMP_TO_TRADE));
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
}
