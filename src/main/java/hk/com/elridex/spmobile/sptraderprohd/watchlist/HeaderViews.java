package hk.com.elridex.spmobile.sptraderprohd.watchlist;

public class HeaderViews {
}
