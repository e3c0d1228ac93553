/*
 * Keeps a list of watchlist rows in step with market prices, either by subscribing visible rows to
 * streaming prices or by pulling snapshot prices over REST. reloadItems rebuilds the row models
 * from the product codes the subclass returns in resetGroupState and fills each row from the
 * product cache. It then subscribes rows or fetches prices according to marketDataMode, unless the
 * page is in edit mode. updateRow turns a product into text and colors on its row model, and
 * updateProduct copies that model into the on-screen row view on the handler. Scroll callbacks
 * subscribe rows coming into view and unsubscribe rows leaving it, and the lifecycle methods drop
 * subscriptions on pause, hide and view destruction.
 */
package hk.com.elridex.spmobile.sptraderprohd.watchlist;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bsgroup.android.elridex.bssptraderprohd.R;

import hk.com.elridex.pojo.account.SPApiAccInfo;
import hk.com.elridex.pojo.account.SPApiPos;
import hk.com.elridex.pojo.price.TProduct;
import hk.com.elridex.spapi.CommonUtilsWrapper;
import hk.com.elridex.spapi.common.WebId;
import hk.com.elridex.spapi.listener.MarketDataListener;
import hk.com.elridex.spapi.util.SPLog;
import hk.com.elridex.spcore.cache.ProductCache;
import hk.com.elridex.spmobile.sptraderprohd.common.EditMode;
import hk.com.elridex.spmobile.sptraderprohd.common.PermissionMode;
import hk.com.elridex.spmobile.sptraderprohd.common.RestServiceCallback;
import hk.com.elridex.spmobile.sptraderprohd.common.StreamMode;
import hk.com.elridex.spmobile.sptraderprohd.common.adapter.ListItem2;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextKey;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextRegistry;
import hk.com.elridex.spmobile.sptraderprohd.quoteprice.ScrollableQuotePriceAddOrderActivity;
import hk.com.elridex.spmobile.sptraderprohd.service.response.ProdListResponse;
import hk.com.elridex.spmobile.sptraderprohd.util.PositionUtils;
import hk.com.elridex.spmobile.sptraderprohd.util.QuoteUtils;
import hk.com.elridex.spmobile.sptraderprohd.util.UiHelper;
import hk.com.elridex.spmobile.sptraderprohd.watchlist.dto.PriceSnapshot;
import hk.com.elridex.spmobile.sptraderprohd.watchlist.dto.QuoteResponse;
import hk.com.elridex.spmobile.sptraderprohd.watchlist.options.WatchListItem2;
import hk.com.elridex.spmobile.sptraderprohd.watchlist.options.WatchListItemTag;
import hk.com.elridex.spmobile.sptraderprohd.watchlist.options.WatchListItemUpdate;
import hk.com.elridex.spmobile.sptraderprohd.watchlist.options.WatchlistAdapter2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateFormatUtils;

public abstract class BaseWatchlistFragment extends AbstractWatchListCategoryFragment implements AbsListView.OnScrollListener {

    protected ListView listView;

    protected TextView sectionTitleView;

    protected View priceRemarkContainer;

    protected TextView delayDescView;

    protected TextView lastUpdateTimeView;

    protected TextView priceSourceView;

    protected TextView disclaimerView;

    protected WatchlistAdapter2 adapter;

    /**
     * Read from the user session in onResume. When true, updateRow and fillItemFromCache also copy
     * the delay flag, delay description and last update time into each row, and updateProduct
     * shows or hides the shared price remark container.
     */
    protected boolean isDelayedAccount;

    protected TextView lastUpdateView;

    protected TextView priceSourceDescView;

    protected SwipeRefreshLayout swipeRefresh;

    /**
     * In EDIT mode, reloadItems and subscribeByMode neither subscribe nor fetch prices.
     */
    protected EditMode pageMode = EditMode.VIEW;

    /**
     * Read from preferences in onResume. When true, position rows use the floating PL and floating
     * net quantity of the position; otherwise they use PLBaseCcy and NetQty. It is also passed to
     * the position label and to the position summary.
     */
    protected boolean showOpenPositionPl;

    /**
     * Copied, together with showNetQty, onto every WatchListItem2 row by applyDisplayFlags.
     */
    protected boolean showBuyingPower;

    protected boolean showNetQty;

    /**
     * STREAMING uses per-row subscriptions that follow scrolling, and per-product throttled
     * updates. SNAPSHOT uses REST fetches through fetchPrices and makes no subscriptions.
     */
    protected StreamMode marketDataMode = StreamMode.STREAMING;

    /**
     * NONE leaves the list without a click listener and gives it a transparent selector; any other
     * value installs the row click listener.
     */
    protected PermissionMode selectorMode = PermissionMode.ALLOW;

    /**
     * Row models shown by the adapter, which shares this same list. Header rows are skipped by
     * every subscribe, unsubscribe and fetch loop.
     */
    protected List<ListItem2> items = new ArrayList<>();

    /**
     * Maps a product code to its index in items. addItem fills it, and updateRow, updateProduct
     * and countDownRefresh ignore codes that are not in it.
     */
    protected Map<String, Integer> positionByCode = new HashMap<>();

    protected int lastScrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;

    //-- scroll related
    protected boolean scrollStopped = false;

