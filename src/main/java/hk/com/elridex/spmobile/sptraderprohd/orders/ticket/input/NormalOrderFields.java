/*
 * Builds and reads the input panel for a normal order ticket: price and quantity fields with add
 * and minus buttons, plus date and time spinners. createView finds each view inside its row
 * container and tags both inputs with a ViewConfig. It wires the buttons with a step sign of +1 or
 * -1 and seeds each spinner with one entry for the current date or time. Each spinner's list is
 * shared with its adapter and touch listener, and getSecondaryValue and getTertiaryValue return
 * the first element of those lists. validate checks price, then quantity.
 */
package hk.com.elridex.spmobile.sptraderprohd.orders.ticket.input;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.bsgroup.android.elridex.bssptraderprohd.R;

import hk.com.elridex.spmobile.sptraderprohd.common.KeyboardType;
import hk.com.elridex.spmobile.sptraderprohd.common.ViewConfig;
import hk.com.elridex.spmobile.sptraderprohd.field.FieldKind;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextKey;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextRegistry;
import hk.com.elridex.spmobile.sptraderprohd.orders.ticket.OrderTicketFragment;
import hk.com.elridex.spmobile.sptraderprohd.orders.ticket.listeners.DatePickerTouchListener;
import hk.com.elridex.spmobile.sptraderprohd.orders.ticket.listeners.KeypadKeyListener;
import hk.com.elridex.spmobile.sptraderprohd.orders.ticket.listeners.MaxQtyClickListener;
import hk.com.elridex.spmobile.sptraderprohd.orders.ticket.listeners.OrderSubmitClickListener;
import hk.com.elridex.spmobile.sptraderprohd.orders.ticket.listeners.TimePickerTouchListener;
import hk.com.elridex.spmobile.sptraderprohd.util.UiHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateFormatUtils;

/**
 * Input panel for the normal order ticket; every view field stays null until createView runs.
 */
public class NormalOrderFields extends InputPanel {
    public TextView priceLabel;
    public EditText priceInput;
    public TextView qtyLabel;
    public EditText qtyInput;
    public ImageButton priceAddButton;
    public ImageButton priceMinusButton;
    public ImageButton qtyAddButton;
    public ImageButton qtyMinusButton;

    public LinearLayout dateLayout;
    public Spinner dateSpinner;

    public LinearLayout timeLayout;
    public Spinner timeSpinner;

    /**
     * Backing list for the date spinner, shared with dateAdapter and the DatePickerTouchListener;
     * getSecondaryValue reads its first entry.
     */
    public List<String> dateOptions = new ArrayList<String>();
    public ArrayAdapter<String> dateAdapter;

    /**
     * Backing list for the time spinner, shared in the same way; getTertiaryValue reads its first
     * entry.
     */
    public List<String> timeOptions = new ArrayList<String>();
    public ArrayAdapter<String> timeAdapter;

    public NormalOrderFields(OrderTicketFragment ticket, Mode mode) {
        super(ticket, mode);
    }

