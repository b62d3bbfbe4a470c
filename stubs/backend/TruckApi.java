// Stand-in for the app's backend: truck booking and truck order endpoints.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static backend.Backend.fail;
import static backend.Backend.img;
import static backend.Backend.map;
import static backend.Backend.ok;
import static backend.State.arrOf;
import static backend.State.d;
import static backend.State.s;
import static backend.State.money;

/**
 * Truck types, drivers and the booking options come from seed.json ("truck_types", "truck_drivers",
 * "truck_home"); each user's truck orders (seeded from "truck_orders") and favourite drivers (seeded from "truck_collects") live in State.
 * A quote is the type's starting price for its starting distance, its unit price per further km, plus tolls.
 * Order status: 0 waiting for a driver (unpaid until paid; payment answers unpaid), 1 taken by a driver
 * (the backend's own act, as the seed's orders are), 2 done, -1 cancelled.
 */
final class TruckApi {
    private TruckApi() {
    }

    /** A truck order; seed entries of "truck_orders" have these field names. */
    static final class Order {
        String order_id, user_id, truck_type_id, driver_id = "", assign_truck_id = "0", use_time = "";
        String tools = "", other_services = "", remark = "";
        int status;
        boolean paid;
        long add_time;
        double amount, discount_amount;
        List<Map<String, String>> address_list = new ArrayList<>();
    }

