/*
 * Shows one product's quote screen: a code entry field, last price and change, day statistics, a
 * ten-level bid/ask depth with a buy/sell ratio bar, and a lower panel switched between ticker,
 * broker queue, related products, chart and info tabs. A product arrives by typed code, a
 * related-product click, the back button or a code passed to onMessageRemove. In each case
 * showProductCode resets the views, subscribes through loadProduct and draws the cached product
 * with showProduct. showProduct computes every display string first, then applies them in one
 * Runnable posted to the handler. The active tab is kept in the session state, and the ticker,
 * broker and related drawing helpers return early unless their tab is the stored one. Registered
 * TradeListeners are told about tab changes, swipes, bookmark toggles and product changes.
 */
package hk.com.elridex.spmobile.sptraderprohd.quoteprice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bsgroup.android.elridex.bssptraderprohd.R;

import hk.com.elridex.pojo.price.TProduct;
import hk.com.elridex.pojo.price.TQuoteUser;
import hk.com.elridex.spapi.CommonUtilsWrapper;
import hk.com.elridex.spapi.FallbackCallback;
import hk.com.elridex.spapi.common.ProductType;
import hk.com.elridex.spapi.util.SPLog;
import hk.com.elridex.spcore.cache.ProductCache;
import hk.com.elridex.spmobile.sptraderprohd.callbacks.MessageListener;
import hk.com.elridex.spmobile.sptraderprohd.callbacks.TradeListener;
import hk.com.elridex.spmobile.sptraderprohd.common.BaseFragment;
import hk.com.elridex.spmobile.sptraderprohd.common.HorizontalSwipeListener;
import hk.com.elridex.spmobile.sptraderprohd.common.ViewConfig;
import hk.com.elridex.spmobile.sptraderprohd.common.adapter.RelatedAdapter;
import hk.com.elridex.spmobile.sptraderprohd.common.adapter.RelatedItem;
import hk.com.elridex.spmobile.sptraderprohd.common.adapter.TitleValueAdapter;
import hk.com.elridex.spmobile.sptraderprohd.common.adapter.TitleValueItem;
import hk.com.elridex.spmobile.sptraderprohd.field.FieldKind;
import hk.com.elridex.spmobile.sptraderprohd.common.KeyboardType;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextCategory;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextKey;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextRegistry;
import hk.com.elridex.spmobile.sptraderprohd.util.ProductCodeFormatter;
import hk.com.elridex.spmobile.sptraderprohd.util.QuoteUtils;
import hk.com.elridex.spmobile.sptraderprohd.util.UiHelper;
import hk.com.elridex.spmobile.sptraderprohd.watchlist.ProductSearchActivity;
import hk.com.elridex.spmobile.sptraderprohd.watchlist.enums.RowType;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateFormatUtils;

/**
 * Implements MessageListener, but only onMessageRemove does anything: it loads the code it
 * receives.
 */
public class TeletextFragment extends BaseFragment implements MessageListener {

    /**
     * Created in onActivityCreated. The same instance is passed to subscribePriceWithOptions,
     * unsubscribePrice2 and getSnapPrice3.
     */
    private TeletextPriceListener priceListener;

    // Product info view & button
    private ImageView bookmarkIcon, snapshotIcon, searchIcon, backIcon;
    private LinearLayout snapshotQuotaContainer, priceSourceContainer;
    /**
     * backContainer is the back button; setSnapshotVisible toggles its visibility.
     */
    private View bookmarkContainer, snapshotContainer, searchContainer, backContainer;
    private TextView productNameView, lastUpdateView, remainingView, delayDescView, disclaimerView, priceSourceView;
    private EditText productCodeInput;

    // Product info view
    private ImageView priceUpIcon, priceDownIcon;
    private TextView lastPriceView, changeAbsView, changePctView;
    private TextView statusHeaderView, openHeaderView, highHeaderView, lowHeaderView;
    private TextView prevCloseHeaderView, volHeaderView, turnoverHeaderView, lotHeaderView, spreadHeaderView;
    private TextView statusVal, openVal, highVal, lowVal, prevCloseVal, volVal, turnoverVal, lotVal, spreadVal;

    // Bid/Ask
    private TextView bidBarView, askBarView, bestBidPriceView, bestAskPriceView;
    private View bidBarContainer, askBarContainer;
    private TextView brokerNameView, infoLabel, chartLabel, tickerLabel, brokersLabel, relatedLabel;
    private TextView bidQty1View, bidQty2View, bidQty3View, bidQty4View, bidQty5View, bidQty6View, bidQty7View, bidQty8View, bidQty9View, bidQty10View;
    private TextView bidTicket1View, bidTicket2View, bidTicket3View, bidTicket4View, bidTicket5View, bidTicket6View, bidTicket7View,
            bidTicket8View, bidTicket9View, bidTicket10View;
    private TextView askQty1View, askQty2View, askQty3View, askQty4View, askQty5View, askQty6View, askQty7View, askQty8View, askQty9View, askQty10View;
    private TextView askTicketView1, askTicketView2, askTicketView3, askTicketView4, askTicketView5, askTicketView6, askTicketView7, askTicketView8, askTicketView9,
            askTicketView10;
    /**
     * Ten-entry arrays in depth order, level 1 at index 0, built by bindBidViews and bindAskViews
     * so loops can address levels by index. showProduct stores each level's price string as the
     * tag of its quantity view, and copyTagText reads it.
     */
    private TextView[] bidQtyViews, bidTicketViews, askQtyViews, askTicketViews;
    /**
     * Backing list of tickerAdapter. showTickerRows refills it in place and resetViews clears it,
     * and the adapter is notified after each change.
     */
    private List<TitleValueItem> tickerItems = new ArrayList<TitleValueItem>();
    private TitleValueAdapter tickerAdapter;
    private TagClickListener tagListener;
    /**
     * Forty cells per side for the broker queue, in ten rows of four columns. Entries stay null
     * until initBrokerQueue inflates the queue, which is why clearBrokerQueue and showBrokerRows
     * test index 0 first.
     */
    private TextView[] bidBrokerViews = new TextView[40], askBrokerViews = new TextView[40];
    /**
     * Set once the matching ViewStub has been inflated. A ViewStub can be inflated only once, so
     * switchMode checks these before calling initBrokerQueue or initRelatedList.
     */
    private boolean brokerQueueReady, relatedReady;

    private List<RelatedItem> relatedItems = new ArrayList<RelatedItem>();

    /**
     * Formatted code of the product on screen; null until a product is loaded. loadProduct sets
     * it, showProductCode saves it to the preferences, and most refresh and click handlers read
     * it.
     */
    private String currentProductCode;
    /**
     * TradeListeners told of tab, swipe, bookmark and product events. addModeListener keeps the
     * list free of duplicates and onDestroy empties it.
     */
    private List<TradeListener> modeListeners = new ArrayList<TradeListener>();
    /**
     * Lower panel height for snapshot users, passed through UiHelper.dpToPx. updateSnapshotLayout
     * subtracts snapshotPadding from it, giving 150 - 20 = 130.
     */
    private int snapshotHeight = 150;
    private int snapshotPadding = 20;
    private GestureDetector gestureDetector;

    private BrokerClickListener brokerClickListener;
    private ChartTouchListener chartTouchListener;
    /**
     * View that ChartTouchListener last received a touch on. GestureListener.onSingleTapUp reads
     * its tag, because the gesture callback receives only the MotionEvent.
     */
    private View lastTouchedView;
    /**
     * True while the broker tab is open or a broker is selected in it. showBrokerName writes a
     * name only when it is true, and showTradeDetails leaves brokerNameView untouched while it is
     * true.
     */
    private boolean brokerModeActive = false;

    private FrameLayout tickerButton, brokersButton, relatedButton, chartButton, infoButton;
    private View menuDataContainer, tickerContainer, brokersContainer, relatedContainer;
    private ListView tickerListView, relatedListView;
    private RelatedAdapter relatedAdapter;

