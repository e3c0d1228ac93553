package hk.com.elridex.spmobile.sptraderprohd.watchlist.options;

public class WatchListItemTag {
}
