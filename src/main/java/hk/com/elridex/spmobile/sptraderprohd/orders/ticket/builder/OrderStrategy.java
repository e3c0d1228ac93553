/*
 * Base for the ticket order builders. placeOrder is the submit path: it records the product code
 * and checks the ticket and any pending orders. It then has fillOrderForSide set the common fields
 * and delegate to the subclass's buildOrderForSide, runs the price-deviation check, and hands the
 * order to the native API proxy as an active or inactive order. fillOrder is a second entry point
 * that fills an order already carrying ProdCode and BuySell through buildOrder. setValidity is
 * shared by the subclasses and writes triggerType, which they read afterwards to pick the price
 * and order type.
 */
package hk.com.elridex.spmobile.sptraderprohd.orders.ticket.builder;

import hk.com.elridex.pojo.analytics.OptionsGreeks;
import hk.com.elridex.pojo.order.SPApiOrder;
import hk.com.elridex.pojo.price.TProduct;
import hk.com.elridex.spapi.SPNativeApiProxyWrapper;
import hk.com.elridex.spapi.common.ProductType;
import hk.com.elridex.spmobile.sptraderprohd.ApiApplication;
import hk.com.elridex.spmobile.sptraderprohd.exception.TicketException;
import hk.com.elridex.spmobile.sptraderprohd.exception.TradingException;
import hk.com.elridex.spmobile.sptraderprohd.exception.ValidationException;
import hk.com.elridex.spmobile.sptraderprohd.orders.OrderViewType;
import hk.com.elridex.spmobile.sptraderprohd.orders.ticket.OrderTicketFragment;
import hk.com.elridex.spmobile.sptraderprohd.util.QuoteUtils;

public abstract class OrderStrategy {

    /**
     * Written by placeOrder. fillOrderForSide and the options Greeks lookup read it, so they rely
     * on placeOrder having run first.
     */
    protected String productCode;

    protected SPNativeApiProxyWrapper apiProxy;
    protected OrderTicketFragment ticket;
    protected ApiApplication application;

    /**
     * Written only by setValidity: 2 for code 305, 6 for 306 and 0 otherwise.
     */
    protected byte triggerType;

    /**
     * The proxy and the application are taken from the ticket once, at construction.
     */
    public OrderStrategy(OrderTicketFragment ticket) {
        super();

        this.ticket = ticket;
        this.apiProxy = ticket.getApiProxyWrapper();
        this.application = ticket.getApiApplication();
    }

    /**
     * Uses the ProdCode already on the order, and a subclass's buildOrder may read the order's
     * BuySell, so the caller sets both beforehand. If the product is not in the cache, the order
     * is left unchanged. TimeStamp is whole epoch seconds.
     */
    public void fillOrder(final SPApiOrder order) {
        final TProduct product =
                apiProxy.getCacheHolder().getProductCache().getProduct(order.ProdCode, false);
        if (null == product) {
            return;
        }

        order.DecInPrice = product.DecInPrice;
        order.OpenClose = '\000';
        order.StopType = '\000';
        order.StopLevel = 0.0;
        order.TimeStamp = (int) (System.currentTimeMillis() / 1000L);
        this.buildOrder(order, product);
    }

    /**
     * Account and product code are written before the lookup, so they stay on the order even when
     * the product is missing and nothing else gets filled.
     */
    public void fillOrderForSide(final SPApiOrder order, final char side) {
        order.AccNo = this.apiProxy.getCurrentAccount();
        order.ProdCode = this.productCode;

        final TProduct product =
                this.apiProxy.getCacheHolder().getProductCache().getProduct(this.productCode,
                        false);
        if (null == product) {
            return;
        }

        order.DecInPrice = product.DecInPrice;
        order.OpenClose = '\000';
        order.StopType = '\000';
        order.StopLevel = 0.0;
        order.TimeStamp = (int) (System.currentTimeMillis() / 1000L);
        this.buildOrderForSide(order, product, side);
    }

    public abstract void buildOrderForSide(SPApiOrder apiOrder, TProduct product, char side);

    public abstract void buildOrder(SPApiOrder apiOrder, TProduct product);

