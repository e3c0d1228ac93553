/*
 * Builds and drives the stop-loss order entry panel. createView binds the stop price, loss
 * tolerance, order price, quantity, side, stop-market and validity widgets and wires their
 * listeners, and the getters read the typed values back for the owning ticket. updateOrderPrice
 * derives the order price from the stop price and loss tolerance, and the validity listener calls
 * it after each selection. toggleStopMarket switches between a priced form and a market form by
 * rewriting the price text and disabling the tolerance field. Every method other than the
 * constructor dereferences views bound in createView, so createView must run first.
 */
package hk.com.elridex.spmobile.sptraderprohd.orders.ticket.input;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.bsgroup.android.elridex.bssptraderprohd.R;

import hk.com.elridex.pojo.price.TProduct;
import hk.com.elridex.spapi.CommonUtilsWrapper;
import hk.com.elridex.spmobile.sptraderprohd.field.FieldKind;
import hk.com.elridex.spmobile.sptraderprohd.common.KeyboardType;
import hk.com.elridex.spmobile.sptraderprohd.common.NamedValue;
import hk.com.elridex.spmobile.sptraderprohd.common.ViewConfig;
import hk.com.elridex.spmobile.sptraderprohd.common.adapter.SpinnerTextAdapter;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextKey;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextRegistry;
import hk.com.elridex.spmobile.sptraderprohd.util.UiHelper;
import hk.com.elridex.spmobile.sptraderprohd.orders.ticket.OrderTicketFragment;
import hk.com.elridex.spmobile.sptraderprohd.orders.ticket.listeners.DatePickerTouchListener;
import hk.com.elridex.spmobile.sptraderprohd.orders.ticket.listeners.KeypadKeyListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateFormatUtils;

public class StopLossInput extends InputPanel {

    //-------------------------------------------------------------------------
//	member variables
//-------------------------------------------------------------------------
    public List<NamedValue<Integer>> validityItems = new ArrayList<NamedValue<Integer>>();
    /**
     * Backed directly by validityItems, so entries in that list are what the validity spinner
     * shows. ValidityListener and getValidityValue index the same list by spinner position.
     */
    public ArrayAdapter<NamedValue<Integer>> validityAdapter;
    public Spinner validitySpinner;
    public TextView qtyNameView;
    public EditText qtyInput;
    public RadioGroup sideGroup;
    public RadioButton buyButton;
    public RadioButton sellButton;
    public TextView stopPriceNameView;
    public EditText stopPriceInput;
    public TextView lossTolNameView;
    public EditText lossTolInput;
    public View lossTolerancePanel;
    public TextView priceNameView;
    public EditText priceInput;
    /**
     * Dates offered by the date spinner. createView seeds it with one entry for the current day,
     * and the date picker touch listener is handed this same list and its adapter.
     */
    public List<String> dateItems = new ArrayList<String>();
    public ArrayAdapter<String> dateAdapter;
    public LinearLayout dateLayout;
    public Spinner dateSpinner;
    public CheckBox stopMarketCheck;
    /**
     * Kept in a field so that toggleStopMarket can put the tolerance field's tag back after
     * clearing it for stop-market orders.
     */
    private ViewConfig lossTolConfig;
    /**
     * One keypad listener instance shared by all four numeric fields.
     */
    private KeypadKeyListener keyListener;

    //-------------------------------------------------------------------------
//	constructor
//-------------------------------------------------------------------------
    public StopLossInput(OrderTicketFragment ticket, Mode mode) {
        super(ticket, mode);
    }

