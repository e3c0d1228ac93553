/*
 * Builds orders whose price type and lifetime come from the ticket's PriceQtyForm: quantity, limit
 * price and a validity code. Each build first calls loadSettings, then turns code 304 into an
 * epoch-seconds expiry date, then passes the code to the inherited setValidity. setValidity also
 * sets triggerType, and the price and OrderType are chosen from that triggerType afterwards, so
 * setValidity must run before the switch.
 */
package hk.com.elridex.spmobile.sptraderprohd.orders.ticket.builder;

import hk.com.elridex.pojo.order.SPApiOrder;
import hk.com.elridex.pojo.price.TProduct;
import hk.com.elridex.spmobile.sptraderprohd.util.UiHelper;
import hk.com.elridex.spmobile.sptraderprohd.orders.ticket.OrderTicketFragment;
import hk.com.elridex.spmobile.sptraderprohd.orders.ticket.input.PriceQtyForm;

import java.text.ParseException;

import org.apache.commons.lang3.time.DateUtils;

public class ExpiryStrategy extends OrderStrategy {

    /**
     * Copies of the form values. Both builds refresh them through loadSettings before reading
     * them, so values from an earlier build are not reused.
     */
    private int quantity;
    private double limitPrice;
    private int validCode;

    public ExpiryStrategy(OrderTicketFragment ticket) {
        super(ticket);
    }

    @Override
    public void buildOrder(SPApiOrder apiOrder, TProduct product) {
        loadSettings(product);
        apiOrder.Qty = this.quantity;

        long validTime = 0;
        // Only code 304 carries a date, which setValidity turns into ValidType 4 with this
        // ValidTime. The text is parsed as dd/MM/yyyy in the default time zone, so it means local
        // midnight, and the millisecond time divided by 1000 gives whole epoch seconds.
        if (this.validCode == 304) {
            try {
                validTime = 1000L;
                validTime =
                        DateUtils.parseDate(this.ticket.getFormattedValue(),
                                new String[]{"dd/MM/yyyy"}).getTime()
                                / validTime;
            } catch (ParseException e) {
                UiHelper.showErrorMessage(this.ticket
                        .getActivity(), this.ticket
                        .getLanguageId(), "Invalid Date");
                // On a bad date the error is shown and the method returns with only Qty written;
                // validity, price and types keep whatever values the order had.
                return;
            }
        }
        this.setValidity(apiOrder, this.validCode, validTime);

        // triggerType was just set by setValidity: code 305 gives 2, 306 gives 6 and anything else
        // 0. So 305 yields OrderType 2 with the fixed large price, 306 yields OrderType 6 with
        // price 0, and every other code sends the form's limit price with OrderType 0.
        switch (this.triggerType) {
            case 2: {
                apiOrder.Price = 2.147483647E9;
                apiOrder.OrderType = 2;
            }
            break;
            case 6: {
                apiOrder.Price = 0.0;
                apiOrder.OrderType = 6;
            }
            break;
            default: {
                apiOrder.Price = this.limitPrice;
                apiOrder.OrderType = 0;
            }
            break;
        }
        apiOrder.CondType = '\0';
    }

    @Override
    public void buildOrderForSide(SPApiOrder apiOrder, TProduct product, char side) {
        loadSettings(product);
        apiOrder.Qty = this.quantity;
        int validTime = 0;
        if (this.validCode == 304) {
            try {
                // Same parse as in buildOrder, but the epoch seconds are narrowed to int and then
                // widened again when passed to setValidity.
                validTime = (int) (DateUtils.parseDate(this.ticket.getFormattedValue(),
                        "dd/MM/yyyy").getTime() / 1000L);
            } catch (ParseException e) {
                UiHelper.showErrorMessage(this.ticket
                        .getActivity(), this.ticket
                        .getLanguageId(), "Invalid Date");
                return;
            }
        }
        this.setValidity(apiOrder, this.validCode, validTime);

        switch (this.triggerType) {
            case 2: {
                apiOrder.Price = 2.147483647E9;
                apiOrder.OrderType = 2;
            }
            break;
            case 6: {
                apiOrder.Price = 0.0;
                apiOrder.OrderType = 6;
            }
            break;
            default: {
                apiOrder.Price = this.limitPrice;
                apiOrder.OrderType = 0;
            }
            break;
        }
        apiOrder.CondType = '\0';
    }

    public void loadSettings(TProduct product) {
        PriceQtyForm form = (PriceQtyForm) this.ticket.getController();
        this.quantity = form.getQty();
        this.limitPrice = form.getPrice();
        this.validCode = form.getValidityCode();
    }
}
