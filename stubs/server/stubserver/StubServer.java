// Stand-in for the app's backend server, which can't be had. It serves the conference data of one plain file
// (stubs/server/data.json) and keeps what users do (accounts, follows, comments, messages, scans, points,
// feedback) in memory. Replies are JSON objects of string values; lists are pages of 10 rows.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class StubServer implements HttpHandler {
    private static HttpServer server;
    private static final int PAGE = 10;
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    /** Content tables: name, id key, name key, logo key, LINKTYPE in getMultipleInfo ("" = not searched there). */
    private static final String[][] TABLES = {
            {"conferences", "CONF_ID", "CONF_SHORTNAME", "CONF_LOGO", "展会"},
            {"exhibitors", "ENT_ID", "ENT_NAME", "FILEURL", "展商"},
            {"products", "ENTPROD_ID", "PROD_NAME", "ICONURL", "展品"},
            {"activities", "ACTIVITY_ID", "ACTIVITY_NAME", "ACTIVITY_ICON", ""},
            {"projects", "CONFITEM_ID", "ENTPROJECT_NAME", "PROJECT_ICON", ""},
            {"confNews", "CONFNEWS_ID", "TITLE", "", "展会新闻"},
            {"news", "NEWS_ID", "TITLE", "", "新闻"}};
    private static final int CONF = 0, ENT = 1, PROD = 2, ACT = 3, ITEM = 4, NEWS = 5, GENERAL_NEWS = 6;
    /** The id parameter named by TYPE: attention codes 0-6, comment codes 0-5. */
    private static final String[] FOLLOW_IDS = {"ENT_ID", "ENTPROD_ID", "CONF_ID", "ACTIVITY_ID", "NEWS_ID", "CONFITEM_ID", "CONFNEWS_ID"};
    private static final String[] COMMENT_IDS = {"ENT_ID", "ENTPROD_ID", "CONF_ID", "ACTIVITY_ID", "NEWS_ID", "CONFNEWS_ID"};
    /** Used when TYPE is absent: CONF_ID last, as it rides along with the others. */
    private static final String[] ANY_IDS = {"ENT_ID", "ENTPROD_ID", "ACTIVITY_ID", "CONFITEM_ID", "CONFNEWS_ID", "NEWS_ID", "CONF_ID"};
    private static final String[] USER_KEYS = {"MEMBER_ID", "USER_NO", "PHONE", "EMAIL", "INDUSTRY", "COUNTRY", "PROVINCE", "CITY"};

    private final Map<String, List<Map<String, String>>> db = new HashMap<>();
    /** The SMS code last sent to each phone, which the call that binds the phone must bring back as CGECKCODE. */
    private final Map<String, String> codes = new HashMap<>();
    private final TicketService ticket;
    private final int port;

    @SuppressWarnings("unchecked")
    StubServer(String dataFile, int port) throws IOException {
        this.port = port;
        Map<String, Object> data;
        try (Reader r = Files.newBufferedReader(Paths.get(dataFile), StandardCharsets.UTF_8)) {
            data = GSON.fromJson(r, new TypeToken<LinkedHashMap<String, Object>>() { }.getType());
        }
        for (Map.Entry<String, Object> e : data.entrySet()) {
            if (!(e.getValue() instanceof List)) continue;
            for (Object o : (List<Object>) e.getValue()) {
                Map<String, String> row = new LinkedHashMap<>();
                ((Map<String, Object>) o).forEach((k, v) -> row.put(k, String.valueOf(v)));
                rows(e.getKey()).add(row);
            }
        }
        Object eticket = data.get("eticket");
        ticket = new TicketService(eticket instanceof Map ? (Map<String, Object>) eticket : new HashMap<>());
    }

    public static void main(String[] args) {
        start();
    }

    /** Starts the server once per JVM on 127.0.0.1:${convention.port}; later calls do nothing, from any class loader. */
    public static synchronized void start() {
        if (server != null || Boolean.getBoolean("stub.started")) return;
        int port = Integer.parseInt(System.getProperty("convention.port", "18089"));
        try {
            HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
            s.createContext("/", new StubServer(System.getProperty("stub.data", "stubs/server/data.json"), port));
            s.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            }));
            s.start();
            server = s;
            System.setProperty("stub.started", "true");
        } catch (IOException e) {
            throw new IllegalStateException("stub server: " + e, e);
        }
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        byte[] body = new byte[0];
        String type = "text/plain;charset=utf-8";
        int status = 200;
        try {
            URI uri = ex.getRequestURI();
            String path = uri.getPath() == null ? "" : uri.getPath().replaceFirst("^/+", "");
            Map<String, String> f = new HashMap<>();
            parse(uri.getRawQuery(), f);
            parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), f);
            if (path.equals(System.getProperty("stub.fail"))) { ex.sendResponseHeaders(503, -1); ex.close(); return; } // the endpoint named by -Dstub.fail is down
            String reply = null;
            byte[] file = null;
            synchronized (this) {
                // Unlike a real image host, which returns its own picture, any request to an
                // outside host gets the generated single-colour PNG keyed on host plus path, so
                // the same address always gives the same colour.
                if (uri.isAbsolute() && !String.valueOf(uri.getHost()).matches("127\\..*|localhost"))
                    file = png(uri.getHost() + uri.getPath()); // an outside image host, reached through the http proxy setting
                else if ((reply = api(path, f)) == null && (file = ticket.file(path)) == null) file = file(path);
            }
            if (reply != null) body = reply.getBytes(StandardCharsets.UTF_8);
            else if (file == null) status = 404;
            else {
                body = file;
                type = path.endsWith(".html") ? "text/html;charset=utf-8"
                        : path.endsWith(".apk") ? "application/vnd.android.package-archive" : "image/png";
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private static void parse(String s, Map<String, String> f) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) f.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
        }
    }

    /** The JSON reply of an endpoint, or null when the path is none. */
    private String api(String path, Map<String, String> f) {
        String m = f.getOrDefault("MEMBER_ID", "");
        Map<String, String> conf = Map.of("CONF_ID", f.getOrDefault("CONF_ID", ""), "PageNo", "1");
        switch (path) {
            // accounts
            case "checkUser": {
                for (Map<String, String> u : rows("members"))
                    if (is(f, "userInfo", u.get("USER_NO"), u.get("PHONE"), u.get("EMAIL")) && is(f, "PASSWORD", u.get("PASSWORD")))
                        return json("MEMINFO", List.of(user(u)));
                return msg("用户名或密码错误");
            }
            case "checkUserInfo":
                return msg(taken(f.getOrDefault("userInfo", ""), null));
            case "phoneIsExist":
                if (f.getOrDefault("PHONE", "").isEmpty()) return msg("手机号不能为空");
                if (member("PHONE", f.get("PHONE")) != null) return msg("手机号已注册过");
                code(f.get("PHONE"));
                return msg("OK");
            case "phoneCodeSend":
                if (f.getOrDefault("PHONE", "").isEmpty()) return msg("手机号不能为空");
                code(f.get("PHONE"));
                return json();
            case "regist": {
                String err = f.getOrDefault("USER_NO", "").isEmpty() || f.getOrDefault("PASSWORD", "").isEmpty() ? "用户名和密码不能为空" : taken(f.get("USER_NO"), null);
                if (err.isEmpty()) err = taken(f.getOrDefault("EMAIL", ""), null);
                if (err.isEmpty() && !f.getOrDefault("PHONE", "").isEmpty() && !sent(f)) err = "验证码错误";
                if (!err.isEmpty()) return msg(err);
                unbind(f, null);
                return json("MESSAGE", "OK", "MEMBER_ID", register(f));
            }
            case "phoneSetNullAndReg":
                if (!sent(f)) return msg("验证码错误");
                unbind(f, null);
                // fall through: the phone is free now
            case "phoneRegist": {
                String phone = f.getOrDefault("PHONE", "");
                if (phone.length() < 4 || f.getOrDefault("PASSWORD", "").isEmpty()) return msg("手机号和密码不能为空");
                if (!sent(f)) return msg("验证码错误");
                if (member("PHONE", phone) != null) return msg("手机号已注册过");
                Map<String, String> g = new HashMap<>(f);
                g.put("USER_NO", "zlt" + phone.substring(3) + "_2015"); // the user name the app gives a quick registration
                return json("MESSAGE", "OK", "MEMBER_ID", register(g));
            }
            case "resetPassword": {
                Map<String, String> u = member("PHONE", f.getOrDefault("PHONE", ""));
                if (u == null) return msg("该手机号码尚未注册");
                if (!sent(f)) return msg("验证码错误");
                if (f.getOrDefault("PASSWORD", "").isEmpty()) return msg("密码不能为空");
                u.put("PASSWORD", f.get("PASSWORD"));
                return msg("OK");
            }
            case "updateUser": {
                Map<String, String> u = member("MEMBER_ID", m);
                if (u == null) return msg("用户不存在");
                if (f.containsKey("PHONE") && !sent(f)) return msg("验证码错误");
                String err = taken(f.getOrDefault("USER_NO", ""), u) + taken(f.getOrDefault("EMAIL", ""), u);
                if (!err.isEmpty()) return msg(err);
                unbind(f, u);
                for (String k : new String[]{"USER_NO", "PHONE", "EMAIL", "PASSWORD", "INDUSTRY", "COUNTRY", "PROVINCE", "CITY"})
                    if (f.containsKey(k)) u.put(k, f.get(k));
                return msg("OK");
            }
            // content
            case "getFirstPageDate":
                return json("topNews", rows("banners"), "gridNews", rows("tiles"), "funcList", rows("functions"));
            case "getConfList":
                return json("conf", list(CONF, f, m));
            case "getConfDetial": {
                List<Map<String, String>> c = detail(CONF, f, m);
                for (Map<String, String> v : c) v.put("COMMMENTNUM", v.get("APPRAISECOUNT"));
                return json("CONF", c, "STADIUM", halls(f), "ENT", list(ENT, conf, m), "Product", list(PROD, conf, m),
                        "Activity", list(ACT, conf, m), "ConfNews", list(NEWS, conf, m));
            }
            case "getConfDetialMsg":
                return json("ConfDetialMsg", detail(CONF, f, m), "ConfDetialHALLMsg", halls(f));
            case "getRelatedConfDetail":
                return json("RelatedConfDetail", detail(CONF, f, m), "RelatedConfDetailHALLMsg", halls(f));
            case "getConfStadium":
                return json("Stadium", halls(f));
            case "getEntList":
                return json("ENT", list(ENT, f, m));
            case "getExhibitorContent": {
                List<Map<String, String>> products = new ArrayList<>();
                for (Map<String, String> p : rows("products")) if (is(f, "ENT_ID", p.get("ENT_ID"))) products.add(view(PROD, p, m));
                return json("EntDetail", detail(ENT, f, m), "Product", products);
            }
            case "getProductList":
                return json("PRODUCT", list(PROD, f, m));
            case "getZpContent":
                return json("ZpContent", detail(PROD, f, m));
            case "getConfActivity":
                return json("Activity", list(ACT, f, m));
            case "getActivityDetail":
                return json("ActivityDetail", detail(ACT, f, m));
            case "getConfProjectList":
                return json("ConfProject", list(ITEM, f, m));
            case "getConfProjectDetail":
                return json("ConfProjectDetail", detail(ITEM, f, m));
            case "getConfNewsDetail":
                return json("ConfNewsDetail", detail(NEWS, f, m));
            case "getConfNews": {
                if (!"ALL".equals(f.get("SEARCH_TYPE"))) {
                    Map<String, String> g = new HashMap<>(f);
                    g.put("CONFNEWSTYPE_ID", f.getOrDefault("SEARCH_TYPE", ""));
                    return json("ConfNews", list(NEWS, g, m));
                }
                // one section per category (tab label), each ending with a row naming its type
                Map<String, Object> tabs = new LinkedHashMap<>();
                for (Map<String, String> t : rows("newsTypes")) {
                    Map<String, String> g = new HashMap<>(conf);
                    g.put("CONFNEWSTYPE_ID", t.get("CONFNEWSTYPE_ID"));
                    List<Map<String, String>> l = list(NEWS, g, m);
                    l.add(new LinkedHashMap<>(Map.of("CONFNEWSTYPE_ID", t.get("CONFNEWSTYPE_ID"))));
                    if (l.size() > 1) tabs.put(t.get("TYPE_NAME"), l);
                }
                return tabs.isEmpty() ? "" : GSON.toJson(tabs);
            }
            case "getRelatedConfList": {
                Map<String, String> c = find(CONF, f.getOrDefault("CONF_ID", ""));
                List<Map<String, String>> l = new ArrayList<>();
                if (c != null) for (Map<String, String> r : rows("conferences"))
                    if (r != c && r.get("CONF_INDUSTRY").equals(c.get("CONF_INDUSTRY")) && matches(r, f)) l.add(view(CONF, r, m));
                return json("conf", page(l, f));
            }
            case "getMultipleInfo": {
                List<Map<String, String>> l = new ArrayList<>();
                for (int t = 0; t < TABLES.length; t++) {
                    if (TABLES[t][4].isEmpty()) continue;
                    for (Map<String, String> r : rows(TABLES[t][0])) {
                        if (!matches(r, f)) continue;
                        Map<String, String> v = view(t, r, m), o = new LinkedHashMap<>();
                        o.put("LINKTYPE", TABLES[t][4]);
                        o.put("OBJ_ID", r.get(TABLES[t][1]));
                        o.put("OBJ_NAME", r.get(TABLES[t][2]));
                        o.put("CONF_ID", v.get("CONF_ID"));
                        o.put("CONF_NAME", v.get("CONF_NAME"));
                        o.put("ICONURL", r.getOrDefault(TABLES[t][3], ""));
                        o.put("MEMBER_ID", v.get("MEMBER_ID"));
                        o.put("ATTENTIONCOUNT", v.get("ATTENTIONCOUNT"));
                        o.put("ID_TYPE", TABLES[t][1]);
                        l.add(o);
                    }
                }
                return json("MultipleInfo", page(l, f));
            }
            // member
            case "attention": {
                String id = target(f, FOLLOW_IDS);
                if (m.isEmpty()) return msg("请先登录");
                if (id.isEmpty() || table(id) < 0) return msg("关注对象不存在");
                if (!followed(m, id)) {
                    record("follows", m, id, "");
                    point(m, "关注", 1);
                    return json("MESSAGE", "ok", "NUM", count("follows", id));
                }
                return msg("已关注");
            }
            case "getMyAttention":
                return json("MyAttention", mine("follows", new int[]{NEWS, CONF, ENT, PROD, ACT, ITEM}, f.get("AttentionType"), f, m));
            case "getScan":
                return json("RECORD", mine("scans", new int[]{ENT, PROD, CONF, ACT}, f.get("TYPE"), f, m));
            case "getleaveWordList":
                return json("comment", mine("leaveWords", new int[]{ENT, PROD}, f.get("TYPE"), f, m));
            case "getComment": {
                List<Map<String, String>> l = posts("comments", f.getOrDefault("ID", ""), null);
                return json("comment", page(l, f), "NUM", List.of(Map.of("NUM", "" + l.size())));
            }
            case "getleaveWord": {
                String id = f.getOrDefault("ID", "");
                int t = table(id);
                List<Map<String, String>> info = new ArrayList<>();
                if (t >= 0) {
                    Map<String, String> v = view(t, find(t, id), m), i = new LinkedHashMap<>();
                    i.put("ICON", v.getOrDefault(TABLES[t][3], ""));
                    i.put("NAME", v.get(TABLES[t][2]));
                    i.put("ADDRESS", v.getOrDefault("ENT_ADDRESS", ""));
                    i.put("INDUSTRY", v.getOrDefault("INDUSTRY", ""));
                    i.put("PRICE", v.getOrDefault("PROD_PRICE", ""));
                    info.add(i);
                }
                return json("info", info, "comment", page(posts("leaveWords", id, m), f));
            }
            case "addComment":
            case "addLeaveWord": {
                boolean comment = path.equals("addComment");
                String id = target(f, COMMENT_IDS), text = f.getOrDefault("CONTENT", "").trim();
                if (m.isEmpty()) return msg("请先登录");
                if (id.isEmpty() || table(id) < 0) return msg("评论对象不存在");
                if (text.isEmpty()) return msg("内容不能为空");
                record(comment ? "comments" : "leaveWords", m, id, text);
                point(m, comment ? "评论" : "留言", 2);
                return comment ? json("MESSAGE", "OK", "NUM", count("comments", id)) : msg("OK");
            }
            case "getMyPoint": {
                List<Map<String, String>> l = posts("points", null, m);
                int sum = 0;
                for (Map<String, String> p : l) sum += Integer.parseInt(p.get("POINT"));
                return json("point", List.of(Map.of("POINT", "" + sum)), "pointList", page(l, f));
            }
            case "opinion": {
                if (f.getOrDefault("OPINION_CONTENT", "").trim().isEmpty()) return msg("意见内容不能为空");
                Map<String, String> o = new LinkedHashMap<>(f);
                o.put("RECTIME", now());
                rows("opinions").add(o);
                point(m, "意见反馈", 5);
                return msg("ok");
            }
            case "getZltVersion": {
                String v = System.getProperty("stub.version", "1.0");
                return json("VERSION", List.of(Map.of("VERSION", v, "ADDRESS", "http://127.0.0.1:" + port + "/download/convention_" + v + ".apk")));
            }
            case "eticketAction":
            case "findUnionPayPayment":
            case "creatQrCode":
            case "ticketSendTicketTOOther":
                return ticket.handle(path, f);
            default:
                return null;
        }
    }

    // ---- content helpers

    private List<Map<String, String>> rows(String name) {
        return db.computeIfAbsent(name, k -> new ArrayList<>());
    }

    private Map<String, String> find(int t, String id) {
        for (Map<String, String> r : rows(TABLES[t][0])) if (r.get(TABLES[t][1]).equals(id)) return r;
        return null;
    }

    /** The table holding an id (ids are unique across the tables), or -1. */
    private int table(String id) {
        for (int t = 0; t < TABLES.length; t++) if (find(t, id) != null) return t;
        return -1;
    }

    /** A reply row: the data row plus names it refers to, the asker's follow mark and the counts. */
    private Map<String, String> view(int t, Map<String, String> r, String member) {
        Map<String, String> v = new LinkedHashMap<>(r);
        Map<String, String> e = find(ENT, r.getOrDefault("ENT_ID", "")), c = find(CONF, r.getOrDefault("CONF_ID", ""));
        if (e != null) for (String k : new String[]{"ENT_NAME", "LOCATION_NO"}) v.putIfAbsent(k, e.get(k));
        if (c != null) for (String k : new String[]{"CONF_NAME", "CONF_SHORTNAME"}) v.putIfAbsent(k, c.get(k));
        String id = r.get(TABLES[t][1]);
        v.put("MEMBER_ID", followed(member, id) ? member : "");
        v.put("ATTENTIONCOUNT", count("follows", id));
        v.put("APPRAISECOUNT", count("comments", id));
        return v;
    }

    /** One page of a table: SEARCH_MSG in a name or title, and every other parameter named like a column equal to it. */
    private List<Map<String, String>> list(int t, Map<String, String> f, String member) {
        List<Map<String, String>> l = new ArrayList<>();
        for (Map<String, String> r : rows(TABLES[t][0])) {
            boolean ok = matches(r, f);
            for (Map.Entry<String, String> e : f.entrySet())
                ok &= e.getValue().isEmpty() || !r.containsKey(e.getKey()) || r.get(e.getKey()).equals(e.getValue());
            if (ok) l.add(view(t, r, member));
        }
        return page(l, f);
    }

    private static boolean matches(Map<String, String> r, Map<String, String> f) {
        String q = f.getOrDefault("SEARCH_MSG", "").trim();
        if (q.isEmpty()) return true;
        for (Map.Entry<String, String> e : r.entrySet())
            if ((e.getKey().contains("NAME") || e.getKey().equals("TITLE")) && e.getValue().contains(q)) return true;
        return false;
    }

    private static <T> List<T> page(List<T> l, Map<String, String> f) {
        int p;
        try {
            p = Math.max(1, Integer.parseInt(f.getOrDefault("PageNo", "1").trim()));
        } catch (NumberFormatException e) {
            p = 1;
        }
        int from = Math.min(l.size(), (p - 1) * PAGE);
        return new ArrayList<>(l.subList(from, Math.min(l.size(), from + PAGE)));
    }

    /** The row named by the table's id parameter, as a list of 0 or 1; TYPE=scan records a scan. */
    private List<Map<String, String>> detail(int t, Map<String, String> f, String member) {
        Map<String, String> r = find(t, f.getOrDefault(TABLES[t][1], ""));
        List<Map<String, String>> l = new ArrayList<>();
        if (r == null) return l;
        if ("scan".equals(f.get("TYPE")) && !member.isEmpty()) {
            record("scans", member, r.get(TABLES[t][1]), "");
            point(member, "扫码", 1);
        }
        l.add(view(t, r, member));
        return l;
    }

    /** The halls of a conference, each with its venue's name, picture and address. */
    private List<Map<String, String>> halls(Map<String, String> f) {
        List<Map<String, String>> l = new ArrayList<>();
        for (Map<String, String> h : rows("halls")) {
            if (!is(f, "CONF_ID", h.get("CONF_ID"))) continue;
            Map<String, String> v = new LinkedHashMap<>(h);
            for (Map<String, String> s : rows("venues")) if (s.get("STADIUM_ID").equals(h.get("STADIUM_ID"))) v.putAll(s);
            l.add(v);
        }
        return l;
    }

    /** Pages and files named in the data: content/<id>.html, download/<name>.apk, and placeholder images. */
    private byte[] file(String path) {
        if (path.matches("content/\\w+\\.html")) {
            String id = path.substring(8, path.length() - 5);
            int t = table(id);
            if (t < 0) return null;
            Map<String, String> r = find(t, id);
            String name = esc(r.get(TABLES[t][2]));
            return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + name + "</title></head><body><h3>" + name
                    + "</h3><p>" + esc(r.getOrDefault("DESC", "")) + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
        }
        // Whatever name is asked for, the download is never an installable app: it is only the
        // 22-byte end record of a zip that holds no entries.
        if (path.startsWith("download/") && path.endsWith(".apk")) return new byte[]{'P', 'K', 5, 6, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}; // an empty zip
        if (path.startsWith("upload/") || path.matches("(?i).*\\.(png|jpe?g|gif|bmp|webp)")) return png(path);
        return null;
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** A 160x120 PNG of one solid colour taken from the name, so that different pictures look different. */
    static byte[] png(String name) {
        int w = 160, h = 120, c = name.hashCode();
        byte[] raw = new byte[(w * 3 + 1) * h];
        for (int i = 0; i < raw.length; i++) {
            int x = i % (w * 3 + 1);
            raw[i] = x == 0 ? 0 : (byte) (64 + ((c >> (8 * ((x - 1) % 3))) & 0x7f));
        }
        try {
            ByteArrayOutputStream z = new ByteArrayOutputStream(), out = new ByteArrayOutputStream();
            try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
                d.write(raw);
            }
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put(new byte[]{8, 2, 0, 0, 0}).array());
            chunk(out, "IDAT", z.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(t);
        out.write(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    // ---- member helpers

    /** Whether parameter k is given and equals one of the non-empty values. */
    private static boolean is(Map<String, String> f, String k, String... values) {
        String s = f.getOrDefault(k, "");
        for (String v : values) if (!s.isEmpty() && s.equals(v)) return true;
        return false;
    }

    private Map<String, String> member(String k, String v) {
        for (Map<String, String> u : rows("members")) if (!v.isEmpty() && v.equals(u.get(k))) return u;
        return null;
    }

    /** Takes the PHONE of the form from every member but keep, as the app asks only once its user agreed to unbind it. */
    private void unbind(Map<String, String> f, Map<String, String> keep) {
        for (Map<String, String> u : rows("members")) if (u != keep && is(f, "PHONE", u.get("PHONE"))) u.put("PHONE", "");
    }

    /** "" when no member but self uses the name or e-mail, else the message saying which is taken. */
    private String taken(String v, Map<String, String> self) {
        for (Map<String, String> u : rows("members")) {
            if (u == self || v.isEmpty()) continue;
            if (v.equals(u.get("USER_NO"))) return "该用户名已被使用";
            if (v.equals(u.get("EMAIL"))) return "该邮箱已被使用";
        }
        return "";
    }

    private static Map<String, String> user(Map<String, String> u) {
        Map<String, String> v = new LinkedHashMap<>();
        for (String k : USER_KEYS) v.put(k, u.getOrDefault(k, ""));
        return v;
    }

    /** Sends an SMS code to the phone (printed here, as the SMS would reach it; -Dstub.code=X sends X, for tests) and keeps it; the reply no longer carries it. */
    private void code(String phone) {
        codes.put(phone, System.getProperty("stub.code", String.format("%06d", new Random().nextInt(1000000))));
        System.out.println("SMS to " + phone + ": " + codes.get(phone));
    }

    /** Whether the form's CGECKCODE is the code last sent to its PHONE, i.e. the user holds that phone. */
    private boolean sent(Map<String, String> f) {
        return is(f, "CGECKCODE", codes.get(f.getOrDefault("PHONE", "")));
    }

    private String register(Map<String, String> f) {
        int id = 0;
        for (Map<String, String> u : rows("members")) id = Math.max(id, Integer.parseInt(u.get("MEMBER_ID")));
        Map<String, String> u = new LinkedHashMap<>();
        u.put("MEMBER_ID", "" + (id + 1));
        for (String k : USER_KEYS) if (!k.equals("MEMBER_ID")) u.put(k, f.getOrDefault(k, ""));
        u.put("PASSWORD", f.get("PASSWORD"));
        rows("members").add(u);
        point(u.get("MEMBER_ID"), "注册", 10);
        return u.get("MEMBER_ID");
    }

    /** The object id of a follow or post: the parameter that TYPE names, else the first id parameter given. */
    private static String target(Map<String, String> f, String[] byType) {
        try {
            String v = f.get(byType[Integer.parseInt(f.get("TYPE"))]);
            if (v != null && !v.isEmpty()) return v;
        } catch (RuntimeException e) {
            // no usable TYPE
        }
        for (String k : ANY_IDS) if (!f.getOrDefault(k, "").isEmpty()) return f.get(k);
        return "";
    }

    private boolean followed(String member, String id) {
        for (Map<String, String> r : rows("follows")) if (!member.isEmpty() && r.get("MEMBER_ID").equals(member) && r.get("ID").equals(id)) return true;
        return false;
    }

    private String count(String store, String id) {
        int n = 0;
        for (Map<String, String> r : rows(store)) if (r.get("ID").equals(id)) n++;
        return "" + n;
    }

    private void record(String store, String member, String id, String content) {
        Map<String, String> r = new LinkedHashMap<>();
        r.put("ID", id);
        r.put("MEMBER_ID", member);
        r.put("CONTENT", content);
        r.put("RECTIME", now());
        rows(store).add(r);
    }

    private void point(String member, String action, int n) {
        if (member.isEmpty()) return;
        rows("points").add(new LinkedHashMap<>(Map.of("MEMBER_ID", member, "RECTIME", now(), "ACTIONTYPE_NAME", action, "POINT", "" + n)));
    }

    /** Records of a store about one object and/or by one member (null = any), newest first, with the author's user name. */
    private List<Map<String, String>> posts(String store, String id, String member) {
        List<Map<String, String>> l = new ArrayList<>();
        for (Map<String, String> r : rows(store)) {
            if (id != null && !id.equals(r.get("ID")) || member != null && !member.equals(r.get("MEMBER_ID"))) continue;
            Map<String, String> v = new LinkedHashMap<>(r), u = member("MEMBER_ID", r.get("MEMBER_ID"));
            v.put("USER_NO", u == null ? r.get("MEMBER_ID") : u.get("USER_NO"));
            l.add(0, v);
        }
        return l;
    }

    /** A member's follows, scans or messages on the table that the type code picks: one row per object, newest first. */
    private List<Map<String, String>> mine(String store, int[] tables, String type, Map<String, String> f, String member) {
        Map<String, Map<String, String>> byId = new LinkedHashMap<>();
        int t;
        try {
            t = tables[Integer.parseInt(type)];
        } catch (RuntimeException e) {
            return new ArrayList<>();
        }
        for (Map<String, String> p : posts(store, null, member)) {
            int u = t == NEWS && table(p.get("ID")) == GENERAL_NEWS ? GENERAL_NEWS : t; // news follows: fair and general news
            Map<String, String> r = find(u, p.get("ID")), v = byId.get(p.get("ID"));
            if (r == null || !matches(r, f)) continue;
            if (v == null) {
                byId.put(p.get("ID"), v = view(u, r, member));
                v.put("ID", p.get("ID"));
                v.put("NAME", r.get(TABLES[u][2]));
                v.put("LOGO", r.getOrDefault(TABLES[u][3], ""));
                v.put("TIME", p.get("RECTIME"));
                v.put("RECTIME", p.get("RECTIME"));
                v.put("COUNT", "0");
            }
            v.put("COUNT", "" + (Integer.parseInt(v.get("COUNT")) + 1));
        }
        return page(new ArrayList<>(byId.values()), f);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static String json(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return GSON.toJson(m);
    }

    private static String msg(String text) {
        return json("MESSAGE", text);
    }
}
