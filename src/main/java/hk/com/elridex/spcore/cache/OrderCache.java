/*
 * Routes order operations to one AccountOrderCache per account number. The per-account cache is
 * created on first use, including by read-only queries. findByAccOrderNo looks in the live orders
 * first and then in the end-of-life map. getOrCreate and clear() lock this object, while each
 * delegated call locks the per-account cache.
 */
package hk.com.elridex.spcore.cache;

import hk.com.elridex.pojo.order.SPApiOrder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderCache {

  private Map<String, AccountOrderCache> accOrderCacheMap =
      new HashMap<String, AccountOrderCache>();

  /**
   * Creates and stores an empty per-account cache even for lookups, so querying an unknown account
   * adds an entry.
   */
  private synchronized AccountOrderCache getOrCreate(String accNo) {

    AccountOrderCache acOrderCache = accOrderCacheMap.get(accNo);
    if (acOrderCache == null) {
      acOrderCache = new AccountOrderCache();
      accOrderCacheMap.put(accNo, acOrderCache);
    }

    return acOrderCache;
  }

  public synchronized void clear() {
    accOrderCacheMap.clear();
  }

  /**
   * Unlike clear(), this keeps the account's entry and only empties its live orders and
   * end-of-life orders.
   */
  public void clear(String accNo) {
    getOrCreate(accNo).clear();
  }

  public SPApiOrder findByAccOrderNo(String accNo, int acOrderNo) {

    SPApiOrder order = getOrCreate(accNo).findByAccOrderNo(acOrderNo);

    // fall back to end-of-life orders
    if (order == null) {
      order = getEndOfLifeOrder(accNo, acOrderNo);
    }

    return order;
  }

  public List<SPApiOrder> getAll(String accNo) {
    return getOrCreate(accNo).getAll();
  }

  public SPApiOrder getEndOfLifeOrder(String accNo, int orderId) {
    return getOrCreate(accNo).getEndOfLifeOrder(orderId);
  }

  public boolean pendingClosePositionOrderExists(String accNo, String prodCode) {
    return getOrCreate(accNo).pendingClosePositionOrderExists(prodCode);
  }

  public boolean pendingProductOrderExists(String accNo, String prodCode) {
    return getOrCreate(accNo).pendingProductOrderExists(prodCode);
  }

  /**
   * The account is taken from the order's own AccNo field.
   */
  public void removeSendingOrder(SPApiOrder order) {
    getOrCreate(order.AccNo).removeSendingOrder(order);
  }

  public void saveOrUpdate(SPApiOrder order) {
    getOrCreate(order.AccNo).saveOrUpdate(order);
  }
}
