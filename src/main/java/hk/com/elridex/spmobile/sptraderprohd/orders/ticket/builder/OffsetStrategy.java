/*
 * Builds an order with CondType 4 from a StopOrderForm. The form's profit price becomes the order
 * price, its stop-loss price the trigger level and its tolerance the offset. Both builds fill the
 * same fields: buildOrder takes the direction from the order's existing BuySell, while
 * buildOrderForSide takes it from the side argument.
 */
package hk.com.elridex.spmobile.sptraderprohd.orders.ticket.builder;

import hk.com.elridex.pojo.order.SPApiOrder;
import hk.com.elridex.pojo.price.TProduct;
import hk.com.elridex.spmobile.sptraderprohd.orders.ticket.OrderTicketFragment;
import hk.com.elridex.spmobile.sptraderprohd.orders.ticket.input.StopOrderForm;

public class OffsetStrategy extends OrderStrategy {

    private int quantity;
    private double price, level, offset;

    public OffsetStrategy(OrderTicketFragment ticket) {
        super(ticket);
    }

    @Override
    public void buildOrder(SPApiOrder apiOrder, TProduct product) {
        loadSettings(product);
        apiOrder.OrderType = 0;
        apiOrder.ValidType = 0;
        apiOrder.CondType = 4;
        apiOrder.Price = this.price;
        apiOrder.Qty = this.quantity;
        // Only one side's pair of fields is written. Level 50 with offset 0.5 gives UpLevel 50 and
        // UpPrice 50.5 for a buy, or DownLevel 50 and DownPrice 49.5 for a sell. Any other BuySell
        // leaves both pairs as they were.
        switch (apiOrder.BuySell) {
            case 'B': {
                apiOrder.UpLevel = this.level;
                apiOrder.UpPrice = this.level + this.offset;
            }
            break;
            case 'S': {
                apiOrder.DownLevel = this.level;
                apiOrder.DownPrice = this.level - this.offset;
            }
            break;
        }
    }

    @Override
    public void buildOrderForSide(SPApiOrder apiOrder, TProduct product, char side) {
        loadSettings(product);
        apiOrder.OrderType = 0;
        apiOrder.ValidType = 0;
        apiOrder.CondType = 4;
        apiOrder.Qty = this.quantity;
        apiOrder.Price = this.price;
        switch (side) {
            case 'B': {
                apiOrder.UpLevel = this.level;
                apiOrder.UpPrice = this.level + this.offset;
            }
            break;
            case 'S': {
                apiOrder.DownLevel = this.level;
                apiOrder.DownPrice = this.level - this.offset;
            }
            break;
        }
    }

    public void loadSettings(TProduct product) {
        StopOrderForm form = (StopOrderForm) this.ticket.getController();
        this.quantity = form.getQty();
        this.price = form.getProfitPrice();
        this.level = form.getStopLossPrice();
        this.offset = form.getTolerance();
    }
}
