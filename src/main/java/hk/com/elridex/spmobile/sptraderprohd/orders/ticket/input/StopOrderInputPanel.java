/*
 * Stop-order ticket panel with fields for opening price, profit, loss, loss tolerance, an optional
 * market tolerance and quantity. createView must run before any other method: it binds each
 * labelled row from the layout and tags each field with a ViewConfig giving keyboard types and
 * field kind. It also keeps the system soft keyboard closed, wires click, focus and key listeners,
 * empties the fields and sets localized labels. validate checks the fields in a fixed order and
 * stops at the first failure with a dialog. The getters parse field text and return 0 when parsing
 * fails. Clicking the market tolerance checkbox runs updateMarketState, which swaps the opening
 * price for the localized market text.
 */
package hk.com.elridex.spmobile.sptraderprohd.orders.ticket.input;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.bsgroup.android.elridex.bssptraderprohd.R;

import hk.com.elridex.spmobile.sptraderprohd.common.KeyboardType;
import hk.com.elridex.spmobile.sptraderprohd.common.ViewConfig;
import hk.com.elridex.spmobile.sptraderprohd.field.FieldKind;
import hk.com.elridex.spmobile.sptraderprohd.orders.ticket.OrderTicketFragment;
import hk.com.elridex.spmobile.sptraderprohd.orders.ticket.listeners.KeypadKeyListener;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextKey;
import hk.com.elridex.spmobile.sptraderprohd.localization.TextRegistry;
import hk.com.elridex.spmobile.sptraderprohd.util.UiHelper;

import org.apache.commons.lang3.StringUtils;

public class StopOrderInputPanel extends InputPanel {
    public TextView openingPriceLabel;
    public EditText openingPriceField;

    public TextView profitLabel;
    public EditText profitField;

    public TextView lossLabel;
    public EditText lossField;

    public CheckBox marketTolerCheck;
    public EditText marketTolerField;

    public TextView lossTolerLabel;
    public EditText lossTolerField;

    public TextView quantityLabel;
    public EditText quantityField;

    public StopOrderInputPanel(OrderTicketFragment argTicket, Mode argMode) {
        super(argTicket, argMode);
    }

