package hk.com.elridex.spmobile.sptraderprohd.watchlist.options;

import android.view.View;
import android.widget.TextView;

/**
 * The views of one WatchlistAdapter row, kept as the row view's tag: quote, bid/ask, position, the
 * edit controls and the inline chart, with the row's product code (as both tag and data) for the
 * click listeners.
 */
public class WatchlistViewHolder {
    public TextView productCodeView;
    public TextView productNameView;
    public TextView lastPriceView;
    public TextView dayRangeView;
    public TextView changeView;
    public TextView changePercentView;
    public View changeContainer;
    public View bidAskContainer;
    public TextView bidQtyView;
    public TextView bidPriceView;
    public TextView askPriceView;
    public TextView askQtyView;
    public View positionContainer;
    public TextView positionQtyView;
    public TextView positionPLView;
    public View moveView;
    public View deleteView;
    public View chartContainer;
    public Object tag;
    public Object data;

    boolean chartExpanded;

    public boolean isChartExpanded() {
        return chartExpanded;
    }

    public boolean isExpanded() {
        return chartExpanded;
    }

    /**
     * True while the row is expanded with its own chart, which keeps the product's prices coming.
     */
    public boolean isSubscribed() {
        return chartExpanded;
    }
}
