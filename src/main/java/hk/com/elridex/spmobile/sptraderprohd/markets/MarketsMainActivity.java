/*
 * Screen with a tab bar that switches between a market quote list, an account opening page and an
 * about-us page, with an ad banner above and a language selector fragment. currentTab holds the
 * selection; each show method sets it and calls updateTabVisibility to swap containers and tab
 * images, and the two web tabs then load their resolved address. A language picked in
 * BrokerHomeFragment, or reported by a web view, reaches applyLanguage, which saves it, reloads
 * the ad, redraws the tabs and informs the watch list. Each onResume rereads the preferred
 * language and repeats the ad load and tab refresh.
 */
package hk.com.elridex.spmobile.sptraderprohd.markets;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.ImageView;

import com.bsgroup.android.elridex.bssptraderprohd.R;

import hk.com.elridex.spapi.common.Language;
import hk.com.elridex.spapi.common.WebId;
import hk.com.elridex.spapi.profile.web.WebLinkHelper;
import hk.com.elridex.spapi.util.SPLog;
import hk.com.elridex.spmobile.sptraderprohd.auth.EncryptedCredentials;
import hk.com.elridex.spmobile.sptraderprohd.common.FileChooserActivity;
import hk.com.elridex.spmobile.sptraderprohd.common.PermissionMode;
import hk.com.elridex.spmobile.sptraderprohd.common.SPWebViewFragment;
import hk.com.elridex.spmobile.sptraderprohd.common.StreamMode;
import hk.com.elridex.spmobile.sptraderprohd.util.UiHelper;
import hk.com.elridex.spmobile.sptraderprohd.watchlist.MarketGenericWatchListFragment;

import okhttp3.HttpUrl;

import org.apache.commons.lang3.StringUtils;

public class MarketsMainActivity extends FileChooserActivity implements LanguageChangeListener {
    private View loginContainer, quoteContainer, accountOpeningContainer, aboutUsContainer, adWebViewContainer, tabBarView,
            marketOverviewContainer, aboutUsWebViewContainer, accountOpeningWebViewContainer;
    private ImageView quoteTabImage, loginTabImage, accountOpeningTabImage, aboutUsTabImage;
    /**
     * Starts on QUOTE, so the first refresh after onResume shows the market overview.
     */
    private Tab currentTab = Tab.QUOTE;
    private SPWebViewFragment adFragment, accountOpeningFragment, aboutUsFragment;
    private MarketGenericWatchListFragment watchListFragment;
    private BrokerHomeFragment brokerHomeFragment;

