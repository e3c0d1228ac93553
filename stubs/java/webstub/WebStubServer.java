// Stand-in for the broker's profile, REST and web servers (system profiles, speed test, logos, catalog, prices, demo accounts, push registration, web pages), on this machine.
package webstub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One HTTP server on a free port of this machine that answers the requests of SystemProfileManager,
 * CloudSpeedTest, ApiRequestService, NotificationService and the web screens from stubs/web-data.txt.
 * The profiles it serves point every service link at itself and the trading and price hosts at this
 * machine. start() gives its base URL, which the "ProfileBaseUrl" preference takes.
 */
public final class WebStubServer {
    static final class SystemDef {
        String brokerId, systemId;
        long lastupdate;
        String[] names;
        List<String[]> hosts = new ArrayList<>();
        List<String[]> siteGroups = new ArrayList<>();
        boolean marketOverview;
        boolean spToken;
    }

    static final class Product {
        String cid, code;
        int type, decimals;
        double tick, bid, ask, last, high, low, close;
        int bidQty, askQty, lastQty;
        String[] names;
    }

    private static final Gson gson = new Gson();
    private static HttpServer server;
    private static ExecutorService executor;
    private static String baseUrl;
    private static File logoFile;

    private static final Map<String, SystemDef> systems = new LinkedHashMap<>();
    private static final Map<String, String[]> categories = new LinkedHashMap<>();
    private static final Map<String, Product> products = new LinkedHashMap<>();
    private static final Map<String, String> accounts = new LinkedHashMap<>();
    // options: instrument code -> market code, underlying, decimals, contract size, instrument name, market name;
    // their strikes: instrument code, expiry (yyyy-MM-dd), strike, call code, put code
    private static final Map<String, String[]> optionInstruments = new LinkedHashMap<>();
    private static final List<String[]> optionStrikes = new ArrayList<>();
    private static final Map<String, Map<String, String>> demoAccounts = new HashMap<>();
    private static final Set<String> assignedDemoAccounts = new HashSet<>();
    private static final Map<String, Set<String>> userDevices = new HashMap<>();
    private static final Set<String> anonymousDevices = new LinkedHashSet<>();
    private static final Map<String, String> messageStates = new HashMap<>();
    private static final Map<String, String> registrations = new HashMap<>();

    private WebStubServer() {
    }

    /** Starts the server on a free port of 127.0.0.1 (once) and gives its base URL. */
    public static synchronized String start() throws IOException {
        if (server != null) {
            return baseUrl;
        }
        File data = new File(System.getProperty("webstub.data", "stubs/web-data.txt"));
        load(data);
        logoFile = new File(data.getParentFile(), "web-logo.png");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "webstub");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", WebStubServer::handle);
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        return baseUrl;
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    public static synchronized String url() {
        return baseUrl;
    }

    /** The push service and token of each registered device of the user, as "BAIDU 123…". */
    public static synchronized List<String> registrations(String systemId, String userId) {
        List<String> list = new ArrayList<>();
        for (String device : userDevices.getOrDefault(systemId + "/" + userId, new HashSet<>())) {
            list.add(registrations.get(systemId + "/" + userId + "/" + device));
        }
        return list;
    }

