/*
 * Row view holder that adds a public label TextView to HeaderViews.
 */
package hk.com.elridex.spmobile.sptraderprohd.watchlist;

import android.widget.TextView;

public class WatchListRowHolder extends HeaderViews {
    public TextView label;
}
