/*
 * Shows a list of product quote rows and keeps market-data subscriptions limited to the rows that
 * are on screen. reloadItems rebuilds items, productIndexMap and positionIndexMap from the code
 * list that resetGroupSelection returns. It fills each row from the product cache and subscribes
 * the visible rows; onScroll then subscribes rows that enter the view and unsubscribes rows that
 * leave it, using lastFirstVisible and lastLastVisible. Price pushes reach onPricePush, which is
 * throttled per product, recomputes a row's fields in updateProductUi and repaints that row
 * through the handler only if it is on screen. Pause, hide and view destruction unsubscribe every
 * row, while resume and show reload the list.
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

import com.bsgroup.android.elridex.bssptraderprohd.R;
import com.ixvevio.extensions.builders.IxveVioBuilder;

import hk.com.elridex.pojo.account.SPApiAccInfo;
import hk.com.elridex.pojo.account.SPApiPos;
import hk.com.elridex.pojo.price.TProduct;
import hk.com.elridex.spapi.CommonUtilsWrapper;
import hk.com.elridex.spapi.listener.MarketDataListener;
import hk.com.elridex.spapi.util.SPLog;
import hk.com.elridex.spcore.cache.ProductCache;
import hk.com.elridex.spcore.spmessage.pserver.UpdatedPricePushMessage;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextKey;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextRegistry;
import hk.com.elridex.spmobile.sptraderprohd.callbacks.ChartLifecycleListener;
import hk.com.elridex.spmobile.sptraderprohd.common.EditMode;
import hk.com.elridex.spmobile.sptraderprohd.common.adapter.ListItem2;
import hk.com.elridex.spmobile.sptraderprohd.quoteprice.ScrollableQuotePriceAddOrderActivity;
import hk.com.elridex.spmobile.sptraderprohd.util.PositionUtils;
import hk.com.elridex.spmobile.sptraderprohd.util.QuoteUtils;
import hk.com.elridex.spmobile.sptraderprohd.util.UiHelper;
import hk.com.elridex.spmobile.sptraderprohd.watchlist.options.WatchListItem2;
import hk.com.elridex.spmobile.sptraderprohd.watchlist.options.WatchListItemUpdate;
import hk.com.elridex.spmobile.sptraderprohd.watchlist.options.WatchlistAdapter;
import hk.com.elridex.spmobile.sptraderprohd.watchlist.options.WatchlistViewHolder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

/**
 * Subclasses supply the layout id through resetCategorySelection, the product codes through
 * resetGroupSelection, the listener used for subscribe and unsubscribe through buildTreeKey, extra
 * view lookup through initSubViews and per-row changes through configureItem.
 */
