package hk.com.elridex.spmobile.sptraderprohd.watchlist.options;

import android.view.View;
import android.widget.TextView;

/**
 * The views of one WatchlistAdapter2 row, kept as the row view's tag, with the row's data (its
 * product code) for the click listeners.
 */
public class WatchListItemTag {
    public TextView productCodeView;
    public TextView productNameView;
    public TextView priceView;
    public TextView rangeView;
    public TextView changeView;
    public TextView changePercentView;
    public View highlightView;
    public View positionContainer;
    public TextView positionView;
    public TextView plView;
    public Object data;
}
