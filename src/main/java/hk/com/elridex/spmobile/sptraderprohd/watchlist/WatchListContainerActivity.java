/*
 * Dashboard with four radio tabs for markets, watchlist, positions and news, each tagged in
 * onCreate with an integer id: 100, 101, 103 and 102. selectTab is the single switch point. It
 * stores the id in session state, shows the matching container and hides the rest, tells the
 * embedded fragments to show or hide, and checks the matching radio button. onResume takes the tab
 * from session state, falling back to the id that TabClickListener saved in preferences, or 100.
 * The markets tab shows either the market overview or a streaming generic watchlist, depending on
 * system config.
 */
package hk.com.elridex.spmobile.sptraderprohd.watchlist;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;

import com.bsgroup.android.elridex.bssptraderprohd.R;

import hk.com.elridex.spapi.common.WebId;
import hk.com.elridex.spmobile.sptraderprohd.common.BaseActivity;
import hk.com.elridex.spmobile.sptraderprohd.common.SPWebViewFragment;
import hk.com.elridex.spmobile.sptraderprohd.common.StreamMode;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextKey;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextRegistry;
import hk.com.elridex.spmobile.sptraderprohd.util.UiHelper;

public class WatchListContainerActivity
    extends BaseActivity {

    private RadioButton overviewRadio;
    private RadioButton positionsRadio;
    private RadioButton watchListRadio;
    private RadioButton newsRadio;
    /**
     * Shown in place of marketOverviewContainer when the market overview is disabled in system
     * config.
     */
    private View marketOverviewContainer;
    private View newMarketsContainer;
    private MarketOverviewFragment overviewFragment;
    private MarketGenericWatchListFragment genericWatchListFragment;
    private View positionsContainer;
    private PositionsWatchListFragment positionsFragment;
    private View watchListContainer;
    private WatchListFragment watchListFragment;
    private View newsContainer;
    private SPWebViewFragment webViewFragment;

    /**
     * One instance is shared by all four radio buttons.
     */
    private TabClickListener tabClickListener;

    class TabClickListener
        implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            // Only the tab radio buttons carry an Integer tag, so any other view is ignored.
            if ( ! ( v instanceof RadioButton ) ) {

                return;
            }

            final RadioButton but = ( RadioButton ) v;

            // The tag is the tab id set in onCreate.
            final int tabId = ( Integer ) but.getTag();

            // Reset selection
            selectTab( tabId );

            // Persist the selection to user prefs
            getHandler().post( new Runnable() {

                @Override
                public void run() {

                    final String key = UiHelper.dashboardWatchlistKey( apiProxyWrapper );

                    apiApplication.getPreferences()
                        .putInt( key, tabId );
                }
            } );
        }
    }

    private void selectTab(int tabId) {

        // Persist current id
        getApiApplication().getSessionState().setPageIndex( tabId );

        // Stays null only on the paths that return before it is used.
        RadioButton buttonToSelect = null;

        switch ( tabId ) {
        case 100:
            // System config is checked on every switch to choose which markets container and
            // fragment to use.
            if (apiApplication.getSystemConfig().isMarketOverviewEnabled()) {
                marketOverviewContainer.setVisibility( View.VISIBLE );
                newMarketsContainer.setVisibility( View.GONE );
            } else {
                marketOverviewContainer.setVisibility( View.GONE );
                newMarketsContainer.setVisibility( View.VISIBLE );
            }

            positionsContainer.setVisibility( View.GONE );
            watchListContainer.setVisibility( View.GONE );
            newsContainer.setVisibility( View.GONE );

            if (apiApplication.getSystemConfig().isMarketOverviewEnabled()) {
                overviewFragment.onShow();
                overviewFragment.refreshItemFlags();
            } else {
                genericWatchListFragment.onShow();
            }

            positionsFragment.onHide();
            watchListFragment.onHide();

            buttonToSelect = overviewRadio;
            break;
        case 101:

            marketOverviewContainer.setVisibility( View.GONE );
            newMarketsContainer.setVisibility( View.GONE );
            positionsContainer.setVisibility( View.GONE );
            watchListContainer.setVisibility( View.VISIBLE );
            newsContainer.setVisibility( View.GONE );

            if (apiApplication.getSystemConfig().isMarketOverviewEnabled()) {
                overviewFragment.onHide();
            } else {
                genericWatchListFragment.onHide();
            }

            positionsFragment.onHide();
            // The watchlist tab receives handleActivityResult with the tab id instead of onShow.
            watchListFragment.handleActivityResult( tabId );

            buttonToSelect = watchListRadio;
            break;

        case 103:
            marketOverviewContainer.setVisibility( View.GONE );
            newMarketsContainer.setVisibility( View.GONE );
            positionsContainer.setVisibility( View.VISIBLE );
            watchListContainer.setVisibility( View.GONE );
            newsContainer.setVisibility( View.GONE );

            if (apiApplication.getSystemConfig().isMarketOverviewEnabled()) {
                overviewFragment.onHide();
            } else {
                genericWatchListFragment.onHide();
            }

            positionsFragment.onShow();
            watchListFragment.onHide();

            buttonToSelect = positionsRadio;
            break;

        case 102:

            marketOverviewContainer.setVisibility( View.GONE );
            newMarketsContainer.setVisibility( View.GONE );
            positionsContainer.setVisibility( View.GONE );
            watchListContainer.setVisibility( View.GONE );
            newsContainer.setVisibility( View.VISIBLE );

            if (apiApplication.getSystemConfig().isMarketOverviewEnabled()) {
                overviewFragment.onHide();
            } else {
                genericWatchListFragment.onHide();
            }

            positionsFragment.onHide();
            watchListFragment.onHide();

            // The news tab needs a price URL. If none can be built, the method returns with the
            // news container already visible but the radio buttons left unchanged.
            okhttp3.HttpUrl.Builder url = UiHelper.buildPriceUrl( apiProxyWrapper,
                apiApplication,
                null );

            if ( url == null ) {

                return;
            }


            String urlString = url.toString();
            webViewFragment.showUrl( urlString, false );


            buttonToSelect = newsRadio;
            break;
        default:
            // An unknown id leaves every container and radio button as it was.
            return;
        }

        // Select tabs
        buttonToSelect.setChecked( true );
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Slides back out the opposite way from the right_in and left_out animation used when a
        // screen is opened.
        overridePendingTransition( R.anim.left_in, R.anim.right_out );

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate( savedInstanceState );

        setContentView( R.layout.activity_watchlist_container );

        overviewRadio = ( RadioButton ) findViewById( R.id.buttonOverview );
        // These tags are the ids that selectTab switches on and that are saved to preferences.
        overviewRadio.setTag( 100 );
        positionsRadio = ( RadioButton ) findViewById( R.id.buttonPositions );
        positionsRadio.setTag( 103 );
        watchListRadio = ( RadioButton ) findViewById( R.id.buttonWatchList );
        watchListRadio.setTag( 101 );
        newsRadio = ( RadioButton ) findViewById( R.id.buttonNews );
        newsRadio.setTag( 102 );

        marketOverviewContainer = findViewById( R.id.marketOverviewContainer );
        newMarketsContainer = findViewById( R.id.newMarketsOverviewContainer );
        positionsContainer = findViewById( R.id.positionsWatchListViewContainer );
        watchListContainer = findViewById( R.id.watchListViewContainer );
        newsContainer = findViewById( R.id.marketNewsContainer );

        overviewFragment = ( MarketOverviewFragment ) getSupportFragmentManager().findFragmentById( R.id.marketOverview );
        genericWatchListFragment = ( MarketGenericWatchListFragment ) getSupportFragmentManager().findFragmentById( R.id.newMarketOverview );
        // The generic watchlist streams its prices and uses the product catalog web id.
        genericWatchListFragment.setStreamMode( StreamMode.STREAMING );
        genericWatchListFragment.setWebId( WebId.WEBID_PRODUCT_CATALOG_AFTER_LOGIN );

        positionsFragment = ( PositionsWatchListFragment ) getSupportFragmentManager().findFragmentById( R.id.positionsWatchListView );
        watchListFragment = ( WatchListFragment ) getSupportFragmentManager().findFragmentById( R.id.watchListView );
        webViewFragment = ( SPWebViewFragment ) getSupportFragmentManager().findFragmentById( R.id.webViewFragment );
        webViewFragment.setGestureEnabled( true );

        tabClickListener = new TabClickListener();
        overviewRadio.setOnClickListener( tabClickListener );
        positionsRadio.setOnClickListener( tabClickListener );
        watchListRadio.setOnClickListener( tabClickListener );
        newsRadio.setOnClickListener( tabClickListener );

        // Default tab
        overviewRadio.setChecked( true );

        changeLanguage( apiProxyWrapper.getLanguage() );
        super.initCustomKeyboard();
    }

    @Override
    public void onResume() {

        super.onResume();

        apiApplication.getSessionState().setDefaultTab( 3 );

        apiApplication.getNotificationService().registerSPCloud( false );

        checkIfNeedChangePassword();

        // Get selected tab index
        int selectedTabId = getApiApplication().getSessionState().getPageIndex();

        // 0 means no tab has been chosen in this session. The saved preference is used instead, so
        // a user who last picked positions (103) returns to positions, and 100 is used when
        // nothing is saved.
        if ( selectedTabId == 0 ) {

            // Retrieve default selection from preferences
            String key = UiHelper.dashboardWatchlistKey( apiProxyWrapper );

            selectedTabId = apiApplication.getPreferences()
                .getInt( key, 100 );
        }

        // Select last view (or default "MO")
        selectTab( selectedTabId );
        
        checkUserChallenge();
    }

    @Override
    public void refreshLabel() {

        // Titles
        overviewRadio.setText( TextRegistry.getText( languageId, TextKey.MARKETS_ABBR ) );
        positionsRadio.setText( TextRegistry.getText( languageId, TextKey.MENU_POSITIONS ) );
        watchListRadio.setText( TextRegistry.getText( languageId, TextKey.PORTFOLIO ) );
        newsRadio.setText( TextRegistry.getText( languageId, TextKey.NEWS_ABBR ) );

    }
}
