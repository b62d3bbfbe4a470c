// Stand-in for the app's backend: the seed data (seed.json) and the per-run state it keeps in memory.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/** Seed data is read-only JSON; everything a run changes lives in the maps below (lost on stop). */
final class State {
    final JsonObject seed;
    final long startedMillis = System.currentTimeMillis();
    final SecureRandom rnd = new SecureRandom();
    private int nextId = 1000;

    final Map<String, Account> accounts = new LinkedHashMap<>();                 // user_id -> account
    final Map<String, String> sessions = new HashMap<>();                        // sess_key -> user_id
    final Map<String, String> smsCodes = new HashMap<>();                        // mobile -> last code sent
    final Map<String, List<CartItem>> carts = new HashMap<>();                   // user_id -> cart rows
    final Map<String, List<Map<String, Object>>> addresses = new HashMap<>();    // user_id -> addresses
    final Map<String, List<Order>> orders = new HashMap<>();                     // user_id -> orders
    final Map<String, Set<String>> favourites = new HashMap<>();                 // user_id -> goods ids
    final Map<String, Set<String>> videoFavs = new HashMap<>();                  // user_id -> topic ids
    final Map<String, List<Map<String, Object>>> invoices = new HashMap<>();     // user_id -> invoice titles
    final Map<String, Set<String>> follows = new HashMap<>();                    // user_id -> followed user ids
    final List<Comment> comments = new ArrayList<>();                            // video comments
    final Map<String, List<Msg>> shippingMsgs = new HashMap<>();                 // user_id -> shipping messages
    // Truck area (TruckApi): truck orders and favourite drivers per user, seeded from "truck_orders" / "truck_collects" on first use.
    final Map<String, List<TruckApi.Order>> truckOrders = new HashMap<>();       // user_id -> truck orders
    final Map<String, Set<String>> truckCollects = new HashMap<>();              // user_id -> favourite driver ids
    // account area: points, their log and withdrawals, invoice applications
    final Map<String, Long> points = new HashMap<>();                            // user_id -> pay points
    final Map<String, List<Map<String, Object>>> pointLogs = new HashMap<>();    // user_id -> points log, newest first
    final Map<String, List<Map<String, Object>>> withdrawals = new HashMap<>();  // user_id -> withdrawals, newest first
    final Map<String, List<Map<String, Object>>> invoiceApplies = new HashMap<>(); // user_id -> applications, newest first
    // login, register, passwords: codes by purpose, numbers a one-tap token was verified for
    final Map<String, String> smsByPurpose = new HashMap<>();                    // purpose:mobile -> code
    final Set<String> flashMobiles = new HashSet<>();
    // credit area: seed "credit" accounts and XYB accounts, copied on first use and changed in place
    final Map<String, JsonObject> credit = new HashMap<>();                      // user_id -> credit account
    final Map<String, JsonObject> xyb = new HashMap<>();                         // user_id -> XYB account

    // ---- video area: filled from seed "videos", "video_users", "video_follows", "video_comments" on first use ----
    List<JsonObject> videos;                                                     // videos of this run, newest published last
    final Map<String, JsonObject> videoUsers = new HashMap<>();                  // user_id -> video profile
    final Map<String, Set<String>> commentFavs = new HashMap<>();                // user_id -> liked comment ids
    final List<Map<String, Object>> videoReports = new ArrayList<>();            // reports received
    final Map<String, byte[]> vodFiles = new HashMap<>();                        // VOD id -> uploaded file (VOD upload stand-in)
    final Map<String, String> vodCovers = new HashMap<>();                       // VOD video id -> cover URL chosen with it
    final Map<String, JsonObject> deletedVideos = new HashMap<>();               // topic_id -> deleted video (its comment notices stay)
    // ---- orders area ----
    final Map<String, Set<String>> couponsUsed = new HashMap<>();                // user_id -> coupon ids used
    final List<Map<String, Object>> truckReviews = new ArrayList<>();            // driver reviews

