/*
 * Builds and reads the input panel for a conditional order ticket, with an order price, loss
 * tolerance, trailing step, quantity and a buy/sell choice. createView must run before any other
 * method, because it assigns every view field. It finds each input inside its row view and tags it
 * with a ViewConfig. It then attaches label-click, focus and keypad listeners and sets localized
 * labels. validate checks price, quantity, loss tolerance and trailing step in that order and
 * stops at the first failure. The getters turn field text into numbers and return 0 when parsing
 * throws.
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

/**
 * Input panel for the conditional order ticket; every view field stays null until createView runs.
 */
public class ConditionalOrderFields extends InputPanel {
    public TextView priceLabel;
    public EditText orderPriceInput;

    public TextView lossTolerLabel;
    public EditText lossTolerInput;

    public TextView trailingStepLabel;
    public EditText trailingStepInput;

    public TextView qtyLabel;
    public EditText qtyInput;

    public RadioGroup sideGroup;
    public RadioButton buyButton;
    public RadioButton sellButton;

    /**
     * Only hands ticket and mode to InputPanel; no views exist yet.
     */
    public ConditionalOrderFields(OrderTicketFragment ticket, Mode mode) {
        super(ticket, mode);
    }

    @Override
    public void createView(View rootView, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every row reuses the child ids textViewName and editTextValue, so each lookup is scoped
        // to its row view. Searching rootView directly would return the first matching child in
        // the tree.
        View priceInputEach = rootView.findViewById(R.id.inputViewOrderPrice);

        this.priceLabel = priceInputEach.findViewById(R.id.textViewName);
        this.orderPriceInput = priceInputEach.findViewById(R.id.editTextValue);
        // Focusing this field does not raise the system keyboard. The tag set below records the
        // KeyboardType pair and FieldKind for the field.
        this.orderPriceInput.setShowSoftInputOnFocus(false);
        ViewConfig orderPriceTag = new ViewConfig(KeyboardType.NUMERIC, KeyboardType.NUMERIC, FieldKind.PRICE, this.ticket);
        this.orderPriceInput.setTag(orderPriceTag);

        View lossTolerEach = rootView.findViewById(R.id.inputViewTrailingStopToler);
        this.lossTolerLabel = lossTolerEach.findViewById(R.id.textViewName);
        this.lossTolerInput = lossTolerEach.findViewById(R.id.editTextValue);
        lossTolerInput.setShowSoftInputOnFocus(false);
        // Loss tolerance and trailing step share one configuration: STEP then NUMERIC, TICK_SIZE,
        // and two extra flags (true, false) that the price and quantity tags do not pass.
        ViewConfig lossTolerTag = new ViewConfig(KeyboardType.STEP, KeyboardType.NUMERIC, FieldKind.TICK_SIZE, this.ticket, true, false);
        this.lossTolerInput.setTag(lossTolerTag);

        View trailingStepEach = rootView.findViewById(R.id.inputViewTrailingStep);
        this.trailingStepLabel = trailingStepEach.findViewById(R.id.textViewName);
        this.trailingStepInput = trailingStepEach.findViewById(R.id.editTextValue);
        trailingStepInput.setShowSoftInputOnFocus(false);
        ViewConfig trailingStepTag = new ViewConfig(KeyboardType.STEP, KeyboardType.NUMERIC, FieldKind.TICK_SIZE, this.ticket, true, false);
        this.trailingStepInput.setTag(trailingStepTag);

        View qtyInputEach = rootView.findViewById(R.id.inputViewQty);

        this.qtyLabel = qtyInputEach.findViewById(R.id.textViewName);
        this.qtyInput = qtyInputEach.findViewById(R.id.editTextValue);
        this.qtyInput.setShowSoftInputOnFocus(false);

        ViewConfig qtyTag = new ViewConfig(KeyboardType.NUMERIC, KeyboardType.NUMERIC, FieldKind.QTY, this.ticket);
        this.qtyInput.setTag(qtyTag);

        // The side group and its two buttons get no listeners here; only their text and size are
        // set below.
        View sideEach = rootView.findViewById(R.id.inputViewOrderSide);
        this.sideGroup = sideEach.findViewById(R.id.radioGroupOrderSide);
        this.buyButton = sideEach.findViewById(R.id.radioButtonBuy);
        this.sellButton = sideEach.findViewById(R.id.radioButtonSell);


        // Each label is bound to its own input for clicks, and that input gets its own focus
        // listener.
        this.priceLabel.setOnClickListener(new SelectOnClickListener(this.orderPriceInput));
        this.orderPriceInput.setOnFocusChangeListener(new FocusListener(this.orderPriceInput));

        this.lossTolerLabel.setOnClickListener(new SelectOnClickListener(this.lossTolerInput));
        this.lossTolerInput.setOnFocusChangeListener(new FocusListener(this.lossTolerInput));

        this.trailingStepLabel.setOnClickListener(new SelectOnClickListener(this.trailingStepInput));
        this.trailingStepInput.setOnFocusChangeListener(new FocusListener(this.trailingStepInput));

        this.qtyLabel.setOnClickListener(new SelectOnClickListener(this.qtyInput));
        this.qtyInput.setOnFocusChangeListener(new FocusListener(this.qtyInput));

        // All four inputs start empty. Quantity, loss tolerance and trailing step therefore fail
        // validate until the user fills them.
        this.orderPriceInput.setText("");
        this.lossTolerInput.setText("");
        this.trailingStepInput.setText("");
        this.qtyInput.setText("");

        // Each input gets a separate KeypadKeyListener bound to the same ticket.
        this.orderPriceInput.setOnKeyListener(new KeypadKeyListener(this.ticket));
        this.lossTolerInput.setOnKeyListener(new KeypadKeyListener(this.ticket));
        this.trailingStepInput.setOnKeyListener(new KeypadKeyListener(this.ticket));
        this.qtyInput.setOnKeyListener(new KeypadKeyListener(this.ticket));

        // Text comes from TextRegistry using the panel's languageSettings; the quantity label text
        // is not set here.
        this.buyButton.setText(TextRegistry.getText(this.languageSettings, TextKey.BUY));
        this.sellButton.setText(TextRegistry.getText(this.languageSettings, TextKey.SELL));
        this.buyButton.setTextSize(12f);
        this.sellButton.setTextSize(12f);
        this.priceLabel.setText(TextRegistry.getText(this.languageSettings, TextKey.STOPLOSS_PRICE));
        this.trailingStepLabel.setText(TextRegistry.getText(this.languageSettings, TextKey.TRAILING_STOP));
        this.lossTolerLabel.setText(TextRegistry.getText(this.languageSettings, TextKey.LOSS_TOLER));
    }