    @Override
    public void createView(View view, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Lookups on a sub-view search only inside that included block. This matters because
        // several blocks reuse the same child ids, such as textViewName and editTextValue.
        validitySpinner = (Spinner) view.findViewById(R.id.spinnerOrderValidity);

        View priceView = view.findViewById(R.id.inputViewOrderPrice);
        priceNameView = (TextView) priceView.findViewById(R.id.textViewName);
        priceInput = (EditText) priceView.findViewById(R.id.editTextValue);
        // The order price label is greyed from the start. The field's text is also written by
        // updateOrderPrice and by the validity and stop-market handlers.
        priceNameView.setTextColor(Color.GRAY);

        View lossTolView = view.findViewById(R.id.inputViewStopLossToler);
        lossTolerancePanel = lossTolView.findViewById(R.id.inputView);
        lossTolNameView = (TextView) lossTolView.findViewById(R.id.textViewName);
        lossTolInput = (EditText) lossTolView.findViewById(R.id.editTextValue);
        // The system soft keyboard is suppressed on focus. The ViewConfig tag carries this field's
        // keyboard types (STEP and NUMERIC) and the TICK_SIZE field kind.
        lossTolInput.setShowSoftInputOnFocus(false);
        lossTolConfig = new ViewConfig(KeyboardType.STEP, KeyboardType.NUMERIC,
                FieldKind.TICK_SIZE, ticket, true, false);
        lossTolInput.setTag(lossTolConfig);

        View stopPriceView = view.findViewById(R.id.inputViewStopLossPrice);
        stopPriceNameView = (TextView) stopPriceView.findViewById(R.id.textViewName);
        stopPriceInput = (EditText) stopPriceView.findViewById(R.id.editTextValue);
        stopPriceInput.setShowSoftInputOnFocus(false);
        // Stop price and quantity get NUMERIC-only configs. The local is reused because each tag
        // holds its own reference to the object.
        ViewConfig vc = new ViewConfig(KeyboardType.NUMERIC, KeyboardType.NUMERIC, FieldKind.PRICE, ticket);
        stopPriceInput.setTag(vc);

        View qtyView = view.findViewById(R.id.inputViewQty);
        qtyNameView = (TextView) qtyView.findViewById(R.id.textViewName);
        qtyInput = (EditText) qtyView.findViewById(R.id.editTextValue);
        qtyInput.setShowSoftInputOnFocus(false);
        vc = new ViewConfig(KeyboardType.NUMERIC, KeyboardType.NUMERIC,
                FieldKind.QTY, ticket);
        qtyInput.setTag(vc);

        View stopMarketView = view.findViewById(R.id.inputViewStopMarket);
        stopMarketCheck = (CheckBox) stopMarketView.findViewById(R.id.checkBoxInput);

        dateLayout = (LinearLayout) view.findViewById(R.id.inputViewDate);
        dateSpinner = (Spinner) dateLayout.findViewById(R.id.spinnerDateInput);

        View sideView = view.findViewById(R.id.inputViewOrderSide);
        sideGroup = (RadioGroup) sideView.findViewById(R.id.radioGroupOrderSide);
        buyButton = (RadioButton) sideView.findViewById(R.id.radioButtonBuy);
        sellButton = (RadioButton) sideView.findViewById(R.id.radioButtonSell);

        // Tapping a label selects its input. The price field gets a focus listener but its label
        // gets no click listener.
        stopPriceNameView.setOnClickListener(new SelectOnClickListener(stopPriceInput));
        lossTolNameView.setOnClickListener(new SelectOnClickListener(lossTolInput));
        stopPriceInput.setOnFocusChangeListener(new FocusListener(stopPriceInput));
        lossTolInput.setOnFocusChangeListener(new FocusListener(lossTolInput));
        priceInput.setOnFocusChangeListener(new FocusListener(priceInput));

        qtyNameView.setOnClickListener(new SelectOnClickListener(qtyInput));
        qtyInput.setOnFocusChangeListener(new FocusListener(qtyInput));

        validityAdapter = new ArrayAdapter<NamedValue<Integer>>(ticket.getActivity(),
                android.R.layout.simple_spinner_item, validityItems);
        validityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        validitySpinner.setAdapter(validityAdapter);
        validitySpinner.setOnItemSelectedListener(new ValidityListener(ticket));

        // Seeds the date list with today's date as day/month/year in English, so the spinner shows
        // one entry before the user picks another.
        dateItems.add(DateFormatUtils.format(new Date(), "dd/MM/yyyy", Locale.ENGLISH));
        dateAdapter = new SpinnerTextAdapter(ticket.getActivity(), android.R.layout.simple_spinner_item, dateItems, 14);
        dateSpinner.setAdapter(dateAdapter);
        dateSpinner.setOnTouchListener(new DatePickerTouchListener(ticket, dateAdapter, dateItems));

        // All inputs start blank each time the view is created.
        priceInput.setText("");
        stopPriceInput.setText("");
        lossTolInput.setText("");
        qtyInput.setText("");

        // INVISIBLE, unlike GONE, keeps the date row's space in the layout. The row is made
        // visible only when validity value 304 is chosen.
        dateLayout.setVisibility(View.INVISIBLE);

        keyListener = new KeypadKeyListener(ticket);

        priceInput.setOnKeyListener(keyListener);
        stopPriceInput.setOnKeyListener(keyListener);
        lossTolInput.setOnKeyListener(keyListener);
        qtyInput.setOnKeyListener(keyListener);

        // Side button captions come from the localized text registry for the current language
        // settings.
        buyButton.setText(TextRegistry.getText(languageSettings, TextKey.BUY));
        sellButton.setText(TextRegistry.getText(languageSettings, TextKey.SELL));
        buyButton.setTextSize(11);
        sellButton.setTextSize(11);
    }

