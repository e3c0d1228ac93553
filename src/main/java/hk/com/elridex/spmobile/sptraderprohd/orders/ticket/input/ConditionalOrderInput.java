/*
 * Builds and reads the input panel for a conditional order ticket. createView wires the price,
 * trigger price and quantity fields to a numeric keypad in place of the soft keyboard, and fills
 * the trigger-type and date spinners, while the validity spinner is bound by reference to
 * validityItems. Choosing a validity runs ValidityItemListener, which switches the date row and
 * the price text and then passes the new type to the ticket. validate checks the fields before the
 * getters turn their text into numbers, and each getter falls back to 0 when the text cannot be
 * read.
 */
package hk.com.elridex.spmobile.sptraderprohd.orders.ticket.input;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.bsgroup.android.elridex.bssptraderprohd.R;

import hk.com.elridex.spmobile.sptraderprohd.common.NamedValue;
import hk.com.elridex.spmobile.sptraderprohd.common.ViewConfig;
import hk.com.elridex.spmobile.sptraderprohd.common.adapter.SpinnerTextAdapter;
import hk.com.elridex.spmobile.sptraderprohd.field.FieldKind;
import hk.com.elridex.spmobile.sptraderprohd.common.KeyboardType;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextKey;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextRegistry;
import hk.com.elridex.spmobile.sptraderprohd.orders.ticket.OrderTicketFragment;
import hk.com.elridex.spmobile.sptraderprohd.orders.ticket.listeners.DatePickerTouchListener;
import hk.com.elridex.spmobile.sptraderprohd.orders.ticket.listeners.KeypadKeyListener;
import hk.com.elridex.spmobile.sptraderprohd.util.UiHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateFormatUtils;

public class ConditionalOrderInput extends InputPanel {
	/**
	 * Each adapter is built over the same list object, so a spinner position indexes straight into
	 * these lists in getValidity, getTriggerType and ValidityItemListener.
	 */
	public List<NamedValue<Character>> triggerItems = new ArrayList<NamedValue<Character>>();
	/**
	 * createView never adds to this list, so the validity spinner shows only the entries placed
	 * here before or after the adapter is built.
	 */
	public List<NamedValue<Integer>> validityItems = new ArrayList<NamedValue<Integer>>();
	public List<String> dateItems = new ArrayList<String>();

	public EditText priceInput;
	public TextView priceLabel;
	public TextView triggerPriceLabel;
	public EditText triggerPriceInput;
	public EditText qtyInput;
	public TextView qtyLabel;
	public Spinner triggerTypeSpinner;
	public ArrayAdapter<NamedValue<Character>> triggerTypeAdapter;
	public Spinner validitySpinner;
	public ArrayAdapter<NamedValue<Integer>> validityAdapter;
	public LinearLayout dateLayout;
	public Spinner dateSpinner;
	public ArrayAdapter<String> dateAdapter;

	public ConditionalOrderInput(OrderTicketFragment ticket, Mode mode) {
		super(ticket, mode);
	}

