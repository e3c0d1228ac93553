/*
 * Builds stop orders from the StopLossInput: quantity, stop price, loss tolerance and validity
 * code. Each build refreshes the settings, turns code 304 into an epoch-seconds date and applies
 * setValidity. It then writes StopLevel, CondType 1 and StopType 'L'. The two builds decide the
 * price differently: buildOrder uses the order's existing BuySell and OrderType, while
 * buildOrderForSide uses the side argument and the panel's stop-market box.
 */
package hk.com.elridex.spmobile.sptraderprohd.orders.ticket.builder;

import hk.com.elridex.pojo.order.SPApiOrder;
import hk.com.elridex.pojo.price.TProduct;
import hk.com.elridex.spmobile.sptraderprohd.util.UiHelper;
import hk.com.elridex.spmobile.sptraderprohd.orders.ticket.OrderTicketFragment;
import hk.com.elridex.spmobile.sptraderprohd.orders.ticket.input.StopLossInput;

import java.text.ParseException;

import org.apache.commons.lang3.time.DateUtils;

public class StopStrategy extends OrderStrategy {

    private int validCode;
    private double stopOffset;
    private double stopLevel;
    private int quantity;

    public StopStrategy(OrderTicketFragment ticket) {
        super(ticket);
    }

    @Override
    public void buildOrder(SPApiOrder apiOrder, TProduct product) {

        loadSettings(product);
        apiOrder.Qty = this.quantity;
        int dateLong = 0;
        // The date text is parsed as dd/MM/yyyy in the default time zone. A parse failure shows an
        // error and returns with only Qty written.
        if (this.validCode == 304) {
            try {
                dateLong = (int) (DateUtils.parseDate(this.ticket
                        .getFormattedValue(), "dd/MM/yyyy").getTime() / 1000L);
            } catch (ParseException e) {
                UiHelper.showErrorMessage(this.ticket.getActivity(),
                        this.ticket.getLanguageId(), "Invalid Date");
                return;
            }
        }
        this.setValidity(apiOrder, this.validCode, dateLong);

        // buildOrder never sets OrderType, so the price is recalculated only when the incoming
        // order already has OrderType 0; otherwise its existing Price stays.
        if (apiOrder.OrderType == 0) {
            double price = 0.0;
            // The offset moves the order price past the stop level in the trade's direction. A
            // stop of 100 with offset 2 gives 102 for a buy and 98 for a sell, and any other
            // BuySell gives 0.
            switch (apiOrder.BuySell) {
                case 'B': {
                    price = this.stopLevel + this.stopOffset;
                    break;
                }
                case 'S': {
                    price = this.stopLevel - this.stopOffset;
                    break;
                }
            }
            apiOrder.Price = price;
        }
        apiOrder.StopLevel = this.stopLevel;
        apiOrder.CondType = 1;
        apiOrder.StopType = 'L';
    }

    @Override
    public void buildOrderForSide(SPApiOrder apiOrder, TProduct product, char side) {
        loadSettings(product);
        apiOrder.Qty = this.quantity;
        int dateLong = 0;
        if (this.validCode == 304) {
            try {
                dateLong = (int) (DateUtils.parseDate(this.ticket
                        .getFormattedValue(), "dd/MM/yyyy").getTime() / 1000L);
            } catch (ParseException e) {
                UiHelper.showErrorMessage(this.ticket.getActivity(),
                        this.ticket.getLanguageId(), "Invalid Date");
                return;
            }
        }
        this.setValidity(apiOrder, this.validCode, dateLong);
        final StopLossInput panel = (StopLossInput) this
                .ticket.getController();
        apiOrder.StopLevel = this.stopLevel;
        // A checked stop-market box sends price 0 with OrderType 6; otherwise the side's offset
        // price is sent with OrderType 0. The triggerType set by setValidity is not read here.
        if (panel.stopMarketCheck.isChecked()) {
            apiOrder.Price = 0.0;
            apiOrder.OrderType = 6;
        } else {
            double price = 0.0;
            switch (side) {
                case 'B': {
                    price = this.stopLevel + this.stopOffset;
                    break;
                }
                case 'S': {
                    price = this.stopLevel - this.stopOffset;
                    break;
                }
            }
            apiOrder.Price = price;
            apiOrder.OrderType = 0;
        }
        apiOrder.CondType = 1;
        apiOrder.StopType = 'L';
    }

    public void loadSettings(TProduct product) {
        StopLossInput form = (StopLossInput) ticket.getController();
        this.quantity = form.getQty();
        this.stopOffset = form.getLossTolerance();
        this.stopLevel = form.getStopPrice();
        // Code 304 is the only one that needs the date text; other codes go straight to
        // setValidity.
        this.validCode = form.getValidityValue();
    }
}