    @Override
    public void createView(View view,
                           LayoutInflater inflater,
                           ViewGroup container,
                           Bundle savedInstanceState) {

        View openPriceView = view.findViewById(R.id.inputViewOpenPrice);
        this.openingPriceLabel = (TextView)openPriceView.findViewById(R.id.textViewName);
        this.openingPriceField = (EditText)openPriceView.findViewById(R.id.editTextValue);

        // setShowSoftInputOnFocus(false) stops the system soft keyboard from opening on focus, so
        // input relies on the key listener and keyboard settings attached to the field.
        this.openingPriceField.setShowSoftInputOnFocus(false);
        this.openingPriceField.setTag(
                new ViewConfig(
                        KeyboardType.NUMERIC,
                        KeyboardType.NUMERIC,
                        FieldKind.PRICE,
                        this.ticket
                )
        );

        View stopProfitView = view.findViewById(R.id.inputViewStopProfit);
        this.profitLabel = (TextView)stopProfitView.findViewById(R.id.textViewName);
        this.profitField = (EditText)stopProfitView.findViewById(R.id.editTextValue);

        this.profitField.setShowSoftInputOnFocus(false);
        // Profit, loss, loss tolerance and market tolerance share this STEP/NUMERIC tick-size
        // configuration with the extra flags true and false. Opening price and quantity use the
        // plain NUMERIC form.
        this.profitField.setTag(
                new ViewConfig(
                        KeyboardType.STEP,
                        KeyboardType.NUMERIC,
                        FieldKind.TICK_SIZE, this.ticket, true, false
                )
        );

        View stopLossView = view.findViewById(R.id.inputViewStopLoss);
        this.lossLabel = (TextView)stopLossView.findViewById(R.id.textViewName);
        this.lossField = (EditText)stopLossView.findViewById(R.id.editTextValue);

        this.lossField.setShowSoftInputOnFocus(false);
        this.lossField.setTag(
                new ViewConfig(
                        KeyboardType.STEP,
                        KeyboardType.NUMERIC,
                        FieldKind.TICK_SIZE, this.ticket, true, false
                )
        );

        View stopLossTolerView = view.findViewById(R.id.inputViewStopToler);
        this.lossTolerLabel = (TextView)stopLossTolerView.findViewById(R.id.textViewName);
        this.lossTolerField = (EditText)stopLossTolerView.findViewById(R.id.editTextValue);

        this.lossTolerField.setShowSoftInputOnFocus(false);
        this.lossTolerField.setTag(
                new ViewConfig(
                        KeyboardType.STEP,
                        KeyboardType.NUMERIC,
                        FieldKind.TICK_SIZE, this.ticket, true, false
                )
        );

        View marketTolerView = view.findViewById(R.id.inputViewMarketToler);
        this.marketTolerCheck = (CheckBox)marketTolerView.findViewById(R.id.checkBoxInput);
        this.marketTolerField = (EditText)marketTolerView.findViewById(R.id.editTextValue);

        this.marketTolerField.setShowSoftInputOnFocus(false);
        this.marketTolerField.setTag(
                new ViewConfig(
                        KeyboardType.STEP,
                        KeyboardType.NUMERIC,
                        FieldKind.TICK_SIZE, this.ticket, true, false
                )
        );

        // This is a click listener, so only a user tap runs updateMarketState. Calling setChecked
        // from code changes the box without updating the opening price or tolerance fields.
        this.marketTolerCheck.setOnClickListener(
                new MarketToggleClickListener(this.marketTolerField)
        );


        View qtyView = view.findViewById(R.id.inputViewQty);
        this.quantityLabel = (TextView)qtyView.findViewById(R.id.textViewName);
        this.quantityField = (EditText)qtyView.findViewById(R.id.editTextValue);

        this.quantityField.setShowSoftInputOnFocus(false);
        this.quantityField.setTag(
                new ViewConfig(
                        KeyboardType.NUMERIC,
                        KeyboardType.NUMERIC,
                        FieldKind.QTY,
                        this.ticket
                )
        );

        // Each label is a tap target that focuses its field. Market tolerance has no label; its
        // checkbox takes that role.
        this.openingPriceLabel.setOnClickListener(new SelectOnClickListener(openingPriceField));
        this.profitLabel.setOnClickListener(new SelectOnClickListener(profitField));
        this.lossTolerLabel.setOnClickListener(new SelectOnClickListener(lossTolerField));
        this.lossLabel.setOnClickListener(new SelectOnClickListener(lossField));
        this.quantityLabel.setOnClickListener(new SelectOnClickListener(quantityField));

        // All six fields, including market tolerance, report focus changes to the ticket's
        // listeners.
        this.openingPriceField.setOnFocusChangeListener(new FocusListener(this.openingPriceField));
        this.profitField.setOnFocusChangeListener(new FocusListener(this.profitField));
        this.lossTolerField.setOnFocusChangeListener(new FocusListener(this.lossTolerField));
        this.lossField.setOnFocusChangeListener(new FocusListener(this.lossField));
        this.marketTolerField.setOnFocusChangeListener(new FocusListener(this.marketTolerField));

        this.quantityField.setOnFocusChangeListener(new FocusListener(this.quantityField));

        //Set all fields to empty
        this.openingPriceField.setText("");
        // Clearing runs on every createView call, so rebuilding the view discards any values
        // already entered.
        this.profitField.setText("");
        this.lossTolerField.setText("");
        this.lossField.setText("");
        this.marketTolerField.setText("");
        this.quantityField.setText("");

        // Each field gets its own KeypadKeyListener instance, all bound to the same ticket.
        this.openingPriceField.setOnKeyListener(new KeypadKeyListener(this.ticket));
        this.profitField.setOnKeyListener(new KeypadKeyListener(this.ticket));
        this.lossTolerField.setOnKeyListener(new KeypadKeyListener(this.ticket));
        this.lossField.setOnKeyListener(new KeypadKeyListener(this.ticket));
        this.marketTolerField.setOnKeyListener(new KeypadKeyListener(this.ticket));
        this.quantityField.setOnKeyListener(new KeypadKeyListener(this.ticket));

        this.openingPriceLabel.setText(
                TextRegistry.getText(this.languageSettings, TextKey.OPENINGPRICE)
        );

        this.profitLabel.setText(
                TextRegistry.getText(this.languageSettings, TextKey.PROFIT)
        );

        this.lossLabel.setText(
                TextRegistry.getText(this.languageSettings, TextKey.LOSS)
        );

        this.lossTolerLabel.setText(
                TextRegistry.getText(this.languageSettings, TextKey.LOSS_TOLER)
        );

        // The checkbox shows its own caption in place of a separate label view.
        this.marketTolerCheck.setText(
                TextRegistry.getText(this.languageSettings, TextKey.MARKET_TOLER)
        );
    }

    @Override
    public void setOpeningPrice(String text) {
        this.openingPriceField.setText(text);
    }

