/*
 * Builds a stop order with condition type 6, stop type 'L' and validity type 0, from the ticket's
 * ConditionalOrderFields controller. loadParams must run first: it takes the stop level from the
 * controller's price, levelOffset from the trailing step and priceOffset from the loss tolerance.
 * The side then decides which of the up or down fields get the stop level, the trade context's
 * reference price and the trailing step. For example, a buy with stop 100 and loss tolerance 2
 * gets Price 102, UpPrice 100, UpLevel set to the reference price and DownLevel set to the
 * trailing step. A sell gets Price 98 with the down and up fields swapped.
 */
package hk.com.elridex.spmobile.sptraderprohd.orders.ticket.builder;

import hk.com.elridex.pojo.order.SPApiOrder;
import hk.com.elridex.pojo.price.TProduct;
import hk.com.elridex.spmobile.sptraderprohd.orders.ticket.OrderTicketFragment;
import hk.com.elridex.spmobile.sptraderprohd.orders.ticket.input.ConditionalOrderFields;

public class StopOrderBuilder extends OrderStrategy {
    private int quantity;
    private double stopLevel;
    private double levelOffset;

    /**
     * Offset between the trigger price and the placed price
     */
    private double priceOffset;

    public StopOrderBuilder(OrderTicketFragment ticket) {
        super(ticket);
    }

    @Override
    public void buildOrder(SPApiOrder rec, TProduct prod) {
        loadParams(prod);

        rec.ValidType = 0;
        rec.CondType = 6;
        rec.StopType = 'L';
        rec.Qty = quantity;
        rec.StopLevel = stopLevel;

        // Reads rec.ProdCode and rec.BuySell, so the caller must set both before calling
        // buildOrder.
        double refPrice =
                this.apiProxy.getTradeContext()
                        .getReferencePrice(rec.ProdCode, rec.BuySell);

        // Any side other than 'B' or 'S' leaves Price and all up and down fields unchanged.
        switch (rec.BuySell) {
            case 'B':
                rec.Price = rec.StopLevel + priceOffset;
                rec.UpPrice = rec.StopLevel;
                rec.UpLevel = refPrice;
                rec.DownLevel = levelOffset;
                break;

            case 'S':
                rec.Price = rec.StopLevel - priceOffset;
                rec.DownPrice = rec.StopLevel;
                rec.DownLevel = refPrice;
                rec.UpLevel = levelOffset;
                break;
        }
    }

    @Override
    public void buildOrderForSide(SPApiOrder rec, TProduct prod, char side) {
        loadParams(prod);

        rec.ValidType = 0;
        rec.CondType = 6;
        rec.StopType = 'L';
        rec.Qty = quantity;
        rec.StopLevel = stopLevel;

        // Same as buildOrder, except the side argument picks both the reference price and the
        // branch.
        double refPrice =
                this.apiProxy.getTradeContext()
                        .getReferencePrice(rec.ProdCode, side);

        switch (side) {
            case 'B':
                rec.Price = rec.StopLevel + priceOffset;
                rec.UpPrice = rec.StopLevel;
                rec.UpLevel = refPrice;
                rec.DownLevel = levelOffset;
                break;

            case 'S':
                rec.Price = rec.StopLevel - priceOffset;
                rec.DownPrice = rec.StopLevel;
                rec.DownLevel = refPrice;
                rec.UpLevel = levelOffset;
                break;
        }
    }

    /**
     * Throws ClassCastException if the ticket's controller is not a ConditionalOrderFields.
     */
    public void loadParams(TProduct prod) {
        ConditionalOrderFields co = (ConditionalOrderFields) ticket.getController();
        this.quantity = co.getQty();
        this.stopLevel = co.getPrice();
        this.levelOffset = co.getTrailingStep();
        this.priceOffset = co.getLossToler();
    }
}
