package hk.com.elridex.spmobile.sptraderprohd.callbacks;

import hk.com.elridex.spmobile.sptraderprohd.watchlist.model.WatchlistGroup;

/**
 * Told when a watch list group is picked, cleared or refreshed.
 */
public interface WatchlistListener {
    void onWatchlistItemSelected(WatchlistGroup item);

    void onWatchlistClear();

    void onWatchlistRefresh();
}
