package hk.com.elridex.spmobile.sptraderprohd.watchlist.options;
public class WatchlistAdapter2 extends android.widget.ArrayAdapter<hk.com.elridex.spmobile.sptraderprohd.common.adapter.ListItem2> {
  public WatchlistAdapter2(android.content.Context c, java.util.List<hk.com.elridex.spmobile.sptraderprohd.common.adapter.ListItem2> l){super(c,0,l);}
}
