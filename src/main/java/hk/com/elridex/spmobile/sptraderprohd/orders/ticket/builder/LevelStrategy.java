/*
 * Builds a bracketed order from the StopOrderInputPanel: a middle price plus up and down trigger
 * levels placed at the profit and loss distances. The middle price is normally the panel's opening
 * price. When the market-tolerance box is checked, it is instead the trade context's current
 * market price for the side, moved by the market tolerance.
 */
package hk.com.elridex.spmobile.sptraderprohd.orders.ticket.builder;

import hk.com.elridex.pojo.order.SPApiOrder;
import hk.com.elridex.pojo.price.TProduct;
import hk.com.elridex.spmobile.sptraderprohd.orders.ticket.OrderTicketFragment;
import hk.com.elridex.spmobile.sptraderprohd.orders.ticket.input.StopOrderInputPanel;

public class LevelStrategy extends OrderStrategy {

    private double profit;
    private double loss;
    private int quantity;
    private double openingPrice;
    private double tolerance;
    private double marketTolerance;

    public LevelStrategy(OrderTicketFragment ticket) {
        super(ticket);
    }

    @Override
    public void buildOrder(SPApiOrder apiOrder, TProduct product) {

    }

    @Override
    public void buildOrderForSide(SPApiOrder apiOrder, TProduct product, char side) {
        loadSettings(product);
        double midPrice = this.openingPrice;
        final StopOrderInputPanel panel =
                (StopOrderInputPanel) this.ticket.getController();
        // With the box checked, a buy moves the market price up by the tolerance and a sell moves
        // it down. For example, a buy at market 100 with tolerance 2 gives midPrice 102.
        if (panel.marketTolerCheck.isChecked()) {
            midPrice = this.apiProxy.getTradeContext().getMarketPrice(this.productCode,
                    side);
            switch (side) {
                case 'B': {
                    midPrice += this.marketTolerance;
                }
                break;
                case 'S': {
                    midPrice -= this.marketTolerance;
                }
                break;
            }
        }
        // Profit lies above the middle price for a buy and below it for a sell, and the loss
        // tolerance widens only the loss-side price. A buy with mid 100, profit 5, loss 3 and
        // tolerance 1 gives UpLevel and UpPrice 105, DownLevel 97 and DownPrice 96. A sell with
        // the same inputs gives UpLevel 103, UpPrice 104, and DownLevel and DownPrice 95. Any
        // other side leaves all four fields untouched.
        switch (side) {
            case 'B': {
                apiOrder.UpLevel = midPrice + this.profit;
                apiOrder.UpPrice = midPrice + this.profit;
                apiOrder.DownLevel = midPrice - this.loss;
                apiOrder.DownPrice = midPrice - this.loss - this.tolerance;
            }
            break;
            case 'S': {
                apiOrder.UpLevel = midPrice + this.loss;
                apiOrder.UpPrice = midPrice + this.loss + this.tolerance;
                apiOrder.DownLevel = midPrice - this.profit;
                apiOrder.DownPrice = midPrice - this.profit;
            }
            break;
        }
        apiOrder.Price = midPrice;
        apiOrder.Qty = this.quantity;
        apiOrder.OrderType = '\0';
        apiOrder.ValidType = '\0';
        apiOrder.CondType = '\0';
    }

    public void loadSettings(TProduct product) {
        final StopOrderInputPanel panel =
                (StopOrderInputPanel) this.ticket.getController();
        this.quantity = panel.getQuantity();
        this.openingPrice = panel.getOpeningPrice();
        this.profit = panel.getProfit();
        this.loss = panel.getLoss();
        this.tolerance = panel.getLossTolerance();
        // marketTolerance is read only when the box is checked; otherwise it keeps its earlier
        // value. buildOrderForSide checks the same box before using it.
        if (panel.marketTolerCheck.isChecked()) {
            this.marketTolerance = panel.getMarketTolerance();
        }
    }
}
