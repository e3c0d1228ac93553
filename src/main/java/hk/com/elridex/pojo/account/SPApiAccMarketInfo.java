package hk.com.elridex.pojo.account;

/**
 * Market value figures of an account, returned by TradeContextWrapper.getAccMarketInfo2.
 */
public class SPApiAccMarketInfo {
    public double SecurityMarketValue;
}
