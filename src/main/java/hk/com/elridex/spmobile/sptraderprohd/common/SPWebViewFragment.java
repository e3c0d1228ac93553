/*
 * Hosts a WebView page that drives native screens of the trading app. The SPWebViewClient built in
 * onActivityCreated reports page start, finish and errors back here and passes parsed link
 * parameters to onMapChanged. onMapChanged drops stale or repeated timestamps, maps actionCode to
 * a WebAction, opens the matching screen or calls the API wrapper, and reports results to the page
 * through runJsCallback. A toolbar of back, forward, refresh and toggle buttons and optional edge
 * swipes move through the history, and updateButtons keeps the toolbar in step. gestureEnabled and
 * retainSession are read only while the view is built, so their setters must run before
 * onCreateView.
 */
package hk.com.elridex.spmobile.sptraderprohd.common;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.bsgroup.android.elridex.bssptraderprohd.R;

import hk.com.elridex.spapi.common.Language;
import hk.com.elridex.spapi.profile.web.WebLinkHelper;
import hk.com.elridex.spapi.util.SPLog;
import hk.com.elridex.spcore.spmessage.tserver.account.AccountLoginReplyMessage;
import hk.com.elridex.spmobile.sptraderprohd.constant.WebAction;
import hk.com.elridex.spmobile.sptraderprohd.callbacks.MapListener;
import hk.com.elridex.spmobile.sptraderprohd.callbacks.WebViewListener;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextKey;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextRegistry;
import hk.com.elridex.spmobile.sptraderprohd.util.UiHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Map;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;

public class SPWebViewFragment extends BaseFragment implements MapListener, WebViewListener {

    /**
     * Maps horizontal swipes to history moves: a left swipe goes back and a right swipe goes
     * forward, and the slide animation plays only when the move actually happened.
     */
    class SwipeGestureListener extends HorizontalSwipeListener {
        private BaseActivity context;

        public SwipeGestureListener(BaseActivity ac) {
            this.context = ac;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            return super.onSingleTapUp(event);
        }

        @Override
        public void onSwipeLeft() {
            if (navigateBack()) {
                Animation animation = AnimationUtils.loadAnimation(this.context, R.anim.right_swipe);
                SPWebViewFragment.this.webView.startAnimation(animation);
            }
        }

        @Override
        public void onSwipeRight() {
            if (navigateForward()) {
                Animation animation = AnimationUtils.loadAnimation(this.context, R.anim.left_swipe);
                SPWebViewFragment.this.webView.startAnimation(animation);
            }
        }
    }