	@Override
	public void createView(View root, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		validitySpinner = root.findViewById(R.id.spinnerOrderValidity);
		triggerTypeSpinner = root.findViewById(R.id.spinnerTriggerType);

		View priceView = root.findViewById(R.id.inputViewOrderPrice);
		priceLabel = priceView.findViewById(R.id.textViewName);
		priceInput = priceView.findViewById(R.id.editTextValue);
		// Each price and quantity field is tagged with a ViewConfig that names numeric keyboards
		// and its field kind, and it gets its own KeypadKeyListener further down.
		priceInput.setShowSoftInputOnFocus(false);
		ViewConfig priceViewConfig = new ViewConfig(KeyboardType.NUMERIC, KeyboardType.NUMERIC, FieldKind.PRICE, this.ticket);
		priceInput.setTag(priceViewConfig);

		View triggerPriceView = root.findViewById(R.id.inputViewTriggerPrice);
		triggerPriceLabel = triggerPriceView.findViewById(R.id.textViewName);
		triggerPriceInput = triggerPriceView.findViewById(R.id.editTextValue);
		triggerPriceInput.setShowSoftInputOnFocus(false);
		ViewConfig triggerPriceViewConfig = new ViewConfig(KeyboardType.NUMERIC, KeyboardType.NUMERIC, FieldKind.PRICE, this.ticket);
		triggerPriceInput.setTag(triggerPriceViewConfig);

		View qtyView = root.findViewById(R.id.inputViewQty);
		qtyLabel = qtyView.findViewById(R.id.textViewName);
		qtyInput = qtyView.findViewById(R.id.editTextValue);
		qtyInput.setShowSoftInputOnFocus(false); // Disable showing soft keyboard
		ViewConfig qtyViewConfig = new ViewConfig(KeyboardType.NUMERIC, KeyboardType.NUMERIC, FieldKind.QTY, this.ticket);
		qtyInput.setTag(qtyViewConfig);

		dateLayout = root.findViewById(R.id.inputViewDate);
		dateSpinner = dateLayout.findViewById(R.id.spinnerDateInput);

		// Each label's click listener and each field's focus listener are built for the same
		// EditText, so tapping a label acts on its field.
		priceLabel.setOnClickListener(new SelectOnClickListener(priceInput));
		triggerPriceLabel.setOnClickListener(new SelectOnClickListener(triggerPriceInput));
		priceInput.setOnFocusChangeListener(new FocusListener(priceInput));
		triggerPriceInput.setOnFocusChangeListener(new FocusListener(triggerPriceInput));

		qtyLabel.setOnClickListener(new SelectOnClickListener(qtyInput));
		qtyInput.setOnFocusChangeListener(new FocusListener(qtyInput));

		validityAdapter = new ArrayAdapter<NamedValue<Integer>>(ticket.getActivity(), android.R.layout.simple_spinner_item, validityItems);
		validityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		validitySpinner.setAdapter(validityAdapter);
		validitySpinner.setOnItemSelectedListener(new ValidityItemListener(ticket));

		// The date spinner starts with one entry, today formatted as day/month/year with a
		// four-digit year, and DatePickerTouchListener receives the same list and adapter.
		dateItems.add(DateFormatUtils.format(new Date(), "dd/MM/yyyy", Locale.ENGLISH));
		dateAdapter = new SpinnerTextAdapter(ticket.getActivity(), android.R.layout.simple_spinner_item, dateItems, 14);
		dateSpinner.setAdapter(dateAdapter);
		dateSpinner.setOnTouchListener(new DatePickerTouchListener(ticket, dateAdapter, dateItems));

		// The order sets the mapping: position 0 returns 'U' from getTriggerType and position 1
		// returns 'D'.
		triggerItems.add(new NamedValue<Character>(TextRegistry.getText(languageSettings, TextKey.TRIGGER_UP), 'U'));
		triggerItems.add(new NamedValue<Character>(TextRegistry.getText(languageSettings, TextKey.TRIGGER_DOWN), 'D'));
		triggerTypeAdapter = new ArrayAdapter<NamedValue<Character>>(ticket.getActivity(), android.R.layout.simple_spinner_item, triggerItems);
		triggerTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		triggerTypeSpinner.setAdapter(triggerTypeAdapter);

		// Fields start blank and the date row starts invisible, which keeps its layout space; only
		// validity 304 makes it visible.
		priceInput.setText("");
		triggerPriceInput.setText("");
		qtyInput.setText("");
		dateLayout.setVisibility(View.INVISIBLE);

		priceInput.setOnKeyListener(new KeypadKeyListener(ticket));
		triggerPriceInput.setOnKeyListener(new KeypadKeyListener(ticket));
		qtyInput.setOnKeyListener(new KeypadKeyListener(ticket));
	}

	@Override
	public void setOpeningPrice(String openingPrice) {
		priceInput.setText(openingPrice);
	}

	/**
	 * Blanks the price only when the panel is in NEW mode and editable is true; with false, or in
	 * any other mode, the current text stays.
	 */
	public void clearPriceForNewOrder(boolean editable) {
		if (mode == Mode.NEW && editable) {
			priceInput.setText("");
		}
	}