    // Maps the ticket's validity code to the order's valid type and the trigger type used for pricing
    public void setValidity(final SPApiOrder order, final int validityCode, final long dateLong) {
        // Codes 300 to 303 set ValidType directly. Code 304 sets ValidType 4 and ValidTime only
        // when a non-zero date was given. With dateLong 0, and for codes such as 305 or 306,
        // ValidType keeps whatever value the order already had.
        switch (validityCode) {
            case 300: {
                order.ValidType = 0;
            }
            break;
            case 301: {
                order.ValidType = 2;
            }
            break;
            case 302: {
                order.ValidType = 1;
            }
            break;
            case 303: {
                order.ValidType = 3;
            }
            break;
            case 304: {
                if (dateLong != 0L) {
                    order.ValidType = 4;
                    order.ValidTime = dateLong;
                }
            }
            break;
        }

        // This switch is independent of the first one; for example, code 305 leaves ValidType
        // untouched but sets triggerType 2.
        switch (validityCode) {
            case 306: {
                this.triggerType = 6;
            }
            break;
            case 305: {
                this.triggerType = 2;
            }
            break;
            default: {
                this.triggerType = 0;
            }
            break;
        }
    }

    protected boolean checkPriceDeviation(final TProduct product, final SPApiOrder order,
                                          final PriceDeviation pDev, final boolean byPassOptionsPriceDeviationWarning) {
        OrderViewType orderViewType = null;
        double thePrice = Double.NaN;
        double bidVol = Double.NaN;
        double askVol = Double.NaN;

        // Options pricing is tried only when it is not bypassed, the product type is PT_OOP or
        // PT_OOF, and CloseDate is non-zero. Every other case falls back to the general percentage
        // check, and so do a missing underlying and a NaN implied volatility.
        if (!byPassOptionsPriceDeviationWarning
                && (product.ProdType == ProductType.PT_OOP.getCode() || product.ProdType == ProductType.PT_OOF.getCode())
                && product.CloseDate != 0) {
            final String productCode = product.ULCode;
            final TProduct udProduct = this.apiProxy.getCacheHolder()
                    .getProductCache().getProduct(productCode);

            if (udProduct == null) {
                orderViewType = OrderViewType.GENERAL;
            } else {
                final double uClose = udProduct.Close;
                final double strike = product.Strike;
                final double year = QuoteUtils.getYearsToClose(product);
                final double dCLs = 0.0;
                final double opClose = product.Close;
                // thePrice is the implied volatility worked out from the option and underlying
                // close prices. It is compared later with the bid or ask volatility from the
                // Greeks.
                thePrice = this.apiProxy.getImpliedVolatility(
                        product.CallPut, uClose, strike, dCLs, year,
                        opClose, 0.90);
                orderViewType = (Double.isNaN(thePrice)) ? OrderViewType.GENERAL : OrderViewType.OPTIONS;
                if (orderViewType == OrderViewType.OPTIONS) {
                    final double uL = QuoteUtils.getLastPrice(this.apiProxy, udProduct);
                    final double year2 = QuoteUtils.getYearsToExpiry(product);
                    final double uB = QuoteUtils.getBidPrice(udProduct);
                    final double uA = QuoteUtils.getAskPrice(udProduct);
                    final double dB = QuoteUtils.getBidPrice(product);
                    final double dA = QuoteUtils.getAskPrice(product);
                    final OptionsGreeks optionsGreeks = this.apiProxy
                            .getEuropeanOptionsGreeks(this.productCode,
                                    product.CallPut, uL, uB, uA,
                                    strike, dCLs, year2, dB, dA, 0.90);
                    bidVol = optionsGreeks.bidVolatility;
                    askVol = optionsGreeks.askVolatility;
                    // A buy is compared against the ask volatility and a sell against the bid
                    // volatility, so only the one that is needed must be a number. If it is NaN,
                    // the general check is used instead.
                    switch (order.BuySell) {
                        case 'B': {
                            if (Double.isNaN(askVol)) {
                                orderViewType = OrderViewType.GENERAL;
                            }
                        }
                        break;
                        case 'S': {
                            if (Double.isNaN(bidVol)) {
                                orderViewType = OrderViewType.GENERAL;
                            }
                        }
                        break;
                    }
                }
            }
        } else {
            orderViewType = OrderViewType.GENERAL;
        }

        pDev.setOrderCategory(orderViewType);

        if (orderViewType == OrderViewType.OPTIONS) {
            final double diff = this.application.getPreferences()
                    .getDouble("OptionsPriceDeviation-", 0.0);

            // A stored threshold of -1 turns the check off.
            if (diff == -1.0) {
                return false;
            }
            switch (order.BuySell) {
                case 'B': {
                    // The volatilities are fractions and the threshold is in percentage points.
                    // For example, askVol 0.25 against thePrice 0.20 gives 5.0, which trips a
                    // threshold of 5.
                    if (Math.abs(askVol - thePrice) * 100.0 >= diff) {
                        pDev.setDeviationThreshold(diff);
                        pDev.setTheoreticalPrice(thePrice);
                        pDev.setCounterPrice(askVol);
                        return true;
                    }
                }
                break;
                case 'S': {
                    if (Math.abs(bidVol - thePrice) * 100.0 >= diff) {
                        pDev.setDeviationThreshold(diff);
                        pDev.setTheoreticalPrice(thePrice);
                        pDev.setCounterPrice(bidVol);
                        return true;
                    }
                }
                break;
            }
        } else {
            // An integer percentage, with a default of 3.
            final double diff = this.application.getPreferences()
                    .getInt("GeneralPriceDeviation-", 3);
            if (diff == -1.0) {
                return false;
            }
            double xPrice = QuoteUtils.getLastPrice(apiProxy, product);
            // When there is no last price, the close price is used as the reference.
            if (xPrice == 0) {
                xPrice = product.Close;
            }
            // A reference of 100 with the default 3 gives oDiff 3.0, so an order at 103 or 97
            // trips the check and one at 102.9 does not.
            final double oDiff = xPrice * diff / 100.0;
            if (Math.abs(order.Price - xPrice) >= oDiff) {
                pDev.setDeviationThreshold(diff);
                pDev.setDecimalPlaces(product.DecInPrice);
                pDev.setPriceScale(product.TickSize);
                // The absolute threshold oDiff goes into the tick-size slot, and the product's
                // TickSize goes into the price scale.
                pDev.setTickSize(oDiff);
                pDev.setReferencePrice(xPrice);
                return true;
            }
        }
        return false;
    }

