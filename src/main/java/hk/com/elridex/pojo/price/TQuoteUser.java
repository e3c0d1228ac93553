package hk.com.elridex.pojo.price;

/**
 * A user's snapshot price quota for one market, returned by
 * TradeContextWrapper.getMarketSnapPriceQuota2.
 */
public class TQuoteUser {
    public boolean IsSnapPriceUser;
    public int RemainingQuota;
}
