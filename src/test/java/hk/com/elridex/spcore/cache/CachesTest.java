/*
 * Checks OrderCache, AccountCache and ProductCache, which hold data per account or per product.
 * Each test builds its own cache and fills it. It then checks the lookups that create an entry on
 * demand against those that only read, and confirms that clearing drops the entries.
 */
package hk.com.elridex.spcore.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import hk.com.elridex.pojo.account.SPApiAccInfo;
import hk.com.elridex.pojo.account.SPApiPos;
import hk.com.elridex.pojo.order.SPApiOrder;
import hk.com.elridex.pojo.price.TProduct;

import org.junit.Test;

public class CachesTest {

  /**
   * Orders of account A1 on HSIZ6 with quantity 2. The client order id is "c" plus the order
   * number, and ref lets a test mark a close-position order.
   */
  private static SPApiOrder order(int intOrderNo, int status, String ref) {
    SPApiOrder order = new SPApiOrder();
    order.AccNo = "A1";
    order.IntOrderNo = intOrderNo;
    order.ClOrderId = "c" + intOrderNo;
    order.ProdCode = "HSIZ6";
    order.Status = (byte) status;
    order.Qty = 2;
    order.Ref = ref;
    return order;
  }

  @Test
  public void orderCacheKeepsOrdersThatLeftTheBookFindable() {
    OrderCache cache = new OrderCache();
    // An order with ref "@CLOSEPOS" counts as a pending close-position order, but only for its own
    // account.
    cache.saveOrUpdate(order(1, 1, "@CLOSEPOS"));
    assertTrue(cache.pendingClosePositionOrderExists("A1", "HSIZ6"));
    assertFalse(cache.pendingClosePositionOrderExists("B2", "HSIZ6"));

    // Status 10 takes the order out of getAll and out of the pending-product check.
    // findByAccOrderNo still returns that same object until the account is cleared.
    SPApiOrder deleted = order(1, 10, null);
    cache.saveOrUpdate(deleted);
    assertTrue(cache.getAll("A1").isEmpty());
    assertFalse(cache.pendingProductOrderExists("A1", "HSIZ6"));
    assertSame(deleted, cache.findByAccOrderNo("A1", 1));
    assertNull(cache.findByAccOrderNo("A1", 2));

    cache.clear("A1");
    assertNull(cache.findByAccOrderNo("A1", 1));
  }

  @Test
  public void accountCacheCreatesOnlyWhenAsked() {
    AccountCache cache = new AccountCache();
    assertNull(cache.getAccInfo("A1", false));
    // With one argument getAccInfo creates and stores the info when it is absent and sets its
    // AccNo. With false it only looks up.
    SPApiAccInfo info = cache.getAccInfo("A1");
    assertEquals("A1", info.AccNo);
    assertSame(info, cache.getAccInfo("A1", false));

    SPApiPos pos = new SPApiPos();
    pos.ProdCode = "HSIZ6";
    pos.NetQty = -3;
    // Net position is read by product as an int. After clearing, getNetPos gives null and the int
    // value reads as 0.
    info.saveOrUpdate(pos);
    assertEquals(-3, info.getNetPosIntValue("HSIZ6"));
    // clearAccInfoPosition empties the positions but keeps the info object. clear drops it, so the
    // next getAccInfo makes a new one.
    cache.clearAccInfoPosition("A1");
    assertSame(info, cache.getAccInfo("A1"));
    assertNull(info.getNetPos("HSIZ6"));
    assertEquals(0, info.getNetPosIntValue("HSIZ6"));

    cache.clear("A1");
    assertNotSame(info, cache.getAccInfo("A1"));
  }

  @Test
  public void productCacheMakesDepthSlotsForNewProducts() {
    ProductCache cache = new ProductCache();
    assertNull(cache.getProduct("HSIZ6", false));
    // A product created on demand gets its ProdCode set and 20-element arrays such as Bid and
    // LastQty.
    TProduct product = cache.getProduct("HSIZ6");
    assertEquals("HSIZ6", product.ProdCode);
    assertEquals(20, product.Bid.length);
    assertEquals(20, product.LastQty.length);
    assertSame(product, cache.getProduct("HSIZ6", false));
    cache.clearAll();
    assertNull(cache.getProduct("HSIZ6", false));
  }
}
