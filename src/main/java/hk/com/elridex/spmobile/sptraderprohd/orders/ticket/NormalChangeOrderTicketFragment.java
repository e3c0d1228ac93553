/*
 * Drives the change-order ticket for an existing order on a PriceQtyForm in CHANGE mode. bindOrder
 * loads the order's price, quantity and, for ValidType 4, its date into the form. onResume
 * rebuilds the time-in-force list, selects the entry whose value equals the order's type code and
 * locks the spinner and inputs before the base resume runs. Edits to price and quantity reach
 * ChangeTextWatcher. onChangeState always refuses, so state changes never clear the bound order.
 */
package hk.com.elridex.spmobile.sptraderprohd.orders.ticket;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bsgroup.android.elridex.bssptraderprohd.R;

import hk.com.elridex.pojo.order.SPApiOrder;
import hk.com.elridex.pojo.price.TProduct;
import hk.com.elridex.spapi.CommonUtilsWrapper;
import hk.com.elridex.spmobile.sptraderprohd.common.NamedValue;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextKey;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextRegistry;
import hk.com.elridex.spmobile.sptraderprohd.util.QuoteUtils;
import hk.com.elridex.spmobile.sptraderprohd.util.UiHelper;
import hk.com.elridex.spmobile.sptraderprohd.orders.ticket.builder.ExpiryStrategy;
import hk.com.elridex.spmobile.sptraderprohd.orders.ticket.builder.OrderStrategy;
import hk.com.elridex.spmobile.sptraderprohd.orders.ticket.input.InputPanel;
import hk.com.elridex.spmobile.sptraderprohd.orders.ticket.input.PriceQtyForm;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.lang3.time.DateFormatUtils;

public class NormalChangeOrderTicketFragment extends OrderChangeFragment {

	/**
	 * Builds the same list as the add ticket; onResume calls it first because its position search
	 * scans these items.
	 */
	private void populateTimeInForce() {
		final PriceQtyForm pq = (PriceQtyForm)controller;
		pq.validityItems.clear();
		pq.validityItems.add(new NamedValue<>(TextRegistry.getText(languageId, TextKey.TODAY), Integer.valueOf(300)));
		pq.validityItems.add(new NamedValue<>(TextRegistry.getText(languageId, TextKey.FAK), Integer.valueOf(302)));
		pq.validityItems.add(new NamedValue<>(TextRegistry.getText(languageId, TextKey.FOK), Integer.valueOf(301)));
		pq.validityItems.add(new NamedValue<>(TextRegistry.getText(languageId, TextKey.GTC), Integer.valueOf(303)));
		pq.validityItems.add(new NamedValue<>(TextRegistry.getText(languageId, TextKey.GTD), Integer.valueOf(304)));
		pq.validityItems.add(new NamedValue<>(TextRegistry.getText(languageId, TextKey.AO), Integer.valueOf(305)));
		
		if (apiProxyWrapper.getSettings().isFunctionEnabled(46)) {
			pq.validityItems.add(new NamedValue<>(TextRegistry.getText(languageId, TextKey.MARKET), Integer.valueOf(306)));
		}

		// Refresh spinner
		pq.validityAdapter.notifyDataSetChanged();
	}
	
	@Override public void onPriceUpdate(double last, double bid, double ask) {
		super.onPriceUpdate(last, bid, ask);
		final PriceQtyForm pq = (PriceQtyForm)controller;
		UiHelper.colorByRange(pq.priceInput, bid, ask);
	}

	@Override public void createView(View root, LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		final PriceQtyForm pq = (PriceQtyForm)controller;
		// Both inputs report edits to a ChangeTextWatcher. Touches on the date spinner go to a
		// DatePickerTouchListener holding the date adapter and the items it shows.
		pq.priceInput.addTextChangedListener(new ChangeTextWatcher());
		pq.qtyInput.addTextChangedListener(new ChangeTextWatcher());
		pq.dateSpinner.setOnTouchListener(new DatePickerTouchListener(this, pq.dateAdapter, pq.dateItems));
	}
	
