package hk.com.elridex.pojo.trade;

/**
 * A trade (a fill of an order) of an account, filled by the native library.
 */
public class SPApiTrade {
    public int RecNo;
    public String AccNo;
    public String ProdCode;
    public char BuySell;
    public int Qty;
    public double Price;
    public double OrderPrice;
    public int DecInPrice;
    public long TradeNo;
    public long TradeTime;
    public String TradeRef;
    public int IntOrderNo;
    public String ExtOrderNo;
    public String Initiator;
    public String Ref;
    public byte Status;
}
