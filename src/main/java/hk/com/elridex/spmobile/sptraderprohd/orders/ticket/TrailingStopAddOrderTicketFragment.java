/*
 * Builds a new trailing-stop order ticket on a ConditionalOrderFields panel in new mode, with
 * StopOrderBuilder producing the order. The buy/sell radio group decides which of buyView and
 * sellView is shown. BuySellRadioListener applies this on each check, and updateStopVisibility
 * re-derives it from the checked buttons after show, state change and reset. Quotes arriving in
 * onProductPrice overwrite the order price, and onPriceUpdate then recolours it and refills the
 * default quantity and loss tolerance. setOrderSide locks the inputs and side buttons, and
 * resetViewState unlocks them again.
 */
package hk.com.elridex.spmobile.sptraderprohd.orders.ticket;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.bsgroup.android.elridex.bssptraderprohd.R;

import hk.com.elridex.pojo.price.TProduct;
import hk.com.elridex.spapi.CommonUtilsWrapper;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextKey;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextRegistry;
import hk.com.elridex.spmobile.sptraderprohd.orders.ticket.builder.OrderStrategy;
import hk.com.elridex.spmobile.sptraderprohd.orders.ticket.builder.StopOrderBuilder;
import hk.com.elridex.spmobile.sptraderprohd.orders.ticket.input.ConditionalOrderFields;
import hk.com.elridex.spmobile.sptraderprohd.orders.ticket.input.InputPanel;
import hk.com.elridex.spmobile.sptraderprohd.util.QuoteUtils;
import hk.com.elridex.spmobile.sptraderprohd.util.UiHelper;

import java.math.BigDecimal;

public class TrailingStopAddOrderTicketFragment extends AbstractOrderTicketFragment
{
	private void updateStopVisibility()
	{
		ConditionalOrderFields uiFields = (ConditionalOrderFields) controller;
		if (uiFields.buyButton.isChecked())
		{
			buyView.setVisibility(View.VISIBLE);
			
		}
		else if (uiFields.sellButton.isChecked())
		{
			buyView.setVisibility(View.INVISIBLE);
			sellView.setVisibility(View.VISIBLE);
			return;
		}
		else
		{
			buyView.setVisibility(View.INVISIBLE);
		}
		sellView.setVisibility(View.INVISIBLE);
	}

	public void refreshPositionViews()
	{
		ConditionalOrderFields uiFields = (ConditionalOrderFields) controller;
		// Refills the default quantity from whatever is currently in the order price input.
		super.fillDefaultQty(uiFields.orderPriceInput, uiFields.qtyInput, false);
	}
	
	@Override
	public void setOrderSide(char side)
	{
		super.setOrderSide(side);
		ConditionalOrderFields uiFields = (ConditionalOrderFields) controller;
		// Once the side is set, all four inputs are disabled and both side buttons stop responding
		// to clicks. resetViewState restores exactly this set.
		uiFields.orderPriceInput.setEnabled(false);
		uiFields.lossTolerInput.setEnabled(false);
		uiFields.qtyInput.setEnabled(false);
		uiFields.trailingStepInput.setEnabled(false);
		uiFields.buyButton.setClickable(false);
		uiFields.sellButton.setClickable(false);
	}
	
	@Override
	public void onPriceUpdate(double last, double bid, double ask)
	{
		super.onPriceUpdate(last, bid, ask);
		ConditionalOrderFields uiFields = (ConditionalOrderFields) controller;
		UiHelper.colorByRange(uiFields.orderPriceInput, bid, ask);
		// The default quantity and tolerance are refilled on every quote, not only the first one.
		super.fillDefaultQty(uiFields.orderPriceInput, uiFields.qtyInput, false);
		super.fillDefaultTolerance(uiFields.lossTolerInput);
	}

	@Override
	public void createView(View view, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		ConditionalOrderFields uiFields = (ConditionalOrderFields) controller;
		uiFields.sideGroup.setOnCheckedChangeListener(new BuySellRadioListener());
	}