    @Override
    public String getQuantityText() {
        if (dateItems.size() == 0) {
            return "";
        }

        return dateItems.get(0);
    }

    @Override
    public void setQuantity(String quantity) {
        qtyInput.setText(quantity);
    }

    @Override
    public void setOpeningPrice(String openingPrice) {
        priceInput.setText(openingPrice);
    }

    /**
     * Clears the order price only for new orders where the caller says a price applies and
     * stop-market is off. With priceApplicable false nothing changes, so the AO or market text the
     * caller just set stays.
     */
    public void resetPriceIfNew(boolean priceApplicable) {

        if (mode == Mode.NEW && priceApplicable && !stopMarketCheck.isChecked()) {
            priceInput.setText("");
        }
    }

    /**
     * Checks in a fixed order and stops at the first failure with one localized error. The stop
     * price must be a valid number, the loss tolerance non-empty unless stop-market is checked,
     * the quantity non-empty, and the order price a valid number.
     */
    @Override
    public boolean validate() {

        if (!UiHelper.isValidNumber(stopPriceInput.getText())) {
            UiHelper.showError(ticket.getActivity(), languageSettings, TextRegistry.getText(languageSettings, TextKey.ERR_MISSING_STOPLOSS_PRICE));
            return false;
        }

        if (!stopMarketCheck.isChecked() && StringUtils.isEmpty(lossTolInput.getText())) {
            UiHelper.showError(ticket.getActivity(), languageSettings, TextRegistry.getText(languageSettings, TextKey.ERR_MISSING_LOSS_TOLER));
            return false;
        }

        if (StringUtils.isEmpty(qtyInput.getText())) {
            UiHelper.showError(ticket.getActivity(), languageSettings, TextRegistry.getText(languageSettings, TextKey.ERR_MISSING_QTY));
            return false;
        }
        if (!UiHelper.isValidNumber(priceInput.getText())) {
            UiHelper.showError(ticket.getActivity(), languageSettings, TextRegistry.getText(languageSettings, TextKey.ERR_MISSING_ORDER_PRICE));
            return false;
        }

        return true;
    }

    /**
     * Returns 0.0 when stop-market is checked, because the price field then holds market text
     * rather than a number. It also returns 0.0 when parsing throws.
     */
    public double getPrice() {
        try {
            if (!stopMarketCheck.isChecked()) {
                return UiHelper.parsePrice(priceInput.getText().toString());
            }
        } catch (Exception e) {
        }

        return 0.0;
    }

    /**
     * A parse exception yields 0.0 instead of propagating; getLossTolerance below uses the same
     * fallback.
     */
    public double getStopPrice() {
        try {
            return UiHelper.parsePrice(stopPriceInput.getText().toString());
        } catch (Exception e) {
            return 0.0;
        }
    }

    public double getLossTolerance() {
        try {
            return UiHelper.parsePrice(lossTolInput.getText().toString());
        } catch (Exception e) {
            return 0.0;
        }
    }

