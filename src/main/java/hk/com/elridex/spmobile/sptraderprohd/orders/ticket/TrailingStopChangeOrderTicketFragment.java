/*
 * Edits a pending trailing-stop order on a ConditionalOrderFields panel in change mode. bindOrder
 * unpacks the order into trigger price, loss tolerance, trailing step, side and quantity, deriving
 * the tolerance and step from the side. createView hooks a ChangeTextWatcher to all four text
 * inputs and sets a listener that disables the side buttons. onProductPrice overwrites the trigger
 * price from quotes when editing allows, and StopOrderBuilder turns the edited fields back into an
 * order.
 */
package hk.com.elridex.spmobile.sptraderprohd.orders.ticket;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.bsgroup.android.elridex.bssptraderprohd.R;

import hk.com.elridex.pojo.order.SPApiOrder;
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

public class TrailingStopChangeOrderTicketFragment extends OrderChangeFragment
{
	@Override
	public void onPriceUpdate(double last, double bid, double ask)
	{
		super.onPriceUpdate(last, bid, ask);
		ConditionalOrderFields uiFields = (ConditionalOrderFields) controller;
		UiHelper.colorByRange(uiFields.orderPriceInput, bid, ask);
	}
	
	@Override
	public void createView(View view, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		ConditionalOrderFields uiFields = (ConditionalOrderFields) controller;
		// Each editable input gets its own watcher instance.
		uiFields.orderPriceInput.addTextChangedListener(new ChangeTextWatcher());
		uiFields.lossTolerInput.addTextChangedListener(new ChangeTextWatcher());
		uiFields.qtyInput.addTextChangedListener(new ChangeTextWatcher());
		uiFields.trailingStepInput.addTextChangedListener(new ChangeTextWatcher());
		uiFields.sideGroup.setOnCheckedChangeListener(new DisableRadioListener());
	}
	
	class DisableRadioListener implements RadioGroup.OnCheckedChangeListener
	{
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId)
		{
			// Disables every child on any check change, so once a side is selected, whether by
			// bindOrder or by the user, it cannot be switched. Every child must be a RadioButton
			// or the cast fails.
			for (int i = 0; i < group.getChildCount(); ++i)
			{
				((RadioButton) group.getChildAt(i)).setEnabled(false);
			}
		}
	}
	
	@Override
	protected void bindOrder(SPApiOrder order)
	{
		ConditionalOrderFields uiFields = (ConditionalOrderFields) controller;
		// A null product means the values are formatted with the order's decimals only. A cached
		// product also supplies its tick size.
		TProduct product = apiProxyWrapper.getApiProxy().getProductCache().getProduct(this.productCode, false);
		double triggerPrice = order.StopLevel;
		double price = order.Price;
		double trailingStep = 0.0;
		double tolerance = 0.0;
		// step and tolerance depend on the order side
		switch (order.BuySell)
		{
			// Sell: the step comes from UpLevel and the tolerance is stop minus price, e.g. a stop
			// of 100 and a price of 98 give 2.
			case 'S':
				trailingStep = order.UpLevel;
				tolerance = triggerPrice - price;
				break;
			// Buy: the step comes from DownLevel and the tolerance is price minus stop, e.g. a
			// stop of 100 and a price of 102 give 2. Any other side value leaves both at 0.0.
			case 'B':
				trailingStep = order.DownLevel;
				tolerance = price - triggerPrice;
				break;
		}
		if (product == null)
		{
			// The stop level, not the order price, fills orderPriceInput.
			uiFields.orderPriceInput.setText(CommonUtilsWrapper.getPriceStr(triggerPrice, order.DecInPrice));
			uiFields.lossTolerInput.setText(CommonUtilsWrapper.getPriceStr(tolerance, order.DecInPrice));
			uiFields.trailingStepInput.setText(CommonUtilsWrapper.getPriceStr(trailingStep, order.DecInPrice));
		}
		else
		{
			uiFields.orderPriceInput.setText(CommonUtilsWrapper.getPriceStrWithBase(triggerPrice, order.DecInPrice, product.TickSize));
			uiFields.lossTolerInput.setText(CommonUtilsWrapper.getPriceStrWithBase(tolerance, order.DecInPrice, product.TickSize));
			uiFields.trailingStepInput.setText(CommonUtilsWrapper.getPriceStrWithBase(trailingStep, order.DecInPrice, product.TickSize));
		}
		// A side value other than B or S leaves the radio group unchecked.
		switch (order.BuySell)
		{
			case 'B':
				uiFields.sideGroup.check(R.id.radioButtonBuy);
				break;
			case 'S':
				uiFields.sideGroup.check(R.id.radioButtonSell);
				break;
		}
		uiFields.qtyInput.setText(String.valueOf(order.Qty));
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
		
		ConditionalOrderFields uiFields = (ConditionalOrderFields) controller;
		uiFields.orderPriceInput.setText(CommonUtilsWrapper.getBidAskPriceFromLong(last, product.DecInPrice, product.TickSize));
		onPriceUpdate(QuoteUtils.getLastPrice(apiProxyWrapper, product), QuoteUtils.getBidPrice(product), QuoteUtils.getAskPrice(product));
		refreshAll();
	}

	@Override
	public boolean onChangeState(boolean oldState)
	{
		// Always reports no state change and never calls the base implementation.
		return false;
	}

	@Override
	public OrderStrategy getTicketDelegate()
	{
		return new StopOrderBuilder(this);
	}
	@Override
	public int getLayoutId()
	{
		return R.layout.fragment_orderticket_change_trailingstop;
	}
	@Override
	public void onResume()
	{
		ConditionalOrderFields uiFields = (ConditionalOrderFields) controller;
		// The panel's price clearing runs before the base onResume.
		uiFields.clearPriceIfNew(false);
		super.onResume();		
	}
	
	@Override
	public void refreshLabel()
	{
		super.refreshLabel();
		ConditionalOrderFields uiFields = (ConditionalOrderFields) controller;
		uiFields.qtyLabel.setText(TextRegistry.getText(this.languageId, TextKey.NEW_QTY));
	}
	
	@Override
	public InputPanel createController()
	{
		return new ConditionalOrderFields(this, InputPanel.Mode.CHANGE);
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
		// Quantity times price in BigDecimal, e.g. quantity 4 at 12.5 gives a value of 50.
		return BigDecimal.valueOf(uiFields.getQty()).multiply(BigDecimal.valueOf(uiFields.getPrice())).toString();
	}
}