    /**
     * Visible range seen by the last onScroll, with lastVisibleIndex exclusive (first plus count).
     * Both are reset to 0 when the list is cleared, so the next onScroll subscribes every visible
     * row, for example rows 0 to 4 when five rows are shown.
     */
    protected int firstVisibleIndex = 0;

    protected int lastVisibleIndex = 0;
    //-- end scroll


    protected List<String> productCodes = new ArrayList<>();

    /**
     * Read by getDecimalPlaces for batch snapshots, which return 0 for codes that are not in this
     * map; it is cleared by loadCategoryGroups.
     */
    protected Map<String, Integer> decimalPlacesByCode = new HashMap<>();

    /**
     * Count of per-product snapshot requests still outstanding. fetchPriceInfoEach sets it to
     * the number of product rows, each finished callback decrements it, and any failure forces it to 0.
     */
    private int pendingRefreshCount;


    /**
     * Returns the listener passed with each subscribe and unsubscribe request. The bulk methods
     * call it once per loop, and the single-row methods call it once per row.
     */
    public abstract MarketDataListener buildTreeKey();

    /**
     * Appends the row at the end of items but records the given position in positionByCode, so the
     * two agree only when position equals items.size() before the call; reloadItems passes 0, 1, 2
     * and so on. Cache fields are filled before bindItem, so the subclass sees them when it binds.
     */
    @CallSuper
    protected WatchListItemUpdate addItem(String productId, int position) {

        WatchListItemUpdate item = new WatchListItemUpdate();
        item.setProductCode(productId);
        item.setData((Object) productId);
        fillItemFromCache(item, productId);
        bindItem(item);
        positionByCode.put(productId, position);
        items.add(item);

        return item;
    }

    /**
     * Called at the end of onCreateView with the inflated root, after the shared views are found
     * and before the scroll listener is attached.
     */
    protected abstract void bindViews(View view);

    /**
     * Writes display text and colors into the row model only and touches no views; callers then
     * notify the adapter, or updateProduct copies the model into the row view. A null product or
     * one not on the list is ignored. Exceptions can escape, so callers catch them.
     */
    public void updateRow(TProduct product) {

        if (product == null) {
            return;
        }

        String productId = product.ProdCode;
        if (!this.positionByCode.containsKey(productId)) {
            return;
        }

        int position = positionByCode.get(productId);
        WatchListItemUpdate item = (WatchListItemUpdate) items.get(position);
        String productName = product.ProdName;
        // Price, low and high are all formatted with the product's own decimal places and tick
        // size.
        double nominal = QuoteUtils.getLastPrice(apiProxyWrapper, product);
        String price = CommonUtilsWrapper.formatPrice(nominal, product.DecInPrice, product.TickSize);
        String low = CommonUtilsWrapper.formatPrice(product.Low, product.DecInPrice, product.TickSize);
        String high = CommonUtilsWrapper.formatPrice(product.High, product.DecInPrice, product.TickSize);
        StringBuilder percent = new StringBuilder();
        StringBuilder percent2 = new StringBuilder();
        // The first builder becomes the change text and the second the percent text. Only the sign
        // of the first returned element is used below, to choose the colors.
        double change = QuoteUtils.appendChange(percent, percent2, nominal, product.Close, product.DecInPrice, product.TickSize)[0];

        item.setProductName(productName);
        item.setPriceText(price);
        item.setRangeText(low + " - " + high);
        item.setChangeText(percent.toString());
        item.setChangePercentText(percent2.toString());

        // A positive change paints the background and price in the up color with white change
        // text, and a negative change uses the down color. Zero falls to grey and black, and so
        // does NaN, because both comparisons are false for it.
        if (change > 0) {
            item.setBackgroundColor(apiApplication.getUpColor());
            item.setPriceColor(apiApplication.getUpColor());
            item.setChangeTextColor(Color.WHITE);
        } else if (change < 0) {
            item.setBackgroundColor(apiApplication.getDownColor());
            item.setPriceColor(apiApplication.getDownColor());
            item.setChangeTextColor(Color.WHITE);
        } else {
            item.setBackgroundColor(UiHelper.colorGrey100);
            item.setPriceColor(Color.BLACK);
            item.setChangeTextColor(Color.BLACK);
        }

        //Delayed Quote
        if (this.isDelayedAccount) {

            // Any positive IsDelay value counts as delayed.
            boolean isDelay = product.IsDelay > 0;
            item.setDelay(isDelay);
            item.setDelayPriceDesc(product.DelayPriceDesc);
            item.setLastUpdateTime(QuoteUtils.formatLastUpdate(product, languageId));
        }

        // The account is refreshed before its cached info is read, and the position is then looked
        // up by product code. The text reads as the label, a colon and a space, followed by the
        // summary, or by 0 when no position exists.
        if (item.isShowPosition()) {
            apiProxyWrapper.refreshAccount(apiProxyWrapper.getAccNo());
            SPApiAccInfo accountInfo = apiProxyWrapper.getCache().getAccountCache().getAccInfo(apiProxyWrapper.getAccNo());
            SPApiPos pos = accountInfo.get(productId);

            double pl = 0;
            double qty = 0;

            StringBuilder posStr = new StringBuilder();
            posStr.append(UiHelper.getPositionLabel(showOpenPositionPl, languageId));
            posStr.append(":").append(" ");
            if (pos != null) {
                StringBuilder nal = new StringBuilder(), net = new StringBuilder();
                // The summary is appended to posStr and fills net; net then gets the account's
                // base currency appended and becomes the PL text.
                PositionUtils.appendPositionSummary(apiProxyWrapper, pos, nal, net, posStr, showOpenPositionPl);
                net.append(" ").append(accountInfo.AccMkt.BaseCcy);
                item.setPositionText(posStr.toString());
                item.setPlText(net.toString());
                if (showOpenPositionPl) {
                    pl = pos.FloatingPLBaseCcy;
                    qty = pos.FloatingNetQty;
                } else {
                    pl = pos.PLBaseCcy;
                    qty = pos.NetQty;
                }
            } else {
                posStr.append('0');
                item.setPositionText(posStr.toString());
                item.setPlText("");
            }

            // NaN is treated as 0 so it shows in black. PL is green when positive and red when
            // negative; quantity is blue when long and red when short.
            pl = Double.isNaN(pl) ? 0 : pl;
            if (pl > 0) {
                item.setPlColor(UiHelper.colorGreen700);
            } else if (pl < 0) {
                item.setPlColor(UiHelper.colorRed700);
            } else {
                item.setPlColor(Color.BLACK);
            }

            qty = Double.isNaN(qty) ? 0 : qty;
            if (qty > 0) {
                item.setPositionColor(UiHelper.colorBlue700);
            } else if (qty < 0) {
                item.setPositionColor(UiHelper.colorRed700);
            } else {
                item.setPositionColor(Color.BLACK);
            }
        }

        // Set on every call, so it is refreshed even for rows that do not show a position.
        item.setPriceSourceDesc(product.PriceSourceDesc);
    }

