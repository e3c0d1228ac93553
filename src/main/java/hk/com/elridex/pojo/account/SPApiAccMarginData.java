package hk.com.elridex.pojo.account;

/**
 * Margin figures of an account, returned by TradeContextWrapper.getAccMarginData2.
 */
public class SPApiAccMarginData {
    public double OrderLockup;
    public double SOPremium;
    public double StockOptionValue;
    public char Period;
}
