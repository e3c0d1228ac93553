/*
 * Builds and reads a panel with profit price, stop-loss price, loss tolerance and quantity fields
 * plus a buy/sell choice. createView must run before any other method. It looks up each widget
 * under the root view, tags every field with a ViewConfig, blocks the system keyboard, wires
 * label, focus and key listeners, and sets the localized texts. validate checks the fields in a
 * fixed order and stops at the first problem. The getters parse each field and fall back to zero
 * on any failure. Nothing in this class reads the buy/sell selection.
 */
package hk.com.elridex.spmobile.sptraderprohd.orders.ticket.input;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bsgroup.android.elridex.bssptraderprohd.R;

import hk.com.elridex.spmobile.sptraderprohd.common.KeyboardType;
import hk.com.elridex.spmobile.sptraderprohd.common.ViewConfig;
import hk.com.elridex.spmobile.sptraderprohd.field.FieldKind;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextKey;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextRegistry;
import hk.com.elridex.spmobile.sptraderprohd.orders.ticket.OrderTicketFragment;
import hk.com.elridex.spmobile.sptraderprohd.orders.ticket.listeners.KeypadKeyListener;
import hk.com.elridex.spmobile.sptraderprohd.util.UiHelper;

import org.apache.commons.lang3.StringUtils;

public class StopOrderForm extends InputPanel {

	public TextView profitLabel;
	public EditText profitInput;
	
	public TextView tolerLabel;
	public EditText tolerInput;
	
	public TextView stopLossLabel;
	public EditText stopLossInput;
	
	public TextView qtyLabel;
	public EditText qtyInput;
	
	public RadioGroup sideGroup;
	public RadioButton buyButton;
	public RadioButton sellButton;
	
	
	public StopOrderForm(OrderTicketFragment ticket, InputPanel.Mode mode) {
		super(ticket, mode);
	}