    @Override
    public boolean validate() {

        // Only the opening price must pass isValidNumber. The other fields are checked only for
        // being non-empty, and their getters turn text that does not parse into 0.
        if (!UiHelper.isValidNumber(this.openingPriceField.getText())) {

            UiHelper.showMessageDialog
                    (
                            this.ticket.getActivity(),
                            this.languageSettings,
                            TextRegistry.getText(this.languageSettings,
                                    TextKey.ERR_MISSING_OPENINGPRICE)
                    );

            return false;
        }

        if (StringUtils.isEmpty(this.quantityField.getText())) {

            UiHelper.showMessageDialog
                    (
                            this.ticket.getActivity(),
                            this.languageSettings,
                            TextRegistry.getText(this.languageSettings,
                                    TextKey.ERR_MISSING_QTY)
                    );

            return false;
        }

        if (StringUtils.isEmpty(this.profitField.getText())) {

            UiHelper.showMessageDialog
                    (
                            this.ticket.getActivity(),
                            this.languageSettings,
                            TextRegistry.getText(this.languageSettings,
                                    TextKey.ERR_MISSING_PROFIT_PRICE)
                    );

            return false;
        }


        if (StringUtils.isEmpty(this.lossField.getText())) {

            UiHelper.showMessageDialog
                    (
                            this.ticket.getActivity(),
                            this.languageSettings,
                            TextRegistry.getText(this.languageSettings,
                                    TextKey.ERR_MISSING_STOPLOSS_PRICE)
                    );

            return false;
        }

        if (StringUtils.isEmpty(this.lossTolerField.getText())) {

            UiHelper.showMessageDialog(this.ticket.getActivity(), this.languageSettings,
                    TextRegistry.getText(this.languageSettings, TextKey.ERR_MISSING_LOSS_TOLER));

            return false;
        }

        // Market tolerance is required only while the checkbox is checked; otherwise its field is
        // ignored.
        if (this.marketTolerCheck.isChecked()) {

            if (StringUtils.isEmpty(this.marketTolerField.getText())) {
                UiHelper.showMessageDialog
                        (
                                this.ticket.getActivity(),
                                this.languageSettings,
                                TextRegistry.getText(this.languageSettings,
                                        TextKey.ERR_MISSING_MARKET_TOLER)
                        );

                return false;
            }
        }

        return true;
    }

    @Override
    public String getQuantityText() {
        return null;
    }

    @Override
    public void setQuantity(String text) {
        this.quantityField.setText(text);
    }

    /**
     * Any exception from parsePrice, including on empty text, gives 0. So "abc", an empty field
     * and "0" all return 0d.
     */
    public double getProfit() {
        try {
            return UiHelper.parsePrice(this.profitField.getText().toString());
        } catch(Exception ex){
            return 0d;
        }
    }

    public double getLossTolerance() {
        try {
            return UiHelper.parsePrice(this.lossTolerField.getText().toString());
        } catch(Exception ex){
            return 0d;
        }
    }

    public double getLoss() {
        try {
            return UiHelper.parsePrice(this.lossField.getText().toString());
        } catch(Exception ex){
            return 0d;
        }
    }

    /**
     * While the market box is checked, this field holds the localized market text, so the result
     * depends on how parsePrice treats that text, falling back to 0 if it throws.
     */
    public double getOpeningPrice() {
        try {
            return UiHelper.parsePrice(this.openingPriceField.getText().toString());
        } catch(Exception ex){
            return 0d;
        }
    }

    public double getMarketTolerance() {
        try {
            return UiHelper.parsePrice(this.marketTolerField.getText().toString());
        } catch(Exception ex){
            return 0d;
        }
    }

    /**
     * Empty text returns 0 early. Integer.valueOf accepts only plain integers, so "1.5", "1,000"
     * or anything above 2147483647 throws and also gives 0.
     */
    public int getQuantity() {

        int qty;

        try {

            String valueText = this.quantityField.getText().toString();

            if (StringUtils.isEmpty(valueText))
                return 0;

            qty = Integer.valueOf(valueText);

        } catch(Exception ex) {
            qty = 0;
        }

        return qty;
    }

    /**
     * Returns the checkbox state. When checked, it writes the market text into the disabled
     * opening price and enables the tolerance field. When unchecked, it clears and disables the
     * tolerance field and re-enables the opening price.
     */
    public boolean updateMarketState() {

        String market =
                TextRegistry.getText(this.languageSettings, TextKey.MARKET);

        if (this.marketTolerCheck.isChecked()) {

            this.openingPriceField.setText(market);
            this.openingPriceField.setEnabled(false);
            this.openingPriceLabel.setEnabled(false);
            this.marketTolerField.setEnabled(true);

            return true;
        }
        else {
            // If the current opening price is the market text, change it to an
            // empty string again
            if (StringUtils.equals(market, this.openingPriceField.getText().toString()))
                this.openingPriceField.setText("");
            // Clear the market tolerance field
            this.marketTolerField.setText("");

            this.openingPriceField.setEnabled(true);
            this.openingPriceLabel.setEnabled(true);
            this.marketTolerField.setEnabled(false);

            return false;
        }
    }

    /**
     * Runs updateMarketState before anything else. When that reports the box is now unchecked, it
     * stops. When checked, it focuses the tolerance field with the cursor at the end, unless the
     * ticket says the field is not editable.
     */
    public class MarketToggleClickListener implements View.OnClickListener {

        private EditText input;

        public MarketToggleClickListener(EditText field) {
            this.input = field;
        }

        @Override
        public void onClick(View v) {

            // A false result means the box was just unchecked and the tolerance field has been
            // cleared and disabled, so focusing it would be pointless.
            if (!updateMarketState()) {
                return;
            }

            if (!ticket.isEditable(this.input)) {

                this.input.clearFocus();
                return;
            }

            this.input.requestFocus();

            // Placing the cursor after the last character lets the user append to any tolerance
            // text already present.
            int length = this.input.getText().length();
            this.input.setSelection(length);
        }

    }
}