    /** A buyer account. Seed accounts come from seed.json "accounts", field names as there. */
    static final class Account {
        String user_id, user_name, password = "", mobile_phone, adcode = "", company_name = "", contacts_name = "";
        String invite_code = "", inviter = "", user_rank_name = "", zhizhao = "", face_card = "", back_card = "";
        int user_type = 1, certify_status, star = 1, is_dealers, pay_point_to_cash;
        String union_wx = "", union_qq = "";  // bound WeChat unionid / QQ openid (union_type 1 / 2)
        String manage_mobile_phone = "";      // the account manager's number; a new account has none (the service line)
        boolean support_ximu_credit, support_ximu_baoli, support_dk_baoli, support_lx_baoli, support_fd_baoli;
    }

    static final class CartItem {
        String rec_id, goods_id, product_id;
        int number;
        double custom_val;
    }

    /** status, as the app reads it: 1 unpaid, 2 paid (awaiting shipment), 3 shipped, 4 received, 5 cancelled. */
    static final class Order {
        String order_id, order_sn, user_id, store_id;
        int status;
        boolean reviewed;
        long add_time;
        double amount;
        List<CartItem> goods = new ArrayList<>();
        // ---- orders area: what checkout, payment, delivery, reviews and after-sale keep ----
        int settlement_type = 1, pay_points, truck_id, transfer_status = -1;
        String consignee = "", mobile = "", address = "", shipping_name = "", expect_shipping_time = "", message = "";
        String pay_name = "", pay_time = "", coupon_id = "", cancel_reason = "", transfer_img = "", transfer_remark = "";
        double goods_amount, shipping_fee, bonus, integral_money;
        long paid_at;
        Map<String, Map<String, Object>> afs = new LinkedHashMap<>();   // order_goods_id -> after-sale request
    }

    static final class Comment {
        String comment_id, topic_id, user_id, content, reply_to = "", quote_reply_id = "";
        long add_time;
    }

    static final class Msg {
        String msg_id, msg_title, summary, order_id = "";
        long msg_time;
    }

    private State(JsonObject seed) {
        this.seed = seed;
        for (JsonElement e : arr("accounts")) {
            Account a = Backend.GSON.fromJson(e, Account.class);
            accounts.put(a.user_id, a);
        }
    }

    static State load(String path) throws IOException {
        String text = new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
        return new State(JsonParser.parseString(text).getAsJsonObject());
    }

    // ---- seed access ----

    JsonArray arr(String key) {
        JsonElement e = seed.get(key);
        return e == null || !e.isJsonArray() ? new JsonArray() : e.getAsJsonArray();
    }

    JsonObject obj(String key) {
        JsonElement e = seed.get(key);
        return e == null || !e.isJsonObject() ? new JsonObject() : e.getAsJsonObject();
    }

    /** The element of seed array `key` whose `idField` equals id, or null. */
    JsonObject find(String key, String idField, String id) {
        for (JsonElement e : arr(key)) {
            if (s(e.getAsJsonObject(), idField).equals(id)) return e.getAsJsonObject();
        }
        return null;
    }

    JsonObject goods(String id) {
        return find("goods", "goods_id", id);
    }

    JsonObject product(JsonObject goods, String productId) {
        for (JsonElement e : arrOf(goods, "products")) {
            if (s(e.getAsJsonObject(), "product_id").equals(productId)) return e.getAsJsonObject();
        }
        return null;
    }

    /** "属性名:值" for each attribute value of the product, e.g. ["包装:袋装50kg"]. */
    List<String> attrTexts(JsonObject goods, JsonObject product) {
        List<String> out = new ArrayList<>();
        for (JsonElement id : arrOf(product, "goods_attr_ids")) {
            for (JsonElement attr : arrOf(goods, "attrs")) {
                for (JsonElement v : arrOf(attr.getAsJsonObject(), "values")) {
                    if (s(v.getAsJsonObject(), "goods_attr_id").equals(id.getAsString())) {
                        out.add(s(attr.getAsJsonObject(), "attr_name") + ":" + s(v.getAsJsonObject(), "value"));
                    }
                }
            }
        }
        return out;
    }

    /** Region names from province down to the given adcode, e.g. [浙江省, 杭州市, 西湖区]; empty if unknown. */
    List<String> regionPath(String adcode) {
        List<String> path = new ArrayList<>();
        return regionPath(arr("regions"), adcode, path) ? path : new ArrayList<>();
    }