    /**
     * Inflates the layout and binds every view field. The price listener, tag listener, touch
     * listener and ticker adapter are created later, in onActivityCreated, so those fields are
     * still null when this returns.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View layout = inflater.inflate(R.layout.fragment_teletext, container, false);

        // Init views
        productNameView = (TextView) layout.findViewById(R.id.textViewProductName);
        productCodeInput = (EditText) layout.findViewById(R.id.editTextProductCode);
        bookmarkContainer = layout.findViewById(R.id.toggleBookmarkButtonContainer);
        bookmarkIcon = (ImageView) layout.findViewById(R.id.imageViewToggleBookmark);
        bookmarkIcon.setOnClickListener(new BookmarkClickListener());
        snapshotContainer = layout.findViewById(R.id.snapshotButtonContainer);
        snapshotIcon = (ImageView) layout.findViewById(R.id.imageViewSnapshot);
        snapshotIcon.setOnClickListener(new SnapshotClickListener());
        searchContainer = layout.findViewById(R.id.searchButtonContainer);
        searchIcon = (ImageView) layout.findViewById(R.id.imageViewSearch);
        searchIcon.setOnClickListener(new SearchClickListener(this));
        searchContainer.setOnClickListener(new SearchClickListener(this));
        backIcon = (ImageView) layout.findViewById(R.id.imageViewBack);
        backContainer = layout.findViewById(R.id.backButtonContainer);
        backContainer.setOnClickListener(new BackClickListener());

        // The tag holds the custom keyboard setup that the focus listener below passes to
        // showCustomKeyboard; without a ViewConfig tag that listener does nothing.
        ViewConfig viewConfig = new ViewConfig(KeyboardType.TELETEXT, KeyboardType.NUMERIC, FieldKind.PRODUCT_CODE, null);
        productCodeInput.setTag(viewConfig);
        // ChartTouchListener routes touches on price and quantity views through this detector,
        // which reports horizontal swipes and single taps to GestureListener.
        gestureDetector = new GestureDetector(getSpActivity(), new GestureListener(getSpActivity()));
        productCodeInput.setOnKeyListener(new TeletextKeyListener(this));
        // TYPE_NULL keeps the system soft keyboard from opening, so input comes only from the
        // custom keyboard shown on focus.
        productCodeInput.setInputType(InputType.TYPE_NULL);
        productCodeInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                // Acts only for an EditText that carries a ViewConfig tag, as productCodeInput
                // does from the setTag call above.
                if (!(v instanceof EditText)) {
                    return;
                }

                EditText et = (EditText) v;
                Object tag = et.getTag();

                if (tag == null) {
                    return;
                }

                if (!(tag instanceof ViewConfig)) {
                    return;
                }

                // Gaining focus clears the field so a new code starts empty. Losing focus hides
                // both keyboards and submits whatever was typed through submitProductCode.
                if (hasFocus) {
                    ViewConfig vc = (ViewConfig) tag;
                    productCodeInput.setText("");
                    spActivity.showCustomKeyboard(vc);
                } else {
                    spActivity.hideCustomKeyboard();
                    spActivity.hideKeyboard(productCodeInput);
                    submitProductCode();
                }
            }
        });

        // Starts empty and unfocused; the product to show comes later from loadLastProduct in
        // onResume.
        productCodeInput.setText("");
        productCodeInput.clearFocus();

        snapshotQuotaContainer = (LinearLayout) layout.findViewById(R.id.snapshotQuotaContainer);
        snapshotQuotaContainer.setBackgroundColor(UiHelper.colorWhite);
        lastUpdateView = (TextView) layout.findViewById(R.id.textViewLastUpdate);
        remainingView = (TextView) layout.findViewById(R.id.textViewRemaining);

        priceSourceContainer = (LinearLayout) layout.findViewById(R.id.priceSourceContainer);
        delayDescView = (TextView) layout.findViewById(R.id.textViewDelayDesc);
        priceSourceView = (TextView) layout.findViewById(R.id.textViewPriceSource);
        disclaimerView = (TextView) layout.findViewById(R.id.textViewDisclaimer);
        // Underlines the disclaimer text. DisclaimerClickListener opens the disclaimer page when
        // it is clicked.
        disclaimerView.setPaintFlags(disclaimerView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        disclaimerView.setOnClickListener(new DisclaimerClickListener());

        menuDataContainer = layout.findViewById(R.id.menuDataContainer);

        View infoView = layout.findViewById(R.id.infoView);
        bindInfoViews(infoView);

        View bidAskView = layout.findViewById(R.id.bidAskView);
        bindBidAskViews(bidAskView);

        brokerNameView = (TextView) layout.findViewById(R.id.textViewBrokerName);
        tickerButton = (FrameLayout) layout.findViewById(R.id.tickerButton);
        tickerLabel = (TextView) layout.findViewById(R.id.textViewTicker);
        brokersButton = (FrameLayout) layout.findViewById(R.id.brokersButton);
        brokersLabel = (TextView) layout.findViewById(R.id.textViewBrokers);
        relatedButton = (FrameLayout) layout.findViewById(R.id.relatedButton);
        relatedLabel = (TextView) layout.findViewById(R.id.textViewRelated);
        chartButton = (FrameLayout) layout.findViewById(R.id.chartButton);
        chartLabel = (TextView) layout.findViewById(R.id.textViewChart);
        infoButton = (FrameLayout) layout.findViewById(R.id.infoButton);
        infoLabel = (TextView) layout.findViewById(R.id.textViewInfo);

        // Each tab button carries its own QuotePriceTab; switchMode does all the panel swapping.
        tickerButton.setOnClickListener(new ModeClickListener(QuotePriceTab.TICKER));
        brokersButton.setOnClickListener(new ModeClickListener(QuotePriceTab.BROKER));
        relatedButton.setOnClickListener(new ModeClickListener(QuotePriceTab.RELATED));
        chartButton.setOnClickListener(new ModeClickListener(QuotePriceTab.CHART));
        infoButton.setOnClickListener(new ModeClickListener(QuotePriceTab.INFO));

        View menuDataView = layout.findViewById(R.id.menuDataView);
        bindMenuDataViews(menuDataView);

        return layout;
    }

    /**
     * Runs after onCreateView, so every view field is already bound. The touch listener goes on
     * the best bid and ask price views and on all twenty depth quantity views, whose String price
     * tags a single tap turns into an order.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        priceListener = new TeletextPriceListener(this);
        tagListener = new TagClickListener(getActivity());
        chartTouchListener = new ChartTouchListener();
        tickerAdapter = new TitleValueAdapter(getActivity(), tickerItems);
        tickerListView.setAdapter(tickerAdapter);

        bestBidPriceView.setOnTouchListener(chartTouchListener);
        bestAskPriceView.setOnTouchListener(chartTouchListener);

        for (int i = 0; i < bidQtyViews.length; i++) {
            bidQtyViews[i].setOnTouchListener(chartTouchListener);
        }

        for (int i = 0; i < askQtyViews.length; i++) {
            askQtyViews[i].setOnTouchListener(chartTouchListener);
        }
    }

    /**
     * Posts the resume work to the handler, so it runs after onResume returns. It fetches broker
     * names when none are cached, shows the saved product and reapplies the saved tab. It also
     * shows the back button when a code is waiting in the session's current URL.
     */
    @Override
    public void onResume() {
        super.onResume();
        getHandler().post(new Runnable() {
            public void run() {
                fetchBrokerNames();
                loadLastProduct();
                switchMode(apiApplication.getSessionState().getChartType());

                if (StringUtils.isNotEmpty(apiApplication.getSessionState().getCurrentUrl())) {
                    setSnapshotVisible(true);
                }
            }
        });
    }

    /**
     * Stores the tab in the session first, because the show helpers compare against the stored
     * value. Each case styles the five tab buttons, sets panel visibility and notifies listeners.
     * Ticker, broker and related send onTradeReset; chart sends onTradeCode and info sends
     * onTradeError, both with the current code. Every case except BROKER and default ends with
     * refreshProductInfo.
     */
    private void switchMode(QuotePriceTab mode) {
        apiApplication.getSessionState().setChartType(mode);

        switch (mode) {
            case TICKER:
                setBarState(tickerButton, tickerLabel, true);
                setBarState(brokersButton, brokersLabel, false);
                setBarState(relatedButton, relatedLabel, false);
                setBarState(chartButton, chartLabel, false);
                setBarState(infoButton, infoLabel, false);

                // The ticker, broker and related tabs show the lower panel, so its height is
                // adjusted for snapshot users. The chart and info tabs hide it.
                updateSnapshotLayout();

                menuDataContainer.setVisibility(View.VISIBLE);
                tickerContainer.setVisibility(View.VISIBLE);
                brokersContainer.setVisibility(View.GONE);
                relatedContainer.setVisibility(View.GONE);

                for (TradeListener tl : modeListeners) {
                    tl.onTradeReset();
                }

                // Rebuilt from the product cache, so the list is filled as soon as the tab opens
                // instead of waiting for the next price update.
                refreshTickerList();
                brokerModeActive = false;
                break;
            case BROKER:
                setBarState(tickerButton, tickerLabel, false);
                setBarState(brokersButton, brokersLabel, true);
                setBarState(relatedButton, relatedLabel, false);
                setBarState(chartButton, chartLabel, false);
                setBarState(infoButton, infoLabel, false);

                updateSnapshotLayout();

                menuDataContainer.setVisibility(View.VISIBLE);
                tickerContainer.setVisibility(View.GONE);
                brokersContainer.setVisibility(View.VISIBLE);
                relatedContainer.setVisibility(View.GONE);

                // The broker queue layout is a ViewStub, inflated on first use only.
                if (!brokerQueueReady) {
                    initBrokerQueue();
                    brokerQueueReady = true;
                }

                for (TradeListener tl : modeListeners) {
                    tl.onTradeReset();
                }

                // Set before refreshBrokerQueue, so a broker already flagged in the session gets
                // its name shown while the queue is drawn. This case returns instead of breaking,
                // so refreshProductInfo does not run for this tab.
                brokerModeActive = true;
                refreshBrokerQueue();
                return;
            case RELATED:
                setBarState(tickerButton, tickerLabel, false);
                setBarState(brokersButton, brokersLabel, false);
                setBarState(relatedButton, relatedLabel, true);
                setBarState(chartButton, chartLabel, false);
                setBarState(infoButton, infoLabel, false);

                updateSnapshotLayout();

                menuDataContainer.setVisibility(View.VISIBLE);
                tickerContainer.setVisibility(View.GONE);
                brokersContainer.setVisibility(View.GONE);
                relatedContainer.setVisibility(View.VISIBLE);

                // Inflated on first visit. relatedAdapter exists only after this call, which
                // showRelatedProducts checks.
                if (!relatedReady) {
                    initRelatedList();
                    relatedReady = true;
                }

                for (TradeListener tl : modeListeners) {
                    tl.onTradeReset();
                }

                brokerModeActive = false;
                refreshRelatedList();
                break;
            case CHART:
                setBarState(tickerButton, tickerLabel, false);
                setBarState(brokersButton, brokersLabel, false);
                setBarState(relatedButton, relatedLabel, false);
                setBarState(chartButton, chartLabel, true);
                setBarState(infoButton, infoLabel, false);

                menuDataContainer.setVisibility(View.GONE);
                tickerContainer.setVisibility(View.GONE);
                brokersContainer.setVisibility(View.GONE);
                relatedContainer.setVisibility(View.GONE);

                // The chart tab hands the current code to listeners; if no product is loaded they
                // receive null.
                for (TradeListener tl : modeListeners) {
                    tl.onTradeCode(currentProductCode);
                }

                brokerModeActive = false;
                break;
            case INFO:
                setBarState(tickerButton, tickerLabel, false);
                setBarState(brokersButton, brokersLabel, false);
                setBarState(relatedButton, relatedLabel, false);
                setBarState(chartButton, chartLabel, false);
                setBarState(infoButton, infoLabel, true);

                menuDataContainer.setVisibility(View.GONE);
                tickerContainer.setVisibility(View.GONE);
                brokersContainer.setVisibility(View.GONE);
                relatedContainer.setVisibility(View.GONE);

                for (TradeListener tl : modeListeners) {
                    tl.onTradeError(currentProductCode);
                }

                brokerModeActive = false;
                break;
            default:
                return;
        }

        // Writes the type-specific detail line from the cached product. Nothing changes if the
        // product is not cached.
        refreshProductInfo();
    }

    /**
     * Reads the code saved under the key from UiHelper.productCodeKey. A missing or empty value
     * keeps the current code. showProductCode with a null or empty code only resets the views.
     */
    public void loadLastProduct() {
        String code = UiHelper.productCodeKey(apiProxyWrapper);
        String lastProductCode = apiApplication.getPreferences().getString(code, null);
        SPLog.d(LOG_TAG, "lastProductCode: " + lastProductCode);

        if (StringUtils.isNotEmpty(lastProductCode)) {
            currentProductCode = lastProductCode;
        }

        showProductCode(currentProductCode, false, false);
    }

    /**
     * Writes under the same key that loadLastProduct reads, so the last product comes back on the
     * next resume.
     */
    private void saveLastProductCode(String productCode) {
        String code = UiHelper.productCodeKey(apiProxyWrapper);
        apiApplication.getPreferences().putString(code, productCode);
    }

    /**
     * The session's current URL holds the code that was on screen before a related product was
     * opened; RelatedItemClickListener sets it. This shows that code again and clears the value,
     * so a second press does nothing. showProductCode also hides the back button.
     */
    public void restoreLastProduct() {
        if (StringUtils.isNotEmpty(apiApplication.getSessionState().getCurrentUrl())) {
            showProductCode(apiApplication.getSessionState().getCurrentUrl(), false, false);
            apiApplication.getSessionState().setCurrentUrl(null);
        }
    }