    /**
     * Entry point for incoming price updates. In STREAMING mode the product's throttle is asked
     * with a 100 ms interval and the forceUpdate flag, and the update is dropped when it reports
     * not ready. SNAPSHOT mode lets every update through.
     */
    public void updateProduct(final TProduct product, boolean forceUpdate) {

        switch (marketDataMode) {
            case STREAMING:
                boolean doRefresh = getRefreshUIThrottle(product.ProdCode).isReadyOrForced(100L, forceUpdate);
                if (!doRefresh) {
                    return;
                }
                break;

            case SNAPSHOT:
                break;

            default:
        }

        // A failing updateRow is logged and ends the update, so a half-written model is not pushed
        // to the views.
        try {
            updateRow(product);
        } catch (Exception e) {
            SPLog.e(LOG_TAG, "Exception:", e);
            return;
        }

        if (product == null) {
            return;
        }
        final String productCode = product.ProdCode;
        final String productName = product.ProdName;
        if (!this.positionByCode.containsKey(productCode)) {
            return;
        }
        int position = this.positionByCode.get(productCode);
        final WatchListItemUpdate item = (WatchListItemUpdate) items.get(position);
        ListView listView = this.listView;
        // getChildAt takes the index among the laid-out child views, so the adapter position is
        // shifted by the first visible position. Rows that are off screen give null and are
        // skipped, and only their model is updated.
        final View rowView = listView.getChildAt(position - listView.getFirstVisiblePosition());
        if (rowView == null) {
            return;
        }

        // The view writes run later on the handler, and item fields are read at that time, so an
        // updateRow that happens before the runnable runs shows its newer values.
        getHandler().post(new Runnable() {
            @Override
            public void run() {

                // Views are written only when the row's tag is present, and position views only
                // for rows that show a position.
                WatchListItemTag tag = (WatchListItemTag) rowView.getTag();
                if (tag != null) {
                    tag.productCodeView.setText(productCode);
                    tag.productNameView.setText(productName);
                    tag.priceView.setText(item.getPriceText());
                    tag.rangeView.setText(item.getRangeText());
                    tag.changeView.setText(item.getChangeText());
                    tag.changePercentView.setText(item.getChangePercentText());
                    tag.changeView.setTextColor(item.getChangeTextColor());
                    tag.changePercentView.setTextColor(item.getChangeTextColor());
                    tag.priceView.setTextColor(item.getPriceColor());
                    tag.highlightView.setBackgroundColor(item.getBackgroundColor());

                    if (item.isShowPosition()) {
                        tag.plView.setText(item.getPlText());
                        tag.positionView.setText(item.getPositionText());
                        tag.plView.setTextColor(item.getPlColor());
                        tag.positionView.setTextColor(item.getPositionColor());
                    }
                }

                //Delayed Quote
                if (isDelayedAccount && priceRemarkContainer != null) {
                    // The remark container is shared by all rows, so it reflects whichever delayed
                    // or non-delayed row updated last.
                    if (item.isDelay()) {
                        priceRemarkContainer.setVisibility(View.VISIBLE);
                        delayDescView.setText(StringUtils.isNotEmpty(item.getDelayPriceDesc()) ? item.getDelayPriceDesc() : "");
                        lastUpdateTimeView.setText(item.getLastUpdateTime());
                    } else {
                        priceRemarkContainer.setVisibility(View.GONE);
                    }
                }

                //show price source info
                if (priceSourceView != null) {
                    priceSourceView.setText(StringUtils.isNotEmpty(item.getPriceSourceDesc()) ? item.getPriceSourceDesc() : "");
                }

            }
        });
    }

