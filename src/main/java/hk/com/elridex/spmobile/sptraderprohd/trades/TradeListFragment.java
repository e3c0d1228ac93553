/*
 * Shows the current account's trades from the API trade cache in one of three modes stored in the
 * session state. DEFAULT lists every trade in cache order. PRODUCT groups trades under a header
 * per product code, sorted by code. FILTER_PRODUCT_CODE shows only the group for the session's
 * selected category, which is picked in a popup driven by TradeListController. Rows are
 * DeviceListItem cells filled through TradeFormatter, and header positions go into selectedRows,
 * which the adapter receives with the cells. onResume registers a TradeEventHandler and reapplies
 * the stored mode, and onPause unregisters it.
 */
package hk.com.elridex.spmobile.sptraderprohd.trades;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bsgroup.android.elridex.bssptraderprohd.R;

import hk.com.elridex.pojo.price.TProduct;
import hk.com.elridex.pojo.trade.SPApiTrade;
import hk.com.elridex.spapi.listener.AccountDataListener;
import hk.com.elridex.spapi.listener.TradeEventListener;
import hk.com.elridex.spapi.util.SPLog;
import hk.com.elridex.spmobile.sptraderprohd.common.ApiListFragment;
import hk.com.elridex.spmobile.sptraderprohd.common.FilterType;
import hk.com.elridex.spmobile.sptraderprohd.common.ItemLayout;
import hk.com.elridex.spmobile.sptraderprohd.common.PopupPanel;
import hk.com.elridex.spmobile.sptraderprohd.common.adapter.DeviceListItem;
import hk.com.elridex.spmobile.sptraderprohd.common.adapter.ImageSummaryAdapter;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextKey;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextRegistry;
import hk.com.elridex.spmobile.sptraderprohd.util.TradeFormatter;
import hk.com.elridex.spmobile.sptraderprohd.util.UiHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * This fragment contains tradelist functions
 */
public class TradeListFragment extends ApiListFragment {
    private ListView listView;
    private ImageSummaryAdapter tradeAdapter;
    private TextView sectionTitle;
    private RadioButton defaultRadio;
    private RadioButton productRadio;
    private RadioButton selectRadio;

    /**
     * Holds the indexes in cells of the group-header rows; every rebuild clears it together with
     * cells, so the indexes stay aligned with the list.
     */
    private TreeSet<Integer> selectedRows = new TreeSet<>();
    /**
     * Shared by reference with tradeAdapter, so every loader clears and refills this list rather
     * than replacing it.
     */
    private List<DeviceListItem> cells = new ArrayList<>();
    /**
     * Holds the latest snapshot from the trade cache; it is null until the first load, and the
     * filter popup takes its product codes from it.
     */
    private List<SPApiTrade> trades;
    private PopupPanel filterPopup;
    private TradeListController filterController;
    private TradeEventHandler eventHandler;
    private TextView emptyView;

    private void applyMode(FilterType mode) {
        // The mode is stored before loading, so later calls to onTradeChanged and reloadForMode
        // follow it.
        app.getSessionState().setSecondaryOrder(mode);

        switch (mode) {
            case DEFAULT:
                defaultRadio.setChecked(true);
                loadAllTrades(false);
                break;
            case FILTER_PRODUCT_CODE:
                // FILTER_PRODUCT_CODE checks its own radio button and then falls through to the
                // grouped load.
                selectRadio.setChecked(true);
                // fall through
            case PRODUCT:
                // Only PRODUCT clears the selected category so that every group shows; the filter
                // mode keeps the category it already has.
                if (mode == FilterType.PRODUCT) {
                    productRadio.setChecked(true);
                    app.getSessionState().setSelectedCategory(null);
                }

                loadGroupedTrades();
                scrollToFirst();
                break;
        }
    }

    class ModeClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            try {
                FilterType mode = (FilterType) view.getTag();

                // A tap on the mode that is already active does nothing, except for
                // FILTER_PRODUCT_CODE, which goes through so that repeated taps toggle the popup.
                if (mode != FilterType.FILTER_PRODUCT_CODE && mode == app.getSessionState().getSecondaryOrder()) {
                    return;
                }