    /**
     * On a web tab, back steps through that page's history and does nothing once the history is
     * empty, keeping the user on the tab. Only the quote tab, or any other value, closes the
     * screen through finishAffinity, which also ends activities below it in the task that share
     * its affinity.
     */
    @Override
    public void onBackPressed() {
        switch (currentTab) {
        case ACCOUNT_OPENING:
            if (accountOpeningFragment.hasBackHistory()) {
                accountOpeningFragment.navigateBack();
            }
            break;

        case ABOUT_US:
            if (aboutUsFragment.hasBackHistory()) {
                aboutUsFragment.navigateBack();
            }
            break;

        case QUOTE:
        default:
            finishAffinity();
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_markets_main);

        adWebViewContainer = findViewById(R.id.adWebViewContainer);
        quoteContainer = findViewById(R.id.quoteContainer);
        loginContainer = findViewById(R.id.loginContainer);
        accountOpeningContainer = findViewById(R.id.accountOpeningContainer);
        aboutUsContainer = findViewById(R.id.aboutUsContainer);
        quoteTabImage = (ImageView) findViewById(R.id.imageViewQuote);
        loginTabImage = (ImageView) findViewById(R.id.imageViewLogin);
        accountOpeningTabImage = (ImageView) findViewById(R.id.imageViewAccountOpening);
        aboutUsTabImage = (ImageView) findViewById(R.id.imageViewAboutUs);
        tabBarView = findViewById(R.id.tabBarView);

        // Registering this activity lets a language chosen in the fragment's popup reach
        // applyLanguage through onLanguageChanged.
        brokerHomeFragment = (BrokerHomeFragment) getSupportFragmentManager().findFragmentById(R.id.brokerHomeFragment);
        brokerHomeFragment.setLanguageChangeListener(this);

        // The watch list is set to no permission mode, snapshot streaming and the generic markets
        // catalog web id right after lookup.
        watchListFragment = (MarketGenericWatchListFragment) getSupportFragmentManager().findFragmentById(R.id.marketWatchListFragment);
        watchListFragment.setPermissionMode(PermissionMode.NONE);
        watchListFragment.setStreamMode(StreamMode.SNAPSHOT);
        watchListFragment.setWebId(WebId.WEBID_GENERIC_MARKETS_CATALOG);

        aboutUsFragment = (SPWebViewFragment) getSupportFragmentManager().findFragmentById(R.id.aboutUsWebViewFragment);
        aboutUsFragment.setToolbarVisible(false);
        aboutUsFragment.setWebViewListener(this);

        accountOpeningFragment = (SPWebViewFragment) getSupportFragmentManager().findFragmentById(R.id.accountOpeningWebViewFragment);
        accountOpeningFragment.setToolbarVisible(false);
        accountOpeningFragment.setWebViewListener(this);

        marketOverviewContainer = findViewById(R.id.marketOverviewContainer);
        aboutUsWebViewContainer = findViewById(R.id.aboutUsWebViewContainer);
        accountOpeningWebViewContainer = findViewById(R.id.accountOpeningWebViewContainer);

        // The ad fragment also reports to this activity, whose page callbacks are empty, so ad
        // load errors get no handling here.
        adFragment = (SPWebViewFragment) getSupportFragmentManager().findFragmentById(R.id.webViewFragment);
        adFragment.setToolbarVisible(false);
        adFragment.setRetainSession(true);
        adFragment.setWebViewListener(this);

        // Login sets the session's stay-on-login flag and then closes this activity.
        loginContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                apiApplication.getSessionState().setStayOnLogin(true);
                finish();
            }
        });

        accountOpeningContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAccountOpening();
            }
        });

        aboutUsContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAboutUs();
            }
        });

        quoteContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showQuotes();
            }
        });

        // Runs on every global layout pass, hiding the tab bar while the visible window frame is
        // much shorter than the root view.
        final View rootView = findViewById(R.id.rootView);
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                rootView.getWindowVisibleDisplayFrame(r);
                // Example: a root view 1920 pixels tall with a visible frame from top 0 to bottom
                // 1100 gives heightDiff 820, over 400, so the bar is hidden; with the bottom at
                // 1850 the difference is 70 and the bar shows.
                int heightDiff = rootView.getRootView().getHeight() - (r.bottom - r.top);

                if (heightDiff > 400) {
                    // a large difference most likely means the soft keyboard is shown
                    tabBarView.setVisibility(View.GONE);
                } else {
                    tabBarView.setVisibility(View.VISIBLE);
                }
            }
        });

        ViewGroup.LayoutParams layoutParam = adWebViewContainer.getLayoutParams();
        layoutParam.width = UiHelper.getScreenWidth(this);
        // keep the ad banner at a fixed width : height ratio
        layoutParam.height = (int) (layoutParam.width * 0.15592203898050974);
        // The params object was changed in place and setting it again applies the new size. With a
        // 1080-pixel screen width the height is (int)(1080 × 0.15592…) = 168, the cast dropping
        // the fraction.
        adWebViewContainer.setLayoutParams(layoutParam);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
    }

    @Override
    public void onReceiveError(WebView view, int errorCode, String description, Uri failingUrl) {
    }

    /**
     * The work is posted to the handler so it runs after onResume returns; languageId is reloaded
     * from the saved preference before refreshContent so the ad and tab images use it.
     */
    @Override
    public void onResume() {
        super.onResume();
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                languageId = MarketsMainActivity.this.getPreferredLanguage();
                refreshContent();
            }
        });
    }

    @Override
    public void onToggleView(WebView view, boolean currentStateIsHtml) {
    }

    @Override
    public void refreshLabel() {
    }

    /**
     * Routes the web view's language through BrokerHomeFragment, which updates its label and calls
     * back into onLanguageChanged here, so both paths end in applyLanguage.
     */
    @Override
    public void onWebViewChangeLanguage(Language language) {
        brokerHomeFragment.onLanguageChanged(language);
    }

    @Override
    public void showAboutUsTab() {
        showAboutUs();
    }

    @Override
    public void showAccountOpeningTab() {
        showAccountOpening();
    }

    @Override
    public void showQuotesTab() {
        showQuotes();
    }

    @Override
    public void onLanguageChanged(Language language) {
        applyLanguage(language);
    }

    /**
     * Switches the tab before loading, so its container is already visible; the address is
     * resolved for the active profile on each call, so choosing the tab reloads the page every
     * time.
     */
    private void showAccountOpening() {
        currentTab = Tab.ACCOUNT_OPENING;
        updateTabVisibility();

        String url = WebLinkHelper.resolveServiceUrl(apiProxyWrapper, apiApplication.getSessionState().getActiveProfile(), WebId.WEBID_BROKER_ACCOUNT_OPENING, true);
        url = apiApplication.buildWebUrl(url);

        accountOpeningFragment.showUrl(url, true);
    }

    private void showQuotes() {
        currentTab = Tab.QUOTE;
        updateTabVisibility();
    }

    /**
     * languageId is assigned before refreshContent because updateTabImages reads it to pick the
     * image set; the preference is saved so the next onResume restores this language.
     */
    private void applyLanguage(Language language) {
        languageId = language;
        savePreferredLanguage(languageId);
        refreshContent();
        watchListFragment.onLanguageChanged(language);

        apiApplication.getPushManager().updateAnonymousPushTokenIfRequired();
    }

    private void showAboutUs() {
        currentTab = Tab.ABOUT_US;
        updateTabVisibility();

        String url = WebLinkHelper.resolveServiceUrl(apiProxyWrapper, apiApplication.getSessionState().getActiveProfile(), WebId.WEBID_BROKER_ABOUT_US, true);
        url = apiApplication.buildWebUrl(url);
        aboutUsFragment.showUrl(url, true);
    }

    /**
     * Called from onResume and applyLanguage; it reloads the ad banner and reapplies the current
     * tab's containers and images.
     */
    private void refreshContent() {
        loadAd();
        updateTabVisibility();
    }

    /**
     * Builds the banner address from the broker-ad link, adds the device id and, when one is
     * found, a saved user id, then loads it. Being synchronized on the activity keeps two calls
     * from interleaving. Failures inside the try are logged and dropped, and the user key is then
     * not marked seen.
     */
    private synchronized void loadAd() {
        String userKey = apiProxyWrapper.getTradeContext().getUserKey();
        // Read before markSeen below, so the first load for a user key passes false to the
        // fragment and later loads pass true.
        boolean adDisplayed = apiApplication.getSessionState().isSeen(userKey);

        try {
            String url = WebLinkHelper.resolveServiceUrl(apiProxyWrapper, apiApplication.getSessionState().getActiveProfile(), WebId.WEBID_BROKER_AD, true);
            url = apiApplication.buildWebUrl(url);
            HttpUrl httpUrl = HttpUrl.parse(url);
            // HttpUrl.parse returns null for an address that is not a well-formed http or https
            // URL; the method then leaves without loading and without marking the key seen.
            if (httpUrl == null) {
                return;
            }

            HttpUrl.Builder httpUrlBuilder = httpUrl.newBuilder();

            // append the autoSaveUserId parameter
            String legacyProp = apiApplication.getPreferenceKey("AutoSaveUserId-");
            // The plainly stored id is tried first; only when it is missing or empty is the
            // encrypted copy decrypted with its stored IV.
            String autoSaveUserId = apiApplication.getPreferenceStore().getString(legacyProp, null);

            if (StringUtils.isEmpty(autoSaveUserId)) {
                String savedKey = apiApplication.buildKey("EncryptedAutoSaveUserId-");
                String savedIv = apiApplication.buildKey("EncryptedAutoSaveUserIdIV-");
                String encryptedUserId = apiApplication.getPreferenceStore().getString(savedKey, null);
                String userIdIv = apiApplication.getPreferenceStore().getString(savedIv, null);

                EncryptedCredentials encryptedCredentials = new EncryptedCredentials(encryptedUserId, userIdIv);
                autoSaveUserId = apiApplication.getLoginCryptoManager().decrypt(savedKey, encryptedCredentials);
            }

            httpUrlBuilder.addQueryParameter("adDeviceId", apiApplication.getAdDeviceId());

            // user_id is added only when a non-empty id was found, while adDeviceId is added on
            // every load that gets this far.
            if (StringUtils.isNotEmpty(autoSaveUserId)) {
                httpUrlBuilder.addQueryParameter("user_id", autoSaveUserId);
            }

            String urlString = httpUrlBuilder.build().toString();
            SPLog.d(LOG_TAG, "ad url: " + urlString);

            adFragment.setAdDisplayed(adDisplayed);
            adFragment.showUrl(urlString, true);

            // Marked only after showUrl returns, so an early return or an exception leaves the key
            // unseen.
            apiApplication.getSessionState().markSeen(userKey);
        } catch (Exception e) {
            SPLog.e(LOG_TAG, "Exception: ", e);
        }
    }

    /**
     * Picks the tab image set for languageId and highlights the current tab's image; the login tab
     * gets only the language's trades image, with no selected state.
     */
    private void updateTabImages() {
        // These locals shadow the fields; each language branch assigns them and they are applied
        // after the switch.
        ImageView loginTabImage;
        int loginTabImageId;

        switch (languageId) {
        case ENG:
            switch (currentTab) {
            case ACCOUNT_OPENING:
                accountOpeningTabImage.setImageResource(R.drawable.btn_accopen_selected_en);
                aboutUsTabImage.setImageResource(R.drawable.btn_about_en);
                quoteTabImage.setImageResource(R.drawable.btn_quotes_en);
                break;
            case ABOUT_US:
                accountOpeningTabImage.setImageResource(R.drawable.btn_accopen_en);
                aboutUsTabImage.setImageResource(R.drawable.btn_about_selected_en);
                quoteTabImage.setImageResource(R.drawable.btn_quotes_en);
                break;
            case QUOTE:
                accountOpeningTabImage.setImageResource(R.drawable.btn_accopen_en);
                aboutUsTabImage.setImageResource(R.drawable.btn_about_en);
                quoteTabImage.setImageResource(R.drawable.btn_quotes_selected_en);
                break;
            }
            loginTabImage = this.loginTabImage;
            loginTabImageId = R.drawable.btn_trades_en;
            break;

        case TCHI:
            switch (currentTab) {
            case ACCOUNT_OPENING:
                accountOpeningTabImage.setImageResource(R.drawable.btn_accopen_selected_zh_hk);
                aboutUsTabImage.setImageResource(R.drawable.btn_about_zh_hk);
                quoteTabImage.setImageResource(R.drawable.btn_quotes_zh_hk);
                break;
            case ABOUT_US:
                accountOpeningTabImage.setImageResource(R.drawable.btn_accopen_zh_hk);
                aboutUsTabImage.setImageResource(R.drawable.btn_about_selected_zh_hk);
                quoteTabImage.setImageResource(R.drawable.btn_quotes_zh_hk);
                break;
            case QUOTE:
                accountOpeningTabImage.setImageResource(R.drawable.btn_accopen_zh_hk);
                aboutUsTabImage.setImageResource(R.drawable.btn_about_zh_hk);
                quoteTabImage.setImageResource(R.drawable.btn_quotes_selected_zh_hk);
                break;
            }
            loginTabImage = this.loginTabImage;
            loginTabImageId = R.drawable.btn_trades_zh_hk;
            break;

        case SCHI:
            switch (currentTab) {
            case ACCOUNT_OPENING:
                accountOpeningTabImage.setImageResource(R.drawable.btn_accopen_selected_zh_cn);
                aboutUsTabImage.setImageResource(R.drawable.btn_about_zh_cn);
                quoteTabImage.setImageResource(R.drawable.btn_quotes_zh_cn);
                break;
            case ABOUT_US:
                accountOpeningTabImage.setImageResource(R.drawable.btn_accopen_zh_cn);
                aboutUsTabImage.setImageResource(R.drawable.btn_about_selected_zh_cn);
                quoteTabImage.setImageResource(R.drawable.btn_quotes_zh_cn);
                break;
            case QUOTE:
                accountOpeningTabImage.setImageResource(R.drawable.btn_accopen_zh_cn);
                aboutUsTabImage.setImageResource(R.drawable.btn_about_zh_cn);
                quoteTabImage.setImageResource(R.drawable.btn_quotes_selected_zh_cn);
                break;
            }
            loginTabImage = this.loginTabImage;
            loginTabImageId = R.drawable.btn_trades_zh_cn;
            break;

        // Any other language returns here, leaving every tab image unchanged.
        default:
            return;
        }

        loginTabImage.setImageResource(loginTabImageId);
    }

    /**
     * Shows exactly one of the three content containers for currentTab, then redraws the tab
     * images to match.
     */
    private void updateTabVisibility() {
        switch (currentTab) {
        case ACCOUNT_OPENING:
            accountOpeningWebViewContainer.setVisibility(View.VISIBLE);
            aboutUsWebViewContainer.setVisibility(View.GONE);
            marketOverviewContainer.setVisibility(View.GONE);
            // Runs on every call with ACCOUNT_OPENING, including each refreshContent from onResume
            // or a language change while that tab is open.
            apiApplication.onAccountOpeningShown(this);
            break;

        case ABOUT_US:
            accountOpeningWebViewContainer.setVisibility(View.GONE);
            aboutUsWebViewContainer.setVisibility(View.VISIBLE);
            marketOverviewContainer.setVisibility(View.GONE);
            break;

        case QUOTE:
            accountOpeningWebViewContainer.setVisibility(View.GONE);
            aboutUsWebViewContainer.setVisibility(View.GONE);
            marketOverviewContainer.setVisibility(View.VISIBLE);
            break;
        }

        updateTabImages();
    }

    /**
     * The three tabs that keep the user on this screen; the login tab finishes the activity
     * instead and has no value here.
     */
    enum Tab {
        ACCOUNT_OPENING, QUOTE, ABOUT_US
    }
}