	@Override
	public void createView(View rootView, LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {

		View profitPricePanel =rootView.findViewById(R.id.inputViewStopProfitPrice);
		profitLabel = (TextView) profitPricePanel.findViewById(R.id.textViewName);
		profitInput = (EditText) profitPricePanel.findViewById(R.id.editTextValue);
		// Stops the system keyboard from opening on focus. Input arrives through the
		// KeypadKeyListener attached further down.
		profitInput.setShowSoftInputOnFocus(false);
		
		ViewConfig viewConfig = new ViewConfig(KeyboardType.NUMERIC,
				KeyboardType.NUMERIC, FieldKind.PRICE, ticket);
		profitInput.setTag(viewConfig);
		
		View stopLossPanel = rootView.findViewById(R.id.inputViewStopLossPrice);
		stopLossLabel = (TextView) stopLossPanel.findViewById(R.id.textViewName);
		stopLossInput = (EditText) stopLossPanel.findViewById(R.id.editTextValue);
		stopLossInput.setShowSoftInputOnFocus(false);
		viewConfig = new ViewConfig(KeyboardType.NUMERIC,
				KeyboardType.NUMERIC, FieldKind.PRICE, ticket);
		stopLossInput.setTag(viewConfig);

		View tolerPanel = rootView.findViewById(R.id.inputViewStopToler);
		tolerLabel = (TextView) tolerPanel.findViewById(R.id.textViewName);
		tolerInput = (EditText) tolerPanel.findViewById(R.id.editTextValue);
		tolerInput.setShowSoftInputOnFocus(false);
		// Unlike the other fields, tolerance uses KeyboardType.STEP first, FieldKind.TICK_SIZE,
		// and the six-argument ViewConfig constructor with flags true and false.
		viewConfig = new ViewConfig(KeyboardType.STEP,
				KeyboardType.NUMERIC, FieldKind.TICK_SIZE, ticket, true, false);
		tolerInput.setTag(viewConfig);
		
		View qtyPanel = rootView.findViewById(R.id.inputViewQty);

		qtyLabel = (TextView) qtyPanel.findViewById(R.id.textViewName);
		qtyInput = (EditText) qtyPanel.findViewById(R.id.editTextValue);
		qtyInput.setShowSoftInputOnFocus(false);
		
		viewConfig = new ViewConfig(KeyboardType.NUMERIC,
				KeyboardType.NUMERIC, FieldKind.QTY, ticket);
		qtyInput.setTag(viewConfig);
		
		View sidePanel =rootView.findViewById(R.id.inputViewOrderSide);
		// No listener is attached to the side group here, so its checked button is only set up,
		// not read.
		sideGroup = (RadioGroup) sidePanel.findViewById(R.id.radioGroupOrderSide);
		buyButton =  (RadioButton) sidePanel.findViewById(R.id.radioButtonBuy);
		sellButton =  (RadioButton) sidePanel.findViewById(R.id.radioButtonSell);
		
		// Tapping each label hands its own field to SelectOnClickListener; the quantity label is
		// wired the same way below.
		profitLabel.setOnClickListener(new SelectOnClickListener(profitInput));
		tolerLabel.setOnClickListener(new SelectOnClickListener(tolerInput));
		stopLossLabel.setOnClickListener(new SelectOnClickListener(stopLossInput));
		
		profitInput.setOnFocusChangeListener(new FocusListener(profitInput));
		tolerInput.setOnFocusChangeListener(new FocusListener(tolerInput));
		stopLossInput.setOnFocusChangeListener(new FocusListener(stopLossInput));

		qtyLabel.setOnClickListener(new SelectOnClickListener(qtyInput));
		qtyInput.setOnFocusChangeListener(new FocusListener(qtyInput));
		
		// All four fields start blank, so validate fails until profit price, quantity, stop loss
		// and tolerance are filled in.
		profitInput.setText("");
		tolerInput.setText("");
		stopLossInput.setText("");
		qtyInput.setText("");
 
		profitInput.setOnKeyListener(new KeypadKeyListener(ticket));
		tolerInput.setOnKeyListener(new KeypadKeyListener(ticket));
		stopLossInput.setOnKeyListener(new KeypadKeyListener(ticket));
		qtyInput.setOnKeyListener(new KeypadKeyListener(ticket));
		
		//localization
		buyButton.setText(TextRegistry.getText(languageSettings, TextKey.BUY));
		sellButton.setText(TextRegistry.getText(languageSettings, TextKey.SELL));
		// setTextSize with a single float argument uses scaled pixels, so the size follows the
		// user's font scale.
		buyButton.setTextSize(12);
		sellButton.setTextSize(12);
		
		profitLabel.setText(TextRegistry.getText(languageSettings, TextKey.PROFIT_PRICE));
		stopLossLabel.setText(TextRegistry.getText(languageSettings, TextKey.STOPLOSS_PRICE));
		tolerLabel.setText(TextRegistry.getText(languageSettings, TextKey.LOSS_TOLER));
		
	}

	@Override
	public void setOpeningPrice(String text) {
		// The opening price goes into the profit field, which setInputEnabled may later clear.
		profitInput.setText(text);
	}

	/**
	 * Only the profit field is affected, and only when mode is NEW and enabled is true. Passing
	 * false does nothing, since this form has no step buttons to toggle.
	 */
	public void setInputEnabled(boolean enabled) {
		if (mode == Mode.NEW && enabled)
			profitInput.setText("");
	}

	@Override
	public boolean validate() {
		
		if (!UiHelper.isValidNumber(profitInput.getText())) {
			UiHelper.showError(
					ticket.getActivity(),
					languageSettings,
					TextRegistry.getText(languageSettings,
							TextKey.ERR_MISSING_PROFIT_PRICE));
			return false;
		} 
		if (StringUtils.isEmpty(qtyInput.getText())) {
			UiHelper.showError(
					ticket.getActivity(),
					languageSettings,
					TextRegistry.getText(languageSettings,
							TextKey.ERR_MISSING_QTY));
			return false;
		}
		
		if (!UiHelper.isValidNumber(stopLossInput.getText())) {
			UiHelper.showError(
					ticket.getActivity(),
					languageSettings,
					TextRegistry.getText(languageSettings,
							TextKey.ERR_MISSING_STOPLOSS_PRICE));
			return false;
		} 
		
		if (StringUtils.isEmpty(tolerInput.getText())) {
			UiHelper.showError(
					ticket.getActivity(),
					languageSettings,
					TextRegistry.getText(languageSettings,
							TextKey.ERR_MISSING_LOSS_TOLER));
			return false;
		} 

		return true;
	}

	@Override
	public String getQuantityText() {
		return null;
	}

	@Override
	public void setQuantity(String qty) {
		qtyInput.setText(qty);
	}

	/**
	 * Returns 0 if parsePrice throws for the field's text.
	 */
	public double getProfitPrice() {
		double price = 0;
		try {
			price = UiHelper.parsePrice(profitInput.getText().toString());
		} catch (Exception e) {
			// do nothing
		}
		return price;
	}
	
	public double getTolerance() {
		double price = 0;
		try {
			// Tolerance is read with the same price parser as the two price fields.
			price = UiHelper.parsePrice(tolerInput.getText().toString());
		} catch (Exception e) {
			// do nothing
		}
		return price;
	}

	public double getStopLossPrice() {
		double price = 0;
		try {
			price = UiHelper.parsePrice(stopLossInput.getText().toString());
		} catch (Exception e) {
			// do nothing
		}
		return price;
	}
	
	/**
	 * validate only requires non-empty text. Text that passes it but does not parse as an int,
	 * such as "1.5", still returns 0 here.
	 */
	public int getQty() {
		int qty = 0;
		try {
			String qtyText = qtyInput.getText().toString();
			if (StringUtils.isEmpty(qtyText)) {
				qty = 0;
			} else {
				qty = Integer.valueOf(qtyText);
			}
		} catch (Exception e) {
			// do nothing
		}
		return qty;
	}

}
