/*
 * getView inflates or reuses a row and keeps its views in a WatchlistViewHolder stored as the
 * row's tag. For a WatchListItemUpdate item it copies the texts, colours and show flags into those
 * views on each bind. Each row's chart container gets a generated id. The chart fragment and its
 * controller are added to the host fragment's child fragment manager under tags built from that
 * id, so each row can find and remove its own pair. loadChart replaces a row's chart and
 * resetChart removes it. expandChart and collapseChart also show or hide the container and keep
 * the holder's chartExpanded flag in step.
 */
package hk.com.elridex.spmobile.sptraderprohd.watchlist.options;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.bsgroup.android.elridex.bssptraderprohd.R;

import hk.com.elridex.spmobile.sptraderprohd.callbacks.ChartLifecycleListener;
import hk.com.elridex.spmobile.sptraderprohd.chart.ixvevio.SPIxveVioControllerFragment;
import hk.com.elridex.spmobile.sptraderprohd.chart.ixvevio.SPMultiPaneStockChartsFragment;
import hk.com.elridex.spmobile.sptraderprohd.common.adapter.ListItem2;

import java.util.List;

/**
 * ListView adapter of the custom and overview watchlists: one row per product with quote, change,
 * bid/ask and position parts, the move and delete controls in edit mode, and a chart of the
 * product that a row can show below itself. The chart is the app's own chart pair (charts
 * fragment and its controller), hosted in the row by the list's fragment. The row view's tag is
 * its WatchlistViewHolder.
 */
public class WatchlistAdapter extends ArrayAdapter<ListItem2> {
    /**
     * Owner of every row's chart fragments through its child fragment manager. It is also added as
     * a chart lifecycle listener when it implements ChartLifecycleListener.
     */
    private final Fragment host;