    private static synchronized void load(File file) throws IOException {
        systems.clear();
        categories.clear();
        products.clear();
        accounts.clear();
        optionInstruments.clear();
        optionStrikes.clear();
        demoAccounts.clear();
        assignedDemoAccounts.clear();
        userDevices.clear();
        anonymousDevices.clear();
        messageStates.clear();
        registrations.clear();
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split("\\s+");
            switch (f[0]) {
                case "system": {
                    SystemDef s = new SystemDef();
                    s.brokerId = f[1];
                    s.systemId = f[2];
                    s.lastupdate = Long.parseLong(f[3]);
                    s.names = rest(line, 4).split("\\|");
                    systems.put(s.systemId, s);
                    break;
                }
                case "host":
                    systems.get(f[1]).hosts.add(new String[]{f[2], rest(line, 3)});
                    break;
                case "sitegroup":
                    systems.get(f[1]).siteGroups.add(new String[]{f[2], f[3], f[4], f[5], f[6]});
                    break;
                case "overview":
                    systems.get(f[1]).marketOverview = true;
                    break;
                case "sptoken":
                    systems.get(f[1]).spToken = true;
                    break;
                case "demo":
                    demoAccounts.computeIfAbsent(f[1], k -> new LinkedHashMap<>()).put(f[2], f[3]);
                    break;
                case "category":
                    categories.put(f[1], new String[]{f[2].equals("-") ? "" : f[2], rest(line, 3)});
                    break;
                case "product": {
                    Product p = new Product();
                    p.cid = f[1];
                    p.code = f[2];
                    p.type = Integer.parseInt(f[3]);
                    p.decimals = Integer.parseInt(f[4]);
                    p.tick = Double.parseDouble(f[5]);
                    p.bid = Double.parseDouble(f[6]);
                    p.ask = Double.parseDouble(f[7]);
                    p.last = Double.parseDouble(f[8]);
                    p.high = Double.parseDouble(f[9]);
                    p.low = Double.parseDouble(f[10]);
                    p.close = Double.parseDouble(f[11]);
                    p.bidQty = Integer.parseInt(f[12]);
                    p.askQty = Integer.parseInt(f[13]);
                    p.lastQty = Integer.parseInt(f[14]);
                    p.names = rest(line, 15).split("\\|");
                    products.put(p.code, p);
                    break;
                }
                case "account":
                    accounts.put(f[1], rest(line, 2));
                    break;
                case "instrument": {
                    String[] names = rest(line, 6).split("\\|");
                    optionInstruments.put(f[1], new String[]{f[2], f[3], f[4], f[5], names[0], names[names.length - 1]});
                    break;
                }
                case "strike":
                    optionStrikes.add(new String[]{f[1], java.time.LocalDate.now().plusDays(Integer.parseInt(f[2])).toString(), f[3], f[4], f[5]});
                    break;
                default:
                    throw new IOException("Unknown line in " + file + ": " + line);
            }
        }
    }

    // The text after the first n fields of a line
    private static String rest(String line, int n) {
        return line.split("\\s+", n + 1)[n];
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = parseQuery(ex.getRequestURI().getRawQuery());
            String body = readBody(ex);
            if (path.equals("/spmpserver/testspeed.php")) {
                send(ex, 200, "text/plain", "elridex");
            } else if (path.equals("/spmpserver/download_systemprofile.php")) {
                send(ex, 200, "application/json", profiles(q.get("system_id")).toString());
            } else if (path.equals("/apiCenter/profile/url")) {
                send(ex, 200, "application/json", enhancedProfile(q.get("system_id"), ex).toString());
            } else if (path.startsWith("/logo/")) {
                logo(ex, path.substring("/logo/".length()));
            } else if (path.equals("/category")) {
                send(ex, 200, "application/json", category(q).toString());
            } else if (path.equals("/catalog")) {
                send(ex, 200, "application/json", catalog(q).toString());
            } else if (path.equals("/search/load_symbol.php")) {
                send(ex, 200, "application/json", symbol(q).toString());
            } else if (path.equals("/search/load_accountaccess.php")) {
                send(ex, 200, "application/json", accountSearch(q).toString());
            } else if (path.equals("/search/load_options_menu.php")) {
                send(ex, 200, "application/json", optionsMenu(q).toString());
            } else if (path.equals("/pserver/chartdata_query.php")) {
                send(ex, 200, "text/plain", chart(q));
            } else if (path.equals("/price/info")) {
                send(ex, 200, "application/json", priceInfo(json(body)).toString());
            } else if (path.equals("/price/list")) {
                send(ex, 200, "application/json", priceList(json(body)).toString());
            } else if (path.equals("/demo/login")) {
                send(ex, 200, "application/json", demoAccount(json(body)).toString());
            } else if (path.startsWith("/restapi/mobile/")) {
                push(ex, path.substring("/restapi/mobile/".length()), json(body));
            } else if (path.startsWith("/web/")) {
                send(ex, 200, "text/html; charset=utf-8", page(path.substring("/web/".length()).split("/")[0], q));
            } else {
                send(ex, 404, "text/plain", "Not found: " + path);
            }
        } catch (RuntimeException e) {
            send(ex, 400, "text/plain", "Bad request: " + e);
        } finally {
            ex.close();
        }
    }

    // ---- system profiles

    /** The profiles of the asked system's broker, the asked one first; none for a system not known. */
    static synchronized JsonArray profiles(String systemId) {
        JsonArray result = new JsonArray();
        SystemDef asked = systems.get(systemId == null ? "" : systemId.toUpperCase(Locale.ROOT));
        if (asked == null) {
            return result;
        }
        result.add(profile(asked));
        for (SystemDef s : systems.values()) {
            if (s != asked && s.brokerId.equals(asked.brokerId)) {
                result.add(profile(s));
            }
        }
        return result;
    }

    private static JsonObject profile(SystemDef s) {
        JsonObject o = new JsonObject();
        o.addProperty("brokerId", s.brokerId);
        o.addProperty("systemId", s.systemId);
        o.addProperty("profileName", s.names[0]);
        o.addProperty("profileName1", s.names[s.names.length > 1 ? 1 : 0]);
        o.addProperty("profileName2", s.names[s.names.length > 2 ? 2 : 0]);
        o.addProperty("lastupdate", s.lastupdate);
        JsonArray hosts = new JsonArray(), hostNames = new JsonArray();
        for (String[] h : s.hosts) {
            hosts.add(h[0]);
            hostNames.add(h[1]);
        }
        o.add("loginhost", hosts);
        o.add("loginhostName", hostNames);
        JsonArray groups = new JsonArray();
        // Host types as the price link table stores them: 'S' quote, 'X' info, 'W' long depth
        String[][] kinds = {{"plink", "83", "2"}, {"infolink", "88", "3"}, {"longdepthlink", "87", "4"}};
        for (String[] kind : kinds) {
            JsonArray ids = new JsonArray(), links = new JsonArray(), ports = new JsonArray();
            for (String[] g : s.siteGroups) {
                ids.add(Integer.parseInt(kind[1]));
                links.add(g[1]);
                ports.add(g[Integer.parseInt(kind[2])]);
            }
            o.add(kind[0] + "Id", ids);
            o.add(kind[0], links);
            o.add(kind[0] + "Port", ports);
        }
        for (String[] g : s.siteGroups) {
            groups.add(g[0]);
        }
        o.add("sitegroup", groups);
        o.addProperty("chartLink", baseUrl);
        o.addProperty("accsrchLink", baseUrl + "/search");
        o.addProperty("prodsrchLink", baseUrl + "/search");
        o.addProperty("categoryLink", baseUrl + "/category");
        o.addProperty("prodinfoLink", baseUrl + "/web/prodinfo");
        o.addProperty("helpLink", baseUrl + "/web/help");
        o.addProperty("disclaimerLink", baseUrl + "/web/disclaimer");
        o.addProperty("pricePortalLink", baseUrl + "/web/priceportal");
        o.addProperty("brokerPortalLink", baseUrl + "/web/brokerportal");
        o.addProperty("traderReportLink", baseUrl + "/web/traderreport");
        o.addProperty("searchPortalLink", baseUrl + "/web/searchportal");
        o.addProperty("notificationRegiter", baseUrl + "/restapi/mobile/registerToken");
        o.addProperty("messagePortalLink", baseUrl + "/web/inbox");
        return o;
    }

    /** The extra service links (by WebId value) of one system; resultCode 1 for a system not known. */
    static synchronized JsonObject enhancedProfile(String systemId, HttpExchange ex) {
        JsonObject o = new JsonObject();
        SystemDef s = systems.get(systemId == null ? "" : systemId.toUpperCase(Locale.ROOT));
        o.addProperty("resultCode", s == null ? 1 : 0);
        o.addProperty("clientIP", ex.getRemoteAddress().getAddress().getHostAddress());
        JsonArray data = new JsonArray();
        if (s != null) {
            JsonObject d = new JsonObject();
            d.addProperty("systemId", s.systemId);
            JsonArray links = new JsonArray();
            Object[][] ids = {{2004, "/price/info"}, {2006, "/demo/login"}, {2007, "/price/list"},
                    {2010, "/web/brokerhome"}, {2011, "/web/brokerad"}, {2013, "/web/accountopening"},
                    {2014, "/web/aboutus"}, {2015, "/web/brokerhelp"}, {2016, "/catalog"},
                    {2017, "/web/resetpassword"}, {2018, "/web/brokerauth"}, {2019, "/catalog"},
                    {2021, "/logo/" + s.systemId + ".png"}, {2024, "/restapi/mobile/registerToken"}};
            for (Object[] id : ids) {
                JsonObject link = new JsonObject();
                link.addProperty("id", (Integer) id[0]);
                link.addProperty("url", baseUrl + id[1]);
                links.add(link);
            }
            d.add("serviceLinks", links);
            d.add("accountMappingRules", new JsonObject());
            // the app reads anything but "0" as supported
            d.addProperty("supportSPToken", s.spToken ? "1" : "0");
            d.addProperty("marketOverview", s.marketOverview);
            data.add(d);
        }
        o.add("data", data);
        return o;
    }

    /** The logo of a system named in the file name ("[connection]SYSTEM[-remarks|_suffix].png"), with If-Modified-Since. */
    private static void logo(HttpExchange ex, String fileName) throws IOException {
        String name = fileName.endsWith(".png") ? fileName.substring(0, fileName.length() - 4) : fileName;
        boolean known = false;
        synchronized (WebStubServer.class) {
            for (String systemId : systems.keySet()) {
                known |= name.equals(systemId) || name.endsWith(systemId) || name.contains(systemId + "-") || name.contains(systemId + "_");
            }
        }
        if (!known || !logoFile.exists()) {
            send(ex, 404, "text/plain", "No logo: " + fileName);
            return;
        }
        String since = ex.getRequestHeaders().getFirst("If-Modified-Since");
        if (since != null) {
            try {
                SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.ENGLISH);
                if (logoFile.lastModified() / 1000 <= format.parse(since).getTime() / 1000) {
                    ex.sendResponseHeaders(304, -1);
                    return;
                }
            } catch (java.text.ParseException ignored) {
                // an unreadable date sends the image
            }
        }
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        ex.getResponseHeaders().set("Last-Modified", format.format(logoFile.lastModified()));
        send(ex, 200, "image/png", Files.readAllBytes(logoFile.toPath()));
    }

    // ---- catalog, search and prices

    private static List<String> childCategories(String cid) {
        List<String> children = new ArrayList<>();
        for (Map.Entry<String, String[]> c : categories.entrySet()) {
            if (c.getValue()[0].equals(cid)) {
                children.add(c.getKey());
            }
        }
        return children;
    }

    private static List<Product> productsOf(String cid) {
        List<Product> list = new ArrayList<>();
        for (Product p : products.values()) {
            if (p.cid.equals(cid)) {
                list.add(p);
            }
        }
        return list;
    }

    private static String title(String cid, int language) {
        String[] titles = categories.get(cid)[1].split("\\|");
        return titles[Math.min(language, titles.length - 1)];
    }

    private static String name(Product p, int language) {
        return p.names[Math.min(language, p.names.length - 1)];
    }

    /**
     * The category service (action=...): "spproduct" lists the top categories, "catalog" the child
     * categories of cid (a category whose children are products carries "group", one whose children are
     * categories the type "group"), "productlist"
     * the products of cid as a JSON array after a count entry.
     */
    static synchronized JsonElement category(Map<String, String> q) {
        String action = q.getOrDefault("action", "");
        String cid = q.getOrDefault("cid", "");
        if (action.equals("productlist")) {
            JsonArray list = new JsonArray();
            JsonObject count = new JsonObject();
            count.addProperty("count", productsOf(cid).size());
            list.add(count);
            for (Product p : productsOf(cid)) {
                JsonObject o = new JsonObject();
                o.addProperty("prod_code", p.code);
                o.addProperty("prod_name", name(p, 0));
                o.addProperty("decInPrice", p.decimals);
                list.add(o);
            }
            return list;
        }
        JsonArray list = new JsonArray();
        for (String child : childCategories(action.equals("spproduct") ? "" : cid)) {
            List<String> grandChildren = childCategories(child);
            JsonObject o = new JsonObject();
            o.addProperty("catalog_id", child);
            o.addProperty("upcid", categories.get(child)[0]);
            for (int i = 0; i < 3; i++) {
                o.addProperty("title_" + i, title(child, i));
            }
            o.addProperty("subchildcount", grandChildren.isEmpty() ? productsOf(child).size() : grandChildren.size());
            if (grandChildren.isEmpty()) {
                o.addProperty("group", child);
            } else {
                o.addProperty("type", "group");
            }
            list.add(o);
        }
        return list;
    }

    /**
     * A catalog link (all=0): without a cid the top categories; with one, its child categories, or
     * its products when it has none.
     */
    static synchronized JsonObject catalog(Map<String, String> q) {
        String cid = q.getOrDefault("cid", "");
        JsonArray list = new JsonArray();
        for (String child : childCategories(cid)) {
            JsonObject o = new JsonObject();
            o.addProperty("cid", child);
            o.addProperty("parentCid", cid);
            for (int i = 0; i < 3; i++) {
                o.addProperty("title" + i, title(child, i));
            }
            o.addProperty("lastNode", childCategories(child).isEmpty());
            list.add(o);
        }
        if (list.size() == 0 && !cid.isEmpty()) {
            for (Product p : productsOf(cid)) {
                JsonObject o = new JsonObject();
                o.addProperty("prodCode", p.code);
                for (int i = 0; i < 3; i++) {
                    o.addProperty("prodName" + i, name(p, i));
                }
                o.addProperty("decInPrice", p.decimals);
                list.add(o);
            }
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        JsonObject o = new JsonObject();
        o.addProperty("result_code", 0);
        o.add("data", data);
        return o;
    }

    /**
     * The symbol service: "Search" gives the products whose code or a name holds q, grouped by
     * product type under "Type" ("T_<type>"), only those of prod_type when it is given; an option
     * (type 2) whose code holds q gives its instrument and expiry. "StocksOptionList" lists the
     * options instruments as categories, "SubStocksOption" the expiries of one, and
     * "GetOptionProduct" the chain of one expiry: its underlying ("un": code "F", decimals "D",
     * contract size "C") and its strikes ("lt") with their call and put.
     */
    static synchronized JsonElement symbol(Map<String, String> q) {
        String action = q.getOrDefault("action", "");
        if (action.equals("StocksOptionList")) {
            JsonArray list = new JsonArray();
            for (Map.Entry<String, String[]> i : optionInstruments.entrySet()) {
                JsonObject o = new JsonObject();
                o.addProperty("catalog_id", i.getKey());
                for (int n = 0; n < 3; n++) {
                    o.addProperty("title_" + n, i.getValue()[4]);
                }
                o.addProperty("subchildcount", expiries(i.getKey()).size());
                list.add(o);
            }
            return list;
        }
        JsonObject o = new JsonObject();
        JsonArray types = new JsonArray();
        o.add("Type", types);
        if (action.equals("SubStocksOption")) {
            types.add("T_2");
            o.add("T_2", new JsonArray());
            for (String expiry : expiries(q.getOrDefault("instmnt_code", ""))) {
                o.getAsJsonArray("T_2").add(optionExpiry(q.get("instmnt_code"), expiry));
            }
        } else if (action.equals("GetOptionProduct")) {
            String code = q.getOrDefault("inst_code", ""), expiry = q.getOrDefault("opt_expiry_date", "");
            String[] instrument = optionInstruments.get(code);
            JsonObject un = new JsonObject(), lt = new JsonObject(), strikes = new JsonObject();
            if (instrument != null && expiries(code).contains(expiry)) {
                JsonObject underlying = new JsonObject();
                underlying.addProperty("F", instrument[1]);
                underlying.addProperty("D", Integer.parseInt(instrument[2]));
                underlying.addProperty("C", Integer.parseInt(instrument[3]));
                un.add(expiry, underlying);
                lt.add(expiry, strikes);
            }
            for (String[] s : optionStrikes) {
                if (s[0].equals(code) && s[1].equals(expiry)) {
                    JsonObject strike = new JsonObject();
                    strike.addProperty("C", s[3]);
                    strike.addProperty("C_prodname", s[0] + " " + s[2] + " Call");
                    strike.addProperty("P", s[4]);
                    strike.addProperty("P_prodname", s[0] + " " + s[2] + " Put");
                    strikes.add(s[2], strike);
                }
            }
            o.add("un", un);
            o.add("lt", lt);
        } else if (action.equals("Search")) {
            String text = q.getOrDefault("q", "").toUpperCase(Locale.ROOT);
            String type = q.get("prod_type");
            for (Product p : products.values()) {
                boolean match = p.code.toUpperCase(Locale.ROOT).contains(text);
                for (String n : p.names) {
                    match |= n.toUpperCase(Locale.ROOT).contains(text);
                }
                if (match && (type == null || type.equals(String.valueOf(p.type)))) {
                    String key = "T_" + p.type;
                    if (!o.has(key)) {
                        types.add(key);
                        o.add(key, new JsonArray());
                    }
                    JsonObject found = new JsonObject();
                    found.addProperty("prod_code", p.code);
                    found.addProperty("prod_name", name(p, 0));
                    o.getAsJsonArray(key).add(found);
                }
            }
            Set<String> listed = new HashSet<>();
            for (String[] s : optionStrikes) {
                if ((s[3] + " " + s[4]).toUpperCase(Locale.ROOT).contains(text) && (type == null || type.equals("2"))
                        && listed.add(s[0] + " " + s[1])) {
                    if (!o.has("T_2")) {
                        types.add("T_2");
                        o.add("T_2", new JsonArray());
                    }
                    o.getAsJsonArray("T_2").add(optionExpiry(s[0], s[1]));
                }
            }
        }
        return o;
    }

    private static List<String> expiries(String instrument) {
        List<String> list = new ArrayList<>();
        for (String[] s : optionStrikes) {
            if (s[0].equals(instrument) && !list.contains(s[1])) {
                list.add(s[1]);
            }
        }
        return list;
    }

    private static JsonObject optionExpiry(String instrument, String expiry) {
        JsonObject o = new JsonObject();
        o.addProperty("instmnt_code", instrument);
        o.addProperty("expiry_date", expiry);
        return o;
    }

    /** Account search: the accounts whose number or name holds q (sent URL-encoded once more). */
    static synchronized JsonArray accountSearch(Map<String, String> q) {
        String text = URLDecoder.decode(q.getOrDefault("q", ""), StandardCharsets.UTF_8).toUpperCase(Locale.ROOT);
        JsonArray list = new JsonArray();
        for (Map.Entry<String, String> a : accounts.entrySet()) {
            if (a.getKey().toUpperCase(Locale.ROOT).contains(text) || a.getValue().toUpperCase(Locale.ROOT).contains(text)) {
                JsonObject o = new JsonObject();
                o.addProperty("acc_no", a.getKey());
                o.addProperty("acc_name", a.getValue());
                list.add(o);
            }
        }
        return list;
    }

    /**
     * The options menu: the markets of the options instruments (get_markets), the instruments of a
     * market (get_instmnt_group), the market of an instrument (get_market_by_instmnt_code) and its
     * expiries (get_expiry).
     */
    static synchronized JsonElement optionsMenu(Map<String, String> q) {
        String action = q.getOrDefault("action", "");
        JsonArray list = new JsonArray();
        Set<String> markets = new HashSet<>();
        if (action.equals("get_expiry")) {
            for (String expiry : expiries(q.getOrDefault("instmnt_code", ""))) {
                list.add(optionExpiry(q.get("instmnt_code"), expiry));
            }
            return list;
        }
        for (Map.Entry<String, String[]> i : optionInstruments.entrySet()) {
            JsonObject o = new JsonObject();
            if (action.equals("get_instmnt_group") && i.getValue()[0].equals(q.get("market_code"))) {
                o.addProperty("instmnt_code", i.getKey());
                o.addProperty("instmnt_name", i.getValue()[4]);
                list.add(o);
            } else if (action.equals("get_markets") && markets.add(i.getValue()[0])
                    || action.equals("get_market_by_instmnt_code") && i.getKey().equals(q.get("instmnt_code"))) {
                o.addProperty("market_code", i.getValue()[0]);
                o.addProperty("market_name", i.getValue()[5]);
                list.add(o);
            }
        }
        return list;
    }

    /**
     * Chart bars of prod_code every "second" seconds from from_time to to_time (at most 500, the
     * latest), moving from the previous close to the last price: a header
     * "code:seconds:decimals", then "open,high,low,close,volume,time,0" lines.
     */
    static synchronized String chart(Map<String, String> q) {
        Product p = products.get(q.getOrDefault("prod_code", ""));
        long step = Math.max(1, Long.parseLong(q.getOrDefault("second", "60")));
        long to = Long.parseLong(q.getOrDefault("to_time", String.valueOf(System.currentTimeMillis() / 1000L)));
        long from = Math.max(Long.parseLong(q.getOrDefault("from_time", String.valueOf(to))), to - 499 * step);
        StringBuilder sb = new StringBuilder();
        sb.append(q.getOrDefault("prod_code", "")).append(':').append(step).append(':').append(p == null ? 0 : p.decimals).append('\n');
        if (p == null) {
            return sb.toString();
        }
        int n = (int) ((to - from) / step) + 1;
        String format = "%." + p.decimals + "f";
        double previous = p.close;
        for (int i = 0; i < n; i++) {
            double close = p.close + (p.last - p.close) * (i + 1) / n;
            sb.append(String.format(Locale.ROOT, format, previous)).append(',')
                    .append(String.format(Locale.ROOT, format, Math.max(previous, close) + p.tick)).append(',')
                    .append(String.format(Locale.ROOT, format, Math.min(previous, close) - p.tick)).append(',')
                    .append(String.format(Locale.ROOT, format, close)).append(',')
                    .append(p.lastQty).append(',').append(from + i * step).append(",0\n");
            previous = close;
        }
        return sb.toString();
    }

    private static JsonObject snapshot(Product p) {
        JsonObject o = new JsonObject();
        o.addProperty("prodCode", p.code);
        o.addProperty("date", System.currentTimeMillis() / 1000L);
        o.addProperty("bidPrice", p.bid);
        o.addProperty("askPrice", p.ask);
        o.addProperty("bidQty", p.bidQty);
        o.addProperty("askQty", p.askQty);
        o.addProperty("lastPrice", p.last);
        o.addProperty("lastQty", p.lastQty);
        o.addProperty("todayHigh", p.high);
        o.addProperty("todayLow", p.low);
        o.addProperty("previousClose", p.close);
        o.addProperty("tickSize", p.tick);
        return o;
    }

    /** Price API: the snapshot of "prodCode", result_code 1 for a product not known. */
    static synchronized JsonObject priceInfo(JsonObject request) {
        Product p = products.get(string(request, "prodCode"));
        JsonObject o = new JsonObject();
        o.addProperty("result_code", p == null ? 1 : 0);
        if (p != null) {
            o.add("data", snapshot(p));
        }
        return o;
    }

    /** Price list: the snapshots of the known codes of the comma-joined "prodCodeList". */
    static synchronized JsonObject priceList(JsonObject request) {
        JsonArray list = new JsonArray();
        for (String code : string(request, "prodCodeList").split(",")) {
            Product p = products.get(code.trim());
            if (p != null) {
                list.add(snapshot(p));
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("lastTimestamp", System.currentTimeMillis() / 1000L);
        data.add("prodList", list);
        JsonObject o = new JsonObject();
        o.addProperty("resultCode", 0);
        o.add("data", data);
        return o;
    }

    // ---- demo accounts

    /**
     * A posted userId that is a demo account of the system gets that account again; otherwise the
     * next demo account not yet handed out is registered to the caller.
     */
    static synchronized JsonObject demoAccount(JsonObject request) {
        String systemId = string(request, "systemId");
        String userId = string(request, "userId");
        Map<String, String> accounts = demoAccounts.get(systemId);
        JsonObject o = new JsonObject();
        if (accounts == null) {
            o.addProperty("resultCode", 2);
            o.addProperty("resultMsg", "No demo accounts for system " + systemId);
            return o;
        }
        String given = accounts.containsKey(userId) ? userId : null;
        for (String candidate : accounts.keySet()) {
            if (given == null && assignedDemoAccounts.add(systemId + "/" + candidate)) {
                given = candidate;
            }
        }
        if (given == null) {
            o.addProperty("resultCode", 1);
            o.addProperty("resultMsg", "All demo accounts of " + systemId + " are in use");
            return o;
        }
        JsonObject data = new JsonObject();
        data.addProperty("userId", given);
        data.addProperty("password", accounts.get(given));
        o.addProperty("resultCode", 0);
        o.addProperty("resultMsg", "OK");
        o.add("data", data);
        return o;
    }

    // ---- push registration

    private static void push(HttpExchange ex, String action, JsonObject request) throws IOException {
        JsonObject reply = new JsonObject();
        int code = 0;
        String message = "OK";
        synchronized (WebStubServer.class) {
            String userKey = string(request, "systemId") + "/" + string(request, "userId");
            Set<String> devices = action.equals("registerToken") || action.startsWith("userDevice/")
                    ? userDevices.computeIfAbsent(userKey, k -> new LinkedHashSet<>()) : null;
            String device = string(request, "spDeviceId").isEmpty() ? string(request, "pushToken") : string(request, "spDeviceId");
            switch (action) {
                case "registerAnonymousToken":
                    if (string(request, "pushToken").isEmpty()) {
                        send(ex, 400, "text/plain", "pushToken missing");
                        return;
                    }
                    if (request.has("actionRemove") && request.get("actionRemove").getAsBoolean()) {
                        anonymousDevices.remove(device);
                    } else {
                        anonymousDevices.add(device);
                    }
                    // an empty reply is the success of this call
                    send(ex, 200, "text/plain", "");
                    return;
                case "registerToken":
                    if (device.isEmpty()) {
                        code = 1;
                        message = "No device";
                    } else {
                        devices.add(device);
                        registrations.put(userKey + "/" + device, string(request, "pushType") + " " + string(request, "pushToken"));
                    }
                    break;
                case "messageReport":
                    if (string(request, "messageId").isEmpty()) {
                        code = 1;
                        message = "No messageId";
                    } else {
                        messageStates.put(string(request, "messageId"), string(request, "messageState"));
                    }
                    break;
                case "userDevice/sync": {
                    Set<String> kept = new HashSet<>();
                    if (request.has("deviceIdList") && request.get("deviceIdList").isJsonArray()) {
                        for (JsonElement e : request.getAsJsonArray("deviceIdList")) {
                            kept.add(e.getAsString());
                        }
                    }
                    devices.retainAll(kept);
                    break;
                }
                case "userDevice/remove":
                    if (request.has("allDevice") && request.get("allDevice").getAsBoolean()) {
                        devices.clear();
                    } else if (!devices.remove(string(request, "deviceId"))) {
                        code = 1;
                        message = "Device not registered";
                    }
                    break;
                default:
                    send(ex, 404, "text/plain", "Not found: " + action);
                    return;
            }
            if (devices != null) {
                reply.add("deviceIdList", gson.toJsonTree(devices));
            }
        }
        reply.addProperty("returnCode", code);
        reply.addProperty("returnMsg", message);
        send(ex, 200, "application/json", reply.toString());
    }

    // ---- web pages

    private static String page(String name, Map<String, String> q) {
        StringBuilder sb = new StringBuilder();
        sb.append("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>").append(escape(name))
                .append("</title></head><body><h1>").append(escape(name)).append("</h1><ul>");
        for (Map.Entry<String, String> e : q.entrySet()) {
            sb.append("<li>").append(escape(e.getKey())).append(": ").append(escape(e.getValue())).append("</li>");
        }
        return sb.append("</ul></body></html>").toString();
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---- plumbing

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int i = pair.indexOf('=');
                if (i > 0) {
                    q.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return q;
    }

    private static String readBody(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static JsonObject json(String body) {
        return body.trim().isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
    }

    private static String string(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        send(ex, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }
}
