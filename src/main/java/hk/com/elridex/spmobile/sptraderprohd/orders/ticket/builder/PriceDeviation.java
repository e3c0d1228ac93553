/*
 * Holds the result of OrderStrategy.checkPriceDeviation, which sets the category on every check
 * and, when it trips, the details for the path it took. The options path fills the threshold,
 * theoretical and counter values. The general path fills the threshold, decimal places, price
 * scale, tick size and reference price. Any field a path does not set keeps its default of GENERAL
 * or zero.
 */
package hk.com.elridex.spmobile.sptraderprohd.orders.ticket.builder;

import hk.com.elridex.spmobile.sptraderprohd.orders.OrderViewType;

public class PriceDeviation {
    private OrderViewType orderCategory = OrderViewType.GENERAL;
    private double deviationThreshold = 0.0;
    private double tickSize = 0.0;
    private double referencePrice = 0.0;
    private int decimalPlaces = 0;
    private int priceScale = 0;
    private double theoreticalPrice = 0.0;

    /**
     * On the options path this is the ask volatility for a buy or the bid volatility for a sell,
     * compared with theoreticalPrice.
     */
    private double counterPrice = 0.0;

    public OrderViewType getOrderCategory() {
        return orderCategory;
    }

    public void setOrderCategory(OrderViewType orderCategory) {
        this.orderCategory = orderCategory;
    }

    public void setDeviationThreshold(double deviationThreshold) {
        this.deviationThreshold = deviationThreshold;
    }

    public void setDecimalPlaces(int decimalPlaces) {
        this.decimalPlaces = decimalPlaces;
    }

    public double getDeviationThreshold() {
        return this.deviationThreshold;
    }

    public void setTickSize(double tickSize) {
        this.tickSize = tickSize;
    }

    public void setPriceScale(int priceScale) {
        this.priceScale = priceScale;
    }

    public double getTickSize() {
        return this.tickSize;
    }

    public void setReferencePrice(double referencePrice) {
        this.referencePrice = referencePrice;
    }

    public double getReferencePrice() {
        return this.referencePrice;
    }

    public void setTheoreticalPrice(double theoreticalPrice) {
        this.theoreticalPrice = theoreticalPrice;
    }

    public int getDecimalPlaces() {
        return decimalPlaces;
    }

    public void setCounterPrice(double counterPrice) {
        this.counterPrice = counterPrice;
    }

    public int getPriceScale() {
        return priceScale;
    }

    public double getTheoreticalPrice() {
        return this.theoreticalPrice;
    }

    public double getCounterPrice() {
        return this.counterPrice;
    }

}