    public WatchlistAdapter(Context context, Fragment host, List<ListItem2> items) {
        // getView is overridden and inflates the row itself, so ArrayAdapter's own view creation
        // from this layout id is not used.
        super(context, R.layout.row_watchlist, items);
        this.host = host;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final View rowView;
        WatchlistViewHolder h;
        // A new row has its views looked up once and kept in the holder, so later binds of a
        // recycled row skip findViewById.
        if (convertView == null) {
            rowView = LayoutInflater.from(getContext()).inflate(R.layout.row_watchlist, parent, false);
            h = new WatchlistViewHolder();
            h.productCodeView = (TextView) rowView.findViewById(R.id.textViewProductCode);
            h.productNameView = (TextView) rowView.findViewById(R.id.textViewProductName);
            h.lastPriceView = (TextView) rowView.findViewById(R.id.textViewLastPrice);
            h.dayRangeView = (TextView) rowView.findViewById(R.id.textViewDayRange);
            h.changeView = (TextView) rowView.findViewById(R.id.textViewPriceChange);
            h.changePercentView = (TextView) rowView.findViewById(R.id.textViewPriceChangePercent);
            h.changeContainer = rowView.findViewById(R.id.changeContainer);
            h.bidAskContainer = rowView.findViewById(R.id.bidAskContainer);
            h.bidQtyView = (TextView) rowView.findViewById(R.id.textViewBidQty);
            h.bidPriceView = (TextView) rowView.findViewById(R.id.textViewBidPrice);
            h.askPriceView = (TextView) rowView.findViewById(R.id.textViewAskPrice);
            h.askQtyView = (TextView) rowView.findViewById(R.id.textViewAskQty);
            h.positionContainer = rowView.findViewById(R.id.positionContainer);
            h.positionQtyView = (TextView) rowView.findViewById(R.id.textViewPositionQty);
            h.positionPLView = (TextView) rowView.findViewById(R.id.textViewPositionPL);
            h.moveView = rowView.findViewById(R.id.imageViewMove);
            h.deleteView = rowView.findViewById(R.id.imageViewDelete);
            // chartTag and controllerTag are built from this container's id: an id of 42 gives
            // "watchlistChart42" and "watchlistChartController42", so the id set below also keys
            // the row's fragments.
            h.chartContainer = rowView.findViewById(R.id.chartContainer);
            // Each row's chart goes into its own container, so every container needs its own id.
            h.chartContainer.setId(View.generateViewId());
            rowView.setTag(h);
        } else {
            rowView = convertView;
            // A reused holder still carries the chart state and tag of the product it showed
            // before.
            h = (WatchlistViewHolder) convertView.getTag();
        }
        ListItem2 listItem = getItem(position);
        // An item of another type gets no chart and no product tag, so the recycle check later
        // does not compare against a stale product. The row's texts are left as they were.
        if (!(listItem instanceof WatchListItemUpdate)) {
            collapseChart(h);
            h.tag = h.data = null;
            return rowView;
        }
        WatchListItemUpdate item = (WatchListItemUpdate) listItem;
        // A recycled row drops the chart of the product it showed before.
        if (h.chartExpanded && h.tag != null && !h.tag.equals(item.getTag())) {
            // A holder with a null tag skips this check. A row rebound to the same product keeps
            // its chart.
            collapseChart(h);
        }

        h.productCodeView.setText(item.getProductCode());
        h.productNameView.setText(item.getProductName());
        h.lastPriceView.setText(item.getLastPrice());
        h.lastPriceView.setTextColor(item.getLastPriceColor());
        h.dayRangeView.setText(item.getDayRange());
        h.changeView.setText(item.getChange());
        h.changePercentView.setText(item.getChangePercent());
        h.changeView.setTextColor(item.getChangeTextColor());
        h.changePercentView.setTextColor(item.getChangeTextColor());
        h.changeContainer.setBackgroundColor(item.getChangeBackgroundColor());

        // Visibility is set on every bind because a recycled row keeps whatever visibility its
        // previous item gave it.
        h.bidAskContainer.setVisibility(item.isShowBidAsk() ? View.VISIBLE : View.GONE);
        h.bidQtyView.setText(item.getBidQty());
        h.bidPriceView.setText(item.getBidPrice());
        h.askPriceView.setText(item.getAskPrice());
        h.askQtyView.setText(item.getAskQty());
        h.bidAskContainer.setBackgroundColor(item.getBidAskBackgroundColor());

        h.positionContainer.setVisibility(item.isShowPosition() ? View.VISIBLE : View.GONE);
        h.positionQtyView.setText(item.getPositionLabel());
        h.positionQtyView.setTextColor(item.getPositionQtyColor());
        h.positionPLView.setText(item.getPositionPL());
        h.positionPLView.setTextColor(item.getPLColor());

        // Move and delete icons follow the item's edit mode together.
        h.moveView.setVisibility(item.isEditMode() ? View.VISIBLE : View.GONE);
        h.deleteView.setVisibility(item.isEditMode() ? View.VISIBLE : View.GONE);
        // Replaced on every bind, so a recycled row never keeps the previous product's delete
        // action.
        h.deleteView.setOnClickListener(item.getDeleteListener());

        // h.tag is what the recycle check above compares against the next item bound to this
        // holder.
        h.tag = h.data = item.getTag();
        return rowView;
    }

    /**
     * Moves the row at from to position to, shifting the rows between; used by drag and drop in
     * edit mode.
     */
    public void moveItem(int from, int to) {
        // Does nothing for equal or out-of-range indexes. Example with rows [A,B,C,D,E]:
        // moveItem(1, 3) removes B, giving [A,C,D,E], then inserts it at index 3, giving
        // [A,C,D,B,E].
        if (from == to || from < 0 || to < 0 || from >= getCount() || to >= getCount()) {
            return;
        }
        ListItem2 item = getItem(from);
        // Turned off so that remove and insert do not each redraw the list. ArrayAdapter's
        // notifyDataSetChanged then redraws once and turns the flag back on.
        setNotifyOnChange(false);
        remove(item);
        insert(item, to);
        notifyDataSetChanged();
    }