	@Override
	public void onProductPrice(TProduct product, double last)
	{
		// No quote is written while changing is set or when the price is not editable.
		if (changing == true)
		{
			return;
		}
		if (!isPriceEditable())
		{
			return;
		}
		
		ConditionalOrderFields uiFields = (ConditionalOrderFields) controller;
		// The quoted price replaces the order price with setText, whether or not that input has
		// focus.
		uiFields.orderPriceInput.setText(CommonUtilsWrapper.getBidAskPriceFromLong(last, product.DecInPrice, product.TickSize));
		onPriceUpdate(QuoteUtils.getLastPrice(apiProxyWrapper, product), QuoteUtils.getBidPrice(product), QuoteUtils.getAskPrice(product));
		refreshAll();
		this.refreshPositionViews();
	}

	@Override
	public boolean onChangeState(boolean oldState)
	{
		ConditionalOrderFields uiFields = (ConditionalOrderFields) controller;
		// When the base reports no state change, the fields are kept and only the side views are
		// resynced. Otherwise the ticket is wiped.
		if (!super.onChangeState(oldState))
		{
			updateStopVisibility();
			return false;
		}
		uiFields.orderPriceInput.setText("");
		uiFields.lossTolerInput.setText("");
		uiFields.trailingStepInput.setText("");
		uiFields.qtyInput.setText("");
		// clearCheck calls BuySellRadioListener with an id that matches neither case, which leaves
		// the views untouched, so both views are hidden explicitly below.
		uiFields.sideGroup.clearCheck();
		
		buyView.setVisibility(View.INVISIBLE);
		sellView.setVisibility(View.INVISIBLE);
		return true;
	}
	
	@Override
	public OrderStrategy getTicketDelegate()
	{
		return new StopOrderBuilder(this);
	}
	
	@Override
	public int getLayoutId()
	{
		return R.layout.fragment_orderticket_add_trailingstop;
	}
	
	class BuySellRadioListener implements RadioGroup.OnCheckedChangeListener
	{
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId)
		{
			// Ids other than the two side buttons, such as the -1 sent by clearCheck, change
			// nothing.
			switch (checkedId)
			{
				case R.id.radioButtonBuy:
				{
					buyView.setVisibility(View.VISIBLE);
					sellView.setVisibility(View.INVISIBLE);
					break;
				}
				case R.id.radioButtonSell:
				{
					buyView.setVisibility(View.INVISIBLE);
					sellView.setVisibility(View.VISIBLE);
					break;
				}
			}
		}
	}
	
	@Override
	public void resetViewState()
	{
		super.resetViewState();
		ConditionalOrderFields uiFields = (ConditionalOrderFields) controller;
		uiFields.orderPriceInput.setEnabled(true);
		uiFields.lossTolerInput.setEnabled(true);
		uiFields.qtyInput.setEnabled(true);
		uiFields.trailingStepInput.setEnabled(true);
		uiFields.buyButton.setClickable(true);
		uiFields.sellButton.setClickable(true);
		// Visibility is recomputed from whichever side button is checked at the time of the reset.
		updateStopVisibility();
	}
	
	@Override
	public void onShow()
	{
		super.onShow();
		updateStopVisibility();
	}
	
	@Override
	public void refreshLabel()
	{
		super.refreshLabel();
		ConditionalOrderFields uiFields = (ConditionalOrderFields) controller;
		// Only the quantity label is set here; the other labels are left to the base refreshLabel.
		uiFields.qtyLabel.setText(TextRegistry.getText(this.languageId, TextKey.QTY));
	}
	
	@Override
	public InputPanel createController()
	{
		return new ConditionalOrderFields(this, InputPanel.Mode.NEW);
	}
	
	@Override
	public int getDefaultLayoutId()
	{
		return 204;
	}
	
	@Override
	public String getConsiderationValue()
	{
		ConditionalOrderFields uiFields = (ConditionalOrderFields) controller;
		// Quantity times price in BigDecimal, e.g. quantity 2 at 10.25 gives a value of 20.5.
		return BigDecimal.valueOf(uiFields.getQty()).multiply(BigDecimal.valueOf(uiFields.getPrice())).toString();
	}
}