    /**
     * Returns false without sending anything when the ticket cannot be edited. Both pending-order
     * checks run only when byPassClosePositionCheckWarning is true: they throw TradingException
     * for a pending close-position order and ValidationException for any pending order on the
     * product. If the price check trips, it throws TicketException carrying the filled
     * PriceDeviation.
     */
    public boolean placeOrder(final String productCode, final char side,
                              final boolean byPassExchangeCheckWarning,
                              final boolean addAsInactive,
                              final boolean byPassClosePositionCheckWarning,
                              final boolean byPassPriceDeviationWarning,
                              final boolean byPassOptionsPriceDeviationWarning)
            throws TradingException, ValidationException, TicketException {
        this.productCode = productCode;
        if (!this.ticket.canEdit()) {
            return false;
        }
        if (byPassClosePositionCheckWarning
                && this.apiProxy
                .getCacheHolder()
                .getOrderCache()
                .pendingClosePositionOrderExists(
                        this.apiProxy.getCurrentAccount(), productCode)) {
            throw new TradingException();
        }
        if (byPassClosePositionCheckWarning
                && this.apiProxy
                .getCacheHolder()
                .getOrderCache()
                .pendingProductOrderExists(
                        this.apiProxy.getCurrentAccount(), productCode)) {
            throw new ValidationException();
        }

        final SPApiOrder order = new SPApiOrder();
        // BuySell is set only after filling, so buildOrderForSide must use its side argument
        // rather than the order's BuySell.
        this.fillOrderForSide(order, side);
        order.BuySell = side;
        if (byPassExchangeCheckWarning) {
            order.OrderOptions = 1L;
        }
        if (byPassClosePositionCheckWarning) {
            // Marks the order as closing a position
            order.Ref = "@CLOSEPOS";
        }
        TProduct product = apiProxy.getCacheHolder().getProductCache()
                .getProduct(productCode);
        // The deviation check is skipped when the product is not in the cache.
        if (product != null && !byPassPriceDeviationWarning) {
            final PriceDeviation pDev = new PriceDeviation();
            if (this.checkPriceDeviation(product, order, pDev, byPassOptionsPriceDeviationWarning)) {
                throw new TicketException("order price is deviated.", pDev);
            }
        }
        if (addAsInactive) {
            this.apiProxy.addInactiveOrder2(order);
        } else {
            this.apiProxy.addOrder2(order);
        }
        return true;
    }
}
