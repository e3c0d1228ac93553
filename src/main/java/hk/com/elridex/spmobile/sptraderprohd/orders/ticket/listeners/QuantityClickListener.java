/*
 * On click, passes the bound field, product code, index and changing flag to
 * OrderTextUtils.stepLotCount, then refreshes the order form. No maximum quantity is read.
 */
package hk.com.elridex.spmobile.sptraderprohd.orders.ticket.listeners;

import android.view.View;
import android.widget.EditText;

import hk.com.elridex.spmobile.sptraderprohd.orders.ticket.OrderTicketFragment;
import hk.com.elridex.spmobile.sptraderprohd.util.OrderTextUtils;

public class QuantityClickListener implements View.OnClickListener {

    private OrderTicketFragment orderForm;

    /**
     * Passed as the step argument to stepLotCount.
     */
    private int index;

    private EditText inputField;

    public QuantityClickListener(OrderTicketFragment orderForm, int index, EditText inputField) {
        this.orderForm = orderForm;
        this.index = index;
        this.inputField = inputField;
    }

    @Override
    public void onClick(View v) {
        OrderTextUtils.stepLotCount(inputField, orderForm.getApiProxyWrapper(), orderForm.getProductCode(), index, orderForm.isChanging());
        orderForm.refreshAll();
    }
}
