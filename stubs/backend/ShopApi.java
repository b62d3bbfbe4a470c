// Stand-in for the app's backend: home page, categories, cart and message endpoints of the shop.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static backend.Backend.img;
import static backend.Backend.map;
import static backend.Backend.ok;
import static backend.State.arrOf;
import static backend.State.d;
import static backend.State.n;
import static backend.State.s;

final class ShopApi {
    private ShopApi() {
    }

    static void register(Backend b) {
        b.api("Index/getIndexDataV2", r -> {
            State st = r.st;
            JsonObject home = st.obj("home");
            List<Object> cats = new ArrayList<>(), hot = new ArrayList<>(), fresh = new ArrayList<>();
            for (JsonElement top : st.arr("categories")) {
                for (JsonElement c : arrOf(top.getAsJsonObject(), "child")) {
                    JsonObject o = c.getAsJsonObject();
                    cats.add(map("name", s(o, "category_name"), "img", img(s(o, "cat_img")),
                            "link_type", 1, "link_val", s(o, "category_id")));
                }
            }
            List<JsonObject> goods = list(st.arr("goods"));
            goods.sort(Comparator.comparingLong((JsonObject g) -> g.get("add_time").getAsLong()).reversed());
            for (JsonObject g : goods) {
                if (n(g, "is_hot") == 1) hot.add(homeGoods(st, g));
                if (n(g, "is_new") == 1) fresh.add(homeGoods(st, g));
            }
            List<Object> videos = new ArrayList<>(), vip = new ArrayList<>();
            List<JsonObject> seedVideos = list(st.arr("videos"));
            seedVideos.sort(Comparator.comparingLong((JsonObject v) -> v.get("add_time").getAsLong()).reversed());
            for (JsonObject v : seedVideos) {
                videos.add(VideoApi.videoBean(r, v));
                if (n(v, "is_user_vip") == 1) vip.add(VideoApi.videoBean(r, v));
            }
            JsonObject cloud = home.getAsJsonObject("cloud_storage");
            return ok(map("menu_list", comm(r, arrOf(home, "menus"), 1), "banner_list", comm(r, arrOf(home, "banners"), 2),
                    "activity_list", comm(r, arrOf(home, "activities"), 3), "category_list", cats,
                    "hot_goods_list", hot, "new_goods_list", fresh, "video_list", videos, "vip_video_list", vip,
                    "notice_list", st.arr("notices"), "promotion_ad", comm(r, home.getAsJsonObject("promotion_ad"), 2),
                    "cloud_storage_list", cloud == null ? null
                            : map("bg_img", img(s(cloud, "bg_img")), "ad_list", comm(r, arrOf(cloud, "ads"), 2))));
        });
        // The popup shows once per run: to clients whose last popup (last_time, ms) was before this run began.
        b.api("Index/getIndexPopupAdInfo", r -> {
            boolean show = r.l("last_time", 0) < r.st.startedMillis;
            return ok(map("popup_ad_info", show ? comm(r, r.st.obj("home").getAsJsonObject("popup_ad"), 2) : null));
        });
        // level 1: the categories under parent_id with their sub-categories; level 2: the sub-categories of parent_id.
        b.api("category/categoryList", r -> {
            String parent = r.p("parent_id").isEmpty() ? "0" : r.p("parent_id");
            List<Object> out = new ArrayList<>();
            for (JsonElement e : r.st.arr("categories")) {
                JsonObject top = e.getAsJsonObject();
                if (r.i("level", 1) == 1 && parent.equals("0")) {
                    List<Object> subs = new ArrayList<>();
                    for (JsonElement c : arrOf(top, "child")) subs.add(category(r.st, c.getAsJsonObject(), top, false));
                    Map<String, Object> bean = category(r.st, top, null, true);
                    bean.put("clild_list", subs);
                    out.add(bean);
                } else if (s(top, "category_id").equals(parent)) {
                    for (JsonElement c : arrOf(top, "child")) out.add(category(r.st, c.getAsJsonObject(), top, true));
                }
            }
            return ok(map("category_list", out));
        });
        b.api("goods/cartStoreGoodsList", r -> {
            State st = r.st;
            Map<String, List<Object>> byStore = new LinkedHashMap<>();
            Map<String, Double> totals = new LinkedHashMap<>();
            List<State.CartItem> rows = st.cart(r.needUser().user_id);
            for (State.CartItem c : rows) {
                JsonObject g = st.goods(c.goods_id), p = st.product(g, c.product_id);
                String store = s(g, "store_id");
                byStore.computeIfAbsent(store, k -> new ArrayList<>()).add(cartGoods(st, c, g, p));
                totals.merge(store, d(p, "shop_price") * c.number, Double::sum);
            }
            List<Object> stores = new ArrayList<>();
            for (Map.Entry<String, List<Object>> e : byStore.entrySet()) {
                JsonObject store = st.find("stores", "store_id", e.getKey());
                double min = d(store, "min_buy_amount"), total = totals.get(e.getKey());
                stores.add(map("store_id", e.getKey(), "store_name", s(store, "store_name"), "product_list", OrderApi.goodsRows(e.getValue()),
                        "reach_min_buy", total >= min, "reach_min_buy_tips", total >= min ? ""
                                : String.format("满¥%.2f起订，还差¥%.2f", min, min - total)));
            }
            return ok(map("cart_count", rows.size(), "cart_list", stores));
        });
        // Unread = messages newer than the read time (unix seconds) the client last stored per category.
        b.api("Msg/getUnReadMsgNum", r -> {
            State.Account a = r.needUser();
            List<State.Msg> sys = new ArrayList<>(), act = new ArrayList<>();
            for (JsonElement e : r.st.arr("messages")) {
                JsonObject o = e.getAsJsonObject();
                State.Msg m = new State.Msg();
                m.msg_title = s(o, "msg_title");
                m.msg_time = o.get("msg_time").getAsLong();
                (n(o, "msg_type") == 2 ? act : sys).add(m);
            }
            return ok(map("sys_msg_data", msgCat(sys, r.l("sys_msg_read_time", 0)),
                    "activity_msg_data", msgCat(act, r.l("activity_msg_read_time", 0)),
                    "shipping_msg_data", msgCat(r.st.shippingMsgs.getOrDefault(a.user_id, List.of()),
                            r.l("shipping_msg_read_time", 0))));
        });
    }

