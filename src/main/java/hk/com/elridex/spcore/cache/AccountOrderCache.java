/*
 * Holds one account's live orders in a list and keeps orders that left it in a map keyed by
 * IntOrderNo. saveOrUpdate wraps the order in an OrderInfo and hands it to OrderCacheUtils. When
 * the returned action is kDelete or kUnknown, it also stores the order as end of life. Lookups
 * scan the list linearly. Every method is synchronized on the instance.
 */
package hk.com.elridex.spcore.cache;

import hk.com.elridex.dto.order.OrderInfo;
import hk.com.elridex.pojo.order.SPApiOrder;
import hk.com.elridex.spapi.common.ChangeAction;
import hk.com.elridex.spapi.util.OrderCacheUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class AccountOrderCache {

  private List<SPApiOrder> orderList = new ArrayList<SPApiOrder>();
  /**
   * A later order saved with the same IntOrderNo replaces the earlier one.
   */
  private Map<Integer, SPApiOrder> endOfLifeOrderMap = new HashMap<Integer, SPApiOrder>();

  public synchronized void clear() {
    orderList.clear();
    endOfLifeOrderMap.clear();
  }

  /**
   * Returns the first order in the list whose IntOrderNo matches, or null; it does not consult the
   * end-of-life map.
   */
  public synchronized SPApiOrder findByAccOrderNo(int accOrderNo) {

    for (SPApiOrder acOrder : orderList) {
      if (acOrder.IntOrderNo == accOrderNo) {
        return acOrder;
      }
    }

    return null;
  }

  /**
   * Returns a copy, so callers can iterate it after the lock is released.
   */
  public synchronized List<SPApiOrder> getAll() {
    return new ArrayList<SPApiOrder>(orderList);
  }

  public synchronized SPApiOrder getEndOfLifeOrder(int orderId) {
    return endOfLifeOrderMap.get(orderId);
  }

  public synchronized boolean pendingClosePositionOrderExists(String prodCode) {

    // close position orders carry "@CLOSEPOS" in their reference
    for (SPApiOrder acOrder : orderList) {
      // Both checks must hold; an order with a null Ref never matches, because
      // StringUtils.contains returns false on null.
      if (StringUtils.equals(prodCode, acOrder.ProdCode) &&
          StringUtils.contains(acOrder.Ref, "@CLOSEPOS")) {
        return true;
      }
    }

    return false;
  }

  /**
   * StringUtils.equals treats two nulls as equal, so a null prodCode matches any order whose
   * ProdCode is null.
   */
  public synchronized boolean pendingProductOrderExists(String prodCode) {

    for (SPApiOrder acOrder : orderList) {
      if (StringUtils.equals(prodCode, acOrder.ProdCode)) {
        return true;
      }
    }

    return false;
  }

  public synchronized void removeSendingOrder(SPApiOrder order) {
    OrderCacheUtils.removeSendingOrder(orderList, order);
  }

  public synchronized void saveEndOfLifeOrder(SPApiOrder order) {
    endOfLifeOrderMap.put(order.IntOrderNo, order);
  }

  public synchronized void saveOrUpdate(SPApiOrder order) {

    OrderInfo orderInfo = new OrderInfo();
    orderInfo.setOrder(order);

    ChangeAction changeAction = OrderCacheUtils.saveOrUpdateOrder(orderList, orderInfo);

    // keep removed orders so they can still be looked up by order number
    if (changeAction == ChangeAction.kDelete
        || changeAction == ChangeAction.kUnknown) {
      saveEndOfLifeOrder(order);
    }
  }
}
