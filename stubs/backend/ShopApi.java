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

import static backend.Backend.fail;
import static backend.Backend.img;
import static backend.Backend.map;
import static backend.Backend.ok;
import static backend.State.arrOf;
import static backend.State.d;
import static backend.State.n;
import static backend.State.s;
import static backend.State.list;
import static backend.State.money;

/**
 * Registers the shop's request handlers on a Backend: the home page, the popup ad, categories,
 * goods lists, search and detail, specs and prices, the cart, favourites, brand zones, pre-sale
 * goods, stores, suppliers and unread message counts. Each handler reads the seed JSON held in the
 * request's State and builds its response from plain maps through the static helpers below.
 * goodsIn is the shared filter: a goods matches a category through its own category or that
 * category's parent, and an empty filter matches everything. page then cuts each list to the
 * requested page, and cheapest supplies the product whose shop_price serves as the listed price.
 * The add-to-cart and favourite handlers change per-user entries in the State, so later cart and
 * favourite requests see those changes.
 */
final class ShopApi {
    private ShopApi() {
    }

    static void register(Backend b) {
        registerGoods(b);
        registerZones(b);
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
            List<JsonObject> seedVideos = new ArrayList<>(VideoApi.videos(st));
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
                // OrderApi.goodsRows puts the goods row (item_type 1) over its spec rows (item_type 2).
                byStore.computeIfAbsent(store, k -> new ArrayList<>()).add(cartGoods(st, c, g, p));
                totals.merge(store, price(g, p, "shop_price", c.custom_val) * c.number, Double::sum);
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

    // ---- goods lists, search, detail, specs and cart, favourites, zones, stores, suppliers ----
    static void registerGoods(Backend b) {
        b.api("Goods/goodslist", r -> {
            List<JsonObject> all = goodsIn(r.st, r.p("cat_id"), "", "");
            List<JsonObject> goods = goodsIn(r.st, r.p("cat_id"), r.p("brand_id"), "");
            sortGoods(goods, r.p("order"));
            return ok(map("goods_list", page(r, goods, g -> goodsInfo(r.st, g)), "brand_list", brands(r.st, all),
                    "sort_list", List.of(sort("", "综合"), sort("price_asc", "价格从低到高"), sort("price_desc", "价格从高到低"),
                            sort("sales", "销量优先"))));
        });
        b.api("goods/goodsSearchTag", r -> ok(map("search_tag", r.st.arr("search_tags"))));
        b.api("Goods/goodsSearch", r -> {
            String kw = r.p("keyword").toLowerCase();
            if (kw.isEmpty()) return fail("请输入搜索关键字");
            List<JsonObject> goods = new ArrayList<>();
            for (JsonObject g : list(r.st.arr("goods"))) if (s(g, "goods_name").toLowerCase().contains(kw)) goods.add(g);
            return ok(map("total_goods_num", goods.size(), "goods_count", goods.size(), "brand_list", brands(r.st, goods),
                    "goods_list", page(r, goods, g -> goodsInfo(r.st, g))));
        });
        b.api("Goods/goodsDetail", r -> {
            JsonObject g = r.st.goods(r.p("goods_id"));
            if (g == null) return fail("商品不存在或已下架");
            State.Account a = r.user();
            return ok(detail(r.st, g, a != null && r.st.set(r.st.favourites, a.user_id).contains(s(g, "goods_id"))));
        });
        // Related categories: the sub-categories that share the goods' parent category.
        b.api("Category/getLinkCateList", r -> {
            List<Object> out = new ArrayList<>();
            for (JsonElement top : r.st.arr("categories")) {
                JsonArray subs = arrOf(top.getAsJsonObject(), "child");
                boolean here = false;
                for (JsonElement c : subs) here |= s(c.getAsJsonObject(), "category_id").equals(r.p("cat_id"));
                if (!here) continue;
                for (JsonElement c : subs) {
                    JsonObject o = c.getAsJsonObject();
                    out.add(map("cat_id", s(o, "category_id"), "cat_name", s(o, "category_name"), "cat_img", img(s(o, "cat_img"))));
                }
            }
            return ok(map("link_category", out));
        });
        // Factory picks: the other goods of the same store.
        b.api("Goods/getLinkGoodsList", r -> {
            JsonObject g = r.st.goods(r.p("goods_id"));
            List<Object> out = new ArrayList<>();
            for (JsonObject o : goodsIn(r.st, "", "", s(g, "store_id"))) {
                if (g != null && !s(o, "goods_id").equals(s(g, "goods_id"))) out.add(factoryGoods(r.st, o));
            }
            return ok(map("link_goods", out));
        });
        b.api("goods/goodsprice", r -> {
            JsonObject g = r.st.goods(r.p("goods_id")), p = productOf(r.st, g, r.p("goods_attr_id"));
            if (p == null) return fail("请选择商品规格");
            String bad = badLength(g, r.p("goods_custom_val"));
            if (bad != null) return fail(bad);
            Map<String, Object> same = sameProduct(r.st, g, p, r.p("goods_custom_val"));
            Map<String, Object> out = map("goods_store_counts", same.get("goods_store_counts"), "goods_shop_price", same.get("goods_shop_price"),
                    "goods_market_price", same.get("goods_market_price"), "goods_product_packing", s(p, "packing"), "goods_product_other", "",
                    "packing_num", n(g, "packing_num"), "whole_package_sale", n(g, "whole_package_sale"), "same_product_list", List.of(same));
            return ok(out);
        });
        // Checks what a real backend checks: a spec chosen, a length in range, a quantity within stock and whole packages.
        b.api("goods/addGoodsToCart", r -> {
            State.Account a = r.needUser();
            JsonObject g = r.st.goods(r.p("goods_id")), p = productOf(r.st, g, r.p("goods_attr_id"));
            if (p == null) return fail("请选择商品规格");
            String bad = badLength(g, r.p("goods_custom_val"));
            if (bad != null) return fail(bad);
            int num = r.i("goods_num", 0);
            if (num < 1) return fail("请输入购买数量");
            if (num > n(p, "stock")) return fail("该商品最高可购买数：" + n(p, "stock"));
            if (n(g, "whole_package_sale") == 1 && num % Math.max(1, n(g, "packing_num")) != 0) {
                return fail("该商品须整包购买，每包" + n(g, "packing_num") + s(g, "goods_unit"));
            }
            double len = n(g, "is_customized") == 1 ? Double.parseDouble(r.p("goods_custom_val")) : 0;
            r.st.addCartItem(a.user_id, s(g, "goods_id"), s(p, "product_id"), num, len);
            return ok("加入购物车成功", map("cart_count", r.st.cart(a.user_id).size()));
        });
        b.api("user/addCollectGoods", r -> {
            State.Account a = r.needUser();
            if (r.st.goods(r.p("goods_id")) == null) return fail("商品不存在或已下架");
            r.st.set(r.st.favourites, a.user_id).add(r.p("goods_id"));
            return ok("收藏成功", null);
        });
        b.api("user/delCollectGoods", r -> {
            State.Account a = r.needUser();
            return r.st.set(r.st.favourites, a.user_id).remove(r.p("goods_id")) ? ok("已取消收藏", null) : fail("该商品未收藏");
        });
        b.api("user/getCollectGoodsList", r -> {
            List<JsonObject> goods = new ArrayList<>();
            for (String id : r.st.set(r.st.favourites, r.needUser().user_id)) {
                if (r.st.goods(id) != null) goods.add(r.st.goods(id));
            }
            return ok(map("collect_list", page(r, goods, g -> goodsInfo(r.st, g)), "collect_count", goods.size()));
        });
    }

    static void registerZones(Backend b) {
        // act_type 2 (joint venture) lists every brand zone of the seed.
        b.api("Activity/brandActivityList", r -> {
            List<Object> out = new ArrayList<>();
            for (JsonObject z : list(r.st.arr("brand_zones"))) {
                out.add(map("act_id", s(z, "act_id"), "act_name", s(z, "act_name"), "act_img", img(s(z, "act_img")),
                        "act_title", z.get("act_title")));
            }
            return ok(map("brand_activity_list", out));
        });
        b.api("Activity/brandActivityInfo", r -> {
            JsonObject z = r.st.find("brand_zones", "act_id", r.p("act_id"));
            if (z == null) return fail("活动不存在或已结束");
            List<Object> cats = new ArrayList<>();
            Set<String> seen = new LinkedHashSet<>();
            for (JsonObject g : goodsIn(r.st, "", s(z, "brand_id"), "")) {
                JsonObject c = category(r.st, s(g, "category_id"));
                if (c != null && seen.add(s(c, "category_id"))) cats.add(map("cat_id", s(c, "category_id"), "cat_name", s(c, "category_name")));
            }
            long end = r.st.startedMillis / 1000 + n(z, "surplus_hours") * 3600L;
            StringBuilder title = new StringBuilder();
            for (JsonElement t : arrOf(z, "act_title")) title.append(s(t.getAsJsonObject(), "text"));
            return ok(map("brand_activity_info", map("act_id", s(z, "act_id"), "act_name", s(z, "act_name"),
                    "brand_logo", img(s(r.st.find("brands", "brand_id", s(z, "brand_id")), "logo")), "act_img", img(s(z, "act_img")),
                    "act_sale_title", title.toString(), "surplus_second", Math.max(0, end - System.currentTimeMillis() / 1000)),
                    "category_list", cats));
        });
        b.api("Activity/brandGoodsList", r -> {
            JsonObject z = r.st.find("brand_zones", "act_id", r.p("act_id"));
            List<JsonObject> goods = z == null ? new ArrayList<>() : goodsIn(r.st, r.p("cat_id"), s(z, "brand_id"), "");
            return ok(map("total_goods_num", goods.size(), "goods_list", page(r, goods, g -> storeGoods(r.st, g))));
        });
        // Pre-sale goods by the region of their store, their category and brand; the filters offered are those of all pre-sale goods.
        b.api("goods/advanceSaleGoodsList", r -> {
            List<JsonObject> all = new ArrayList<>(), goods = new ArrayList<>();
            for (JsonObject a : list(r.st.arr("advance_sale"))) all.add(r.st.goods(s(a, "goods_id")));
            List<Object> regions = new ArrayList<>(), cats = new ArrayList<>();
            Set<String> seenR = new LinkedHashSet<>(), seenC = new LinkedHashSet<>();
            for (JsonObject g : all) {
                JsonObject store = r.st.find("stores", "store_id", s(g, "store_id")), c = category(r.st, s(g, "category_id"));
                if (seenR.add(s(store, "region_id"))) {
                    regions.add(map("region_id", s(store, "region_id"), "region_name", s(store, "region_name"), "title_name", s(store, "region_name")));
                }
                if (seenC.add(s(c, "category_id"))) {
                    cats.add(map("cat_id", s(c, "category_id"), "cat_name", s(c, "category_name"), "title_name", s(c, "category_name")));
                }
                if (!r.p("region_id").isEmpty() && !r.p("region_id").equals(s(store, "region_id"))) continue;
                if (goodsIn(r.st, r.p("cat_id"), r.p("brand_id"), "").contains(g)) goods.add(g);
            }
            return ok(map("total_goods_num", goods.size(), "region_list", regions, "cat_list", cats, "brand_list", brands(r.st, all),
                    "goods_list", page(r, goods, g -> {
                        JsonObject a = r.st.find("advance_sale", "goods_id", s(g, "goods_id"));
                        Map<String, Object> m = factoryGoods(r.st, g);
                        m.put("is_self_support", 1);
                        m.put("advance_sale_progress_ratio", n(a, "ratio"));
                        m.put("advance_sale_progress_describe", s(a, "describe"));
                        return m;
                    })));
        });
        // Stores nearest first from lat/lon (sort_id "" or "distance"); with a category or brand, only stores that have such goods.
        b.api("Store/storeList", r -> {
            List<JsonObject> stores = new ArrayList<>();
            for (JsonObject st : list(r.st.arr("stores"))) {
                if (!goodsIn(r.st, r.p("cat_id"), r.p("brand_id"), s(st, "store_id")).isEmpty()) stores.add(st);
            }
            stores.sort(Comparator.comparingDouble(st -> km(r, st)));
            List<JsonObject> all = list(r.st.arr("goods"));
            List<Object> cats = new ArrayList<>();
            for (JsonElement top : r.st.arr("categories")) {
                JsonObject c = top.getAsJsonObject();
                cats.add(map("cat_id", s(c, "category_id"), "cat_name", s(c, "category_name"), "title_name", s(c, "category_name")));
            }
            return ok(map("cat_list", cats, "brand_list", brands(r.st, all), "sort_list", List.of(sort("", "距离最近")),
                    "store_list", page(r, stores, st -> {
                        Map<String, Object> m = storeInfo(r, st);
                        List<Object> goods = new ArrayList<>();
                        for (JsonObject g : goodsIn(r.st, r.p("cat_id"), r.p("brand_id"), s(st, "store_id"))) {
                            Map<String, Object> gm = factoryGoods(r.st, g);
                            gm.putAll(map("store_name", s(st, "store_name"), "store_address", s(st, "address"), "distance", m.get("distance")));
                            goods.add(gm);
                        }
                        m.put("goods_list", goods);
                        return m;
                    })));
        });
        b.api("Store/storeInfo", r -> {
            JsonObject st = r.st.find("stores", "store_id", r.p("store_id"));
            if (st == null) return fail("店铺不存在");
            List<JsonObject> goods = goodsIn(r.st, "", "", s(st, "store_id"));
            // The filters start with "全部" (all, empty id): the screens preselect and reset to the first entry.
            List<Object> cats = new ArrayList<>(List.of(map("cat_id", "", "cat_name", "全部", "title_name", "全部")));
            List<Object> brands = brands(r.st, goods);
            brands.add(0, map("brand_id", "", "brand_name", "全部", "title_name", "全部"));
            Set<String> seen = new LinkedHashSet<>();
            for (JsonObject g : goods) {
                JsonObject c = category(r.st, s(g, "category_id"));
                if (seen.add(s(c, "category_id"))) {
                    cats.add(map("cat_id", s(c, "category_id"), "cat_name", s(c, "category_name"), "title_name", s(c, "category_name")));
                }
            }
            return ok(map("store_info", storeInfo(r, st), "cat_list", cats, "brand_list", brands));
        });
        b.api("Store/storeGoodsList", r -> {
            List<JsonObject> all = goodsIn(r.st, r.p("cat_id"), "", r.p("store_id"));
            List<JsonObject> goods = goodsIn(r.st, r.p("cat_id"), r.p("brand_id"), r.p("store_id"));
            return ok(map("brand_list", brands(r.st, all), "goods_list", page(r, goods, g -> factoryGoods(r.st, g))));
        });
        b.api("Store/storeSupplierList", r -> {
            List<JsonObject> sups = new ArrayList<>();
            for (JsonObject sp : list(r.st.arr("suppliers"))) {
                // The store's suppliers of the chosen brand that have goods in the chosen category.
                if (!goodsIn(r.st, r.p("cat_id"), s(sp, "brand_id"), s(sp, "store_id")).isEmpty()
                        && (r.p("store_id").isEmpty() || r.p("store_id").equals(s(sp, "store_id")))
                        && (r.p("brand_id").isEmpty() || r.p("brand_id").equals(s(sp, "brand_id")))) {
                    sups.add(sp);
                }
            }
            return ok(map("supplier_list", page(r, sups, sp -> supplier(r, sp))));
        });
        b.api("supplier/supplierInfo", r -> {
            JsonObject sp = r.st.find("suppliers", "supplier_id", r.p("supplier_id"));
            return sp == null ? fail("品牌不存在") : ok(map("supplier_info", supplier(r, sp)));
        });
        b.api("Supplier/supplierGoodsList", r -> {
            JsonObject sp = r.st.find("suppliers", "supplier_id", r.p("supplier_id"));
            List<JsonObject> goods = sp == null ? new ArrayList<>() : goodsIn(r.st, "", s(sp, "brand_id"), s(sp, "store_id"));
            return ok(map("brand_list", brands(r.st, goods), "goods_list", page(r, goods, g -> factoryGoods(r.st, g))));
        });
    }

    static JsonObject category(State st, String id) {
        for (JsonElement top : st.arr("categories")) {
            for (JsonElement c : arrOf(top.getAsJsonObject(), "child")) {
                if (s(c.getAsJsonObject(), "category_id").equals(id)) return c.getAsJsonObject();
            }
        }
        return null;
    }

    /** Straight-line km from the request's lat/lon to the store; 0 without a position. */
    static double km(Backend.Req r, JsonObject st) {
        double lat, lon;
        try {
            lat = Double.parseDouble(r.p("lat"));
            lon = Double.parseDouble(r.p("lon"));
        } catch (NumberFormatException e) {
            return 0;
        }
        return OrderApi.metres(lat, lon, d(st, "lat"), d(st, "lng")) / 1000;
    }

    /** CloudStoreBean / FactoryZoneData.FactoryInfo / DirectSendFactoryInfo. */
    static Map<String, Object> storeInfo(Backend.Req r, JsonObject st) {
        String video = s(st, "video");
        return map("store_id", s(st, "store_id"), "store_name", s(st, "store_name"), "store_address", s(st, "address"),
                "store_img", img(s(st, "bg_img")), "act_tips", s(st, "act_tips"), "introduce", s(st, "introduce"),
                "distance", r.p("lat").isEmpty() ? "" : String.format(java.util.Locale.ROOT, "%.1fkm", km(r, st)),
                "video_play_url", video.isEmpty() ? "" : Backend.BASE_URL + "vod/" + video + ".mp4");
    }

    /** StoreGoodsListData.StoreGoodstBean. */
    static Map<String, Object> storeGoods(State st, JsonObject g) {
        Map<String, Object> m = factoryGoods(st, g);
        m.put("city_name", m.remove("store_region_name"));
        return m;
    }

    /** FactoryGoodsData.GoodsInfo and the other goods beans that read prices as strings. */
    static Map<String, Object> factoryGoods(State st, JsonObject g) {
        Map<String, Object> m = strings(goodsInfo(st, g));
        m.put("store_id", n(g, "store_id"));
        m.put("shop_price", s(cheapest(g), "shop_price"));
        m.put("price", s(cheapest(g), "shop_price"));
        m.put("finance_price", d(cheapest(g), "finance_price"));
        return m;
    }

    /** SupplierBean, with its videos and goods. */
    static Map<String, Object> supplier(Backend.Req r, JsonObject sp) {
        List<Object> images = new ArrayList<>(), videos = new ArrayList<>(), goods = new ArrayList<>();
        for (JsonElement i : arrOf(sp, "images")) images.add(img(i.getAsString()));
        for (JsonElement v : arrOf(sp, "video_ids")) {
            JsonObject o = r.st.find("videos", "topic_id", v.getAsString());
            if (o != null) videos.add(VideoApi.videoBean(r, o));
        }
        for (JsonObject g : goodsIn(r.st, "", s(sp, "brand_id"), s(sp, "store_id"))) goods.add(factoryGoods(r.st, g));
        return map("supplier_id", s(sp, "supplier_id"), "supplier_name", s(sp, "supplier_name"), "company_name", s(sp, "company_name"),
                "company_introduce", s(sp, "introduce"), "supplier_address", s(sp, "address"), "supplier_logo_url", img(s(sp, "logo")),
                "supplier_images", images, "video_play_url", "", "supplier_vr_cover_url", s(sp, "vr_link").isEmpty() ? "" : img(s(sp, "logo") + "_vr"),
                "supplier_vr_link_url", s(sp, "vr_link"), "play_video_list", videos, "goods_list", goods);
    }

    /** Goods of a category (or of its sub-categories), a brand and a store; empty filters match all. */
    static List<JsonObject> goodsIn(State st, String catId, String brandId, String storeId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject g : list(st.arr("goods"))) {
            String cat = s(g, "category_id");
            if (!catId.isEmpty() && !cat.equals(catId) && !parentOf(st, cat).equals(catId)) continue;
            if (!brandId.isEmpty() && !s(g, "brand_id").equals(brandId)) continue;
            if (!storeId.isEmpty() && !s(g, "store_id").equals(storeId)) continue;
            out.add(g);
        }
        return out;
    }

