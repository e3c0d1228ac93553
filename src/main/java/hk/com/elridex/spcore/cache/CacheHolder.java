package hk.com.elridex.spcore.cache;

/**
 * The caches of one API session. SPNativeApiProxyWrapper hands this holder to the native library,
 * which fills the caches as the servers report accounts, orders, trades and prices.
 */
public class CacheHolder {

  private AccountCache accountCache = new AccountCache();
  private OrderCache orderCache = new OrderCache();
  private TradeCache tradeCache = new TradeCache();
  private ProductCache productCache = new ProductCache();
  private OptionsMasterCache optionsMasterCache = new OptionsMasterCache();
  private WatchListCache watchListCache = new WatchListCache();

  public AccountCache getAccountCache() {
    return accountCache;
  }

  public OptionsMasterCache getOptionsMasterCache() {
    return optionsMasterCache;
  }

  public OrderCache getOrderCache() {
    return orderCache;
  }

  public ProductCache getProductCache() {
    return productCache;
  }

  public TradeCache getTradeCache() {
    return tradeCache;
  }

  public WatchListCache getWatchListCache() {
    return watchListCache;
  }

  /**
   * Drops one account's entries from the account, order and trade caches.
   */
  public void clear(String accNo) {
    accountCache.clear(accNo);
    orderCache.clear(accNo);
    tradeCache.clear(accNo);
  }
}
