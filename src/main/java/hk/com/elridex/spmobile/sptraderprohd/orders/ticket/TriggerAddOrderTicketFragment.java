/*
 * Builds a new trigger order ticket on a ConditionalOrderInput panel in new mode, producing the
 * order through DatedOrderBuilder. onShow refills the validity spinner with five localized
 * choices. onProductPrice writes quotes into the order price and seeds the trigger price from it,
 * and onPriceUpdate recolours both prices and refills the default quantity. onChangeState wipes
 * the inputs back to the first validity choice, while setOrderSide and resetViewState lock and
 * unlock the same six controls.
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
import hk.com.elridex.spmobile.sptraderprohd.orders.ticket.builder.DatedOrderBuilder;
import hk.com.elridex.spmobile.sptraderprohd.orders.ticket.builder.OrderStrategy;
import hk.com.elridex.spmobile.sptraderprohd.orders.ticket.input.ConditionalOrderInput;
import hk.com.elridex.spmobile.sptraderprohd.orders.ticket.input.InputPanel;
import hk.com.elridex.spmobile.sptraderprohd.util.QuoteUtils;
import hk.com.elridex.spmobile.sptraderprohd.util.UiHelper;

import java.math.BigDecimal;

import org.apache.commons.lang3.StringUtils;

public class TriggerAddOrderTicketFragment extends AbstractOrderTicketFragment
{
	
	private void populateTriggerOptions()
	{
		// The list is rebuilt with the current languageId on each show. Spinner positions follow
		// list order, not the numeric order of the codes, so position 1 carries 302 and position 2
		// carries 301.
		ConditionalOrderInput uiFields = (ConditionalOrderInput) controller;
		uiFields.validityItems.clear();
		uiFields.validityItems.add(new NamedValue(TextRegistry.getText(this.languageId, TextKey.TODAY), 300));
		uiFields.validityItems.add(new NamedValue(TextRegistry.getText(this.languageId, TextKey.FAK), 302));
		uiFields.validityItems.add(new NamedValue(TextRegistry.getText(this.languageId, TextKey.FOK), 301));
		uiFields.validityItems.add(new NamedValue(TextRegistry.getText(this.languageId, TextKey.GTC), 303));
		uiFields.validityItems.add(new NamedValue(TextRegistry.getText(this.languageId, TextKey.GTD), 304));
		uiFields.validityAdapter.notifyDataSetChanged();
	}
	
	public void refreshPositionViews()
	{
		ConditionalOrderInput uiFields = (ConditionalOrderInput) controller;
		// Refills the default quantity from whatever is currently in the order price input.
		super.fillDefaultQty(uiFields.priceInput, uiFields.qtyInput, false);
	}

	@Override
	public void setOrderSide(char side)
	{
		super.setOrderSide(side);
		ConditionalOrderInput uiFields = (ConditionalOrderInput) controller;
		// All six controls are disabled once the side is set, and resetViewState re-enables the
		// same six.
		uiFields.validitySpinner.setEnabled(false);
		uiFields.priceInput.setEnabled(false);
		uiFields.triggerPriceInput.setEnabled(false);
		uiFields.qtyInput.setEnabled(false);
		uiFields.dateSpinner.setEnabled(false);
		uiFields.triggerTypeSpinner.setEnabled(false);
	}
	
	@Override
	public void onPriceUpdate(double last, double bid, double ask)
	{
		super.onPriceUpdate(last, bid, ask);
		ConditionalOrderInput uiFields = (ConditionalOrderInput) controller;
		UiHelper.colorByRange(uiFields.priceInput, bid, ask);
		// Both the order price and the trigger price are coloured against the same bid and ask.
		UiHelper.colorByRange(uiFields.triggerPriceInput, bid, ask);
		super.fillDefaultQty(uiFields.priceInput, uiFields.qtyInput, false);
	}

	@Override
	public void createView(View view, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		ConditionalOrderInput uiFields = (ConditionalOrderInput) controller;
	}

	@Override
	public void onProductPrice(TProduct product, double last)
	{
		// The quote is dropped while changing is set or when the price is not editable.
		if (changing == true)
		{
			return;
		}
		if (!isPriceEditable())
		{
			return;
		}

		ConditionalOrderInput uiFields = (ConditionalOrderInput) controller;
		String priceText = CommonUtilsWrapper.getBidAskPriceFromLong(last, product.DecInPrice, product.TickSize);
		setFocusedText(priceText, uiFields.priceInput);
		// When the order price has text and the trigger price is still empty, the trigger copies
		// the order price, e.g. a quote written as 100.5 fills both. Otherwise the trigger goes
		// through setFocusedText just as the order price did.
		if(StringUtils.isNotEmpty(uiFields.priceInput.getText()) && StringUtils.isEmpty(uiFields.triggerPriceInput.getText()))
		{
			uiFields.triggerPriceInput.setText(uiFields.priceInput.getText());
		}
		else
		{
			setFocusedText(priceText, uiFields.triggerPriceInput);
		}
		onPriceUpdate(QuoteUtils.getLastPrice(apiProxyWrapper, product), QuoteUtils.getBidPrice(product), QuoteUtils.getAskPrice(product));
		refreshAll();
		this.refreshPositionViews();

	}

	@Override
	public boolean onChangeState(boolean oldState)
	{
		// When the base reports no state change, the inputs are kept as they are.
		if(!super.onChangeState(oldState))
		{
			return false;
		}
		ConditionalOrderInput uiFields = (ConditionalOrderInput) controller;
		uiFields.priceInput.setText("");
		uiFields.triggerPriceInput.setText("");
		uiFields.qtyInput.setText("");
		// Position 0 and ticketType 300 both point at the first item that populateTriggerOptions
		// adds, which keeps the spinner and the ticket type in step.
		uiFields.validitySpinner.setSelection(0);
		ticketType = 300;
		// The date row is hidden whenever the ticket is wiped.
		uiFields.dateLayout.setVisibility(View.INVISIBLE);

		return true;
	}

	@Override
	public OrderStrategy getTicketDelegate()
	{
		return new DatedOrderBuilder(this);
	}
	@Override
	public int getLayoutId()
	{
		return R.layout.fragment_orderticket_add_trigger;
	}
	
	@Override
	public void resetViewState()
	{
		super.resetViewState();
		ConditionalOrderInput uiFields = (ConditionalOrderInput) controller;
		uiFields.validitySpinner.setEnabled(true);
		uiFields.priceInput.setEnabled(true);
		uiFields.triggerPriceInput.setEnabled(true);
		uiFields.qtyInput.setEnabled(true);
		uiFields.dateSpinner.setEnabled(true);
		uiFields.triggerTypeSpinner.setEnabled(true);
	}
	
	@Override
	public void onShow()
	{
		super.onShow();
		populateTriggerOptions();
	}
	
	@Override
	public void refreshLabel()
	{
		super.refreshLabel();
		ConditionalOrderInput uiFields = (ConditionalOrderInput) controller;
		uiFields.priceLabel.setText(TextRegistry.getText(this.languageId, TextKey.ORDER_PRICE));
		uiFields.triggerPriceLabel.setText(TextRegistry.getText(this.languageId, TextKey.TRIGGER_PRICE));
		uiFields.qtyLabel.setText(TextRegistry.getText(this.languageId, TextKey.QTY));
	}
	
	@Override
	public InputPanel createController()
	{
		return new ConditionalOrderInput(this, InputPanel.Mode.NEW);
	}
	
	@Override
	public int getDefaultLayoutId()
	{
		return 202;
	}
	
	@Override
	public String getConsiderationValue()
	{
		ConditionalOrderInput uiFields = (ConditionalOrderInput) controller;
		// Quantity times price in BigDecimal, e.g. quantity 5 at 8.2 gives a value of 41.
		return BigDecimal.valueOf(uiFields.getQty()).multiply(BigDecimal.valueOf(uiFields.getPrice())).toString();
	}
}
