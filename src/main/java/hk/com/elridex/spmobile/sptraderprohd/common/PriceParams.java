package hk.com.elridex.spmobile.sptraderprohd.common;

/**
 * The figures of an order ticket that its keypad needs to step and colour a price.
 */
public class PriceParams {
    private double quantity;
    private double tolerance;
    private String productCode;
    private boolean changing;
    private int ticketType;

    public PriceParams(double quantity, double tolerance, String productCode, boolean changing, int ticketType) {
        this.quantity = quantity;
        this.tolerance = tolerance;
        this.productCode = productCode;
        this.changing = changing;
        this.ticketType = ticketType;
    }

    public double getQuantity() {
        return quantity;
    }

    public double getTolerance() {
        return tolerance;
    }

    public String getProductCode() {
        return productCode;
    }
}
