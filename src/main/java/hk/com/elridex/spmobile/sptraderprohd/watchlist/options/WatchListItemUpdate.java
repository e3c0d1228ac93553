package hk.com.elridex.spmobile.sptraderprohd.watchlist.options;

public class WatchListItemUpdate extends hk.com.elridex.spmobile.sptraderprohd.common.adapter.ListItem2 {
}