    static String parentOf(State st, String catId) {
        for (JsonElement top : st.arr("categories")) {
            for (JsonElement c : arrOf(top.getAsJsonObject(), "child")) {
                if (s(c.getAsJsonObject(), "category_id").equals(catId)) return s(top.getAsJsonObject(), "category_id");
            }
        }
        return "";
    }

    static void sortGoods(List<JsonObject> goods, String order) {
        Comparator<JsonObject> price = Comparator.comparingDouble(g -> d(cheapest(g), "shop_price"));
        if (order.equals("price_asc")) goods.sort(price);
        if (order.equals("price_desc")) goods.sort(price.reversed());
        if (order.equals("sales")) goods.sort(Comparator.comparingInt((JsonObject g) -> n(g, "sales")).reversed());
    }

    static Map<String, Object> sort(String id, String name) {
        return map("sort_id", id, "sort_name", name, "title_name", name);
    }

    /** The brands of the given goods, in first-seen order (DirectSendData.BrandInfo / FactoryGoodsData.BrandBean). */
    static List<Object> brands(State st, List<JsonObject> goods) {
        Set<String> ids = new LinkedHashSet<>();
        for (JsonObject g : goods) ids.add(s(g, "brand_id"));
        List<Object> out = new ArrayList<>();
        for (String id : ids) {
            String name = s(st.find("brands", "brand_id", id), "brand_name");
            out.add(map("brand_id", id, "brand_name", name, "title_name", name));
        }
        return out;
    }

