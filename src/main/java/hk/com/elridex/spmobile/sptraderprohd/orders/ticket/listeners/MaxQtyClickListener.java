/*
 * Handles a click by reading the MaxQty- preference, which is -1 when unset. It passes that value,
 * the product code and the changing flag to OrderTextUtils.adjustToLotSize on the bound field,
 * then refreshes the form.
 */
package hk.com.elridex.spmobile.sptraderprohd.orders.ticket.listeners;

import android.view.View;
import android.widget.EditText;

import hk.com.elridex.spmobile.sptraderprohd.orders.ticket.OrderTicketFragment;
import hk.com.elridex.spmobile.sptraderprohd.util.OrderTextUtils;

public class MaxQtyClickListener implements View.OnClickListener {

    private OrderTicketFragment orderForm;

    /**
     * Fills the argument that the keypad's add and subtract keys set to 1 and -1.
     */
    private int index;

    private EditText inputField;

    public MaxQtyClickListener(OrderTicketFragment orderForm, int index, EditText inputField) {
        this.orderForm = orderForm;
        this.index = index;
        this.inputField = inputField;
    }


    @Override
    public void onClick(View v) {
        //获取最大数量
        int maxQty = orderForm.getApiApplication().getPreferenceStore().getInt("MaxQty-", -1);
        OrderTextUtils.adjustToLotSize(this.inputField, orderForm.getApiProxyWrapper(), orderForm.getProductCode(), this.index, orderForm.isChanging(), maxQty);
        this.orderForm.refreshAll();
    }
}
