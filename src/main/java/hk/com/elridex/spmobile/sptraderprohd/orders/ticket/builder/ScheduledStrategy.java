/*
 * Builds orders held until a set time, from the NormalOrderFields quantity and price and the
 * ticket's date and time text. Both builds fill SchedTime and use validity code 300, which gives
 * ValidType 0 and triggerType 0. Only buildOrderForSide also sets OrderType 0 and CondType 3.
 */
package hk.com.elridex.spmobile.sptraderprohd.orders.ticket.builder;

import hk.com.elridex.pojo.order.SPApiOrder;
import hk.com.elridex.pojo.price.TProduct;
import hk.com.elridex.spmobile.sptraderprohd.util.UiHelper;
import hk.com.elridex.spmobile.sptraderprohd.orders.ticket.OrderTicketFragment;
import hk.com.elridex.spmobile.sptraderprohd.orders.ticket.input.NormalOrderFields;

import java.text.ParseException;

import org.apache.commons.lang3.time.DateUtils;

public class ScheduledStrategy extends OrderStrategy {

    private int quantity;
    private double price;

    public ScheduledStrategy(OrderTicketFragment ticket) {
        super(ticket);
    }

    /**
     * Joins the date (getPriceText) and time (getDisplayText) and parses them as "dd/MM/yyyy HH:mm" in the default
     * time zone, giving epoch seconds. Text that does not match throws ParseException.
     */
    private void setSchedTime(final SPApiOrder order) throws ParseException {
        order.SchedTime = DateUtils.parseDate(
                this.ticket.getPriceText() + " "
                        + this.ticket.getDisplayText(),
                new String[]{"dd/MM/yyyy HH:mm"}).getTime() / 1000L;
    }

    @Override
    public void buildOrder(SPApiOrder apiOrder, TProduct product) {
        loadSettings(product);
        // Price is written before the schedule is parsed, so a bad date still leaves quantity and
        // price on the order.
        apiOrder.Qty = quantity;
        apiOrder.Price = this.price;
        try {
            this.setSchedTime(apiOrder);
        } catch (Exception e) {
            UiHelper.showErrorMessage(this.ticket.getActivity(),
                    this.ticket.getLanguageId(), "Invalid Date");
            return;
        }
        this.setValidity(apiOrder, 300, 0L);
    }

    @Override
    public void buildOrderForSide(SPApiOrder apiOrder, TProduct product, char side) {
        loadSettings(product);
        apiOrder.Qty = quantity;
        try {
            this.setSchedTime(apiOrder);
        } catch (Exception e) {
            UiHelper.showErrorMessage(this.ticket.getActivity(),
                    this.ticket.getLanguageId(), "Invalid Date");
            return;
        }
        this.setValidity(apiOrder, 300, 0L);
        // Here Price is written after the parse, so on a bad date only Qty is written.
        apiOrder.Price = price;
        apiOrder.OrderType = 0;
        apiOrder.CondType = 3;
    }

    public void loadSettings(TProduct product) {
        NormalOrderFields form = (NormalOrderFields) ticket.getController();
        this.quantity = form.getQty();
        this.price = form.getPrice();
    }
}