    /** One page (page, page_size; 20 by default) of the list, each element mapped; past the last page, empty. */
    static List<Object> page(Backend.Req r, List<JsonObject> all, java.util.function.Function<JsonObject, Object> f) {
        int size = Math.max(1, r.i("page_size", 20)), from = (Math.max(1, r.i("page", 1)) - 1) * size;
        List<Object> out = new ArrayList<>();
        for (int i = from; i < Math.min(all.size(), from + size); i++) out.add(f.apply(all.get(i)));
        return out;
    }

    /** The same map with every value as a string (ListGoodsBaseInfo reads strings). */
    static Map<String, Object> strings(Map<String, Object> m) {
        m.replaceAll((k, v) -> v == null ? null : String.valueOf(v));
        return m;
    }

    /** The product whose attribute values are exactly the comma-separated ids, or null. */
    static JsonObject productOf(State st, JsonObject g, String attrIds) {
        Set<String> want = new LinkedHashSet<>(List.of(attrIds.split(",")));
        want.remove("");
        for (JsonElement e : arrOf(g, "products")) {
            Set<String> have = new LinkedHashSet<>();
            for (JsonElement id : arrOf(e.getAsJsonObject(), "goods_attr_ids")) have.add(id.getAsString());
            if (!want.isEmpty() && have.equals(want)) return e.getAsJsonObject();
        }
        return null;
    }