    static List<JsonObject> list(JsonArray a) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : a) out.add(e.getAsJsonObject());
        return out;
    }

    /** HomeNewData.HomeCommBean for each seed entry, with the given item type. */
    static List<Object> comm(Backend.Req r, JsonArray a, int type) {
        List<Object> out = new ArrayList<>();
        for (JsonElement e : a) out.add(comm(r, e.getAsJsonObject(), type));
        return out;
    }

    static Map<String, Object> comm(Backend.Req r, JsonObject o, int type) {
        if (o == null) return null;
        Map<String, Object> m = map("name", s(o, "name"), "img", img(s(o, "img")), "link_type", n(o, "link_type"),
                "link_val", s(o, "link_val"), "type", type);
        if (o.has("act_name")) {
            long end = r.st.startedMillis / 1000 + n(o, "surplus_hours") * 3600L;
            m.put("act_name", s(o, "act_name"));
            m.put("act_sale_title", o.get("act_sale_title"));
            m.put("surplus_second", Math.max(0, end - System.currentTimeMillis() / 1000));
        }
        return m;
    }

    /** The cheapest product of a goods (its listed price). */
    static JsonObject cheapest(JsonObject g) {
        JsonObject best = null;
        for (JsonElement e : arrOf(g, "products")) {
            if (best == null || d(e.getAsJsonObject(), "shop_price") < d(best, "shop_price")) best = e.getAsJsonObject();
        }
        return best;
    }

    static Map<String, Object> homeGoods(State st, JsonObject g) {
        JsonObject p = cheapest(g);
        return map("goods_id", s(g, "goods_id"), "goods_name", s(g, "goods_name"), "goods_img", img(s(g, "goods_img")),
                "shop_price", s(p, "shop_price"), "market_price", s(p, "market_price"), "brand_id", s(g, "brand_id"),
                "brand_name", s(st.find("brands", "brand_id", s(g, "brand_id")), "brand_name"));
    }

    /** BaseGoodsListInfo (goods lists, video goods). */
    static Map<String, Object> goodsInfo(State st, JsonObject g) {
        JsonObject p = cheapest(g), store = st.find("stores", "store_id", s(g, "store_id"));
        int stock = 0;
        for (JsonElement e : arrOf(g, "products")) stock += n(e.getAsJsonObject(), "stock");
        return map("goods_id", s(g, "goods_id"), "goods_name", s(g, "goods_name"), "goods_img", img(s(g, "goods_img")),
                "goods_thumb", img(s(g, "goods_img")), "store_id", n(g, "store_id"), "is_self_support", 1,
                "store_region_name", s(store, "region_name"), "shop_price", d(p, "shop_price"),
                "price", d(p, "shop_price"), "market_price", s(p, "market_price"), "finance_price", d(p, "finance_price"),
                "brand_id", s(g, "brand_id"), "brand_name", s(st.find("brands", "brand_id", s(g, "brand_id")), "brand_name"),
                "goods_unit", s(g, "goods_unit"), "measure_unit", s(g, "goods_unit"), "goods_brief", s(g, "goods_brief"),
                "goods_number", String.valueOf(stock), "is_hot", s(g, "is_hot"), "is_new", s(g, "is_new"),
                "enable_sale", 1);
    }

    /** CategoryBeanData.CategoryBean / CategorySubBean; brands are those of the goods filed under it. */
    static Map<String, Object> category(State st, JsonObject c, JsonObject parent, boolean withBrands) {
        Map<String, Object> m = map("category_id", s(c, "category_id"), "category_name", s(c, "category_name"),
                "parent_id", parent == null ? "0" : s(parent, "category_id"), "cat_img", img(s(c, "cat_img")));
        if (!withBrands) return m;
        Set<String> ids = new LinkedHashSet<>();
        ids.add(s(c, "category_id"));
        for (JsonElement sub : arrOf(c, "child")) ids.add(s(sub.getAsJsonObject(), "category_id"));
        Set<String> brandIds = new LinkedHashSet<>();
        for (JsonElement e : st.arr("goods")) {
            if (ids.contains(s(e.getAsJsonObject(), "category_id"))) brandIds.add(s(e.getAsJsonObject(), "brand_id"));
        }
        List<Object> brands = new ArrayList<>();
        for (String id : brandIds) brands.add(map("brand_id", id, "brand_name", s(st.find("brands", "brand_id", id), "brand_name")));
        m.put("clild_list", new ArrayList<>());
        m.put("recommend_brand_list", brands);
        return m;
    }

    /** ShopCartData.GoodsBean for one cart row. */
    static Map<String, Object> cartGoods(State st, State.CartItem c, JsonObject g, JsonObject p) {
        List<String> attrIds = new ArrayList<>();
        for (JsonElement e : arrOf(p, "goods_attr_ids")) attrIds.add(e.getAsString());
        JsonObject custom = g.getAsJsonObject("custom");
        return map("rec_id", c.rec_id, "goods_id", c.goods_id, "product_id", c.product_id, "goods_name", s(g, "goods_name"),
                "brand_name", s(st.find("brands", "brand_id", s(g, "brand_id")), "brand_name"),
                "goods_thumb", img(s(g, "goods_img")), "goods_price", d(p, "shop_price"), "market_price", s(p, "market_price"),
                "finance_price", d(p, "finance_price"), "goods_attr", st.attrTexts(g, p), "goods_attr_id", String.join(",", attrIds),
                "goods_unit", s(g, "goods_unit"), "goods_number", c.number, "goods_is_customized", n(g, "is_customized"),
                "packing_num", n(g, "packing_num"), "whole_package_sale", n(g, "whole_package_sale"),
                "goods_custom_val", c.custom_val, "custom_val_set", custom == null ? null
                        : map("selected", (int) Math.round(c.custom_val * c.number), "min", n(custom, "min"), "max", n(custom, "max")));
    }

    /** MessageCatBean: newest message and the count newer than readTime; null when the category is empty. */
    static Map<String, Object> msgCat(List<State.Msg> msgs, long readTime) {
        State.Msg last = null;
        int unread = 0;
        for (State.Msg m : msgs) {
            if (last == null || m.msg_time > last.msg_time) last = m;
            if (m.msg_time > readTime) unread++;
        }
        return last == null ? null : map("last_msg", last.msg_title, "num", unread, "last_msg_time", last.msg_time);
    }
}