    /**
     * Only the back button container is toggled. RelatedItemClickListener shows it, and every
     * showProductCode call hides it.
     */
    private void setSnapshotVisible(boolean isVisible) {
        if (isVisible) {
            backContainer.setVisibility(View.VISIBLE);
        } else {
            backContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Toggles the current product in the watch list page stored in the session. The addbookmark
     * icon marks a listed product and removebookmark an unlisted one, matching the icon choice in
     * showProductCode. Listeners get onTradeDone afterwards.
     */
    class BookmarkClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int listId = apiApplication.getSessionState().getWatchListPageId();

            if (apiApplication.getWatchListManager().containsItem(listId, currentProductCode)) {
                apiApplication.getWatchListManager().removeItem(listId, currentProductCode);
                bookmarkIcon.setImageResource(R.drawable.removebookmark);
            } else {
                apiApplication.getWatchListManager().addItem(listId, currentProductCode);
                bookmarkIcon.setImageResource(R.drawable.addbookmark);
            }

            for (TradeListener tl : modeListeners) {
                tl.onTradeDone();
            }
        }
    }

    /**
     * Requests a snapshot price for the current product and passes the shared priceListener to
     * getSnapPrice3.
     */
    class SnapshotClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            apiProxyWrapper.getSnapPrice3(currentProductCode, true, priceListener);
        }
    }

    /**
     * Registers the given MessageListener (this fragment) in the session, then opens
     * ProductSearchActivity in bookmarkable row mode with the bookmark icon not focusable.
     * onMessageRemove puts a received code in the input and submits it.
     */
    class SearchClickListener implements View.OnClickListener {
        private MessageListener listener;

        public SearchClickListener(MessageListener listener) {
            this.listener = listener;
        }

        @Override
        public void onClick(View v) {
            apiApplication.getSessionState().addProduct(listener);
            Intent intent = new Intent(spActivity, ProductSearchActivity.class);
            intent.putExtra("ProductSearchViewMode", RowType.BOOKMARKABLE);
            intent.putExtra("BookmarkIconFocusable", false);
            spActivity.startActivity(intent);
        }
    }

    class BackClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            restoreLastProduct();
        }
    }

    /**
     * Ignores a listener that is already registered, so each listener is notified once per event.
     */
    public void addModeListener(TradeListener tradeListener) {
        if (modeListeners.contains(tradeListener)) {
            return;
        }

        modeListeners.add(tradeListener);
    }

    public void removeModeListener(TradeListener tradeListener) {
        modeListeners.remove(tradeListener);
    }

    public String getProductCode() {
        return currentProductCode;
    }

    /**
     * Looks up the ten ask quantity and ticket views and packs them into arrays, level 1 at index
     * 0. onActivityCreated, showProduct and resetViews loop over these arrays, so this must run
     * from onCreateView first.
     */
    private void bindAskViews(View askView) {

        askQty1View = (TextView) askView.findViewById(R.id.textViewAskQty1);
        askQty2View = (TextView) askView.findViewById(R.id.textViewAskQty2);
        askQty3View = (TextView) askView.findViewById(R.id.textViewAskQty3);
        askQty4View = (TextView) askView.findViewById(R.id.textViewAskQty4);
        askQty5View = (TextView) askView.findViewById(R.id.textViewAskQty5);
        askQty6View = (TextView) askView.findViewById(R.id.textViewAskQty6);
        askQty7View = (TextView) askView.findViewById(R.id.textViewAskQty7);
        askQty8View = (TextView) askView.findViewById(R.id.textViewAskQty8);
        askQty9View = (TextView) askView.findViewById(R.id.textViewAskQty9);
        askQty10View = (TextView) askView.findViewById(R.id.textViewAskQty10);

        askTicketView1 = (TextView) askView.findViewById(R.id.textViewAskTicket1);
        askTicketView2 = (TextView) askView.findViewById(R.id.textViewAskTicket2);
        askTicketView3 = (TextView) askView.findViewById(R.id.textViewAskTicket3);
        askTicketView4 = (TextView) askView.findViewById(R.id.textViewAskTicket4);
        askTicketView5 = (TextView) askView.findViewById(R.id.textViewAskTicket5);
        askTicketView6 = (TextView) askView.findViewById(R.id.textViewAskTicket6);
        askTicketView7 = (TextView) askView.findViewById(R.id.textViewAskTicket7);
        askTicketView8 = (TextView) askView.findViewById(R.id.textViewAskTicket8);
        askTicketView9 = (TextView) askView.findViewById(R.id.textViewAskTicket9);
        askTicketView10 = (TextView) askView.findViewById(R.id.textViewAskTicket10);

        askQtyViews = new TextView[]{askQty1View, askQty2View, askQty3View, askQty4View, askQty5View, askQty6View, askQty7View, askQty8View, askQty9View, askQty10View};
        askTicketViews = new TextView[]{askTicketView1, askTicketView2, askTicketView3, askTicketView4, askTicketView5, askTicketView6, askTicketView7, askTicketView8, askTicketView9, askTicketView10};
    }

    /**
     * Bid-side counterpart of bindAskViews, with the same level order and the same requirement to
     * run before the arrays are used.
     */
    private void bindBidViews(View bidView) {
        bidQty1View = (TextView) bidView.findViewById(R.id.textViewBidQty1);
        bidQty2View = (TextView) bidView.findViewById(R.id.textViewBidQty2);
        bidQty3View = (TextView) bidView.findViewById(R.id.textViewBidQty3);
        bidQty4View = (TextView) bidView.findViewById(R.id.textViewBidQty4);
        bidQty5View = (TextView) bidView.findViewById(R.id.textViewBidQty5);
        bidQty6View = (TextView) bidView.findViewById(R.id.textViewBidQty6);
        bidQty7View = (TextView) bidView.findViewById(R.id.textViewBidQty7);
        bidQty8View = (TextView) bidView.findViewById(R.id.textViewBidQty8);
        bidQty9View = (TextView) bidView.findViewById(R.id.textViewBidQty9);
        bidQty10View = (TextView) bidView.findViewById(R.id.textViewBidQty10);

        bidTicket1View = (TextView) bidView.findViewById(R.id.textViewBidTicket1);
        bidTicket2View = (TextView) bidView.findViewById(R.id.textViewBidTicket2);
        bidTicket3View = (TextView) bidView.findViewById(R.id.textViewBidTicket3);
        bidTicket4View = (TextView) bidView.findViewById(R.id.textViewBidTicket4);
        bidTicket5View = (TextView) bidView.findViewById(R.id.textViewBidTicket5);
        bidTicket6View = (TextView) bidView.findViewById(R.id.textViewBidTicket6);
        bidTicket7View = (TextView) bidView.findViewById(R.id.textViewBidTicket7);
        bidTicket8View = (TextView) bidView.findViewById(R.id.textViewBidTicket8);
        bidTicket9View = (TextView) bidView.findViewById(R.id.textViewBidTicket9);
        bidTicket10View = (TextView) bidView.findViewById(R.id.textViewBidTicket10);

        bidQtyViews = new TextView[]{bidQty1View, bidQty2View, bidQty3View, bidQty4View, bidQty5View, bidQty6View, bidQty7View, bidQty8View, bidQty9View, bidQty10View};
        bidTicketViews = new TextView[]{bidTicket1View, bidTicket2View, bidTicket3View, bidTicket4View, bidTicket5View, bidTicket6View, bidTicket7View, bidTicket8View, bidTicket9View, bidTicket10View};

    }

    /**
     * Binds the ratio bar, the best price views and both depth columns. It must run before
     * onActivityCreated attaches touch listeners to these views.
     */
    private void bindBidAskViews(View bidAskView) {

        bidBarContainer = bidAskView.findViewById(R.id.bidBarContainer);
        bidBarView = (TextView) bidAskView.findViewById(R.id.textViewBidBar);

        askBarContainer = bidAskView.findViewById(R.id.askBarContainer);
        askBarView = (TextView) bidAskView.findViewById(R.id.textViewAskBar);

        bestBidPriceView = (TextView) bidAskView.findViewById(R.id.textViewBestBidPrice);
        bestAskPriceView = (TextView) bidAskView.findViewById(R.id.textViewBestAskPrice);

        View bidView = bidAskView.findViewById(R.id.bidView);
        bindBidViews(bidView);

        View askView = bidAskView.findViewById(R.id.askView);
        bindAskViews(askView);
    }

    /**
     * Binds the last price, change and statistics views. The header views get their text later, in
     * refreshLabel.
     */
    private void bindInfoViews(View infoView) {
        priceUpIcon = (ImageView) infoView.findViewById(R.id.imageViewPriceUp);
        priceDownIcon = (ImageView) infoView.findViewById(R.id.imageViewPriceDown);
        lastPriceView = (TextView) infoView.findViewById(R.id.textViewLastPrice);
        changeAbsView = (TextView) infoView.findViewById(R.id.textViewPriceChangeAbs);
        changePctView = (TextView) infoView.findViewById(R.id.textViewPriceChangePercent);

        statusHeaderView = (TextView) infoView.findViewById(R.id.textViewStatusHeader);
        openHeaderView = (TextView) infoView.findViewById(R.id.textViewOpenHeader);
        highHeaderView = (TextView) infoView.findViewById(R.id.textViewHighHeader);
        lowHeaderView = (TextView) infoView.findViewById(R.id.textViewLowHeader);
        prevCloseHeaderView = (TextView) infoView.findViewById(R.id.textViewPrevCloseHeader);
        volHeaderView = (TextView) infoView.findViewById(R.id.textViewVolHeader);
        turnoverHeaderView = (TextView) infoView.findViewById(R.id.textViewTurnoverHeader);
        lotHeaderView = (TextView) infoView.findViewById(R.id.textViewLotHeader);
        spreadHeaderView = (TextView) infoView.findViewById(R.id.textViewSpreadHeader);

        statusVal = (TextView) infoView.findViewById(R.id.textViewStatusVal);
        openVal = (TextView) infoView.findViewById(R.id.textViewOpenVal);
        highVal = (TextView) infoView.findViewById(R.id.textViewHighVal);
        lowVal = (TextView) infoView.findViewById(R.id.textViewLowVal);
        prevCloseVal = (TextView) infoView.findViewById(R.id.textViewPrevCloseVal);
        volVal = (TextView) infoView.findViewById(R.id.textViewVolVal);
        turnoverVal = (TextView) infoView.findViewById(R.id.textViewTurnoverVal);
        lotVal = (TextView) infoView.findViewById(R.id.textViewLotVal);
        spreadVal = (TextView) infoView.findViewById(R.id.textViewSpreadVal);
    }

    /**
     * The relatedListView found here is replaced in initRelatedList by the list from the inflated
     * stub.
     */
    private void bindMenuDataViews(View menuDataView) {
        tickerContainer = menuDataView.findViewById(R.id.tickerContainer);
        brokersContainer = menuDataView.findViewById(R.id.brokersContainer);
        relatedContainer = menuDataView.findViewById(R.id.relatedContainer);

        tickerListView = (ListView) menuDataView.findViewById(R.id.tickerListView);
        relatedListView = (ListView) menuDataView.findViewById(R.id.relatedProductListView);
    }

    // Each row holds four columns; column n of row r is stored at index r + n * 10
    private void bindBrokerQueueViews(View brokerView, TextView[] brokers) {

        // brokerClickListener must already exist: initBrokerQueue creates it before calling this
        // method, otherwise every cell would get a null listener.
        View rowView1 = brokerView.findViewById(R.id.rowView1);
        brokers[0] = (TextView) rowView1.findViewById(R.id.textViewColumn1);
        brokers[10] = (TextView) rowView1.findViewById(R.id.textViewColumn2);
        brokers[20] = (TextView) rowView1.findViewById(R.id.textViewColumn3);
        brokers[30] = (TextView) rowView1.findViewById(R.id.textViewColumn4);

        brokers[0].setOnClickListener(brokerClickListener);
        brokers[10].setOnClickListener(brokerClickListener);
        brokers[20].setOnClickListener(brokerClickListener);
        brokers[30].setOnClickListener(brokerClickListener);

        View rowView2 = brokerView.findViewById(R.id.rowView2);
        brokers[1] = (TextView) rowView2.findViewById(R.id.textViewColumn1);
        brokers[11] = (TextView) rowView2.findViewById(R.id.textViewColumn2);
        brokers[21] = (TextView) rowView2.findViewById(R.id.textViewColumn3);
        brokers[31] = (TextView) rowView2.findViewById(R.id.textViewColumn4);

        brokers[1].setOnClickListener(brokerClickListener);
        brokers[11].setOnClickListener(brokerClickListener);
        brokers[21].setOnClickListener(brokerClickListener);
        brokers[31].setOnClickListener(brokerClickListener);

        View rowView3 = brokerView.findViewById(R.id.rowView3);
        brokers[2] = (TextView) rowView3.findViewById(R.id.textViewColumn1);
        brokers[12] = (TextView) rowView3.findViewById(R.id.textViewColumn2);
        brokers[22] = (TextView) rowView3.findViewById(R.id.textViewColumn3);
        brokers[32] = (TextView) rowView3.findViewById(R.id.textViewColumn4);

        brokers[2].setOnClickListener(brokerClickListener);
        brokers[12].setOnClickListener(brokerClickListener);
        brokers[22].setOnClickListener(brokerClickListener);
        brokers[32].setOnClickListener(brokerClickListener);

        View rowView4 = brokerView.findViewById(R.id.rowView4);
        brokers[3] = (TextView) rowView4.findViewById(R.id.textViewColumn1);
        brokers[13] = (TextView) rowView4.findViewById(R.id.textViewColumn2);
        brokers[23] = (TextView) rowView4.findViewById(R.id.textViewColumn3);
        brokers[33] = (TextView) rowView4.findViewById(R.id.textViewColumn4);

        brokers[3].setOnClickListener(brokerClickListener);
        brokers[13].setOnClickListener(brokerClickListener);
        brokers[23].setOnClickListener(brokerClickListener);
        brokers[33].setOnClickListener(brokerClickListener);

        View rowView5 = brokerView.findViewById(R.id.rowView5);
        brokers[4] = (TextView) rowView5.findViewById(R.id.textViewColumn1);
        brokers[14] = (TextView) rowView5.findViewById(R.id.textViewColumn2);
        brokers[24] = (TextView) rowView5.findViewById(R.id.textViewColumn3);
        brokers[34] = (TextView) rowView5.findViewById(R.id.textViewColumn4);

        brokers[4].setOnClickListener(brokerClickListener);
        brokers[14].setOnClickListener(brokerClickListener);
        brokers[24].setOnClickListener(brokerClickListener);
        brokers[34].setOnClickListener(brokerClickListener);

        View rowView6 = brokerView.findViewById(R.id.rowView6);
        brokers[5] = (TextView) rowView6.findViewById(R.id.textViewColumn1);
        brokers[15] = (TextView) rowView6.findViewById(R.id.textViewColumn2);
        brokers[25] = (TextView) rowView6.findViewById(R.id.textViewColumn3);
        brokers[35] = (TextView) rowView6.findViewById(R.id.textViewColumn4);

        brokers[5].setOnClickListener(brokerClickListener);
        brokers[15].setOnClickListener(brokerClickListener);
        brokers[25].setOnClickListener(brokerClickListener);
        brokers[35].setOnClickListener(brokerClickListener);

        View rowView7 = brokerView.findViewById(R.id.rowView7);
        brokers[6] = (TextView) rowView7.findViewById(R.id.textViewColumn1);
        brokers[16] = (TextView) rowView7.findViewById(R.id.textViewColumn2);
        brokers[26] = (TextView) rowView7.findViewById(R.id.textViewColumn3);
        brokers[36] = (TextView) rowView7.findViewById(R.id.textViewColumn4);

        brokers[6].setOnClickListener(brokerClickListener);
        brokers[16].setOnClickListener(brokerClickListener);
        brokers[26].setOnClickListener(brokerClickListener);
        brokers[36].setOnClickListener(brokerClickListener);

        View rowView8 = brokerView.findViewById(R.id.rowView8);
        brokers[7] = (TextView) rowView8.findViewById(R.id.textViewColumn1);
        brokers[17] = (TextView) rowView8.findViewById(R.id.textViewColumn2);
        brokers[27] = (TextView) rowView8.findViewById(R.id.textViewColumn3);
        brokers[37] = (TextView) rowView8.findViewById(R.id.textViewColumn4);

        brokers[7].setOnClickListener(brokerClickListener);
        brokers[17].setOnClickListener(brokerClickListener);
        brokers[27].setOnClickListener(brokerClickListener);
        brokers[37].setOnClickListener(brokerClickListener);

        View rowView9 = brokerView.findViewById(R.id.rowView9);
        brokers[8] = (TextView) rowView9.findViewById(R.id.textViewColumn1);
        brokers[18] = (TextView) rowView9.findViewById(R.id.textViewColumn2);
        brokers[28] = (TextView) rowView9.findViewById(R.id.textViewColumn3);
        brokers[38] = (TextView) rowView9.findViewById(R.id.textViewColumn4);

        brokers[8].setOnClickListener(brokerClickListener);
        brokers[18].setOnClickListener(brokerClickListener);
        brokers[28].setOnClickListener(brokerClickListener);
        brokers[38].setOnClickListener(brokerClickListener);

        View rowView10 = brokerView.findViewById(R.id.rowView10);
        brokers[9] = (TextView) rowView10.findViewById(R.id.textViewColumn1);
        brokers[19] = (TextView) rowView10.findViewById(R.id.textViewColumn2);
        brokers[29] = (TextView) rowView10.findViewById(R.id.textViewColumn3);
        brokers[39] = (TextView) rowView10.findViewById(R.id.textViewColumn4);

        brokers[9].setOnClickListener(brokerClickListener);
        brokers[19].setOnClickListener(brokerClickListener);
        brokers[29].setOnClickListener(brokerClickListener);
        brokers[39].setOnClickListener(brokerClickListener);
    }

    /**
     * Inflates the broker queue stub and fills bidBrokerViews and askBrokerViews from its two
     * halves. brokerQueueReady guards it, because the same stub cannot be inflated twice.
     */
    private void initBrokerQueue() {
        ViewStub viewStub = (ViewStub) brokersContainer.findViewById(R.id.brokersViewStub);
        View brokerQueueView = viewStub.inflate();

        brokerClickListener = new BrokerClickListener();
        View bidQueueView = brokerQueueView.findViewById(R.id.brokerBidQueueView);
        bindBrokerQueueViews(bidQueueView, bidBrokerViews);

        View askQueueView = brokerQueueView.findViewById(R.id.brokerAskQueueView);
        bindBrokerQueueViews(askQueueView, askBrokerViews);
    }

    /**
     * Inflates the related list stub and attaches a RelatedAdapter backed by relatedItems.
     * relatedAdapter stays null until this runs.
     */
    private void initRelatedList() {

        ViewStub viewStub = (ViewStub) relatedContainer.findViewById(R.id.relatedViewStub);
        View relatedView = viewStub.inflate();

        relatedListView = (ListView) relatedView.findViewById(R.id.relatedProductListView);

        relatedAdapter = new RelatedAdapter(getActivity(), relatedItems);
        relatedListView.setAdapter(relatedAdapter);
    }

    /**
     * Click counterpart of the single-tap gesture: clicking a view with a non-empty String tag
     * starts an order at that price through copyTagText.
     */
    class TagClickListener implements View.OnClickListener {
        private Activity activity;

        public TagClickListener(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            copyTagText(v);
        }
    }

    /**
     * Swipes switch trading on the listeners: right sends onTradeEnabled(true), left sends false.
     * A single tap uses lastTouchedView, which ChartTouchListener sets just before the event
     * reaches the detector.
     */
    class GestureListener extends HorizontalSwipeListener {

        private Context context;

        public GestureListener(Context context) {
            super();
            this.context = context;
        }

        @Override
        public void onSwipeRight() {

            for (TradeListener tl : modeListeners) {
                tl.onTradeEnabled(true);
            }
        }

        @Override
        public void onSwipeLeft() {

            for (TradeListener tl : modeListeners) {
                tl.onTradeEnabled(false);
            }
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // The tap event carries no view, so the view recorded by ChartTouchListener is used.
            copyTagText(lastTouchedView);
            return super.onSingleTapUp(e);
        }
    }

    /**
     * Records the view before handing the event to the detector, so the gesture callbacks know
     * which price was touched. The detector's result decides whether the touch counts as consumed.
     */
    class ChartTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            lastTouchedView = v;
            return gestureDetector.onTouchEvent(event);
        }
    }

    class ModeClickListener implements View.OnClickListener {
        private QuotePriceTab mode;

        public ModeClickListener(QuotePriceTab mode) {
            this.mode = mode;
        }

        @Override
        public void onClick(View v) {
            switchMode(mode);
        }
    }

    /**
     * Broker cell tags are Short ids set by showBrokerRows; empty cells and '+n' ask markers have
     * no tag and are ignored. Only positive ids select a broker. The session's product flags are
     * cleared first, so at most one broker is highlighted, and clicking the selected broker again
     * deselects it. A zero or negative tag only clears the name line.
     */
    class BrokerClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (!(v instanceof TextView)) {
                return;
            }

            if (v.getTag() == null) {
                return;
            }

            // The cast holds because showBrokerRows is where these views get tags, and it always
            // sets a Short or null.
            Short tag = (Short) v.getTag();

            if (tag.shortValue() > 0) {
                boolean contains = apiApplication.getSessionState().getProductFlags().containsKey(tag);
                apiApplication.getSessionState().getProductFlags().clear();

                if (!contains) {
                    apiApplication.getSessionState().getProductFlags().put(tag, true);
                    brokerModeActive = true;
                } else {
                    brokerModeActive = false;
                }

                // Shows or clears the name according to brokerModeActive, then redraws the queue
                // so the highlight follows the new selection.
                showBrokerName(tag.shortValue());
                refreshBrokerQueue();
            } else {
                brokerNameView.setText("");
            }
        }
    }

    /**
     * The tag is the related product's code. The code on screen is saved to the session's current
     * URL first, so the back button, made visible afterwards, can return to it through
     * restoreLastProduct.
     */
    class RelatedItemClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (!(v instanceof TextView)) {
                return;
            }

            if (v.getTag() == null) {
                return;
            }

            String productCode = (String) v.getTag();
            apiApplication.getSessionState().setCurrentUrl(currentProductCode);
            showProductCode(productCode, false, false);
            setSnapshotVisible(true);
        }
    }

    /**
     * Builds the ten ticker rows from the cached product. Times are seconds multiplied by 1000
     * into milliseconds and formatted as HH:mm; prices use the product's decimal places and tick
     * size. A zero time or a missing array gives an empty cell, and an uncached product empties
     * the list.
     */
    private void refreshTickerList() {
        ProductCache productCache = apiProxyWrapper.getCacheHolder().getProductCache();
        TProduct product = productCache.getProduct(currentProductCode, false);

        if (product == null) {
            tickerItems.clear();
            tickerAdapter.notifyDataSetChanged();
            return;
        }

        String[] lastPrice = new String[10];
        String[] lastQty = new String[10];
        String[] lastTime = new String[10];

        for (int i = 0; i < 10; i++) {

            if (ArrayUtils.isNotEmpty(product.LastTime) && product.LastTime[i] != 0) {
                lastTime[i] = DateFormatUtils.format(product.LastTime[i] * 1000L, "HH:mm");
            } else {
                lastTime[i] = "";
            }

            if (ArrayUtils.isNotEmpty(product.Last)) {
                lastPrice[i] = CommonUtilsWrapper.getBidAskPriceFromLong(product.Last[i], product.DecInPrice, product.TickSize);
            } else {
                lastPrice[i] = "";
            }

            if (ArrayUtils.isNotEmpty(product.LastQty)) {
                lastQty[i] = CommonUtilsWrapper.getBigQtyStrFromInt(product.LastQty[i], true);
            } else {
                lastQty[i] = "";
            }
        }

        showTickerRows(lastTime, lastQty, lastPrice);
    }

    /**
     * Empties the list when the product is not cached. Otherwise it delegates to
     * showRelatedProducts, which also requires the related tab to be active.
     */
    private void refreshRelatedList() {

        ProductCache productCache = apiProxyWrapper.getCacheHolder().getProductCache();
        TProduct product = productCache.getProduct(currentProductCode, false);

        if (product == null) {
            relatedItems.clear();
            relatedAdapter.notifyDataSetChanged();
            return;
        }

        showRelatedProducts(product);
    }

    /**
     * Blanks the cells when the product is not cached. Otherwise it draws the queue from the
     * product's broker arrays.
     */
    private void refreshBrokerQueue() {

        ProductCache productCache = apiProxyWrapper.getCacheHolder().getProductCache();
        TProduct product = productCache.getProduct(currentProductCode, false);

        if (product == null) {
            clearBrokerQueue();
            return;
        }

        showBrokerRows(product.BidBroker, product.AskBroker);
    }

    private void refreshProductInfo() {
        showTradeDetails(apiProxyWrapper.getCacheHolder().getProductCache().getProduct(currentProductCode, false));
    }

    /**
     * Nothing to clear until initBrokerQueue has filled both arrays. They are filled together, so
     * index 0 of the bid array stands for both.
     */
    private void clearBrokerQueue() {
        //clear previous values
        if (bidBrokerViews[0] == null) {
            return;
        }

        for (int i = 0; i < bidBrokerViews.length; i++) {
            bidBrokerViews[i].setText("");
            bidBrokerViews[i].setBackgroundColor(UiHelper.getColorCompat(getActivity(), R.color.teletextBid));
        }

        for (int i = 0; i < askBrokerViews.length; i++) {
            askBrokerViews[i].setText("");
            askBrokerViews[i].setBackgroundColor(UiHelper.getColorCompat(getActivity(), R.color.teletextAsk));
        }
    }

    /**
     * Draws forty broker cells per side in array order; bindBrokerQueueViews lays that order out
     * as columns of ten. It needs arrays of at least forty entries, or null; a null side keeps its
     * id at 0 and gives empty cells. It runs only after the queue is inflated and while the broker
     * tab is active.
     */
    private void showBrokerRows(short[] BidBroker, short[] AskBroker) {

        if (bidBrokerViews[0] == null) {
            return;
        }

        if (apiApplication.getSessionState().getChartType() != QuotePriceTab.BROKER) {
            return;
        }

        short bidBroker = 0, askBroker = 0;

        for (int i = 0; i < 40; i++) {

            if (BidBroker != null) {
                bidBroker = BidBroker[i];
            }

            // Negative bid ids get the dark bid color and keep their sign in both text and tag.
            // BrokerClickListener ignores them because it acts only on positive tags.
            if (bidBroker < 0) {
                bidBrokerViews[i].setBackgroundColor(UiHelper.getColorCompat(getActivity(), R.color.teletextDarkBid));
            } else {
                bidBrokerViews[i].setBackgroundColor(UiHelper.getColorCompat(getActivity(), R.color.teletextBid));
            }

            if (bidBroker != 0) {
                bidBrokerViews[i].setText(String.valueOf(bidBroker));
                bidBrokerViews[i].setTag(Short.valueOf(bidBroker));
            } else {
                bidBrokerViews[i].setText("");
                bidBrokerViews[i].setTag(null);
            }

            // On the bid side the self highlight runs before the selection check, so a selected
            // broker's highlight color replaces the self color.
            highlightSelfBroker(bidBrokerViews[i]);

            // Flag keys are the Short ids stored by BrokerClickListener; the short is autoboxed to
            // Short for the lookup.
            if (apiApplication.getSessionState().getProductFlags().containsKey(bidBroker)) {
                bidBrokerViews[i].setBackgroundColor(UiHelper.getColorCompat(getActivity(), R.color.teletextHighlight));
                showBrokerName(bidBroker);
            }

            if (AskBroker != null) {
                askBroker = AskBroker[i];
            }

            // A negative ask entry is shown as a "+n" marker
            if (askBroker < 0) {
                // Example: -5 is shown as '+5' on a dark ask background with no tag, so the marker
                // cannot be selected or tapped. askBroker is then 5 for the flag check below.
                askBroker *= -1;
                askBrokerViews[i].setBackgroundColor(UiHelper.getColorCompat(getActivity(), R.color.teletextDarkAsk));
                askBrokerViews[i].setText("+" + String.valueOf(askBroker));
                askBrokerViews[i].setTag(null);
            } else {
                if (askBroker != 0) {
                    askBrokerViews[i].setText(String.valueOf(askBroker));
                    askBrokerViews[i].setTag(Short.valueOf(askBroker));
                } else {
                    askBrokerViews[i].setText("");
                    askBrokerViews[i].setTag(null);
                }

                askBrokerViews[i].setBackgroundColor(UiHelper.getColorCompat(getActivity(), R.color.teletextAsk));
            }

            // Uses the ask id after its sign is flipped, so a '+n' marker is also highlighted when
            // broker n is selected.
            if (apiApplication.getSessionState().getProductFlags().containsKey(askBroker)) {
                askBrokerViews[i].setBackgroundColor(UiHelper.getColorCompat(getActivity(), R.color.teletextHighlight));
                showBrokerName(askBroker);
            }

            // On the ask side the self highlight runs after the selection check, so the self color
            // replaces the highlight. Cells without a Short tag, including '+n' markers, are left
            // unchanged.
            highlightSelfBroker(askBrokerViews[i]);
        }
    }

    /**
     * Replaces the ticker list with ten rows and styles the first one bold. Each row's title is
     * the time, and its value is quantity and price joined by nine spaces, right aligned. Skipped
     * unless the ticker tab is active.
     */
    private void showTickerRows(String[] lastTime, String[] lastQty, String[] last) {

        if (apiApplication.getSessionState().getChartType() != QuotePriceTab.TICKER) {
            return;
        }

        tickerItems.clear();

        for (int i = 0; i < 10; i++) {
            TitleValueItem item = new TitleValueItem();

            if (i == 0) {
                item.setTextStyle(Typeface.BOLD);
                item.setTextSize(18);
            }

            item.setTitle(lastTime[i]);
            item.setValue(lastQty[i] + "         " + last[i]);
            item.setGravity(Gravity.RIGHT);
            item.setTextSize(16);
            item.setLeftMargin(15);
            item.setRightMargin(25);

            tickerItems.add(item);
        }

        tickerAdapter.notifyDataSetChanged();
    }

    /**
     * Rebuilds relatedItems with four codes per row. Example: six codes give one row at index 3
     * with codes 0 to 3, then a final row with codes 4 and 5 built after the loop. An empty code
     * list gives one row holding the localized no-related-product text. A null product or list
     * empties the view.
     */
    private void showRelatedProducts(TProduct product) {
        if (apiApplication.getSessionState().getChartType() != QuotePriceTab.RELATED) {
            return;
        }

        if (relatedItems == null || relatedAdapter == null) {
            return;
        }

        if (product == null || product.LinkedCodeList == null) {
            relatedItems.clear();
            relatedAdapter.notifyDataSetChanged();
            return;
        }

        boolean hasData;
        relatedItems.clear();
        List<String> items = new ArrayList<String>();

        if (product.LinkedCodeList.size() > 0) {
            hasData = false;
            // Group the linked codes four per row
            for (int i = 0; i < product.LinkedCodeList.size(); i++) {
                items.add(product.LinkedCodeList.get(i));

                if (i != 0 && ((i % 4) == 3)) {
                    relatedItems.add(buildRelatedItem(items, false));
                    items.clear();
                }
            }

            if (CollectionUtils.isNotEmpty(items)) {
                relatedItems.add(buildRelatedItem(items, hasData));
            }
        } else {
            hasData = true;
            items.add(TextRegistry.getText(languageId, TextKey.NO_RELATED_PRODUCT));
            relatedItems.add(buildRelatedItem(items, hasData));
        }

        relatedAdapter.notifyDataSetChanged();
    }

    /**
     * Copies up to four codes into the row. With fewer, items.get throws and the catch leaves the
     * remaining codes unset. noData selects the item type and the empty flag, and each row gets
     * its own RelatedItemClickListener.
     */
    private RelatedItem buildRelatedItem(List<String> items, boolean noData) {
        RelatedItem item = new RelatedItem();

        try {
            item.setCode1(items.get(0));
            item.setCode2(items.get(1));
            item.setCode3(items.get(2));
            item.setCode4(items.get(3));
        } catch (Exception e) {
            // a row may hold fewer than four codes
        }

        item.setType(noData ? 14 : 15);
        item.setColumnCount(3);
        item.setEmpty(noData);
        item.setOnClickListener(new RelatedItemClickListener());

        return item;
    }

    /**
     * Acts only for a quote user marked as a snapshot price user: the lower panel's height becomes
     * snapshotHeight minus snapshotPadding, 130, converted by UiHelper.dpToPx. For any other user
     * the height stays as laid out.
     */
    private void updateSnapshotLayout() {

        int scale = snapshotHeight;
        TQuoteUser user = apiProxyWrapper.getTradeContext().getQuoteUser(currentProductCode);

        if (user == null || !user.IsSnapPriceUser) {
            return;
        } else {
            scale = scale - snapshotPadding;
        }

        menuDataContainer.getLayoutParams().height = UiHelper.dpToPx(getActivity(), scale);
    }

    /**
     * Writes 'id: name' using the session's getProductNames map, for example '1234: ' followed by
     * the name; an unmapped id gets an empty name. Clears the line when no broker is active.
     */
    private void showBrokerName(short broker) {
        if (!brokerModeActive) {
            brokerNameView.setText("");
        } else {
            String brokerName = StringUtils.defaultString(apiApplication.getSessionState().getProductNames().get(Short.valueOf(broker)), "");
            brokerNameView.setText(broker + ": " + brokerName);
        }
    }

    /**
     * Parses the broker list text line by line; both id columns of a line share that line's name.
     * Any exception, such as from a line shorter than sixteen characters or a non-numeric id, ends
     * the parse and is logged. Ids registered before it stay in the map.
     */
    private void loadBrokerNames(String content) {

        try {
            String[] brokerLines = StringUtils.split(content, '\n');

            if (ArrayUtils.isEmpty(brokerLines)) {
                return;
            }

            // Each line: two 8-character broker id columns, then the broker name
            for (String line : brokerLines) {
                String broker1 = StringUtils.trim(line.substring(0, 8));
                String broker2 = StringUtils.trim(line.substring(8, 16));
                String brokerName = StringUtils.trim(line.substring(16, line.length()));

                if (StringUtils.isNotEmpty(broker1)) {
                    registerBrokerNames(broker1, brokerName);
                }

                if (StringUtils.isNotEmpty(broker2)) {
                    registerBrokerNames(broker2, brokerName);
                }
            }
        } catch (Exception e) {
            SPLog.e(LOG_TAG, "Exception: ", e);
        }
    }

    /**
     * Splits the column on '/'. A single part is one id, mapped to the name in the session's
     * getProductNames map. Any part count other than one or two registers nothing, and a
     * non-numeric part throws to loadBrokerNames.
     */
    private void registerBrokerNames(String brokerText, String brokerName) {
        String[] args = StringUtils.split(brokerText, '/');

        if (args.length == 1) {
            short broker = Short.valueOf(StringUtils.trim(args[0]));
            apiApplication.getSessionState().getProductNames().put(broker, brokerName);
        } else if (args.length == 2) {
            // "start/n" covers start up to digit n within start's group of ten
            short limit = Short.valueOf(StringUtils.trim(args[1]));
            int start = Short.valueOf(StringUtils.trim(args[0]));
            // Example: '1234/7' gives start 1234 and end 1230 + 7 = 1237, so 1234 to 1237 get the
            // name. With '1238/2' the end is 1232, below start, so the loop registers nothing.
            int end = (start / 10 * 10) + limit;

            for (short i = (short) start; i <= end; i++) {
                apiApplication.getSessionState().getProductNames().put(i, brokerName);
            }
        }
    }

    private void fetchBrokerNames() {

        // Fetches only while the session's name map is empty. A failed call leaves it empty, so
        // the next onResume tries again.
        if (!apiApplication.getSessionState().getProductNames().isEmpty()) {
            return;
        }

        // One file per language, named 'broker' plus the language code plus '.txt', kept in the
        // app's files directory and handed to fetchFile.
        final String fileName = "broker" + apiProxyWrapper.getLanguage().getCode() + ".txt";
        final File file = new File(getActivity().getFilesDir(), fileName);

        apiApplication.getApiRequestService().fetchFile(file, new FallbackCallback() {

            @Override
            public void onSPResponse(Call response, Response result) {

                if (result.isSuccessful()) {

                    try {
                        byte[] contents;

                        // A fresh download is cached to the file; otherwise the cached file is read
                        if (result.code() == 200) {
                            // The body is read fully once, so the same bytes go to both the cache
                            // file and the parser.
                            contents = result.body().bytes();
                            FileOutputStream out = new FileOutputStream(file);
                            try {
                                IOUtils.write(contents, out);
                            } finally {
                                out.close();
                            }
                        } else {
                            // Any other successful status reads the file saved by an earlier 200
                            // response. A missing file throws, and the exception is logged.
                            FileInputStream in = new FileInputStream(file);
                            try {
                                contents = IOUtils.toByteArray(in);
                            } finally {
                                in.close();
                            }
                        }

                        // Decoded with the platform default charset before parsing.
                        String broker = new String(contents);
                        TeletextFragment.this.loadBrokerNames(broker);

                    } catch (Exception e) {
                        SPLog.e(LOG_TAG, "Exception: ", e);
                    }
                }
            }

            @Override
            public void onSPFailure(Call call, IOException e) {
            }
        });
    }

    /**
     * Normalizes the typed code with ProductCodeFormatter, writes it back to the field and drops
     * focus. It then shows the code with setCurrent and reload both true, while the resume and
     * restore paths pass false.
     */
    private void submitProductCode() {
        String code = ProductCodeFormatter.formatProductCode(productCodeInput.getText().toString());
        productCodeInput.setText(code);
        productCodeInput.clearFocus();
        showProductCode(code, true, true);
    }

    /**
     * Sets currentProductCode before subscribing, so later cache lookups and listener calls use
     * the formatted code. 'AutoRealtimeSnapshot' defaults to true when it was never saved.
     */
    public void loadProduct(String productCode, boolean setCurrent, boolean reload) {
        currentProductCode = ProductCodeFormatter.formatProductCode(productCode);
        boolean autoRealtime = apiApplication.getPreferences().getBoolean("AutoRealtimeSnapshot", true);
        apiProxyWrapper.subscribePriceWithOptions(currentProductCode, priceListener, setCurrent, autoRealtime, reload);
    }

    /**
     * Builds every display string on the calling thread, then posts one Runnable that applies them
     * to the views. When changeMode is true, the panel height is adjusted and listeners get
     * onTradeProduct before the throttle check, so they hear of the product even when the redraw
     * is skipped.
     */
    public void showProduct(TProduct product, boolean changeMode) {

        if (product == null) {
            return;
        }

        if (changeMode) {
            updateSnapshotLayout();
            for (TradeListener tl : modeListeners) {
                tl.onTradeProduct(product);
            }
        }

        // The throttle gets an interval of 100 and the changeMode flag; a false answer drops this
        // update entirely.
        boolean check = getRefreshUIThrottle().shouldRefresh(100L, changeMode);

        if (!check) {
            return;
        }

        final String high = CommonUtilsWrapper.getBidAskPriceFromLong(product.High, product.DecInPrice, product.TickSize);
        final String low = CommonUtilsWrapper.getBidAskPriceFromLong(product.Low, product.DecInPrice, product.TickSize);
        final String open = CommonUtilsWrapper.getBidAskPriceFromLong(product.Open, product.DecInPrice, product.TickSize);
        final String prevClose = CommonUtilsWrapper.getBidAskPriceFromLong(product.Close, product.DecInPrice, product.TickSize);

        final String vol = CommonUtilsWrapper.getBigQtyStrFromLong(product.TurnoverVol, true);
        final String amount = CommonUtilsWrapper.getBigQtyStrFromLong(product.TurnoverAmount, true);
        final String lotSize = String.valueOf(product.LotSize);

        final double highValue = product.High, lowValue = product.Low, openValue = product.Open;

        String[] bidQty = new String[10];
        String[] bidPrice = new String[10];
        String[] bidTicket = new String[10];

        String[] askTicket = new String[10];
        String[] askQty = new String[10];
        String[] askPrice = new String[10];

        String[] lastPrice = new String[10];
        String[] last = new String[10];
        String[] lastTime = new String[10];

        int bid = 0;
        int ask = 0;

        // Also sums the ten bid and ask quantities for the ratio bar; a missing quantity array
        // adds nothing. A missing price array leaves that level's price null, so its quantity view
        // gets a null tag and a tap there does nothing.
        for (int i = 0; i < 10; i++) {

            if (ArrayUtils.isNotEmpty(product.Bid)) {
                bidPrice[i] = CommonUtilsWrapper.getBidAskPriceFromLong(product.Bid[i], product.DecInPrice, product.TickSize);
            }

            if (ArrayUtils.isNotEmpty(product.Ask)) {
                askPrice[i] = CommonUtilsWrapper.getBidAskPriceFromLong(product.Ask[i], product.DecInPrice, product.TickSize);
            }

            if (ArrayUtils.isNotEmpty(product.BidQty)) {
                bid += product.BidQty[i];
                bidQty[i] = CommonUtilsWrapper.getBigQtyStrFromInt(product.BidQty[i], true);
            } else {
                bidQty[i] = "";
            }

            if (ArrayUtils.isNotEmpty(product.BidTicket)) {
                bidTicket[i] = CommonUtilsWrapper.getBigQtyStrFromInt(product.BidTicket[i], false);
            } else {
                bidTicket[i] = "";
            }

            if (ArrayUtils.isNotEmpty(product.AskTicket)) {
                askTicket[i] = CommonUtilsWrapper.getBigQtyStrFromInt(product.AskTicket[i], false);
            } else {
                askTicket[i] = "";
            }

            if (ArrayUtils.isNotEmpty(product.AskQty)) {
                ask += product.AskQty[i];
                askQty[i] = CommonUtilsWrapper.getBigQtyStrFromInt(product.AskQty[i], true);
            } else {
                askQty[i] = "";
            }

            // Same ticker strings as refreshTickerList, handed to showTickerRows inside the posted
            // Runnable.
            if (ArrayUtils.isNotEmpty(product.LastTime) && product.LastTime[i] != 0) {
                lastTime[i] = DateFormatUtils.format(product.LastTime[i] * 1000L, "HH:mm");
            } else {
                lastTime[i] = "";
            }

            if (ArrayUtils.isNotEmpty(product.Last)) {
                lastPrice[i] = CommonUtilsWrapper.getBidAskPriceFromLong(product.Last[i], product.DecInPrice, product.TickSize);
            } else {
                lastPrice[i] = "";
            }

            if (ArrayUtils.isNotEmpty(product.LastQty)) {
                last[i] = CommonUtilsWrapper.getBigQtyStrFromInt(product.LastQty[i], true);
            } else {
                last[i] = "";
            }
        }

        double bestBidPrice = QuoteUtils.getBidPrice(product);
        double bestAskPrice = QuoteUtils.getAskPrice(product);

        String bestBidPriceText = CommonUtilsWrapper.getBidAskPriceFromLong(bestBidPrice, product.DecInPrice, product.TickSize);
        String bestAskPriceText = CommonUtilsWrapper.getBidAskPriceFromLong(bestAskPrice, product.DecInPrice, product.TickSize);

        final double prevCloseValue = product.Close;
        final double lastPriceValue = QuoteUtils.getLastPrice(apiProxyWrapper, product);

        StringBuilder absBuilder = new StringBuilder();
        StringBuilder pctBuilder = new StringBuilder();

        // appendChange fills both builders with formatted text and returns the numbers. Index 0,
        // the absolute change, chooses the up, down or flat colors in the Runnable.
        double[] changeValues = QuoteUtils.appendChange(absBuilder, pctBuilder, lastPriceValue,
                prevCloseValue, product.DecInPrice, product.TickSize);

        String priceChangeAbs = absBuilder.toString();
        String priceChangePct = pctBuilder.toString();
        final String latestPrice = CommonUtilsWrapper.getBidAskPriceFromLong(QuoteUtils.getLastPrice(apiProxyWrapper, product), product.DecInPrice, product.TickSize);
        final double priceChangeAbs2 = changeValues[0];

        // The spread is shown as 'bid / ask' tick values from the trade context, requested with
        // direction -1 for the bid and 1 for the ask.
        double askFactor = apiProxyWrapper.getTradeContext().getSpreadTicks(product.ProdCode, bestAskPrice, 1);
        double bidFactor = apiProxyWrapper.getTradeContext().getSpreadTicks(product.ProdCode, bestBidPrice, -1);

        final String spread = bidFactor + " / " + askFactor;
        final String status = TextRegistry.getCategoryText(TextCategory.PRICE, languageId, product.TradeStateNo);

        // Example: bid total 300 and ask total 100 give total 400, buy 75% and sell 25%, and bar
        // weights 0.75 and 0.25. With no depth, or for a suspended product, both texts stay empty
        // and both ratios stay 0.
        int total = bid + ask;
        StringBuilder buyText = new StringBuilder();
        StringBuilder sellText = new StringBuilder();
        float asRatio = 0;
        float bsRatio = 0;

        if (total != 0 && !product.Suspend) {
            float buyRatio = bid / (float) total * 100;
            float sellRatio = 100 - buyRatio;
            bsRatio = buyRatio / 100f;
            buyText.append(CommonUtilsWrapper.roundDecimal(buyRatio, 0));
            buyText.append("%");
            sellText.append(CommonUtilsWrapper.roundDecimal(sellRatio, 0));
            sellText.append("%");
            asRatio = sellRatio / 100f;
        }

        final String buyText2 = buyText.toString();
        final String sellText2 = sellText.toString();

        final String labelVal = product.PriceSourceDesc;
        final String lastUpdate = QuoteUtils.formatLastUpdate(product, languageId);

        TQuoteUser quoteUser = apiProxyWrapper.getTradeContext().getQuoteUser(product.ProdCode);

        final TQuoteUser user = quoteUser;
        final String delayText = product.DelayPriceDesc;
        // A non-zero IsDelay char marks a delayed price; the Runnable then shows DelayPriceDesc.
        final boolean isDelay = product.IsDelay > '\0';

        // Copies into fresh forty-entry arrays, so showBrokerRows always gets non-null arrays. A
        // product without broker data gives zeros, which draw as empty cells.
        final short[] bidBroker = new short[40], askBroker = new short[40];
        for (int i = 0; product.BidBroker != null && i < bidBroker.length; i++) {
            bidBroker[i] = product.BidBroker[i];
        }

        for (int i = 0; product.AskBroker != null && i < askBroker.length; i++) {
            askBroker[i] = product.AskBroker[i];
        }

        // Colors are resolved before posting and captured by the Runnable together with the other
        // final values.
        final int bsBarColor = UiHelper.getColorCompat(getActivity(), R.color.teletextBarBid);
        final int asBarColor = UiHelper.getColorCompat(getActivity(), R.color.teletextBarAsk);

        final String prodName = product.ProdName;
        final float ratio1 = asRatio;
        final float ratio2 = bsRatio;
        final String status2 = status;
        final boolean isDelay2 = isDelay;

        getHandler().post(new Runnable() {
            public void run() {
                statusVal.setText(TextRegistry.getText(languageId, TextKey.OPEN));

                // Bar widths come from the layout weights; requestLayout makes the new weights
                // take effect.
                if (!product.Suspend) {
                    bidBarView.setText(buyText2);
                    askBarView.setText(sellText2);
                    bidBarView.setTextColor(Color.WHITE);
                    askBarView.setTextColor(Color.WHITE);
                    bidBarContainer.setBackgroundColor(bsBarColor);
                    askBarContainer.setBackgroundColor(asBarColor);
                    LinearLayout.LayoutParams weights = (LinearLayout.LayoutParams) bidBarContainer.getLayoutParams();
                    weights.weight = ratio2;
                    ((LinearLayout.LayoutParams) askBarContainer.getLayoutParams()).weight = ratio1;
                    bidBarContainer.requestLayout();
                    askBarContainer.requestLayout();
                } else {
                    showSuspendBar(product);
                }

                productNameView.setText(prodName);
                statusVal.setText(status2);
                highVal.setText(high);
                lowVal.setText(low);
                openVal.setText(open);
                prevCloseVal.setText(prevClose);
                volVal.setText(vol);
                turnoverVal.setText(amount);
                spreadVal.setText(spread);
                bestBidPriceView.setText(bestBidPriceText);
                bestAskPriceView.setText(bestAskPriceText);
                bestBidPriceView.setTag(bestBidPriceText);
                bestAskPriceView.setTag(bestAskPriceText);
                lotVal.setText(lotSize);
                lastPriceView.setText(latestPrice);
                changeAbsView.setText(priceChangeAbs);
                changePctView.setText(priceChangePct);

                // Each quantity view's tag is set to its level's price, so a tap there can start
                // an order at that price. Ticket counts are wrapped in parentheses.
                for (int i = 0; i < 10; i++) {
                    bidQtyViews[i].setText(bidQty[i]);
                    bidQtyViews[i].setTag(bidPrice[i]);
                    bidTicketViews[i].setText("(" + bidTicket[i] + ")");
                    askTicketViews[i].setText("(" + askTicket[i] + ")");
                    askQtyViews[i].setText(askQty[i]);
                    askQtyViews[i].setTag(askPrice[i]);
                }

                // The sign of the absolute change picks the styling: positive gives the up color
                // and icon, negative gives the down color and icon, zero gives black with no icon.
                double changeValue = priceChangeAbs2;

                if (changeValue > 0) {
                    priceUpIcon.setVisibility(View.VISIBLE);
                    priceDownIcon.setVisibility(View.GONE);
                    lastPriceView.setTextColor(apiApplication.getPriceUpColor());
                    changeAbsView.setTextColor(apiApplication.getPriceUpColor());
                    changePctView.setTextColor(apiApplication.getPriceUpColor());
                } else if (changeValue < 0) {
                    priceUpIcon.setVisibility(View.GONE);
                    priceDownIcon.setVisibility(View.VISIBLE);
                    lastPriceView.setTextColor(apiApplication.getPriceDownColor());
                    changeAbsView.setTextColor(apiApplication.getPriceDownColor());
                    changePctView.setTextColor(apiApplication.getPriceDownColor());
                } else {
                    priceUpIcon.setVisibility(View.GONE);
                    priceDownIcon.setVisibility(View.GONE);
                    lastPriceView.setTextColor(Color.BLACK);
                    changeAbsView.setTextColor(Color.BLACK);
                    changePctView.setTextColor(Color.BLACK);
                }

                // High, low and open are each colored against the previous close.
                QuoteUtils.setChangeColor(apiApplication, highValue, prevCloseValue, highVal);
                QuoteUtils.setChangeColor(apiApplication, lowValue, prevCloseValue, lowVal);
                QuoteUtils.setChangeColor(apiApplication, openValue, prevCloseValue, openVal);

                priceSourceView.setText(labelVal);

                if (isDelay2) {
                    delayDescView.setText(delayText);
                } else {
                    delayDescView.setText("");
                }

                // Snapshot users see the last update, the remaining quota and the snapshot button.
                // A negative RemainingQuota is shown as 0.
                if (user != null && user.IsSnapPriceUser) {
                    StringBuilder remaining = new StringBuilder();
                    remaining.append(TextRegistry.getText(languageId, TextKey.QUOTA));
                    remaining.append(":");
                    remaining.append(" ");

                    if (user.RemainingQuota >= 0) {
                        remaining.append(user.RemainingQuota);
                    } else {
                        remaining.append("0");
                    }

                    lastUpdateView.setText(lastUpdate);
                    remainingView.setText(remaining.toString());
                    snapshotContainer.setVisibility(View.VISIBLE);
                    snapshotQuotaContainer.setVisibility(View.VISIBLE);
                } else {
                    snapshotQuotaContainer.setVisibility(View.GONE);
                    snapshotContainer.setVisibility(View.GONE);
                }

                // Each helper returns early unless its tab is the one stored in the session, so
                // only the visible panel is redrawn.
                showTickerRows(lastTime, last, lastPrice);
                showBrokerRows(bidBroker, askBroker);
                showRelatedProducts(product);
                showTradeDetails(product);
            }
        });
    }

    /**
     * Builds the detail line by product type, separating fields with two spaces. Warrants show
     * expiry, strike, call/put text and conversion ratio; bonds and stocks show only their
     * non-zero fields; other types give an empty line. Nothing is written while brokerModeActive
     * is true, because brokerNameView then shows the broker name.
     */
    private void showTradeDetails(TProduct product) {

        if (product == null) {
            return;
        }

        ProductType productType = ProductType.fromCode(product.ProdType);
        StringBuilder tradeDetails = new StringBuilder();

        switch (productType) {
            case PT_WARRANT:
            case PT_BSKWRNT:
                tradeDetails.append(CommonUtilsWrapper.getDateFromTimestamp(product.ExpiryDate));
                tradeDetails.append(" ");
                tradeDetails.append(" ");
                tradeDetails.append(CommonUtilsWrapper.getBidAskPriceStr(product.Strike, product.DecInPrice));
                tradeDetails.append(" ");
                tradeDetails.append(" ");
                tradeDetails.append(TextRegistry.getCategoryText(TextCategory.PRICE, languageId, product.CallPut));
                tradeDetails.append(" ");
                tradeDetails.append(" ");
                tradeDetails.append(product.ConvRatio);
                break;
            case PT_BOND:

                if (product.ExpiryDate != 0) {
                    tradeDetails.append(CommonUtilsWrapper.getDateFromTimestamp(product.ExpiryDate));
                    tradeDetails.append(" ");
                    tradeDetails.append(" ");
                }

                if (product.CouponRate != 0) {
                    tradeDetails.append(CommonUtilsWrapper.roundDecimal(product.CouponRate, 3));
                    tradeDetails.append(" ");
                    tradeDetails.append(" ");
                }

                if (product.FaceValue != 0) {
                    tradeDetails.append(CommonUtilsWrapper.roundDecimal(product.FaceValue, 3));
                    tradeDetails.append(" ");
                    tradeDetails.append(" ");
                }

                if (product.Yield != 0) {
                    tradeDetails.append(CommonUtilsWrapper.roundDecimal(product.Yield, 3));
                }

                break;
            case PT_STOCK:

                if (product.ExDate != 0) {
                    tradeDetails.append(CommonUtilsWrapper.getDateFromTimestamp(product.ExDate));
                    tradeDetails.append(" ");
                    tradeDetails.append(" ");
                }

                if (product.Dividend != 0) {
                    tradeDetails.append(CommonUtilsWrapper.roundDecimal(product.Dividend, 3));
                    tradeDetails.append(" ");
                    tradeDetails.append(" ");
                }

                if (product.BonusRatio != 0) {
                    tradeDetails.append(CommonUtilsWrapper.roundDecimal(product.BonusRatio, 3));
                    tradeDetails.append(" ");
                    tradeDetails.append(" ");
                }

                if (product.PERatio != 0) {
                    tradeDetails.append(CommonUtilsWrapper.roundDecimal(product.PERatio, 3));
                }

                break;
            default:
                break;
        }

        if (!brokerModeActive) {
            brokerNameView.setText(tradeDetails.toString());
        }
    }

    /**
     * Applies the localized texts for languageId to the headers, tab labels and disclaimer.
     * resetViews then blanks all quote values until the next showProduct.
     */
    @Override
    public void refreshLabel() {
        statusHeaderView.setText(TextRegistry.getText(languageId, TextKey.TELETEXT_STATUS));
        openHeaderView.setText(TextRegistry.getText(languageId, TextKey.TELETEXT_OPEN));
        highHeaderView.setText(TextRegistry.getText(languageId, TextKey.TELETEXT_HIGH));
        lowHeaderView.setText(TextRegistry.getText(languageId, TextKey.TELETEXT_LOW));
        prevCloseHeaderView.setText(TextRegistry.getText(languageId, TextKey.TELETEXT_PREVCLOSE));
        volHeaderView.setText(TextRegistry.getText(languageId, TextKey.TELETEXT_VOL));
        turnoverHeaderView.setText(TextRegistry.getText(languageId, TextKey.TELETEXT_TXN));
        lotHeaderView.setText(TextRegistry.getText(languageId, TextKey.TELETEXT_LOTSIZE));
        spreadHeaderView.setText(TextRegistry.getText(languageId, TextKey.TELETEXT_SPREAD));
        tickerLabel.setText(TextRegistry.getText(languageId, TextKey.TELETEXT_TICKER));
        brokersLabel.setText(TextRegistry.getText(languageId, TextKey.TELETEXT_BROKER_QUEUE));
        relatedLabel.setText(TextRegistry.getText(languageId, TextKey.TELETEXT_RELATED_PRODUCT));
        chartLabel.setText(TextRegistry.getText(languageId, TextKey.CHART));
        infoLabel.setText(TextRegistry.getText(languageId, TextKey.DETAIL_INFO));
        disclaimerView.setText(TextRegistry.getText(languageId, TextKey.DISCLAIMER));
        resetViews();
    }

    /**
     * Puts every quote view back to its empty state; it runs before any product is shown and after
     * a language change. Broker cells are cleared only once the queue has been inflated.
     */
    private void resetViews() {
        productNameView.setText("");
        statusVal.setText("");
        highVal.setText("");
        lowVal.setText("");
        openVal.setText("");
        prevCloseVal.setText("");
        volVal.setText("");
        turnoverVal.setText("");
        lotVal.setText("");
        spreadVal.setText("");
        bestBidPriceView.setText("");
        bestAskPriceView.setText("");

        for (int i = 0; i < 10; i++) {
            bidQtyViews[i].setText("(0)");
            askQtyViews[i].setText("(0)");
            bidTicketViews[i].setText("");
            askTicketViews[i].setText("");
        }

        priceDownIcon.setVisibility(View.GONE);
        priceUpIcon.setVisibility(View.GONE);
        lastPriceView.setText("");
        changeAbsView.setText("");
        changePctView.setText("(0%)");

        bidBarView.setText("");
        askBarView.setText("");
        bidBarContainer.setBackgroundColor(UiHelper.colorGrey100);
        askBarContainer.setBackgroundColor(UiHelper.colorGrey100);
        brokerNameView.setText("");

        lastUpdateView.setText(TextRegistry.getText(languageId, TextKey.LAST_UPDATE));
        remainingView.setText(TextRegistry.getText(languageId, TextKey.REMAINING) + ":" + "0");
        delayDescView.setText("");
        priceSourceView.setText("");

        tickerItems.clear();
        tickerAdapter.notifyDataSetChanged();
        clearBrokerQueue();
    }

    /**
     * Drops the price subscription for the current product. On the next onResume, loadLastProduct
     * leads through showProductCode to loadProduct, which subscribes again.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (StringUtils.isNotEmpty(currentProductCode)) {
            apiProxyWrapper.unsubscribePrice2(currentProductCode, priceListener);
        }
    }

    /**
     * Shared entry point for every way a code is shown; views are reset and the back button hidden
     * first. For the current code it resubscribes and redraws without saving. For a new code it
     * unsubscribes the old one, subscribes, redraws, notifies chart or info listeners, and posts
     * the save to the preferences.
     */
    public void showProductCode(final String productCode, boolean setCurrent, boolean reload) {
        productCodeInput.setText(productCode);
        setSnapshotVisible(false);
        resetViews();

        if (StringUtils.isEmpty(productCode)) {
            return;
        }

        int listId = apiApplication.getSessionState().getWatchListPageId();

        if (apiApplication.getWatchListManager().containsItem(listId, productCode)) {
            bookmarkIcon.setImageResource(R.drawable.addbookmark);
        } else {
            bookmarkIcon.setImageResource(R.drawable.removebookmark);
        }

        QuotePriceTab mode = apiApplication.getSessionState().getChartType();

        // The comparison uses the argument as passed against the already formatted current code.
        // submitProductCode formats the code before calling.
        if (productCode.equals(currentProductCode)) {

            loadProduct(productCode, setCurrent, reload);
            // Reads the cache right after subscribing. If the product is not cached yet,
            // showProduct returns on null and the views stay reset.
            TProduct product = apiProxyWrapper.getCacheHolder().getProductCache().getProduct(productCode);
            showProduct(product, true);

            if (mode == QuotePriceTab.CHART) {
                for (TradeListener tl : modeListeners) {
                    tl.onTradeCode(productCode);
                }
            }

            return;
        }

        // Unsubscribes before loadProduct replaces currentProductCode, because the old code is no
        // longer available after that.
        if (StringUtils.isNotEmpty(currentProductCode)) {
            apiProxyWrapper.unsubscribePrice2(currentProductCode, priceListener);
        }

        loadProduct(productCode, setCurrent, reload);
        TProduct product = apiProxyWrapper.getCacheHolder().getProductCache().getProduct(productCode);
        showProduct(product, true);

        for (TradeListener tl : modeListeners) {
            switch (mode) {
                case CHART:
                    tl.onTradeCode(productCode);
                    break;
                // INFO falls into default after onTradeError, and default only breaks.
                case INFO:
                    tl.onTradeError(productCode);
                default:
                    break;
            }
        }

        // The save is posted to the handler, so it runs after the screen update.
        getHandler().post(new Runnable() {
            public void run() {
                saveLastProductCode(productCode);
            }
        });
    }

    @Override
    public void onDestroy() {
        // Empties the listener list so the destroyed fragment no longer references the listeners.
        modeListeners.clear();
        super.onDestroy();
    }

    @Override
    public void onMessage(int type, String code) {
    }

    @Override
    public void onMessageUpdate(int type, String code) {
    }

    /**
     * Treats the received code as typed input: it goes into the field and is submitted, which
     * formats it, shows it and saves it.
     */
    @Override
    public void onMessageRemove(String removedCode) {
        productCodeInput.setText(removedCode);
        submitProductCode();
    }

    @Override
    public void onMessageList(int type, List<String> codes) {
    }

    @Override
    public void onMessageListUpdate(int type, List<String> codes) {
    }

    /**
     * The selected tab gets the bid bar color with white text; the others get light grey with
     * black text.
     */
    private void setBarState(FrameLayout container, TextView label, boolean clicked) {
        int c1, c2;

        if (clicked) {
            c1 = UiHelper.getColorCompat(getActivity(), R.color.teletextBarBid);
            c2 = Color.WHITE;
        } else {
            c1 = UiHelper.colorGrey100;
            c2 = Color.BLACK;
        }

        container.setBackgroundColor(c1);
        label.setTextColor(c2);
    }

    /**
     * Gives a cell the self broker color when its Short tag appears in the session's
     * getProductCodes array. Cells without a tag, including empty cells and '+n' markers, keep
     * their color.
     */
    private void highlightSelfBroker(TextView brokerView) {
        if (brokerView.getTag() == null) {
            return;
        }

        short[] brokers = apiApplication.getSessionState().getProductCodes();

        if (ArrayUtils.isEmpty(brokers)) {
            return;
        }

        Object tag = brokerView.getTag();

        if (!(tag instanceof Short)) {
            return;
        }

        Short broker = (Short) tag;

        // The comparison unboxes the Short, so ids are compared by value.
        for (short aShort : brokers) {
            if (aShort == broker) {
                brokerView.setBackgroundColor(UiHelper.getColorCompat(getActivity(), R.color.teletextSelfBroker));
            }
        }
    }

    /**
     * showProduct calls this only for a suspended product. The bid bar then takes the full width
     * in grey with red suspend text, and the ask bar gets weight 0 and no text.
     */
    private void showSuspendBar(TProduct product) {
        int color2;

        if (product.Suspend) {

            LinearLayout.LayoutParams weights = (LinearLayout.LayoutParams) bidBarContainer.getLayoutParams();
            weights.weight = 1;
            ((LinearLayout.LayoutParams) askBarContainer.getLayoutParams()).weight = 0;
            bidBarContainer.requestLayout();
            askBarContainer.requestLayout();
            bidBarView.setTextColor(UiHelper.colorRed700);
            bidBarView.setText(TextRegistry.getText(languageId, TextKey.TELETEXT_SUSPEND));
            color2 = UiHelper.colorGrey100;
        } else {
            bidBarView.setText("");
            color2 = UiHelper.getColorCompat(getActivity(), R.color.teletextBarBid);
        }

        bidBarContainer.setBackgroundColor(color2);
        askBarView.setText("");
    }

    /**
     * Opens the add-order screen for the current product at the price held in the view's tag. It
     * needs a TextView whose tag is a non-empty String; the depth quantity and best price views
     * get such tags in showProduct. Broker cells carry Short tags and are ignored.
     */
    private void copyTagText(View v) {
        if (v == null) {
            return;
        }

        if (!(v instanceof TextView)) {
            return;
        }

        Object tag = v.getTag();

        if (tag == null) {
            return;
        }

        if (!(tag instanceof String)) {
            return;
        }

        String quotePrice = (String) v.getTag();

        if (StringUtils.isEmpty(quotePrice)) {
            return;
        }

        Map<String, String> data = new HashMap<String, String>();
        data.put("OrderPrice", quotePrice);
        data.put("ProductCode", currentProductCode);
        UiHelper.startQuoteAddOrder(getSpActivity(), data);
    }

    class DisclaimerClickListener implements View.OnClickListener {

        /**
         * Builds the disclaimer URL from the application and the API wrapper, then opens it in the
         * web view activity titled with the localized disclaimer text.
         */
        @Override
        public void onClick(View v) {
            String disclaimerUrl = UiHelper.buildDisclaimerUrl(apiApplication, apiProxyWrapper, false);
            getSpActivity().startWebViewActivity(TextRegistry.getText(languageId, TextKey.DISCLAIMER), disclaimerUrl);
        }
    }
}
