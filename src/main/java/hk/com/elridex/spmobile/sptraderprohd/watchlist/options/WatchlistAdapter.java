package hk.com.elridex.spmobile.sptraderprohd.watchlist.options;
public class WatchlistAdapter extends android.widget.ArrayAdapter<hk.com.elridex.spmobile.sptraderprohd.common.adapter.ListItem2> {
  public WatchlistAdapter(android.content.Context c, hk.com.elridex.spmobile.sptraderprohd.watchlist.BaseWatchlistFragment2 f, java.util.List<hk.com.elridex.spmobile.sptraderprohd.common.adapter.ListItem2> l){super(c,0,l);}
}