    /**
     * Writes the given text into the order price field unchanged.
     */
    @Override
    public void setOpeningPrice(String openingPrice) {
        this.orderPriceInput.setText(openingPrice);
    }

    /**
     * Clears the price only when the panel is in NEW mode and refresh is true. NEW with refresh
     * false, or any other mode, leaves the price as it is.
     */
    public void clearPriceIfNew(boolean refresh) {
        boolean setPrice = mode == Mode.NEW && refresh;
        if (setPrice) this.orderPriceInput.setText("");
    }

    /**
     * Only the order price goes through isValidNumber; the other three fields are checked only for
     * being non-empty. The order of the checks decides which single error the user sees.
     */
    @Override
    public boolean validate() {
        if (!UiHelper.isValidNumber(this.orderPriceInput.getText())) {
            UiHelper.showError(ticket.getActivity(), languageSettings, TextRegistry.getText(languageSettings, TextKey.ERR_MISSING_ORDER_PRICE));
            return false;
        }
        if (StringUtils.isEmpty(this.qtyInput.getText())) {
            UiHelper.showError(ticket.getActivity(), languageSettings, TextRegistry.getText(languageSettings, TextKey.ERR_MISSING_QTY));
            return false;
        }
        if (StringUtils.isEmpty(this.lossTolerInput.getText())) {
            UiHelper.showError(ticket.getActivity(), languageSettings, TextRegistry.getText(languageSettings, TextKey.ERR_MISSING_LOSS_TOLER));
            return false;
        }
        if (StringUtils.isEmpty(this.trailingStepInput.getText())) {
            UiHelper.showError(ticket.getActivity(), languageSettings, TextRegistry.getText(languageSettings, TextKey.ERR_MISSING_TRAILING_STEP));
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
     * If parsePrice throws on the text, the result is 0.0, so 0 can mean either a zero entry or an
     * unreadable one.
     */
    public double getPrice() {
        try {
            String priceText = orderPriceInput.getText().toString();
            return UiHelper.parsePrice(priceText);

        } catch (Exception e) {
            return 0D;
        }
    }

    /**
     * Loss tolerance is parsed with the same price parser and the same 0.0 fallback as the order
     * price.
     */
    public double getLossToler() {
        try {
            String priceText = lossTolerInput.getText().toString();
            return UiHelper.parsePrice(priceText);

        } catch (Exception e) {
            return 0D;
        }
    }

    /**
     * Same parsing and 0.0 fallback as getLossToler, applied to the trailing step field.
     */
    public double getTrailingStep() {
        try {
            String priceText = trailingStepInput.getText().toString();
            return UiHelper.parsePrice(priceText);

        } catch (Exception e) {
            return 0D;
        }
    }

    /**
     * Empty text gives 0 and "12" gives 12. Text Integer.valueOf rejects, such as "1.5" or a value
     * above Integer.MAX_VALUE, throws NumberFormatException, which is caught and also gives 0.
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
