/*
 * Shows the current account's trades as one coloured text row each, under a header with a
 * shown/total count, and limits the rows to the product passed to onProductCode when the
 * ShowMainProductOrders setting is on. onCreateView finds the views and creates the
 * SimpleTradeListener, and onActivityCreated attaches the adapter and touch handling. onResume
 * registers that listener with the API proxy and rebuilds rows from the trade cache through
 * reloadTrades, which also requests a snapshot price once per distinct product code, guarded by
 * the session's trade-products-subscribed flag. onPause unsubscribes those prices and clears the
 * flag. A double tap or the more button opens TradeListActivity, and a horizontal swipe resets
 * every registered Resettable.
 */
package hk.com.elridex.spmobile.sptraderprohd.trades;

import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bsgroup.android.elridex.bssptraderprohd.R;

import hk.com.elridex.pojo.price.TProduct;
import hk.com.elridex.pojo.trade.SPApiTrade;
import hk.com.elridex.spapi.listener.AccountDataListener;
import hk.com.elridex.spapi.listener.SPNativeApiProxyEventListener;
import hk.com.elridex.spapi.listener.TradeEventListener;
import hk.com.elridex.spapi.util.SPLog;
import hk.com.elridex.spmobile.sptraderprohd.callbacks.ProductListener;
import hk.com.elridex.spmobile.sptraderprohd.callbacks.Resettable;
import hk.com.elridex.spmobile.sptraderprohd.common.BaseFragment;
import hk.com.elridex.spmobile.sptraderprohd.common.HorizontalSwipeListener;
import hk.com.elridex.spmobile.sptraderprohd.common.adapter.SimpleTextAdapter;
import hk.com.elridex.spmobile.sptraderprohd.common.adapter.SimpleTextItem;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextKey;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextRegistry;
import hk.com.elridex.spmobile.sptraderprohd.util.AppSettings;
import hk.com.elridex.spmobile.sptraderprohd.util.OrderTextUtils;
import hk.com.elridex.spmobile.sptraderprohd.util.TradeFormatter;
import hk.com.elridex.spmobile.sptraderprohd.util.UiHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

public class SimpleTradeListFragment extends BaseFragment implements ProductListener
{

  /**
   * Receives gestures from gestureDetector: a double tap opens the full trade list, and a swipe in
   * either direction resets each registered Resettable in the same way.
   */
  class TradeGestureListener extends HorizontalSwipeListener
  {
    @Override
    public boolean onDoubleTap(MotionEvent e)
    {
      openTradeList();
      // The superclass result is still returned, so the base swipe listener decides whether the
      // event counts as consumed.
      return super.onDoubleTap(e);
    }

    @Override
    public void onSwipeLeft()
    {
      for (Resettable callback : callbacks)
      {
        callback.reset();
      }
    }

    @Override
    public void onSwipeRight()
    {
      for (Resettable callback : callbacks)
      {
        callback.reset();
      }
    }
  }

