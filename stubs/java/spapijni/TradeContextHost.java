// Stands in for the native trading library spapi-jni: TradeContextWrapper's natives, answered from SPNativeApiProxyHost's in-memory servers.
package spapijni;

import hk.com.elridex.pojo.account.SPApiAccBal;
import hk.com.elridex.pojo.account.SPApiAccInfo;
import hk.com.elridex.pojo.account.SPApiAccMarginData;
import hk.com.elridex.pojo.account.SPApiAccMarketInfo;
import hk.com.elridex.pojo.account.SPApiPos;
import hk.com.elridex.pojo.order.SPApiOrder;
import hk.com.elridex.pojo.price.TProduct;
import hk.com.elridex.pojo.price.TQuoteUser;

import java.util.ArrayList;
import java.util.Collections;

import static spapijni.SPNativeApiProxyHost.*;

/**
 * Host of TradeContextWrapper's natives (same names and parameters, static).
 */
public final class TradeContextHost {

    static boolean autoReconnect;

    /** The price that side trades at the market: the ask for 'B', the bid for 'S', else the last; 0 for an unknown product. */
    public static double getMarketPrice(long h, String productName, char side) {
        TProduct p = products.get(productName);
        return p == null ? 0 : side == 'B' ? p.Ask[0] : side == 'S' ? p.Bid[0] : p.Last[0];
    }

    public static double getTickSize(long h, String productName, double price, int qty) {
        TProduct p = products.get(productName);
        return p == null ? 0 : p.TickSize / Math.pow(10, p.DecInPrice);
    }

    /** The app asks (base, currency) and multiplies an amount in that currency by the answer: the rate from toCc to fromCc. */
    public static double getExchangeRate(long h, String fromCc, String toCc, boolean isAsk) {
        return rate(toCc, fromCc);
    }

    /** The cash of one currency; with no currency, all of it in the account's base currency. */
    public static double getAccCashBalance(long h, String accNo, String cc) {
        SPApiAccInfo acc = accounts.get(accNo);
        if (acc == null || !ownAccount(accNo)) return 0;
        double sum = 0;
        for (SPApiAccBal bal : acc.getBalMap().getCacheMap().values()) {
            if (cc == null || cc.isEmpty() || cc.equals(bal.Ccy)) {
                double cash = bal.CashBf + bal.TodayCash + bal.NotYetValue - bal.TodayOut;
                sum += cc == null || cc.isEmpty() ? cash * rate(bal.Ccy, acc.AccMkt.BaseCcy) : cash;
            }
        }
        return sum;
    }

    /** The server's service link of that web id, on the web services stand-in; "" when it has none. */
    public static String getHyperlink(long h, int webId) {
        String path = hyperlinks.get(webId);
        return path == null || webstub.WebStubServer.url() == null ? "" : webstub.WebStubServer.url() + path;
    }

    public static void setSystemId(long h, String id) { systemId = id; }

    public static String getSystemId(long h) { return systemId; }

    public static void setAutoReconnect(long h, boolean on) { autoReconnect = on; }

    public static boolean isAEMode(long h) { return false; }

    /** The logged-in user's add-on options, from the "addons" lines of the data file. */
    public static boolean isAppOptionsSet(long h, int addonIdx) {
        return loggedIn() && addons.getOrDefault(userId, Collections.emptyList()).contains(String.valueOf(addonIdx));
    }

    public static int getLotSize(long h, String productName) {
        TProduct p = products.get(productName);
        return p == null ? 0 : p.LotSize;
    }

    /** The order lockup is the value of the account's working orders, in its base currency. */
    public static SPApiAccMarginData getAccMarginData(long h, String accNo) {
        SPApiAccInfo acc = accounts.get(accNo);
        if (acc == null || !ownAccount(accNo)) return null;
        SPApiAccMarginData data = new SPApiAccMarginData();
        for (SPApiOrder o : new ArrayList<>(book.values())) {
            TProduct p = products.get(o.ProdCode);
            if (accNo.equals(o.AccNo) && o.Status == WORKING) {
                data.OrderLockup += o.Qty * o.Price * p.ContractSize * rate(p.Ccy, acc.AccMkt.BaseCcy);
            }
        }
        return data;
    }

    public static boolean isMultiAccountSupported(long h) {
        String[] user = users.get(userId);
        return loggedIn() && user.length > 2;
    }

    public static double getTransactionAmount(long h, String productName) {
        TProduct p = products.get(productName);
        return p == null ? 0 : p.ContractSize;
    }

    public static SPApiAccMarketInfo getAccMarketInfo(long h, String accNo) {
        SPApiAccMarketInfo info = new SPApiAccMarketInfo();
        SPApiAccInfo acc = accounts.get(accNo);
        if (acc == null || !ownAccount(accNo)) return info;
        for (SPApiPos pos : acc.getPosMap().getCacheMap().values()) {
            TProduct p = products.get(pos.ProdCode);
            if (ProductUtilsHost.isSecurityImpl(p.ProdType)) {
                info.SecurityMarketValue += pos.NetQty * p.Last[0] * p.ContractSize * rate(p.Ccy, acc.AccMkt.BaseCcy);
            }
        }
        return info;
    }

    public static boolean isTradeClassExist(long h, String tradeClass) { return false; }

    public static TQuoteUser getMarketSnapPriceQuota(long h, String marketType) { return new TQuoteUser(); }

    public static String getUserId(long h) { return loggedIn() ? userId : loginId; }

    public static String getPassword(long h) { return password; }

    public static double getAppVersionNo(long h) { return 0; }

    public static double getAppReleaseNo(long h) { return 0; }

    public static double getServerVersionNo(long h) { return 0; }

    public static double getServerReleaseNo(long h) { return 0; }

    public static long getServerAccountLoginTime(long h) { return loginTime; }

    public static String getLoginKey(long h) { return ""; }

    public static String getServerSSOToken(long h) { return ""; }

    public static ArrayList<String> getGatewayBrokerList(long h) { return new ArrayList<>(); }
}
