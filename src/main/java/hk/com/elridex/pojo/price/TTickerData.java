package hk.com.elridex.pojo.price;

/**
 * One trade of a product's ticker; TickerTime is in seconds since the epoch.
 */
public class TTickerData {
    public String ProdCode;
    public double Price;
    public int Qty;
    public int TickerTime;
    public int DealSrc;
    public int DecInPrice;
}