    /**
     * Empty text gives 0. Text that Integer.valueOf rejects, such as 1.5 or a value past
     * Integer.MAX_VALUE, is caught and also gives 0.
     */
    public int getQty() {
        try {
            String s = qtyInput.getText().toString();
            if (StringUtils.isEmpty(s)) {
                return 0;
            }

            return Integer.valueOf(s);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Returns 'B' or 'S' for the checked button, or the zero char when neither is checked. Buy is
     * tested first.
     */
    public char getSide() {

        if (buyButton.isChecked()) return 'B';
        if (sellButton.isChecked()) return 'S';
        return 0;
    }

    /**
     * Needs a selected spinner item. With no selection the position is
     * AdapterView.INVALID_POSITION (-1) and the list lookup throws.
     */
    public int getValidityValue() {
        return validityItems.get(validitySpinner.getSelectedItemPosition()).getValue();
    }

    /**
     * In stop-market mode only the price text colour changes, red for buy and blue for sell, and
     * no price is computed. Otherwise the price is left untouched until both stop price and
     * tolerance are filled and the product is found in the cache.
     */
    public void updateOrderPrice() {

        if (stopMarketCheck.isChecked()) {
            char side = getSide();
            switch (side) {
                case 'B':
                    priceInput.setTextColor(UiHelper.colorRed700);
                    break;
                case 'S':
                    priceInput.setTextColor(UiHelper.colorBlue700);
                    break;
            }

            return;
        }

        if (StringUtils.isEmpty(stopPriceInput.getText())) {
            return;
        }
        if (StringUtils.isEmpty(lossTolInput.getText())) {
            return;
        }

        TProduct productInfo = proxy.getApiApplication().getProductCache().getProduct(ticket.getProductCode(), false);
        if (productInfo == null) {
            return;
        }

        // Buy adds the tolerance and sell subtracts it. For example, stop 100.5 with tolerance 0.5
        // gives 101.0 for buy and 100.0 for sell. With no side checked the price stays 0.
        double stopPrice = getStopPrice();
        double lossTolerance = getLossTolerance();
        double orderPrice = 0;
        char side = getSide();
        switch (side) {
            case 'B':
                orderPrice = stopPrice + lossTolerance;
                break;
            case 'S':
                orderPrice = stopPrice - lossTolerance;
                break;
        }

        // Formats with the product's DecInPrice and TickSize, so the written text follows that
        // product's price format.
        String s = CommonUtilsWrapper.formatPrice(orderPrice, productInfo.DecInPrice, productInfo.TickSize);
        priceInput.setText(s);
    }

    /**
     * Call after the stop-market box changes. Checked: the price shows the market text and loses
     * focus, and the tolerance is cleared, greyed and stripped of its config tag. Unchecked: the
     * price is blanked and the tolerance field's look and tag are restored from lossTolConfig.
     */
    public void toggleStopMarket() {

        if (stopMarketCheck.isChecked()) {
            priceInput.setText(TextRegistry.getText(languageSettings, TextKey.MARKET));
            priceInput.clearFocus();

            lossTolInput.setText("");

            lossTolerancePanel.setBackgroundResource(R.drawable.static_lightgray_rectangle);
            lossTolNameView.setTextColor(Color.GRAY);
            lossTolInput.setBackgroundColor(UiHelper.colorGrey100);
            lossTolInput.setTag(null);

        } else {
            priceInput.setText("");

            lossTolerancePanel.setBackgroundResource(R.drawable.static_white_rectangle);
            lossTolNameView.setTextColor(Color.BLACK);
            lossTolInput.setBackgroundColor(Color.WHITE);
            lossTolInput.setTag(lossTolConfig);

        }
    }

    /**
     * On a validity selection, sets the price text or date row for the chosen value, passes the
     * value to the ticket as its type, then recomputes the order price.
     */
    public class ValidityListener implements AdapterView.OnItemSelectedListener {

        private OrderTicketFragment fragment;

        public ValidityListener(OrderTicketFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            // The position indexes validityItems because the spinner's adapter is backed by that
            // list.
            NamedValue<Integer> item = validityItems.get(position);

            switch (item.getValue()) {
                // Values 305 and 306 write fixed AO and market texts into the price field. Passing
                // false to resetPriceIfNew keeps that text.
                case 305:
                    priceInput.setText(TextRegistry.getText(languageSettings, TextKey.AO));
                    resetPriceIfNew(false);
                    break;
                case 306:
                    priceInput.setText(TextRegistry.getText(languageSettings, TextKey.MARKET));
                    resetPriceIfNew(false);
                    break;
                case 304:
                    // this validity needs a date, so show the date picker
                    dateLayout.setVisibility(View.VISIBLE);
                    resetPriceIfNew(true);
                    break;
                // Any other value hides the date row and may clear the price of a new order.
                default:
                    dateLayout.setVisibility(View.INVISIBLE);
                    resetPriceIfNew(true);
                    break;
            }

            // updateOrderPrice runs last. When stop-market is off and the stop price and tolerance
            // are filled, its computed price replaces any text set above.
            fragment.setTicketType(item.getValue());
            updateOrderPrice();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

}