    private boolean regionPath(JsonArray level, String adcode, List<String> path) {
        for (JsonElement e : level) {
            JsonObject r = e.getAsJsonObject();
            path.add(s(r, "region_name"));
            if (s(r, "adcode").equals(adcode) || regionPath(arrOf(r, "child"), adcode, path)) return true;
            path.remove(path.size() - 1);
        }
        return false;
    }

    static JsonArray arrOf(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || !e.isJsonArray() ? new JsonArray() : e.getAsJsonArray();
    }

    static String s(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static int n(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsInt();
    }

    static double d(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsDouble();
    }

    /** The objects of a seed array (none for a missing one). */
    static List<JsonObject> list(JsonArray a) {
        List<JsonObject> out = new ArrayList<>();
        if (a != null) for (JsonElement e : a) out.add(e.getAsJsonObject());
        return out;
    }

    /** An amount as the app shows it: two decimals. */
    static String money(double v) {
        return String.format(Locale.ROOT, "%.2f", v);
    }

    /** A unix time to the minute, as the lists show it. */
    static String time(long sec) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(sec * 1000));
    }

    // ---- per-run state ----

    String newId() {
        return String.valueOf(nextId++);
    }

    Account accountByMobile(String mobile) {
        for (Account a : accounts.values()) if (mobile.equals(a.mobile_phone)) return a;
        return null;
    }

    Account accountByName(String name) {
        for (Account a : accounts.values()) {
            if (name.equals(a.user_name) || name.equals(a.mobile_phone)) return a;
        }
        return null;
    }

    Account accountByInviteCode(String code) {
        for (Account a : accounts.values()) if (code.equalsIgnoreCase(a.invite_code)) return a;
        return null;
    }

    Account userBySession(String sessKey) {
        String id = sessKey == null ? null : sessions.get(sessKey);
        return id == null ? null : accounts.get(id);
    }

    String newSession(Account a) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 32; i++) sb.append(Character.forDigit(rnd.nextInt(16), 16));
        sessions.put(sb.toString(), a.user_id);
        return sb.toString();
    }

    /** The stand-in SMS gateway: a random 6-digit code, logged and remembered per mobile. */
    String sendSms(String mobile) {
        String code = String.valueOf(100000 + rnd.nextInt(900000));
        smsCodes.put(mobile, code);
        System.out.println("[backend sms] to " + mobile + ": 验证码 " + code);
        return code;
    }

    boolean smsMatches(String mobile, String code) {
        return !code.isEmpty() && code.equals(smsCodes.get(mobile));
    }

    /** An SMS code for one purpose (login, reg, bind, find, verify): checked against that purpose only. */
    String sendSms(String mobile, String purpose) {
        String code = sendSms(mobile);
        smsByPurpose.put(purpose + ":" + mobile, code);
        return code;
    }

    boolean smsMatches(String mobile, String purpose, String code) {
        return !code.isEmpty() && code.equals(smsByPurpose.get(purpose + ":" + mobile));
    }

    /** Checks the code and uses it up: a code works once. */
    boolean useSms(String mobile, String purpose, String code) {
        return smsMatches(mobile, purpose, code) && smsByPurpose.remove(purpose + ":" + mobile) != null;
    }

    List<CartItem> cart(String userId) {
        return carts.computeIfAbsent(userId, k -> new ArrayList<>());
    }

    List<Order> orders(String userId) {
        return orders.computeIfAbsent(userId, k -> new ArrayList<>());
    }

    /** Adds to the cart, merging with a row of the same product and custom value. */
    CartItem addCartItem(String userId, String goodsId, String productId, int number, double customVal) {
        for (CartItem c : cart(userId)) {
            if (c.goods_id.equals(goodsId) && c.product_id.equals(productId) && c.custom_val == customVal) {
                c.number += number;
                return c;
            }
        }
        CartItem c = new CartItem();
        c.rec_id = newId();
        c.goods_id = goodsId;
        c.product_id = productId;
        c.number = number;
        c.custom_val = customVal;
        cart(userId).add(c);
        return c;
    }

    Set<String> set(Map<String, Set<String>> m, String userId) {
        return m.computeIfAbsent(userId, k -> new LinkedHashSet<>());
    }
}