	@Override
	public boolean validate() {
		// Checks run in the order price, quantity, trigger price, and the first failure shows one
		// error and returns false, so each call shows at most one message. Quantity is only
		// checked for emptiness.
		if (!UiHelper.isValidNumber(priceInput.getText())) {
			UiHelper.showError(ticket.getActivity(), languageSettings, TextRegistry.getText(languageSettings, TextKey.ERR_MISSING_ORDER_PRICE));
			return false;
		}
		else if (StringUtils.isEmpty(qtyInput.getText())) {
			UiHelper.showError(ticket.getActivity(), languageSettings, TextRegistry.getText(languageSettings, TextKey.ERR_MISSING_QTY));
			return false;
		}
		else if (!UiHelper.isValidNumber(triggerPriceInput.getText())) {
			UiHelper.showError(ticket.getActivity(), languageSettings, TextRegistry.getText(languageSettings, TextKey.ERR_MISSING_TRIGGER_PRICE));
			return false;
		}
		return true;
	}

	@Override
	public String getQuantityText() {
		if (dateItems.size() == 0) {
			return "";
		}

		return dateItems.get(0);
	}

	@Override
	public void setQuantity(String qty) {
		qtyInput.setText(qty);
	}

	public class ValidityItemListener implements AdapterView.OnItemSelectedListener {
		private OrderTicketFragment host;
		public ValidityItemListener(OrderTicketFragment host) {
			this.host = host;
		}

		@Override
		public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
			// pos indexes validityItems directly, which holds because the adapter was built over
			// that same list.
			NamedValue<Integer> validityType = validityItems.get(pos);

			// 304 shows the date input; 305 and 306 put a fixed text into the price field
			switch (validityType.getValue()) {
				case 304:
					// The default branch hides the date row again when another value is chosen
					// after 304, while 305 and 306 leave its visibility as it was.
					clearPriceForNewOrder(true);
					dateLayout.setVisibility(View.VISIBLE);
					break;
				case 305:
					priceInput.setText(TextRegistry.getText(languageSettings, TextKey.AO));
					// Passing false means the text set just above stays, even for a new order.
					clearPriceForNewOrder(false);
					break;
				case 306:
					priceInput.setText(TextRegistry.getText(languageSettings, TextKey.MARKET));
					clearPriceForNewOrder(false);
					break;
				default:
					clearPriceForNewOrder(true);
					dateLayout.setVisibility(View.INVISIBLE);
					break;
			}

			// The ticket is told the new type after the panel is updated, for every selection
			// including the default case.
			host.setTicketType(validityType.getValue());
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}

	/**
	 * Any exception from reading or parsing the text yields 0, so a failed parse and a real zero
	 * price both return 0.
	 */
	public double getPrice() {
		try {
			return UiHelper.parsePrice(priceInput.getText().toString());
		}
		catch (Exception e) {
			return 0;
		}
	}

	public double getTriggerPrice() {
		try {
			return UiHelper.parsePrice(triggerPriceInput.getText().toString());
		}
		catch (Exception e) {
			return 0;
		}
	}

	/**
	 * Empty text returns 0. Otherwise Integer.valueOf turns "12" into 12, while "1.5", or
	 * "3000000000" which is beyond Integer.MAX_VALUE, throws NumberFormatException and also yields
	 * 0.
	 */
	public int getQty() {
		try {
			String qtyText = qtyInput.getText().toString();
			if (StringUtils.isEmpty(qtyText)) {
				return 0;
			}
			return Integer.valueOf(qtyText);
		}
		catch (Exception e) {
			return 0;
		}
	}

	/**
	 * Reads the spinner's selected position and looks it up in the backing list instead of asking
	 * the spinner for its item.
	 */
	public int getValidity() {
		return validityItems.get(validitySpinner.getSelectedItemPosition()).getValue();
	}

	public char getTriggerType() {
		return triggerItems.get(triggerTypeSpinner.getSelectedItemPosition()).getValue();
	}
}
