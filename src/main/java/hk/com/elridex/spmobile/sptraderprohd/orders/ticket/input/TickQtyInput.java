/*
 * Builds the tick-and-quantity panel of an order ticket and reads its values back. createView
 * binds a validity spinner and a tick field and a quantity field, each with plus and minus
 * buttons. The tick buttons step through QuantityClickListener and the quantity buttons through
 * MaxQtyClickListener, and both fields suppress the system keyboard and carry a ViewConfig tag.
 * validate checks only that both fields are non-empty, and every later method dereferences views
 * bound in createView, so createView must run first.
 */
package hk.com.elridex.spmobile.sptraderprohd.orders.ticket.input;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.bsgroup.android.elridex.bssptraderprohd.R;

import hk.com.elridex.spmobile.sptraderprohd.field.FieldKind;
import hk.com.elridex.spmobile.sptraderprohd.common.KeyboardType;
import hk.com.elridex.spmobile.sptraderprohd.common.NamedValue;
import hk.com.elridex.spmobile.sptraderprohd.common.ViewConfig;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextKey;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextRegistry;
import hk.com.elridex.spmobile.sptraderprohd.util.UiHelper;
import hk.com.elridex.spmobile.sptraderprohd.orders.ticket.OrderTicketFragment;
import hk.com.elridex.spmobile.sptraderprohd.orders.ticket.QuickOrderTicketFragment;
import hk.com.elridex.spmobile.sptraderprohd.orders.ticket.listeners.KeypadKeyListener;
import hk.com.elridex.spmobile.sptraderprohd.orders.ticket.listeners.MaxQtyClickListener;
import hk.com.elridex.spmobile.sptraderprohd.orders.ticket.listeners.QuantityClickListener;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class TickQtyInput extends InputPanel {

    //-------------------------------------------------------------------------
//	member variables
//-------------------------------------------------------------------------
    public List<NamedValue<Integer>> validityItems = new ArrayList<NamedValue<Integer>>();
    /**
     * Backed by validityItems. getValidityValue reads the selected entry from that list by spinner
     * position.
     */
    public ArrayAdapter<NamedValue<Integer>> validityAdapter;
    public Spinner validitySpinner;
    public TextView tickNameView;
    public EditText tickInput;
    public ImageButton tickAddButton;
    public ImageButton tickMinusButton;
    public TextView qtyNameView;
    public EditText qtyInput;
    public ImageButton qtyAddButton;
    public ImageButton qtyMinusButton;
    public Button quickModeButton;

    //-------------------------------------------------------------------------
//	constructor
//-------------------------------------------------------------------------
    public TickQtyInput(OrderTicketFragment ticket, Mode mode) {
        super(ticket, mode);
    }

    @Override
    public void createView(View view, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        validitySpinner = (Spinner) view.findViewById(R.id.spinnerOrderValidity);

        View tickView = view.findViewById(R.id.inputViewTick);
        tickNameView = (TextView) tickView.findViewById(R.id.textViewName);
        tickInput = (EditText) tickView.findViewById(R.id.editTextValue);
        tickInput.setShowSoftInputOnFocus(false);
        // The tick field uses the STEP and NUMERIC keyboard types with the TICK field kind. The
        // system soft keyboard is suppressed on focus.
        ViewConfig vc = new ViewConfig(KeyboardType.STEP, KeyboardType.NUMERIC, FieldKind.TICK, ticket);
        tickInput.setTag(vc);

        tickAddButton = (ImageButton) tickView.findViewById(R.id.buttonAdd);
        tickMinusButton = (ImageButton) tickView.findViewById(R.id.buttonMinus);

        View qtyView = view.findViewById(R.id.inputViewQty);
        qtyNameView = (TextView) qtyView.findViewById(R.id.textViewName);
        qtyInput = (EditText) qtyView.findViewById(R.id.editTextValue);
        qtyInput.setShowSoftInputOnFocus(false);
        vc = new ViewConfig(KeyboardType.NUMERIC, KeyboardType.NUMERIC, FieldKind.QTY, ticket);
        qtyInput.setTag(vc);
        qtyAddButton = (ImageButton) qtyView.findViewById(R.id.buttonAdd);
        qtyMinusButton = (ImageButton) qtyView.findViewById(R.id.buttonMinus);

        quickModeButton = (Button) view.findViewById(R.id.buttonToggleQuickMode);
        // The quick-mode button is tagged with the JOIN order mode when the view is built.
        quickModeButton.setTag(QuickOrderTicketFragment.OrderMode.JOIN);

        // Plus and minus buttons step each field by 1 and -1. Quantity uses the max-quantity
        // listener variant.
        tickAddButton.setOnClickListener(new QuantityClickListener(ticket, 1, tickInput));
        tickMinusButton.setOnClickListener(new QuantityClickListener(ticket, -1, tickInput));
        qtyAddButton.setOnClickListener(new MaxQtyClickListener(ticket, 1, qtyInput));
        qtyMinusButton.setOnClickListener(new MaxQtyClickListener(ticket, -1, qtyInput));

        tickNameView.setOnClickListener(new SelectOnClickListener(tickInput));
        tickInput.setOnFocusChangeListener(new FocusListener(tickInput));

        qtyNameView.setOnClickListener(new SelectOnClickListener(qtyInput));
        qtyInput.setOnFocusChangeListener(new FocusListener(qtyInput));

        // No selection listener is attached, so choosing a validity has no effect until
        // getValidityValue is read.
        validityAdapter = new ArrayAdapter<NamedValue<Integer>>(ticket.getActivity(),
                android.R.layout.simple_spinner_item, validityItems);
        validityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        validitySpinner.setAdapter(validityAdapter);

        // Both fields start blank, so validate fails until the user enters values.
        tickInput.setText("");
        qtyInput.setText("");

        // Each field gets its own keypad key listener instance.
        tickInput.setOnKeyListener(new KeypadKeyListener(ticket));
        qtyInput.setOnKeyListener(new KeypadKeyListener(ticket));
    }

    /**
     * Returns null; this panel supplies no quantity text through this method.
     */
    @Override
    public String getQuantityText() {
        return null;
    }

    @Override
    public void setQuantity(String quantity) {
        qtyInput.setText(quantity);
    }

    /**
     * Ignores the opening price; this panel has no price field.
     */
    @Override
    public void setOpeningPrice(String openingPrice) {
    }

    /**
     * Shows a localized error and returns false at the first empty field, tick before quantity.
     * Only emptiness is checked, not whether the text is a number.
     */
    @Override
    public boolean validate() {
        String s = tickInput.getText().toString();
        if (StringUtils.isEmpty(s)) {
            UiHelper.showError(ticket.getActivity(), languageSettings, TextRegistry.getText(languageSettings, TextKey.ERR_MISSING_TICK));
            return false;
        }
        s = qtyInput.getText().toString();
        if (StringUtils.isEmpty(s)) {
            UiHelper.showError(ticket.getActivity(), languageSettings, TextRegistry.getText(languageSettings, TextKey.ERR_MISSING_QTY));
            return false;
        }

        return true;
    }

    /**
     * Empty text gives 0. Text that Integer.valueOf rejects, such as 2.5 or an overflowing value,
     * is caught and also gives 0.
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
     * Requires a selected item. With no selection the position is -1 and the list lookup throws.
     */
    public int getValidityValue() {
        return validityItems.get(validitySpinner.getSelectedItemPosition()).getValue();
    }

}
