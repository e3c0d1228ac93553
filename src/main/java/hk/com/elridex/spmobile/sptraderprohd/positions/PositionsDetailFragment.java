/*
 * Shows one account position as a two-column list of labels and values. refresh reads the current
 * account from the cache and takes its base currency. It then rebuilds the label rows with
 * populateHeaders and fills their values with bindPosition. Both methods add entries under the
 * same trade-context flags (options enabled, market-value mode) and in the same order, so label i
 * pairs with value i. onResume registers the listener for the account and for the product, then
 * refreshes; onPause removes both registrations. The product code comes from the hosting
 * activity's "ProductCode" intent extra.
 */
package hk.com.elridex.spmobile.sptraderprohd.positions;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.bsgroup.android.elridex.bssptraderprohd.R;

import hk.com.elridex.dto.account.SPApiPosInfo;
import hk.com.elridex.pojo.account.SPApiAccInfo;
import hk.com.elridex.pojo.account.SPApiPos;
import hk.com.elridex.pojo.price.TProduct;
import hk.com.elridex.spapi.CommonUtilsWrapper;
import hk.com.elridex.spapi.PositionNetter;
import hk.com.elridex.spmobile.sptraderprohd.common.adapter.TitleValueAdapter;
import hk.com.elridex.spmobile.sptraderprohd.common.adapter.TitleValueItem;
import hk.com.elridex.spmobile.sptraderprohd.common.ApiListFragment;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextKey;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextRegistry;
import hk.com.elridex.spmobile.sptraderprohd.util.PositionUtils;
import hk.com.elridex.spmobile.sptraderprohd.util.UiHelper;

import java.util.ArrayList;
import java.util.List;

public class PositionsDetailFragment extends ApiListFragment
{
	private String productCode;
	private ListView listView;
	private TitleValueAdapter adapter;
	private PositionsDetailListener detailObserver;
    
	/**
	 * Base-currency P&L of the last bound position; its sign also picks the text colour for every
	 * row.
	 */
	private double basePl;
	/**
	 * Set by refresh from the account's market data; null until refresh finds an account, and used
	 * both as the currency suffix and as the base for exchange-rate lookups.
	 */
	private String baseCurrency;

	/**
	 * Backing list for the adapter; headers and values are built in parallel and copied into these
	 * rows by index.
	 */
	private List<TitleValueItem> rows = new ArrayList<TitleValueItem>();
	private List<String> headers = new ArrayList<String>();
	private List<String> values = new ArrayList<String>();
	