    /** For made-to-length goods: a message when the length is missing or out of range, else null. */
    static String badLength(JsonObject g, String length) {
        JsonObject custom = g.getAsJsonObject("custom");
        if (n(g, "is_customized") != 1 || custom == null) return null;
        try {
            double len = Double.parseDouble(length);
            if (len >= d(custom, "min") && len <= d(custom, "max")) return null;
        } catch (NumberFormatException e) {
            // answered below
        }
        return "长度须在" + n(custom, "min") + "-" + n(custom, "max") + "米之间";
    }

    /**
     * A product's price (shop_price, finance_price or market_price) for the length chosen, to the cent. Prices of
     * made-to-length goods are for the standard length (custom.selected metres) and scale with the length chosen.
     */
    static double price(JsonObject g, JsonObject p, String field, double length) {
        JsonObject custom = g.getAsJsonObject("custom");
        double k = custom == null || n(g, "is_customized") != 1 || length <= 0 ? 1 : length / d(custom, "selected");
        return Math.round(d(p, field) * k * 100) / 100.0;
    }

    /** ProductAttrsData.SameProductBean for the chosen product, priced for the length chosen. */
    static Map<String, Object> sameProduct(State st, JsonObject g, JsonObject p, String length) {
        double len = g.getAsJsonObject("custom") == null || n(g, "is_customized") != 1 ? 0 : Double.parseDouble(length);
        List<String> ids = new ArrayList<>();
        for (JsonElement id : arrOf(p, "goods_attr_ids")) ids.add(id.getAsString());
        return map("goods_id", s(g, "goods_id"), "product_id", s(p, "product_id"), "goods_attr_id", String.join(",", ids),
                "store_name", s(st.find("stores", "store_id", s(g, "store_id")), "store_name"), "is_selected", 1,
                "goods_store_counts", String.valueOf(n(p, "stock")), "goods_shop_price", money(price(g, p, "shop_price", len)),
                "goods_finance_price", money(price(g, p, "finance_price", len)), "goods_market_price", money(price(g, p, "market_price", len)),
                "goods_product_packing", s(p, "packing"), "goods_product_other", "", "packing_num", n(g, "packing_num"),
                "whole_package_sale", n(g, "whole_package_sale"));
    }

