/*
 * Builds and reads the price, quantity, validity and date inputs of an order ticket panel.
 * createView must run before any other method: it looks up every widget under the root view, tags
 * the price and quantity fields with a ViewConfig, wires the step, label, focus and key listeners,
 * and binds the validity and date spinners to validityItems and dateItems. Choosing a validity
 * runs ValidityListener. It rewrites or clears the price field, toggles the price step buttons and
 * the date row, then passes the chosen code to the ticket through setTicketType.
 */
package hk.com.elridex.spmobile.sptraderprohd.orders.ticket.input;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.bsgroup.android.elridex.bssptraderprohd.R;

import hk.com.elridex.spmobile.sptraderprohd.common.KeyboardType;
import hk.com.elridex.spmobile.sptraderprohd.common.NamedValue;
import hk.com.elridex.spmobile.sptraderprohd.common.ViewConfig;
import hk.com.elridex.spmobile.sptraderprohd.field.FieldKind;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextKey;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextRegistry;
import hk.com.elridex.spmobile.sptraderprohd.orders.ticket.OrderTicketFragment;
import hk.com.elridex.spmobile.sptraderprohd.orders.ticket.listeners.DatePickerTouchListener;
import hk.com.elridex.spmobile.sptraderprohd.orders.ticket.listeners.KeypadKeyListener;
import hk.com.elridex.spmobile.sptraderprohd.orders.ticket.listeners.MaxQtyClickListener;
import hk.com.elridex.spmobile.sptraderprohd.orders.ticket.listeners.OrderSubmitClickListener;
import hk.com.elridex.spmobile.sptraderprohd.util.UiHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateFormatUtils;

public class PriceQtyForm extends InputPanel {

	public Spinner validitySpinner;
	public ArrayAdapter<NamedValue<Integer>> validityAdapter;

	/**
	 * Starts empty and is the backing list of validityAdapter. getPrice, getValidityCode and
	 * ValidityListener all index it by spinner position, so its order must match the spinner's
	 * rows.
	 */
	public List<NamedValue<Integer>> validityItems = new ArrayList<>();

	public TextView priceLabel;
	public EditText priceInput;
	public TextView qtyLabel;
	public EditText qtyInput;

	public LinearLayout dateLayout;
	public Spinner dateSpinner;
	public ArrayAdapter<String> dateAdapter;
	/**
	 * Backing list of dateAdapter. createView seeds it with one entry, and the same list is handed
	 * to DatePickerTouchListener.
	 */
	public List<String> dateItems = new ArrayList<>();

	public ImageButton priceAddButton;
	public ImageButton priceMinusButton;
	public ImageButton qtyAddButton;
	public ImageButton qtyMinusButton;

	public PriceQtyForm(OrderTicketFragment ticket, InputPanel.Mode mode) {
		super(ticket, mode);
	}

	@Override
	public void createView(View rootView, LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		validitySpinner = (Spinner) rootView.findViewById(R.id.spinnerOrderValidity);

		View priceInputPanel = rootView.findViewById(R.id.inputViewPrice);

		priceLabel = (TextView) priceInputPanel.findViewById(R.id.textViewName);
		priceInput = (EditText) priceInputPanel.findViewById(R.id.editTextValue);
		// Keeps the system keyboard from opening when the field takes focus. Key events still
		// reach the field through the KeypadKeyListener attached at the end of createView.
		priceInput.setShowSoftInputOnFocus(false);
		
		ViewConfig viewConfig = new ViewConfig(KeyboardType.NUMERIC,
				KeyboardType.NUMERIC, FieldKind.PRICE, ticket);
		priceInput.setTag(viewConfig);
		
		View qtyInputPanel = rootView.findViewById(R.id.inputViewQty);

		qtyLabel = (TextView) qtyInputPanel.findViewById(R.id.textViewName);
		qtyInput = (EditText) qtyInputPanel.findViewById(R.id.editTextValue);
		qtyInput.setShowSoftInputOnFocus(false);
		
		viewConfig = new ViewConfig(KeyboardType.NUMERIC,
				KeyboardType.NUMERIC, FieldKind.QTY, ticket);
		qtyInput.setTag(viewConfig);

		priceAddButton = (ImageButton) priceInputPanel.findViewById(R.id.buttonAdd);
		priceMinusButton = (ImageButton) priceInputPanel.findViewById(R.id.buttonMinus);

		qtyAddButton = (ImageButton) qtyInputPanel.findViewById(R.id.buttonAdd);
		qtyMinusButton = (ImageButton) qtyInputPanel.findViewById(R.id.buttonMinus);

		dateLayout = (LinearLayout) rootView.findViewById(R.id.inputViewDate);
		dateSpinner = (Spinner) dateLayout.findViewById(R.id.spinnerDateInput);

		// Each step button gets a +1 or -1 argument and the field it acts on. The price pair uses
		// OrderSubmitClickListener and the quantity pair uses MaxQtyClickListener.
		priceAddButton.setOnClickListener(new OrderSubmitClickListener(ticket,
				+1, priceInput));
		priceMinusButton.setOnClickListener(new OrderSubmitClickListener(
				ticket, -1, priceInput));
		qtyAddButton.setOnClickListener(new MaxQtyClickListener(ticket, +1,
				qtyInput));
		qtyMinusButton.setOnClickListener(new MaxQtyClickListener(ticket, -1,
				qtyInput));

		priceLabel.setOnClickListener(new SelectOnClickListener(priceInput));
		priceInput.setOnFocusChangeListener(new FocusListener(priceInput));

		qtyLabel.setOnClickListener(new SelectOnClickListener(qtyInput));
		qtyInput.setOnFocusChangeListener(new FocusListener(qtyInput));

		validityAdapter = new ArrayAdapter<NamedValue<Integer>>(
				ticket.getActivity(), android.R.layout.simple_spinner_item,
				validityItems);
		validityAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		validitySpinner.setAdapter(validityAdapter);
		validitySpinner.setOnItemSelectedListener(new ValidityListener(ticket));

		// The formatted text uses a day/month/year pattern and an English locale, so it does not
		// depend on the device language.
		dateItems.add(DateFormatUtils.format(new Date(), "dd/MM/yyyy",
				Locale.ENGLISH));
		dateAdapter = new ArrayAdapter<String>(ticket.getActivity(),
				android.R.layout.simple_spinner_item, dateItems);
		dateSpinner.setAdapter(dateAdapter);

		dateSpinner.setOnTouchListener(new DatePickerTouchListener(ticket,
				dateAdapter, dateItems));

		priceInput.setText("");
		qtyInput.setText("");
		// INVISIBLE rather than GONE keeps the row's space in the layout, so the form does not
		// shift when validity 304 shows it.
		dateLayout.setVisibility(View.INVISIBLE);

		priceInput.setOnKeyListener(new KeypadKeyListener(ticket));
		qtyInput.setOnKeyListener(new KeypadKeyListener(ticket));
	}

