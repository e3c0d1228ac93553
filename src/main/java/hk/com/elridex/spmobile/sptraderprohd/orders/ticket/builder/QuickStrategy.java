/*
 * Builds one-tap orders from the TickQtyInput quantity and the QuickOrderTicketFragment's hit or
 * join prices. The ticket must be a QuickOrderTicketFragment, because buildOrderForSide casts it
 * to that type.
 */
package hk.com.elridex.spmobile.sptraderprohd.orders.ticket.builder;

import hk.com.elridex.pojo.order.SPApiOrder;
import hk.com.elridex.pojo.price.TProduct;
import hk.com.elridex.spmobile.sptraderprohd.orders.ticket.OrderTicketFragment;
import hk.com.elridex.spmobile.sptraderprohd.orders.ticket.QuickOrderTicketFragment;
import hk.com.elridex.spmobile.sptraderprohd.orders.ticket.input.TickQtyInput;

public class QuickStrategy extends OrderStrategy {

    private int quantity;
    private int priceMode;

    public QuickStrategy(OrderTicketFragment ticket) {
        super(ticket);
    }

    @Override
    public void buildOrder(SPApiOrder apiOrder, TProduct product) {

    }

    @Override
    public void buildOrderForSide(SPApiOrder apiOrder, TProduct product, char side) {
        loadSettings(product);
        apiOrder.Qty = quantity;
        apiOrder.OrderType = '\0';
        // priceMode is passed as a validity code, so it sets ValidType and triggerType through the
        // shared mapping in setValidity.
        setValidity(apiOrder, priceMode, 0L);
        apiOrder.CondType = '\0';

        QuickOrderTicketFragment ticket = (QuickOrderTicketFragment) this.ticket;
        // HIT and JOIN pick the buy or sell price for the side. Any other mode or side returns
        // without setting Price, after quantity and validity have already been written.
        switch (ticket.getOrderMode()) {
            default:
                return;
            case HIT:
                switch (side) {
                    default:
                        return;
                    case 'B':
                        apiOrder.Price = ticket.getHitBuyTo();
                        break;
                    case 'S':
                        apiOrder.Price = ticket.getHitSellTo();
                        break;
                }
                break;
            case JOIN:
                switch (side) {
                    default:
                        return;
                    case 'B':
                        apiOrder.Price = ticket.getJoinBuyTo();
                        break;
                    case 'S':
                        apiOrder.Price = ticket.getJoinSellTo();
                        break;
                }
                break;
        }
    }

    public void loadSettings(TProduct product) {
        TickQtyInput form = (TickQtyInput) ticket.getController();
        quantity = form.getQty();
        priceMode = form.getValidityValue();
    }
}