                // The mode is applied before the popup logic, so trades is reloaded from the cache
                // before its product codes are gathered.
                applyMode(mode);

                if (mode == FilterType.FILTER_PRODUCT_CODE) {
                    // With no trades, no popup opens, although the grouped mode has already been
                    // applied.
                    if (CollectionUtils.isEmpty(trades)) {
                        return;
                    }

                    if (filterPopup.isShowing()) {
                        filterPopup.hide();
                    } else {
                        Set<String> products = new TreeSet<>(); // to sort product codes
                        for (SPApiTrade trade : trades) {
                            products.add(trade.ProdCode);
                        }

                        filterController.setFilter(products, app.getSessionState().getSelectedCategory());
                        filterPopup.show(view, Gravity.TOP, false);
                    }
                }
            } catch (Exception e) {
                // ignore
            }
        }
    }

    private void addGroupHeader(String text) {
        DeviceListItem cell = new DeviceListItem(text);
        cell.setColor(UiHelper.getColorCompat(getActivity(), R.color.teletextBarBid));
        cells.add(cell);
        // Records where the header sits: if cells holds 4 items after the add, index 3 is
        // recorded.
        selectedRows.add(cells.size() - 1);
    }

    private String buildCaption(int size) {
        // For a size of 12, this returns the localized caption followed by " (12)".
        return TextRegistry.getText(apiData, TextKey.DONETRADE_CAPTION) + " (" + size + ")";
    }

    private void showCount(int size) {
        String title = buildCaption(size);
        sectionTitle.setText(title);
    }

    private void addTrade(SPApiTrade trade) {
        // Appends one cell without rereading the cache; DEFAULT mode has no headers, so the cell
        // count used for the caption equals the number of trades shown.
        DeviceListItem item = new DeviceListItem();
        fillCell(item, trade);
        cells.add(item);
        tradeAdapter.notifyDataSetChanged();

        showCount(cells.size());
        scrollToLast();
    }

    /**
     * When clearProductCache is false, each product code whose cached product is missing or has an
     * empty ProdName is requested once, because the HashSet drops duplicate codes. The replies go
     * to eventHandler. When it is true, no requests are made.
     */
    private void loadAllTrades(boolean clearProductCache) {
        cells.clear();
        selectedRows.clear();
        trades = apiWrapper.getCacheManager().getTradeCache().getAll(apiWrapper.getCurrentAccNo());
        final Set<String> productCodes = new HashSet<>();

        for (SPApiTrade trade : trades) {
            DeviceListItem cell = new DeviceListItem();
            fillCell(cell, trade);
            cell.setIconId(Integer.valueOf(0));
            cells.add(cell);

            if (!clearProductCache) {
                TProduct product = apiWrapper.getCacheManager().getProductCache().getProduct(trade.ProdCode, false);

                if (product == null || StringUtils.isEmpty(product.ProdName)) {
                    productCodes.add(trade.ProdCode);
                }
            }
        }

        if (!clearProductCache) {
            for (String productCode : productCodes) {
                apiWrapper.requestProduct(productCode, false, true, eventHandler);
            }
        }

        tradeAdapter.notifyDataSetChanged();
        // Counts trades rather than cells; the two match here because DEFAULT mode adds no header
        // rows.
        showCount(trades.size());
        scrollToLast();
    }

    /**
     * A TreeMap keyed by ProdCode puts the headers in sorted code order, and each group keeps the
     * cache order of its trades.
     */
    private void loadGroupedTrades() {
        cells.clear();
        selectedRows.clear();
        trades = apiWrapper.getCacheManager().getTradeCache().getAll(apiWrapper.getCurrentAccNo());

        Map<String, List<SPApiTrade>> tradeMap = new TreeMap<>();

        for (SPApiTrade trade : trades) {
            List<SPApiTrade> sublist = tradeMap.get(trade.ProdCode);

            if (sublist == null) {
                sublist = new ArrayList<>();
                tradeMap.put(trade.ProdCode, sublist);
            }

            sublist.add(trade);
        }

        // An empty or null category shows every group; for example, trades with codes A, B, A give
        // headers "A (2)" and "B (1)".
        if (StringUtils.isEmpty(app.getSessionState().getSelectedCategory())) {
            for (Map.Entry<String, List<SPApiTrade>> entry : tradeMap.entrySet()) {
                addGroupHeader(entry.getKey() + " (" + entry.getValue().size() + ")");

                for (SPApiTrade trade : entry.getValue()) {
                    final DeviceListItem cell = new DeviceListItem();
                    fillCell(cell, trade);
                    cell.setIconId(Integer.valueOf(0));
                    this.cells.add(cell);
                }
            }
        } else {
            // A selected category with no trades in the map adds no rows at all, yet the caption
            // below still counts every trade.
            List<SPApiTrade> sublist = tradeMap.get(app.getSessionState().getSelectedCategory());

            if (CollectionUtils.isNotEmpty(sublist)) {
                addGroupHeader(app.getSessionState().getSelectedCategory() + " (" + sublist.size() + ")");

                for (SPApiTrade trade : sublist) {
                    final DeviceListItem cell = new DeviceListItem();
                    fillCell(cell, trade);
                    cell.setIconId(Integer.valueOf(0));
                    this.cells.add(cell);
                }
            }
        }

        tradeAdapter.notifyDataSetChanged();
        // The caption counts all of the account's trades even when only one group is shown, and no
        // scroll happens here, so callers scroll if they need to.
        showCount(trades.size());
    }

    /** {@inheritDoc} */
    @Override
    public void onDataChanged() {
        defaultRadio.setText(TextRegistry.getText(apiData, TextKey.DEFAULT));
        productRadio.setText(TextRegistry.getText(apiData, TextKey.PRODUCT));
        selectRadio.setText(TextRegistry.getText(apiData, TextKey.SELECT));
        emptyView.setText(TextRegistry.getText(apiData, TextKey.EMPTY_TRADES));
    }

    /**
     * In DEFAULT mode the new trade is simply appended. The grouped modes rebuild from the cache,
     * because a trade's position depends on its product group.
     */
    public void onTradeChanged(SPApiTrade trade) {
        switch (app.getSessionState().getSecondaryOrder()) {
            case DEFAULT:
                addTrade(trade);
                break;

            case FILTER_PRODUCT_CODE:
            case PRODUCT:
                loadGroupedTrades();
                break;
        }
    }

    class ItemClickListener implements AdapterView.OnItemClickListener {
        private Context context;

        ItemClickListener(Context context) {
            this.context = context;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Only Integer tags, which fillCell sets to the trade's RecNo, open the detail screen;
            // a null tag or any other tag is ignored.
            final Object value = ((ImageSummaryAdapter.ImageSummaryHolder) view.getTag()).getTag();
            if (value == null) return;

            if (!(value instanceof Integer)) {
                return;
            }

            final Integer recNo = (Integer) value;

            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(TradeListFragment.this.getActivity(), TradeDetailActivity.class);
                    // The record number is passed to TradeDetailActivity as a String extra under
                    // the key "RecNo".
                    intent.putExtra("RecNo", String.valueOf(recNo));
                    startActivity(intent);
                }
            });
        }
    }

    public void fillCell(DeviceListItem item, SPApiTrade trade) {
        final StringBuilder Line1 = new StringBuilder();
        final StringBuilder Line2 = new StringBuilder();
        final StringBuilder Side = new StringBuilder();

        TradeFormatter.appendTradeDetails(apiWrapper, trade, Line1, Line2, Side);

        item.setTitle(Line1.toString());
        item.setSubtitle(Line2.toString());
        // Side is parsed with Integer.valueOf, so TradeFormatter must write a plain integer into
        // it, or a NumberFormatException is thrown here.
        item.setSide(Integer.valueOf(Side.toString()).intValue());
        item.setTag(Integer.valueOf(trade.RecNo));
    }

    public void reloadForMode(boolean clearProductCache) {
        switch (app.getSessionState().getSecondaryOrder()) {
            case DEFAULT:
                loadAllTrades(clearProductCache);
                break;

            case FILTER_PRODUCT_CODE:
            case PRODUCT:
                loadGroupedTrades();
                scrollToFirst();
                break;
        }
    }

    public void scrollToLast() {
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    // The selection is posted so that it applies after the adapter change; with 5
                    // cells it selects index 4, and any exception is logged instead of thrown.
                    final int lastIdx = cells.size() - 1;
                    listView.setSelection(lastIdx);

                } catch (Exception e) {
                    SPLog.e(className, "Exception:", e);

                }
            }
        });
    }

    public void scrollToFirst() {
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    listView.setSelection(0);
                } catch (Exception e) {
                    SPLog.e(className, "Exception:", e);

                }
            }
        });
    }

    /**
     * Clear trade list
     */
    public void clearList() {
        // Clears the cells and header indexes together, but leaves trades and the section caption
        // unchanged.
        selectedRows.clear();
        cells.clear();
        tradeAdapter.notifyDataSetChanged();
    }

    /** {@inheritDoc} */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter receives the cells and selectedRows instances themselves, which is why all
        // code here mutates them in place.
        tradeAdapter = new ImageSummaryAdapter(getView().getContext(), ItemLayout.WITH_ACTION_BUTTON, cells, selectedRows);
        listView.setAdapter(tradeAdapter);

        // The controller and the popup refer to each other; setPopup lets the controller hide the
        // popup after a row is chosen.
        filterController = new TradeListController(activity, this);
        filterPopup = new PopupPanel(getActivity(), R.layout.popup_tradelist_filter_menu, filterController, 200, 300);
        filterController.setPopup(filterPopup);

        listView.setOnItemClickListener(new ItemClickListener(getActivity()));

        // Created here, before onResume registers it; loadAllTrades also passes it as the callback
        // for product requests.
        eventHandler = new TradeEventHandler(this);
    }

    /** {@inheritDoc} */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View v = inflater.inflate(R.layout.fragment_trades_list, container, false);
        listView = (ListView) v.findViewById(android.R.id.list);
        emptyView = (TextView) v.findViewById(android.R.id.empty);
        // The empty view is shown whenever the adapter has no cells, including the filtered case
        // with no matching trades.
        listView.setEmptyView(emptyView);

        sectionTitle = (TextView) v.findViewById(R.id.sectionTitleView);

        defaultRadio = (RadioButton) v.findViewById(R.id.buttonDefault);
        // Each radio button's tag is its FilterType, which ModeClickListener reads back on a
        // click.
        defaultRadio.setTag(FilterType.DEFAULT);
        defaultRadio.setOnClickListener(new ModeClickListener());

        productRadio = (RadioButton) v.findViewById(R.id.buttonProduct);
        productRadio.setTag(FilterType.PRODUCT);
        productRadio.setOnClickListener(new ModeClickListener());

        selectRadio = (RadioButton) v.findViewById(R.id.buttonSelect);
        selectRadio.setTag(FilterType.FILTER_PRODUCT_CODE);
        selectRadio.setOnClickListener(new ModeClickListener());

        return v;
    }

    /** {@inheritDoc} */
    @Override
    public void onPause() {
        super.onPause();
        // Unregistering here and registering again in onResume means trade and account events
        // reach the handler only while the fragment is resumed.
        apiWrapper.removeAccountDataListener((AccountDataListener) eventHandler);
        apiWrapper.removeTradeEventListener((TradeEventListener) eventHandler);
    }

    /** {@inheritDoc} */
    @Override
    public void onResume() {
        super.onResume();
        apiWrapper.addAccountDataListener((AccountDataListener) eventHandler);
        apiWrapper.addTradeEventListener((TradeEventListener) eventHandler);
        // Reapplying the stored mode reloads from the cache, which picks up trades that arrived
        // while the fragment was paused.
        applyMode(app.getSessionState().getSecondaryOrder());
    }
}
