// Stands in for the native trading library spapi-jni and the broker's trading, price and ticker servers, in memory from stubs/spapi-data.txt.
package spapijni;

import hk.com.elridex.dto.auth.KeyPair;
import hk.com.elridex.dto.common.ConnectionStatusInfo;
import hk.com.elridex.pojo.account.SPApiAccBal;
import hk.com.elridex.pojo.account.SPApiAccBalMap;
import hk.com.elridex.pojo.account.SPApiAccInfo;
import hk.com.elridex.pojo.account.SPApiPos;
import hk.com.elridex.pojo.account.SPApiPosMap;
import hk.com.elridex.pojo.analytics.OptionsGreeks;
import hk.com.elridex.pojo.common.SPConnectionInfo;
import hk.com.elridex.pojo.common.TServerHost;
import hk.com.elridex.pojo.order.SPApiOrder;
import hk.com.elridex.pojo.price.TProduct;
import hk.com.elridex.pojo.price.TTickerData;
import hk.com.elridex.pojo.trade.SPApiTrade;
import hk.com.elridex.dto.account.SPApiPosInfo;
import hk.com.elridex.spapi.CommonUtilsWrapper;
import hk.com.elridex.spapi.PositionNetter;
import hk.com.elridex.spapi.exception.ConnectionException;
import hk.com.elridex.spapi.listener.AccountDataListener;
import hk.com.elridex.spapi.listener.MarketDataListener;
import hk.com.elridex.spapi.listener.OrderEventListener;
import hk.com.elridex.spapi.listener.SPNativeApiProxyEventListener;
import hk.com.elridex.spapi.listener.TickerDataListener;
import hk.com.elridex.spapi.listener.TradeEventListener;
import hk.com.elridex.spapi.listener.TradingAdminEventListener;
import hk.com.elridex.spcore.cache.CacheHolder;
import hk.com.elridex.spcore.spmessage.pserver.LoginPServerReplyMessage;
import hk.com.elridex.spcore.spmessage.pserver.StaticDataPushMessage;
import hk.com.elridex.spcore.spmessage.pserver.TickerPushMessage;
import hk.com.elridex.spcore.spmessage.pserver.UpdatedPricePushMessage;
import hk.com.elridex.spcore.spmessage.tserver.DeviceListReplyMessage;
import hk.com.elridex.spcore.spmessage.tserver.LoginReplyMessage;
import hk.com.elridex.spcore.spmessage.tserver.PasswordChangeReplyMessage;
import hk.com.elridex.spcore.spmessage.tserver.SwitchSystemUserListPushMessage;
import hk.com.elridex.spcore.spmessage.tserver.account.AccountLoginReplyMessage;
import hk.com.elridex.spcore.spmessage.tserver.account.AccountLogoutReplyMessage;
import hk.com.elridex.spcore.spmessage.tserver.account.AccountOrderPushMessage;
import hk.com.elridex.spcore.spmessage.tserver.account.CreditLimitChangeReplyMessage;
import hk.com.elridex.spcore.spmessage.tserver.account.MaxLoanLimitChangeReplyMessage;
import hk.com.elridex.spcore.spmessage.tserver.account.MaxMarginChangeReplyMessage;
import hk.com.elridex.spcore.spmessage.tserver.account.MultiClientAccountPushMessage;
import hk.com.elridex.spcore.spmessage.tserver.account.TradingLimitChangeReplyMessage;
import hk.com.elridex.spcore.spmessage.tserver.account.UpdatedAccountBalancePushMessage;
import hk.com.elridex.spcore.spmessage.tserver.trade.LoadTradeReadyPushMessage;

import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

/**
 * Host of SPNativeApiProxyWrapper's natives (same names and parameters, static). The servers' data is read once
 * from the data file; every request is served on one event thread, which also calls the listeners back.
 */
public final class SPNativeApiProxyHost {

    static final int TSERVER = 81, QUOTE = 83, TICKER = 88;
    // SPApiOrder.Status values of the app's order status texts: working, inactive, traded, deleted
    static final byte WORKING = 1, INACTIVE = 2, TRADED = 9, DELETED = 10;
    // SPApiOrder.OrderAction values; the app's reply handler lets an inactivated order (action 9) pass without a refresh
    static final byte ADD = 1, CHANGE = 2, DELETE = 3, ACTIVATE = 4, INACTIVATE = 9;

