/*
 * Drives the plain add-order ticket on a PriceQtyForm built in NEW mode, which the other methods
 * reach by casting the shared controller. onShow rebuilds the time-in-force list each time.
 * onProductPrice copies a pushed price into the price input and runs onPriceUpdate, refreshAll and
 * refreshPositionViews in that order. onChangeState clears the inputs and resets the spinner and
 * ticketType together. setOrderSide and resetViewState lock and unlock the same four controls.
 */
package hk.com.elridex.spmobile.sptraderprohd.orders.ticket;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bsgroup.android.elridex.bssptraderprohd.R;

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

public class NormalAddOrderTicketFragment extends AbstractOrderTicketFragment {
	/**
	 * Clears before adding, so repeated onShow calls never stack duplicates and the labels follow
	 * the current languageId. The add order fixes spinner positions; position 0 holds 300, which
	 * onChangeState relies on.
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

		// Entry 306 is appended only when the settings report function 46 as enabled, making seven
		// entries instead of six.
		if (apiProxyWrapper.getSettings().isFunctionEnabled(46)) {
			pq.validityItems.add(new NamedValue<>(TextRegistry.getText(languageId, TextKey.MARKET), Integer.valueOf(306)));
		}

		// Refresh spinner
		pq.validityAdapter.notifyDataSetChanged();
	}
	
	public void refreshPositionViews() {
		final PriceQtyForm pq = (PriceQtyForm)controller;
		// Fills the default quantity from the price input with the flag set to true; onPriceUpdate
		// uses false.
		super.fillDefaultQty(pq.priceInput, pq.qtyInput, true);
	}
	
	@Override public void setOrderSide(char orderSide) {
		// After the base class stores the side, the validity spinner, price, quantity and date
		// spinner are locked until resetViewState.
		super.setOrderSide(orderSide);
		final PriceQtyForm pq = (PriceQtyForm)controller;
		pq.validitySpinner.setEnabled(false);
		pq.priceInput.setEnabled(false);
		pq.qtyInput.setEnabled(false);
		pq.dateSpinner.setEnabled(false);
	}
	
	@Override public void onPriceUpdate(double last, double bid, double ask) {
		super.onPriceUpdate(last, bid, ask);
		final PriceQtyForm pq = (PriceQtyForm)controller;
		
		UiHelper.colorByRange(pq.priceInput, bid, ask);
		// Recomputes the default quantity on each quote, passing false where refreshPositionViews
		// passes true.
		super.fillDefaultQty(pq.priceInput, pq.qtyInput, false);
	}

	@Override public void createView(View root, LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {}

	@Override public void onProductPrice(TProduct prd, double price) {
		// Pushed prices are ignored while the changing flag is set or the price is not editable.
		if (changing || !isPriceEditable()) {
			return;
		}
		
		final PriceQtyForm pq = (PriceQtyForm)controller;

		// Formats the raw price with the product's decimals and tick size before placing it in the
		// price input.
		final String oriPrice = CommonUtilsWrapper.getBidAskPriceFromLong(price, prd.DecInPrice, prd.TickSize);
		setFocusedText(oriPrice, pq.priceInput);
		// Runs onPriceUpdate with current quotes so the colouring and default quantity follow the
		// new price, then refreshAll and refreshPositionViews.
		onPriceUpdate(QuoteUtils.getLastPrice(apiProxyWrapper, prd), QuoteUtils.getBidPrice(prd), QuoteUtils.getAskPrice(prd));
		refreshAll();
		refreshPositionViews();
	}
	
	@Override public boolean onChangeState(boolean isStart) {
		if (!super.onChangeState(isStart)) {
			return false;
		}
		
		final PriceQtyForm pq = (PriceQtyForm)controller;
		pq.priceInput.setText("");
		pq.qtyInput.setText("");
		// Spinner position 0 and ticketType 300 are set together; populateTimeInForce puts value
		// 300 at position 0, so both stay in step.
		pq.validitySpinner.setSelection(0);
		ticketType = 300;
		
		// INVISIBLE hides the date row but keeps its space, so the layout does not shift.
		pq.dateLayout.setVisibility(View.INVISIBLE);
		return true;
	}

	@Override public OrderStrategy getTicketDelegate() {
		return new ExpiryStrategy(this);
	}

	@Override public int getLayoutId() {
		return R.layout.fragment_orderticket_add_normal;
	}

	@Override public int getDefaultLayoutId() {
		return 200;
	}

	@Override public void resetViewState() {
		super.resetViewState();
		final PriceQtyForm pq = (PriceQtyForm)controller;
		pq.validitySpinner.setEnabled(true);
		pq.priceInput.setEnabled(true);
		pq.qtyInput.setEnabled(true);
		pq.dateSpinner.setEnabled(true);
	}
	
	@Override public void onShow() {
		super.onShow();
		populateTimeInForce();
	}

	@Override public void refreshLabel() {
		super.refreshLabel();
		final PriceQtyForm pq = (PriceQtyForm)controller;
		pq.priceLabel.setText(TextRegistry.getText(languageId, TextKey.PRICE));
		pq.qtyLabel.setText(TextRegistry.getText(languageId, TextKey.QTY));
	}
	
	@Override public String getConsiderationValue() {
		final PriceQtyForm pq = (PriceQtyForm)controller;
		// Consideration is quantity times price via BigDecimal; e.g. 10 × 25.5 gives 255, returned
		// as text.
		return BigDecimal.valueOf(pq.getQty()).multiply(BigDecimal.valueOf(pq.getPrice())).toString();
	}
	
	@Override public InputPanel createController() {
		// Must stay a PriceQtyForm, since every method casts controller to that type.
		return new PriceQtyForm(this, InputPanel.Mode.NEW);
	}
}