    /**
     * Only shows the container and sets the flag; it loads nothing, so the container shows
     * whatever chart it already holds.
     */
    public void expandChart(WatchlistViewHolder holder) {
        holder.chartContainer.setVisibility(View.VISIBLE);
        holder.chartExpanded = true;
    }

    public void expandChart(WatchlistViewHolder holder, String productCode) {
        expandChart(holder);
        loadChart(holder, productCode);
    }

    /**
     * Same as expandChart without a product code.
     */
    public void expandRow(WatchlistViewHolder holder) {
        expandChart(holder);
    }

    /**
     * Puts a new chart of the product into the row, in place of any chart it showed.
     */
    public void loadChart(WatchlistViewHolder holder, String productCode) {
        // Each call builds a fresh chart and controller pair; nothing from an earlier chart is
        // reused.
        SPMultiPaneStockChartsFragment chart = new SPMultiPaneStockChartsFragment();
        SPIxveVioControllerFragment controller = new SPIxveVioControllerFragment();
        // The controller hears the chart's lifecycle, and the controller's settings are given
        // before the transaction commits.
        chart.addLifecycleListener(controller);
        // The list's fragment hears the chart too: a tap on the chart opens the product.
        if (host instanceof ChartLifecycleListener) {
            chart.addLifecycleListener((ChartLifecycleListener) host);
        }
        controller.setChartsFragment(chart);
        controller.setProductCode(productCode);
        // Needed before the replace below: the controller is added without a container, so replace
        // would not remove an old controller under the same tag.
        resetChart(holder);
        // The chart goes into the row's container and the controller is added without a view. Both
        // are tagged by the container id, and the commit runs asynchronously.
        host.getChildFragmentManager().beginTransaction()
                .replace(holder.chartContainer.getId(), chart, chartTag(holder))
                .add(controller, controllerTag(holder))
                .commit();
    }

    /**
     * Loads a chart without changing the container's visibility or the holder's chartExpanded
     * flag.
     */
    public void showChart(WatchlistViewHolder holder, String productCode) {
        loadChart(holder, productCode);
    }

    /**
     * Removes the row's chart, if any, leaving the row as it is.
     */
    public void resetChart(WatchlistViewHolder holder) {
        // Does nothing while the host is not added, so the child fragment manager is not used
        // then.
        if (!host.isAdded()) {
            return;
        }
        FragmentManager fm = host.getChildFragmentManager();
        Fragment chart = fm.findFragmentByTag(chartTag(holder));
        Fragment controller = fm.findFragmentByTag(controllerTag(holder));
        // When the row has no chart fragments, no empty transaction is committed.
        if (chart == null && controller == null) {
            return;
        }
        androidx.fragment.app.FragmentTransaction transaction = fm.beginTransaction();
        if (chart != null) {
            transaction.remove(chart);
        }
        if (controller != null) {
            transaction.remove(controller);
        }
        transaction.commit();
    }

    /**
     * Removes the fragments, then hides the container and clears the flag, so expandChart alone
     * would show an empty container afterwards.
     */
    public void collapseChart(WatchlistViewHolder holder) {
        resetChart(holder);
        holder.chartContainer.setVisibility(View.GONE);
        holder.chartExpanded = false;
    }

    public void collapseRow(WatchlistViewHolder holder) {
        collapseChart(holder);
    }

    /**
     * Depends on the container id set in getView, so it is only meaningful for a holder created
     * there.
     */
    private static String chartTag(WatchlistViewHolder holder) {
        return "watchlistChart" + holder.chartContainer.getId();
    }

    private static String controllerTag(WatchlistViewHolder holder) {
        return "watchlistChartController" + holder.chartContainer.getId();
    }
}