    static final ExecutorService EVENTS = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "spapi-events");
        t.setDaemon(true);
        return t;
    });

    // the servers' data
    static String server;
    static final Map<String, String[]> users = new HashMap<>();          // id -> password, accounts...
    static final Map<String, List<String>> addons = new HashMap<>();     // id -> the add-on options the user has
    static final Map<String, SPApiAccInfo> accounts = new LinkedHashMap<>();
    static final Map<String, TProduct> products = new LinkedHashMap<>();
    static final Map<String, Double> rates = new HashMap<>();
    static final Map<String, double[]> margins = new HashMap<>();        // product -> initial, maintenance per contract
    static final Map<String, List<String[]>> systems = new LinkedHashMap<>(); // user id -> system id, user id there, display name
    static final Map<String, List<String[]>> devices = new LinkedHashMap<>(); // user id -> serial no, info of the user's other devices
    static final Map<Integer, String> hyperlinks = new HashMap<>();      // web id -> path on the web services stand-in
    static final Map<Integer, SPApiOrder> book = new LinkedHashMap<>();   // live orders by IntOrderNo
    static final List<SPApiTrade> trades = new ArrayList<>();
    public static final List<String> quoteRequests = new CopyOnWriteArrayList<>();   // "product number" of each quote request, as the app sent it
    static int lastOrderNo = 1000, lastTradeNo = 5000;

    // the session
    static CacheHolder cache = new CacheHolder();
    static List<TServerHost> hosts = new ArrayList<>();
    static final Map<Integer, TServerHost> priceHosts = new java.util.concurrent.ConcurrentHashMap<>();   // QUOTE, TICKER -> the host the app chose for that link
    static String loginId = "", password = "", userId = "", account = "", systemId = "", deviceSerialNo = "", deviceName = "";
    static int languageId;
    static long loginTime;
    static final Map<Integer, SPConnectionInfo> links = new LinkedHashMap<>();
    static final List<SPNativeApiProxyEventListener> proxyListeners = new CopyOnWriteArrayList<>();
    static final List<AccountDataListener> accountListeners = new CopyOnWriteArrayList<>();
    static final List<OrderEventListener> orderListeners = new CopyOnWriteArrayList<>();
    static final List<TradeEventListener> tradeListeners = new CopyOnWriteArrayList<>();
    static final List<TradingAdminEventListener> adminListeners = new CopyOnWriteArrayList<>();
    static final Map<String, List<MarketDataListener>> priceSubs = new HashMap<>();
    static final Map<String, List<TickerDataListener>> tickerSubs = new HashMap<>();

    static {
        for (int type : new int[] {TSERVER, QUOTE, TICKER}) {
            SPConnectionInfo link = new SPConnectionInfo();
            link.HostType = type;
            link.LoginStatus = 1;
            links.put(type, link);
        }
        try {
            load(System.getProperty("spapi.data", "stubs/spapi-data.txt"));
        } catch (IOException e) {
            throw new IllegalStateException("spapi stand-in: cannot read its data file", e);
        }
        server = System.getProperty("spapi.server", server);
    }

    static void load(String file) throws IOException {
        for (String line : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8)) {
            String[] w = line.trim().split("\\s+");
            if (w[0].isEmpty() || w[0].startsWith("#")) continue;
            switch (w[0]) {
                case "server": server = w[1]; break;
                case "user": users.put(w[1], Arrays.copyOfRange(w, 2, w.length)); break;
                case "addons": addons.put(w[1], Arrays.asList(Arrays.copyOfRange(w, 2, w.length))); break;
                case "account": {
                    SPApiAccInfo acc = new SPApiAccInfo();
                    acc.AccNo = w[1];
                    acc.AccMkt.BaseCcy = w[2];
                    acc.AccMkt.AccName = rest(w, 3);
                    accounts.put(w[1], acc);
                    break;
                }
                case "cash": {
                    SPApiAccBal bal = new SPApiAccBal();
                    bal.Ccy = w[2];
                    bal.CashBf = Double.parseDouble(w[3]);
                    accounts.get(w[1]).saveOrUpdate(bal);
                    break;
                }
                case "position": {
                    TProduct p = products.get(w[2]);
                    SPApiPos pos = newPosition(w[2], p.DecInPrice);
                    int qty = Integer.parseInt(w[3]);
                    pos.Qty = Math.abs(qty);
                    pos.LongShort = qty >= 0 ? 'B' : 'S';
                    pos.PrevQty = qty;
                    pos.PrevAvgPrice = Double.parseDouble(w[4]);
                    pos.TotalAmt = pos.Qty * pos.PrevAvgPrice * Math.pow(10, p.DecInPrice);
                    accounts.get(w[1]).saveOrUpdate(pos);
                    break;
                }
                case "product": {
                    TProduct p = new TProduct();
                    p.ProdCode = w[1];
                    p.ProdType = (char) Integer.parseInt(w[2]);
                    p.Ccy = w[3];
                    p.DecInPrice = (char) Integer.parseInt(w[4]);
                    p.TickSize = Integer.parseInt(w[5]);
                    p.LotSize = Integer.parseInt(w[6]);
                    p.ContractSize = Double.parseDouble(w[7]);
                    p.Bid = new double[20];
                    p.BidQty = new int[20];
                    p.Ask = new double[20];
                    p.AskQty = new int[20];
                    p.Last = new double[20];
                    p.LastQty = new int[20];
                    p.LastTime = new int[20];
                    p.Bid[0] = Double.parseDouble(w[8]);
                    p.Ask[0] = Double.parseDouble(w[9]);
                    p.Last[0] = Double.parseDouble(w[10]);
                    p.LastTime[0] = (int) now();
                    p.Close = Double.parseDouble(w[11]);
                    p.ProdName = rest(w, 12);
                    products.put(p.ProdCode, p);
                    break;
                }
                case "option": {
                    TProduct p = copy(products.get(w[2]));
                    p.ProdCode = w[1];
                    p.ProdType = 2;
                    p.ULCode = w[2];
                    p.CallPut = w[3].charAt(0);
                    p.Strike = Double.parseDouble(w[4]);
                    java.time.LocalDate today = java.time.LocalDate.now();
                    p.ExpiryDate = (int) today.plusDays(Integer.parseInt(w[5])).atStartOfDay(java.time.ZoneId.systemDefault()).toEpochSecond();
                    p.CloseDate = (int) today.minusDays(1).atStartOfDay(java.time.ZoneId.systemDefault()).toEpochSecond();
                    p.Bid[0] = Double.parseDouble(w[6]);
                    p.Ask[0] = Double.parseDouble(w[7]);
                    p.Last[0] = Double.parseDouble(w[8]);
                    p.Close = Double.parseDouble(w[9]);
                    p.ProdName = rest(w, 10);
                    products.put(p.ProdCode, p);
                    break;
                }
                case "rate": rates.put(w[1] + w[2], Double.parseDouble(w[3])); break;
                case "ohlc": {
                    TProduct p = products.get(w[1]);
                    p.Open = Double.parseDouble(w[2]);
                    p.High = Double.parseDouble(w[3]);
                    p.Low = Double.parseDouble(w[4]);
                    break;
                }
                case "margin": margins.put(w[1], new double[] {Double.parseDouble(w[2]), Double.parseDouble(w[3])}); break;
                case "system": systems.computeIfAbsent(w[1], u -> new ArrayList<>()).add(new String[] {w[2], w[3], rest(w, 4)}); break;
                case "device": devices.computeIfAbsent(w[1], u -> new ArrayList<>()).add(new String[] {w[2], rest(w, 3)}); break;
                case "hyperlink": hyperlinks.put(Integer.parseInt(w[1]), rest(w, 2)); break;
                case "challenge": UserChallenges.challenged.put(w[1], new String[] {w[2], w[3], w[4], w[5], w[6], rest(w, 7)}); break;
                default: break;
            }
        }
    }

    static String rest(String[] w, int from) {
        return String.join(" ", Arrays.copyOfRange(w, from, w.length));
    }

    static SPApiPos newPosition(String prodCode, int decInPrice) {
        SPApiPos pos = new SPApiPos();
        pos.ProdCode = prodCode;
        pos.DecInPrice = decInPrice;
        return pos;
    }

    // ---- helpers: field filling as the library does, copies for the app's caches, listener calls

    /** Sets the named fields, private ones too (the messages have only getters). */
    static <T> T with(T o, Object... nameValues) {
        try {
            for (int i = 0; i < nameValues.length; i += 2) {
                Field f = o.getClass().getDeclaredField((String) nameValues[i]);
                f.setAccessible(true);
                f.set(o, nameValues[i + 1]);
            }
            return o;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Copies every instance field of src into dst, arrays as copies. */
    static <T> T copyInto(T src, T dst) {
        try {
            for (Field f : src.getClass().getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers())) continue;
                f.setAccessible(true);
                Object v = f.get(src);
                if (v != null && v.getClass().isArray()) {
                    Object a = Array.newInstance(v.getClass().getComponentType(), Array.getLength(v));
                    System.arraycopy(v, 0, a, 0, Array.getLength(v));
                    v = a;
                }
                if (!Modifier.isFinal(f.getModifiers())) f.set(dst, v);
            }
            return dst;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    static <T> T copy(T src) {
        try {
            return copyInto(src, (T) src.getClass().getConstructor().newInstance());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    static <L> void fire(List<L> listeners, Consumer<L> call) {
        if (listeners == null) return;
        for (L l : listeners) {
            try {
                call.accept(l);
            } catch (RuntimeException e) {
                System.err.println("spapi stand-in: listener failed: " + e);
            }
        }
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static boolean loggedIn() {
        return links.get(TSERVER).LoginStatus == 3;
    }

    static boolean ownAccount(String accNo) {
        return loggedIn() && accNo != null && Arrays.asList(users.get(userId)).subList(1, users.get(userId).length).contains(accNo);
    }

    static double rate(String from, String to) {
        if (from == null || to == null) return 0;
        if (from.equals(to)) return 1;
        Double direct = rates.get(from + to), inverse = rates.get(to + from);
        return direct != null ? direct : inverse != null ? 1 / inverse : 0;
    }

    // ---- connection and login

    static boolean acceptsHost(String host) {
        // No socket is opened: a host is accepted only when it resolves to one of the addresses of
        // the data file's server (or the spapi.server property), and any lookup failure refuses
        // it.
        try {
            InetAddress address = InetAddress.getByName(host);
            for (InetAddress own : InetAddress.getAllByName(server)) {
                if (own.equals(address)) return true;
            }
        } catch (IOException e) {
            return false;
        }
        return false;
    }

    static void link(int type, String host, boolean connected, int loginStatus) {
        SPConnectionInfo link = links.get(type);
        link.Host = host;
        link.Port = hosts.isEmpty() ? 0 : hosts.get(0).getPort();
        TServerHost price = priceHosts.get(type);
        if (price != null && host != null) {
            link.Host = price.getHost();
            link.Port = price.getPort();
        }
        link.IsConnected = connected;
        link.LoginStatus = loginStatus;
    }

    static void connect() {
        String host = hosts.isEmpty() ? "" : hosts.get(0).getHost();
        for (int type : links.keySet()) link(type, null, false, 1);
        fire(proxyListeners, l -> l.onConnecting(TSERVER));
        if (host == null || host.isEmpty() || !acceptsHost(host)) {
            link(TSERVER, host, false, 1);
            ConnectionException e = with(new ConnectionException(), "errorCode", -1);
            fire(proxyListeners, l -> l.onFailedToConnect(TSERVER, e));
            return;
        }
        link(TSERVER, host, true, 2);
        fire(proxyListeners, l -> l.onConnectSuccess(TSERVER));
        String[] user = users.get(loginId);
        String reason = user == null ? "Unknown user: " + loginId : !user[0].equals(password) ? "Wrong password" : null;
        if (reason != null) {
            link(TSERVER, host, true, 4);
            // the codes the app names for a login that needs its user id (-11460008) or password (-11460007) typed again
            LoginReplyMessage reply = with(new LoginReplyMessage(), "returnCode", user == null ? -11460008 : -11460007, "errorMessage", reason);
            fire(proxyListeners, l -> l.onTServerLoginReply(reply));
            return;
        }
        userId = loginId;
        account = "";
        loginTime = now();
        link(TSERVER, host, true, 3);
        for (TProduct p : products.values()) {
            copyInto(p, cache.getProductCache().getProduct(p.ProdCode));
        }
        cache.getAccountCache().clearMultiAccountList();
        for (int i = 1; i < user.length; i++) {
            cache.getAccountCache().addMultiAccount(user[i]);
        }
        LoginReplyMessage reply = with(new LoginReplyMessage(), "returnCode", 0, "errorMessage", "", "accNo", user[1]);
        fire(proxyListeners, l -> l.onTServerLoginReply(reply));
        for (int type : new int[] {QUOTE, TICKER}) {
            fire(proxyListeners, l -> l.onConnecting(type));
            link(type, host, true, 3);
            fire(proxyListeners, l -> l.onConnectSuccess(type));
            LoginPServerReplyMessage priceReply = with(new LoginPServerReplyMessage(), "hostType", type, "returnCode", 0);
            fire(proxyListeners, l -> l.onPServerLoginReply(priceReply));
        }
        MultiClientAccountPushMessage list = with(new MultiClientAccountPushMessage(), "accountList", rest(user, 1).replace(' ', ';'));
        fire(accountListeners, l -> l.onMultiClientAccountPush(list));
        // the server logs the reply's account in by itself, as the switch (SwitchSystemFragment.completeSwitch) and a
        // second login in the same run (LoginEventListener skips initAccount once the account cache is loaded) expect
        accountLogin(user[1]);
        pushSystems();
        UserChallenges.wrongAnswers = 0;
        UserChallenges.keptKeyInvalid = false;
        UserChallenges.raise(null);
    }

    /** The systems the user may switch between, as parallel ';' lists; the display names are "en|zh_HK|zh_CN". */
    static void pushSystems() {
        List<String[]> own = systems.getOrDefault(userId, new ArrayList<>());
        String[][] columns = new String[5][own.size()];
        for (int i = 0; i < own.size(); i++) {
            String[] names = (own.get(i)[2] + "||").split("\\|", -1);
            columns[0][i] = own.get(i)[0];
            columns[1][i] = own.get(i)[1];
            columns[2][i] = names[0];
            columns[3][i] = names[1].isEmpty() ? names[0] : names[1];
            columns[4][i] = names[2].isEmpty() ? names[0] : names[2];
        }
        SwitchSystemUserListPushMessage msg = with(new SwitchSystemUserListPushMessage(), "systemCount", own.size(),
                "systemIdList", String.join(";", columns[0]), "userIdList", String.join(";", columns[1]),
                "displaySubnameList", String.join(";", columns[2]), "displaySubname1List", String.join(";", columns[3]),
                "displaySubname2List", String.join(";", columns[4]));
        fire(proxyListeners, l -> l.onSwitchSystemUserListPush(msg));
    }

    static void accountLogin(String accNo) {
        if (!ownAccount(accNo)) {
            AccountLoginReplyMessage reply = with(new AccountLoginReplyMessage(), "returnCode", -1, "accNo", accNo,
                    "errorMessage", loggedIn() ? "Account " + accNo + " is not open to user " + userId : "Not logged in");
            fire(accountListeners, l -> l.onAccountLoginReply(reply));
            return;
        }
        account = accNo;
        AccountLoginReplyMessage reply = with(new AccountLoginReplyMessage(), "returnCode", 0, "accNo", accNo, "errorMessage", "");
        fire(accountListeners, l -> l.onAccountLoginReply(reply));
        SPApiAccInfo info = pushAccount(accNo);
        fire(accountListeners, l -> l.onClientAccountPush(info));
        for (SPApiOrder o : book.values()) {
            if (accNo.equals(o.AccNo)) cache.getOrderCache().saveOrUpdate(copy(o));
        }
        for (SPApiTrade t : trades) {
            if (accNo.equals(t.AccNo)) cache.getTradeCache().saveOrUpdate(copy(t));
        }
        fire(accountListeners, l -> l.onAccountPositionPush(info, null));
        AccountOrderPushMessage orders = with(new AccountOrderPushMessage(), "last", true);
        fire(orderListeners, l -> l.onAccountOrderPush(orders));
        LoadTradeReadyPushMessage ready = with(new LoadTradeReadyPushMessage(), "ready", true);
        fire(tradeListeners, l -> l.onLoadTradeReadyPush(ready));
    }

    // ---- accounts: values of positions and balances, copied into the app's account cache

    static void revalue(SPApiAccInfo acc, SPApiPos pos) {
        TProduct p = products.get(pos.ProdCode);
        SPApiPosInfo net = PositionNetter.netPosition(pos);
        pos.NetQty = net.net_long_short == 'B' ? net.net_qty : -net.net_qty;
        pos.NetAvgPrice = net.net_qty == 0 ? 0 : CommonUtilsWrapper.scaleDown(net.net_total_amt, pos.DecInPrice) / net.net_qty;
        pos.TodayNetQty = pos.LongQty - pos.ShortQty;
        pos.LongAvgPrice = pos.LongQty == 0 ? 0 : CommonUtilsWrapper.scaleDown(pos.LongTotalAmt, pos.DecInPrice) / pos.LongQty;
        pos.ShortAvgPrice = pos.ShortQty == 0 ? 0 : CommonUtilsWrapper.scaleDown(pos.ShortTotalAmt, pos.DecInPrice) / pos.ShortQty;
        // all bought less all sold, valued at the last price: realised and floating P/L together
        int bought = pos.LongQty + (pos.LongShort == 'B' ? pos.Qty : 0), sold = pos.ShortQty + (pos.LongShort == 'S' ? pos.Qty : 0);
        double boughtAmt = pos.LongTotalAmt + (pos.LongShort == 'B' ? pos.TotalAmt : 0);
        double soldAmt = pos.ShortTotalAmt + (pos.LongShort == 'S' ? pos.TotalAmt : 0);
        pos.PL = p.ContractSize * ((bought - sold) * p.Last[0] - CommonUtilsWrapper.scaleDown(boughtAmt - soldAmt, pos.DecInPrice));
        pos.FloatingPL = pos.PL;
        pos.AssetPL = pos.PL;
        pos.ExchangeRate = rate(p.Ccy, acc.AccMkt.BaseCcy);
        pos.PLBaseCcy = pos.PL * pos.ExchangeRate;
        pos.FloatingPLBaseCcy = pos.PLBaseCcy;
    }

    /** Works out the account's totals and copies the account, its balances and positions into the cache. */
    static SPApiAccInfo pushAccount(String accNo) {
        SPApiAccInfo acc = accounts.get(accNo);
        String base = acc.AccMkt.BaseCcy;
        acc.CashBal = 0;
        for (SPApiAccBal bal : acc.getBalMap().getCacheMap().values()) {
            acc.CashBal += (bal.CashBf + bal.TodayCash + bal.NotYetValue - bal.TodayOut) * rate(bal.Ccy, base);
        }
        acc.CommodityPL = 0;
        acc.MarketValue = 0;
        acc.IMargin = 0;
        acc.MMargin = 0;
        for (SPApiPos pos : acc.getPosMap().getCacheMap().values()) {
            revalue(acc, pos);
            TProduct p = products.get(pos.ProdCode);
            if (ProductUtilsHost.isSecurityImpl(p.ProdType)) acc.MarketValue += pos.NetQty * p.Last[0] * p.ContractSize * pos.ExchangeRate;
            else acc.CommodityPL += pos.PLBaseCcy;
            double[] margin = margins.getOrDefault(pos.ProdCode, new double[2]);
            acc.IMargin += Math.abs(pos.NetQty) * margin[0] * pos.ExchangeRate;
            acc.MMargin += Math.abs(pos.NetQty) * margin[1] * pos.ExchangeRate;
        }
        acc.NAV = acc.CashBal + acc.MarketValue + acc.CommodityPL;
        // below the maintenance margin the account is called to bring its equity back to the initial margin
        acc.MarginCall = acc.NAV < acc.MMargin ? acc.IMargin - acc.NAV : 0;
        acc.TotalEquity = acc.NAV;
        acc.AvFund = acc.NAV;
        acc.BuyingPower = acc.CashBal + acc.CommodityPL;
        acc.UpdateTime = now();
        acc.LoginStatus = 3;
        SPApiAccInfo info = cache.getAccountCache().getAccInfo(accNo);
        copyInto(acc, info);
        info.setPosMap(new SPApiPosMap());
        info.setBalMap(new SPApiAccBalMap());
        for (SPApiAccBal bal : acc.getBalMap().getCacheMap().values()) info.saveOrUpdate(copy(bal));
        for (SPApiPos pos : acc.getPosMap().getCacheMap().values()) info.saveOrUpdate(copy(pos));
        info.AccMkt = copy(acc.AccMkt);
        return info;
    }

    // ---- orders and trades

    static void report(SPApiOrder o, boolean reply) {
        SPApiOrder cached = copy(o);
        cache.getOrderCache().saveOrUpdate(cached);
        if (reply) fire(orderListeners, l -> l.onOrderReply(copy(o)));
        fire(orderListeners, l -> l.onOrderReport(0, cached));
    }

    /** A refused order keeps status and action 0 with its return code, which the app's order cache drops. */
    static void reject(SPApiOrder o, String reason) {
        o.ReturnCode = -1;
        o.ErrMsg = reason;
        o.Status = 0;
        o.OrderAction = 0;
        report(o, true);
    }

    static void place(SPApiOrder o, byte status) {
        o.AccNo = o.AccNo == null || o.AccNo.isEmpty() ? currentAccount() : o.AccNo;
        o.IntOrderNo = ++lastOrderNo;
        o.OrderAction = ADD;
        o.Initiator = userId;
        o.TimeStamp = o.UpdateTime = now();
        o.TotalQty = o.Qty;
        o.TradedQty = 0;
        TProduct p = products.get(o.ProdCode);
        boolean atMarket = o.OrderType == 6 || o.OrderType == 2;
        if (!loggedIn()) reject(o, "Not logged in");
        else if (!ownAccount(o.AccNo)) reject(o, "Account " + o.AccNo + " is not open to user " + userId);
        else if (p == null) reject(o, "Unknown product: " + o.ProdCode);
        else if (o.Qty <= 0 || o.Qty % Math.max(1, p.LotSize) != 0) reject(o, "Quantity must be a multiple of the lot size " + p.LotSize);
        else if (o.BuySell != 'B' && o.BuySell != 'S') reject(o, "Side must be B or S");
        else if (!atMarket && o.Price <= 0) reject(o, "Invalid price");
        else {
            o.DecInPrice = p.DecInPrice;
            o.Status = status;
            o.ReturnCode = 0;
            o.ErrMsg = "";
            book.put(o.IntOrderNo, o);
            work(o, true);
        }
    }

    static String currentAccount() {
        String[] user = users.get(userId);
        return !account.isEmpty() || user == null ? account : user[1];
    }

    /**
     * Reports the order; a working one that is at market or crosses the current price trades all at that price.
     * Conditional orders (stop, OCO, schedule...) are held working: this market does not trigger them.
     */
    static void work(SPApiOrder o, boolean reply) {
        TProduct p = products.get(o.ProdCode);
        double price = o.BuySell == 'B' ? p.Ask[0] : p.Bid[0];
        boolean crosses = o.OrderType == 6 || o.OrderType == 2 || (o.BuySell == 'B' ? o.Price >= price : o.Price <= price);
        if (o.Status != WORKING || o.CondType != 0 || price <= 0 || !crosses) {
            report(o, reply);
            return;
        }
        int qty = o.Qty;
        o.TradedQty += qty;
        o.Qty = 0;
        o.AvgPrice = price;
        o.Status = TRADED;
        book.remove(o.IntOrderNo);
        report(o, reply);

        SPApiTrade t = new SPApiTrade();
        t.RecNo = trades.size() + 1;
        t.TradeNo = ++lastTradeNo;
        t.AccNo = o.AccNo;
        t.ProdCode = o.ProdCode;
        t.BuySell = o.BuySell;
        t.Qty = qty;
        t.Price = price;
        t.OrderPrice = o.Price;
        t.DecInPrice = p.DecInPrice;
        t.TradeTime = now();
        t.IntOrderNo = o.IntOrderNo;
        t.ExtOrderNo = String.valueOf(o.IntOrderNo);
        t.TradeRef = "";
        t.Initiator = o.Initiator;
        t.Ref = o.Ref;
        t.Status = TRADED;
        trades.add(t);
        SPApiTrade cached = copy(t);
        cache.getTradeCache().saveOrUpdate(cached);
        fire(tradeListeners, l -> l.onTradeReport(0, cached));

        // the market: a deal at this price
        p.Last[0] = price;
        p.LastQty[0] = qty;
        p.LastTime[0] = (int) now();
        p.TurnoverVol += qty;
        p.TurnoverAmount += (long) (qty * price * p.ContractSize);
        p.Timestamp = System.currentTimeMillis();
        pushPrice(p.ProdCode, priceSubs.get(p.ProdCode));
        pushTicker(p.ProdCode, tickerSubs.get(p.ProdCode));

        // the account: position, and for securities the cash paid or received
        SPApiAccInfo acc = accounts.get(o.AccNo);
        SPApiPos pos = acc.get(o.ProdCode);
        if (pos == null) {
            pos = newPosition(o.ProdCode, p.DecInPrice);
            acc.saveOrUpdate(pos);
        }
        double amount = qty * price * Math.pow(10, p.DecInPrice);
        if (o.BuySell == 'B') {
            pos.LongQty += qty;
            pos.LongTotalAmt += amount;
        } else {
            pos.ShortQty += qty;
            pos.ShortTotalAmt += amount;
        }
        SPApiAccBal bal = acc.getAccBal(p.Ccy);
        if (bal == null) {
            bal = with(new SPApiAccBal(), "Ccy", p.Ccy);
            acc.saveOrUpdate(bal);
        }
        if (ProductUtilsHost.isSecurityImpl(p.ProdType)) {
            bal.NotYetValue += (o.BuySell == 'B' ? -1 : 1) * qty * price * p.ContractSize;
        }
        SPApiAccInfo info = pushAccount(o.AccNo);
        SPApiPos newPos = info.get(o.ProdCode);
        fire(accountListeners, l -> l.onUpdatedAccountPositionPush(info, newPos));
        UpdatedAccountBalancePushMessage balance = with(new UpdatedAccountBalancePushMessage(), "action", (char) 2, "balance", info.getAccBal(p.Ccy));
        fire(accountListeners, l -> l.onUpdatedAccountBalancePush(balance));
        fire(accountListeners, l -> l.onAccountInfoPush(info));
    }

    /** Runs a request on a live order of the user's account, or answers that it has none such. */
    static void onOrder(String accNo, int intOrderNo, Consumer<SPApiOrder> change) {
        SPApiOrder o = book.get(intOrderNo);
        if (o == null || !ownAccount(o.AccNo) || (accNo != null && !accNo.isEmpty() && !accNo.equals(o.AccNo))) {
            SPApiOrder none = new SPApiOrder();
            none.AccNo = accNo;
            none.IntOrderNo = intOrderNo;
            none.ReturnCode = -1;
            none.ErrMsg = "No working order " + intOrderNo;
            fire(orderListeners, l -> l.onOrderReply(none));
            return;
        }
        o.UpdateTime = now();
        change.accept(o);
    }

    static void deleteOrder(SPApiOrder o) {
        book.remove(o.IntOrderNo);
        o.OrderAction = DELETE;
        o.Status = DELETED;
        o.Qty = 0;
        report(o, true);
    }

    static void setActive(SPApiOrder o, boolean active) {
        o.OrderAction = active ? ACTIVATE : INACTIVATE;
        o.Status = active ? WORKING : INACTIVE;
        work(o, true);
    }

    static void allOrders(String accNo, Consumer<SPApiOrder> change) {
        for (SPApiOrder o : new ArrayList<>(book.values())) {
            if (o.AccNo.equals(accNo) && ownAccount(accNo)) change.accept(o);
        }
    }

    // ---- prices

    static TProduct cachedProduct(String code) {
        TProduct p = products.get(code);
        return p == null ? null : copyInto(p, cache.getProductCache().getProduct(code));
    }

    static void pushPrice(String code, List<MarketDataListener> to) {
        TProduct p = cachedProduct(code);
        if (p == null || to == null) return;
        UpdatedPricePushMessage msg = new UpdatedPricePushMessage();
        msg.ProductRef = p;
        fire(to, l -> l.onMarketDataUpdated(msg));
    }

    static void pushTicker(String code, List<TickerDataListener> to) {
        TProduct p = products.get(code);
        if (p == null || to == null) return;
        TickerPushMessage msg = new TickerPushMessage();
        msg.Ticker = new TTickerData();
        msg.Ticker.ProdCode = code;
        msg.Ticker.Price = p.Last[0];
        msg.Ticker.Qty = p.LastQty[0];
        msg.Ticker.TickerTime = p.LastTime[0];
        msg.Ticker.DecInPrice = p.DecInPrice;
        fire(to, l -> l.onTickerPush(msg));
    }

    static void adminReply(String accNo, Object reply, Consumer<SPApiAccInfo> change, BiConsumer<TradingAdminEventListener, Object> call) {
        EVENTS.execute(() -> {
            boolean own = ownAccount(accNo);
            if (own) {
                change.accept(accounts.get(accNo));
                pushAccount(accNo);
            }
            with(reply, "returnCode", own ? 0 : -1, "errorMessage", own ? "" : "Account " + accNo + " is not open to user " + userId);
            fire(adminListeners, l -> call.accept(l, reply));
        });
    }

    // ---- the natives of SPNativeApiProxyWrapper

    public static long alloc() { return 1; }

    /**
     * Frees nothing: the session lives in static fields and outlasts every proxy.
     */
    public static void dealloc(long h) { }

    public static void init(long h, String pcIdentification, boolean offlineMode, double apiId, double accessToken, double appSecret) { }

    public static void setCacheHolderRef(long h, CacheHolder cacheHolder) { cache = cacheHolder; }

    public static String getChartKey(long h) { return ""; }

    public static String getRestApiKey(long h) { return ""; }

    public static KeyPair generateKeyPair(long h) { return null; }

    /**
     * The idle-time schedule and the last touch time are not kept: this and the next two natives
     * do nothing here.
     */
    public static void startIdleTimeUpdateScheduleTask(long h) { }

    public static void sendIdleTimeUpdateRequest(long h) { }

    public static void updateLastTouchTime(long h) { }

    // The account figures last pushed after a recalculation, by account: a recalculation that changes nothing pushes nothing.
    private static final Map<String, String> recalcPushed = new java.util.concurrent.ConcurrentHashMap<>();

    public static void recalcBuyingPowerAndPL(long h, String accNo) {
        EVENTS.execute(() -> {
            if (!ownAccount(accNo)) return;
            SPApiAccInfo info = pushAccount(accNo);
            String figures = new com.google.gson.Gson().toJson(info);
            if (figures.equals(recalcPushed.put(accNo, figures))) return;
            fire(accountListeners, l -> l.onAccountInfoPush(info));
        });
    }

    public static void queryAuthenticatedDeviceList(long h) {
        EVENTS.execute(() -> {
            StringBuilder serials = new StringBuilder(deviceSerialNo), infos = new StringBuilder(deviceName);
            for (String[] d : devices.getOrDefault(userId, new ArrayList<>())) {
                serials.append(';').append(d[0]);
                infos.append(';').append(d[1]);
            }
            DeviceListReplyMessage reply = with(new DeviceListReplyMessage(), "serialNoList", serials.toString(), "deviceInfoList", infos.toString());
            fire(proxyListeners, l -> l.onDeviceListReply(reply));
        });
    }

    /**
     * Only the state changes here: no listener is called, and the login id, password and account
     * stay set, so a later connectTServer logs in with them again.
     */
    public static void logoutAll(long h) {
        EVENTS.execute(() -> {
            for (SPConnectionInfo link : links.values()) {
                link.IsConnected = false;
                link.LoginStatus = 1;
            }
            userId = "";
            UserChallenges.pending = null;
        });
    }

    public static void changePassword(long h, String oldPassword, String newPassword) {
        EVENTS.execute(() -> {
            String[] user = users.get(userId);
            boolean ok = loggedIn() && user[0].equals(oldPassword) && newPassword != null && !newPassword.isEmpty();
            if (ok) user[0] = newPassword;
            PasswordChangeReplyMessage reply = with(new PasswordChangeReplyMessage(), "returnCode", ok ? 0 : -1,
                    "errorMessage", ok ? "" : !loggedIn() ? "Not logged in" : "Wrong old password or empty new one");
            fire(proxyListeners, l -> l.onPasswordChangeReply(reply));
        });
    }

    public static void inactivateAllOrders(long h, String userAccount) {
        EVENTS.execute(() -> allOrders(userAccount, o -> { if (o.Status == WORKING) setActive(o, false); }));
    }

    public static void activateAllOrders(long h, String userAccount) {
        EVENTS.execute(() -> allOrders(userAccount, o -> { if (o.Status == INACTIVE) setActive(o, true); }));
    }

    public static void deleteAllOrders(long h, String userAccount) {
        EVENTS.execute(() -> allOrders(userAccount, SPNativeApiProxyHost::deleteOrder));
    }

    /**
     * The last argument is ignored by every add and remove native. Listeners are kept in
     * copy-on-write lists, so one added twice is called twice and a remove drops one copy.
     */
    public static void addAccountDataListener(long h, AccountDataListener l, long fire) { accountListeners.add(l); }

    public static void addOrderEventListener(long h, OrderEventListener l, long fire) { orderListeners.add(l); }

    public static void addTradeEventListener(long h, TradeEventListener l, long fire) { tradeListeners.add(l); }

    public static void addTradingAdminEventListener(long h, TradingAdminEventListener l, long fire) { adminListeners.add(l); }

    public static void addSPNativeApiProxyEventListener(long h, SPNativeApiProxyEventListener l, long fire) { proxyListeners.add(l); }

    public static void removeAccountDataEventListener(long h, AccountDataListener l, long fire) { accountListeners.remove(l); }

    public static void removeOrderEventListener(long h, OrderEventListener l, long fire) { orderListeners.remove(l); }

    public static void removeTradeEventListener(long h, TradeEventListener l, long fire) { tradeListeners.remove(l); }

    public static void removeTradingAdminEventListener(long h, TradingAdminEventListener l, long fire) { adminListeners.remove(l); }

    public static void removeSPNativeApiProxyEventListener(long h, SPNativeApiProxyEventListener l, long fire) { proxyListeners.remove(l); }

    public static void setToken(long h, String token) { UserChallenges.token = token; }

    public static void setHostInfo(long h, ArrayList<TServerHost> primaryHostList, boolean option) {
        // The option flag is ignored; only the first host of this list is ever tried by connect.
        hosts = primaryHostList == null ? new ArrayList<>() : new ArrayList<>(primaryHostList);
    }

    /** The app hands the site groups' hosts with the index of the one to use first (UiHelper.applyConnectionProfile). */
    static void overridePriceHosts(int type, ArrayList<TServerHost> hostList, int index) {
        if (hostList == null || hostList.isEmpty()) priceHosts.remove(type);
        else priceHosts.put(type, hostList.get(index >= 0 && index < hostList.size() ? index : 0));
    }

    /**
     * The argument named callbackInterval is read as the index of the host to use, and an index
     * out of range falls back to the first host.
     */
    public static void overridePServerQuotePriceHostList(long h, ArrayList<TServerHost> hostList, int callbackInterval) { overridePriceHosts(QUOTE, hostList, callbackInterval); }

    public static void resetPServerQuotePriceHostList(long h) { priceHosts.remove(QUOTE); }

    public static void overridePServerTickerHostList(long h, ArrayList<TServerHost> hostList, int callbackInterval) { overridePriceHosts(TICKER, hostList, callbackInterval); }

    public static void resetPServerTickerHostList(long h) { priceHosts.remove(TICKER); }

    /**
     * Does nothing: there is no load balancing here, since connect always tries the first host set
     * by setHostInfo.
     */
    public static void resetTServerLoadBalanceTrialCount(long h) { }

    /**
     * The four options are ignored. The login runs later on the event thread, so true means only
     * that a host list was set, not that the connection or login worked.
     */
    public static boolean connectTServer(long h, boolean enableMonitor, boolean useAlternativeHostList, boolean autoReconnect, int forceKillContext) {
        EVENTS.execute(SPNativeApiProxyHost::connect);
        return !hosts.isEmpty();
    }

    public static void setLoginInfo(long h, String userAccount, String pwd) {
        loginId = userAccount == null ? "" : userAccount;
        password = pwd == null ? "" : pwd;
    }

    public static void setLanguageId(long h, int id) { languageId = id; }

    public static int getLanguageId(long h) { return languageId; }

    public static void setDeviceInfo(long h, String serialNo, String name) {
        deviceSerialNo = serialNo;
        deviceName = name;
    }

    /** The app hands the product and the number it asks a quote for (the quantity, from the options sheet). */
    public static void sendQuoteRequest(long h, String contract, int valueDate, char option) { quoteRequests.add(contract + " " + valueDate); }

    /**
     * Both flags are ignored. The snapshot is the product as it stands in memory (loaded, then
     * moved by fills), sent once to this listener without subscribing it.
     */
    public static void getSnapPrice(long h, String contract, boolean toStorePlanListenerInfo, boolean forcePServerSnapPrice, MarketDataListener l) {
        EVENTS.execute(() -> pushPrice(contract, Arrays.asList(l)));
    }

    public static void subscribePrice(long h, String contract, MarketDataListener l) {
        EVENTS.execute(() -> {
            List<MarketDataListener> subs = priceSubs.computeIfAbsent(contract, c -> new ArrayList<>());
            if (!subs.contains(l)) subs.add(l);
            TProduct p = cachedProduct(contract);
            if (p == null) return;
            StaticDataPushMessage msg = new StaticDataPushMessage();
            msg.ProductRef = p;
            fire(Arrays.asList(l), x -> x.onStaticDataReceived(msg));
            pushPrice(contract, Arrays.asList(l));
        });
    }

    public static void unsubscribePrice(long h, String contract, MarketDataListener l, long fire) {
        EVENTS.execute(() -> { if (priceSubs.containsKey(contract)) priceSubs.get(contract).remove(l); });
    }

    public static void subscribeTicker(long h, String contract, TickerDataListener l) {
        EVENTS.execute(() -> {
            List<TickerDataListener> subs = tickerSubs.computeIfAbsent(contract, c -> new ArrayList<>());
            if (!subs.contains(l)) subs.add(l);
            pushTicker(contract, Arrays.asList(l));
        });
    }

    public static void unsubscribeTicker(long h, String contract, TickerDataListener l) {
        EVENTS.execute(() -> { if (tickerSubs.containsKey(contract)) tickerSubs.get(contract).remove(l); });
    }

    public static void addOrder(long h, SPApiOrder order) {
        SPApiOrder o = copy(order);
        EVENTS.execute(() -> place(o, WORKING));
    }

    public static void addInactiveOrder(long h, SPApiOrder order) {
        SPApiOrder o = copy(order);
        EVENTS.execute(() -> place(o, INACTIVE));
    }

    /**
     * The approval reason, sales id, sequence, count and remark are dropped: the order is placed
     * at once as a working order, exactly as addOrder does.
     */
    public static void addOrderForApproval(long h, SPApiOrder order, int approveReason, long salesId, int approvalSeqNo, int numOfApproval, String remark) {
        addOrder(h, order);
    }

    /** The order carries the new values (the app passes the old price and quantity beside it). */
    public static void changeOrder(long h, SPApiOrder order, double oldPrice, int oldQty) {
        SPApiOrder changed = copy(order);
        EVENTS.execute(() -> onOrder(changed.AccNo, changed.IntOrderNo, o -> {
            TProduct p = products.get(o.ProdCode);
            if (changed.Qty <= 0 || changed.Qty % Math.max(1, p.LotSize) != 0 || changed.Price <= 0 && o.OrderType == 0) {
                SPApiOrder refused = copy(o);
                refused.ReturnCode = -1;
                refused.ErrMsg = "Invalid new price or quantity";
                fire(orderListeners, l -> l.onOrderReply(refused));
                return;
            }
            o.OrderAction = CHANGE;
            o.Price = changed.Price;
            o.Qty = changed.Qty;
            o.TotalQty = o.TradedQty + changed.Qty;
            o.StopLevel = changed.StopLevel;
            o.UpLevel = changed.UpLevel;
            o.UpPrice = changed.UpPrice;
            o.DownLevel = changed.DownLevel;
            o.DownPrice = changed.DownPrice;
            o.ValidType = changed.ValidType;
            o.ValidTime = changed.ValidTime;
            o.SchedTime = changed.SchedTime;
            work(o, true);
        }));
    }

    public static void activateOrderBy(long h, String userAccount, int intOrderNo) {
        EVENTS.execute(() -> onOrder(userAccount, intOrderNo, o -> setActive(o, true)));
    }

    public static void inactivateOrderBy(long h, String userAccount, int intOrderNo) {
        EVENTS.execute(() -> onOrder(userAccount, intOrderNo, o -> setActive(o, false)));
    }

    public static void deleteOrderBy(long h, String userAccount, int intOrderNo, String productName, String remark) {
        EVENTS.execute(() -> onOrder(userAccount, intOrderNo, SPNativeApiProxyHost::deleteOrder));
    }

    public static void sendCreditLimitChangeRequest(long h, String accNo, double limit) {
        adminReply(accNo, new CreditLimitChangeReplyMessage(), a -> a.AccMkt.CreditLimit = limit, (l, m) -> l.onCreditLimitChangeReply((CreditLimitChangeReplyMessage) m));
    }

    public static void sendMaxLoanLimitChangeRequest(long h, String accNo, double limit) {
        adminReply(accNo, new MaxLoanLimitChangeReplyMessage(), a -> a.AccMkt.MaxLoanLimit = limit, (l, m) -> l.onMaxLoanLimitChangeReply((MaxLoanLimitChangeReplyMessage) m));
    }

    public static void sendMaxMarginChangeRequest(long h, String accNo, double limit) {
        adminReply(accNo, new MaxMarginChangeReplyMessage(), a -> a.AccMkt.MaxMargin = limit, (l, m) -> l.onMaxMarginChangeReply((MaxMarginChangeReplyMessage) m));
    }

    public static void sendTradingLimitChangeRequest(long h, String accNo, double limit) {
        adminReply(accNo, new TradingLimitChangeReplyMessage(), a -> a.AccMkt.TradingLimit = limit, (l, m) -> l.onTradingLimitChangeReply((TradingLimitChangeReplyMessage) m));
    }

    public static void accountLogin(long h, String account) {
        EVENTS.execute(() -> accountLogin(account));
    }

    public static void accountLogout(long h, String account) {
        EVENTS.execute(() -> {
            AccountLogoutReplyMessage reply = with(new AccountLogoutReplyMessage(), "returnCode", ownAccount(account) ? 0 : -1);
            fire(accountListeners, l -> l.onAccountLogoutReply(reply));
        });
    }

    /**
     * No switch happens: the commodity list, interval or system flag are ignored, and the result
     * only tells whether that price link is connected.
     */
    public static boolean switchPServerQuotePrice(long h, String commodityList, int callbackInterval) { return links.get(QUOTE).IsConnected; }

    public static boolean switchPServerTicker(long h, String commodityList, int callbackInterval) { return links.get(TICKER).IsConnected; }

    public static boolean switchPServerQuotePrice(long h, boolean systemList) { return links.get(QUOTE).IsConnected; }

    public static boolean switchPServerTicker(long h, boolean systemList) { return links.get(TICKER).IsConnected; }

    /**
     * The challenge code is ignored; any request raises the challenge that UserChallenges holds
     * for the session.
     */
    public static void sendUserChallengeRequest(long h, int challengeCode) {
        EVENTS.execute(() -> UserChallenges.raise(null));
    }

    public static ConnectionStatusInfo getUpdatedConnectionsStatus(long h) {
        ConnectionStatusInfo info = new ConnectionStatusInfo();
        int valid = 0;
        for (SPConnectionInfo link : links.values()) {
            info.getConnectionStatusMap().put(link.HostType, copy(link));
            if (link.IsConnected && link.LoginStatus == 3) valid++;
        }
        return with(info, "totalLinks", links.size(), "validLinks", valid);
    }

    public static TServerHost getConnectedServerHost(long h, short mode) {
        SPConnectionInfo link = links.get((int) mode);
        TServerHost host = new TServerHost();
        host.setHost(link != null && link.IsConnected ? link.Host : "");
        host.setPort(link != null && link.IsConnected ? link.Port : 0);
        return host;
    }

    /** The app hands the challenge's request time and number, its mode, the encrypted answer, the answer type and 1 when the answer comes from the key it kept. */
    public static void sendUserChallengeAnswerRequest(long h, long answerCorrelationId, int loginHistNodeNo, char userPriceProtectionLevel, String pcIdentification, char mobilePinAction, int reserveInt) {
        EVENTS.execute(() -> UserChallenges.answer(answerCorrelationId, loginHistNodeNo, pcIdentification, reserveInt == 1, null));
    }

    /** The same, with the device id (or security code) and the device's signature of the answer. */
    public static void sendUserChallengeAnswerRequestWithSignature(long h, long answerCorrelationId, int loginHistNodeNo, char userPriceProtectionLevel, String pcIdentification, char mobilePinAction, int reserveInt, String reserveString, String sign) {
        EVENTS.execute(() -> UserChallenges.answer(answerCorrelationId, loginHistNodeNo, pcIdentification, reserveInt == 1, reserveString));
    }

    /**
     * Does nothing here; only the variant with a PIN removes a device, matching the PIN against
     * the stored serial numbers.
     */
    public static void removeDeviceAccessRight(long h, int seqNo) { }

    public static void removeDeviceAccessRight(long h, int seqNo, String pinCode) {
        devices.getOrDefault(userId, new ArrayList<>()).removeIf(d -> d[0].equals(pinCode));
    }

    // ---- options: Black-Scholes for European options, the arguments in the order OrderStrategy and OptionsMasterFragment pass them

    /** The standard normal distribution (Abramowitz and Stegun 26.2.17, within 7.5e-8). */
    static double normal(double x) {
        double t = 1 / (1 + 0.2316419 * Math.abs(x));
        double tail = Math.exp(-x * x / 2) / Math.sqrt(2 * Math.PI)
                * t * (0.319381530 + t * (-0.356563782 + t * (1.781477937 + t * (-1.821255978 + t * 1.330274429))));
        return x >= 0 ? 1 - tail : tail;
    }

    static double optionPrice(char callPut, double underlying, double strike, double rate, double years, double volatility) {
        double sd = volatility * Math.sqrt(years);
        double d1 = (Math.log(underlying / strike) + rate * years) / sd + sd / 2;
        double discounted = strike * Math.exp(-rate * years);
        return callPut == 'C' ? underlying * normal(d1) - discounted * normal(d1 - sd)
                : discounted * normal(sd - d1) - underlying * normal(-d1);
    }

    /** The volatility at which the option is worth the price (by bisection); NaN when none between 0.01% and 500% is. */
    static double impliedVolatility(char callPut, double underlying, double strike, double rate, double years, double price) {
        double low = 1e-4, high = 5;
        if (!(years > 0 && price > optionPrice(callPut, underlying, strike, rate, years, low)
                && price < optionPrice(callPut, underlying, strike, rate, years, high))) return Double.NaN;
        for (int i = 0; i < 60; i++) {
            double mid = (low + high) / 2;
            if (optionPrice(callPut, underlying, strike, rate, years, mid) < price) low = mid;
            else high = mid;
        }
        return (low + high) / 2;
    }

    /**
     * The volatility guess is not used: the bisection always searches 0.0001 to 5 in sixty
     * halvings.
     */
    public static double calculateImpliedVolatility(long h, char callPut, double underlying, double strike, double rate, double years, double optionPrice, double volatilityGuess) {
        return impliedVolatility(callPut, underlying, strike, rate, years, optionPrice);
    }

    /** The greeks at the given volatility (theta a day, vega a volatility point) and the volatilities of the option's bid and ask, at the underlying's last price. */
    public static void calculateEuropeanOptionsGreeks(long h, char callPut, double underlyingLast, double underlyingBid, double underlyingAsk, double strike, double rate, double years, double optionBid, double optionAsk, double volatility, OptionsGreeks greeks) {
        double sd = volatility * Math.sqrt(years);
        double d1 = (Math.log(underlyingLast / strike) + rate * years) / sd + sd / 2;
        double density = Math.exp(-d1 * d1 / 2) / Math.sqrt(2 * Math.PI);
        double sign = callPut == 'C' ? 1 : -1;
        greeks.delta = callPut == 'C' ? normal(d1) : normal(d1) - 1;
        greeks.gamma = density / (underlyingLast * sd);
        greeks.theta = (-underlyingLast * density * volatility / (2 * Math.sqrt(years))
                - sign * rate * strike * Math.exp(-rate * years) * normal(sign * (d1 - sd))) / 365;
        greeks.vega = underlyingLast * density * Math.sqrt(years) / 100;
        greeks.bidVolatility = impliedVolatility(callPut, underlyingLast, strike, rate, years, optionBid);
        greeks.askVolatility = impliedVolatility(callPut, underlyingLast, strike, rate, years, optionAsk);
    }

    public static String encryptLocal(long h, String input, String secretKey, long seed) { return UserChallenges.encryptLocal(input, secretKey, seed); }

    public static String encryptFinal(long h, String input, String secretKey, long seed, long tstamp) { return UserChallenges.encryptFinal(input, secretKey, seed, tstamp); }

    /** As SPTokenFragment calls it through generateTotp(secret, ts, digits): the time step in seconds, then the digits. */
    public static String generateClientTotp(long h, String secretKey, int seed, int tstamp) { return UserChallenges.totp(secretKey, now() / seed, tstamp); }

    public static String signMessage(long h, String message, String secretKey) { return UserChallenges.sign(message, secretKey); }
}