	/**
	 * Rebuilds the label rows from scratch, so values are blank until bindPosition runs; any row
	 * added or reordered here must be matched in bindPosition, which pairs values to rows only by
	 * position.
	 */
	private void populateHeaders()
	{
		headers.clear();
		rows.clear();
		
		headers.add(TextRegistry.getText(apiData, TextKey.POSTBL_PRODCODE));
		headers.add(TextRegistry.getText(apiData, TextKey.NAME));
		headers.add(TextRegistry.getText(apiData, TextKey.POSTBL_PREVQTY));
		headers.add(TextRegistry.getText(apiData, TextKey.POSTBL_DEPQTY));
		headers.add(TextRegistry.getText(apiData, TextKey.POSTBL_LONGQTY));
		headers.add(TextRegistry.getText(apiData, TextKey.POSTBL_SHORTQTY));
		headers.add(TextRegistry.getText(apiData, TextKey.POSTBL_TODAYQTY));
		headers.add(TextRegistry.getText(apiData, TextKey.POSTBL_TOTALNETQTY));
		headers.add(TextRegistry.getText(apiData, TextKey.POSTBL_OPENQTY));

		// Options-only row, mirrored by the Covered value in bindPosition.
		if(apiWrapper.getTradeContext().isOptionsEnabled())
		{
			headers.add(TextRegistry.getText(apiData, TextKey.POSTBL_COVERED));
		}

		headers.add(TextRegistry.getText(apiData, TextKey.POSTBL_MARKETPRICE));
		headers.add(TextRegistry.getText(apiData, TextKey.POSTBL_NET_PROFITLOSS));
		headers.add(TextRegistry.getText(apiData, TextKey.POSTBL_FLOATING_PROFITLOSS));
		headers.add(TextRegistry.getText(apiData, TextKey.POSTBL_REALIZED_PROFITLOSS));
		headers.add(TextRegistry.getText(apiData, TextKey.POSTBL_PRECLOSE));

		if(apiWrapper.getTradeContext().isOptionsEnabled())
		{
			headers.add(TextRegistry.getText(apiData, TextKey.POSTBL_OPTIONVALUE));
		}

		if(apiWrapper.getTradeContext().isMarketValueMode())
		{
			headers.add(TextRegistry.getText(apiData, TextKey.POSTBL_TODAYTURN));				
			headers.add(TextRegistry.getText(apiData, TextKey.POSTBL_TODAYTRANS));		
			headers.add(TextRegistry.getText(apiData, TextKey.POSTBL_MARKETVALUE));
			headers.add(TextRegistry.getText(apiData, TextKey.POSTBL_MARGINVALUE));
		}

		headers.add(TextRegistry.getText(apiData, TextKey.POSTBL_FXRATE));				
		headers.add(TextRegistry.getText(apiData, TextKey.POSTBL_PL_BASECCY));
		headers.add(TextRegistry.getText(apiData, TextKey.POSTBL_FLOATING_PL_BASECCY));
		headers.add(TextRegistry.getText(apiData, TextKey.POSTBL_REALIZED_PL_BASECCY));

		// Market-value mode takes precedence over options mode for the last base-currency rows;
		// with neither flag set, contract size is shown instead, the same choice bindPosition
		// makes at its end.
		if(apiWrapper.getTradeContext().isMarketValueMode())
		{
			headers.add(TextRegistry.getText(apiData, TextKey.POSTBL_MV_BASECCY));
			headers.add(TextRegistry.getText(apiData, TextKey.POSTBL_MARGINVALUE_BASECCY));				
		}
		else if(apiWrapper.getTradeContext().isOptionsEnabled())
		{
			headers.add(TextRegistry.getText(apiData, TextKey.POSTBL_OV_BASECCY));				
		}
		else
		{
			headers.add(TextRegistry.getText(apiData, TextKey.CONTRACTSIZE));				
		}
		
		for(String header : headers)
		{
			TitleValueItem row = new TitleValueItem();
			row.setTitle(header);
			
			rows.add(row);
		}

		adapter.notifyDataSetChanged();	
	}
	
	@Override
	public void onDataChanged()
	{
	}
	