	@Override
	public void setOpeningPrice(String text) {
		priceInput.setText(text);
	}

	/**
	 * Only the two price step buttons are toggled; the price field itself stays editable. In NEW
	 * mode, enabling also clears the price text, which removes a label written there by the 305 or
	 * 306 branch. Disabling never clears it.
	 */
	public void setInputEnabled(boolean enabled) {
		priceAddButton.setEnabled(enabled);
		priceMinusButton.setEnabled(enabled);
		
		if (mode == Mode.NEW && enabled)
			priceInput.setText("");
	}

	@Override
	public boolean validate() {

		if (!UiHelper.isValidNumber(priceInput.getText())) {
			UiHelper.showError(
					ticket.getActivity(),
					languageSettings,
					TextRegistry.getText(languageSettings,
							TextKey.ERR_MISSING_PRICE));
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
		return true;
	}

	@Override
	public String getQuantityText() {
		if (dateItems.size() == 0)
			return "";

		return dateItems.get(0);
	}

	@Override
	public void setQuantity(String quantity) {
		qtyInput.setText(quantity);
	}

	/**
	 * Returns 0 without parsing when the selected validity value is 305 or 306. Any exception also
	 * yields 0, for example unparseable text or an index of -1 when nothing is selected.
	 */
	public double getPrice() {
		double price = 0;
		try {
			switch (validityItems
					.get(validitySpinner.getSelectedItemPosition()).getValue()) {
			// AO and market orders carry no price
			case 305:
			case 306:
				break;

			default:
				price = UiHelper.parsePrice(priceInput.getText().toString());
			}
		} catch (Exception e) {
			// do nothing
		}
		return price;
	}

	/**
	 * Examples: "" gives 0 and "25" gives 25. "2.5", or a value past the int range, throws
	 * NumberFormatException and falls back to 0.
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

	/**
	 * Unlike getPrice, this has no guard. If the spinner has no selection, the position is -1 and
	 * the list lookup throws, so a selection must exist first.
	 */
	public int getValidityCode() {
		return validityItems.get(validitySpinner.getSelectedItemPosition())
				.getValue();
	}

	public class ValidityListener implements AdapterView.OnItemSelectedListener {

		private OrderTicketFragment callback;

		public ValidityListener(OrderTicketFragment callback) {
			this.callback = callback;
		}

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position,
				long id) {
			// The position comes straight from the spinner, so it indexes the same list the
			// adapter shows. For example, position 2 reads validityItems.get(2).getValue() and
			// runs its branch.
			NamedValue<Integer> item = validityItems.get(position);
			switch (item.getValue()) {
			// AO order: price field shows the AO label
			case 305:
				priceInput.setText(TextRegistry.getText(languageSettings,
						TextKey.AO));
				// The label text is written first, and setInputEnabled(false) never clears it, so
				// the label stays in the price field.
				setInputEnabled(false);
				break;
			// market order: price field shows the market label
			case 306:
				priceInput.setText(TextRegistry.getText(languageSettings,
						TextKey.MARKET));
				setInputEnabled(false);
				break;
			// validity that needs a date
			case 304:
				// Enabling here clears the price field in NEW mode before the date row is shown.
				setInputEnabled(true);
				dateLayout.setVisibility(View.VISIBLE);
				break;
			default:
				setInputEnabled(true);
				dateLayout.setVisibility(View.INVISIBLE);
			}
			// Runs for every branch, after the form's widgets have been updated.
			callback.setTicketType(item.getValue());
		}

		/**
		 * Leaves the form and the ticket type as they were.
		 */
		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}

	}
}
