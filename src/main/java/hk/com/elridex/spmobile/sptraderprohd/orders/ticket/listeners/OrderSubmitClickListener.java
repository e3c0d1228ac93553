/*
 * On click, steps the price in the bound field through OrderTextUtils.adjustPrice, then refreshes
 * the form. It uses the form's quantity, tolerance, product code and changing flag.
 */
package hk.com.elridex.spmobile.sptraderprohd.orders.ticket.listeners;

import android.view.View;
import android.widget.EditText;

import hk.com.elridex.spmobile.sptraderprohd.orders.ticket.OrderTicketFragment;
import hk.com.elridex.spmobile.sptraderprohd.util.OrderTextUtils;

public class OrderSubmitClickListener implements View.OnClickListener {

    private OrderTicketFragment orderForm;

    private int index;

    private EditText inputField;

    public OrderSubmitClickListener(OrderTicketFragment orderForm, int index, EditText inputField) {
        this.orderForm = orderForm;
        this.index = index;
        this.inputField = inputField;
    }

    @Override
    public void onClick(View v) {
        // index takes the place where the keypad passes 1 or -1. The last argument is fixed at
        // true, where the keypad passes the keyboard's visibility flag.
        OrderTextUtils.adjustPrice(this.inputField, orderForm.getQuantity(), orderForm.getTolerance(), orderForm.getApiProxyWrapper(), orderForm.getProductCode(), this.index, 1, 0, orderForm.isChanging(), true);
        this.orderForm.refreshAll();
    }
}