abstract public class BaseWatchlistFragment2 extends WatchListCategoryFragment
        implements AbsListView.OnScrollListener, ChartLifecycleListener {
    /**
     * Read from the session in onResume; while false, the delay description and last-update time
     * are neither copied into items nor shown.
     */
    protected boolean realtimeEnabled;
    protected TextView emptyView;
    /**
     * Rows backing the adapter, in display order; their indices are the same positions used by
     * productIndexMap, the list view and the subscribe and unsubscribe helpers.
     */
    protected List<ListItem2> items = new ArrayList<>();
    /**
     * Product code to row index in items; updateProductUi and updateProduct ignore products whose
     * code is not a key here. If a code appears twice in the list, the later index wins.
     */
    protected Map<String, Integer> productIndexMap = new HashMap<>();
    protected WatchlistAdapter adapter;
    protected TextView delayDescView;
    protected TextView lastUpdateTimeView;
    protected TextView priceSourceView;
    protected TextView disclaimerView;
    protected View priceRemarkContainer;
    protected ListView listView;
    /**
     * Read from preferences in onResume and onShow, both defaulting to true, and stamped into each
     * new row by addItem and into existing rows by refreshItemFlags.
     */
    protected boolean showBidAsk;
    protected boolean showPL;

    protected TextView sectionTitleView;
    protected EditMode viewMode = EditMode.VIEW;

    /**
     * Last state passed to onScrollStateChanged, compared with the next one to spot a change from
     * a moving state back to idle.
     */
    protected int scrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
    protected boolean scrollStopped = false;
    /**
     * Start and end-exclusive positions of the visible window seen by the previous onScroll call;
     * both go back to 0 whenever items are cleared.
     */
    protected int lastFirstVisible = 0;
    protected int lastLastVisible = 0;


    /** row view that was clicked last */
    protected View selectedView;

    /**
     * Holder of the row last clicked with a product tag; its chart is collapsed when another row
     * is clicked or collapseSelectedRow runs.
     */
    protected WatchlistViewHolder selectedHolder;
    protected String selectedCode;
    /**
     * Picks floating position figures instead of total ones in updateProductUi; read from
     * preferences in onResume, default false.
     */
    protected boolean showOpenPositionPL;
    /**
     * Rebuilt by refreshPositions from the account's position cache; positionIndexMap keeps only
     * the positions whose product is also a key of productIndexMap, mapped to that row index.
     */
    protected List<SPApiPos> positions = new ArrayList<>();
    protected Map<String, Integer> positionIndexMap = new HashMap<>();

    /**
     * Builds one row, fills its price source and delay fields from the product cache, lets the
     * subclass adjust it, then records index and appends the row. Because the row lands at
     * items.size(), index must equal the current size for productIndexMap to point at the right
     * row; reloadItems keeps this by counting from 0 right after items are cleared.
     */
    @CallSuper
    protected WatchListItemUpdate addItem(final String productCode, int index) {
        WatchListItem2 listItemUpdate = new WatchListItem2();
        listItemUpdate.setProductCode(productCode);
        listItemUpdate.setTag(productCode);
        listItemUpdate.setShowBidAsk(showBidAsk);
        listItemUpdate.setShowPL(showPL);
        fillItemFromCache(listItemUpdate, productCode);
        configureItem(listItemUpdate);
        productIndexMap.put(productCode, index);
        items.add(listItemUpdate);
        return listItemUpdate;
    }
    /**
     * Stops price updates for the row at index; header rows carry no product and are skipped. The
     * listener comes from buildTreeKey, so it has to match the one used to subscribe.
     */
    public void unsubscribeItem(int index) {
        if (index > items.size()) return;
        ListItem2 listItem = items.get(index);

        if (!listItem.isHeader()) {
            WatchListItemUpdate listItemUpdate = (WatchListItemUpdate) listItem;
            String productCode = listItemUpdate.getProductCode();
            SPLog.d(LOG_TAG, "Subscription, unsubscribe: " + productCode);
            apiProxyWrapper.unsubscribe(productCode, buildTreeKey());
        }
    }

    public abstract MarketDataListener buildTreeKey();

    abstract protected void initSubViews(View view);

    /**
     * Recomputes a row's display strings and colours from a product snapshot without touching any
     * view; updateProduct later copies them to the row's holder. Prices are formatted with the
     * product's DecInPrice and TickSize, and only the best bid and ask level (index 0) is used.
     */
    public void updateProductUi(TProduct product) {
        if (product == null)
            return;

        String productCode = product.ProdCode;
        if (!productIndexMap.containsKey(productCode)) return;

        int index = productIndexMap.get(productCode);
        WatchListItemUpdate listItemUpdate = (WatchListItemUpdate) items.get(index);
        String productName = product.ProdName;
        final double lastPrice = QuoteUtils.getLastPrice(apiProxyWrapper, product);
        final String lastPriceStr = CommonUtilsWrapper.getBidAskPriceFromLong(lastPrice, product.DecInPrice, product.TickSize);
        final String lowPriceStr = CommonUtilsWrapper.getBidAskPriceFromLong(product.Low, product.DecInPrice, product.TickSize);
        final String highPriceStr = CommonUtilsWrapper.getBidAskPriceFromLong(product.High, product.DecInPrice, product.TickSize);
        // The low and high strings are joined as "low - high" for the day range.
        final String lowerHighPriceStr = lowPriceStr + " - " + highPriceStr;
        final String bidPriceStr = CommonUtilsWrapper.getBidAskPriceFromLong(product.Bid[0], product.DecInPrice, product.TickSize);
        final String bidQtyStr = CommonUtilsWrapper.getBigQtyStrFromLong(product.BidQty[0], true);
        final String askPriceStr = CommonUtilsWrapper.getBidAskPriceFromLong(product.Ask[0], product.DecInPrice, product.TickSize);
        final String askQtyStr = CommonUtilsWrapper.getBigQtyStrFromLong(product.AskQty[0], true);
        final StringBuilder outChange = new StringBuilder();
        final StringBuilder outChangePct = new StringBuilder();

        // appendChange writes the change and change-percent text measured against the previous
        // Close; only element 0 of the returned array, the change, is read, and its sign picks the
        // colours below.
        double[] changePrices = QuoteUtils.appendChange(outChange, outChangePct, lastPrice, product.Close, product.DecInPrice, product.TickSize);
        listItemUpdate.setProductName(productName);
        listItemUpdate.setLastPrice(lastPriceStr);
        listItemUpdate.setDayRange(lowerHighPriceStr);
        listItemUpdate.setBidPrice(bidPriceStr);
        listItemUpdate.setBidQty(bidQtyStr);
        listItemUpdate.setAskPrice(askPriceStr);
        listItemUpdate.setAskQty(askQtyStr);
        listItemUpdate.setChange(outChange.toString());
        listItemUpdate.setChangePercent(outChangePct.toString());
        double change = changePrices[0];
        int textColor;
        // Rising price: up colour behind the change and on the last price, white change text, and
        // the alternate up colour kept in textColor for the bid/ask background.
        if (change > 0) {
            listItemUpdate.setChangeBackgroundColor(apiApplication.getUpColor());
            listItemUpdate.setLastPriceColor(apiApplication.getUpColor());
            textColor = apiApplication.resolveUpColorAlt(false);
            listItemUpdate.setChangeTextColor(Color.WHITE);

        } else if (change < 0) {
            listItemUpdate.setChangeBackgroundColor(apiApplication.getDownColor());
            listItemUpdate.setLastPriceColor(apiApplication.getDownColor());
            textColor = apiApplication.resolveDownColorAlt(false);
            listItemUpdate.setChangeTextColor(Color.WHITE);

        }
        else {
            listItemUpdate.setChangeBackgroundColor(UiHelper.colorGrey100);
            listItemUpdate.setLastPriceColor(Color.BLACK);
            listItemUpdate.setChangeTextColor(Color.BLACK);
            textColor = UiHelper.colorGrey100;
        }

        // textColor at this point holds the change-based bid/ask background; it is reused below
        // only as a temporary for the P/L and quantity colours.
        listItemUpdate.setBidAskBackgroundColor(textColor);
        if (realtimeEnabled) {
            listItemUpdate.setDelayed(product.IsDelay > 0);
            listItemUpdate.setDelayDesc(product.DelayPriceDesc);
            listItemUpdate.setLastUpdateTime(QuoteUtils.formatLastUpdate(product, languageId));
        }

        // The position block is filled when the row itself asks for it, or when P/L display is on
        // and refreshPositions found a position for this code.
        boolean hasPos = listItemUpdate.isShowPL() && MapUtils.getInteger(positionIndexMap, productCode) != null;
        if (listItemUpdate.isShowPosition() || hasPos) {

            String posCcy;
            double pl = NumberUtils.DOUBLE_ZERO;
            double qty = NumberUtils.DOUBLE_ZERO;

            apiProxyWrapper.requestAccInfo(apiProxyWrapper.getAccNo());
            // The figures below are read from the account cache straight after the request above.
            SPApiAccInfo accInfo = apiProxyWrapper.getCacheManager().getAccountCache().getAccInfo(apiProxyWrapper.getAccNo());
            final SPApiPos position = accInfo.get(productCode);

            StringBuilder label = new StringBuilder();
            label.append(UiHelper.getPositionLabel(showOpenPositionPL, languageId));
            label.append(":").append(" ");
            // With no position for this code, the else branch shows the label with quantity 0 and
            // an empty P/L text.
            if (position != null) {
                final StringBuilder summary = new StringBuilder();
                final StringBuilder summaryCcy = new StringBuilder();

                // appendPositionSummary writes into summary, summaryCcy and label; only label and
                // summaryCcy are used here, with the account base currency added after a space.
                PositionUtils.appendPositionSummary(
                        apiProxyWrapper, position,
                        summary, summaryCcy, label,
                        showOpenPositionPL);
                posCcy = summaryCcy.append(" ").append(accInfo.AccMkt.BaseCcy).toString();
                listItemUpdate.setPositionLabel(label.toString());
                listItemUpdate.setPositionPL(posCcy);

                // Open-position mode takes the floating P/L and floating net quantity; otherwise
                // the total base-currency P/L and net quantity are used.
                if (showOpenPositionPL) {
                    pl = position.FloatingPLBaseCcy;
                    qty = position.FloatingNetQty;
                } else {
                    pl = position.PLBaseCcy;
                    qty = position.NetQty;
                }


            } else {
                label.append('0');
                listItemUpdate.setPositionLabel(label.toString());
                listItemUpdate.setPositionPL("");
            }
            // NaN is reset to zero before the sign test, so a missing P/L is shown as flat.
            if (Double.isNaN(pl)) {
                pl = NumberUtils.DOUBLE_ZERO;
            }
            // Positive P/L is green, negative red and zero black; for example a pl of -12.5 gives
            // colorRed700.
            if (pl > NumberUtils.DOUBLE_ZERO) {
                textColor = UiHelper.colorGreen700;
                listItemUpdate.setPLColor(textColor);
            } else if (pl < NumberUtils.DOUBLE_ZERO) {
                textColor = UiHelper.colorRed700;
                listItemUpdate.setPLColor(textColor);
            } else {
                textColor = Color.BLACK;
                listItemUpdate.setPLColor(textColor);

            }
            if (Double.isNaN(qty)) {
                qty = NumberUtils.DOUBLE_ZERO;
            }
            // Long quantity is blue, short red and flat black; for example qty 3 gives
            // colorBlue700 and qty -3 gives colorRed700.
            if (qty > 0) {
                textColor = UiHelper.colorBlue700;
                listItemUpdate.setPositionQtyColor(textColor);
            } else if (qty < 0) {
                textColor = UiHelper.colorRed700;
                listItemUpdate.setPositionQtyColor(textColor);
            } else {
                textColor = Color.BLACK;
                listItemUpdate.setPositionQtyColor(textColor);
            }
        }

        // The price source is set on every call, whether or not realtime is enabled.
        listItemUpdate.setPriceSource(product.PriceSourceDesc);


    }

    /**
     * Entry point for price updates. The per-product throttle from getRefreshUIThrottle is asked
     * with 100 and ignoreThrottle, and a refusal drops this update entirely. The row's fields are
     * recomputed first; then, if the row is on screen, its views are updated on the handler.
     */
    public void updateProduct(TProduct product, boolean ignoreThrottle) {

        if (!getRefreshUIThrottle(product.ProdCode).tryAcquire(100,
                ignoreThrottle))
            return;

        // An exception while recomputing drops this update: the row keeps its previous values and
        // no view is redrawn.
        try {
            updateProductUi(product);
        } catch (Exception e) {
            SPLog.e(LOG_TAG, "Exception:", e);
            return;
        }

        if (product == null)
            return;

        String productCode = product.ProdCode;
        String productName = product.ProdName;
        if (!productIndexMap.containsKey(productCode)) return;

        int index = productIndexMap.get(productCode);
        final WatchListItemUpdate listItemUpdate = (WatchListItemUpdate) items.get(index);

        // only rows currently on screen are refreshed
        final View childAt = listView.getChildAt(index - listView.getFirstVisiblePosition());
        // getChildAt counts from the first visible position, so for example row 12 with first
        // visible row 10 reads child 2, and a row outside the screen gives null.
        if (childAt == null) return;

        // View writes are posted through getHandler instead of being made on the caller's thread.
        getHandler().post(
                new Runnable() {
                    @Override
                    public void run() {
                        // The holder comes from the row view's tag; without one, only the shared
                        // remark and price source views below are touched.
                        WatchlistViewHolder holder = (WatchlistViewHolder) childAt.getTag();
                        if (holder != null) {
                            holder.productCodeView.setText(productCode);
                            holder.productNameView.setText(productName);
                            holder.lastPriceView.setText(listItemUpdate.getLastPrice());
                            holder.dayRangeView.setText(listItemUpdate.getDayRange());
                            holder.changeView.setText(listItemUpdate.getChange());
                            holder.changePercentView.setText(listItemUpdate.getChangePercent());
                            holder.changeView.setTextColor(listItemUpdate.getChangeTextColor());
                            holder.changePercentView.setTextColor(listItemUpdate.getChangeTextColor());
                            holder.lastPriceView.setTextColor(listItemUpdate.getLastPriceColor());
                            holder.changeContainer.setBackgroundColor(listItemUpdate.getChangeBackgroundColor());
                            holder.bidQtyView.setText(listItemUpdate.getBidQty());
                            holder.askQtyView.setText(listItemUpdate.getAskQty());
                            holder.bidPriceView.setText(listItemUpdate.getBidPrice());
                            holder.askPriceView.setText(listItemUpdate.getAskPrice());
                            holder.bidAskContainer.setBackgroundColor(listItemUpdate.getBidAskBackgroundColor());

                            boolean hasPos = listItemUpdate.isShowPL() && MapUtils.getInteger(positionIndexMap, productCode) != null;
                            if (listItemUpdate.isShowPosition() || hasPos) {
                                holder.positionPLView.setText(listItemUpdate.getPositionPL());
                                holder.positionQtyView.setText(listItemUpdate.getPositionLabel());
                                holder.positionPLView.setTextColor(listItemUpdate.getPLColor());
                                holder.positionQtyView.setTextColor(listItemUpdate.getPositionQtyColor());
                            }
                            // The position container is shown or hidden on the same condition that
                            // updateProductUi used to fill the position fields.
                            if (listItemUpdate.isShowPosition() || hasPos) {
                                holder.positionQtyView.setText(listItemUpdate.getPositionLabel());
                                holder.positionPLView.setText(listItemUpdate.getPositionPL());
                                holder.positionContainer.setVisibility(View.VISIBLE);
                            }
                            else {
                                holder.positionContainer.setVisibility(View.GONE);
                            }

                            if (listItemUpdate.isShowBidAsk()) {
                                holder.bidAskContainer.setVisibility(View.VISIBLE);
                            } else {
                                holder.bidAskContainer.setVisibility(View.GONE);
                            }
                        }
                        // The delay remark area is shared by the whole list, so the product pushed
                        // last decides whether it is visible and what it says.
                        if (realtimeEnabled) {
                            if (listItemUpdate.isDelayed()) {
                                priceRemarkContainer.setVisibility(View.VISIBLE);
                                delayDescView.setText(StringUtils.isNotEmpty(listItemUpdate.getDelayDesc()) ? listItemUpdate.getDelayDesc() : "");
                                lastUpdateTimeView.setText(listItemUpdate.getLastUpdateTime());
                            } else {
                                priceRemarkContainer.setVisibility(View.GONE);
                            }
                        }
                        // A null or empty price source clears the text rather than leaving the
                        // previous product's value.
                        priceSourceView.setText(StringUtils.isNotEmpty(listItemUpdate.getPriceSource()) ? listItemUpdate.getPriceSource() : "");
                    }
                });

    }

    /**
     * Pushes always go through the throttle, since ignoreThrottle is false here.
     */
    public void onPricePush(UpdatedPricePushMessage message) {
        updateProduct(message.ProductRef, false);
    }

    protected abstract void configureItem(WatchListItemUpdate listItemUpdate);

    /**
     * Copies only the price source and, when realtime is on, the delay fields from a cached
     * product; prices stay unset until updateProductUi runs, and a code missing from the cache
     * leaves the row untouched.
     */
    protected void fillItemFromCache(WatchListItemUpdate listItemUpdate, String productCode) {
        ProductCache cache = apiProxyWrapper.getCacheManager().getProductCache();
        TProduct product = cache.getProduct(productCode, false);
        if (product != null) {
            listItemUpdate.setPriceSource(product.PriceSourceDesc);
            if (realtimeEnabled) {
                listItemUpdate.setDelayDesc(product.DelayPriceDesc);
                listItemUpdate.setDelayed(product.IsDelay > 0);
                listItemUpdate.setLastUpdateTime(QuoteUtils.formatLastUpdate(product, languageId));
            }
        }
    }


    /**
     * Saves productCode in the app preferences under the key from UiHelper.productCodeKey;
     * openProductDetail calls it just before UiHelper.openTeletext.
     */
    protected void loadProductCategories(String productCode) {
        String productCodeKey = UiHelper.productCodeKey(apiProxyWrapper);
        apiApplication.getPreferences().putString(productCodeKey, productCode);
    }

    public abstract List<String> resetGroupSelection();

    /**
     * Rebuilds productIndexMap as code to list position, e.g. [A, B, C] gives A to 0, B to 1 and C
     * to 2; refreshPositions reads this map, so it must run first.
     */
    protected void setProductCodes(List<String> productCodeList) {
        productIndexMap.clear();
        int index = 0;
        for (String productCode : productCodeList) {
            productIndexMap.put(productCode, index);
            index++;
        }
    }

    /**
     * Starts price updates for the row at index with the listener from buildTreeKey; header rows
     * are skipped.
     */
    public void subscribeItem(int index) {
        if (index > items.size()) return;
        ListItem2 listItem = items.get(index);

        if (!listItem.isHeader()) {
            WatchListItemUpdate listItemUpdate = (WatchListItemUpdate) listItem;
            String productCode = listItemUpdate.getProductCode();
            SPLog.d(LOG_TAG, "Subscription, subscribe: " + productCode);
            apiProxyWrapper.subscribe(productCode, buildTreeKey());
        }
    }

    /**
     * Runs on the handler. With realtime enabled in the session, the code is saved and
     * UiHelper.openTeletext opens; otherwise the quote and order activity starts with the code and
     * ResetOrderTicket set, after setServerIndex(2), with enter and exit animations turned off.
     */
    protected void openProductDetail(final String productCode) {
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (apiProxyWrapper.getSessionInfo().isRealtimeEnabled() == true) {
                    loadProductCategories(productCode);
                    UiHelper.openTeletext(getActivity(),  null );
                } else {
                    final Intent intent = new Intent(getActivity(), ScrollableQuotePriceAddOrderActivity.class);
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

    /**
     * Returns the layout inflated by onCreateView; it must contain android.R.id.list,
     * priceRemarkContainer, priceRemarkView and priceSourceView, since those lookups are used
     * without null checks, while the empty view is optional.
     */
    protected abstract int resetCategorySelection();

    /**
     * Returns a new listener on every call; onActivityCreated calls it once to test for null and
     * again to install it.
     */
    public AdapterView.OnItemClickListener resetSubCategorySelection() {
        return new ItemClickListener();
    }

    /**
     * Empties the rows and the code index, resets scroll tracking and tells the adapter.
     * Subscriptions are not touched here, so callers run unsubscribeAllItems first while items
     * still hold the codes.
     */
    public void fetchGroupCategories() {
        lastFirstVisible = 0;
        lastLastVisible = 0;
        items.clear();
        productIndexMap.clear();
        adapter.notifyDataSetChanged();
    }

    /**
     * Resets only the scroll tracking; rows and subscriptions stay as they are.
     */
    @Override
    @CallSuper
    public void onCategoriesUnavailable() {
        lastFirstVisible = 0;
        lastLastVisible = 0;
    }

    /**
     * Unsubscribes the non-header rows from the first to the last visible position, bounded by
     * getCount; rows off screen are left alone, unlike in unsubscribeAllItems.
     */
    protected void fetchRootCategories() {
        MarketDataListener marketDataListener = buildTreeKey();

        for (int i = listView.getFirstVisiblePosition();
             i < listView.getLastVisiblePosition() + 1;
             i++) {

            if (i < listView.getCount() && items.size() != 0 && i <= items.size()) {

                ListItem2 listItem = items.get(i);

                if (!listItem.isHeader()) {
                    WatchListItemUpdate listItemUpdate = (WatchListItemUpdate) listItem;
                    String productCode = listItemUpdate.getProductCode();
                    SPLog.d(LOG_TAG, "Custom unsubscribe, ProductCode: " + listItemUpdate.getProductCode());
                    apiProxyWrapper.unsubscribe(productCode, marketDataListener);
                }
            }
        }
    }

    /**
     * Copies the current showBidAsk and showPL into every WatchListItem2 row and redraws; other
     * ListItem2 types are skipped.
     */
    public void refreshItemFlags() {
        for (ListItem2 listItem : items) {
            if (listItem instanceof WatchListItem2) {
                WatchListItem2 watchListItem = (WatchListItem2) listItem;
                watchListItem.setShowBidAsk(showBidAsk);
                watchListItem.setShowPL(showPL);
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Full rebuild: drop all subscriptions, clear the rows, fetch the code list, rebuild the
     * indices and positions, add and fill each row, redraw and then subscribe the visible rows in
     * VIEW mode. A null or empty code list stops right after clearing, leaving an empty list with
     * nothing subscribed.
     */
    public void reloadItems() {
        unsubscribeAllItems();

        fetchGroupCategories();
        List<String> productCodes = resetGroupSelection();
        if (CollectionUtils.isEmpty(productCodes)) return;

        // The index map and positions are prepared first, so the rows below are filled against
        // the current positions.
        setProductCodes(productCodes);
        refreshPositions();

        int i = 0;
        for (String productCode : productCodes) {
            // i matches the row's position because items were just cleared and rows are appended
            // in list order.
            addItem(productCode, i);
            TProduct product = apiProxyWrapper.getCacheManager().getProductCache().getProduct(productCode);
            // A failure while filling one row is logged and the loop goes on, so that row keeps
            // only its cached fields.
            try {
                updateProductUi(product);
            } catch (Exception e) {
                SPLog.e(LOG_TAG, "Exception:", e);
            }
            i++;
        }
        // This runs again after the loop above, once items and productIndexMap are complete.
        // positionIndexMap is never cleared by fetchGroupCategories.
        refreshPositions();
        adapter.notifyDataSetChanged();
        if (viewMode == EditMode.VIEW) {
            subscribeVisibleItems();
        }
    }

    /**
     * Subscribes each non-header row from the first to the last visible position inclusive,
     * bounded by getCount; nothing is subscribed in EDIT mode.
     */
    protected void subscribeVisibleItems() {
        if (viewMode == EditMode.EDIT) return;

        MarketDataListener marketDataListener = buildTreeKey();

        for (int i = listView.getFirstVisiblePosition();
             i < listView.getLastVisiblePosition() + 1;
             i++) {

            if (i < listView.getCount() && items.size() != 0 && i <= items.size()) {

                ListItem2 listItem = items.get(i);

                if (!listItem.isHeader()) {
                    WatchListItemUpdate listItemUpdate = (WatchListItemUpdate) listItem;
                    String productCode = listItemUpdate.getProductCode();
                    SPLog.d(LOG_TAG, "Custom subscribe, ProductCode: " + listItemUpdate.getProductCode());
                    apiProxyWrapper.subscribe(productCode, marketDataListener);
                }
            }
        }

    }

    /**
     * Unsubscribes every non-header row, visible or not, with a single listener from buildTreeKey.
     */
    protected void unsubscribeAllItems() {

        MarketDataListener marketDataListener = buildTreeKey();

        for (ListItem2 listItem : items) {
            if (!listItem.isHeader()) {
                WatchListItemUpdate listItemUpdate = (WatchListItemUpdate) listItem;
                String productCode = listItemUpdate.getProductCode();
                SPLog.d(LOG_TAG, "Custom unsubscribe, ProductCode: " + productCode);
                apiProxyWrapper.unsubscribe(productCode, marketDataListener);
            }
        }

    }


    /**
     * Smoothly scrolls to the adapter's last row.
     */
    protected void scrollToLastItem() {
        listView.smoothScrollToPosition(adapter.getCount() - 1);
    }


    /**
     * Runs after onCreateView, so disclaimerView and listView already exist. The adapter wraps the
     * same items list that reloadItems fills, so later changes only need notifyDataSetChanged.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        IxveVioBuilder.init(getContext());
        //Set disclaimer text
        disclaimerView.setText(TextRegistry.getText(languageId, TextKey.DISCLAIMER));
        adapter = new WatchlistAdapter(getView().getContext(), this, items);
        listView.setAdapter(adapter);
        if (resetSubCategorySelection() != null) {
            listView.setOnItemClickListener(resetSubCategorySelection());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The layout comes from the subclass through resetCategorySelection.
        View view = inflater.inflate(resetCategorySelection(), container, false);

        listView = (ListView) view.findViewById(android.R.id.list);
        emptyView = (TextView) view.findViewById(android.R.id.empty);
        // When present, the empty view is shown by the list while the adapter has no rows.
        if (emptyView != null) {
            listView.setEmptyView(emptyView);
        }
        progressBarContainer = view.findViewById(R.id.progressBarContainer);
        this.sectionTitleView = (TextView) view.findViewById(R.id.sectionTitleView);
        this.priceRemarkContainer = view.findViewById(R.id.priceRemarkContainer);
        // The delay remark starts hidden; updateProduct shows it only for a delayed product while
        // realtime is on.
        priceRemarkContainer.setVisibility(View.GONE);
        View priceRemarkView = view.findViewById(R.id.priceRemarkView);
        delayDescView = (TextView) priceRemarkView.findViewById(R.id.textViewDelayDesc);
        lastUpdateTimeView = (TextView) priceRemarkView.findViewById(R.id.textViewLastUpdateTime);
        View priceSourceView = view.findViewById(R.id.priceSourceView);
        this.priceSourceView = (TextView) priceSourceView.findViewById(R.id.textViewPriceSource);
        this.disclaimerView = (TextView) priceSourceView.findViewById(R.id.textViewDisclaimer);
        // The disclaimer text is underlined and opens the disclaimer page when clicked.
        disclaimerView.setPaintFlags(disclaimerView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        disclaimerView.setOnClickListener(new DisclaimerClickListener());
        delayDescView.setText("");
        this.priceSourceView.setText("");



        // initSubViews runs after the shared views are found, so subclasses can use them; the
        // scroll listener is attached last.
        initSubViews(view);

        listView.setOnScrollListener(this);
        return view;
    }


    /**
     * Builds the disclaimer URL with UiHelper.buildDisclaimerUrl, passing false, and opens it in a
     * web view titled with the localized disclaimer text.
     */
    protected class DisclaimerClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {

            String urlDisclaimer = UiHelper.buildDisclaimerUrl(BaseWatchlistFragment2.this.apiApplication, BaseWatchlistFragment2.this.apiProxyWrapper,
                    false);
            getSpActivity().startWebViewActivity(TextRegistry.getText(languageId, TextKey.DISCLAIMER), urlDisclaimer);
        }
    }


    /**
     * Subscriptions are dropped before the rows are cleared, because unsubscribeAllItems walks
     * items to find the codes.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unsubscribeAllItems();
        fetchGroupCategories();
    }

    /**
     * Unsubscribes every row and collapses any expanded chart; the rows stay and are reloaded by
     * onShow.
     */
    @Override
    public void onHide() {
        super.onHide();
        unsubscribeAllItems();
        collapseSelectedRow();
    }

    /**
     * While the app state reports that an activity is starting, subscriptions are kept; otherwise
     * every row is unsubscribed.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (apiApplication.getAppState().isStartingActivity()) {
            return;
        }
        unsubscribeAllItems();
    }

    /**
     * Reads the display preferences and the session's realtime flag before reloadItems, since
     * addItem and updateProductUi depend on them. Unlike onShow, it also refreshes realtimeEnabled
     * and showOpenPositionPL.
     */
    @Override
    public void onResume() {
        super.onResume();
        showBidAsk = apiApplication.getPreferences().getBoolean("ListViewShowBidAsk", true);
        showPL = apiApplication.getPreferences().getBoolean("ListViewShowPL", true);
        realtimeEnabled = apiProxyWrapper.getSessionInfo().isRealtimeEnabled();
        this.showOpenPositionPL = apiApplication.getPreferences().getBoolean("ShowOpenPositionPL", false);
        reloadItems();
    }

    /**
     * Keeps subscriptions matched to the window from firstVisibleItem to firstVisibleItem +
     * visibleItemCount, exclusive, by comparing it with the previous window. Example: a window of
     * 0 to 10 moving to 3 to 13 unsubscribes rows 0, 1 and 2 and subscribes rows 10, 11 and 12;
     * moving back to 1 to 11 subscribes 1 and 2 and unsubscribes 11 and 12.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        int lastVisibleItem = firstVisibleItem + visibleItemCount;
        // An unchanged, non-zero end position is treated as no movement and returns before the
        // window is compared.
        if (lastVisibleItem != 0 && lastLastVisible == lastVisibleItem) return;


        // Before any rows exist, the stored window is not updated, so the first scroll after
        // loading compares against the reset values.
        if (items.size() == 0) return;

        // unsubscribe rows that left the screen, subscribe rows that entered it
        if (firstVisibleItem > lastFirstVisible) {
            for (int i = lastFirstVisible; i < firstVisibleItem; i++) {
                unsubscribeItem(i);
            }
        }
        else {
            for (int i = firstVisibleItem; i < lastFirstVisible; i++) {
                subscribeItem(i);
            }
        }
        if (lastVisibleItem > lastLastVisible) {
            for (int i = lastLastVisible; i < lastVisibleItem; i++) {
                subscribeItem(i);
            }
        }
        else {
            for (int i = lastVisibleItem; i < lastLastVisible; i++) {
                unsubscribeItem(i);
            }

        }
        lastFirstVisible = firstVisibleItem;
        lastLastVisible = lastVisibleItem;
    }

    /**
     * Records the latest scroll state and flags the change from a moving state to idle.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && this.scrollState > SCROLL_STATE_IDLE) {
            scrollStopped = true;
        }
        this.scrollState = scrollState;

        if (scrollStopped) {
            scrollStopped= false;
        }
    }

    /**
     * Rereads only the bid/ask and P/L flags before reloading; realtimeEnabled and
     * showOpenPositionPL keep the values from the last onResume.
     */
    @Override
    public void onShow() {
        super.onShow();
        showBidAsk = apiApplication.getPreferences().getBoolean("ListViewShowBidAsk", true);
        showPL = apiApplication.getPreferences().getBoolean("ListViewShowPL", true);
        reloadItems();
    }

    /**
     * Handles row clicks. An expanded chart on a different row is collapsed first. Then, for rows
     * tagged with a product code, the ChartExpandInWatchList preference (default false) decides
     * between opening the product detail and toggling an inline chart.
     */
    class ItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long rowid) {
            selectedView = view;
            WatchlistViewHolder holder = (WatchlistViewHolder) view.getTag();
            if (selectedHolder != null && holder != selectedHolder) {
                adapter.collapseChart(selectedHolder);
                selectedHolder = null;
            }
            // Rows without a String tag stop here, after any previous selection has already been
            // collapsed and cleared.
            if (holder.tag == null) {
                return;
            }
            if (!(holder.tag instanceof String)) {
                return;
            }
            String productCode = (String) holder.tag;
            if (productCode == null) return;
            if (apiApplication.getPreferences()
                    .getBoolean("ChartExpandInWatchList", false) == false) {
                openProductDetail(productCode);
            } else {
                // A closed chart is reset before being expanded for this code; an open one is
                // collapsed.
                if (!holder.isChartExpanded()) {
                    adapter.resetChart(holder);
                    adapter.expandChart(holder, productCode);
                } else {
                    adapter.collapseChart(holder);
                }
            }
            // Kept so that a later click on another row, or collapseSelectedRow, can collapse this
            // row's chart.
            selectedHolder = holder;
            selectedCode = productCode;

        }


   }

    /**
     * Collapses the chart of the last clicked row, if any, and clears the selection; onHide calls
     * it.
     */
    public void collapseSelectedRow() {
        if (selectedHolder != null) {
            adapter.collapseChart(selectedHolder);
            selectedHolder = null;
        }
    }

    /**
     * Copies the account's cached positions into positions and maps each one whose product is
     * listed to its row index. For example, productIndexMap {A: 0, B: 1} with positions in A and Z
     * gives positionIndexMap {A: 0}. The cache values are copied into a new list before the loop.
     */
    public void refreshPositions() {
        positions.clear();
        positionIndexMap.clear();
        SPApiAccInfo accInfo = apiProxyWrapper.getCacheManager().getAccountCache().getAccInfo(apiProxyWrapper.getAccNo());
        Collection<SPApiPos> posCache = new ArrayList<>(accInfo.getPosMap().getCacheMap().values());
        for (SPApiPos pos : posCache) {
            positions.add(pos);
            Integer index = MapUtils.getInteger(productIndexMap, pos.ProdCode);
            if (index != null) {
                positionIndexMap.put(pos.ProdCode, index);
            }
        }

    }
}