	@Override protected void bindOrder(SPApiOrder updOrder) {
		final PriceQtyForm pq = (PriceQtyForm)controller;
		// Looks up the product in the cache by productCode to get its tick size.
		TProduct prd = apiProxyWrapper.getMarketData().getProductCache().getProduct(productCode, false);
		// Without a cached product no tick size is known, so the price is formatted from its
		// decimals alone; otherwise it is formatted with the tick size as base.
		if (prd == null) {
			pq.priceInput.setText(CommonUtilsWrapper.getPriceStr(updOrder.Price, updOrder.DecInPrice));
		} else {
			pq.priceInput.setText(CommonUtilsWrapper.getPriceStrWithBase(updOrder.Price, updOrder.DecInPrice, prd.TickSize));
		}
		
		pq.qtyInput.setText(String.valueOf(updOrder.Qty));
		
		// For ValidType 4 the list is replaced by one date. ValidTime is read as epoch seconds,
		// hence ×1000, and printed dd/MM/yyyy in the default time zone; e.g. 86400 shows
		// 02/01/1970 in UTC.
		if (updOrder.ValidType == 4) {
			pq.dateItems.clear();
			final Date date = new Date(updOrder.ValidTime * 1000L);
			final String genTime = DateFormatUtils.format(date, "dd/MM/yyyy", Locale.ENGLISH);
			pq.dateItems.add(genTime);
			pq.dateAdapter.notifyDataSetChanged();
		}
	}

	@Override public void onProductPrice(TProduct prd, double price) {
		// Same guard as the add tickets; there is no position-view refresh afterwards on this
		// ticket.
		if (changing || !isPriceEditable()) {
			return;
		}
		
		final PriceQtyForm pq = (PriceQtyForm)controller;

		final String oriPrice = CommonUtilsWrapper.getBidAskPriceFromLong(price, prd.DecInPrice, prd.TickSize);
		setFocusedText(oriPrice, pq.priceInput);
		onPriceUpdate(QuoteUtils.getLastPrice(apiProxyWrapper, prd), QuoteUtils.getBidPrice(prd), QuoteUtils.getAskPrice(prd));
		refreshAll();
	}
	
	@Override public boolean onChangeState(boolean isStart) {
		// Always false, so a state change never wipes the fields loaded from the order.
		return false;
	}
	
	@Override public OrderStrategy getTicketDelegate() {
		return new ExpiryStrategy(this);
	}

	@Override public int getLayoutId() {
		return R.layout.fragment_orderticket_change_normal;
	}

	@Override public int getDefaultLayoutId() {
		return 200;
	}

	@Override
	public void onResume() {
		populateTimeInForce();

		// Select for this screen
		final PriceQtyForm pq = (PriceQtyForm)controller;
		final int pofValInt = getOrderTypeCode(order);
		// Check position of spinner
		int position = 0;
		// Position counts entries before the first value matching the order's code; e.g. code 301
		// stops at position 2, after 300 and 302.
		for (NamedValue<Integer> nv: pq.validityItems) {
			if (nv.getValue().intValue() == pofValInt)
				break;
			position++;
		}
		// Select
		pq.validitySpinner.setSelection(position);
		// The validity and inputs are locked before super.onResume, so an existing order's terms
		// are shown read-only from the start.
		pq.validitySpinner.setEnabled(false);
		pq.setInputEnabled(false);
		super.onResume();
	}
	
	@Override public void refreshLabel() {
		super.refreshLabel();
		final PriceQtyForm pq = (PriceQtyForm)controller;
		pq.priceLabel.setText(TextRegistry.getText(languageId, TextKey.NEW_PRICE));
		pq.qtyLabel.setText(TextRegistry.getText(languageId, TextKey.NEW_QTY));
	}
	
	@Override public String getConsiderationValue() {
		final PriceQtyForm pq = (PriceQtyForm)controller;
		// Consideration uses the new quantity times the new price in BigDecimal, returned as text.
		return BigDecimal.valueOf(pq.getQty()).multiply(BigDecimal.valueOf(pq.getPrice())).toString();
	}
	
	@Override public InputPanel createController() {
		// CHANGE mode pairs with the NEW_PRICE and NEW_QTY labels; every method casts controller
		// to PriceQtyForm.
		return new PriceQtyForm(this, InputPanel.Mode.CHANGE);
	}
}
