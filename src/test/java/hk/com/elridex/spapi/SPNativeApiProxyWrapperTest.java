/*
 * Drives the trading API through the SPNativeApiProxyWrapper singleton. It covers trade-server
 * login, adding, changing and deleting orders, a fill and its position push, a price subscription,
 * and the CommonUtilsWrapper formatters. Listener interfaces are implemented by dynamic proxies
 * that push every call into one shared queue. next() then waits on that queue for a named call, so
 * each test reads events in the order the API delivers them. The wrapper and its registered
 * listeners live in static fields, so they are set up only once.
 */
package hk.com.elridex.spapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import hk.com.elridex.pojo.account.SPApiPos;
import hk.com.elridex.pojo.common.TServerHost;
import hk.com.elridex.pojo.order.SPApiOrder;
import hk.com.elridex.pojo.price.TProduct;
import hk.com.elridex.pojo.trade.SPApiTrade;
import hk.com.elridex.spapi.listener.AccountDataListener;
import hk.com.elridex.spapi.listener.MarketDataListener;
import hk.com.elridex.spapi.listener.OrderEventListener;
import hk.com.elridex.spapi.listener.SPNativeApiProxyEventListener;
import hk.com.elridex.spapi.listener.TradeEventListener;
import hk.com.elridex.spcore.spmessage.pserver.UpdatedPricePushMessage;
import hk.com.elridex.spcore.spmessage.tserver.LoginReplyMessage;
import hk.com.elridex.spcore.spmessage.tserver.account.AccountLoginReplyMessage;

/**
 * The trading API through SPNativeApiProxyWrapper against the spapi-jni stand-in (stubs/spapi-data.txt). The
 * library loads once per run, so its servers' state carries from test to test.
 */
@RunWith(RobolectricTestRunner.class)
public class SPNativeApiProxyWrapperTest {

    /**
     * Shared by every recorder proxy. Each entry is the method name, its arguments array and the
     * thread that made the call.
     */
    static final BlockingQueue<Object[]> events = new LinkedBlockingQueue<>();
    static SPNativeApiProxyWrapper api;

