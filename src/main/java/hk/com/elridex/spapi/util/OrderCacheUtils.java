package hk.com.elridex.spapi.util;

import hk.com.elridex.dto.order.OrderInfo;
import hk.com.elridex.pojo.order.SPApiOrder;
import hk.com.elridex.spapi.common.ChangeAction;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * A set of common utility methods related to cached Orders
 */
public class OrderCacheUtils {
	public static final String LOG_TAG = OrderCacheUtils.class.getName();

	/**
	 * Remove the cached order with the same ClOrderId when the given order's action is 1
	 * @param orders list of order
	 * @param order record
	 */
	public static void removeSendingOrder(List<SPApiOrder> orders, SPApiOrder order) {
		// Only action 1 is handled. Any other order leaves the list unchanged.
		if (order.OrderAction != 1) {
			return;
		}
		
		for (SPApiOrder o : orders) {
			if (StringUtils.equals(o.ClOrderId, order.ClOrderId)) {
				// Only the first match is removed. Breaking right after remove avoids a
				// ConcurrentModificationException from the for-each iterator.
				orders.remove(o);
				break;
			}
		}
	}	
	
	/**
	 * Save order record
	 * @param orders orders contain current orders
	 * @param orderInfo received data dto
	 * @return ChangeAction
	 */
	public static ChangeAction saveOrUpdateOrder(List<SPApiOrder> orders, OrderInfo orderInfo) {
		ChangeAction action = ChangeAction.kUnknown;
		SPApiOrder order = orderInfo.getOrder();
		SPLog.d(LOG_TAG, "order ClOrderId: " + order.ClOrderId);
		
		// The order passed in is changed in place: Status and Qty are set here before matching and
		// storing.
		if (order.Status == 9 && order.Qty != 0) {
			order.Status = 1;
		}			
		
		if (order.Status == 10 || order.Status == 28) {
			order.Qty = 0;
		}			
		
		if (order.Status == 20 || order.Status == 21 || order.Status == 29) {
			order.Qty = 0; 
		}		
		
		// an order with no remaining quantity is removed from the cache instead of stored
		boolean isCacheOrder = !orderInfo.isFirstRecord() && order.Status != 6 && order.Qty == 0;
		
		// An order meeting this test is deleted from the cache or kept out of it, even for the
		// first record.
		if (order.ReturnCode != 0 && order.OrderAction == 0 && order.Status == 0) {
			isCacheOrder = true;
		}

		int row = 0;
		String rowClOrderId = order.ClOrderId;
		String rowInitiator = order.Initiator;
		
		for (SPApiOrder row2 : orders) {
			// Match on IntOrderNo when the cached row has one. Otherwise match on ClOrderId plus
			// Initiator, and only when ClOrderId is not empty.
			if ((row2.IntOrderNo != 0 && row2.IntOrderNo == order.IntOrderNo)
					|| (row2.IntOrderNo == 0 && StringUtils.isNotEmpty(rowClOrderId) && StringUtils.equals(row2.ClOrderId, rowClOrderId) && StringUtils.equals(row2.Initiator, rowInitiator))) {
				action = ChangeAction.kUpdate;
				orderInfo.setRow(row);
			}

			if (isCacheOrder && action == ChangeAction.kUpdate) {
				orders.remove(row2);
				orderInfo.setRow(row);
				action = ChangeAction.kDelete;
				break;
			}

			if (action == ChangeAction.kUnknown) {
				row = row + 1;
			} else {
				break;
			}
		}

		String filterProductCode = orderInfo.getFilterProductCode();
		if (action == ChangeAction.kUpdate) {
			orders.set(orderInfo.getRow(), order);
		} else if (action == ChangeAction.kUnknown && !isCacheOrder) {
			// The product filter applies only to new orders. Matched rows are updated or deleted
			// whatever their product.
			if (StringUtils.isNotEmpty(filterProductCode) && !StringUtils.equals(order.ProdCode, filterProductCode)) {
				return ChangeAction.kIgnore;
			}

			orders.add(order);
			orderInfo.setRow(orders.size() - 1);
			action = ChangeAction.kNew;
		}

		return action;
	}
}
