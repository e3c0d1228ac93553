/*
 * Fills an SPApiOrder with quantity, validity, a price and a trigger stop level, using condition
 * type 1, from the ticket's conditional-order inputs. Both build methods first call loadParams,
 * which casts the ticket's controller to ConditionalOrderInput and copies its values into the
 * fields, so the fields always hold the latest call's values. Validity type 304 also needs an
 * expiry date, read from the ticket's formatted value as dd/MM/yyyy. A bad date shows a dialog and
 * stops the build with only Qty written.
 */
package hk.com.elridex.spmobile.sptraderprohd.orders.ticket.builder;

import hk.com.elridex.pojo.order.SPApiOrder;
import hk.com.elridex.pojo.price.TProduct;
import hk.com.elridex.spmobile.sptraderprohd.orders.ticket.OrderTicketFragment;
import hk.com.elridex.spmobile.sptraderprohd.orders.ticket.input.ConditionalOrderInput;
import hk.com.elridex.spmobile.sptraderprohd.util.UiHelper;

import java.text.ParseException;

import org.apache.commons.lang3.time.DateUtils;

public class DatedOrderBuilder extends OrderStrategy {
    private int quantity;
    private double price;
    private double stopLevel;
    private int validityType;
    private char stopType;

    public DatedOrderBuilder(OrderTicketFragment ticket) {
        super(ticket);
    }

    @Override
    public void buildOrder(SPApiOrder rec, TProduct prod) {
        loadParams(prod);
        rec.Qty = quantity;

        int validDate = 0;
        // Validity 304 takes its expiry date from the ticket
        if (validityType == 304) {

            try {
                // DateUtils parses in the default time zone and getTime gives milliseconds, so
                // dividing by 1000 gives epoch seconds, which fit in an int.
                validDate = (int) (
                        DateUtils.parseDate(ticket.getFormattedValue(), "dd/MM/yyyy")
                                .getTime() / 1000
                );
            } catch (ParseException e) {
                UiHelper.showMessageDialog(ticket.getActivity(), ticket.getLanguageId(), "Invalid Date");

                // Returning here skips setValidity and the price and stop fields, so rec keeps
                // whatever those fields already held.
                return;
            }
        }

        // For any validity type other than 304, validDate stays 0.
        setValidity(rec, validityType, validDate);

        rec.Price = price;
        rec.CondType = 1;
        rec.StopType = stopType;
        rec.StopLevel = stopLevel;
    }

    @Override
    public void buildOrderForSide(SPApiOrder rec, TProduct prod, char side) {
        loadParams(prod);
        rec.Qty = quantity;

        int validDate = 0;
        if (validityType == 304) {

            try {
                validDate = (int) (
                        DateUtils.parseDate(ticket.getFormattedValue(), "dd/MM/yyyy")
                                .getTime() / 1000
                );
            } catch (ParseException e) {
                UiHelper.showMessageDialog(ticket.getActivity(), ticket.getLanguageId(), "Invalid Date");

                return;
            }
        }

        setValidity(rec, validityType, validDate);

        rec.Price = price;
        rec.CondType = 1;
        rec.StopType = stopType;
        rec.StopLevel = stopLevel;
    }

    /**
     * Throws ClassCastException if the ticket's controller is not a ConditionalOrderInput.
     */
    public void loadParams(TProduct prod) {
        ConditionalOrderInput co = (ConditionalOrderInput) ticket.getController();
        this.quantity = co.getQty();
        this.price = co.getPrice();
        this.stopLevel = co.getTriggerPrice();
        this.validityType = co.getValidity();
        this.stopType = co.getTriggerType();
    }
}
