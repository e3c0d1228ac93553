/*
 * Base class for order-ticket input panels. It holds the owning ticket, the NEW or CHANGE mode,
 * and the API proxy wrapper and language, which are read once from the ApiHolder singleton at
 * construction. Subclasses build their views in createView and supply validation and the quantity
 * accessors. Secondary and tertiary values default to null. The two inner listeners share one
 * rule: if the ticket says a field is not editable, the field loses focus and nothing else
 * happens.
 */
package hk.com.elridex.spmobile.sptraderprohd.orders.ticket.input;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import hk.com.elridex.spapi.SPNativeApiProxyWrapper;
import hk.com.elridex.spapi.common.Language;
import hk.com.elridex.spmobile.sptraderprohd.ApiHolder;
import hk.com.elridex.spmobile.sptraderprohd.callbacks.EditTextListener;
import hk.com.elridex.spmobile.sptraderprohd.orders.ticket.OrderTicketFragment;

public abstract class InputPanel {
    protected OrderTicketFragment ticket;

    protected Mode mode;

    protected SPNativeApiProxyWrapper proxy;

    protected Language languageSettings;

    public static enum Mode {NEW, CHANGE}

    public InputPanel(OrderTicketFragment argTicket, Mode argMode) {
        this.ticket = argTicket;

        this.mode = argMode;

        // ApiHolder must already hold a proxy wrapper when a panel is created, because getLanguage
        // is called on it right away.
        this.proxy = ApiHolder.getInstance().getProxyWrapper();
        this.languageSettings = proxy.getLanguage();
    }

    public abstract void createView(View view, LayoutInflater inflater, ViewGroup container,
                                    Bundle savedInstanceState);

    public abstract boolean validate();

    public abstract String getQuantityText();

    public abstract void setQuantity(String qty);

    public abstract void setOpeningPrice(String text);

    public String getSecondaryValue() {
        return null;
    }

    public String getTertiaryValue() {
        return null;
    }

    /**
     * Inner (non-static) class, so it reaches the enclosing panel's ticket and its registered
     * EditTextListeners.
     */
    class FocusListener implements View.OnFocusChangeListener {

        private EditText input;

        public FocusListener(EditText input) {
            super();
            this.input = input;
        }

        @Override
        public void onFocusChange(View view, boolean hasFocus) {

            if (!ticket.isEditable(input)) {

                input.clearFocus();
                return;
            }


            // Gaining focus reports onEditTextFocused. Losing focus reports onEditTextChanged, so
            // moving off a field counts as finishing its edit.
            if (hasFocus) {

                for(EditTextListener listener : ticket.getListeners()) {
                    listener.onEditTextFocused(input);
                }
            } else {
                for(EditTextListener listener : ticket.getListeners()) {
                    listener.onEditTextChanged(input);
                }
            }


        }
    }

    public class SelectOnClickListener implements View.OnClickListener {

        private EditText input;

        public SelectOnClickListener(EditText field) {
            this.input = field;
        }

        @Override
        public void onClick(View v) {

            if (!ticket.isEditable(this.input)) {

                this.input.clearFocus();
                return;
            }


            // Tapping a label moves focus into its field, which in turn fires that field's
            // FocusListener.
            this.input.requestFocus();

            // Setting the selection to the text length puts the cursor at the end with nothing
            // selected.
            int length = this.input.getText().length();
            this.input.setSelection(length);
        }

    }
}
