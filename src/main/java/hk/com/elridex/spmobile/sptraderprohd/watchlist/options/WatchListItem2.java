package hk.com.elridex.spmobile.sptraderprohd.watchlist.options;

public class WatchListItem2 extends WatchListItemUpdate {
}