    static void register(Backend b) {
        b.api("Truck/getIndexBannerImg", r -> ok(map("index_banner_url", img(s(r.st.obj("truck_home"), "banner")))));
        b.api("Truck/getTruckTypeList", r -> {
            List<Object> out = new ArrayList<>();
            for (JsonElement e : r.st.arr("truck_types")) out.add(typeInfo(e.getAsJsonObject()));
            return ok(map("truck_type_list", out));
        });
        // Days from today; the app adds the hours and minutes (today's from the next full hour).
        b.api("Truck/getTruckUseDataList", r -> {
            Calendar c = Calendar.getInstance();
            String[] names = {"今天", "明天", "后天"};
            List<Object> out = new ArrayList<>();
            for (int i = 0; i < Math.max(1, State.n(r.st.obj("truck_home"), "book_days")); i++, c.add(Calendar.DATE, 1)) {
                String day = new SimpleDateFormat("M月d日").format(c.getTime());
                out.add(map("date", new SimpleDateFormat("yyyy-MM-dd").format(c.getTime()),
                        "show_date", i < names.length ? names[i] + " " + day : day));
            }
            return ok(map("date_list", out));
        });
        b.api("Truck/calculateTruckTypeAmount", r -> {
            JsonObject t = r.st.find("truck_types", "truck_type_id", r.p("truck_type_id"));
            if (t == null) return fail("请选择车型");
            return ok(map("amount", money(quote(t, r)), "discount_amount", money(0)));
        });
        b.api("Truck/getTruckOrderServiceInfo", r -> {
            State.Account a = r.needUser();
            JsonObject home = r.st.obj("truck_home");
            return ok(map("tools_list", labels(home, "tools"), "services_list", labels(home, "services"),
                    "payment_list", arrOf(home, "payments"), "collect_truck_list", collected(r.st, a, r.p("truck_type_id"))));
        });
        b.api("Truck/createOrderInfo", r -> {
            State.Account a = r.needUser();
            JsonObject t = r.st.find("truck_types", "truck_type_id", r.p("truck_type_id"));
            if (t == null) return fail("请选择车型");
            List<Map<String, String>> addresses = addresses(r.p("address_list"));
            if (addresses.size() < 2) return fail("请选择起点和终点位置");
            for (int i = 0; i < addresses.size(); i++) {
                Map<String, String> ad = addresses.get(i);
                if (ad.getOrDefault("latitude", "").isEmpty()) return fail("请选择起点和终点位置");
                if (ad.getOrDefault("consignee", "").isEmpty() || ad.getOrDefault("mobile", "").isEmpty()) {
                    return fail("请填写" + (i == 0 ? "发货人" : "收货人") + "（" + ad.get("address_name") + "）的姓名和电话");
                }
            }
            if (r.p("use_truck_date").isEmpty()) return fail("请选择用车时间");
            String assign = r.p("assign_truck_id").isEmpty() ? "0" : r.p("assign_truck_id");
            JsonObject driver = r.st.find("truck_drivers", "driver_id", assign);
            if (!assign.equals("0") && (driver == null || !collects(r.st, a).contains(assign)
                    || !s(driver, "truck_type_id").equals(s(t, "truck_type_id")))) {
                return fail("所选司机不可接此单");
            }
            Order o = new Order();
            o.order_id = r.st.newId();
            o.user_id = a.user_id;
            o.truck_type_id = s(t, "truck_type_id");
            o.assign_truck_id = assign;
            o.use_time = r.p("use_truck_date");
            o.tools = names(r.st.obj("truck_home"), "tools", r.p("tools"));
            o.other_services = names(r.st.obj("truck_home"), "services", r.p("other_services"));
            o.remark = r.p("remark");
            o.add_time = System.currentTimeMillis() / 1000;
            o.amount = quote(t, r);
            o.address_list = addresses;
            orders(r.st, a.user_id).add(o);
            return ok("下单成功", map("order_id", o.order_id));
        });
        // status 0: all; 1: under way (0 and 1); 2: done; -1: cancelled. Newest first (the later of one second first).
        b.api("TruckOrder/userOrderList", r -> {
            State.Account a = r.needUser();
            int status = r.i("status", 0), size = Math.max(1, r.i("page_size", 20)), page = Math.max(1, r.i("page", 1));
            List<Order> found = new ArrayList<>();
            for (Order o : orders(r.st, a.user_id)) {
                if (status == 0 || o.status == status || (status == 1 && o.status == 0)) found.add(0, o);
            }
            found.sort((x, y) -> Long.compare(y.add_time, x.add_time));
            List<Object> out = new ArrayList<>();
            for (Order o : found.subList(Math.min(found.size(), (page - 1) * size), Math.min(found.size(), page * size))) {
                JsonObject driver = r.st.find("truck_drivers", "driver_id", o.driver_id);
                out.add(map("add_date", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(o.add_time * 1000)),
                        "begin_address", o.address_list.get(0).get("address_name"),
                        "end_address", o.address_list.get(o.address_list.size() - 1).get("address_name"),
                        "order_id", o.order_id, "status", o.status, "status_txt", statusTxt(o),
                        "truck_number", s(driver, "truck_number"), "driver_name", s(driver, "driver_name"),
                        "driver_mobile", s(driver, "driver_mobile"), "user_id", o.user_id,
                        "destn_num", o.address_list.size() - 1));
            }
            return ok(map("order_count", found.size(), "order_list", out));
        });
        b.api("TruckOrder/userOrderInfo", r -> {
            Order o = order(r);
            if (o == null) return fail("订单不存在");
            JsonObject driver = r.st.find("truck_drivers", "driver_id", o.driver_id);
            List<Object> addresses = new ArrayList<>();
            for (int i = 0; i < o.address_list.size(); i++) {
                Map<String, String> ad = o.address_list.get(i);
                List<String> region = r.st.regionPath(ad.getOrDefault("ad_code", ""));
                addresses.add(map("address", ad.getOrDefault("address", ""), "address_name", ad.getOrDefault("address_name", ""),
                        "address_number", ad.getOrDefault("address_number", ""), "consignee", ad.getOrDefault("consignee", ""),
                        "mobile", ad.getOrDefault("mobile", ""), "latitude", ad.getOrDefault("latitude", ""),
                        "longitude", ad.getOrDefault("longitude", ""), "province", region.size() > 0 ? region.get(0) : "",
                        "city", region.size() > 1 ? region.get(1) : "", "district", region.size() > 2 ? region.get(2) : "",
                        "order_id", o.order_id, "rec_id", o.order_id + "-" + i, "sort", String.valueOf(i)));
            }
            return ok(map("order_info", map("address_list", addresses, "amount", money(o.amount),
                    "discount_amount", money(o.discount_amount), "driver_info", map("id", s(driver, "driver_id"),
                            "mobile", s(driver, "driver_mobile"), "name", s(driver, "driver_name"),
                            "pic", driver == null ? "" : img(s(driver, "driver_pic")), "score", s(driver, "driver_score")),
                    "order_id", o.order_id, "other_services", o.other_services, "remark", o.remark, "status", o.status,
                    "status_txt", statusTxt(o), "tools", o.tools,
                    "truck_type_info", typeInfo(r.st.find("truck_types", "truck_type_id", o.truck_type_id)),
                    "use_time", o.use_time, "user_id", o.user_id)));
        });
        b.api("TruckOrder/applyCancelOrder", r -> {
            Order o = order(r);
            if (o == null) return fail("订单不存在");
            if (o.status != 0 && o.status != 1) return fail("该订单当前状态不能取消");
            o.status = -1;
            return ok("订单已取消", null);
        });
        b.api("TruckOrder/aliPay", r -> {
            Order o = order(r);
            if (o == null || o.paid || o.status != 0) return fail(o == null ? "订单不存在" : "该订单无需支付");
            // The order string has a fixed app_id and no sign or sign_type field. The Alipay app
            // SDK expects an order string that the merchant server has signed.
            return ok(map("order_str", "app_id=standin&method=alipay.trade.app.pay&out_trade_no=T" + o.order_id
                    + "&total_amount=" + money(o.amount)));
        });
        b.api("TruckOrder/weixinPay", r -> {
            Order o = order(r);
            if (o == null || o.paid || o.status != 0) return fail(o == null ? "订单不存在" : "该订单无需支付");
            // The prepay id is built from the order id, and wx_partnerid and wx_sign are fixed
            // strings. WeChat Pay's app payment needs a prepay id issued by WeChat Pay and a
            // signature computed over the other fields.
            return ok(map("wx_appid", "YOUR_WX_APP_ID", "wx_partnerid", "standin", "wx_prepayid", "wx_prepay_T" + o.order_id,
                    "wx_package", "Sign=WXPay", "wx_noncestr", Long.toHexString(r.st.rnd.nextLong()),
                    "wx_timestamp", String.valueOf(System.currentTimeMillis() / 1000), "wx_sign", "standin"));
        });
        b.api("Truck/checkUserCollectTruck", r -> ok(map("check_res", collects(r.st, r.needUser()).contains(r.p("driver_id")))));
        b.api("Truck/addCollectTruck", r -> {
            State.Account a = r.needUser();
            if (r.st.find("truck_drivers", "driver_id", r.p("driver_id")) == null) return fail("司机不存在");
            return collects(r.st, a).add(r.p("driver_id")) ? ok("收藏成功", null) : fail("已收藏该司机");
        });
        b.api("Truck/cancelCollectTruck", r ->
                collects(r.st, r.needUser()).remove(r.p("driver_id")) ? ok("已取消收藏", null) : fail("未收藏该司机"));
        b.api("Truck/getCollectTruckList", r -> {
            List<Object> list = collected(r.st, r.needUser(), "");
            return ok(map("collect_num", list.size(), "collect_truck_list", list));
        });
    }

    static List<Order> orders(State st, String userId) {
        return st.truckOrders.computeIfAbsent(userId, k -> {
            List<Order> out = new ArrayList<>();
            for (JsonElement e : st.arr("truck_orders")) {
                if (s(e.getAsJsonObject(), "user_id").equals(userId)) out.add(Backend.GSON.fromJson(e, Order.class));
            }
            return out;
        });
    }

    /** The signed-in user's order named by order_id, or null. */
    static Order order(Backend.Req r) {
        for (Order o : orders(r.st, r.needUser().user_id)) if (o.order_id.equals(r.p("order_id"))) return o;
        return null;
    }

    static Set<String> collects(State st, State.Account a) {
        return st.truckCollects.computeIfAbsent(a.user_id, k -> {
            Set<String> out = new LinkedHashSet<>();
            for (JsonElement e : arrOf(st.obj("truck_collects"), k)) out.add(e.getAsString());
            return out;
        });
    }

    static String statusTxt(Order o) {
        switch (o.status) {
            case -1: return "已取消";
            case 1: return "已接单";
            case 2: return "已完成";
            default: return o.paid ? "派单中" : "待支付";
        }
    }

    /** Starting price, unit price per km beyond the starting distance (distance in metres), plus tolls. */
    static double quote(JsonObject t, Backend.Req r) {
        double km = parse(r.p("distance")) / 1000, extra = Math.max(0, km - d(t, "starting_distance"));
        return Math.round((d(t, "starting_price") + extra * d(t, "unit_price") + parse(r.p("tolls"))) * 100) / 100.0;
    }

    static double parse(String v) {
        try {
            return Double.parseDouble(v);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** TruckBean / TruckTypeInfo: the seed's truck type with its rec_id. */
    static Map<String, Object> typeInfo(JsonObject t) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> e : t.entrySet()) m.put(e.getKey(), e.getValue());
        m.put("truck_img", img(s(t, "truck_img")));
        m.put("rec_id", s(t, "truck_type_id"));
        return m;
    }

    /** TruckLable rows (none checked) of truck_home's list. */
    static List<Object> labels(JsonObject home, String key) {
        List<Object> out = new ArrayList<>();
        for (JsonElement e : arrOf(home, key)) out.add(map("isChecked", false, "id", s(e.getAsJsonObject(), "id"),
                "name", s(e.getAsJsonObject(), "name")));
        return out;
    }

    /** The names of the comma-separated ids among truck_home's list, joined with "、". */
    static String names(JsonObject home, String key, String ids) {
        List<String> out = new ArrayList<>();
        for (String id : ids.split(",")) {
            for (JsonElement e : arrOf(home, key)) if (s(e.getAsJsonObject(), "id").equals(id.trim())) out.add(s(e.getAsJsonObject(), "name"));
        }
        return String.join("、", out);
    }

    /** TruckDriverBean of each favourite driver; effective when it drives the given truck type (any when empty). */
    static List<Object> collected(State st, State.Account a, String typeId) {
        List<Object> out = new ArrayList<>();
        for (String id : collects(st, a)) {
            JsonObject dr = st.find("truck_drivers", "driver_id", id), t = st.find("truck_types", "truck_type_id", s(dr, "truck_type_id"));
            out.add(map("effective", typeId.isEmpty() || typeId.equals(s(t, "truck_type_id")) ? 1 : 0, "rec_id", a.user_id + "-" + id,
                    "driver_id", id, "driver_name", s(dr, "driver_name"), "driver_mobile", s(dr, "driver_mobile"),
                    "driver_pic", img(s(dr, "driver_pic")), "driver_score", s(dr, "driver_score"),
                    "truck_type_name", s(t, "type_name"), "truck_type_id", s(t, "truck_type_id"), "truck_img", img(s(t, "truck_img")),
                    "truck_length", s(t, "truck_length"), "truck_width", s(t, "truck_width"), "truck_height", s(t, "truck_height"),
                    "truck_load", s(t, "truck_load"), "weight_unit", s(t, "weight_unit"), "length_unit", s(t, "length_unit")));
        }
        return out;
    }

    /** The app's TruckAddressBean list (JSON) as string maps. */
    static List<Map<String, String>> addresses(String json) {
        List<Map<String, String>> out = new ArrayList<>();
        if (json.isEmpty()) return out;
        for (JsonElement e : JsonParser.parseString(json).getAsJsonArray()) {
            Map<String, String> m = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> f : e.getAsJsonObject().entrySet()) {
                m.put(f.getKey(), f.getValue().isJsonNull() ? "" : f.getValue().getAsString().trim());
            }
            out.add(m);
        }
        return out;
    }
}
