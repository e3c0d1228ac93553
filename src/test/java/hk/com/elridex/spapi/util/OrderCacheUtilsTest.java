/*
 * Checks how saveOrUpdateOrder merges an incoming order into a plain list and which ChangeAction
 * it reports. kNew appends, kUpdate puts the new object in the matching slot, kDelete removes it,
 * and kIgnore and kUnknown leave the list unchanged. JUnit creates the instance field anew for
 * each test, so every test starts from an empty list. removeSendingOrder is checked on its own.
 */
package hk.com.elridex.spapi.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import hk.com.elridex.dto.order.OrderInfo;
import hk.com.elridex.pojo.order.SPApiOrder;
import hk.com.elridex.spapi.common.ChangeAction;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class OrderCacheUtilsTest {

	/**
	 * The list given to the util on every save; the tests read it back to see what was stored.
	 */
	private final List<SPApiOrder> orders = new ArrayList<SPApiOrder>();

	/**
	 * Fills only the fields these tests use: internal order number, client order id, initiator
	 * "u1", product, status and quantity.
	 */
	private static SPApiOrder order(int intOrderNo, String clOrderId, int status, int qty) {
		SPApiOrder order = new SPApiOrder();
		order.IntOrderNo = intOrderNo;
		order.ClOrderId = clOrderId;
		order.Initiator = "u1";
		order.ProdCode = "HSIZ6";
		order.Status = (byte) status;
		order.Qty = qty;
		return order;
	}

	/**
	 * Wraps the order in the OrderInfo that saveOrUpdateOrder takes, together with an optional
	 * product filter.
	 */
	private ChangeAction save(SPApiOrder order, String filterProductCode) {
		OrderInfo info = new OrderInfo();
		info.setOrder(order);
		info.setFilterProductCode(filterProductCode);
		return OrderCacheUtils.saveOrUpdateOrder(orders, info);
	}

	@Test
	public void orderIsAddedUpdatedInPlaceAndDeletedWhenNothingRemains() {
		// An unrelated order goes in first so that the order under test sits at index 1. This
		// shows the update replaces in place rather than appending.
		save(order(9, "other", 1, 1), null);
		assertEquals(ChangeAction.kNew, save(order(1, "c1", 1, 10), null));
		SPApiOrder partlyTraded = order(1, "c1", 9, 4);
		// The same IntOrderNo 1 matches the stored entry, and the new object takes its slot.
		assertEquals(ChangeAction.kUpdate, save(partlyTraded, null));
		assertSame(partlyTraded, orders.get(1));
		// status 9 with quantity left is stored as working (1)
		assertEquals(1, partlyTraded.Status);
		// Status 10 takes the order out of the list as kDelete. Its quantity is zeroed, and only
		// order 9 remains.
		SPApiOrder cancelled = order(1, "c1", 10, 4);
		assertEquals(ChangeAction.kDelete, save(cancelled, null));
		assertEquals(0, cancelled.Qty);
		assertEquals(1, orders.size());
	}

	@Test
	public void sendingOrderIsMatchedByClOrderIdAndInitiator() {
		// The first order has IntOrderNo 0, so the reply numbered 7 can only match it by client
		// order id and initiator.
		save(order(0, "c2", 0, 5), null);
		SPApiOrder accepted = order(7, "c2", 1, 5);
		assertEquals(ChangeAction.kUpdate, save(accepted, null));
		assertSame(accepted, orders.get(0));
		SPApiOrder otherUser = order(0, "c2", 0, 5);
		otherUser.Initiator = "u2";
		// The same client order id from another initiator does not match, so it is added as a new
		// order.
		assertEquals(ChangeAction.kNew, save(otherUser, null));
	}

	@Test
	public void filterKeepsOutNewOrdersOfOtherProductsOnly() {
		SPApiOrder other = order(3, "c3", 1, 5);
		other.ProdCode = "MHIZ6";
		// With the filter HSIZ6, an order for another product is ignored and not stored, while an
		// HSIZ6 order is added.
		assertEquals(ChangeAction.kIgnore, save(other, "HSIZ6"));
		assertTrue(orders.isEmpty());
		assertEquals(ChangeAction.kNew, save(order(4, "c4", 1, 5), "HSIZ6"));
	}

	@Test
	public void rejectedOrderIsNotStored() {
		SPApiOrder rejected = order(0, "c5", 0, 5);
		// A negative ReturnCode makes saveOrUpdateOrder report kUnknown and store nothing.
		rejected.ReturnCode = -1;
		assertEquals(ChangeAction.kUnknown, save(rejected, null));
		assertTrue(orders.isEmpty());
	}

	@Test
	public void sendingOrderIsRemovedOnlyForAction1() {
		orders.add(order(0, "c6", 0, 5));
		SPApiOrder reply = order(0, "c6", 0, 5);
		// With OrderAction left at its default the reply removes nothing. Only after OrderAction
		// is set to 1 does the matching order go.
		OrderCacheUtils.removeSendingOrder(orders, reply);
		assertEquals(1, orders.size());
		reply.OrderAction = 1;
		OrderCacheUtils.removeSendingOrder(orders, reply);
		assertTrue(orders.isEmpty());
	}
}
