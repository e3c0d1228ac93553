/*
 * Plain data for one strike row of the options list. It holds the entry whose bid and ask items
 * feed the call and put sides, the group whose getSortOrder and getCount format the strike, and
 * optional call and put click listeners. Every field stays null until its setter runs.
 */
package hk.com.elridex.spmobile.sptraderprohd.watchlist.options;

import android.view.View;

import hk.com.elridex.spmobile.sptraderprohd.watchlist.model.WatchlistEntry;
import hk.com.elridex.spmobile.sptraderprohd.watchlist.model.WatchlistGroup;

public class OptionsItem {
    private WatchlistGroup priceFormat;
    /**
     * OptionsAdapter dereferences this for every row, so it must be set before the item is shown.
     */
    private WatchlistEntry strikeData;
    private View.OnClickListener callClickListener;
    private View.OnClickListener putClickListener;

    public WatchlistGroup getPriceFormat() {
        return priceFormat;
    }

    public void setCallClickListener(View.OnClickListener callClickListener) {
        this.callClickListener = callClickListener;
    }

    public void setPriceFormat(WatchlistGroup priceFormat) {
        this.priceFormat = priceFormat;
    }

    public void setStrikeData(WatchlistEntry strikeData) {
        this.strikeData = strikeData;
    }

    public WatchlistEntry getStrikeData() {
        return strikeData;
    }

    public void setPutClickListener(View.OnClickListener putClickListener) {
        this.putClickListener = putClickListener;
    }

    public View.OnClickListener getCallClickListener() {
        return callClickListener;
    }

    public View.OnClickListener getPutClickListener() {
        return putClickListener;
    }
}
