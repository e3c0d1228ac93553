/*
 * Screen for amending an existing trigger order, where the controller is always the
 * ConditionalOrderInput built by createController and every method casts to it. bindOrder copies
 * the order's price, trigger price, quantity, expiry date and trigger type into the inputs.
 * onResume rebuilds the validity choices, selects the one matching the order and locks it. Quote
 * updates recolour the price fields against bid and ask, and a tapped product price fills the
 * focused field unless a change is in progress or price editing is off. The consideration value is
 * quantity times price.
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
import hk.com.elridex.spmobile.sptraderprohd.orders.ticket.builder.DatedOrderBuilder;
import hk.com.elridex.spmobile.sptraderprohd.orders.ticket.builder.OrderStrategy;
import hk.com.elridex.spmobile.sptraderprohd.orders.ticket.input.ConditionalOrderInput;
import hk.com.elridex.spmobile.sptraderprohd.orders.ticket.input.InputPanel;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.lang3.time.DateFormatUtils;

public class TriggerChangeOrderTicketFragment extends OrderChangeFragment {
	@Override
	public void onResume() {
		// Must run before the search below, since the search walks validityItems and the list
		// positions decide the spinner index.
		populateValidityOptions();

		ConditionalOrderInput c = (ConditionalOrderInput) controller;

		int orderTypeCode = getOrderTypeCode(order);
		// If no item matches, i ends at the list size (5 here) and that index is passed to
		// setSelection.
		int i = 0;
		for (NamedValue<Integer> item : c.validityItems) {
			if (item.getValue() == orderTypeCode)
				break;
			i++;
		}
		c.validitySpinner.setSelection(i);
		// The validity type stays fixed while amending, so the spinner is shown but not editable.
		c.validitySpinner.setEnabled(false);

		c.clearPriceForNewOrder(false);

		super.onResume();
	}

	@Override
	public void onPriceUpdate(double lastPrice, double bid, double ask) {
		super.onPriceUpdate(lastPrice, bid, ask);
		ConditionalOrderInput input = (ConditionalOrderInput) controller;

		UiHelper.colorByRange(input.priceInput, bid, ask);
		UiHelper.colorByRange(input.triggerPriceInput, bid, ask);
	}

	@Override
	public void onProductPrice(TProduct product, double newPrice) {
		// Incoming product prices are ignored while a change is in progress or while the price
		// field cannot be edited.
		if (changing)
			return;

		if (!isPriceEditable())
			return;

		ConditionalOrderInput input = (ConditionalOrderInput) controller;

		// The price is formatted with the product's own decimal count and tick size before being
		// written into the focused input.
		String priceString = CommonUtilsWrapper.formatPrice(newPrice, product.DecInPrice, product.TickSize);
		setFocusedText(priceString, input.priceInput);
		setFocusedValue(priceString);

		// The recolouring is redone with the product's current last, bid and ask quotes so it
		// matches the newly filled price.
		double lastPrice = QuoteUtils.getLastPrice(apiProxyWrapper, product);
		double bidPrice = QuoteUtils.getBidPrice(product);
		double askPrice = QuoteUtils.getAskPrice(product);
		onPriceUpdate(lastPrice, bidPrice, askPrice);

		refreshAll();
	}

	@Override
	protected void bindOrder(SPApiOrder order) {
		ConditionalOrderInput controller = (ConditionalOrderInput) this.controller;
		TProduct productInfo = apiProxyWrapper.getDataManager().getProductCache().getProduct(productCode, false);
		// Without cached product data there is no tick size, so both prices fall back to plain
		// decimal formatting using the order's DecInPrice.
		if (productInfo == null) {
			controller.priceInput.setText(CommonUtilsWrapper.formatDecimal(order.Price, order.DecInPrice));
			controller.triggerPriceInput.setText(CommonUtilsWrapper.formatDecimal(order.StopLevel, order.DecInPrice));
		} else {
			controller.priceInput.setText(CommonUtilsWrapper.formatOrderPrice(order.Price, order.DecInPrice, productInfo.TickSize));
			controller.triggerPriceInput.setText(CommonUtilsWrapper.formatOrderPrice(order.StopLevel, order.DecInPrice, productInfo.TickSize));
		}

		controller.qtyInput.setText(String.valueOf(order.Qty));

		// ValidTime is in seconds
		if (order.ValidType == 4) {
			controller.dateItems.clear();
			// ValidTime is multiplied by the long 1000L, so values above about 2,147,483 seconds
			// do not overflow int arithmetic when converted to milliseconds.
			controller.dateItems.add(
													   DateFormatUtils.format(new Date(order.ValidTime * 1000L), "dd/MM/yyyy", Locale.ENGLISH)
			);
			controller.dateAdapter.notifyDataSetChanged();
		}

		// Same search as for validity: an unmatched StopType leaves i equal to the size of
		// triggerItems.
		int i = 0;
		for (NamedValue<Character> item : controller.triggerItems) {
			if (order.StopType == item.getValue())
				break;
			i++;
		}
		controller.triggerTypeSpinner.setSelection(i);
	}

	private void populateValidityOptions() {
		ConditionalOrderInput i = (ConditionalOrderInput) controller;
		i.validityItems.clear();
		// The codes are not in ascending order (FAK 302 comes before FOK 301), and onResume
		// matches by value, not by position.
		i.validityItems.add(new NamedValue<Integer>(
				TextRegistry.getText(languageId, TextKey.TODAY), 300));
		i.validityItems.add(new NamedValue<Integer>(
				TextRegistry.getText(languageId, TextKey.FAK), 302));
		i.validityItems.add(new NamedValue<Integer>(
				TextRegistry.getText(languageId, TextKey.FOK), 301));
		i.validityItems.add(new NamedValue<Integer>(
				TextRegistry.getText(languageId, TextKey.GTC), 303));
		i.validityItems.add(new NamedValue<Integer>(
				TextRegistry.getText(languageId, TextKey.GTD), 304));
		i.validityAdapter.notifyDataSetChanged();
	}

	@Override
	public int getLayoutId() {
		return R.layout.fragment_orderticket_change_trigger;
	}

	@Override
	public void refreshLabel() {
		super.refreshLabel();

		ConditionalOrderInput preview = (ConditionalOrderInput) controller;
		preview.priceLabel.setText(TextRegistry.getText(languageId, TextKey.ORDER_PRICE));
		preview.triggerPriceLabel.setText(TextRegistry.getText(languageId, TextKey.TRIGGER_PRICE));
		preview.qtyLabel.setText(TextRegistry.getText(languageId, TextKey.NEW_QTY));
	}

	@Override
	public String getConsiderationValue() {
		ConditionalOrderInput input = (ConditionalOrderInput) controller;
		// BigDecimal avoids the binary fraction error a plain double product could show, such as
		// 0.30000000000000004.
		return BigDecimal.valueOf(input.getQty()).multiply(BigDecimal.valueOf(input.getPrice())).toString();
	}

	@Override
	public void createView(final View view, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ConditionalOrderInput preview = (ConditionalOrderInput) controller;

		// Each field gets its own watcher, so edits to price, trigger price or quantity are each
		// reported.
		preview.priceInput.addTextChangedListener(new ChangeTextWatcher());
		preview.triggerPriceInput.addTextChangedListener(new ChangeTextWatcher());
		preview.qtyInput.addTextChangedListener(new ChangeTextWatcher());
		// The trigger type is display-only here, and its value comes from bindOrder.
		preview.triggerTypeSpinner.setEnabled(false);

		// The date spinner opens a date picker on touch, which works on the same dateItems list
		// and adapter that bindOrder fills.
		preview.dateSpinner.setOnTouchListener(new DatePickerTouchListener(this, preview.dateAdapter, preview.dateItems));
	}

	@Override
	public OrderStrategy getTicketDelegate() {
		return new DatedOrderBuilder(this);
	}

	@Override
	public InputPanel createController() {
		return new ConditionalOrderInput(this, InputPanel.Mode.CHANGE);
	}

	@Override
	public int getDefaultLayoutId() {
		return 202;
	}

	@Override
	public boolean onChangeState(boolean controlOn) {
		// Always reports false, whatever controlOn is.
		return false;
	}
}