    // Touches near the left or right edge go to the swipe gesture detector
    class WebViewTouchListener
            implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int eventaction = event.getAction();
            int X = (int) event.getX();
            int Y = (int) event.getY();
            double navigationWidth = 40.0D;
            double heightThreshold = v.getWidth() - navigationWidth;
            boolean processed = false;
            switch (eventaction) {
                case (MotionEvent.ACTION_DOWN):
                    if (X > navigationWidth && X < heightThreshold) {
                        processed = false;
                        return processed;
                    } else {
                        return SPWebViewFragment.this.gestureDetector.onTouchEvent(event);
                    }
                // Every event other than the initial press is always offered to the gesture
                // detector, wherever it lands.
                default:
                    processed = SPWebViewFragment.this.gestureDetector.onTouchEvent(event);
                    break;
            }
            return processed;
        }
    }

    /**
     * Routes toolbar clicks by the Integer tag set in onCreateView: 100 back, 101 forward, 102
     * refresh and 103 toggle. Views without a tag, or with a tag of another type, are ignored.
     */
    class ToolbarClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            Object tag = view.getTag();
            if (tag == null) {
                return;
            }
            if (!(tag instanceof Integer)) {
                return;
            }
            int customAttr = ((Integer) tag).intValue();
            switch (customAttr) {
                case (100): {
                    navigateBack();
                    break;
                }
                case (101): {
                    navigateForward();
                    break;
                }
                case (102): {
                    // refresh
                    webView.reload();
                    break;
                }
                case (103): {
                    // Flips the expanded state, swaps the icon to compress or expand, and forwards
                    // the new state to webViewListener if one is set.
                    toggleViewExpanded = !toggleViewExpanded;
                    if (true == toggleViewExpanded) {
                        toggleViewImage.setImageResource(R.drawable.compress);
                    } else {
                        toggleViewImage.setImageResource(R.drawable.expand);
                    }
                    if (webViewListener != null) {
                        webViewListener.onToggleView(webView, toggleViewExpanded);
                    }
                    break;
                }
                default:
                    break;
            }
            // Runs after every handled click so the enabled state and alpha of back and forward
            // follow the history. onPageFinished refreshes them again once the load completes.
            updateButtons();
        }
    }

    private View backContainer;
    private ImageView backImage;
    private View forwardContainer;
    private ImageView forwardImage;
    private View refreshContainer;
    private ImageView refreshImage;

    private View toggleViewContainer;
    private View toolbarContainer;
    /**
     * Toolbar visibility and toggle-button visibility are applied each time updateButtons runs. By
     * default the toolbar shows and the toggle button is hidden.
     */
    private boolean toolbarVisible = true;
    private boolean toggleViewVisible;
    private ImageView toggleViewImage;
    private boolean toggleViewExpanded = false;
    private View progressBar;
    private WebView webView;

    private ToolbarClickListener clickListener;

    private WebViewListener webViewListener;

    /**
     * Stays false until a page other than about:blank finishes loading. Until then showUrl loads
     * even when not forced.
     */
    private boolean pageLoaded = false;

    /**
     * Newest action timestamp accepted by onMapChanged; it starts at 0.
     */
    private long lastTimestamp;

    /**
     * Receives the result of a switchAccount call. It is added to apiProxyWrapper only when
     * SWITCH_ACC is handled, and removed in onPause.
     */
    private WebViewAccountListener proxyListener;

    private boolean gestureEnabled = false;
    private GestureDetector gestureDetector;

    /**
     * Passed to SPWebViewClient.setHttpOnly in onActivityCreated.
     */
    private boolean retainSession = false;
    private boolean finishOnClose = false;
    /**
     * Set by setAdDisplayed. While true, SHOW_WEBAD is ignored; the next ACTION_UP touch on the
     * WebView clears it.
     */
    private boolean adDisplayed = false;

    private View closeButtonView;
    private ImageView closeButtonImage;
    private View settingView;
    /**
     * Key under which the setting check box stores its inverted state. It is taken from the
     * SettingConfigKey intent extra and stays null without it.
     */
    private String settingConfigKey;
    private CheckBox settingCheckBox;

    public WebView getWebView() {
        return this.webView;
    }

    /**
     * Accepts a timestamp only if it is not older than lastTimestamp, and stores it when accepted.
     * With lastTimestamp 100, a value of 150 returns true and stores 150, 90 returns false, and
     * 100 returns false as a repeat. A value of 0 passes while lastTimestamp is still 0, and
     * negative values then fail.
     */
    private boolean isNewerTimestamp(long oldTimestamp) {
        if ((oldTimestamp <= 0L) || (oldTimestamp != this.lastTimestamp)) {
            if (this.lastTimestamp > oldTimestamp) {
                return false;
            } else {
                this.lastTimestamp = oldTimestamp;
                return true;
            }
        }
        return false;
    }

    /**
     * Reports a switch-account reply to the page under the SWITCH_ACC code. Return code 0 sends
     * result 0 and opens the quote and add-order screen; any other code sends -102 with the
     * server's error message.
     */
    public void handleAccountLogin(AccountLoginReplyMessage message) {
        if (message.getReturnCode() == 0) {
            runJsCallback(WebAction.SWITCH_ACC.getCode(), 0, "");
            UiHelper.startQuoteAddOrder(getActivity(), true);
        } else {
            runJsCallback(WebAction.SWITCH_ACC.getCode(), -102, message.getErrorMessage());
        }
    }

    public boolean hasBackHistory() {
        return this.webView.canGoBack();
    }

    /**
     * Moves back one page if the history allows it, and returns whether it moved. The swipe
     * listener uses the result to decide whether to animate.
     */
    public boolean navigateBack() {
        boolean bReturn = this.webView.canGoBack();
        if (bReturn) {
            this.webView.goBack();
        }
        return bReturn;
    }

    private boolean navigateForward() {
        boolean bReturn = this.webView.canGoForward();
        if (bReturn) {
            this.webView.goForward();
        }
        return bReturn;
    }

    @Override
    public void onMapChanged(Map<String, String> params) {
        // Requests without actionCode are ignored before the timestamp is checked, so they never
        // move lastTimestamp forward.
        String actionCode = params.get("actionCode");
        if (StringUtils.isEmpty(actionCode)) {
            return;
        }
        try {
            String timestampStr = params.get("timestamp");
            // A missing or non-numeric timestamp throws here and the whole request is dropped
            // after logging.
            long timestamp = Long.valueOf(timestampStr).longValue();
            if (!isNewerTimestamp(timestamp)) {
                return;
            }
        } catch (Exception e) {
            SPLog.e(LOG_TAG, "Exception", e);
            return;
        }
        WebAction controllerAction;
        try {
            // Action codes that are not WebAction constant names are ignored silently.
            controllerAction = WebAction.valueOf(actionCode);
        } catch (IllegalArgumentException e) {
            return;
        }
        if (controllerAction == null) {
            return;
        }
        String productCode = params.get("productCode");
        // Default quote quantity, kept when qty is missing or not an integer.
        int count = 1;
        // Nearly every case returns straight away. Only ADD_WATCHLIST and REMOVE_WATCHLIST break
        // out and reach the success callback at the end.
        switch (controllerAction) {
            case SHOW_NOTIFICATION:
                UiHelper.openInbox(getActivity(), false);
                return;
            case SHOW_CONNECTIONS:
                UiHelper.openConnectionsStatus(getActivity());
                return;
            case SHOW_PRODUCT_SEARCH:
                UiHelper.openProductSearch(getActivity());
                return;
            case SHOW_CHANGE_PWD:
                UiHelper.openChangePassword(getActivity());
                return;
            case SHOW_OPTIONS_MASTER:
                // Opens the options screen only when either options flag is set on the login;
                // otherwise the action does nothing.
                if (this.apiProxyWrapper.getLoginInfo().isOptionsEnabled() || this.apiProxyWrapper.getLoginInfo().isOptionsMasterEnabled()) {
                    UiHelper.openOptionsMasterDefault(getActivity());
                }
                return;
            case SHOW_WATCHLIST:
                UiHelper.startQuoteAddOrder(getSpActivity(), true);
                return;
            case SHOW_MARKETS:
                UiHelper.openMarkets(getSpActivity());
                return;
            case CHANGE_LANG:
                String languageCode = params.get("langCode");
                if (StringUtils.isEmpty(languageCode)) {
                    return;
                }
                Language newLang = WebLinkHelper.parseLanguage(languageCode);
                // The new language goes to the API wrapper, the saved preference and the listener,
                // in that order.
                this.apiProxyWrapper.setLanguage(newLang);
                getSpActivity().savePreferredLanguage(newLang);
                if (this.webViewListener != null) {
                    this.webViewListener.onWebViewChangeLanguage(newLang);
                }
                return;
            case SHOW_WEBAD:
                if (this.adDisplayed) {
                    return;
                }
                // The ad URL arrives URL-encoded and is decoded as UTF-8 before the auto-login
                // page opens. An empty URL or a decoding failure ends the action with no page
                // opened.
                String url = params.get("adUrl");
                if (StringUtils.isNotEmpty(url)) {
                    try {
                        UiHelper.openAutoLoginWebPage(spActivity, apiProxyWrapper, apiApplication, URLDecoder.decode(url, "UTF-8"));
                        return;
                    } catch (UnsupportedEncodingException ex) {
                        SPLog.e(LOG_TAG, "Exception:", ex);
                    }
                }
                return;
            case CLOSE_WEB:
                if (this.finishOnClose)
                    getActivity().finish();
                return;
            case SHOW_POSITIONS:
                UiHelper.openPositions(getActivity());
                return;
            case SHOW_TRADES:
                UiHelper.openTrades(getActivity());
                return;
            case SHOW_ORDERS:
                UiHelper.openOrders(getActivity());
                return;
            case SELECT_PROD:
                UiHelper.startQuoteAddOrder(getActivity(), productCode, true);
                return;
            case SHOW_ACCINFO:
                UiHelper.openAccountInfo(getActivity());
                return;
            case SWITCH_ACC:
                // Non-AE logins get an immediate -102 callback with a localized message. Otherwise
                // the listener must be registered before switchAccount so the reply is not missed,
                // and the page's answer comes later through handleAccountLogin.
                if (!this.apiProxyWrapper.getLoginInfo().isAELogin()) {
                    runJsCallback(controllerAction.getCode(), -102, TextRegistry.getText(languageId, TextKey.NON_AE_LOGIN));
                    return;
                }
                String accountNo = params.get("accNo");
                if (StringUtils.isEmpty(accountNo)) {
                    return;
                }
                this.apiProxyWrapper.addListener(this.proxyListener);
                this.apiProxyWrapper.switchAccount(accountNo);
                return;
            case SHOW_MAIN:
                UiHelper.startQuoteAddOrder(getActivity(), true);
                return;
            case SHOW_PRODUCT_INFO:
                UiHelper.showProductInfo(this.spActivity, this.apiProxyWrapper, this.apiApplication, productCode);
                return;
            case SHOW_CHART:
                UiHelper.openIxveVio(getSpActivity(), productCode);
                return;
            case QUOTE_REQ:
                String qty = params.get("qty");
                try {
                    count = Integer.valueOf(qty);
                } catch (Exception e) {
                }
                this.apiProxyWrapper.requestQuote(productCode, count, '\0');
                return;
            case SHOW_ACC_SEARCH:
                UiHelper.openAccountSearch(getActivity());
                return;
            case ADD_WATCHLIST:
                // Both watch list actions use list 1 and fall through to report success to the
                // page.
                this.apiApplication.getWatchListManager().addItem(1, productCode);
                break;
            case REMOVE_WATCHLIST:
                this.apiApplication.getWatchListManager().removeItem(1, productCode);
                break;
            case SHOW_SWITCH_SYS:
                if (this.apiProxyWrapper.getLoginInfo().isFunctionEnabled(162)) {
                    UiHelper.openSwitchSystem(getActivity());
                    return;
                }
                return;
            case GOTO_QUOTES:
                if (this.webViewListener != null) {
                    this.webViewListener.showQuotesTab();
                }
                return;
            case GOTO_ACCOUNT_OPENING:
                if (this.webViewListener != null) {
                    this.webViewListener.showAccountOpeningTab();
                }
                return;
            case GOTO_ABOUT_US:
                if (this.webViewListener != null) {
                    this.webViewListener.showAboutUsTab();
                }
                return;
            case LOGOUT_AND_SWITCH:
                // Both systemId and userId are required. When they are present they are stored in
                // session state and login settings before the current-login check, so they are
                // recorded even when the switch is then refused.
                String systemProfileId = params.get("systemId");
                String tradeAccountId = params.get("userId");
                if (StringUtils.isEmpty(systemProfileId) || StringUtils.isEmpty(tradeAccountId)) {
                    return;
                }
                String spauth = params.get("spauth");
                FragmentActivity activity = getActivity();
                this.apiApplication.getSessionState().setLastOrderId(systemProfileId);
                this.apiApplication.getLoginSettings().setUserId(tradeAccountId);
                // Only the exact value "1" stores the spauth scheme action and the full rebuilt
                // query string as the session token.
                if (StringUtils.equals(spauth, "1")) {
                    this.apiApplication.getSessionState().setSchemeAction("spauth");
                    this.apiApplication.getSessionState().setSessionToken(WebLinkHelper.buildQueryString(params));
                }
                try {
                    String currentSystemId = this.apiApplication.getSessionState().getActiveProfile().getLinkedSystemProfile().getSystemId();
                    String currentUserId = this.apiProxyWrapper.getLoginInfo().getUserId();
                    // Asking to switch to the system and user already logged in shows a notice
                    // instead of a confirmation. If looking up the current ids throws, the
                    // exception is ignored and the confirmation is shown.
                    if (StringUtils.equals(systemProfileId, currentSystemId) && StringUtils.equals(tradeAccountId, currentUserId)) {
                        UiHelper.showMessage(activity, languageId, TextRegistry.getText(languageId, TextKey.SWITCH_SYSTEM_ALREADY_LOGIN));
                        return;
                    }
                } catch (Exception ex) {

                }
                getSpActivity().showLogoutAndSwitchConfirmation(params);
                return;
            default:
                return;
        }
        runJsCallback(controllerAction.getCode(), 0, "");

    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        SPLog.d(LOG_TAG, "onPageFinished url: " + url);
        this.progressBar.setVisibility(View.GONE);
        // The progress bar is hidden even for about:blank, but a blank page neither marks the
        // fragment loaded nor updates buttons or listeners.
        if ("about:blank".equals(url)) {
            return;
        }
        this.pageLoaded = true;
        updateButtons();
        if (this.webViewListener != null) {
            this.webViewListener.onPageFinished(webView, url);
        }
    }

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap favicon) {
        this.progressBar.setVisibility(View.VISIBLE);
        if (this.webViewListener != null) {
            this.webViewListener.onPageStarted(webView, url, favicon);
        }
    }

    @Override
    public void onPause() {
        this.webView.onPause();
        this.progressBar.setVisibility(View.GONE);
        // Dropping the account listener here means a switch-account reply that arrives while
        // paused is not relayed to the page.
        this.apiProxyWrapper.removeListener(this.proxyListener);
        super.onPause();
    }

    @Override
    public void onReceiveError(WebView webView, int errorCode, String description, Uri failingUri) {
        if (this.webViewListener != null) {
            this.webViewListener.onReceiveError(webView, errorCode, description, failingUri);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        this.webView.onResume();
    }

    @Override
    public void onToggleView(WebView webView, boolean expanded) {
    }

    @Override
    public void onWebViewChangeLanguage(Language language) {
        this.apiApplication.getPushManager().updateAnonymousPushTokenIfRequired();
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

    public void setAdDisplayed(boolean value) {
        this.adDisplayed = value;
    }

    public void setFinishOnClose(boolean finishOnClose) {
        this.finishOnClose = finishOnClose;
    }

    public void setGestureEnabled(boolean gestureEnabled) {
        this.gestureEnabled = gestureEnabled;
    }

    public void setRetainSession(boolean recreate) {
        this.retainSession = recreate;
    }

    public void setToolbarVisible(boolean visible) {
        this.toolbarVisible = visible;
    }

    public void setToggleViewVisible(boolean visible) {
        this.toggleViewVisible = visible;
    }

    public void setWebViewListener(WebViewListener listener) {
        this.webViewListener = listener;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The client reports page events to this fragment through setPageListener and passes link
        // parameters to onMapChanged through setParamListener below.
        SPWebViewClient webViewClient = new SPWebViewClient(getSpActivity());

        webViewClient.setPageListener(this);
        webViewClient.setActivity(this.getSpActivity());
        webViewClient.setHttpOnly(this.retainSession);

        android.webkit.WebSettings webSettings = this.webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);

        // Wrapped in a catch of Throwable so a WebView lacking this setting only logs the failure
        // instead of crashing.
        if (Build.VERSION.SDK_INT >= 17) {
            try {
                webSettings.setMediaPlaybackRequiresUserGesture(false);
            } catch (Throwable e) {
                SPLog.e(LOG_TAG, "Exception:" + Log.getStackTraceString(e));
            }
        }
        if (Build.VERSION.SDK_INT >= 19) {
            this.webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            this.webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        this.webView.setWebViewClient(webViewClient);
        // Downloads are handed to an external app through an ACTION_VIEW intent for the URL rather
        // than fetched in the WebView.
        this.webView.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(i);
            }
        });
        final WebViewTouchListener swipeListener = new WebViewTouchListener();
        // Replaces any touch listener set in onCreateView. Swipe handling runs only once
        // gestureDetector exists, which requires gestureEnabled; the field is read at touch time,
        // so creating the detector below is still in time. Each ACTION_UP clears adDisplayed.
        this.webView.setOnTouchListener(new WebView.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean processed = gestureDetector != null && swipeListener.onTouch(v, event);
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    return processed;
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    adDisplayed = false;
                }
                return processed;
            }
        });
        BaseActivity activity = this.getSpActivity();
        // A chrome client for file choosing is attached only when the hosting activity implements
        // FileChooserHost.
        if (activity instanceof FileChooserHost) {
            SPWebChromeClient webChromeClient = new SPWebChromeClient((FileChooserHost) activity);
            this.webView.setWebChromeClient(webChromeClient);
        }
        webViewClient.setParamListener(this);
        if (this.gestureEnabled) {
            this.gestureDetector = new GestureDetector(getActivity(), new SwipeGestureListener(getSpActivity()));
        }
        this.proxyListener = new WebViewAccountListener(this);
        updateButtons();

        // Close-button rules: without a Url extra the button is always hidden. With one, the
        // ShowCloseButtonOverlay extra sets the default, and a showCloseButton query parameter
        // overrides it, where "false" hides the button and any other value shows it.
        if (getActivity().getIntent().hasExtra("ShowCloseButtonOverlay") == true) {
            this.closeButtonView.setVisibility(View.VISIBLE);
        } else {
            this.closeButtonView.setVisibility(View.GONE);
        }
        if (getActivity().getIntent().hasExtra("Url") == true) {
            String url = getActivity().getIntent().getExtras().getString("Url");
            if (StringUtils.isNotEmpty(url)) {
                Map<String, String> qsMap = WebLinkHelper.parseUrlQuery(url);
                if (MapUtils.isNotEmpty(qsMap)) {
                    String showCloseButton = qsMap.get("showCloseButton");
                    if (showCloseButton != null) {
                        if (StringUtils.equals(showCloseButton, "false")) {
                            this.closeButtonView.setVisibility(View.GONE);
                        } else {
                            this.closeButtonView.setVisibility(View.VISIBLE);
                        }
                    }
                }
                this.webView.loadUrl(url);
            }
        } else {
            this.closeButtonView.setVisibility(View.GONE);
        }
        if (getActivity().getIntent().hasExtra("ShowSettingView") == true) {
            this.settingView.setVisibility(View.VISIBLE);
            // The extra is removed once read, so the setting view shows only on the first setup
            // for this intent.
            getActivity().getIntent().removeExtra("ShowSettingView");
        } else {
            this.settingView.setVisibility(View.GONE);
        }
        if (getActivity().getIntent().hasExtra("SettingLabel") == true) {
            String settingLabel = getActivity().getIntent().getExtras().getString("SettingLabel");
            this.settingCheckBox.setText(settingLabel);
        }
        if (getActivity().getIntent().hasExtra("SettingConfigKey") == true) {
            this.settingConfigKey = getActivity().getIntent().getExtras().getString("SettingConfigKey");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Each toolbar container gets a boxed Integer tag that ToolbarClickListener switches on.
        int intID;
        View view = inflater.inflate(R.layout.fragment_webview, container, false);
        this.progressBar = view.findViewById(R.id.progressBar);
        this.webView = ((WebView) view.findViewById(R.id.webView));
        this.clickListener = new ToolbarClickListener();
        if (this.gestureEnabled) {
            this.webView.setOnTouchListener(new WebViewTouchListener());
        }
        this.toolbarContainer = view.findViewById(R.id.webViewToolbarContainer);
        this.backContainer = view.findViewById(R.id.imageViewBackContainer);
        intID = 100;
        this.backContainer.setTag(intID);
        this.backContainer.setOnClickListener(this.clickListener);
        this.forwardContainer = view.findViewById(R.id.imageViewForwardContainer);
        intID = 101;
        this.forwardContainer.setTag(intID);
        this.forwardContainer.setOnClickListener(this.clickListener);
        this.refreshContainer = view.findViewById(R.id.imageViewRefreshContainer);
        intID = 102;
        this.refreshContainer.setTag(intID);
        this.refreshContainer.setOnClickListener(this.clickListener);
        this.toggleViewContainer = view.findViewById(R.id.imageViewToggleViewContainer);
        intID = 103;
        this.toggleViewContainer.setTag(intID);
        this.toggleViewContainer.setOnClickListener(this.clickListener);

        this.settingView = view.findViewById(R.id.settingView);
        this.settingCheckBox = (CheckBox) view.findViewById(R.id.checkBoxSetting);
        this.settingCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Stores the opposite of the checked state, so a ticked box saves false under
                // settingConfigKey.
                apiApplication.getAppSettings().setBoolean(settingConfigKey, !isChecked);
            }
        });
        this.backImage = ((ImageView) view.findViewById(R.id.imageViewBack));
        this.forwardImage = ((ImageView) view.findViewById(R.id.imageViewForward));
        this.refreshImage = ((ImageView) view.findViewById(R.id.imageViewRefresh));
        this.toggleViewImage = ((ImageView) view.findViewById(R.id.imageViewToggleView));

        this.closeButtonView = view.findViewById(R.id.closeButtonView);
        this.closeButtonImage = ((ImageView) view.findViewById(R.id.imageViewCloseButton));
        this.closeButtonImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        return view;
    }

    @Override
    public void onDestroy() {
        // Dropping the listener reference stops callbacks to an owner that may outlive this
        // fragment.
        this.webViewListener = null;
        super.onDestroy();
    }

    /**
     * Reports the result of a web action to the page's sptraderpro_callback function.
     */
    private void runJsCallback(String helper, int result, String message) {
        String js = "(function() { if ( typeof(sptraderpro_callback) == 'function' ) {sptraderpro_callback('" + helper + "',"
                + result + ",'" + StringEscapeUtils.escapeEcmaScript(message) + "');}else {alert('sptraderpro_callback function not defined!'); } })();";
        SPLog.d(LOG_TAG, "Javascript:" + js);
        this.webView.requestFocus();
        // On API 19 and later the script runs through evaluateJavascript and its return value is
        // ignored. Earlier versions run it as a javascript: URL.
        if (Build.VERSION.SDK_INT >= 19) {
            this.webView.evaluateJavascript(js, new ValueCallback<String>() {

                public void handleResult(final String result) {
                }

                @Override
                public void onReceiveValue(String string) {
                    handleResult(string);
                }
            });
            return;
        }
        this.webView.loadUrl("javascript:" + js);
    }

    public void showUrl(final String url, boolean force) {
        super.onShow();
        // Until a real page has finished loading, every call loads, whatever force says. An empty
        // url never loads.
        if (!this.pageLoaded) {
            force = true;
        }
        SPLog.d(LOG_TAG, "Show url: " + url);
        if (StringUtils.isNotEmpty(url) && force) {
            // Posting to the handler runs the load on a later pass of the message queue rather
            // than inside the caller.
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    SPWebViewFragment.this.webView.loadUrl(url);
                }
            });
        }
    }

    /**
     * Back and forward are enabled and shown at full opacity only when the history allows the
     * move, and dimmed to 0.2 alpha otherwise. Toolbar and toggle-button visibility follow their
     * flags each time this runs.
     */
    private void updateButtons() {
        this.backContainer.setEnabled(this.webView.canGoBack());
        this.forwardContainer.setEnabled(this.webView.canGoForward());
        if (this.toolbarVisible) {
            this.toolbarContainer.setVisibility(View.VISIBLE);
        } else {
            this.toolbarContainer.setVisibility(View.GONE);
        }
        if (this.toggleViewVisible) {
            this.toggleViewContainer.setVisibility(View.VISIBLE);
        } else {
            this.toggleViewContainer.setVisibility(View.GONE);
        }
        if (this.webView.canGoBack()) {
            this.backImage.setAlpha(1f);
        } else {
            this.backImage.setAlpha(0.2f);
        }
        if (this.webView.canGoForward()) {
            this.forwardImage.setAlpha(1f);
        } else {
            this.forwardImage.setAlpha(0.2f);
        }
    }
}
