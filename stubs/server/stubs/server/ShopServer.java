/*
 * Stand-in for the shop's API server (the /app/... calls network/API.java names and the
 * /get/image/<name>/<w>/<h> images) and for its payment page /_Pay/MobilePayStart.php. Billing is
 * not rebuilt: the payment page records the order unpaid (status 0, awaiting deposit) and nothing
 * ever marks it paid. Catalogue, texts, members and their orders come from shop-data.json beside
 * this file; what members write is kept in memory.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class ShopServer {

    private static final int PAGE = 10;

    private static class Member {
        String seq, shopSeq, id, pw, name, phone, post = "", addr = "", sex = "", birth = "";
        String token, deviceToken, deviceId, os;
        JSONArray coupons = new JSONArray(), points = new JSONArray();
    }

    private static class Stock {
        String goods, text;
        boolean unlimited, dependent;
        int amount, add;
    }

    private static class CartRow {
        String idx, mem, goods, rgdt;
        int qty;
        List<int[]> opts = new ArrayList<>();
    }

    private static class Order {
        String mem;
        int status;
        JSONObject head = new JSONObject();
        List<JSONObject> goods = new ArrayList<>();
        JSONObject refund;
    }

    private static class Post {
        String idx, pid, mem, score, cont, rgdt;
        JSONArray reply = new JSONArray();
    }

    private final HttpServer server;
    private final ExecutorService pool;
    private final SecureRandom random = new SecureRandom();
    private final JSONObject data;

    private final Map<String, Member> accounts = new LinkedHashMap<>(); // shared member system, by id
    private final Map<String, Member> members = new LinkedHashMap<>();  // this shop's members, by shop seq
    private final Map<String, JSONObject> goods = new LinkedHashMap<>();
    private final Map<String, String> goodsCat = new HashMap<>();
    private final Map<String, JSONArray> goodsOpt = new HashMap<>();
    private final Map<String, Stock> stocks = new HashMap<>();
    private final Map<String, String> catParent = new HashMap<>();
    private final List<CartRow> cart = new ArrayList<>();
    private final List<Order> orders = new ArrayList<>();
    private final List<Post> reviews = new ArrayList<>();
    private final List<Post> qnas = new ArrayList<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final List<String> pushRegs = new ArrayList<>(); // "<member id> <device_id>" per PUSH_REG
    private int nextOpt = 1, nextSeq, nextShopSeq, nextOrder, nextOds = 1, nextCart = 1, nextReview, nextQna, nextReply = 1;

    public ShopServer(int port) throws IOException {
        try (InputStream in = ShopServer.class.getResourceAsStream("/stubs/server/shop-data.json")) {
            data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            load();
        } catch (JSONException e) {
            throw new IOException("shop-data.json: " + e.getMessage(), e);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "shop-stand-in");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.createContext("/", this::handle);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** True when seq (the login "seq", or the shop_seq) and token belong to a member logged in here. */
    public synchronized boolean checkSession(String seq, String token) {
        return session(seq, token) != null;
    }

    /** Each PUSH_REG that registered a device, oldest first: "<member id> <device_id>". */
    public synchronized List<String> pushRegs() {
        return new ArrayList<>(pushRegs);
    }

    public synchronized String memberName(String seq) {
        for (Member m : members.values()) {
            if (m.seq.equals(seq) || m.shopSeq.equals(seq)) return m.name;
        }
        return null;
    }

    /** The device token PUSH_REG stored for the account with this id, or null. */
    public synchronized String deviceToken(String id) {
        Member m = accounts.get(id);
        return m == null ? null : m.deviceToken;
    }

    /** The last code SMS_AUTH sent to this phone number (the text it printed), or null. */
    public synchronized String smsCode(String phone) {
        return smsCodes.get(digits(phone));
    }

    // ---- data file ----

    private void load() throws JSONException {
        JSONArray cats = data.getJSONArray("categories");
        for (int i = 0; i < cats.length(); i++) {
            JSONArray sub = cats.getJSONObject(i).optJSONArray("sub");
            for (int j = 0; sub != null && j < sub.length(); j++) {
                catParent.put(sub.getJSONObject(j).getString("idx"), cats.getJSONObject(i).getString("idx"));
            }
        }
        JSONArray gs = data.getJSONArray("goods");
        for (int i = 0; i < gs.length(); i++) {
            JSONObject g = gs.getJSONObject(i);
            String idx = g.getString("idx");
            JSONObject row = new JSONObject();
            row.put("GOODS_IDX", idx).put("GOODS_PTN_IDX", "1").put("GOODS_NAME", g.getString("name"))
                    .put("GOODS_PRICE_SELL", g.getString("sell")).put("GOODS_PRICE_RETAIL", g.getString("retail"))
                    .put("GOODS_PTN_MNG_CODE", String.format("PS-%04d", Integer.parseInt(idx)))
                    .put("GOODS_KEYWORD", g.getString("kw")).put("GOODS_DELI_DEFAULT_RULE_YN", "Y")
                    .put("GOODS_DELI_FEE", g.getString("fee")).put("GOODS_DELI_FEE_EACH_YN", "N")
                    .put("GOODS_DISPLAY_YN", "Y").put("GOODS_DT_DISPLAY", g.getString("rgdt"))
                    .put("GOODS_DISPLAY_ALWAYS_YN", "Y").put("GOODS_DT_EXPIRE_DISPLAY", g.optString("expire", ""))
                    .put("GOODS_RGDT", g.getString("rgdt")).put("GOODS_PROMOTION_NO", g.optBoolean("best") ? "1" : "0")
                    .put("GOODS_STOCK_TYPE", g.has("opt") ? "1" : "0").put("GOODS_TEMP_YN", "N")
                    .put("GOODS_IMAGES", new JSONArray().put("goods-" + idx + "-1.jpg").put("goods-" + idx + "-2.jpg"));
            goods.put(idx, row);
            goodsCat.put(idx, g.getString("cat"));
            JSONArray opt = new JSONArray();
            if (g.has("opt")) {
                JSONObject o = g.getJSONObject("opt");
                opt.put(option(o, idx, "0", "", o.optString("essential", "Y"), o.optString("dep", "Y")));
            }
            goodsOpt.put(idx, opt);
        }
        JSONArray ms = data.getJSONArray("members");
        for (int i = 0; i < ms.length(); i++) {
            JSONObject j = ms.getJSONObject(i);
            Member m = new Member();
            m.seq = j.getString("seq");
            m.shopSeq = j.optString("shop_seq", null);
            m.id = j.getString("id");
            m.pw = j.getString("pw");
            m.name = j.getString("name");
            m.phone = j.getString("phone");
            m.post = j.optString("post", "");
            m.addr = j.optString("addr", "");
            if (j.has("coupons")) m.coupons = j.getJSONArray("coupons");
            if (j.has("points")) m.points = j.getJSONArray("points");
            accounts.put(m.id, m);
            nextSeq = Math.max(nextSeq, Integer.parseInt(m.seq) + 1);
            if (m.shopSeq != null) {
                members.put(m.shopSeq, m);
                nextShopSeq = Math.max(nextShopSeq, Integer.parseInt(m.shopSeq) + 1);
            }
            JSONArray os = j.optJSONArray("orders");
            for (int k = 0; os != null && k < os.length(); k++) {
                JSONObject o = os.getJSONObject(k);
                Order ord = newOrder(m, o.getString("idx"), Integer.parseInt(o.getString("status")), o.getString("rgdt"),
                        o.optString("method", "0"), o.getString("msg"));
                JSONArray lines = o.getJSONArray("goods");
                for (int l = 0; l < lines.length(); l++) {
                    JSONArray line = lines.getJSONArray(l);
                    addLine(ord, line.getString(0), Integer.parseInt(line.getString(1)), Integer.parseInt(line.getString(2)));
                }
                orders.add(ord);
                nextOrder = Math.max(nextOrder, Integer.parseInt(o.getString("idx")) + 1);
            }
        }
        nextReview = loadPosts(data.getJSONArray("reviews"), reviews);
        nextQna = loadPosts(data.getJSONArray("qna"), qnas);
    }

    private int loadPosts(JSONArray src, List<Post> into) throws JSONException {
        int next = 1;
        for (int i = 0; i < src.length(); i++) {
            JSONObject j = src.getJSONObject(i);
            Post p = new Post();
            p.idx = j.getString("idx");
            p.pid = j.getString("pid");
            p.mem = j.getString("mem");
            p.score = j.optString("score", "");
            p.cont = j.getString("cont");
            p.rgdt = j.getString("rgdt");
            JSONArray rs = j.optJSONArray("reply");
            for (int k = 0; rs != null && k < rs.length(); k++) {
                JSONArray r = rs.getJSONArray(k);
                p.reply.put(new JSONObject().put("QNAA_IDX", "" + nextReply++).put("QNAA_ACC_IDX", "0")
                        .put("QNAA_ACC_NAME", r.getString(0)).put("QNAA_CONT", r.getString(1))
                        .put("QNAA_RGDT_UNIX_TIMESTAMP", r.getString(2)));
            }
            into.add(p);
            next = Math.max(next, Integer.parseInt(p.idx) + 1);
        }
        return next;
    }

    /** One GOODS_OPT entry {KEY, VAL}; leaves carry STCK_* and are indexed in stocks. */
    private JSONObject option(JSONObject o, String gidx, String ref, String path, String ess, String dep) throws JSONException {
        String keyIdx = "" + nextOpt++;
        JSONArray vals = new JSONArray();
        JSONArray src = o.getJSONArray("vals");
        for (int i = 0; i < src.length(); i++) {
            JSONObject v = src.getJSONObject(i);
            JSONArray st = v.optJSONArray("stck");
            String valIdx = "" + nextOpt++;
            JSONObject val = optFields(valIdx, gidx, keyIdx, ess, "V", v.getString("text"), st != null, dep);
            JSONObject entry = new JSONObject().put("VAL_DATA", val);
            String text = path + o.getString("key") + ": " + v.getString("text");
            if (st != null) {
                val.put("STCK_IDX", st.getString(0)).put("STCK_UNLIMIT_AMOUNT_YN", st.getString(1))
                        .put("STCK_AMOUNT", st.getString(2)).put("STCK_PRICE_PER_ADD", st.getString(3));
                Stock s = new Stock();
                s.goods = gidx;
                s.text = text;
                s.unlimited = "Y".equals(st.getString(1));
                s.amount = Integer.parseInt(st.getString(2));
                s.add = Integer.parseInt(st.getString(3));
                s.dependent = "Y".equals(dep);
                stocks.put(st.getString(0), s);
            } else {
                entry.put("VAL_CHILD", option(v.getJSONObject("child"), gidx, valIdx, text + " / ", ess, dep));
            }
            vals.put(entry);
        }
        return new JSONObject().put("KEY", optFields(keyIdx, gidx, ref, ess, "K", o.getString("key"), false, dep)).put("VAL", vals);
    }

    private static JSONObject optFields(String idx, String gidx, String ref, String ess, String kv, String text,
                                        boolean leaf, String dep) throws JSONException {
        return new JSONObject().put("OPT_IDX", idx).put("OPT_PTN_IDX", "1").put("OPT_GOODS_IDX", gidx)
                .put("OPT_REF_OPT_IDX", ref).put("OPT_ESSENTIAL_YN", ess).put("OPT_KEY_OR_VAL", kv)
                .put("OPT_TEXT", text).put("OPT_END_OF_LEAF_YN", leaf ? "Y" : "N").put("OPT_PRICE_DEPENDENCY_YN", dep);
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            List<String> seg = new ArrayList<>(), raw = new ArrayList<>();
            for (String s : ex.getRequestURI().getRawPath().split("/")) {
                if (!s.isEmpty()) {
                    raw.add(s);
                    seg.add(decode(s, false));
                }
            }
            String method = ex.getRequestMethod();
            String first = at(seg, 0);
            if (first.equals("get") && at(seg, 1).equals("image") && seg.size() >= 5) {
                if (!method.equals("GET")) {
                    send(ex, 405, "text/plain; charset=UTF-8", "GET only".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                image(ex, raw);
            } else if (first.equals("_Pay") && at(seg, 1).equals("MobilePayStart.php") && seg.size() == 2) {
                String page;
                synchronized (this) {
                    page = payment(form(ex.getRequestURI().getRawQuery()).get("ORDER_DATA_JSON"));
                }
                send(ex, 200, "text/html; charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
            } else if (first.equals("app")) {
                if (!method.equals("POST")) {
                    json(ex, 405, fail("POST only"));
                    return;
                }
                Map<String, String> p = form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1));
                JSONObject answer;
                synchronized (this) {
                    answer = api(seg.subList(1, seg.size()), p);
                }
                json(ex, answer == null ? 404 : 200, answer == null ? fail("no such call") : answer);
            } else {
                json(ex, 404, fail("no such call"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                json(ex, 500, fail(String.valueOf(e)));
            } catch (Exception ignored) {
            }
        } finally {
            ex.close();
        }
    }

    private static void json(HttpExchange ex, int code, JSONObject body) throws IOException {
        send(ex, code, "application/json; charset=UTF-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        }
    }

    /** Percent-decoding to UTF-8; bytes that arrive unencoded come through as Latin-1 chars. */
    private static String decode(String s, boolean plus) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '%' && i + 2 < s.length() && Character.digit(s.charAt(i + 1), 16) >= 0
                    && Character.digit(s.charAt(i + 2), 16) >= 0) {
                out.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 2;
            } else if (c == '+' && plus) {
                out.write(' ');
            } else if (c < 0x100) {
                out.write(c);
            } else {
                out.writeBytes(String.valueOf(c).getBytes(StandardCharsets.UTF_8));
            }
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static Map<String, String> form(String body) {
        Map<String, String> p = new HashMap<>();
        if (body == null) return p;
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            p.put(decode(eq < 0 ? pair : pair.substring(0, eq), true), eq < 0 ? "" : decode(pair.substring(eq + 1), true));
        }
        return p;
    }

    private static String at(List<String> s, int i) {
        return i < s.size() ? s.get(i) : "";
    }

    private static String join(List<String> s, int from, int to) {
        return from < to ? String.join("/", s.subList(from, to)) : "";
    }

    private static int page(String p) {
        try {
            return Math.max(1, Integer.parseInt(p.trim()));
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    private static String now() {
        return "" + System.currentTimeMillis() / 1000;
    }

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("success", true);
    }

    private static JSONObject fail(String message) {
        try {
            return new JSONObject().put("success", false).put("message", message).put("error", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject one(JSONObject row) throws JSONException {
        return ok().put("data", new JSONArray().put(row));
    }

    private static JSONObject paged(List<JSONObject> rows, String pageText) throws JSONException {
        int page = page(pageText);
        JSONArray d = new JSONArray();
        for (int i = (page - 1) * PAGE; i < Math.min(rows.size(), page * PAGE); i++) d.put(rows.get(i));
        return ok().put("total", rows.size()).put("pages", (rows.size() + PAGE - 1) / PAGE).put("page", page).put("data", d);
    }

    // ---- calls ----

    private JSONObject api(List<String> s, Map<String, String> p) throws JSONException {
        String a = at(s, 0), b = at(s, 1), c = at(s, 2), d = at(s, 3);
        if (a.equals("user")) {
            if (b.equals("reg")) return intergrateJoin(p);
            if (b.equals("auth")) return smsAuth(p);
            if (b.equals("push") && c.equals("reg")) return pushReg(p);
            return null;
        }
        if (!a.equals("shop")) return null;
        switch (b) {
            case "information":
                return one(data.getJSONObject("information"));
            case "agreement":
            case "privacy":
                return ok().put("content", data.getString(b));
            case "notice":
                return notices(at(s, 3));
            case "user":
                if (c.equals("login")) return login(p);
                if (c.equals("join")) return join(p);
                if (c.equals("forget") && d.equals("id")) return forgetId(p);
                if (c.equals("forget") && d.equals("pass")) return forgetPass(p);
                if (c.equals("password") && d.equals("change")) return changePass(p);
                if (c.equals("information") && d.equals("change")) return modifyInfo(p);
                if (c.equals("point") && d.equals("list")) return myPoint(p, at(s, 4));
                return null;
            case "mypage":
                return mypage(s, p);
            case "product":
                return product(s, p);
            default:
                return null;
        }
    }

    private JSONObject product(List<String> s, Map<String, String> p) throws JSONException {
        String c = at(s, 3), d = at(s, 4);
        switch (c) {
            case "category":
                return categories();
            case "best":
            case "sale":
            case "new":
                return goodsList(c, null, at(s, 5));
            case "list":
                return goodsList("cat", d, at(s, 5));
            case "detail":
                return detail(d);
            case "search":
                if (d.equals("auto")) return searchAuto(join(s, 5, s.size()));
                if (d.equals("keyword")) {
                    return s.size() < 7 ? search(at(s, 5), "1") : search(join(s, 5, s.size() - 1), s.get(s.size() - 1));
                }
                return null;
            case "cart":
                if (d.equals("add")) return cartAdd(p);
                if (d.equals("list")) return cartList(p, at(s, 5));
                if (d.equals("del")) return cartDel(p, at(s, 5));
                return null;
            case "review":
            case "qna":
                boolean review = c.equals("review");
                if (d.equals("write")) return write(p, review);
                if (d.equals("list")) return postList(review ? reviews : qnas, p.get("pid"), null, at(s, 5), review);
                if (d.equals("delete")) return delete(p, review ? reviews : qnas, at(s, 5), review);
                return null;
            default:
                return null;
        }
    }

    private JSONObject mypage(List<String> s, Map<String, String> p) throws JSONException {
        Member m = session(p.get("seq"), p.get("token"));
        if (m == null) return fail("로그인이 필요합니다.");
        String c = at(s, 2), d = at(s, 3);
        switch (c) {
            case "information":
                return myInfo(m);
            case "review":
                return postList(reviews, null, m, at(s, 4), true);
            case "qna":
                return postList(qnas, null, m, at(s, 4), false);
            case "coupon":
                return ok().put("data", m.coupons);
            case "product":
                if (d.equals("detail")) return orderDetail(m, at(s, 4));
                return orderStatus(m, d, at(s, 5));
            case "order":
                if (d.equals("cancel")) return orderCancel(m, at(s, 4));
                if (d.equals("refund")) {
                    boolean total = at(s, 4).equals("all");
                    return refund(m, total ? at(s, 5) : at(s, 4), total, p);
                }
                return null;
            default:
                return null;
        }
    }

    // ---- members ----

    private Member session(String seq, String token) {
        if (seq == null || token == null || seq.isEmpty() || token.isEmpty()) return null;
        for (Member m : members.values()) {
            if ((seq.equals(m.shopSeq) || seq.equals(m.seq)) && token.equals(m.token)) return m;
        }
        return null;
    }

    private Member member(Map<String, String> p) {
        return session(p.get("seq"), p.get("token"));
    }

    private static JSONObject loginFields(Member m) throws JSONException {
        return new JSONObject().put("shop_seq", m.shopSeq).put("id", m.id).put("name", m.name)
                .put("token", m.token).put("phone", m.phone).put("seq", m.seq);
    }

    private String freshToken() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    private static String v(Map<String, String> p, String key) {
        String s = p.get(key);
        return s == null ? "" : s.trim();
    }

    private static String digits(String s) {
        return s.replaceAll("[^0-9]", "");
    }

    private JSONObject login(Map<String, String> p) throws JSONException {
        String id = v(p, "id");
        if (id.isEmpty()) {
            // session refresh: seq + token of an earlier login
            Member m = member(p);
            return m == null ? fail("세션이 만료되었습니다.") : one(loginFields(m));
        }
        Member m = accounts.get(id.toLowerCase(Locale.ROOT));
        if (m == null || !m.pw.equals(v(p, "pw"))) return fail("아이디 또는 비밀번호가 일치하지 않습니다.");
        if (m.shopSeq == null) {
            return fail("예시상점 가입이 필요합니다.").put("error", 1)
                    .put("data", new JSONArray().put(new JSONObject().put("id", m.id).put("name", m.name).put("phone", m.phone)));
        }
        m.token = freshToken();
        return one(loginFields(m)).put("error", 2);
    }

    private JSONObject intergrateJoin(Map<String, String> p) throws JSONException {
        String id = v(p, "id").toLowerCase(Locale.ROOT);
        if (accounts.containsKey(id)) return fail("이미 사용 중인 아이디입니다.").put("error", "10001");
        if (!id.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") || v(p, "pass").isEmpty() || v(p, "name").isEmpty()
                || digits(v(p, "phone")).length() < 10) {
            return fail("가입 정보를 확인해 주세요.").put("error", "10002");
        }
        Member m = new Member();
        m.seq = "" + nextSeq++;
        m.id = id;
        m.pw = v(p, "pass");
        m.name = v(p, "name");
        m.phone = digits(v(p, "phone"));
        m.sex = v(p, "sex");
        m.birth = v(p, "birth");
        accounts.put(id, m);
        return ok().put("data", new JSONArray().put(new JSONObject().put("seq", m.seq).put("id", m.id)));
    }

    private JSONObject join(Map<String, String> p) throws JSONException {
        Member m = accounts.get(v(p, "id").toLowerCase(Locale.ROOT));
        if (m != null && m.shopSeq != null) return fail("이미 가입된 아이디입니다.").put("error", "101");
        if (m == null || !m.pw.equals(v(p, "pw"))) return fail("통합 회원 정보가 일치하지 않습니다.").put("error", "102");
        if (!v(p, "name").isEmpty()) m.name = v(p, "name");
        if (!digits(v(p, "phone")).isEmpty()) m.phone = digits(v(p, "phone"));
        m.shopSeq = "" + nextShopSeq++;
        m.token = freshToken();
        members.put(m.shopSeq, m);
        return one(loginFields(m)).put("error", "103");
    }

    private JSONObject smsAuth(Map<String, String> p) throws JSONException {
        String to = digits(v(p, "to"));
        if (to.length() < 10) return fail("휴대폰 번호를 확인해 주세요.");
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(to, code);
        // No SMS leaves this server, where a real SMS service would deliver the text to the phone.
        // The text is printed to standard output instead, and the code is kept in smsCodes under
        // the digits-only number, so smsCode("010-1234-5678") and smsCode("01012345678") both
        // return it.
        System.out.println("[SMS to " + to + "] [예시상점] 인증번호는 " + code + " 입니다.");
        return one(new JSONObject().put("auth_code", code));
    }

    private JSONObject pushReg(Map<String, String> p) throws JSONException {
        Member m = member(p);
        if (m == null) return fail("로그인이 필요합니다.");
        if (v(p, "device_token").isEmpty()) return fail("device_token이 없습니다.");
        m.deviceToken = v(p, "device_token");
        m.deviceId = v(p, "device_id");
        m.os = v(p, "os");
        pushRegs.add(m.id + " " + m.deviceId);
        return ok();
    }

    private Member findByNamePhone(String name, String phone) {
        for (Member m : accounts.values()) {
            if (m.name.equals(name) && m.phone.equals(phone)) return m;
        }
        return null;
    }

    private JSONObject forgetId(Map<String, String> p) throws JSONException {
        Member m = findByNamePhone(v(p, "name"), digits(v(p, "phone")));
        return m == null ? fail("일치하는 회원 정보가 없습니다.") : one(new JSONObject().put("id", m.id));
    }

    private JSONObject forgetPass(Map<String, String> p) throws JSONException {
        Member m = findByNamePhone(v(p, "name"), digits(v(p, "phone")));
        if (m == null || !m.id.equalsIgnoreCase(v(p, "id"))) return fail("일치하는 회원 정보가 없습니다.");
        // No mail is sent, where a real reset would reach the member's inbox. The notice is only
        // printed to standard output. Its eight-character code is taken from a fresh random token
        // and is not stored, so no later call here accepts it.
        System.out.println("[MAIL to " + m.id + "] [예시상점] 비밀번호 재설정 안내: 재설정 코드 " + freshToken().substring(0, 8));
        return ok();
    }

    private JSONObject changePass(Map<String, String> p) throws JSONException {
        Member m = member(p);
        if (m == null) return fail("로그인이 필요합니다.");
        if (!m.pw.equals(v(p, "opw"))) return fail("현재 비밀번호가 일치하지 않습니다.");
        if (v(p, "npw").length() < 4) return fail("새 비밀번호를 확인해 주세요.");
        m.pw = v(p, "npw");
        return ok();
    }

    private JSONObject modifyInfo(Map<String, String> p) throws JSONException {
        Member m = member(p);
        if (m == null) return fail("로그인이 필요합니다.");
        if (v(p, "name").isEmpty() || digits(v(p, "phone")).length() < 10) return fail("이름과 휴대폰 번호를 확인해 주세요.");
        m.name = v(p, "name");
        m.phone = digits(v(p, "phone"));
        return ok();
    }

    // ---- catalogue ----

    private JSONObject notices(String page) throws JSONException {
        List<JSONObject> rows = new ArrayList<>();
        JSONArray ns = data.getJSONArray("notices");
        for (int i = 0; i < ns.length(); i++) {
            JSONObject n = ns.getJSONObject(i);
            rows.add(new JSONObject().put("NOTI_IDX", n.getString("idx")).put("NOTI_SUBJECT", n.getString("subject"))
                    .put("NOTI_CONT", n.getString("cont")).put("NOTI_RGDT_UNIX_TIMESTAMP", n.getString("rgdt")));
        }
        return paged(rows, page);
    }

    private JSONObject categories() throws JSONException {
        return ok().put("data", categoryRows(data.getJSONArray("categories"), 1));
    }

    private JSONArray categoryRows(JSONArray src, int depth) throws JSONException {
        JSONArray out = new JSONArray();
        for (int i = 0; i < src.length(); i++) {
            JSONObject c = src.getJSONObject(i);
            JSONArray sub = c.optJSONArray("sub");
            out.put(new JSONObject().put("CAT_IDX", c.getString("idx")).put("CAT_DEPTH", "" + depth)
                    .put("CAT_NAME", c.getString("name")).put("CAT_DIR_YN", sub != null ? "Y" : "N")
                    .put("CAT_SUB", sub != null ? categoryRows(sub, depth + 1) : new JSONArray()));
        }
        return out;
    }

    private JSONObject goodsList(String kind, String cat, String page) throws JSONException {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject g : goods.values()) {
            String idx = g.optString("GOODS_IDX"), gc = goodsCat.get(idx);
            boolean in;
            if (kind.equals("best")) in = g.optString("GOODS_PROMOTION_NO").equals("1");
            else if (kind.equals("sale")) in = g.optInt("GOODS_PRICE_RETAIL") > g.optInt("GOODS_PRICE_SELL");
            else if (kind.equals("cat")) in = gc.equals(cat) || cat.equals(catParent.get(gc));
            else in = true;
            if (in) rows.add(g);
        }
        if (kind.equals("new")) rows.sort((x, y) -> y.optString("GOODS_RGDT").compareTo(x.optString("GOODS_RGDT")));
        return paged(rows, page);
    }

    private JSONObject detail(String idx) throws JSONException {
        JSONObject g = goods.get(idx);
        if (g == null) return fail("상품을 찾을 수 없습니다.");
        JSONObject row = new JSONObject(g.toString());
        row.put("GOODS_OPT", goodsOpt.get(idx));
        return one(row);
    }

    private JSONObject searchAuto(String text) throws JSONException {
        String t = text.trim().toLowerCase(Locale.ROOT);
        Set<String> out = new LinkedHashSet<>();
        for (JSONObject g : goods.values()) {
            if (t.isEmpty()) break;
            if (g.optString("GOODS_NAME").toLowerCase(Locale.ROOT).contains(t)) out.add(g.optString("GOODS_NAME"));
            for (String k : g.optString("GOODS_KEYWORD").split(",")) {
                if (k.trim().toLowerCase(Locale.ROOT).startsWith(t)) out.add(k.trim());
            }
        }
        JSONArray d = new JSONArray();
        for (String s : out) {
            if (d.length() < 10) d.put(s);
        }
        return ok().put("data", d);
    }

    private JSONObject search(String query, String page) throws JSONException {
        String[] terms = query.trim().toLowerCase(Locale.ROOT).split("\\s+");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject g : goods.values()) {
            String hay = (g.optString("GOODS_NAME") + " " + g.optString("GOODS_KEYWORD")).toLowerCase(Locale.ROOT);
            boolean all = !query.trim().isEmpty();
            for (String t : terms) all &= hay.contains(t);
            if (all) rows.add(g);
        }
        return paged(rows, page);
    }

    // ---- cart ----

    private JSONObject cartAdd(Map<String, String> p) throws JSONException {
        Member m = member(p);
        if (m == null) return fail("로그인이 필요합니다.");
        String gidx = v(p, "idx");
        if (!goods.containsKey(gidx)) return fail("상품을 찾을 수 없습니다.");
        CartRow row = new CartRow();
        String[] sidx = v(p, "sidx").split(","), sqnt = v(p, "sqnt").split(",");
        try {
            for (int i = 0; i < sidx.length; i++) {
                if (sidx[i].trim().isEmpty() || sidx[i].trim().equals("0")) continue;
                Stock st = stocks.get(sidx[i].trim());
                int q = i < sqnt.length ? Integer.parseInt(sqnt[i].trim()) : 0;
                if (st == null || !st.goods.equals(gidx)) return fail("옵션을 찾을 수 없습니다.");
                if (q < 1) return fail("수량을 확인해 주세요.");
                if (!st.unlimited && q > st.amount) return fail("재고가 부족합니다: " + st.text);
                row.opts.add(new int[]{Integer.parseInt(sidx[i].trim()), q});
                row.qty += q;
            }
            if (row.opts.isEmpty()) {
                if (requiresOption(gidx)) return fail("필수 옵션을 선택해 주세요.");
                row.qty = Integer.parseInt(v(p, "qnt"));
                if (row.qty < 1) return fail("수량을 확인해 주세요.");
            }
        } catch (NumberFormatException e) {
            return fail("수량을 확인해 주세요.");
        }
        for (CartRow r : cart) {
            if (r.mem.equals(m.shopSeq) && r.goods.equals(gidx) && sameStocks(r, row)) {
                for (int i = 0; i < r.opts.size(); i++) {
                    Stock st = stocks.get("" + r.opts.get(i)[0]);
                    if (!st.unlimited && r.opts.get(i)[1] + row.opts.get(i)[1] > st.amount) return fail("재고가 부족합니다: " + st.text);
                }
                r.qty += row.qty;
                for (int i = 0; i < r.opts.size(); i++) r.opts.get(i)[1] += row.opts.get(i)[1];
                return ok().put("data", new JSONArray().put(new JSONObject().put("CART_IDX", r.idx)));
            }
        }
        row.idx = "" + nextCart++;
        row.mem = m.shopSeq;
        row.goods = gidx;
        row.rgdt = now();
        cart.add(row);
        return ok().put("data", new JSONArray().put(new JSONObject().put("CART_IDX", row.idx)));
    }

    private boolean requiresOption(String gidx) {
        JSONArray opt = goodsOpt.get(gidx);
        for (int i = 0; i < opt.length(); i++) {
            if ("Y".equals(opt.optJSONObject(i).optJSONObject("KEY").optString("OPT_ESSENTIAL_YN"))) return true;
        }
        return false;
    }

    private static boolean sameStocks(CartRow a, CartRow b) {
        if (a.opts.size() != b.opts.size()) return false;
        for (int i = 0; i < a.opts.size(); i++) {
            if (a.opts.get(i)[0] != b.opts.get(i)[0]) return false;
        }
        return true;
    }

    private JSONObject cartList(Map<String, String> p, String page) throws JSONException {
        Member m = member(p);
        if (m == null) return fail("로그인이 필요합니다.");
        List<JSONObject> rows = new ArrayList<>();
        for (int i = cart.size() - 1; i >= 0; i--) {
            CartRow r = cart.get(i);
            if (!r.mem.equals(m.shopSeq)) continue;
            JSONObject g = goods.get(r.goods);
            JSONArray opts = new JSONArray();
            for (int[] o : r.opts) {
                opts.put(new JSONObject().put("OPT_NAME", stocks.get("" + o[0]).text).put("OPT_QUANTITY", "" + o[1])
                        .put("OPT_STOCK_IDX", "" + o[0]));
            }
            rows.add(new JSONObject().put("CART_IDX", r.idx).put("CART_GOODS_IDX", r.goods).put("CART_QNTT", "" + r.qty)
                    .put("GOODS_NAME", g.getString("GOODS_NAME")).put("GOODS_PRICE_RETAIL", g.getString("GOODS_PRICE_RETAIL"))
                    .put("GOODS_PRICE_PURCHASING", g.getString("GOODS_PRICE_SELL")).put("GOODS_DELI_FEE", g.getString("GOODS_DELI_FEE"))
                    .put("CART_RGDT", r.rgdt).put("GOODS_IMAGES", g.getJSONArray("GOODS_IMAGES")).put("GOODS_OPTION", opts));
        }
        return paged(rows, page);
    }

    private JSONObject cartDel(Map<String, String> p, String ids) throws JSONException {
        Member m = member(p);
        if (m == null) return fail("로그인이 필요합니다.");
        List<String> list = new ArrayList<>();
        for (String s : ids.split(",")) {
            if (!s.trim().isEmpty()) list.add(s.trim());
        }
        if (list.isEmpty()) return fail("삭제할 상품을 선택해 주세요.");
        int removed = 0;
        for (Iterator<CartRow> it = cart.iterator(); it.hasNext(); ) {
            CartRow r = it.next();
            if (r.mem.equals(m.shopSeq) && list.contains(r.idx)) {
                it.remove();
                removed++;
            }
        }
        return removed == 0 ? fail("장바구니에 없는 상품입니다.") : ok().put("count", "" + removed);
    }

    // ---- orders ----

    private Order newOrder(Member m, String idx, int status, String rgdt, String method, String msg) throws JSONException {
        Order o = new Order();
        o.mem = m.shopSeq;
        o.status = status;
        boolean paid = status >= 1 && status != 7;
        o.head.put("ODB_IDX", idx).put("ODB_RGDT_UNIX_TIMESTAMP", rgdt).put("ODB_PAYMETHOD", method)
                .put("ODB_DELI_FEE", "0").put("ODB_PAY_AMOUNT", "0").put("ODB_PAY_YN", paid ? "Y" : "N")
                .put("ODB_PAYDT_UNIX_TIMESTAMP", paid ? "" + (Long.parseLong(rgdt) + 3600) : "0")
                .put("ODB_SENDER_NAME", m.name).put("ODB_SENDER_EMAIL", m.id).put("ODB_SENDER_TEL", m.phone)
                .put("ODB_RECIEVER_NAME", m.name).put("ODB_RECIEVER_TEL", m.phone)
                .put("ODB_RECIEVER_POST1", m.post).put("ODB_RECIEVER_POST2", "")
                .put("ODB_RECIEVER_ADDR", m.addr).put("ODB_TITLE", "").put("ODB_MSG", msg);
        return o;
    }

    /** Adds one goods line (stock 0 = no option) and updates the order's title, amount and fee. */
    private void addLine(Order o, String gidx, int stock, int qty) throws JSONException {
        JSONObject g = goods.get(gidx);
        int sell = g.getInt("GOODS_PRICE_SELL");
        Stock st = stock == 0 ? null : stocks.get("" + stock);
        int unit = st == null ? sell : st.dependent ? sell + st.add : st.add;
        boolean firstOfGoods = true;
        for (JSONObject l : o.goods) firstOfGoods &= !l.getString("ODS_GOODS_IDX").equals(gidx);
        o.goods.add(new JSONObject().put("ODS_IDX", "" + nextOds++).put("ODS_GOODS_IDX", gidx)
                .put("ODS_GOODS_TEXT", g.getString("GOODS_NAME")).put("ODS_UNIT_PRICE", "" + unit)
                .put("ODS_TOTAL_PRICE", "" + unit * qty).put("ODS_QUANTITY", "" + qty)
                .put("ODS_CANCEL_YN", o.status == 7 || o.status == 10 ? "Y" : "N").put("ODS_DELI_STAT", "" + o.status)
                .put("ODS_CANCEL_REQ_YN", o.status >= 7 ? "Y" : "N").put("ODS_OPT", st == null ? "옵션 없음" : st.text)
                .put("GOODS_IMAGE", g.getJSONArray("GOODS_IMAGES")));
        o.head.put("ODB_PAY_AMOUNT", "" + (o.head.getInt("ODB_PAY_AMOUNT") + unit * qty));
        if (firstOfGoods) o.head.put("ODB_DELI_FEE", "" + (o.head.getInt("ODB_DELI_FEE") + g.getInt("GOODS_DELI_FEE")));
        Set<String> kinds = new LinkedHashSet<>();
        for (JSONObject l : o.goods) kinds.add(l.getString("ODS_GOODS_IDX"));
        String first = o.goods.get(0).getString("ODS_GOODS_TEXT");
        o.head.put("ODB_TITLE", kinds.size() == 1 ? first : first + " 외 " + (kinds.size() - 1) + "건");
    }

    /** Moves the lines to the status; the order follows once none of its lines is open (below 7). */
    private void setStatus(Order o, List<JSONObject> lines, int status) throws JSONException {
        boolean open = false;
        for (JSONObject l : lines) {
            l.put("ODS_DELI_STAT", "" + status).put("ODS_CANCEL_REQ_YN", status >= 7 ? "Y" : "N")
                    .put("ODS_CANCEL_YN", status == 7 || status == 10 ? "Y" : "N");
        }
        for (JSONObject l : o.goods) open |= l.getInt("ODS_DELI_STAT") < 7;
        if (!open) o.status = status;
    }

    private Order order(Member m, String idx) {
        for (Order o : orders) {
            if (o.mem.equals(m.shopSeq) && o.head.optString("ODB_IDX").equals(idx)) return o;
        }
        return null;
    }

    private JSONObject orderStatus(Member m, String type, String page) throws JSONException {
        int t;
        try {
            t = Integer.parseInt(type);
        } catch (NumberFormatException e) {
            return fail("주문 상태를 확인해 주세요.");
        }
        List<JSONObject> rows = new ArrayList<>();
        // an order is listed under each status its lines stand in; the cancel tab (7) takes 7 and 8,
        // the return tab (9) 9 and 10
        for (int i = orders.size() - 1; i >= 0; i--) {
            Order o = orders.get(i);
            boolean in = false;
            for (JSONObject l : o.goods) {
                int s = l.getInt("ODS_DELI_STAT");
                in |= s == t || (t == 7 || t == 9) && s == t + 1;
            }
            if (o.mem.equals(m.shopSeq) && in) rows.add(o.head);
        }
        rows.sort((x, y) -> Long.compare(y.optLong("ODB_RGDT_UNIX_TIMESTAMP"), x.optLong("ODB_RGDT_UNIX_TIMESTAMP")));
        return paged(rows, page);
    }

    private JSONObject orderDetail(Member m, String idx) throws JSONException {
        Order o = order(m, idx);
        if (o == null) return fail("주문을 찾을 수 없습니다.");
        JSONArray d = new JSONArray();
        for (JSONObject l : o.goods) d.put(l);
        return ok().put("data", d);
    }

    private JSONObject orderCancel(Member m, String idx) throws JSONException {
        Order o = order(m, idx);
        if (o == null) return fail("주문을 찾을 수 없습니다.");
        if (o.status != 0 || o.head.optString("ODB_PAY_YN").equals("Y")) return fail("입금 전 주문만 취소할 수 있습니다.");
        setStatus(o, o.goods, 7);
        o.head.put("ODB_MSG", "입금 전 주문취소");
        return ok();
    }

    private JSONObject refund(Member m, String idx, boolean total, Map<String, String> p) throws JSONException {
        Order o = order(m, idx);
        if (o == null) return fail("주문을 찾을 수 없습니다.");
        if (o.status < 1 || o.status > 3) return fail(o.status == 0 ? "입금 전 주문은 주문취소를 이용해 주세요." : "이미 취소/반품 처리 중인 주문입니다.");
        if (v(p, "refund_bank").isEmpty() || v(p, "refund_bank_act").isEmpty() || v(p, "refund_bank_act_name").isEmpty()
                || v(p, "comment").isEmpty()) {
            return fail("환불 계좌와 사유를 입력해 주세요.");
        }
        // a partial refund names its lines (ODS_IDX) in refund_goods: each an open line of this order
        List<JSONObject> lines = total ? o.goods : new ArrayList<>();
        for (String ods : total ? new String[0] : v(p, "refund_goods").split(",")) {
            JSONObject line = null;
            for (JSONObject l : o.goods) if (l.getString("ODS_IDX").equals(ods) && l.getInt("ODS_DELI_STAT") <= 3) line = l;
            if (line == null) return fail(ods.isEmpty() ? "환불할 상품을 선택해 주세요." : "이 주문에서 환불할 수 없는 상품입니다.");
            lines.add(line);
        }
        o.refund = new JSONObject().put("type", total ? "all" : "section").put("bank", v(p, "refund_bank"))
                .put("account", v(p, "refund_bank_act")).put("holder", v(p, "refund_bank_act_name"))
                .put("comment", v(p, "comment")).put("rgdt", now());
        // before shipping it is a cancel with refund (8), after shipping a return (9)
        setStatus(o, lines, o.status == 1 ? 8 : 9);
        o.head.put("ODB_MSG", v(p, "comment"));
        return ok();
    }

    /** The billing stand-in: records the order unpaid, awaiting deposit, and says so. */
    private String payment(String json) {
        String bank = data.optJSONObject("information").optString("bank");
        try {
            if (json == null) return html("주문 정보가 없습니다.", "ORDER_DATA_JSON이 없습니다.");
            JSONObject req = new JSONObject(json);
            Member m = members.get(req.optString("MEM_IDX"));
            if (m == null) return html("주문할 수 없습니다.", "회원 정보를 찾을 수 없습니다.");
            JSONArray items = req.optJSONArray("ORDER");
            if (items == null || items.length() == 0) return html("주문할 수 없습니다.", "주문할 상품이 없습니다.");
            Order o = newOrder(m, "" + nextOrder, 0, now(), "0", "");
            Set<String> ordered = new LinkedHashSet<>();
            for (int i = 0; i < items.length(); i++) {
                JSONObject it = items.getJSONObject(i);
                String gidx = it.optString("GOODS_IDX");
                JSONArray stck = it.optJSONArray("STCK");
                if (!goods.containsKey(gidx) || stck == null || stck.length() == 0) {
                    return html("주문할 수 없습니다.", "상품을 찾을 수 없습니다: " + gidx);
                }
                for (int j = 0; j < stck.length(); j++) {
                    int sidx = stck.getJSONArray(j).getInt(0), qty = stck.getJSONArray(j).getInt(1);
                    Stock st = stocks.get("" + sidx);
                    if (qty < 1) return html("주문할 수 없습니다.", "수량을 확인해 주세요.");
                    if (sidx == 0 && requiresOption(gidx)) return html("주문할 수 없습니다.", "필수 옵션을 선택해 주세요.");
                    if (sidx != 0 && (st == null || !st.goods.equals(gidx))) return html("주문할 수 없습니다.", "옵션을 찾을 수 없습니다.");
                    if (st != null && !st.unlimited && qty > st.amount) return html("주문할 수 없습니다.", "재고가 부족합니다: " + st.text);
                    addLine(o, gidx, sidx, qty);
                }
                ordered.add(gidx);
            }
            nextOrder++;
            orders.add(o);
            if ("Y".equals(req.optString("CART_YN"))) cart.removeIf(r -> r.mem.equals(m.shopSeq) && ordered.contains(r.goods));
            int sum = o.head.getInt("ODB_PAY_AMOUNT") + o.head.getInt("ODB_DELI_FEE");
            return html("주문이 접수되었습니다 (입금 대기)",
                    "주문번호 " + o.head.getString("ODB_IDX") + " · " + esc(o.head.getString("ODB_TITLE")) + "<br>결제 금액 "
                            + String.format("%,d", sum) + "원 (상품 " + String.format("%,d", o.head.getInt("ODB_PAY_AMOUNT"))
                            + "원 + 배송비 " + String.format("%,d", o.head.getInt("ODB_DELI_FEE")) + "원)<br>무통장입금: " + esc(bank)
                            + "<br>결제 서비스는 이 대체 서버에 없습니다. 주문은 입금 대기(미결제) 상태로 남습니다.");
        } catch (JSONException e) {
            return html("주문 정보를 읽을 수 없습니다.", esc(e.getMessage()));
        }
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>" + esc(title) + "</title></head><body><h2>"
                + esc(title) + "</h2><p>" + body + "</p></body></html>";
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // ---- reviews, Q&A, my page ----

    private JSONObject write(Map<String, String> p, boolean review) throws JSONException {
        Member m = member(p);
        if (m == null) return fail("로그인이 필요합니다.");
        if (!goods.containsKey(v(p, "pid"))) return fail("상품을 찾을 수 없습니다.");
        if (v(p, "content").isEmpty()) return fail("내용을 입력해 주세요.");
        Post post = new Post();
        if (review) {
            try {
                int score = Integer.parseInt(v(p, "average"));
                if (score < 1 || score > 5) return fail("평점을 확인해 주세요.");
                post.score = "" + score;
            } catch (NumberFormatException e) {
                return fail("평점을 확인해 주세요.");
            }
        }
        post.idx = "" + (review ? nextReview++ : nextQna++);
        post.pid = v(p, "pid");
        post.mem = m.shopSeq;
        post.cont = v(p, "content");
        post.rgdt = now();
        (review ? reviews : qnas).add(post);
        return ok();
    }

    private JSONObject postList(List<Post> src, String pid, Member m, String page, boolean review) throws JSONException {
        if (m == null && (pid == null || !goods.containsKey(pid))) return fail("상품을 찾을 수 없습니다.");
        List<JSONObject> rows = new ArrayList<>();
        for (int i = src.size() - 1; i >= 0; i--) {
            Post x = src.get(i);
            if (m != null ? !x.mem.equals(m.shopSeq) : !x.pid.equals(pid)) continue;
            Member w = members.get(x.mem);
            String name = w == null ? "" : w.name;
            JSONObject r = review
                    ? new JSONObject().put("RVW_IDX", x.idx).put("RVW_MEM_IDX", x.mem).put("RVW_MEM_NAME", name)
                    .put("RVW_SCORE", x.score).put("RVW_CONT", x.cont).put("RVW_RGDT_UNIX_TIMESTAMP", x.rgdt)
                    : new JSONObject().put("QNAQ_IDX", x.idx).put("QNAQ_MEM_IDX", x.mem).put("QNAQ_MEM_NAME", name)
                    .put("QNAQ_CONT", x.cont).put("QNAQ_RGDT_UNIX_TIMESTAMP", x.rgdt).put("QNAQ_REPLY", x.reply);
            if (m != null) {
                JSONObject g = goods.get(x.pid);
                r.put("product_name", g.getString("GOODS_NAME")).put("product_images", g.getJSONArray("GOODS_IMAGES").getString(0));
            }
            rows.add(r);
        }
        return paged(rows, page);
    }

    private JSONObject delete(Map<String, String> p, List<Post> src, String idx, boolean review) throws JSONException {
        Member m = member(p);
        if (m == null) return fail("로그인이 필요합니다.");
        for (Iterator<Post> it = src.iterator(); it.hasNext(); ) {
            Post x = it.next();
            if (!x.idx.equals(idx)) continue;
            if (!x.mem.equals(m.shopSeq)) return fail(review ? "본인이 작성한 후기만 삭제할 수 있습니다." : "본인이 작성한 질문만 삭제할 수 있습니다.");
            it.remove();
            return ok();
        }
        return fail(review ? "후기를 찾을 수 없습니다." : "질문을 찾을 수 없습니다.");
    }

    private JSONObject myInfo(Member m) throws JSONException {
        int[] stats = new int[4];
        for (Order o : orders) {
            if (o.mem.equals(m.shopSeq) && o.status >= 0 && o.status <= 3) stats[o.status]++;
        }
        int rv = 0, qa = 0, point = 0, coupon = 0;
        for (Post x : reviews) rv += x.mem.equals(m.shopSeq) ? 1 : 0;
        for (Post x : qnas) qa += x.mem.equals(m.shopSeq) ? 1 : 0;
        for (int i = 0; i < m.points.length(); i++) point += m.points.getJSONObject(i).getInt("amount");
        for (int i = 0; i < m.coupons.length(); i++) coupon += "Y".equals(m.coupons.getJSONObject(i).optString("used")) ? 0 : 1;
        return ok().put("product_stats1", "" + stats[0]).put("product_stats2", "" + stats[1])
                .put("product_stats3", "" + stats[2]).put("product_stats4", "" + stats[3])
                .put("my_review", "" + rv).put("my_qna", "" + qa).put("my_point", "" + point).put("my_coupon", "" + coupon);
    }

    private JSONObject myPoint(Map<String, String> p, String page) throws JSONException {
        Member m = member(p);
        if (m == null) return fail("로그인이 필요합니다.");
        List<JSONObject> rows = new ArrayList<>();
        for (int i = m.points.length() - 1; i >= 0; i--) {
            JSONObject x = m.points.getJSONObject(i);
            rows.add(new JSONObject().put("PNT_AMOUNT", x.getString("amount")).put("PNT_COMMENT", x.getString("comment"))
                    .put("PNT_RGDT", x.getString("rgdt")));
        }
        return paged(rows, page);
    }

    // ---- images ----

    private void image(HttpExchange ex, List<String> seg) throws IOException {
        int n = seg.size();
        // the app URL-encodes the name with URLEncoder, so '+' is a space
        String name = decode(join(seg, 2, n - 2), true);
        int w, h;
        try {
            w = Math.min(2048, Math.max(1, Integer.parseInt(seg.get(n - 2))));
            h = Math.min(2048, Math.max(1, Integer.parseInt(seg.get(n - 1))));
        } catch (NumberFormatException e) {
            send(ex, 400, "text/plain; charset=UTF-8", "width and height must be numbers".getBytes(StandardCharsets.UTF_8));
            return;
        }
        // No stored picture is looked up, where a real image server would return the named file.
        // Each image is a solid colour taken from the decoded name's hash: bits 16–22, 8–14 and
        // 0–6 give red, green and blue, each offset by 96, so every channel lies in 96..223. The
        // same name always gets the same colour at any size.
        int hash = name.hashCode();
        send(ex, 200, "image/png", png(w, h, 96 + (hash >>> 16 & 0x7f), 96 + (hash >>> 8 & 0x7f), 96 + (hash & 0x7f)));
    }

    /** A solid w x h RGB PNG. */
    static byte[] png(int w, int h, int r, int g, int b) throws IOException {
        byte[] row = new byte[1 + w * 3];
        for (int x = 0; x < w; x++) {
            row[1 + x * 3] = (byte) r;
            row[2 + x * 3] = (byte) g;
            row[3 + x * 3] = (byte) b;
        }
        Deflater deflater = new Deflater();
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int y = 0; y < h; y++) {
            deflater.setInput(row);
            while (!deflater.needsInput()) raw.write(buf, 0, deflater.deflate(buf));
        }
        deflater.finish();
        while (!deflater.finished()) raw.write(buf, 0, deflater.deflate(buf));
        deflater.end();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        int32(ihdr, w);
        int32(ihdr, h);
        ihdr.write(new byte[]{8, 2, 0, 0, 0});
        chunk(out, "IHDR", ihdr.toByteArray());
        chunk(out, "IDAT", raw.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] body) throws IOException {
        int32(out, body.length);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(t);
        out.write(body);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(body);
        int32(out, (int) crc.getValue());
    }

    private static void int32(ByteArrayOutputStream out, int v) {
        out.write(v >>> 24);
        out.write(v >>> 16);
        out.write(v >>> 8);
        out.write(v);
    }
}