    /** ProductDetailInfo: base info, pictures, attribute groups with the values each can combine with, and the cheapest price. */
    static Map<String, Object> detail(State st, JsonObject g, boolean collected) {
        JsonObject p = cheapest(g), custom = g.getAsJsonObject("custom");
        int stock = 0;
        for (JsonElement e : arrOf(g, "products")) stock += n(e.getAsJsonObject(), "stock");
        List<Object> attrs = new ArrayList<>();
        for (JsonElement a : arrOf(g, "attrs")) {
            JsonObject attr = a.getAsJsonObject();
            List<Object> options = new ArrayList<>();
            for (JsonElement v : arrOf(attr, "values")) {
                String id = s(v.getAsJsonObject(), "goods_attr_id");
                Set<String> with = new LinkedHashSet<>();
                for (JsonElement e : arrOf(g, "products")) {
                    List<String> ids = new ArrayList<>();
                    for (JsonElement x : arrOf(e.getAsJsonObject(), "goods_attr_ids")) ids.add(x.getAsString());
                    if (ids.contains(id)) with.addAll(ids);
                }
                with.remove(id);
                options.add(map("goods_attr_id", id, "goods_attr_value", s(v.getAsJsonObject(), "value"), "goods_attr_price", "0",
                        "is_linked", "0", "is_selected", 0, "set_attr_id", new ArrayList<>(with)));
            }
            attrs.add(map("attr_id", s(g, "goods_id") + "_" + attrs.size(), "attr_name", s(attr, "attr_name"), "option", options));
        }
        String pic = s(g, "goods_img");
        Map<String, Object> base = map("goods_id", s(g, "goods_id"), "goods_name", s(g, "goods_name"), "goods_sn", "AJC" + s(g, "goods_id"),
                "goods_thumb", img(pic), "store_id", s(g, "store_id"), "cat_id", s(g, "category_id"), "shop_price", s(p, "shop_price"),
                "market_price", s(p, "market_price"), "measure_unit", s(g, "goods_unit"), "goods_unit", s(g, "goods_unit"),
                "is_customized", s(g, "is_customized"), "custom_val", custom == null ? null
                        : map("selected", d(custom, "selected"), "min", d(custom, "min"), "max", d(custom, "max")),
                "is_user_collected", collected ? "1" : "0", "sale_icon", "", "is_promote", 0, "promote_surplus_second", 0,
                "is_allow_credit", 1, "sales", s(g, "sales"), "collects", "0",
                "content", "<p>" + s(g, "goods_brief") + "</p>");
        return map("goods_base_info", base, "goods_show_attr", new ArrayList<>(), "goods_attr_list", attrs,
                "goods_picture_list", List.of(map("img_url", img(pic), "thumb_url", img(pic)), map("img_url", img(pic + "_2"), "thumb_url", img(pic + "_2"))),
                "goods_attr_picture_list", new LinkedHashMap<>(), "goods_shop_price", s(p, "shop_price"),
                "goods_market_price", s(p, "market_price"), "goods_finance_price", s(p, "finance_price"),
                "goods_store_counts", String.valueOf(stock));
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
                "goods_thumb", img(s(g, "goods_img")), "goods_price", price(g, p, "shop_price", c.custom_val),
                "market_price", money(price(g, p, "market_price", c.custom_val)), "finance_price", price(g, p, "finance_price", c.custom_val),
                "goods_attr", st.attrTexts(g, p), "goods_attr_id", String.join(",", attrIds),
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
