/*
 * Lists each position in the current account as one row, sorted by product code, with a summary
 * subtitle and an icon chosen by the signs of P&L and quantity. reload rebuilds the rows, the map
 * from product code to row index and the per-product listeners. updatePosition and
 * updatePositionByCode rebind single rows found through that map, and updatePosition falls back to
 * a full reload for a product not yet listed. Tapping a row opens PositionsDetailActivity with
 * that row's product code as the "ProductCode" extra. onResume adds the account listener and
 * reloads; onPause removes it and the product listeners.
 */
package hk.com.elridex.spmobile.sptraderprohd.positions;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.bsgroup.android.elridex.bssptraderprohd.R;

import hk.com.elridex.dto.account.SPApiPosInfo;
import hk.com.elridex.pojo.account.SPApiAccInfo;
import hk.com.elridex.pojo.account.SPApiPos;
import hk.com.elridex.pojo.price.TProduct;
import hk.com.elridex.spapi.CommonUtilsWrapper;
import hk.com.elridex.spapi.PositionNetter;
import hk.com.elridex.spmobile.sptraderprohd.common.ApiListFragment;
import hk.com.elridex.spmobile.sptraderprohd.common.adapter.DeviceListAdapter;
import hk.com.elridex.spmobile.sptraderprohd.common.adapter.DeviceListItem;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextKey;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextRegistry;
import hk.com.elridex.spmobile.sptraderprohd.util.PositionUtils;
import hk.com.elridex.spmobile.sptraderprohd.util.UiHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class PositionsListFragment extends ApiListFragment
{
	private ListView listView;
	private DeviceListAdapter adapter;
	private List<DeviceListItem> items = new ArrayList<DeviceListItem>();
	private PositionsListListener listObserver;
	/**
	 * Maps a product code to its index in items; rebuilt together with items in reload and
	 * otherwise only read.
	 */
	private Map<String, Integer> indexByProdCode = new HashMap<String, Integer>();
	private String baseCurrency;
	private TextView emptyView;
	private TextView titleView;
	
	class ItemClickListener implements AdapterView.OnItemClickListener
	{
		private Context context;
		
		ItemClickListener(Context c)
		{
			this.context = c;
		}
		
		@Override
		public void onItemClick(AdapterView<?> adapter, View view, int position, long id)
		{
			// The product code comes from the row's tag, which bindItem sets to the position's
			// ProdCode.
			final String productCode = (String)(((DeviceListAdapter.ItemViewHolder)view.getTag()).getItemTag());
			
			// The activity start is posted to the fragment's handler rather than run inside the
			// click callback.
			getHandler().post(new Runnable()
			{
				@Override
				public void run()
				{
					Intent intent = new Intent(getActivity(), PositionsDetailActivity.class);
					intent.putExtra("ProductCode", productCode);
					startActivity(intent);					
				}				
			});
		}
	}

	/**
	 * Fills one row from pos; the ShowOpenPositionPL preference switches the quantity, average
	 * price and P&L between open (floating) and net figures, and the label text follows the same
	 * switch.
	 */
	private void bindItem(DeviceListItem item, SPApiPos pos)
	{
		boolean showFloatingPL = app.getPreferences().getBoolean("ShowOpenPositionPL", false);
		
		double avgPrice = showFloatingPL ? pos.FloatingAvgPrice : pos.NetAvgPrice;
		double netQty = showFloatingPL ? pos.FloatingNetQty : (double)pos.NetQty;
		
		String netValue = "";
		
		// A zero NetQty shows "0" in open mode; in net mode the net figure is rebuilt from
		// PositionNetter, as in the detail screen.
		if(pos.NetQty == 0 )
		{
			if(showFloatingPL)
			{
				netValue = "0";
			}
			else
			{
				SPApiPosInfo posInfo = PositionNetter.netPosition(pos);

				int signedNetQty = posInfo.net_long_short == 'B' ? posInfo.net_qty : -posInfo.net_qty;
				// Average price is the rounded total over quantity, and the rounded total itself
				// when quantity is zero.
				double netAvgPrice = (posInfo.net_qty > 0 ? CommonUtilsWrapper.roundToDecimals((posInfo.net_total_amt), pos.DecInPrice) / posInfo.net_qty : CommonUtilsWrapper.roundToDecimals((posInfo.net_total_amt), pos.DecInPrice));
				
				netValue = PositionUtils.formatQtyAtPrice(apiWrapper, signedNetQty, netAvgPrice, pos.DecInPrice);
			}
		}
		else
		{
			netValue = PositionUtils.formatQtyAtPrice(apiWrapper, (int)netQty, avgPrice, pos.DecInPrice);
		}
				
		StringBuilder productNameBuilder = new StringBuilder();
		productNameBuilder.append("(")
							.append(pos.ProdCode)
							.append(") ");
		
		// The name is appended only when the product is cached and has a non-empty name, otherwise
		// the title is just "(code) ".
		TProduct p = apiWrapper.getCacheManager().getProductCache().getProduct(pos.ProdCode);
		if(p != null)
		{
			if(StringUtils.isNotEmpty(p.ProdName))
			{
				productNameBuilder.append(p.ProdName);	
			}
		}

		double pl = showFloatingPL ? pos.FloatingPLBaseCcy : pos.PLBaseCcy;

		String net = UiHelper.getPositionLabel(showFloatingPL, apiData);
		String profitLossLabel = UiHelper.getProfitLossText(showFloatingPL, apiData);
		String profitLoss = CommonUtilsWrapper.formatAmount(pl, 2);
		String ccy = baseCurrency;
		
		item.setTitle((CharSequence) productNameBuilder.toString());
		item.setSubtitle(net + ": " + netValue + " | " + profitLossLabel + ": " + profitLoss + " " + ccy);
		item.setBadge(Integer.valueOf(0));
		
		// NaN is reset only after the subtitle is built, so the zero is seen by the icon choice
		// alone.
		if(Double.isNaN(pl)) pl = 0;
		if(Double.isNaN(netQty)) netQty = 0;
		
		int icon;
		// P&L sign picks the family and quantity sign the direction, e.g. pl 120 with netQty -2
		// gives short_profit, and pl 0 with netQty 0 gives the transparent icon.
		if(pl > 0)
		{
			icon = netQty > 0 ? R.drawable.long_profit : (netQty < 0 ? R.drawable.short_profit : R.drawable.profit);
		}
		else if(pl < 0)
		{
			icon = netQty > 0 ? R.drawable.long_loss : (netQty < 0 ? R.drawable.short_loss : R.drawable.loss);
		}
		else
		{
			icon = netQty > 0 ? R.drawable.bull : (netQty < 0 ? R.drawable.bear : R.drawable.transparent);
		}
		
		item.setIconResId(icon);
		// The tag is what the click listener and unregisterItems read back.
		item.setTag((Object) pos.ProdCode);
	}
	
	/**
	 * Removes the product listener for each tagged row but leaves items in place; callers clear
	 * the list afterwards.
	 */
	private void unregisterItems()
	{
		for(DeviceListItem item : items)
		{
			if(item.getTag() != null)
			{
				apiWrapper.removeProductListener((String)item.getTag(), listObserver);
			}
		}
	}
	
	private void updateCaption()
	{
		SPApiAccInfo accInfo = apiWrapper.getCacheManager().getAccountCache().getAccInfo(apiWrapper.getAccNo());
		// Counts every position in the account's cache map, and 0 when no account is cached.
		int positionCount = accInfo != null ? accInfo.getPosMap().getCacheMap().size() : 0;
		String caption = TextRegistry.getText(apiData, TextKey.POSLIST_CAPTION);
		titleView.setText(caption + " (" + positionCount + ")");
	}
	
	@Override
	public void onDataChanged()
	{
		emptyView.setText(TextRegistry.getText(apiData, TextKey.EMPTY_POSITIONS));
	}
	
	/**
	 * A product missing from the index triggers a full reload so a new position gains a row and a
	 * listener; failures while rebinding are logged rather than thrown.
	 */
	public void updatePosition(SPApiPos pos)
	{
		apiWrapper.loadAccount(apiWrapper.getAccNo());
		
		if(!indexByProdCode.containsKey(pos.ProdCode))
		{
			reload();
			return;
		}
		
		try
		{
			int index = indexByProdCode.get(pos.ProdCode);
			bindItem(items.get(index), pos);
			adapter.notifyDataSetChanged();
		}
		catch(Exception e)
		{
			Log.w("PositionsListFragment", "Failed to update position " + pos.ProdCode, e);
		}
	}
	
	/**
	 * Codes without a row are ignored, as is a position no longer in the cache; any exception here
	 * is dropped without logging.
	 */
	public void updatePositionByCode(String productCode)
	{
		if(!indexByProdCode.containsKey(productCode))
		{
			return;
		}
		
		apiWrapper.loadAccount(apiWrapper.getAccNo());
		int index = indexByProdCode.get(productCode);
		
		try
		{
			DeviceListItem item = items.get(index);
			SPApiPos pos = apiWrapper.getCacheManager().getAccountCache().getAccInfo(apiWrapper.getAccNo()).get(productCode);

			if(pos != null)
			{
				bindItem(item, pos);
				adapter.notifyDataSetChanged();
			}
		}
		catch(Exception e) {}
	}
	
	/**
	 * Listeners are removed before items is cleared because unregisterItems walks items to find
	 * the product codes.
	 */
	public void reload()
	{
		unregisterItems();
		items.clear();
		indexByProdCode.clear();

		apiWrapper.loadAccount(apiWrapper.getAccNo());
		
		SPApiAccInfo accInfo = apiWrapper.getCacheManager().getAccountCache().getAccInfo(apiWrapper.getAccNo());
		// The account is expected to be cached after loadAccount; its base currency is re-read on
		// every reload for the subtitles.
		this.baseCurrency = accInfo.AccMkt.BaseCcy ;

		// Retrieve list of positions on the selected account 
		List<SPApiPos> sortedPositions = new ArrayList<SPApiPos>(accInfo.getPosMap().getCacheMap().values());
		
		// Sort positions by product code
		Collections.sort(sortedPositions, new Comparator<SPApiPos>()
		{

			@Override
			public int compare(SPApiPos pos1, SPApiPos pos2) 
			{
				return pos1.ProdCode.compareTo(pos2.ProdCode);
			}
			
		});
		
		int index = 0;

		// Each row's index is its place in the sorted order, so indexByProdCode stays aligned with
		// items.
		for(SPApiPos pos : sortedPositions)
		{
			DeviceListItem item = new DeviceListItem();
			items.add(item);
			apiWrapper.addProductListener(pos.ProdCode, listObserver);
			bindItem(item, pos);
			indexByProdCode.put(pos.ProdCode, index);
			index++;
		}

		updateCaption();
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// The adapter wraps items directly, so rebinding a row needs only notifyDataSetChanged.
		adapter = new DeviceListAdapter(getView().getContext(), items);
		
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new ItemClickListener(this.getActivity()));

		listObserver = new PositionsListListener(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_positions_list, container, false);
		listView = (ListView)view.findViewById(android.R.id.list);
		
		emptyView = (TextView)view.findViewById(android.R.id.empty);
		
		listView.setEmptyView(emptyView);
		
		titleView = (TextView)view.findViewById(R.id.sectionTitleView);
		
		return view;
	}

	@Override
	public void onPause()
	{
		super.onPause();
		apiWrapper.removeListener(listObserver);
		unregisterItems();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		apiWrapper.addListener(listObserver);
		// A full reload on resume re-adds the product listeners that onPause removed.
		reload();
	}
}