  /**
   * Feeds raw touches from the list and its container into gestureDetector, which is read when
   * each touch arrives and is created at the end of onActivityCreated.
   */
  class GestureTouchListener implements View.OnTouchListener
  {
    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
      return gestureDetector.onTouchEvent(event);
    }
  }

  class MoreClickListener implements View.OnClickListener
  {
    @Override
    public void onClick(View v)
    {
      openTradeList();
    }
  }


  /**
   * listView, listContainer, headerText and moreContainer are found in onCreateView and used from
   * onActivityCreated on, so they are only valid while the view exists.
   */
  private ListView        listView;

  /**
   * Latest snapshot from the trade cache for the current account, replaced on each reloadTrades
   * and used by subscribeProducts.
   */
  private List<SPApiTrade>     trades;

  private SimpleTextAdapter                    adapter;

  /**
   * Backing list shared with the adapter: code mutates it and then calls notifyDataSetChanged so
   * the ListView stays in step.
   */
  private List<SimpleTextItem>                 rows           = new ArrayList<>();

  /**
   * Kept free of duplicates by addCallback, and emptied in onDestroyView.
   */
  private List<Resettable>                     callbacks      = new ArrayList<>();

  /**
   * Counters built up by addTrade and reset to zero at the start of reloadTrades: totalCount
   * counts every trade seen, filteredCount only those whose ProdCode equals prodCode while
   * filtering is on.
   */
  private int                                  filteredCount;
  private int                                  totalCount;

  private View                                 moreContainer;
  private GestureDetector                      gestureDetector;
  private LinearLayout                         listContainer;
  private TextView                             headerText;

  private SimpleTradeListener                  listener;

  private String                               prodCode;
  /**
   * Distinct product codes last requested for snapshot prices; onPause walks this set to
   * unsubscribe them.
   */
  private Set<String>                   subscribedProdCodes = new HashSet<>();

  /**
   * Builds "<prodCode> <trade text>: (count/total)" when filtering and "<all trades text>:
   * (count/total)" otherwise; for example, filtering with 3 of 10 trades on the current product
   * yields "...: (3/10)".
   */
  private void updateHeader(int count, int totalCount)
  {
    AppSettings s = apiApplication.getAppSettings();
    boolean showMainProductOrders = s.getBoolean("ShowMainProductOrders", false);

    StringBuilder sb = new StringBuilder();

    if (showMainProductOrders)
    {
      sb.append(prodCode).append(" ").append(TextRegistry.getText(languageId, TextKey.TRADE));
    }
    else
    {
      sb.append(TextRegistry.getText(languageId, TextKey.ALL_TRADES));
    }
    sb.append(":").append(" ").append("(").append(count).append("/").append(totalCount).append(")");

    headerText.setText(sb.toString());
  }

  /**
   * Records menu index 8 in the session state before starting TradeListActivity, then applies the
   * right-in/left-out slide animation.
   */
  private void openTradeList()
  {
    apiApplication.getSessionState().setSelectedMenuIndex(8);
    {
      startActivity(new Intent(getActivity(), TradeListActivity.class));
    }
    getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
  }

  /**
   * Selection of the last row is posted on the fragment handler with a 100 ms delay; rows.size()
   * is read again when the task runs, so rows added in between are included.
   */
  public void scrollToBottom()
  {
    if (rows.size() == 0)
      return;

    getHandler().postDelayed(new Runnable()
    {
      @Override
      public void run()
      {
        listView.setSelection(rows.size() - 1);
      }
    }, 100);
  }

  /**
   * Depends on the views found in onCreateView. Both the container and the ListView get a touch
   * listener, so gestures register over list rows as well as over empty space.
   */
  @Override
  public void onActivityCreated(Bundle savedInstanceState)
  {
    super.onActivityCreated(savedInstanceState);

    adapter = new SimpleTextAdapter(getActivity(), rows);
    listView.setAdapter(adapter);
    listView.setSelector(UiHelper.getDrawableCompat(getActivity(), R.drawable.transparent));

    listContainer.setOnTouchListener(new GestureTouchListener());
    listView.setOnTouchListener(new GestureTouchListener());

    moreContainer.setOnClickListener(new MoreClickListener());
    gestureDetector = new GestureDetector(getActivity(), new TradeGestureListener());
  }

  /**
   * Delegates to addCallback, so a callback that is already registered is ignored; removeListener
   * and removeCallback act the same.
   */
  public void addListener(Resettable callback)
  {
    addCallback(callback);
  }

  public void removeListener(Resettable callback)
  {
    callbacks.remove(callback);
  }

  public void addCallback(Resettable callback)
  {
    if (callbacks.contains(callback))
      return;

    callbacks.add(callback);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    View v = inflater.inflate(R.layout.fragment_simple_list, container, false);

    listView = (ListView) v.findViewById(android.R.id.list);
    listContainer = (LinearLayout) v.findViewById(R.id.listViewContainer);
    headerText = (TextView) v.findViewById(R.id.textViewHeader);

    moreContainer = v.findViewById(R.id.imageViewMoreContainer);

    listener = new SimpleTradeListener(this);
    return v;
  }

  /**
   * Clears callbacks and unregisters the listener whatever the retain-listeners setting, so
   * listeners kept through onPause are still released here.
   */
  @Override
  public void onDestroyView()
  {
    callbacks.clear();

    apiProxyWrapper.removeAccountDataEventListener((AccountDataListener) listener);
    apiProxyWrapper.removeTradeEventListener((TradeEventListener) listener);
    apiProxyWrapper.removeSPNativeApiProxyEventListener((SPNativeApiProxyEventListener) listener);

    super.onDestroyView();
  }

  /**
   * Price subscriptions are dropped on every pause and the flag is cleared, so the next
   * reloadTrades requests the snapshots again; subscribedProdCodes itself is refilled by
   * subscribeProducts.
   */
  @Override
  public void onPause()
  {
    super.onPause();

    for (String prodCode : subscribedProdCodes)
    {
      apiProxyWrapper.unsubscribePrice(prodCode, listener);
    }
    apiApplication.getSessionState().setTradeProductsSubscribed(false);

    // When isRetainListeners is true, the account, trade and event listeners stay registered
    // while paused; otherwise they are removed and re-added in onResume.
    if (apiApplication.getSessionState().isRetainListeners())
      return;

    apiProxyWrapper.removeAccountDataEventListener((AccountDataListener) listener);
    apiProxyWrapper.removeTradeEventListener((TradeEventListener) listener);
    apiProxyWrapper.removeSPNativeApiProxyEventListener((SPNativeApiProxyEventListener) listener);
  }

  /**
   * Registers the listener with the proxy on every resume and then rebuilds the list, so trades
   * that arrived while paused show up.
   */
  @Override
  public void onResume()
  {
    super.onResume();

    apiProxyWrapper.addAccountDataListener((AccountDataListener) listener);
    apiProxyWrapper.addTradeEventListener((TradeEventListener) listener);
    apiProxyWrapper.addSPNativeApiProxyEventListener((SPNativeApiProxyEventListener) listener);
    reloadTrades();
  }

  public void reload()
  {
    reloadTrades();
  }

  /**
   * Rebuilds the list from scratch: it fetches the trades, resets both counters, adds each trade
   * with scrolling off and then updates the header and scrolls once at the end. With 5 trades of
   * which 2 match prodCode, the header shows (2/5) when filtering and (5/5) when not.
   */
  public void reloadTrades()
  {
    trades = apiProxyWrapper.getCacheHolder().getTradeCache().getAll(apiProxyWrapper.getCurrentAccount());

    subscribeProducts(false);

    rows.clear();
    AppSettings s = apiApplication.getAppSettings();
    boolean showMainProductOrders = s.getBoolean("ShowMainProductOrders", false);

    filteredCount = 0;
    totalCount = 0;

    for (SPApiTrade trade : trades)
    {
      addTrade(trade, false);
    }
    adapter.notifyDataSetChanged();
    updateHeader(showMainProductOrders ? filteredCount : totalCount, totalCount);
    scrollToBottom();
  }

  @Override
  public void refreshLabel()
  {
  }

  /**
   * Codes are gathered into a set first, so three trades on one product lead to a single
   * getSnapPrice call for it.
   */
  public void subscribeProducts(boolean force)
  {
    // Skipped when isTradeProductsSubscribed is true unless force is set. A null or empty trade list
    // leaves the previous subscriptions in place.
    if (apiApplication.getSessionState().isTradeProductsSubscribed() && !force)
      return;

    if (CollectionUtils.isEmpty(trades))
      return;

    subscribedProdCodes.clear();

    for (SPApiTrade order : trades)
    {
      subscribedProdCodes.add(order.ProdCode);
    }

    for (String prod : subscribedProdCodes)
    {
      SPLog.d(LOG_TAG, "Snapshot ProductCode: " + prod);
      apiProxyWrapper.getSnapPrice(prod, false, listener);
    }

    apiApplication.getSessionState().setTradeProductsSubscribed(true);
  }

  /**
   * Called in a loop by reloadTrades with scrollToBottom false, where the caller updates the
   * header afterwards; with true, a shown trade refreshes the header and scrolls itself. A trade
   * that is filtered out still raises totalCount but leaves the header text as it was.
   */
  public void addTrade(SPApiTrade trade, boolean scrollToBottom)
  {
    AppSettings s = apiApplication.getAppSettings();
    boolean showMainOrders = s.getBoolean("ShowMainProductOrders", false);

    boolean show = false;

    // When filtering, only trades of the current product are listed
    if (showMainOrders)
    {
      if (StringUtils.equals(trade.ProdCode, prodCode))
      {
        filteredCount++;
        show = true;
      }
    }
    else
    {
      show = true;
    }
    totalCount++;

    if (show)
    {
      SimpleTextItem item = new SimpleTextItem();
      // The row text comes from TradeFormatter and its colour from the trade's BuySell side.
      item.setText(TradeFormatter.formatTradeSummary(apiProxyWrapper, trade));
      item.setTextColor(OrderTextUtils.getSideColor(trade.BuySell));
      rows.add(item);

      adapter.notifyDataSetChanged();

      if (scrollToBottom)
      {
        updateHeader(showMainOrders ? filteredCount : totalCount, totalCount);
        scrollToBottom();
      }
    }
  }

  /**
   * Empties the rows and shows (0/0), but leaves trades and the counters as they are; the next
   * reloadTrades resets the counters.
   */
  public void clearTrades()
  {
    rows.clear();
    adapter.notifyDataSetChanged();
    updateHeader(0, 0);
  }

  public void removeCallback(Resettable callback)
  {
    callbacks.remove(callback);
  }

  @Override
  public void onProductPrice(TProduct product, double lastTradePrice)
  {

  }

  @Override
  public void onPriceUpdate(double price, double Bid, double Ask)
  {

  }

  /**
   * Stores the new product and reloads fully, so both the filter and the header prefix follow the
   * new product.
   */
  @Override
  public void onProductCode(String prodCode)
  {
    this.prodCode = prodCode;

    reloadTrades();
  }

  @Override
  public void onProductClear()
  {

  }
}