    @Override
    public void createView(View rootView, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Rows reuse child ids, so each lookup is scoped to its row to get that row's own label,
        // input and buttons.
        View priceInputEach = rootView.findViewById(R.id.inputViewPrice);

        priceLabel = priceInputEach.findViewById(R.id.textViewName);
        priceInput = priceInputEach.findViewById(R.id.editTextValue);
        // Focusing this field does not raise the system keyboard; the tag below records the
        // KeyboardType pair and FieldKind.
        priceInput.setShowSoftInputOnFocus(false);

        ViewConfig priceTag = new ViewConfig(KeyboardType.NUMERIC, KeyboardType.NUMERIC, FieldKind.PRICE, this.ticket);
        priceInput.setTag(priceTag);

        View qtyInputEach = rootView.findViewById(R.id.inputViewQty);

        qtyLabel = qtyInputEach.findViewById(R.id.textViewName);
        qtyInput = qtyInputEach.findViewById(R.id.editTextValue);
        qtyInput.setShowSoftInputOnFocus(false);

        ViewConfig qtyTag = new ViewConfig(KeyboardType.NUMERIC, KeyboardType.NUMERIC, FieldKind.QTY, this.ticket);
        qtyInput.setTag(qtyTag);

        // The add and minus buttons are found inside the same row as the input they change.
        priceAddButton = priceInputEach.findViewById(R.id.buttonAdd);
        priceMinusButton = priceInputEach.findViewById(R.id.buttonMinus);

        qtyAddButton = qtyInputEach.findViewById(R.id.buttonAdd);
        qtyMinusButton = qtyInputEach.findViewById(R.id.buttonMinus);

        dateLayout = rootView.findViewById(R.id.inputViewDate);
        dateSpinner = dateLayout.findViewById(R.id.spinnerDateInput);

        timeLayout = rootView.findViewById(R.id.inputViewTime);
        // The time spinner has the same id, spinnerDateInput, as the date spinner. Scoping the
        // lookup to timeLayout is what returns a separate spinner.
        timeSpinner = timeLayout.findViewById(R.id.spinnerDateInput);

        // Price buttons use OrderSubmitClickListener and quantity buttons use MaxQtyClickListener.
        // Each gets the ticket, a sign of +1 or -1 and the input it acts on.
        priceAddButton.setOnClickListener(new OrderSubmitClickListener(this.ticket, 1, this.priceInput));
        priceMinusButton.setOnClickListener(new OrderSubmitClickListener(this.ticket, -1, this.priceInput));

        qtyAddButton.setOnClickListener(new MaxQtyClickListener(this.ticket, 1, this.qtyInput));
        qtyMinusButton.setOnClickListener(new MaxQtyClickListener(this.ticket, -1, this.qtyInput));

        priceLabel.setOnClickListener(new SelectOnClickListener(this.priceInput));
        priceInput.setOnFocusChangeListener(new FocusListener(priceInput));

        qtyLabel.setOnClickListener(new SelectOnClickListener(this.qtyInput));
        qtyInput.setOnFocusChangeListener(new FocusListener(qtyInput));

        // Seeds the list with today's device date as dd/MM/yyyy, using the English locale so
        // digits and separators do not vary by device locale.
        this.dateOptions.add(DateFormatUtils.format(new Date(), "dd/MM/yyyy", Locale.ENGLISH));
        this.dateAdapter = new ArrayAdapter<String>(ticket.getActivity(), android.R.layout.simple_spinner_item, this.dateOptions);
        this.dateSpinner.setAdapter(this.dateAdapter);
        this.dateSpinner.setOnTouchListener(new DatePickerTouchListener(this.ticket, this.dateAdapter, this.dateOptions));

        // Time uses the 24-hour HH:mm pattern, so 2:05 pm becomes "14:05".
        this.timeOptions.add(DateFormatUtils.format(new Date(), "HH:mm", Locale.ENGLISH));
        this.timeAdapter = new ArrayAdapter<String>(ticket.getActivity(), android.R.layout.simple_spinner_item, this.timeOptions);
        this.timeSpinner.setAdapter(this.timeAdapter);
        this.timeSpinner.setOnTouchListener(new TimePickerTouchListener(this.ticket, this.timeAdapter, this.timeOptions));

        // Both inputs start empty, so the quantity check in validate fails until the user enters a
        // value.
        priceInput.setText("");
        qtyInput.setText("");

        priceInput.setOnKeyListener(new KeypadKeyListener(this.ticket));
        qtyInput.setOnKeyListener(new KeypadKeyListener(this.ticket));
    }

    @Override
    public void setOpeningPrice(String openingPrice) {
        this.priceInput.setText(openingPrice);
    }

    /**
     * Price must pass isValidNumber, while quantity only needs to be non-empty; the first failing
     * check shows its localized error and returns false.
     */
    @Override
    public boolean validate() {
        if (!UiHelper.isValidNumber(this.priceInput.getText())) {
            UiHelper.showError(ticket.getActivity(), this.languageSettings, TextRegistry.getText(this.languageSettings, TextKey.ERR_MISSING_PRICE));
            return false;
        }
        if (StringUtils.isEmpty(this.qtyInput.getText())) {
            UiHelper.showError(ticket.getActivity(), this.languageSettings, TextRegistry.getText(this.languageSettings, TextKey.ERR_MISSING_QTY));
            return false;
        }
        return true;
    }

    /**
     * Returns null whatever qtyInput holds; the typed quantity is read through getQty.
     */
    @Override
    public String getQuantityText() {
        return null;
    }

    @Override
    public void setQuantity(String quantity) {
        this.qtyInput.setText(quantity);
    }

    /**
     * Returns "" instead of throwing when the date list has been emptied; otherwise returns its
     * first entry.
     */
    @Override
    public String getSecondaryValue() {
        if (this.dateOptions.size() == 0) return "";
        return this.dateOptions.get(0);
    }

    /**
     * Returns "" for an empty time list, else its first entry.
     */
    @Override
    public String getTertiaryValue() {
        if (this.timeOptions.size() == 0) return "";
        return this.timeOptions.get(0);
    }

    /**
     * If parsePrice throws on the text, the result is 0.0, so a zero price and an unreadable one
     * look the same.
     */
    public double getPrice() {
        try {

            String priceText = priceInput.getText().toString();
            return UiHelper.parsePrice(priceText);

        } catch (Exception e) {
            return 0D;
        }
    }

    /**
     * Empty text gives 0 and "12" gives 12. Non-integer or out-of-range text throws
     * NumberFormatException, which is caught and also gives 0.
     */
    public int getQty() {
        try {
            String qtyText = qtyInput.getText().toString();
            if (StringUtils.isEmpty(qtyText)) return 0;
            return Integer.valueOf(qtyText);
        } catch (Exception e) {
            return 0;
        }
    }
}
