/*
 * Shows one trade of the current account as title/value rows. onActivityCreated reads the record
 * number from the host activity's "RecNo" string extra and attaches the adapter. Each onResume
 * calls bindTrade, which rebuilds the sixteen label rows and then fills their values by position
 * from the trade cache and the product cache. Labels and values are paired only by index, so both
 * lists must be appended in the same order.
 */
package hk.com.elridex.spmobile.sptraderprohd.trades;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.bsgroup.android.elridex.bssptraderprohd.R;

import hk.com.elridex.pojo.price.TProduct;
import hk.com.elridex.pojo.trade.SPApiTrade;
import hk.com.elridex.spapi.CommonUtilsWrapper;
import hk.com.elridex.spcore.cache.ProductCache;
import hk.com.elridex.spmobile.sptraderprohd.common.ApiListFragment;
import hk.com.elridex.spmobile.sptraderprohd.common.adapter.TitleValueAdapter;
import hk.com.elridex.spmobile.sptraderprohd.common.adapter.TitleValueItem;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextCategory;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextKey;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextRegistry;
import hk.com.elridex.spmobile.sptraderprohd.util.OrderTextUtils;
import hk.com.elridex.spmobile.sptraderprohd.util.UiHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class TradeDetailFragment extends ApiListFragment
{

  private ListView      listView;

  /**
   * Parallel lists: labels.get(i) titles rows.get(i), and values.get(i) becomes that row's value
   * in bindTrade.
   */
  private List<String>  labels = new ArrayList<>();
  private List<String>  values = new ArrayList<>();

  private TitleValueAdapter     adapter;
  private List<TitleValueItem>  rows   = new ArrayList<>();

  private int                   recNo;

  /**
   * Clears rows and creates one item per label with only its title set, so values from an earlier
   * bind are dropped.
   */
  private void buildLabels()
  {
    rows.clear();
    labels.clear();

    labels.add(TextRegistry.getText(this.apiData, TextKey.PRODUCT_ID));
    labels.add(TextRegistry.getText(this.apiData, TextKey.NAME));
    labels.add(TextRegistry.getText(this.apiData, TextKey.ORDER_SIDE));
    labels.add(TextRegistry.getText(this.apiData, TextKey.QTY));
    labels.add(TextRegistry.getText(this.apiData, TextKey.TRADE_PRICE));
    labels.add(TextRegistry.getText(this.apiData, TextKey.TRADE_NO));
    labels.add(TextRegistry.getText(this.apiData, TextKey.COUNTER_PARTY));
    labels.add(TextRegistry.getText(this.apiData, TextKey.TYPE));
    labels.add(TextRegistry.getText(this.apiData, TextKey.STATUS));

    labels.add(TextRegistry.getText(this.apiData, TextKey.INITIATOR));
    labels.add(TextRegistry.getText(this.apiData, TextKey.REF));

    labels.add(TextRegistry.getText(this.apiData, TextKey.TIME));
    labels.add(TextRegistry.getText(this.apiData, TextKey.ORDER_PRICE));
    labels.add(TextRegistry.getText(this.apiData, TextKey.ORDER_NO));
    labels.add(TextRegistry.getText(this.apiData, TextKey.EXT_ORDER_NO));
    labels.add(TextRegistry.getText(this.apiData, TextKey.LOG_NO));

    for (String lbl : labels)
    {
      TitleValueItem item = new TitleValueItem();
      item.setTitle(lbl);
      rows.add(item);
    }

    adapter.notifyDataSetChanged();
  }

  /**
   * When no trade matches recNo it returns after the labels are built, leaving every row with a
   * title and no value.
   */
  private void bindTrade()
  {
    buildLabels();
    values.clear();
    SPApiTrade trade = this.apiWrapper.getCacheHolder().getTradeCache().get(this.apiWrapper.getCurrentAccount(), recNo);

    if (trade == null)
      return;

    String prodCode = trade.ProdCode;
    values.add(prodCode);

    ProductCache cache = this.apiWrapper.getCacheHolder().getProductCache();
    TProduct product = cache.getProduct(prodCode, false);

    // The name is blank when the product is not in the cache.
    if (product != null)
      values.add(product.ProdName);
    else
      values.add("");

    values.add(OrderTextUtils.getSideText(this.apiData, trade.BuySell));
    values.add(String.valueOf(trade.Qty));
    // With the product known, the price is formatted against its TickSize; otherwise only
    // DecInPrice decides the decimals. The same rule applies to the order price below.
    if (product == null)
      values.add(CommonUtilsWrapper.getPriceStr(trade.Price, trade.DecInPrice));
    else
      values.add(CommonUtilsWrapper.getPriceStrWithBase(trade.Price, trade.DecInPrice, product.TickSize));
    values.add(String.valueOf(trade.TradeNo));
    // The counter broker is derived from TradeRef, and a null result becomes an empty string.
    values.add(StringUtils.defaultString(CommonUtilsWrapper.getCounterBroker(trade.TradeRef), ""));
    // The TYPE row always gets an empty value.
    values.add("");
    values.add(TextRegistry.getCategoryText(TextCategory.ORDER, this.apiData, trade.Status));

    values.add(trade.Initiator);
    values.add(trade.Ref);

    values.add(CommonUtilsWrapper.getFullDateTimeStr(trade.TradeTime));
    if (product == null)
      values.add(CommonUtilsWrapper.getPriceStr(trade.OrderPrice, trade.DecInPrice));
    else
      values.add(CommonUtilsWrapper.getPriceStrWithBase(trade.OrderPrice, trade.DecInPrice, product.TickSize));

    values.add(String.valueOf(trade.IntOrderNo));
    values.add(trade.ExtOrderNo);
    // The LOG_NO row shows the trade's RecNo.
    values.add(String.valueOf(trade.RecNo));

    // Value colour follows the trade side
    int color = Color.BLACK;

    // 'B' gives blue and 'S' gives red; any other side keeps black, and one colour applies to
    // every value row.
    switch (trade.BuySell)
    {
      case 'B':
        color = UiHelper.colorBlue700;
        break;
      case 'S':
        color = UiHelper.colorRed700;
        break;
    }

    // Bounded by values.size(): all sixteen rows get a value, colour, 15 text size and 3 vertical
    // padding; rows.get would throw if values held more entries than rows.
    for (int i = 0; i < values.size(); i++)
    {
      TitleValueItem item = rows.get(i);
      item.setValue(values.get(i));
      item.setTextColor(color);
      item.setTextSize(15);
      item.setPaddingVertical(3);
    }

    adapter.notifyDataSetChanged();
  }

  @Override
  public void onDataChanged()
  {
  }

  @Override
  public void onActivityCreated(final Bundle savedInstanceState)
  {
    super.onActivityCreated(savedInstanceState);

    Bundle bundle = getActivity().getIntent().getExtras();
    // The RecNo extra must be present and hold a numeric string, since it is parsed with
    // Integer.valueOf.
    recNo = Integer.valueOf(bundle.getString("RecNo"));

    adapter = new TitleValueAdapter(getActivity(), rows);
    listView.setAdapter(adapter);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    View v = inflater.inflate(R.layout.fragment_trades_detail, container, false);
    listView = (ListView) v.findViewById(android.R.id.list);

    return v;
  }

  @Override
  public void onResume()
  {
    super.onResume();

    // Rebinding on every resume shows the trade as it now stands in the cache, not as it was when
    // the screen first opened.
    bindTrade();
  }

}
