/*
 * Shows an options chain as a scrolling list of strike rows, each holding a call leg (the entry's
 * bid item) and a put leg (its ask item), under a header that switches between a simple quote view
 * and call or put greeks views by tap or horizontal swipe. setChain builds the rows and the
 * code-to-row map; quote pushes then refresh a leg's prices and greeks, or, for the underlying,
 * highlight the strikes around its last price. Subscriptions follow the visible rows through
 * scrolling, recentering and onPause/onResume. Chain positions in the account feed a net delta
 * footer.
 */
package hk.com.elridex.spmobile.sptraderprohd.watchlist;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bsgroup.android.elridex.bssptraderprohd.R;

import hk.com.elridex.pojo.account.SPApiAccInfo;
import hk.com.elridex.pojo.account.SPApiPos;
import hk.com.elridex.pojo.analytics.OptionsGreeks;
import hk.com.elridex.pojo.price.TProduct;
import hk.com.elridex.spapi.CommonUtilsWrapper;
import hk.com.elridex.spapi.common.ProductType;
import hk.com.elridex.spapi.util.SPLog;
import hk.com.elridex.spcore.spmessage.pserver.UpdatedPricePushMessage;
import hk.com.elridex.spmobile.sptraderprohd.common.BaseFragment;
import hk.com.elridex.spmobile.sptraderprohd.common.HorizontalSwipeListener;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextKey;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextRegistry;
import hk.com.elridex.spmobile.sptraderprohd.util.QuoteUtils;
import hk.com.elridex.spmobile.sptraderprohd.util.UiHelper;
import hk.com.elridex.spmobile.sptraderprohd.watchlist.model.WatchlistEntry;
import hk.com.elridex.spmobile.sptraderprohd.watchlist.model.WatchlistGroup;
import hk.com.elridex.spmobile.sptraderprohd.watchlist.model.WatchlistItem;
import hk.com.elridex.spmobile.sptraderprohd.watchlist.options.OptionsAdapter;
import hk.com.elridex.spmobile.sptraderprohd.watchlist.options.OptionsItem;
import hk.com.elridex.spmobile.sptraderprohd.watchlist.options.OptionsViewHolder;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class OptionsMasterFragment extends BaseFragment implements AbsListView.OnScrollListener {

    /**
     * The group whose name is the underlying's product code and whose entries are the strikes;
     * most methods need it set by setChain first.
     */
    private WatchlistGroup chain;
    /**
     * The same list object is handed to the adapter in onActivityCreated, so any add or clear here
     * must be followed by notifyDataSetChanged.
     */
    private List<OptionsItem> rows = new ArrayList<>();
    /**
     * Maps both the call code and the put code of each entry to that entry's index in rows; a code
     * shared by two entries keeps the later index.
     */
    private Map<String, Integer> rowIndexByCode = new HashMap<>();
    private ListView listView;
    private OptionsAdapter adapter;
    private OptionsMasterDataListener quoteListener;
    /**
     * Last scroll state seen by onScrollStateChanged, compared against the new one to detect the
     * list coming to rest.
     */
    private int scrollState = 0;
    private boolean pendingRefresh = false;
    private double strikeSpread;
    /**
     * upperStrike and lowerStrike hold the strike pair last highlighted by applyPriceUpdate; both
     * 0.0 means nothing has been highlighted for the current chain.
     */
    private double upperStrike;
    private double lowerStrike;
    /**
     * Set once applyPriceUpdate has scheduled the first centering for this chain, so later pushes
     * do not move the list; setChain clears it.
     */
    private boolean initialSelectionDone = false;
    private TextView netDeltaText;
    private TextView callDeltaText;
    private TextView putDeltaText;
    private TextView underlyingDeltaText;
    private WatchListDisplayMode mode = WatchListDisplayMode.SIMPLE;
    private GestureDetector gestureDetector;
    /**
     * The view from the most recent touch, recorded by TableTouchListener and passed to the leg
     * click listeners.
     */
    private View touchedView;

    private HeaderViews simpleHolder = new HeaderViews();
    private WatchListRowHolder callHolder = new WatchListRowHolder();
    private WatchListRowHolder putHolder = new WatchListRowHolder();

    private View simpleHeader;
    private View callGreeksHeader;
    private View putGreeksHeader;

    /**
     * Both values are passed unchanged to calcOptionsGreeks for every leg.
     */
    private double interestRate = 0.0;
    private double volatility = 0.90;

    /**
     * The row window onScroll last subscribed: firstVisibleIndex is inclusive, lastVisibleIndex is
     * one past the last row.
     */
    private int firstVisibleIndex = 0;
    private int lastVisibleIndex = 0;

    /**
     * Sums delta times net position over the given codes; a code with no net position, no cached
     * product or no chain entry at its strike adds nothing. Calls read greeks from the entry's bid
     * item and puts from its ask item. Example: two calls with deltas 0.5 and 0.3 held at 2 and -1
     * give 1.0 - 0.3 = 0.7.
     */
    private double sumDelta(List<String> productCodes, SPApiAccInfo accInfo, char putOrCall, String stockCode) {
        double netDeltaOfCallOrPut = 0.0;
        for (String code : productCodes) {
            Integer optionsNetPosition = accInfo.getNetPos(code);
            if (optionsNetPosition == null)
                continue;

            TProduct product = apiProxyWrapper.getCacheManager().getProductCache().getProduct(code, false);
            if (product == null)
                continue;

            // The entry is found by the option's strike, not its code, and supplies the greeks
            // stored by updateRows or refreshGreeksVisible.
            WatchlistEntry chainData = chain.getEntryByPrice(product.Strike);
            if (chainData == null)
                continue;

            OptionsGreeks greeks = null;
            switch (putOrCall) {
                case 'C':
                    greeks = chainData.getBidItem().getGreeks();
                    break;
                case 'P':
                    greeks = chainData.getAskItem().getGreeks();
                    break;
                default:
                    break;
            }
            // Missing greeks count as NaN; one NaN makes the whole sum NaN and ends the loop, so
            // setDeltaText shows ??? instead of a partial total.
            double delta = greeks != null ? greeks.delta : Double.NaN;
            if (Double.isNaN(delta)) {
                netDeltaOfCallOrPut = Double.NaN;
                break;
            }
            netDeltaOfCallOrPut += delta * optionsNetPosition;
        }
        return netDeltaOfCallOrPut;
    }

    /**
     * Returns null unless the option's ProdType is one of the two option product type codes and
     * the underlying, looked up by the chain's name, is cached. Otherwise passes the underlying's
     * valid last, bid and ask, the row's strike, the rate, years to expiry, the option's valid bid
     * and ask and the volatility to calcOptionsGreeks.
     */
    private OptionsGreeks calcGreeks(TProduct option, OptionsItem rowData) {
        TProduct stock = apiProxyWrapper.getCacheManager().getProductCache().getProduct(chain.getName());
        if (option.ProdType != ProductType.PT_OOF.getCode() && option.ProdType != ProductType.PT_OOP.getCode())
            return null;

        if (stock == null)
            return null;

        double yearToExpiry = QuoteUtils.getYearsToExpiry(option);
        return apiProxyWrapper.calcOptionsGreeks(option.ProdCode,
                option.CallPut,
                QuoteUtils.getValidLast(stock),
                QuoteUtils.getValidBid(stock),
                QuoteUtils.getValidAsk(stock),
                rowData.getStrikeData().getPrice(),
                interestRate,
                yearToExpiry,
                QuoteUtils.getValidBid(option),
                QuoteUtils.getValidAsk(option),
                volatility
        );
    }

    /**
     * Picks the leg listener for a tapped row by mode and calls it with the touched view. A tap
     * off any row gives pointToPosition's invalid position of -1, so rows.get throws and the catch
     * drops the tap, as it does any other exception.
     */
    private void handleRowTap(int rowPosition, float x) {
        try {
            OptionsItem rowData = rows.get(rowPosition);
            View.OnClickListener listener;
            switch (mode) {
                case CALL_GREEKS:
                    listener = rowData.getCallClickListener();
                    break;
                case PUT_GREEKS:
                    listener = rowData.getPutClickListener();
                    break;
                case SIMPLE:
                    // Pick the call or put side by the tap position
                    OptionsViewHolder view = (OptionsViewHolder) getRowView(rowPosition).getTag();
                    float bidRight = view.simpleHolder.callContainer.getRight();
                    float offerLeft = view.simpleHolder.putContainer.getLeft();

                    // Taps left of the call container's right edge open the call, taps right of
                    // the put container's left edge open the put, and taps between them (the
                    // strike column) do nothing.
                    if (x < bidRight) {
                        listener = rowData.getCallClickListener();
                    } else if (x > offerLeft) {
                        listener = rowData.getPutClickListener();
                    } else {
                        return;
                    }
                    break;
                default:
                    return;
            }
            listener.onClick(touchedView);
        } catch (Exception e) {
            // no-op
        }
    }

    private void setDeltaText(TextView textView, String prefix, double delta) {
        // NaN marks a delta that could not be computed, as returned by sumDelta.
        textView.setText(Double.isNaN(delta) ? prefix + "???" : prefix + CommonUtilsWrapper.getDecimalPrice(delta, 2));
    }

    /**
     * Copies the underlying's DecInPrice and TickSize onto the chain, then posts applyPriceUpdate
     * to the fragment's handler. A null product skips the copy and then fails inside
     * applyPriceUpdate, whose catch leaves the display unchanged.
     */
    private void onProductUpdated(final TProduct product) {
        if (product != null) {
            chain.setSortOrder(product.DecInPrice);
            chain.setCount(product.TickSize);
        }

        getHandler().post(new Runnable() {
            @Override
            public void run() {
                applyPriceUpdate(product, false);
            }
        });
    }

    /**
     * Runs bindHeaderViews and then replaces the call header's listener with one that returns to
     * SIMPLE, so this header needs a callOptionsHeaderContainer. The cast to HeaderViews in
     * bindHeaderViews holds because WatchListRowHolder is passed where a HeaderViews is expected.
     */
    private void bindMainHolder(final WatchListRowHolder holder, View viewPart) {
        bindHeaderViews(holder, viewPart);
        holder.label = viewPart.findViewById(R.id.textViewLast);
        holder.openInterestText = viewPart.findViewById(R.id.textViewOI);
        holder.netPosText = viewPart.findViewById(R.id.textViewNetPos);
        holder.callHeaderContainer.setOnClickListener(new ModeClickListener(WatchListDisplayMode.SIMPLE));
    }

    /**
     * Shows exactly one of the three headers for the given mode. The field must be set before
     * refreshGreeksVisible, which reads it to decide which leg's greeks to compute for the visible
     * rows; the adapter then redraws in the new mode.
     */
    private void setMode(WatchListDisplayMode mode) {
        switch (mode) {
            case CALL_GREEKS:
                simpleHeader.setVisibility(View.GONE);
                callGreeksHeader.setVisibility(View.VISIBLE);
                putGreeksHeader.setVisibility(View.GONE);
                break;
            case PUT_GREEKS:
                simpleHeader.setVisibility(View.GONE);
                callGreeksHeader .setVisibility(View.GONE);
                putGreeksHeader.setVisibility(View.VISIBLE);
                break;
            case SIMPLE:
                simpleHeader.setVisibility(View.VISIBLE);
                callGreeksHeader .setVisibility(View.GONE);
                putGreeksHeader.setVisibility(View.GONE);
        }
        this.mode = mode;
        refreshGreeksVisible();
        adapter.setDisplayMode(mode);
        adapter.notifyDataSetChanged();
    }

    /**
     * Looks up the shared header labels and containers in one header layout. The call and put
     * header containers are optional; when present they switch to CALL_GREEKS and PUT_GREEKS, and
     * the strike container recenters on the underlying.
     */
    private void bindHeaderViews(HeaderViews holder, View container) {
        holder.callLabel = container.findViewById(R.id.textViewCallOptions);
        holder.callBidLabel = container.findViewById(R.id.textViewCallOptionsBuy);
        holder.callAskLabel = container.findViewById(R.id.textViewCallOptionsSell);
        holder.centerLabel = container.findViewById(R.id.textViewCenter);
        holder.strikeLabel = container.findViewById(R.id.textViewStrike);
        holder.contractSizeLabel = container.findViewById(R.id.textViewContractSize);
        holder.putLabel = container.findViewById(R.id.textViewPutOptions);
        holder.putBidLabel = container.findViewById(R.id.textViewPutOptionsBuy);
        holder.putAskLabel = container.findViewById(R.id.textViewPutOptionsSell);

        holder.centerStrikeContainer = container.findViewById(R.id.centerStrikeContainer);
        holder.centerStrikeContainer.setOnClickListener(new CenterStrikeClickListener());

        holder.callMoreIcon = container.findViewById(R.id.imageViewCallMore);
        holder.putMoreIcon = container.findViewById(R.id.imageViewPutMore);

        holder.callHeaderContainer = container.findViewById(R.id.callOptionsHeaderContainer);
        if (holder.callHeaderContainer != null)
            holder.callHeaderContainer.setOnClickListener(new ModeClickListener(WatchListDisplayMode.CALL_GREEKS));

        holder.putHeaderContainer = container.findViewById(R.id.putOptionsHeaderContainer);
        if (holder.putHeaderContainer != null)
            holder.putHeaderContainer.setOnClickListener(new ModeClickListener(WatchListDisplayMode.PUT_GREEKS));
    }


    /**
     * Copies one product's quote into whichever leg of its row has that code, testing both legs.
     * The net position is read from the account cache and stored with setStrikeRank. Greeks are
     * recomputed when the leg's greeks mode is showing or the account holds it, because sumDelta
     * reads those greeks for the net delta even in SIMPLE mode; a null result keeps the old
     * greeks.
     */
    private void updateRows(final TProduct product) {
        if (product == null)
            return;
        final String productCode = product.ProdCode;
        // Codes of other chains or of the underlying have no row and are ignored.
        if (!rowIndexByCode.containsKey(productCode))
            return;

        int index = rowIndexByCode.get(productCode);
        OptionsItem item = rows.get(index);
        if (StringUtils.equals(productCode, item.getStrikeData().getBidItem().getCode())) {
            item.getStrikeData().getBidItem().setBidPrice(QuoteUtils.getValidBid(product));
            item.getStrikeData().getBidItem().setAskPrice(QuoteUtils.getValidAsk(product));
            item.getStrikeData().getBidItem().setLastPrice(QuoteUtils.getValidLast(product));
            item.getStrikeData().getBidItem().setOpenInterest(product.OpenInterest);
            item.getStrikeData().getBidItem().setVolume(QuoteUtils.getLastQty(product));
            item.getStrikeData().getBidItem().setImpliedVol(product.Close);
            item.getStrikeData().getBidItem().setQuantity(QuoteUtils.getBidQty(product));
            item.getStrikeData().getBidItem().setLotSize(QuoteUtils.getAskQty(product));
            Integer ranking = apiProxyWrapper.getCacheManager().getAccountCache().getAccInfo(apiProxyWrapper.getAccNo()).getNetPos(productCode);
            item.getStrikeData().getBidItem().setStrikeRank(ranking);
            item.getStrikeData().setBidQty(product.DecInPrice);
            item.getStrikeData().setAskQty(product.TickSize);
            if (mode == WatchListDisplayMode.CALL_GREEKS || ranking != null) {
                OptionsGreeks greeks = calcGreeks(product, item);
                if (greeks != null)
                    item.getStrikeData().getBidItem().setGreeks(greeks);
            }
        }
        if (StringUtils.equals(productCode, item.getStrikeData().getAskItem().getCode())) {
            item.getStrikeData().getAskItem().setBidPrice(QuoteUtils.getValidBid(product));
            item.getStrikeData().getAskItem().setAskPrice(QuoteUtils.getValidAsk(product));
            item.getStrikeData().getAskItem().setLastPrice(QuoteUtils.getValidLast(product));
            item.getStrikeData().getAskItem().setOpenInterest(product.OpenInterest);
            item.getStrikeData().getAskItem().setVolume(QuoteUtils.getLastQty(product));
            item.getStrikeData().getAskItem().setImpliedVol(product.Close);
            item.getStrikeData().getAskItem().setQuantity(QuoteUtils.getBidQty(product));
            item.getStrikeData().getAskItem().setLotSize(QuoteUtils.getAskQty(product));
            Integer ranking = apiProxyWrapper.getCacheManager().getAccountCache().getAccInfo(apiProxyWrapper.getAccNo()).getNetPos(productCode);
            item.getStrikeData().getAskItem().setStrikeRank(ranking);
            item.getStrikeData().setBidQty(product.DecInPrice);
            item.getStrikeData().setAskQty(product.TickSize);
            if (mode == WatchListDisplayMode.PUT_GREEKS || ranking != null) {
                OptionsGreeks greeks = calcGreeks(product, item);
                if (greeks != null)
                    item.getStrikeData().getAskItem().setGreeks(greeks);
            }
        }
    }

    /**
     * Walks adjacent strike pairs for the first pair bracketing the underlying's first Last price.
     * Example: strikes 90, 100, 110 and last 104 stop at 100 and 110 with a spread of 10. With no
     * bracketing pair the bounds end as the last two strikes; with fewer than two rows both stay
     * 0.
     */
    private void applyPriceUpdate(TProduct product, boolean forceRefresh) {
        try {
            double lastPrice = product.Last[0];
            int priceIndex = 0;
            double minPrice = 0;
            double maxPrice = 0;
            for (int i = 0; i < rows.size() - 1; i++) {
                OptionsItem series1 = rows.get(i);
                OptionsItem series2 = rows.get(i+1);

                minPrice = series1.getStrikeData().getPrice();
                maxPrice = series2.getStrikeData().getPrice();

                if (lastPrice >= minPrice && lastPrice <= maxPrice) {
                    strikeSpread = BigDecimal.valueOf(maxPrice).subtract(BigDecimal.valueOf(minPrice)).doubleValue();
                    break;
                }
            }
            boolean helper = false;
            // The highlight is redrawn only when the bracketing pair differs from the one stored,
            // including the first time for a chain when the stored bounds are both 0.0.
            if ((upperStrike == 0.0 && lowerStrike == 0.0) && (maxPrice != 0.0 && minPrice != 0.0)) {
                helper = true;
            } else if (upperStrike != maxPrice || lowerStrike != minPrice) {
                helper = true;
            }
            if (helper || forceRefresh) {
                int idx = 0;
                for (Iterator<OptionsItem> optionsItemIterator = rows.iterator(); optionsItemIterator.hasNext(); idx++) {
                    OptionsItem options = optionsItemIterator.next();
                    // Strikes equal to either bound are tinted blue and all others grey;
                    // priceIndex ends at the last tinted row, normally the upper strike.
                    if (options.getStrikeData().getPrice() == minPrice || options.getStrikeData().getPrice() == maxPrice) {
                        options.getStrikeData().setStatus(UiHelper.colorBlue200);
                        priceIndex = idx;
                    } else {
                        options.getStrikeData().setStatus(UiHelper.colorGrey100);
                    }
                }
                lowerStrike = minPrice;
                upperStrike = maxPrice;
                // forceRefresh alone recolours the rows without notifying; the redraw comes from
                // the mode switch below or a later change.
                if (helper) {
                    adapter.notifyDataSetChanged();
                }
            }

            // Centering runs once per chain, or on every forced recentre, after a 500 ms delay.
            if (!initialSelectionDone || forceRefresh) {
                final int pos = priceIndex;
                getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Center on the highlighted row
                        int visibleCount = listView.getLastVisiblePosition() - listView.getFirstVisiblePosition();
                        try {
                            listView.setSelection(pos - visibleCount / 2);
                        } catch (Exception e) {
                            listView.setSelection(pos);
                        }
                        refreshVisibleRows();
                    }
                }, 500);
                initialSelectionDone = true;
            }
            // In greeks modes the visible rows' greeks are recomputed against the new underlying
            // price.
            switch (mode) {
                case CALL_GREEKS:
                case PUT_GREEKS:
                    refreshGreeksVisible();
                    adapter.notifyDataSetChanged();
                    break;
            }
            updateNetDelta();
        } catch (Exception e) {
            // no-op
        }
    }

    /**
     * Writes the abbreviated contract size label with the chain's getLimit value into all three
     * headers, replacing the bare label set by the fill methods.
     */
    private void showContractSize(final WatchlistGroup chain) {
        String size = "(" + TextRegistry.getText(languageId, TextKey.CONTRACT_SIZE_ABBR) + ": " + chain.getLimit() + ")";
        simpleHolder.contractSizeLabel.setText(size);
        callHolder.contractSizeLabel.setText(size);
        putHolder.contractSizeLabel.setText(size);
    }

    /**
     * Like bindMainHolder, but it is the put header's listener that returns to SIMPLE, so this
     * header needs a putOptionsHeaderContainer.
     */
    private void bindGreeksHolder(final WatchListRowHolder holder, View viewPart) {
        bindHeaderViews(holder, viewPart);
        holder.label = viewPart.findViewById(R.id.textViewLast);
        holder.openInterestText = viewPart.findViewById(R.id.textViewOI);
        holder.netPosText = viewPart.findViewById(R.id.textViewNetPos);
        holder.putHeaderContainer.setOnClickListener(new ModeClickListener(WatchListDisplayMode.SIMPLE));
    }

    private void fillSimpleLabels() {
        simpleHolder.callLabel.setText(TextRegistry.getText(languageId, TextKey.CALL));
        simpleHolder.callBidLabel.setText(TextRegistry.getText(languageId, TextKey.BID));
        simpleHolder.callAskLabel.setText(TextRegistry.getText(languageId, TextKey.ASK));
        simpleHolder.centerLabel.setText(TextRegistry.getText(languageId, TextKey.CENTER));
        simpleHolder.strikeLabel.setText(TextRegistry.getText(languageId, TextKey.STRIKE));
        simpleHolder.putLabel.setText(TextRegistry.getText(languageId, TextKey.PUT));
        simpleHolder.putBidLabel.setText(TextRegistry.getText(languageId, TextKey.BID));
        simpleHolder.putAskLabel.setText(TextRegistry.getText(languageId, TextKey.ASK));
        simpleHolder.contractSizeLabel.setText("(" + TextRegistry.getText(languageId, TextKey.CONTRACT_SIZE_ABBR) + ")");
        simpleHolder.callMoreIcon.setVisibility(View.VISIBLE);
        simpleHolder.putMoreIcon.setVisibility(View.VISIBLE);
    }

    /**
     * The call greeks header fills only call-side labels and the shared strike, last, open
     * interest and net labels; fillPutLabels does the same for the put side.
     */
    private void fillCallLabels() {
        callHolder.callLabel.setText(TextRegistry.getText(languageId, TextKey.CALL));
        callHolder.callBidLabel.setText(TextRegistry.getText(languageId, TextKey.BID_VOL));
        callHolder.callAskLabel.setText(TextRegistry.getText(languageId, TextKey.ASK_VOL));
        callHolder.contractSizeLabel.setText("(" + TextRegistry.getText(languageId, TextKey.CONTRACT_SIZE_ABBR) + ")");
        callHolder.openInterestText.setText("(" + TextRegistry.getText(languageId, TextKey.OI_ABBR) + ")");
        callHolder.strikeLabel.setText(TextRegistry.getText(languageId, TextKey.STRIKE));
        callHolder.netPosText.setText("[" + TextRegistry.getText(languageId, TextKey.NET) + "]");
        callHolder.label.setText(TextRegistry.getText(languageId, TextKey.LAST));
    }

    private void fillPutLabels() {

        putHolder.putLabel.setText(TextRegistry.getText(languageId, TextKey.PUT));
        putHolder.putBidLabel.setText(TextRegistry.getText(languageId, TextKey.BID_VOL));
        putHolder.putAskLabel.setText(TextRegistry.getText(languageId, TextKey.ASK_VOL));
        putHolder.contractSizeLabel.setText("(" + TextRegistry.getText(languageId, TextKey.CONTRACT_SIZE_ABBR) + ")");
        putHolder.openInterestText.setText("(" + TextRegistry.getText(languageId, TextKey.OI_ABBR) + ")");
        putHolder.strikeLabel.setText(TextRegistry.getText(languageId, TextKey.STRIKE));
        putHolder.netPosText.setText("[" + TextRegistry.getText(languageId, TextKey.NET) + "]");
        putHolder.label.setText(TextRegistry.getText(languageId, TextKey.LAST));
    }

    /**
     * Placeholder text shown before any delta is computed and after clearData.
     */
    private void resetDeltaLabels() {
        netDeltaText.setText(TextRegistry.getText(languageId, TextKey.NET_DELTA) + ": -");
        callDeltaText.setText("C: -");
        putDeltaText.setText("P: -");
        underlyingDeltaText.setText("S: -");
    }

    /**
     * Subscribes every account position whose code belongs to the chain, so legs scrolled out of
     * view still receive quotes for the net delta.
     */
    private void subscribeAccountPositions() {
        if (chain == null)
            return;

        SPApiAccInfo accInfo = apiProxyWrapper.getCacheManager().getAccountCache().getAccInfo(apiProxyWrapper.getAccNo());
        for (Map.Entry<String, SPApiPos> e : accInfo.getPosMap().getCacheMap().entrySet()) {
            String productCode = e.getKey();
            if (chain.hasCode(productCode)) {
                apiProxyWrapper.subscribeProduct(productCode, quoteListener);
            }
        }
    }

    /**
     * Unsubscribes every position code in the account, whether or not it belongs to the chain, and
     * reads the account without first checking chain.
     */
    private void unsubscribeAccountPositions() {
        SPApiAccInfo accInfo = apiProxyWrapper.getCacheManager().getAccountCache().getAccInfo(apiProxyWrapper.getAccNo());
        for (Map.Entry<String, SPApiPos> e : accInfo.getPosMap().getCacheMap().entrySet()) {
            String productCode = e.getKey();
            apiProxyWrapper.unsubscribeProduct(productCode, quoteListener);
        }
    }

    /**
     * Rebuilds subscriptions for the current view: visible legs are dropped and re-added, which
     * also drops any position legs on screen, so account positions are subscribed again
     * afterwards. The re-add runs later on the handler, while positions are subscribed at once.
     */
    private void refreshVisibleRows() {
        unsubscribeVisibleRows();
        subscribeVisibleRows();
        subscribeAccountPositions();
    }

    private void subscribeChain() {
        if (chain == null)
            return;

        apiProxyWrapper.subscribeProduct(chain.getName(), quoteListener);
    }

    private void unsubscribeChain() {
        if (chain == null)
            return;

        apiProxyWrapper.unsubscribeProduct(chain.getName(), quoteListener);
    }

    /**
     * The bounds check against getCount also covers an empty list, where getLastVisiblePosition is
     * -1 and the loop does not run.
     */
    private void unsubscribeVisibleRows() {
        for (int i = listView.getFirstVisiblePosition(); i < listView.getLastVisiblePosition() + 1 && i < listView.getCount(); i++) {
            OptionsItem optionsItem = rows.get(i);
            String callProductCode = optionsItem.getStrikeData().getBidItem().getCode();
            String putProductCode = optionsItem.getStrikeData().getAskItem().getCode();
            SPLog.d(LOG_TAG, "Custom unsubscribe, ProductCode: " + callProductCode);
            SPLog.d(LOG_TAG, "Custom unsubscribe, ProductCode: " + putProductCode);
            apiProxyWrapper.unsubscribeProduct(callProductCode, quoteListener);
            apiProxyWrapper.unsubscribeProduct(putProductCode, quoteListener);
        }
    }

    /**
     * Recomputes and stores greeks for the visible rows only, on the call leg in CALL_GREEKS and
     * the put leg in PUT_GREEKS; SIMPLE mode skips every row. A null result from calcGreeks
     * replaces the stored greeks.
     */
    private void refreshGreeksVisible() {
        for (int i = listView.getFirstVisiblePosition(); i < listView.getLastVisiblePosition() + 1 && i < listView.getCount(); i++) {
            OptionsItem optionsItem = rows.get(i);
            String callProductCode = optionsItem.getStrikeData().getBidItem().getCode();
            String putProductCode = optionsItem.getStrikeData().getAskItem().getCode();
            OptionsGreeks greeks;
            WatchlistItem row;
            switch (mode) {
                case CALL_GREEKS:
                    greeks = calcGreeks(apiProxyWrapper.getCacheManager().getProductCache().getProduct(callProductCode), optionsItem);
                    row = optionsItem.getStrikeData().getBidItem();
                    break;
                case PUT_GREEKS:
                    greeks = calcGreeks(apiProxyWrapper.getCacheManager().getProductCache().getProduct(putProductCode), optionsItem);
                    row = optionsItem.getStrikeData().getAskItem();
                    break;
                default:
                    continue;
            }
            row.setGreeks(greeks);
        }
    }

    /**
     * Splits the account's positions in this chain into calls and puts by the cached product's
     * CallPut, sums each with sumDelta, and adds the underlying's net position as a delta of 1 per
     * unit. Example: calls 0.7, puts -0.4 and 100 shares give a net delta of 100.3. Nothing
     * changes when chain or account info is missing.
     */
    private void updateNetDelta() {
        if (chain == null)
            return;

        SPApiAccInfo accInfo = apiProxyWrapper.getCacheManager().getAccountCache().getAccInfo(apiProxyWrapper.getAccNo());
        if (accInfo == null)
            return;

        double stockNetPosition = 0.0;
        if (StringUtils.isNotEmpty(chain.getName())) {
            stockNetPosition = accInfo.getNetPosIntValue(chain.getName());
        }
        List<String> calls = new ArrayList<>();
        List<String> puts = new ArrayList<>();

        for (Map.Entry<String, SPApiPos> e : accInfo.getPosMap().getCacheMap().entrySet()) {
            String productCode = e.getKey();
            if (!chain.hasCode(productCode))
                continue;
            TProduct product = apiProxyWrapper.getCacheManager().getProductCache().getProduct(productCode, false);
            if (product == null)
                continue;
            switch (product.CallPut) {
                case 'C':
                    calls.add(productCode);
                    break;
                case 'P':
                    puts.add(productCode);
                    break;
            }
        }
        double callDelta = sumDelta(calls, accInfo, 'C', chain.getName());
        double putDelta = sumDelta(puts, accInfo, 'P', chain.getName());
        setDeltaText(callDeltaText, "C: ", callDelta);
        setDeltaText(putDeltaText, "P: ", putDelta);
        underlyingDeltaText.setText("S: " + CommonUtilsWrapper.getDecimalPrice(stockNetPosition, 2));
        setDeltaText(netDeltaText, TextRegistry.getText(languageId, TextKey.NET_DELTA) + ": ", callDelta + putDelta + stockNetPosition);
    }

    /**
     * Swiping right moves SIMPLE to PUT_GREEKS and CALL_GREEKS back to SIMPLE; from PUT_GREEKS it
     * does nothing. previousMode mirrors this toward CALL_GREEKS.
     */
    private void nextMode() {
        switch (mode) {
            case SIMPLE:
                setMode(WatchListDisplayMode.PUT_GREEKS);
                break;
            case CALL_GREEKS:
                setMode(WatchListDisplayMode.SIMPLE);
                break;
        }
    }

    private void previousMode() {
        switch (mode) {
            case SIMPLE:
                setMode(WatchListDisplayMode.CALL_GREEKS);
                break;
            case PUT_GREEKS:
                setMode(WatchListDisplayMode.SIMPLE);
                break;
        }
    }

    class SwipeGestureListener extends HorizontalSwipeListener {
        @Override
        public void onSwipeRight() {
            nextMode();
        }

        @Override
        public void onSwipeLeft() {
            previousMode();
        }

        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            // Coordinates are relative to the list view, which also owns the touch listener
            // feeding this detector.
            int position = listView.pointToPosition((int) event.getX(), (int) event.getY());
            handleRowTap(position, event.getX());
            return super.onSingleTapUp(event);
        }
    }

    class TableTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returning the detector's result means the list sees the event as consumed only when
            // the detector handles it.
            touchedView = v;
            return gestureDetector.onTouchEvent(event);
        }
    }

    /**
     * Each instance carries a fixed target mode; header containers use it to switch modes on tap.
     */
    class ModeClickListener implements View.OnClickListener {

        private WatchListDisplayMode mode;

        public ModeClickListener(WatchListDisplayMode mode) {
            this.mode = mode;
        }

        @Override
        public void onClick(View v) {
            setMode(mode);
        }
    }

    class CenterStrikeClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Forces applyPriceUpdate with the underlying's cached price, which re-tints the
            // strikes and recentres the list even if the bracket has not changed.
            if (chain == null)
                return;

            TProduct product = apiProxyWrapper.getCacheManager().getProductCache().getProduct(chain.getName(), false);
            if (product == null)
                return;

            applyPriceUpdate(product, true);
        }
    }

    /**
     * Opens a bottom sheet for one leg, given the call or put WatchlistItem when the row is built
     * in setChain.
     */
    class SideClickListener implements View.OnClickListener {

        private WatchlistItem side;

        public SideClickListener(WatchlistItem side) {
            this.side = side;
        }

        @Override
        public void onClick(View view) {
            OptionsMasterBottomSheet bottomSheetFragment = new OptionsMasterBottomSheet();
            bottomSheetFragment.setApiProxy(apiProxyWrapper);
            bottomSheetFragment.setProduct(side);
            bottomSheetFragment.setApp(apiApplication);
            bottomSheetFragment.show(((AppCompatActivity) getActivity()).getSupportFragmentManager(), "");
        }
    }

    /**
     * Drops current subscriptions and rows before showing the progress bar; setChain hides it
     * again.
     */
    public void startLoading() {
        clearData();
        showProgressBar();
    }

    /**
     * Drops quotes for both legs of one row as it leaves view. An index equal to rows.size passes
     * the check but makes rows.get throw, and that and any other exception is only logged.
     */
    public void unsubscribeRow(int rowPosition) {
        try {
            if (rowPosition > rows.size())
                return;

            OptionsItem optionsItem = rows.get(rowPosition);
            String callProductCode = optionsItem.getStrikeData().getBidItem().getCode();
            String putProductCode = optionsItem.getStrikeData().getAskItem().getCode();
            SPLog.d(LOG_TAG, "unsubscribe, ProductCode: " + callProductCode);
            SPLog.d(LOG_TAG, "unsubscribe, ProductCode: " + putProductCode);
            apiProxyWrapper.unsubscribeProduct(callProductCode, quoteListener);
            apiProxyWrapper.unsubscribeProduct(putProductCode, quoteListener);
        } catch (Exception e) {
            SPLog.e(LOG_TAG, "Exception:", e);
        }
    }

    /**
     * Expects a non-null product and a chain already set. The underlying and each option code have
     * their own refresh throttle, 1000 ms for the underlying and 500 ms for options, and an update
     * the throttle refuses is dropped; force is passed to allowRefresh with the interval.
     */
    public void onQuoteUpdate(TProduct product, boolean force) {
        final String stockCode = chain.getName();

        if (StringUtils.equals(product.ProdCode, stockCode)) {
            if (!getRefreshUIThrottle(stockCode).allowRefresh(1000, force))
                return;
            onProductUpdated(product);
            return;
        }

        if (!getRefreshUIThrottle(product.ProdCode).allowRefresh(500, force))
            return;

        try {
            // Errors while copying the quote into the row are swallowed so the net delta update
            // below still runs.
            updateRows(product);
        } catch (Exception e) {
            // no-op
        }

        getHandler().post(new Runnable() {
            @Override
            public void run() {
                updateNetDelta();
            }
        });

        final String code = product.ProdCode;
        if (!rowIndexByCode.containsKey(code))
            return;

        int index = rowIndexByCode.get(code);
        final OptionsItem item = rows.get(index);

        // The adapter is redrawn only when the product's call or put flag matches the leg holding
        // its code; other flags redraw without a check.
        switch (product.CallPut) {
            case 'C':
                if (!StringUtils.equals(code, item.getStrikeData().getBidItem().getCode()))
                    return;
                break;
            case 'P':
                if (!StringUtils.equals(code, item.getStrikeData().getAskItem().getCode()))
                    return;
                break;
            default:
                break;
        }
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Entry point for server price pushes, which are throttled rather than forced.
     */
    public void onPricePush(UpdatedPricePushMessage priceMsg) {
        this.onQuoteUpdate(priceMsg.ProductRef, false);
    }

    /**
     * Replaces the displayed chain and resets the highlight and centering state. Rows must be
     * built before the posted subscribeVisibleRows runs, and chain must be set before
     * onProductUpdated writes to it; the underlying's cached price then drives the first highlight
     * and centering.
     */
    public void setChain(final WatchlistGroup chain) {
        this.chain = chain;
        hideProgressBar();

        rows.clear();
        rowIndexByCode.clear();
        initialSelectionDone = false;
        upperStrike = 0.0;
        lowerStrike = 0.0;
        strikeSpread = 0.0;

        showContractSize(chain);

        int i = 0;
        for (WatchlistEntry s : chain.getEntries()) {
            OptionsItem o = new OptionsItem();
            o.setPriceFormat(chain);
            o.setStrikeData(s);
            o.setCallClickListener(new SideClickListener(s.getBidItem()));
            o.setPutClickListener(new SideClickListener(s.getAskItem()));
            rows.add(o);
            // Both legs point at the same row so updateRows can find the row by whichever code a
            // push carries.
            rowIndexByCode.put(s.getBidItem().getCode(), i);
            rowIndexByCode.put(s.getAskItem().getCode(), i);
            i++;
        }
        adapter.notifyDataSetChanged();
        subscribeVisibleRows();
        subscribeChain();
        onProductUpdated(apiProxyWrapper.getCacheManager().getProductCache().getProduct(this.chain.getName(), false));
        subscribeAccountPositions();
        updateNetDelta();
    }

    /**
     * A code missing from the product cache yields a null product, which onQuoteUpdate does not
     * accept.
     */
    public void onQuoteUpdateByCode(String productCode, boolean force) {
        onQuoteUpdate(apiProxyWrapper.getCacheManager().getProductCache().getProduct(productCode, false), force);
    }

    public void showNoOptionsData() {
        UiHelper.showMessage(getActivity(), languageId, TextRegistry.getText(languageId, TextKey.NO_OPTIONS_DATA));
        hideProgressBar();
    }

    /**
     * Subscribes both legs of one row as it enters view; like unsubscribeRow, out-of-range indices
     * and other exceptions are only logged.
     */
    public void subscribeRow(int rowPosition) {
        try {
            if (rowPosition > rows.size())
                return;

            OptionsItem optionsItem = rows.get(rowPosition);
            String callProductCode = optionsItem.getStrikeData().getBidItem().getCode();
            String putProductCode = optionsItem.getStrikeData().getAskItem().getCode();
            SPLog.d(LOG_TAG, "subscribe, ProductCode: " + callProductCode);
            SPLog.d(LOG_TAG, "Custom subscribe, ProductCode: " + putProductCode);
            apiProxyWrapper.subscribeProduct(callProductCode, quoteListener);
            apiProxyWrapper.subscribeProduct(putProductCode, quoteListener);
        } catch (Exception e) {
            SPLog.e(LOG_TAG, "Exception:", e);
        }
    }

    /**
     * Reuses the on-screen child when the row is visible, otherwise has the adapter build a
     * detached view with no recycled view. Example: first visible 10 and 6 children cover rows 10
     * to 15, so row 12 is child 2.
     */
    public View getRowView(int rowPosition) {
        final int firstListItemPosition = listView.getFirstVisiblePosition();
        final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;
        if (rowPosition < firstListItemPosition || rowPosition > lastListItemPosition) {
            return listView.getAdapter().getView(rowPosition, null, listView);
        } else {
            int childIndex = rowPosition - firstListItemPosition;
            return listView.getChildAt(childIndex);
        }
    }

    /**
     * Subscriptions are dropped while rows still hold the visible legs, since
     * unsubscribeVisibleRows reads them; the window indices are reset so onScroll subscribes from
     * scratch afterwards.
     */
    public void clearData() {
        unsubscribeVisibleRows();
        unsubscribeChain();
        unsubscribeAccountPositions();
        resetDeltaLabels();
        rows.clear();
        rowIndexByCode.clear();
        adapter.notifyDataSetChanged();
        firstVisibleIndex = 0;
        lastVisibleIndex = 0;
    }

    /**
     * Reapplies the current mode to reset the header and greeks, then restores subscriptions and
     * the net delta.
     */
    public void refreshAll() {
        setMode(mode);
        subscribeVisibleRows();
        subscribeChain();
        updateNetDelta();
    }

    protected void subscribeVisibleRows() {
        // Posted to the handler so the visible range is read on a later message, after the current
        // work such as notifyDataSetChanged in setChain.
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                for (int i = listView.getFirstVisiblePosition(); i < listView.getLastVisiblePosition() + 1 && i < listView.getCount(); i++) {
                    OptionsItem optionsItem = rows.get(i);
                    String callProductCode = optionsItem.getStrikeData().getBidItem().getCode();
                    String putProductCode = optionsItem.getStrikeData().getAskItem().getCode();
                    SPLog.d(LOG_TAG, "Custom subscribe, ProductCode: " + callProductCode);
                    SPLog.d(LOG_TAG, "Custom subscribe, ProductCode: " + putProductCode);
                    apiProxyWrapper.subscribeProduct(callProductCode, quoteListener);
                    apiProxyWrapper.subscribeProduct(putProductCode, quoteListener);
                }
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        resetDeltaLabels();
        fillSimpleLabels();
        fillCallLabels();
        fillPutLabels();
        quoteListener = new OptionsMasterDataListener(this);
        adapter = new OptionsAdapter(getView().getContext(), rows);
        adapter.setDisplayMode(mode);
        adapter.setApp(apiApplication);
        listView.setAdapter(adapter);
        listView.setOnTouchListener(new TableTouchListener());
        gestureDetector = new GestureDetector(getActivity(), new SwipeGestureListener());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_options_master, container, false);

        listView = v.findViewById(android.R.id.list);

        simpleHeader = v.findViewById(R.id.simpleHeader);
        bindHeaderViews(simpleHolder, simpleHeader);

        callGreeksHeader = v.findViewById(R.id.callGreeksHeader);
        bindMainHolder(callHolder, callGreeksHeader);

        putGreeksHeader = v.findViewById(R.id.putGreeksHeader);
        bindGreeksHolder(putHolder, putGreeksHeader);

        progressBarContainer = v.findViewById(R.id.progressBarContainer);
        netDeltaText = v.findViewById(R.id.textViewNetDelta);
        callDeltaText = v.findViewById(R.id.textViewCallDelta);
        putDeltaText = v.findViewById(R.id.textViewPutDelta);
        underlyingDeltaText = v.findViewById(R.id.textViewUnderlyingDelta);
        listView.setOnScrollListener(this);
        return v;
    }

    @Override
    public void onPause() {
        super.onPause();
        apiProxyWrapper.unregisterListener(quoteListener);
        unsubscribeVisibleRows();
        unsubscribeChain();
        unsubscribeAccountPositions();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Subscriptions are restored before the listener is registered again.
        refreshAll();
        apiProxyWrapper.registerListener(quoteListener);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        int lastInScreen = firstVisibleItem + visibleItemCount;
        if (lastInScreen == 0 || lastVisibleIndex != lastInScreen) {
            if (rows.size() == 0)
                return;

            if (firstVisibleItem > firstVisibleIndex) {
                for (int i = firstVisibleIndex; i < firstVisibleItem; i++) {
                    unsubscribeRow(i);
                }
            } else {
                for (int i = firstVisibleItem; i < firstVisibleIndex; i++) {
                    subscribeRow(i);
                }
            }
            if (lastInScreen > lastVisibleIndex) {
                for (int i = lastVisibleIndex; i < lastInScreen; i++) {
                    subscribeRow(i);
                }
            } else {
                for (int i = lastInScreen; i < lastVisibleIndex; i++) {
                    unsubscribeRow(i);
                }
            }

            firstVisibleIndex = firstVisibleItem;
            lastVisibleIndex = lastInScreen;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        SPLog.d(LOG_TAG, "Custom scrollState: " + scrollState);
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && this.scrollState > AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            pendingRefresh = true;
        }
        this.scrollState = scrollState;
        if (pendingRefresh) {
            refreshVisibleRows();
            pendingRefresh = false;
        }
    }
}