    /**
     * index is an adapter position. This does nothing outside STREAMING mode, for indexes past the
     * end, or for header rows.
     */
    public void unsubscribeItem(int index) {

        if (marketDataMode != StreamMode.STREAMING) {
            return;
        }

        if (index >= items.size()) {
            return;
        }
        ListItem2 listItem = items.get(index);
        if (!listItem.isHeader()) {
            String productCode = ((WatchListItemUpdate) listItem).getProductCode();
            SPLog.d(LOG_TAG, "Subscription, unsubscribe: " + productCode);
            apiProxyWrapper.unsubscribePrice(productCode, buildTreeKey());
        }
    }

    /**
     * Mirrors unsubscribeItem, with the same mode, bounds and header checks.
     */
    public void subscribeItem(int index) {

        if (marketDataMode != StreamMode.STREAMING) {
            return;
        }

        if (index >= items.size()) {
            return;
        }
        ListItem2 listItem = items.get(index);
        if (!listItem.isHeader()) {
            String productCode = ((WatchListItemUpdate) listItem).getProductCode();
            SPLog.d(LOG_TAG, "Subscription, subscribe: " + productCode);
            apiProxyWrapper.subscribePrice(productCode, buildTreeKey());
        }
    }

    public void setMarketDataMode(StreamMode mode) {
        this.marketDataMode = mode;
    }

    public void setSelectorMode(PermissionMode selectorMode) {
        this.selectorMode = selectorMode;
    }

    /**
     * Alias for setMarketDataMode, as setPermissionMode is for setSelectorMode.
     */
    public void setStreamMode(StreamMode mode) {
        setMarketDataMode(mode);
    }

    public void setPermissionMode(PermissionMode mode) {
        setSelectorMode(mode);
    }

    public void setWebId(WebId webId) {
        setRequestHandler(webId);
    }

    /**
     * Called by addItem after the cache fields are filled and before the item is appended to
     * items.
     */
    protected abstract void bindItem(WatchListItemUpdate item);

    /**
     * Leaves the item untouched when the product is not in the cache. Otherwise it always copies
     * the price source, and copies the delay fields only for delayed accounts.
     */
    protected void fillItemFromCache(WatchListItemUpdate item, String productCode) {

        ProductCache productCache = apiProxyWrapper.getCache().getProductCache();
        TProduct product = productCache.getProduct(productCode, false);
        if (product != null) {

            item.setPriceSourceDesc(product.PriceSourceDesc);

            //Delayed Quote
            if (this.isDelayedAccount) {

                item.setDelayPriceDesc(product.DelayPriceDesc);

                boolean isDelay = product.IsDelay > 0;
                item.setDelay(isDelay);
                item.setLastUpdateTime(QuoteUtils.formatLastUpdate(product, languageId));
            }
        }
    }

    /**
     * Opens the order screen for the tapped row's product. Rows whose tag data is null or not a
     * String, such as header rows, are ignored.
     */
    class ItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            WatchListItemTag tag = (WatchListItemTag) view.getTag();

            if (tag.data == null) {
                return;
            }

            if (! (tag.data instanceof String)) {
                return;
            }