    static <T> T recorder(Class<T> type) {
        // equals, hashCode and toString are answered by identity and type name without being
        // queued, so listener lists can compare and print the proxies. Every other call is queued
        // and answered with null.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (self, m, args) -> {
            if (m.getName().equals("equals")) return self == args[0];
            if (m.getName().equals("hashCode")) return System.identityHashCode(self);
            if (m.getName().equals("toString")) return type.getSimpleName();
            events.add(new Object[] {m.getName(), args, Thread.currentThread()});
            return null;
        }));
    }

    /** The arguments of the next call of that listener method; calls of others before it are passed over. */
    static Object[] next(String method) throws InterruptedException {
        while (true) {
            // Each poll waits up to 5 seconds. A null means no event came at all, and the
            // assertion then fails with the awaited method's name.
            Object[] e = events.poll(5, TimeUnit.SECONDS);
            assertNotNull("no " + method, e);
            // Callbacks are expected to arrive on a thread other than the test's own.
            assertTrue("listener called on the caller's thread", e[2] != Thread.currentThread());
            // Events passed over here are removed from the queue, so a later next() for one of
            // them will not find it.
            if (e[0].equals(method)) return (Object[]) e[1];
        }
    }

    @Before
    public void setUp() {
        // Only the first test registers the listeners. Registering again on each run would add
        // more proxies to the same singleton, and every event would be queued once per proxy.
        if (api == null) {
            api = SPNativeApiProxyWrapper.getInstance();
            api.addSPNativeApiProxyEventListener(recorder(SPNativeApiProxyEventListener.class));
            api.addAccountDataListener(recorder(AccountDataListener.class));
            api.addOrderEventListener(recorder(OrderEventListener.class));
            api.addTradeEventListener(recorder(TradeEventListener.class));
        }
        // Drops events left from the previous test, so next() sees only this test's calls.
        events.clear();
    }

    static LoginReplyMessage logIn(String user, String password) throws InterruptedException {
        TServerHost host = new TServerHost();
        host.setHost("localhost");
        host.setPort(8080);
        ArrayList<TServerHost> hosts = new ArrayList<>();
        hosts.add(host);
        api.setHostInfo(hosts, false);
        api.setLoginInfo(user, password);
        api.connectTServer(false, false, 0);
        // The reply is the first argument of onTServerLoginReply.
        return (LoginReplyMessage) next("onTServerLoginReply")[0];
    }

    /**
     * Every order goes to account DEMO1, and all other SPApiOrder fields keep their defaults.
     */
    static SPApiOrder order(String product, char side, double price, int qty) {
        SPApiOrder o = new SPApiOrder();
        o.AccNo = "DEMO1";
        o.ProdCode = product;
        o.BuySell = side;
        o.Price = price;
        o.Qty = qty;
        return o;
    }

    static SPApiOrder report() throws InterruptedException {
        // The order is the second argument of onOrderReport.
        return (SPApiOrder) next("onOrderReport")[1];
    }

    @Test
    public void logsInWithTheRightPasswordAndIsRefusedWithAWrongOne() throws Exception {
        LoginReplyMessage ok = logIn("DEMO1", "demo123");
        assertEquals(0, ok.getReturnCode());
        assertEquals("DEMO1", ok.getAccNo());
        // Two onPServerLoginReply calls are awaited before the link counts are compared, so those
        // links are up when the counts are checked.
        next("onPServerLoginReply");
        next("onPServerLoginReply");
        assertEquals(api.getConnectionStatus().getTotalLinks(), api.getConnectionStatus().getValidLinks());

        LoginReplyMessage refused = logIn("DEMO1", "wrong");
        assertTrue(refused.getReturnCode() != 0);
        assertEquals("Wrong password", refused.getErrorMessage());
        // After the wrong password, the valid link count drops to zero.
        assertEquals(0, api.getConnectionStatus().getValidLinks());
    }

    @Test
    public void ordersWorkTradeChangeAndDelete() throws Exception {
        assertEquals(0, logIn("DEMO1", "demo123").getReturnCode());
        api.loginAccount("DEMO1");
        assertEquals(0, ((AccountLoginReplyMessage) next("onAccountLoginReply")[0]).getReturnCode());

        api.addOrder2(order("00700.HK", 'B', 379.0, 100));
        SPApiOrder working = report();
        assertEquals(1, working.Status);
        assertEquals(1, api.getCacheHolder().getOrderCache().getAll("DEMO1").size());

        // The clone carries the new price and quantity, and the original's price and quantity are
        // passed as the old values.
        SPApiOrder newValues = (SPApiOrder) working.clone();
        newValues.Price = 379.2;
        newValues.Qty = 200;
        api.changeOrder(newValues, working.Price, working.Qty);
        SPApiOrder changed = report();
        assertEquals(1, changed.Status);
        assertEquals(200, changed.Qty);
        assertEquals(379.2, changed.Price, 0);

        api.deleteOrderBy2("DEMO1", working.IntOrderNo, "00700.HK", null);
        assertEquals(10, report().Status);
        // The deleted order leaves account DEMO1's order cache empty again.
        assertEquals(0, api.getCacheHolder().getOrderCache().getAll("DEMO1").size());

        // a buy at or above the ask trades at the ask; the position held from the day before was 2 long
        api.addOrder2(order("HSIZ6", 'B', 25110, 1));
        assertEquals(9, report().Status);
        SPApiTrade trade = (SPApiTrade) next("onTradeReport")[1];
        // A buy priced at 25110 fills at 25102. Added to the 2 held from before, the net becomes
        // 3, both in the push and in the account cache.
        assertEquals(25102, trade.Price, 0);
        assertEquals(1, trade.Qty);
        SPApiPos position = (SPApiPos) next("onUpdatedAccountPositionPush")[1];
        assertEquals(3, position.NetQty);
        assertEquals(3, api.getCacheHolder().getAccountCache().getAccInfo("DEMO1").getNetPosIntValue("HSIZ6"));

        api.addOrder2(order("00700.HK", 'B', 379.0, 150));
        // 150 is not a multiple of the 100 lot, so the refusal comes back in onOrderReply with an
        // error message rather than as an order report.
        SPApiOrder refused = (SPApiOrder) next("onOrderReply")[0];
        assertEquals("Quantity must be a multiple of the lot size 100", refused.ErrMsg);
    }

    @Test
    public void subscribedPriceIsPushed() throws Exception {
        assertEquals(0, logIn("DEMO1", "demo123").getReturnCode());
        // This subscription's listener is another recorder, so its calls land in the same queue as
        // the others.
        api.subscribePrice("AAPL", recorder(MarketDataListener.class));
        TProduct product = ((UpdatedPricePushMessage) next("onMarketDataUpdated")[0]).ProductRef;
        assertEquals("AAPL", product.ProdCode);
        assertEquals(195.50, product.Bid[0], 0);
        assertEquals(195.52, product.Ask[0], 0);
        // Identity comparison: the pushed product must be the same object the product cache holds,
        // not a copy.
        assertTrue(product == api.getCacheHolder().getProductCache().getProduct("AAPL", false));
    }

    @Test
    public void formatsPricesAndBigQuantities() {
        assertEquals("1234.50", CommonUtilsWrapper.getPriceStr(1234.5, 2));
        assertEquals("25102.35", CommonUtilsWrapper.getBidAskPriceFromLong(25102.345, 2, 1));
        assertEquals("12.34%", CommonUtilsWrapper.getPercentStr(0.1234, 2, false));
        // With true, 1234567 is abbreviated to 1.23M; the int version with false groups it by
        // thousands instead.
        assertEquals("1.23M", CommonUtilsWrapper.getBigQtyStrFromLong(1234567, true));
        assertEquals("1,234,567", CommonUtilsWrapper.getBigQtyStrFromInt(1234567, false));
    }
}