	/**
	 * Computes each display string for pos into values, then writes them into the existing rows; a
	 * null pos clears values and returns before touching rows, so after refresh only the labels
	 * show.
	 */
	public void bindPosition(SPApiPos pos)
	{
		values.clear();
		
		if (pos == null) return;
		
		apiWrapper.loadAccount(apiWrapper.getAccNo());
		TProduct p = apiWrapper.getCacheManager().getProductCache().getProduct(pos.ProdCode, false);
		
		// Netting gives the net quantity, its side ('B' for long) and the total amount used below
		// for option value and the fallback net average price.
		SPApiPosInfo posInfo = PositionNetter.netPosition(pos);
		
		double modelMktPrice = apiWrapper.getTradeContext().getModelMarketPrice(pos.ProdCode, posInfo.net_long_short); 
		
		// Option value is net quantity times model price times contract size, and 0 if the product
		// is not cached; e.g. 3 × 25.0 × 100 = 7500, kept positive for side 'B' and made -7500
		// otherwise.
		double tmpOV = (double)posInfo.net_qty * modelMktPrice * (p != null ? p.ContractSize : 0);
		
		double OV = (posInfo.net_long_short == 'B' ? tmpOV : -tmpOV);
		// Converted to base currency with the rate stored on the position, not the rate looked up
		// later for display.
		double baseModelMV = pos.ExchangeRate * OV;
		double marginRatio = pos.MarginRatio;
		double grossMV;
		double marginValue;
		
		// Margin is only counted for positive values
		if(OV > 0)
		{
			grossMV = baseModelMV * marginRatio;
			marginValue = OV * marginRatio;
		}
		else
		{
			grossMV = 0;
			marginValue = 0;
		}
		
		values.add(pos.ProdCode);
		values.add(p != null ? p.ProdName : "-");
		
		// Prev Qty
		if(pos.PrevQty != 0) values.add(PositionUtils.formatQtyAtPrice(apiWrapper, pos.PrevQty, pos.PrevAvgPrice, pos.DecInPrice, pos.DecInPrice + 2));
		else values.add(" ");
		
		// Dep Qty
		values.add(pos.DepQty != 0 ? PositionUtils.formatQtyAtPrice(apiWrapper, pos.DepQty, pos.DepAvgPrice,pos.DecInPrice, pos.DecInPrice + 2) : " " );

		// Long Qty
		values.add(pos.LongQty != 0 ? PositionUtils.formatQtyAtPrice(apiWrapper, pos.LongQty, pos.LongAvgPrice,pos.DecInPrice, pos.DecInPrice + 2) : " ");

		// Short Qty
		values.add(pos.ShortQty != 0 ? PositionUtils.formatQtyAtPrice(apiWrapper, pos.ShortQty, pos.ShortAvgPrice,pos.DecInPrice, pos.DecInPrice + 2) : " " );

		// Today Net Qty
		values.add(pos.TodayNetQty != 0 ? PositionUtils.formatQtyAtPrice(apiWrapper, pos.TodayNetQty, pos.TodayNetAvgPrice,pos.DecInPrice, pos.DecInPrice + 2) : " ");

		// Total Net Qty
		String totalNetQty;
		
		// With a reported NetQty of 0, the net row is rebuilt from the netted result: average
		// price is the rounded total divided by quantity, e.g. 301.5 / 3 = 100.5, and with zero
		// quantity the rounded total itself is used, avoiding a division by zero.
		if(pos.NetQty == 0)
		{
			int netQty = posInfo.net_long_short == 'B' ? posInfo.net_qty : -posInfo.net_qty;
			double netAvgPrice = (posInfo.net_qty > 0 ? CommonUtilsWrapper.roundToDecimals((posInfo.net_total_amt), pos.DecInPrice) / posInfo.net_qty : CommonUtilsWrapper.roundToDecimals((posInfo.net_total_amt), pos.DecInPrice));
			
			totalNetQty = PositionUtils.formatQtyAtPrice(apiWrapper, netQty, netAvgPrice, pos.DecInPrice, pos.DecInPrice + 2);
		}
		else
		{
			totalNetQty = PositionUtils.formatQtyAtPrice(apiWrapper, pos.NetQty, pos.NetAvgPrice,pos.DecInPrice, pos.DecInPrice + 2);
		}
		
		values.add(totalNetQty);

		//Open Qty
		values.add(PositionUtils.formatQtyAtPrice(apiWrapper, (int)pos.FloatingNetQty, pos.FloatingAvgPrice,pos.DecInPrice, pos.DecInPrice + 2) );

		if(apiWrapper.getTradeContext().isOptionsEnabled())
		{
			values.add(String.valueOf(pos.Covered));
		}
		
		// Market Price
		values.add(p != null ? CommonUtilsWrapper.formatPrice(modelMktPrice, p.DecInPrice, p.TickSize) : "-");
		
		// Empty when the product or its currency is unknown, so amounts then show with no currency
		// code.
		String currency = p != null ? (p.Ccy != null ? p.Ccy : "") : ""; 

		// Kept in the field because it is shown again in the base-currency block and decides the
		// row colour below.
		basePl = pos.PLBaseCcy;

		// Net P&L
		double profitLoss = PositionUtils.getPlForProduct(apiWrapper, pos);
		
		values.add(PositionUtils.formatValue(profitLoss, 2, currency));

		// Floating P&L
		values.add(PositionUtils.formatValue(pos.FloatingPL, 2, currency));
		
		// Realized P&L
		values.add(PositionUtils.formatValue(pos.RealizedPL, 2, currency));

		//Pre Close
		values.add(p != null ?  CommonUtilsWrapper.formatPrice(p.Close, p.DecInPrice, p.TickSize) : "-");

		if(apiWrapper.getTradeContext().isOptionsEnabled())
		{
			// Option Value
			values.add(CommonUtilsWrapper.formatAmount(OV, 2) + " " + currency);	
		}
		
		if(apiWrapper.getTradeContext().isMarketValueMode())
		{
			// Today Turn
			values.add(CommonUtilsWrapper.formatAmount(PositionUtils.getGrossAmount(apiWrapper, pos), 2) + " " + currency);

			// Today Transaction
			values.add(CommonUtilsWrapper.formatAmount(PositionUtils.getNetDiffAmount(apiWrapper, pos), 2) + " " + currency);
		
			// Market Value
			values.add(CommonUtilsWrapper.formatAmount(OV, 2) + " " + currency);

			// Margin Value
			values.add(CommonUtilsWrapper.formatAmount(marginValue, 2) + " " + currency);
		}
		
		// Exchange Rate
		double mktRate = apiWrapper.getTradeContext().getExchangeRate(baseCurrency, p != null ? p.Ccy : null, true);
		// The two lookups differ only in their boolean flag; when they agree the position's own
		// rate is shown, otherwise both are shown as "a / b" to four decimals.
		double currRate = apiWrapper.getTradeContext().getExchangeRate(baseCurrency, p != null ? p.Ccy : null, false);
		
		if(mktRate == currRate)
		{
			values.add(CommonUtilsWrapper.formatDecimal(pos.ExchangeRate, 4));
		}
		else
		{
			values.add(CommonUtilsWrapper.formatDecimal(mktRate, 4) + " / " + CommonUtilsWrapper.formatDecimal(currRate, 4));	
		}
		
		// Net P&L
		values.add(PositionUtils.formatValue(basePl, 2, baseCurrency));
		
		// Floating P&L
		values.add(PositionUtils.formatValue(pos.FloatingPLBaseCcy, 2, baseCurrency));
		
		// Realized P&L
		values.add(PositionUtils.formatValue(pos.RealizedPLBaseCcy, 2, baseCurrency));

		// Same three-way choice as at the end of populateHeaders, so the last value lands on its
		// matching label.
		if(apiWrapper.getTradeContext().isMarketValueMode())
		{
			// Market Value
			values.add(CommonUtilsWrapper.formatAmount(baseModelMV, 2) + " " + baseCurrency);
			
			// Margin Value
			values.add(CommonUtilsWrapper.formatAmount(grossMV, 2) + " " + baseCurrency);
		}
		else if(!apiWrapper.getTradeContext().isOptionsEnabled())
		{
			// Contract Size
			values.add(p != null ? String.valueOf(p.ContractSize) : "-");	
		}
		else
		{
			// Option Value
			values.add(CommonUtilsWrapper.formatAmount(baseModelMV, 2) + " " + baseCurrency);	
		}
		
		// Green for a base-currency gain, red for a loss, black when exactly zero.
		int pColor = Color.BLACK; 
		if(basePl > 0) pColor =  UiHelper.colorGreen700;
		else if(basePl < 0) pColor = UiHelper.colorRed700;

		// Requires rows to hold at least values.size() entries, which holds only when
		// populateHeaders ran under the same trade-context flags.
		for(int i  = 0; i < values.size(); i++)
		{
			TitleValueItem row = this.rows.get(i);
			
			row.setValue((CharSequence) values.get(i));
			row.setTextColor(pColor);
			row.setTextSize(15);
			row.setGravity(Gravity.LEFT);
		}
		
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Looks the position up in the cached account by the given code and binds it; unlike refresh
	 * it neither rebuilds the labels nor updates the base currency.
	 */
	public void loadPosition(String productCode)
	{
		bindPosition(apiWrapper.getCacheManager().getAccountCache().getAccInfo(apiWrapper.getAccNo()).get(productCode));
	}
	
	/**
	 * Returns without changes when the account is not yet cached.
	 */
	public void refresh()
	{
		SPApiAccInfo accInfo = apiWrapper.getCacheManager().getAccountCache().getAccInfo(apiWrapper.getAccNo());
		if (accInfo == null) return;
		
		this.baseCurrency = accInfo.AccMkt.BaseCcy;
		SPApiPos pos = accInfo.get(productCode);
		populateHeaders();
		bindPosition(pos);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		productCode = this.getActivity().getIntent().getExtras().getString("ProductCode");
		
		// The adapter wraps the rows list itself, so later changes to rows appear after
		// notifyDataSetChanged.
		adapter = new TitleValueAdapter(getActivity(), rows);
		listView.setAdapter(adapter);

		// Created here, after the view exists, and then added or removed in onResume and onPause.
		detailObserver = new PositionsDetailListener(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_positions_detail, container, false);
		// listView must be found here because onActivityCreated sets its adapter.
		listView = (ListView)view.findViewById(android.R.id.list);

		return view;
	}

	@Override
	public void onPause()
	{
		super.onPause();
		apiWrapper.removeListener(detailObserver);
		apiWrapper.removeProductListener(productCode, detailObserver);
	}
	 
	@Override
	public void onResume()
	{
		super.onResume();
		// Listeners are registered before refresh so updates arriving after the first bind are not
		// missed.
		apiWrapper.addListener(detailObserver);
		apiWrapper.addProductListener(productCode, detailObserver);
		refresh();
	}
}