            final String productCode = (String) tag.data;
            getHandler().post(new Runnable() {
                @Override
                public void run() {

                    // Delayed accounts save the product code to preferences and open the generic
                    // quote screen. Other accounts set the app state's server index and open the
                    // scrollable quote screen with the code and a reset flag, with animation
                    // disabled by both the flag and overridePendingTransition.
                    if (apiProxyWrapper.getUserSession().isDelayedAccount()) {
                        saveProductCode(productCode);
                        UiHelper.startQuoteAddOrder(getActivity(), null);
                    } else {

                        Intent intent = new Intent(getActivity(), ScrollableQuotePriceAddOrderActivity.class);
                        apiApplication.getAppState().setServerIndex(2);

                        intent.putExtra("ProductCode", productCode);
                        intent.putExtra("ResetOrderTicket", true);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivity(intent);
                        getActivity().overridePendingTransition(0, 0);
                    }

                }
            });

        }
    }

    /**
     * Stores the code under the key UiHelper builds from the current proxy, where the quote screen
     * opened for delayed accounts can read it.
     */
    protected void saveProductCode(String productCode) {
        final String currentKey = UiHelper.productCodeKey(apiProxyWrapper);
        apiApplication.getPreferences().putString(currentKey, productCode);
    }

    /**
     * Returns the product codes to show, in display order. reloadItems stops right after clearing
     * when this is null or empty.
     */
    public abstract List<String> resetGroupState();

    /**
     * Returns the layout resource that onCreateView inflates. It must contain android.R.id.list.
     */
    protected abstract int resetCategoryState();

    /**
     * Returns a new listener on each call; onActivityCreated calls it twice, once to check for
     * null and once to install it. An override that returns null leaves the list without a click
     * handler.
     */
    public AdapterView.OnItemClickListener resetSubCategoryState() {
        return new ItemClickListener();
    }

    /**
     * Clears the rows, both maps, the product codes and the visible range, then notifies the
     * adapter. It does not unsubscribe, so reloadItems and onDestroyView unsubscribe first. It
     * needs the adapter, which is created in onActivityCreated.
     */
    public synchronized void loadCategoryGroups() {
        this.firstVisibleIndex = 0;
        this.lastVisibleIndex = 0;

        items.clear();
        positionByCode.clear();
        productCodes.clear();
        decimalPlacesByCode.clear();
        adapter.notifyDataSetChanged();
    }

    /**
     * Resets the stored visible range so the next onScroll subscribes rows as new; overrides must
     * call super.
     */
    @Override
    @CallSuper
    public void showProducts() {
        this.firstVisibleIndex = 0;
        this.lastVisibleIndex = 0;
    }

    /**
     * Walks from the list's first to its last visible position, bounded by the list count and the
     * number of items, and unsubscribes each non-header row.
     */
    protected void unsubscribeVisibleItems() {

        if (marketDataMode != StreamMode.STREAMING) {
            return;
        }

        MarketDataListener treeKey = buildTreeKey();
        for (int index = listView.getFirstVisiblePosition();
             index < listView.getLastVisiblePosition() + 1 &&
                     index < listView.getCount() &&
                     items.size() != 0 &&
                     index <= items.size();
             index++
        ) {
            ListItem2 listItem = items.get(index);
            if (!listItem.isHeader()) {
                WatchListItemUpdate updateItem = (WatchListItemUpdate) listItem;
                String productCode = updateItem.getProductCode();
                SPLog.d(LOG_TAG, "Custom unsubscribe, ProductCode: " + updateItem.getProductCode());
                apiProxyWrapper.unsubscribePrice(productCode, treeKey);
            }
        }
    }

    /**
     * Opens the localized disclaimer page in the activity's web view.
     */
    protected class DisclaimerClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            String url = UiHelper.buildDisclaimerUrl(apiApplication, apiProxyWrapper, false);
            getSpActivity().startWebViewActivity(TextRegistry.getText(languageId, TextKey.DISCLAIMER), url);
        }
    }

    /**
     * Unsubscribing has to come before loadCategoryGroups, because it walks items; after clearing,
     * the old subscriptions could no longer be reached. Each new row is filled from the product
     * cache at once, and a failure on one row is logged while the loop goes on to the next.
     */
    public void reloadItems() {

        unsubscribeAll();

        this.loadCategoryGroups();
        List<String> productCodes = this.resetGroupState();
        if (org.apache.commons.collections.CollectionUtils.isEmpty(productCodes)) {
            return;
        }

        int position = 0;
        for (String productCode : productCodes) {
            this.addItem(productCode, position);
            final TProduct product = apiProxyWrapper.getCache().getProductCache().getProduct(productCode);
            try {
                updateRow(product);
            } catch (Exception e) {
                SPLog.e(LOG_TAG, "Exception:", e);
            }
            position++;
        }
        adapter.notifyDataSetChanged();

        //Only subscribe when the page is not in edit mode
        if (pageMode == EditMode.VIEW) {
            subscribeByMode();
        }
    }

    /**
     * STREAMING subscribes only rows that are visible now, and onScroll subscribes the others as
     * they come into view. SNAPSHOT fetches all prices once.
     */
    protected void subscribeByMode() {

        if (pageMode == EditMode.EDIT) {
            return;
        }

        switch (marketDataMode) {
            case STREAMING:

                MarketDataListener treeKey = buildTreeKey();
                for (int index = listView.getFirstVisiblePosition();
                     index < listView.getLastVisiblePosition() + 1 &&
                             index < listView.getCount() &&
                             items.size() != 0 &&
                             index <= items.size();
                     index++
                ) {
                    ListItem2 listItem = items.get(index);
                    if (!listItem.isHeader()) {
                        WatchListItemUpdate updateItem = (WatchListItemUpdate) listItem;

                        String productCode = updateItem.getProductCode();
                        SPLog.d(LOG_TAG, "Custom subscribe, ProductCode: " + updateItem.getProductCode());
                        apiProxyWrapper.subscribePrice(productCode, treeKey);
                    }
                }
                break;
            case SNAPSHOT:
                fetchPrices();
                break;
            default:
        }
    }

    /**
     * Uses one batch request when the price service supports it, and otherwise one request per
     * row.
     */
    public void fetchPrices() {

        if (apiApplication.getPriceInfoService().isBatchSupported()) {
            fetchPriceInfoList();
        } else {
            fetchPriceInfoEach();
        }
    }

    /**
     * Unsubscribes every non-header row whether or not it is visible. In SNAPSHOT mode nothing was
     * subscribed, so this does nothing.
     */
    protected void unsubscribeAll() {
        switch (marketDataMode) {
            case STREAMING:
                MarketDataListener treeKey = buildTreeKey();
                for (ListItem2 listItem: items) {
                    if (!listItem.isHeader()) {
                        WatchListItemUpdate updateItem = (WatchListItemUpdate) listItem;
                        String productCode = updateItem.getProductCode();
                        SPLog.d(LOG_TAG, "Custom unsubscribe, ProductCode: " + productCode);
                        apiProxyWrapper.unsubscribePrice(productCode, treeKey);
                    }
                }
                break;
            default:
        }
    }

    /**
     * Copies the buying power and net quantity flags onto each WatchListItem2 row and redraws the
     * list.
     */
    public void applyDisplayFlags() {
        for(ListItem2 listItem : items) {
            if (listItem instanceof WatchListItem2) {
                WatchListItem2 item = (WatchListItem2) listItem;
                item.setShowBuyingPower(showBuyingPower);
                item.setShowNetQty(showNetQty);
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * The adapter is built over the shared items list, after onCreateView has set listView, so
     * later changes to items appear after notifyDataSetChanged.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        //Disclaimer notes
        if (disclaimerView != null) {
            disclaimerView.setText(TextRegistry.getText(languageId, TextKey.DISCLAIMER));
        }

        this.adapter = new WatchlistAdapter2(getView().getContext(), items);
        listView.setAdapter(adapter);

        if (selectorMode != PermissionMode.NONE) {
            if (this.resetSubCategoryState() != null) {
                listView.setOnItemClickListener(this.resetSubCategoryState());
            }
        } else {
            listView.setSelector(android.R.color.transparent);
        }
    }

    /**
     * Optional views are checked for null, so a layout may leave them out. The remark container
     * starts hidden until a delayed row shows it, and the disclaimer text is underlined and opens
     * the disclaimer page when clicked.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(resetCategoryState(), container, false);
        listView = v.findViewById(android.R.id.list);

        this.progressBarContainer = v.findViewById(R.id.progressBarContainer);

        sectionTitleView = v.findViewById(R.id.sectionTitleView);

        priceRemarkContainer = v.findViewById(R.id.priceRemarkContainer);
        if (priceRemarkContainer != null) {
            priceRemarkContainer.setVisibility(View.GONE);
        }

        View priceRemarkView = v.findViewById(R.id.priceRemarkView);
        if (priceRemarkView != null) {
            delayDescView = priceRemarkView.findViewById(R.id.textViewDelayDesc);
            lastUpdateTimeView = priceRemarkView.findViewById(R.id.textViewLastUpdateTime);
        }

        View priceSourceView = v.findViewById(R.id.priceSourceView);
        if (priceSourceView != null) {
            this.priceSourceView = priceSourceView.findViewById(R.id.textViewPriceSource);
            disclaimerView = priceSourceView.findViewById(R.id.textViewDisclaimer);
            disclaimerView.setPaintFlags(disclaimerView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            disclaimerView.setOnClickListener(new DisclaimerClickListener());
            delayDescView.setText("");
            this.priceSourceView.setText("");
        }

        View lastUpdateView = v.findViewById(R.id.priceLastUpdateView);
        if (lastUpdateView != null) {
            this.lastUpdateView = lastUpdateView.findViewById(R.id.textViewLastUpdateDesc);
            priceSourceDescView = lastUpdateView.findViewById(R.id.textViewPriceSource);
        }

        bindViews(v);

        listView.setOnScrollListener(this);
        return v;
    }

    /**
     * Unsubscribes and clears the rows when the view is destroyed; onResume rebuilds them through
     * reloadItems.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unsubscribeAll();
        loadCategoryGroups();
    }

    /**
     * Drops subscriptions but keeps the rows, so the list still holds its last values.
     */
    @Override
    public void onHide() {

        super.onHide();
        unsubscribeAll();
    }

    /**
     * Keeps subscriptions alive across a pause only when the app state asks for it.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (apiApplication.getAppState().isKeepSubscription()) {
            return;
        }
        unsubscribeAll();
    }

    /**
     * The delayed-account flag and the PL preference are read before reloadItems because updateRow
     * uses both while rebuilding the rows.
     */
    @Override
    public void onResume() {
        super.onResume();

        isDelayedAccount = apiProxyWrapper.getUserSession().isDelayedAccount();

        showOpenPositionPl = apiApplication.getPreferences().getBoolean("ShowOpenPositionPL", false);
        reloadItems();
    }

    /**
     * Used after a batch response. It redraws the list and, when a swipe refresh layout exists,
     * shows the last update time and stops the spinner.
     */
    private void refreshAfterUpdate(long timestamp) {

        getHandler().post(new Runnable() {
            @Override
            public void run() {

                synchronized (this) {
                    BaseWatchlistFragment.this.adapter.notifyDataSetChanged();
                    if (BaseWatchlistFragment.this.swipeRefresh != null) {
                        try {
                            showLastUpdate(timestamp);
                        } catch (Exception e) {
                            SPLog.e(BaseWatchlistFragment.this.LOG_TAG, "Exception: ", e);
                        }
                        BaseWatchlistFragment.this.swipeRefresh.setRefreshing(false);
                    }
                }
            }
        });
    }

    /**
     * timestamp is in milliseconds, and 0 means none, so nothing is shown. Otherwise it shows the
     * localized label, a colon and the time formatted as year-month-day hours:minutes:seconds.
     */
    private void showLastUpdate(final long timestamp) {

        if (timestamp == 0) {
            return;
        }

        getHandler().post(new Runnable() {
            @Override
            public void run() {

                String lastUpdate = TextRegistry.getText(languageId, TextKey.LAST_UPDATE);
                String dateString = DateFormatUtils.format(timestamp, "yyyy-MM-dd HH:mm:ss");
                BaseWatchlistFragment.this.lastUpdateView.setText(lastUpdate + ": " + dateString);
            }
        });
    }

    /**
     * Sends one request for all of productCodes. Any failure goes to refreshProductUi with null,
     * which ends the pending count and refreshes the list.
     */
    public void fetchPriceInfoList() {

        apiApplication.getPriceInfoService().getPriceInfoList(productCodes, 1, new RestServiceCallback() {

            @Override
            public void onRequestFailure(Exception e) {
                super.onRequestFailure(e);
                refreshProductUi(null);
            }

            @Override
            public void onRestServiceFailure(Call call, IOException e) {
                refreshProductUi(null);
            }

            @Override
            public void onRestServiceResponseSuccess(Call call, Response response) throws IOException {

                ResponseBody body = response.body();
                String responseStr = body.string();
                SPLog.d(BaseWatchlistFragment.this.LOG_TAG, "getPriceInfoList response: " + responseStr);

                ProdListResponse response2 = apiApplication.getGson().fromJson(responseStr, ProdListResponse.class);

                // A result code of 0 means success. Each snapshot is written in place into the
                // cached product, so other readers of the cache see the same values, and snapshots
                // for products missing from the cache are skipped.
                if (response2.getResultCode() == 0) {
                    for (PriceSnapshot snapshot : response2.getData().getProdList()) {

                        TProduct product = apiProxyWrapper.getCache().
                                getProductCache().
                                getProduct(snapshot.getProdCode())
                        ;
                        if (product == null) {
                            continue;
                        }
                        // Bid, ask and last go into the first depth slot. Decimal places come from
                        // decimalPlacesByCode, or 0 when absent, and the snapshot date in seconds
                        // becomes milliseconds, so 1000 becomes 1000000.
                        product.Ask[0] = snapshot.getAskPrice();
                        product.AskQty[0] = snapshot.getAskQty();
                        product.Bid[0] = snapshot.getBidPrice();
                        product.BidQty[0] = snapshot.getBidQty();
                        product.Last[0] = snapshot.getLastPrice();
                        product.LastQty[0] = snapshot.getLastQty();
                        product.Nominal = snapshot.getLastPrice();
                        product.High = snapshot.getTodayHigh();
                        product.Low = snapshot.getTodayLow();
                        product.Close = snapshot.getPreviousClose();
                        product.DecInPrice = (char) getDecimalPlaces(snapshot.getProdCode());
                        product.TickSize = CommonUtilsWrapper.toTickSize(snapshot.getTickSize(), product.DecInPrice);
                        product.Timestamp = snapshot.getDate() * 1000L;

                        updateRow(product);
                    }
                    // The response's last timestamp is also in seconds and is scaled to
                    // milliseconds for showLastUpdate.
                    refreshAfterUpdate(response2.getData().getLastTimestamp() * 1000L);
                } else {
                    refreshProductUi(null);
                }
            }
        });
    }

    /**
     * Counts the non-header rows into pendingRefreshCount before sending any request, so early
     * responses see the full count; 3 product rows and 1 header give 3. Each success lowers the
     * count, and the list redraws at most once per 500 ms while the count stays above 0. The
     * response that brings it to 0 always redraws and stops the spinner.
     */
    public void fetchPriceInfoEach() {

        synchronized (this) {
            pendingRefreshCount = 0;
            for (ListItem2 listItem: this.items) {
                if (!listItem.isHeader()) {
                    pendingRefreshCount++;
                }
            }
            for(ListItem2 listItem: this.items) {
                if (!listItem.isHeader()) {
                    WatchListItemUpdate updateItem = (WatchListItemUpdate) listItem;
                    final String productCode = updateItem.getProductCode();
                    // The row's own decimal places are captured here and applied to the snapshot
                    // result.
                    final int decimalPlaces = updateItem.getDecInPrice();

                    apiApplication.getPriceInfoService().getPriceInfo(productCode, 1, new RestServiceCallback() {

                        @Override
                        public void onRequestFailure(Exception e) {
                            super.onRequestFailure(e);
                            countDownRefresh(productCode);
                            refreshProductUi(null);
                        }

                        @Override
                        public void onRestServiceFailure(Call call, IOException e) {
                            countDownRefresh(productCode);
                            refreshProductUi(null);
                        }

                        @Override
                        public void onRestServiceResponseSuccess(Call call, Response response) throws IOException {

                            ResponseBody body = response.body();
                            String responseStr = body.string();
                            SPLog.d(BaseWatchlistFragment.this.LOG_TAG, "getPriceInfo response: " + responseStr);

                            QuoteResponse quoteResponse = apiApplication.getGson().fromJson(responseStr, QuoteResponse.class);

                            TProduct product = null;
                            if (quoteResponse.getResultCode() == 0) {
                                PriceSnapshot snapshot = quoteResponse.getData();
                                product = apiProxyWrapper.getCache().
                                        getProductCache().
                                        getProduct(snapshot.getProdCode())
                                ;
                                if (product != null) {
                                    product.Ask[0] = snapshot.getAskPrice();
                                    product.AskQty[0] = snapshot.getAskQty();
                                    product.Bid[0] = snapshot.getBidPrice();
                                    product.BidQty[0] = snapshot.getBidQty();
                                    product.Last[0] = snapshot.getLastPrice();
                                    product.LastQty[0] = snapshot.getLastQty();
                                    product.Nominal = snapshot.getLastPrice();
                                    product.High = snapshot.getTodayHigh();
                                    product.Low = snapshot.getTodayLow();
                                    product.Close = snapshot.getPreviousClose();
                                    product.DecInPrice = (char) decimalPlaces; //Using the same decimal places for snapshot quote
                                    product.TickSize = CommonUtilsWrapper.toTickSize(snapshot.getTickSize(), product.DecInPrice);
                                    product.Timestamp = snapshot.getDate() * 1000L;

                                    updateRow(product);
                                }
                            }

                            // The count goes down whether or not the result code was 0, but the UI
                            // refresh runs only when a cached product was updated.
                            countDownRefresh(productCode);
                            if (product != null) {
                                refreshProductUi(product);
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Only codes still on the list lower the count, so a response that arrives after the list was
     * rebuilt without that code does not change it.
     */
    private synchronized void countDownRefresh(String productCode) {

        if (this.positionByCode.containsKey(productCode)) {
            --this.pendingRefreshCount;
        }
    }

    /**
     * A null product means a request failed, and it ends the wait at once by zeroing the count.
     * While requests are pending, calls within 500 ms of the last refresh return early.
     */
    private void refreshProductUi(final TProduct product) {

        if (product == null) {
            pendingRefreshCount = 0;
        }

        SPLog.d(LOG_TAG, "refreshCountDownLatch=" + this.pendingRefreshCount);
        if (pendingRefreshCount > 0 && !getRefreshUIThrottle().isReady(500L)) {
            return;
        }
        SPLog.d(LOG_TAG, "getPriceInfo refresh UI");

        getHandler().post(new Runnable() {
            @Override
            public void run() {

                synchronized (this) {
                    BaseWatchlistFragment.this.adapter.notifyDataSetChanged();
                    // The last update time and the spinner change only once no requests remain.
                    // With a null product the time comes from the last row; nothing is shown when
                    // that row is a header, and an empty list throws, which is logged while the
                    // spinner still stops.
                    if (pendingRefreshCount <= 0 && swipeRefresh != null) {

                        try {
                            if (product == null) {
                                ListItem2 listItem = items.get(items.size() - 1);
                                if (!listItem.isHeader()) {
                                    WatchListItemUpdate updateItem = (WatchListItemUpdate) listItem;
                                    TProduct productLastUpdated = apiProxyWrapper.getCache().
                                            getProductCache().
                                            getProduct(updateItem.getProductCode())
                                    ;
                                    showLastUpdate(productLastUpdated.Timestamp);
                                }
                            } else {
                                showLastUpdate(product.Timestamp);
                            }

                        } catch (Exception e) {
                            SPLog.e(BaseWatchlistFragment.this.LOG_TAG, "Exception: ", e);
                        }
                        swipeRefresh.setRefreshing(false);
                    }
                }
            }
        });
    }

    /**
     * Returns 0 for codes with no stored value.
     */
    private synchronized int getDecimalPlaces(String productCode) {

        if (this.decimalPlacesByCode.containsKey(productCode)) {
            return decimalPlacesByCode.get(productCode);
        }
        return 0;
    }

    /**
     * lastVisibleIndex here is exclusive. If the last range was 0 to 5 and the list now shows five
     * rows from 2, the new end is 7, rows 0 and 1 are unsubscribed, and rows 5 and 6 are
     * subscribed; scrolling back reverses this. A call with an unchanged, non-zero end returns
     * early, and an empty items list returns before the stored range is updated.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        final int lastVisibleIndex = firstVisibleItem + visibleItemCount;
        if (lastVisibleIndex != 0) {
            if (this.lastVisibleIndex == lastVisibleIndex) {
                return;
            }
        }

        if (items.size() == 0) {
            return;
        }

        if (firstVisibleItem > this.firstVisibleIndex) {
            /* Unsubscribe the items those are out of screen */
            for (int index = this.firstVisibleIndex; index < firstVisibleItem; index++) {
                this.unsubscribeItem(index);
            }
        } else {
            /* Subscribe the items those are back to the screen */
            for (int index = firstVisibleItem; index < this.firstVisibleIndex; index++) {
                this.subscribeItem(index);
            }
        }

        if (lastVisibleIndex > this.lastVisibleIndex) {
            for (int index = this.lastVisibleIndex; index < lastVisibleIndex; index++) {
                this.subscribeItem(index);
            }
        } else {
            for (int index = lastVisibleIndex; index < this.lastVisibleIndex; index++) {
                this.unsubscribeItem(index);
            }
        }

        this.firstVisibleIndex = firstVisibleItem;
        this.lastVisibleIndex = lastVisibleIndex;
    }


    /**
     * Scroll state 0 is the idle state. scrollStopped is set when scrolling comes to rest after a
     * non-idle state, and it is cleared again in the same call, so it reads false between calls.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

        if (scrollState == 0) {
            /* Handle when the scroll RELEASED. */
            if (this.lastScrollState > 0) {
                this.scrollStopped = true;
            }
        }
        this.lastScrollState = scrollState;

        if (this.scrollStopped) {
            this.scrollStopped = false;
        }
    }
}
