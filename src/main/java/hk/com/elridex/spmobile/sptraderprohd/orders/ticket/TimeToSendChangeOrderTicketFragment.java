/*
 * Edits a pending scheduled order. bindOrder copies the order's price, quantity and send time into
 * a NormalOrderFields panel created in change mode. createView attaches a ChangeTextWatcher to the
 * price and quantity inputs and picker touch listeners to the date and time spinners. Live quotes
 * arrive through onProductPrice, which writes the quoted price, recolours the price input through
 * onPriceUpdate and refreshes the ticket. Every method reaches the inputs by casting the inherited
 * controller to NormalOrderFields, so createController must keep returning that type, and
 * ScheduledStrategy turns the fields into an order.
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
import hk.com.elridex.spmobile.sptraderprohd.localization.TextKey;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextRegistry;
import hk.com.elridex.spmobile.sptraderprohd.orders.ticket.builder.OrderStrategy;
import hk.com.elridex.spmobile.sptraderprohd.orders.ticket.builder.ScheduledStrategy;
import hk.com.elridex.spmobile.sptraderprohd.orders.ticket.input.InputPanel;
import hk.com.elridex.spmobile.sptraderprohd.orders.ticket.input.NormalOrderFields;
import hk.com.elridex.spmobile.sptraderprohd.util.QuoteUtils;
import hk.com.elridex.spmobile.sptraderprohd.util.UiHelper;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.lang3.time.DateFormatUtils;

public class TimeToSendChangeOrderTicketFragment extends OrderChangeFragment
{
	@Override
	public void onPriceUpdate(double last, double bid, double ask)
	{
		super.onPriceUpdate(last, bid, ask);
		NormalOrderFields uiFields = (NormalOrderFields) controller;
		// The price input is recoloured against the current bid and ask on every price update.
		UiHelper.colorByRange(uiFields.priceInput, bid, ask);
	}

	@Override
	public void createView(View view, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		NormalOrderFields uiFields = (NormalOrderFields) controller;
		uiFields.priceInput.addTextChangedListener(new ChangeTextWatcher());
		uiFields.qtyInput.addTextChangedListener(new ChangeTextWatcher());

		uiFields.dateSpinner.setOnTouchListener(new DatePickerTouchListener(this, uiFields.dateAdapter, uiFields.dateOptions));
		uiFields.timeSpinner.setOnTouchListener(new TimePickerTouchListener(this, uiFields.timeAdapter, uiFields.timeOptions));
	}

	@Override
	protected void bindOrder(SPApiOrder order)
	{
		NormalOrderFields uiFields = (NormalOrderFields) controller;
		// The product may be absent from the cache, so the price is formatted from the order's
		// decimals alone when it is null and with the product's tick size as well when it is
		// found.
		TProduct product = apiProxyWrapper.getApiProxy().getProductCache().getProduct(this.productCode, false);
		if (product == null)
		{
			uiFields.priceInput.setText(CommonUtilsWrapper.getPriceStr(order.Price, order.DecInPrice));
		}
		else
		{
			uiFields.priceInput.setText(CommonUtilsWrapper.getPriceStrWithBase(order.Price, order.DecInPrice, product.TickSize));
		}
		uiFields.qtyInput.setText(String.valueOf(order.Qty));

		// SchedTime is in seconds
		uiFields.dateOptions.clear();
		// Each spinner list is cleared and refilled with a single entry, so it offers only the
		// order's own date and time. The long literal makes the millisecond product a long, e.g.
		// 90 seconds gives 90000 ms, which is then formatted in the default time zone.
		uiFields.dateOptions.add(DateFormatUtils.format(new Date(order.SchedTime * 1000L), "dd/MM/yyyy", Locale.ENGLISH));
		uiFields.dateAdapter.notifyDataSetChanged();
		uiFields.timeOptions.clear();
		uiFields.timeOptions.add(DateFormatUtils.format(new Date(order.SchedTime * 1000L), "HH:mm", Locale.ENGLISH));
		uiFields.timeAdapter.notifyDataSetChanged();
	}

	@Override
	public void onProductPrice(TProduct product, double last)
	{
		// While the changing flag is set the quote is ignored, so it does not overwrite the price
		// input.
		if (changing == true)
		{
			return;
		}
		NormalOrderFields uiFields = (NormalOrderFields) controller;
		// The quote goes into the price input through setFocusedText, with no price-editable
		// check, unlike the trailing-stop tickets.
		setFocusedText(CommonUtilsWrapper.getBidAskPriceFromLong(last, product.DecInPrice, product.TickSize), uiFields.priceInput);
		onPriceUpdate(QuoteUtils.getLastPrice(apiProxyWrapper, product), QuoteUtils.getBidPrice(product), QuoteUtils.getAskPrice(product));
		refreshAll();
	}

	@Override
	public boolean onChangeState(boolean oldState)
	{
		// Always reports no state change and does not call the base implementation.
		return false;
	}

	@Override
	public OrderStrategy getTicketDelegate()
	{
		return new ScheduledStrategy(this);
	}

	@Override
	public int getLayoutId()
	{
		return R.layout.fragment_orderticket_change_time_to_send;
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	public void refreshLabel()
	{
		super.refreshLabel();
		NormalOrderFields uiFields = (NormalOrderFields) controller;
		uiFields.priceLabel.setText(TextRegistry.getText(this.languageId, TextKey.NEW_PRICE));
		uiFields.qtyLabel.setText(TextRegistry.getText(this.languageId, TextKey.NEW_QTY));
	}

	@Override
	public InputPanel createController()
	{
		return new NormalOrderFields(this, InputPanel.Mode.CHANGE);
	}

	@Override
	public int getDefaultLayoutId()
	{
		return 207;
	}

	@Override
	public String getConsiderationValue()
	{
		NormalOrderFields uiFields = (NormalOrderFields) controller;
		// Quantity times price computed in BigDecimal, e.g. quantity 3 at 25.5 gives a value of
		// 76.5. BigDecimal.valueOf uses the short decimal form of a double rather than its full
		// binary expansion.
		return BigDecimal.valueOf(uiFields.getQty()).multiply(BigDecimal.valueOf(uiFields.getPrice())).toString();
	}
}
