// Stand-in for the app's backend: checkout, orders, payment, delivery, reviews and after-sale endpoints.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import static backend.Backend.BASE_URL;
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
 * Orders move 1 unpaid -> 2 paid (credit; the bank transfer stays 1 under review) -> 3 shipped -> 4 received
 * (then reviewed), or 5 cancelled. Shipping is the backend's own act: a paid order ships SHIP_AFTER_S seconds
 * after payment, on the first read after that, with the seed's first truck. Online payment answers unpaid.
 */
final class OrderApi {
    static final long SHIP_AFTER_S = 30;
    static final String[] STATUS_TXT = {"", "待付款", "待发货", "待收货", "已完成", "已取消"};

    private OrderApi() {
    }

    static void register(Backend b) {
        seed(b.state);
        b.api("goods/updateCartGoodsNum", r -> {
            State.CartItem c = cartItem(r);
            int num = r.i("goods_num", 0);
            if (c == null) return fail("购物车商品不存在");
            JsonObject g = r.st.goods(c.goods_id);
            if (num < 1 || n(g, "whole_package_sale") == 1 && num % Math.max(1, n(g, "packing_num")) != 0) {
                return fail("请输入正确的数量");
            }
            c.number = num;
            String store = s(g, "store_id");
            double min = d(r.st.find("stores", "store_id", store), "min_buy_amount"), total = storeTotal(r.st, r.user().user_id, store);
            return ok("修改成功", map("check_store_min_buy", map("store_id", store, "reach_min_buy", total >= min,
                    "reach_min_buy_tips", total >= min ? "" : String.format("满¥%.2f起订，还差¥%.2f", min, min - total))));
        });
        b.api("goods/updateCartGoodsCustomVal", r -> {
            State.CartItem c = cartItem(r);
            if (c == null) return fail("购物车商品不存在");
            JsonObject g = r.st.goods(c.goods_id), custom = g.getAsJsonObject("custom");
            double val = Double.parseDouble(r.p("goods_custom_val").isEmpty() ? "0" : r.p("goods_custom_val"));
            if (custom == null || val < n(custom, "min") || val > n(custom, "max")) return fail("长度超出可定制范围");
            c.custom_val = val;
            JsonObject p = r.st.product(g, c.product_id);
            return ok("修改成功", map("goods_price", ShopApi.price(g, p, "shop_price", val),
                    "market_price", money(ShopApi.price(g, p, "market_price", val))));
        });
        b.api("goods/delGoodsFromCart", r -> {
            List<String> ids = List.of(r.p("rec_id").split(","));
            if (!r.st.cart(r.needUser().user_id).removeIf(c -> ids.contains(c.rec_id))) return fail("请选择要删除的商品");
            return ok("删除成功", null);
        });
        b.api("goods/cartGoodsConfirm", r -> {
            List<State.CartItem> rows = chosen(r);
            if (rows.isEmpty()) return fail("请选择要结算的商品");
            State st = r.st;
            double cash = total(st, rows, 1), credit = total(st, rows, 2);
            List<Object> goods = new ArrayList<>(), dist = new ArrayList<>();
            for (State.CartItem c : rows) {
                JsonObject g = st.goods(c.goods_id);
                goods.add(ShopApi.cartGoods(st, c, g, st.product(g, c.product_id)));
            }
            for (JsonElement e : st.arr("order_distributions")) dist.add(distribution(e.getAsJsonObject()));
            JsonObject rule = st.obj("order_points_rule");
            return ok(map("goods_list", goodsRows(goods), "goods_price", cash, "goods_count", rows.size(), "distribution", dist,
                    "pay_points_info", map("describe", "可用积分" + points(st, r.user().user_id), "begin_points", n(rule, "begin_points"),
                            "min_unit", n(rule, "min_unit"), "exchange_ratio", n(rule, "exchange_ratio"), "pay_points", points(st, r.user().user_id),
                            "pay_points_desc", List.of(map("title", "积分抵扣", "options", new String[]{"每" + n(rule, "min_unit") + "积分抵¥" + n(rule, "exchange_ratio"), "订单满¥1000可用"}))),
                    "credit_account_tips_info", map("is_show", 0, "message", "", "manage_mobile_phone", ""),
                    "discount_info", map("tips", "", "cash_discount_amount", 0, "finance_discount_amount", 0),
                    "message_tag", List.of("送货前电话联系", "工作日送货", "需要卸货"), "recommend_store_list", List.of(),
                    "settlement_type_list", List.of(
                            map("name", "信用支付", "settlement_type", 2, "tips", "使用信用额度，账期结算", "amount", credit, "discount_amount", 0),
                            map("name", "现金支付", "settlement_type", 1, "tips", "", "amount", cash, "discount_amount", credit - cash))));
        });
        b.api("goods/orderConfirmCouponGroupList", r -> {
            double cash = total(r.st, chosen(r), 1);
            boolean usable = r.i("is_usable", 1) == 1;
            List<Object> out = new ArrayList<>();
            for (JsonObject c : ownCoupons(r.st, r.needUser().user_id)) {
                if ((d(c, "min_goods_amount") <= cash) == usable) out.add(coupon(c));
            }
            return ok(map("coupon_count", out.size(), "coupon_list", out));
        });
        b.api("goods/createorder", r -> {
            State st = r.st;
            State.Account a = r.needUser();
            List<State.CartItem> rows = chosen(r);
            Map<String, Object> addr = address(st, a.user_id, r.p("address_id"));
            if (rows.isEmpty()) return fail("请选择要结算的商品");
            if (addr == null) return fail("请选择收货地址");
            JsonObject dist = st.find("order_distributions", "id", r.p("distribution_id"));
            if (dist == null || r.p("expect_shipping_time").isEmpty()) return fail("请选择配送方式");
            State.Order o = new State.Order();
            o.settlement_type = r.i("settlement_type", 1) == 2 ? 2 : 1;
            o.goods_amount = total(st, rows, o.settlement_type);
            JsonObject coupon = st.find("coupons", "coupon_id", r.p("coupon_id"));
            if (coupon != null) {
                if (d(coupon, "min_goods_amount") > o.goods_amount || !ownCoupons(st, a.user_id).contains(coupon)
                        || !st.set(st.couponsUsed, a.user_id).add(s(coupon, "coupon_id"))) {
                    return fail("优惠券不可用");
                }
                o.coupon_id = s(coupon, "coupon_id");
                o.bonus = d(coupon, "discount_amount");
            }
            o.pay_points = r.i("pay_points", 0);
            if (o.pay_points > points(st, a.user_id)) return fail("积分不足");
            JsonObject rule = st.obj("order_points_rule");
            st.points.put(a.user_id, AccountApi.points(st, a.user_id) - o.pay_points);
            o.integral_money = o.pay_points / (double) Math.max(1, n(rule, "min_unit")) * n(rule, "exchange_ratio");
            o.shipping_fee = d(dist, "money");
            o.amount = Math.max(0, o.goods_amount + o.shipping_fee - o.bonus - o.integral_money);
            o.order_id = st.newId();
            o.order_sn = new SimpleDateFormat("yyyyMMdd").format(new Date()) + o.order_id;
            o.user_id = a.user_id;
            o.store_id = s(st.goods(rows.get(0).goods_id), "store_id");
            o.status = o.amount > 0 ? 1 : 2;
            o.add_time = System.currentTimeMillis() / 1000;
            o.paid_at = o.status == 2 ? o.add_time : 0;
            o.consignee = (String) addr.get("consignee");
            o.mobile = (String) addr.get("mobile");
            o.address = "" + addr.get("province_name") + addr.get("city_name") + addr.get("district_name") + addr.get("address") + " " + addr.get("address_number");
            o.shipping_name = s(dist, "name");
            o.expect_shipping_time = r.p("expect_shipping_time");
            o.message = r.p("message");
            o.goods.addAll(rows);
            st.cart(a.user_id).removeAll(rows);
            st.orders(a.user_id).add(0, o);
            return ok("下单成功", map("order_id", o.order_id, "is_pay", o.status == 1 ? 0 : 1, "order_amount", money(o.amount)));
        });
        b.api("goods/userOrderList", r -> {
            int status = r.i("status", 0), limit = r.i("limit", 20), page = Math.max(1, r.i("page", r.i("currPage", 1)));
            List<Object> out = new ArrayList<>();
            for (State.Order o : r.st.orders(r.needUser().user_id)) {
                advance(r.st, o);
                if (status == 0 || status == o.status || status == 6 && o.status == 4 && !o.reviewed) out.add(listBean(r.st, o));
            }
            int from = Math.min(out.size(), (page - 1) * limit);
            return ok(map("order_list", out.subList(from, Math.min(out.size(), from + limit)), "order_count", out.size(),
                    "cancel_order_reason", r.st.arr("order_cancel_reasons")));
        });
        b.api("goods/userOrderDetail", r -> {
            State.Order o = order(r);
            if (o == null) return fail("订单不存在");
            return ok(map("order_info", detail(r.st, o), "cancel_order_reason", r.st.arr("order_cancel_reasons")));
        });
        b.api("goods/cancelOrder", r -> {
            State.Order o = order(r);
            if (o == null) return fail("订单不存在");
            if (r.p("cancel_reason").isEmpty()) return fail("请选择取消原因");
            if (o.status != 1 && o.status != 2) return fail("该订单不能取消");
            if (!o.coupon_id.isEmpty()) r.st.set(r.st.couponsUsed, o.user_id).remove(o.coupon_id);
            r.st.points.put(o.user_id, AccountApi.points(r.st, o.user_id) + o.pay_points);
            o.status = 5;
            o.cancel_reason = r.p("cancel_reason");
            return ok("订单已取消", null);
        });
        b.api("goods/completeOrder", r -> {
            State.Order o = order(r);
            if (o == null) return fail("订单不存在");
            if (o.status != 3) return fail("该订单不能确认收货");
            o.status = 4;
            return ok("确认收货成功", null);
        });
        b.api("goods/addGoodsToCartByOrderId", r -> {
            State.Order o = order(r);
            if (o == null) return fail("订单不存在");
            for (State.CartItem c : o.goods) r.st.addCartItem(o.user_id, c.goods_id, c.product_id, c.number, c.custom_val);
            return ok("已加入购物车", null);
        });
        registerPayment(b);
        registerAfterDelivery(b);
    }

    // ---- delivery, reviews, after-sale ----

    static void registerAfterDelivery(Backend b) {
        b.api("Truck/getOrderTruckGPSPointsList", r -> {
            State.Order o = order(r);
            JsonObject t = o == null ? null : truck(r.st, o.truck_id);
            if (t == null) return fail("该订单暂无配送车辆");
            List<Object> points = new ArrayList<>();
            for (JsonElement e : arrOf(t, "points")) points.add(map("lat", e.getAsJsonArray().get(0).getAsFloat(), "lng", e.getAsJsonArray().get(1).getAsFloat()));
            Map<String, Object> addr = address(r.st, o.user_id, "");
            double lat = Double.parseDouble(String.valueOf(addr.get("latitude"))), lng = Double.parseDouble(String.valueOf(addr.get("longitude")));
            JsonElement last = arrOf(t, "points").get(arrOf(t, "points").size() - 1);
            Map<String, Object> review = truckReview(r.st, o.order_id);
            return ok(map("allow_review", o.status == 4 && review == null ? 1 : 0, "is_end", o.status == 4 ? 1 : 0,
                    "truck_info", truckInfo(r.st, t), "address_location_info", map("lat", lat, "lng", lng), "point_list", points,
                    "distance", metres(last.getAsJsonArray().get(0).getAsDouble(), last.getAsJsonArray().get(1).getAsDouble(), lat, lng),
                    "truck_review_star", review == null ? 0 : review.get("star")));
        });
        // The truck's position is the last point of its route, heading along the route's last leg.
        b.api("Truck/getTruckGPS", r -> {
            JsonObject t = truck(r.st, r.i("truck_id", 0));
            if (t == null) return fail("车辆不存在");
            JsonArray pts = arrOf(t, "points");
            JsonArray a = pts.get(Math.max(0, pts.size() - 2)).getAsJsonArray(), z = pts.get(pts.size() - 1).getAsJsonArray();
            double direct = (Math.toDegrees(Math.atan2(z.get(1).getAsDouble() - a.get(1).getAsDouble(), z.get(0).getAsDouble() - a.get(0).getAsDouble())) + 360) % 360;
            return ok(map("locs", map("latitude", z.get(0).getAsFloat(), "longitude", z.get(1).getAsFloat(), "direct", (float) direct)));
        });
        b.api("TruckReview/getTruckReviewTags", r -> ok(map("review_tags_list", tags(r.st, "truck"))));
        b.api("TruckReview/doTruckReview", r -> {
            State.Order o = order(r);
            int star = r.i("star", 0);
            if (o == null || o.truck_id != r.i("truck_id", -1)) return fail("订单不存在");
            if (star < 1 || star > 5) return fail("请选择评分");
            if (star <= 3 && r.p("review_tag_ids").isEmpty()) return fail("请选择差评原因");
            if (o.status != 4 || truckReview(r.st, o.order_id) != null) return fail("该订单不能评价配送员");
            r.st.truckReviews.add(0, map("review_id", r.st.newId(), "order_id", o.order_id, "truck_id", o.truck_id, "star", star,
                    "tag_ids", r.p("review_tag_ids"), "content", r.p("content"), "user_name", r.needUser().user_name,
                    "add_date", time(System.currentTimeMillis() / 1000).substring(0, 10)));
            return ok("评价成功", null);
        });
        b.api("TruckReview/getTruckReviewInfo", r -> {
            JsonObject t = truck(r.st, r.i("truck_id", 0));
            if (t == null) return fail("车辆不存在");
            State.Order o = order(r);
            List<Object> counts = new ArrayList<>();
            for (Map<String, Object> tag : tagList(r.st, "truck")) {
                int c = 0;
                for (Map<String, Object> rv : r.st.truckReviews) if (List.of(String.valueOf(rv.get("tag_ids")).split(",")).contains(tag.get("tag_id"))) c++;
                if (c > 0) counts.add(map("review_count", c, "tag_id", tag.get("tag_id"), "tag_content", tag.get("tag_content")));
            }
            return ok(map("truck_info", truckInfo(r.st, t), "review_tags_list", counts,
                    "allow_review", o != null && o.status == 4 && truckReview(r.st, o.order_id) == null ? 1 : 0));
        });
        b.api("TruckReview/truckReviewList", r -> {
            int size = r.i("page_size", 20), page = Math.max(1, r.i("pag", 1));
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> rv : r.st.truckReviews) if (String.valueOf(rv.get("truck_id")).equals(r.p("truck_id"))) out.add(rv);
            int from = Math.min(out.size(), (page - 1) * size);
            return ok(map("truck_review_list", out.subList(from, Math.min(out.size(), from + size))));
        });
        b.api("Orders/orderReviewBaseInfo", r -> {
            State.Order o = order(r);
            if (o == null) return fail("订单不存在");
            JsonObject t = truck(r.st, o.truck_id), g = r.st.goods(o.goods.get(0).goods_id);
            return ok(map("goods_pic", img(s(g, "goods_img")), "driver_pic", img(s(t, "driver_pic")), "driver_name", s(t, "driver_name"),
                    "goods_review_tags", tags(r.st, "goods"), "truck_review_tags", tags(r.st, "truck")));
        });
        b.api("Orders/orderReview", r -> {
            State.Order o = order(r);
            if (o == null) return fail("订单不存在");
            if (r.i("goods_review_star", 0) < 1 || r.i("logistics_review_star", 0) < 1) return fail("请选择评分");
            if (o.status != 4 || o.reviewed) return fail("该订单不能评价");
            o.reviewed = true;
            return ok("评价成功", null);
        });
        b.api("Orders/orderGoodsAFSInfo", r -> {
            State.Order o = order(r);
            if (o == null) return fail("订单不存在");
            Map<String, Object> afs = o.afs.get(r.p("order_goods_id"));
            return ok(map("type_list", labels(r.st, "types"), "reason_list", labels(r.st, "reasons"), "order_afs_info", afs != null ? afs
                    : map("order_afs_id", "", "order_goods_id", r.p("order_goods_id"), "order_id", o.order_id, "reason_id", "", "remark", "",
                    "status", 0, "status_txt", "", "type_id", "", "user_id", o.user_id, "vou_list", List.of())));
        });
        b.api("Orders/commitOrderGoodsAFS", r -> {
            State.Order o = order(r);
            if (o == null) return fail("订单不存在");
            if (r.p("type_id").isEmpty() || r.p("reason_id").isEmpty()) return fail("请选择售后类型和申请原因");
            if (o.status != 3 && o.status != 4) return fail("该订单不能申请售后");
            List<?> vou = Backend.GSON.fromJson(r.p("vou_list").isEmpty() ? "[]" : r.p("vou_list"), List.class);
            if (vou.isEmpty()) return fail("请上传图片或视频");
            o.afs.put(r.p("order_goods_id"), map("order_afs_id", r.st.newId(), "order_goods_id", r.p("order_goods_id"), "order_id", o.order_id,
                    "reason_id", r.p("reason_id"), "remark", r.p("remark"), "status", 1, "status_txt", "售后审核中", "type_id", r.p("type_id"),
                    "user_id", o.user_id, "vou_list", vou));
            return ok("提交成功", null);
        });
        // Tools/uploadImg is UserApi's.
        // An uploaded clip is kept with the VOD files and served back by the video API's vod/file.
        b.api("Tools/uploadVideo", r -> {
            String id = "upload_" + r.st.newId();
            if (r.files.get("file") != null) r.st.vodFiles.put(id, r.files.get("file"));
            return ok(map("video_path", "upload/" + id + ".mp4", "video_url", "http://" + Backend.VIDEO_HOST + Backend.VIDEO_PREFIX + "vod/file?id=" + id,
                    "cover_img_path", "upload/" + id + "_cover.png", "cover_img_url", img(id + "_cover"), "img_url", img(id + "_cover"), "isVideoUI", true));
        });
    }

    static Map<String, Object> truckReview(State st, String orderId) {
        for (Map<String, Object> rv : st.truckReviews) if (orderId.equals(rv.get("order_id"))) return rv;
        return null;
    }

    static Map<String, Object> truckInfo(State st, JsonObject t) {
        int sum = 0, count = 0;
        for (Map<String, Object> rv : st.truckReviews) {
            if (String.valueOf(rv.get("truck_id")).equals(s(t, "truck_id"))) {
                sum += (Integer) rv.get("star");
                count++;
            }
        }
        int star = count == 0 ? 5 : Math.round(sum / (float) count);
        return map("truck_id", n(t, "truck_id"), "driver_name", s(t, "driver_name"), "driver_mobile", s(t, "driver_mobile"),
                "driver_pic", img(s(t, "driver_pic")), "truck_number", s(t, "truck_number"), "province", "", "truck_type", s(t, "truck_type"),
                "load_weight", s(t, "load_weight"), "driver_star", star, "driver_score", String.valueOf(star), "review_count", count,
                "state", "Running", "gps_update_time", time(System.currentTimeMillis() / 1000));
    }

    /** Review tag groups, one per star (1..5) as the dialogs index them; tag ids are type, star and place. */
    static List<Object> tags(State st, String type) {
        List<Object> out = new ArrayList<>();
        int star = 0;
        for (JsonElement e : arrOf(st.obj("order_review_tags"), type)) {
            star++;
            List<Object> list = new ArrayList<>();
            int i = 0;
            for (JsonElement t : arrOf(e.getAsJsonObject(), "tags")) {
                list.add(map("tag_id", type.charAt(0) + "" + star + (++i), "tag_content", t.getAsString(), "group_id", String.valueOf(star), "type", type));
            }
            out.add(map("star", String.valueOf(star), "star_desc", s(e.getAsJsonObject(), "star_desc"), "tag_list", list));
        }
        return out;
    }

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> tagList(State st, String type) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Object group : tags(st, type)) out.addAll((List<Map<String, Object>>) ((Map<String, Object>) group).get("tag_list"));
        return out;
    }

    static List<Object> labels(State st, String key) {
        List<Object> out = new ArrayList<>();
        int i = 0;
        for (JsonElement e : arrOf(st.obj("order_afs"), key)) out.add(map("isChecked", false, "id", String.valueOf(++i), "val", e.getAsString()));
        return out;
    }

    /** Great-circle metres between two points (haversine). */
    static double metres(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    // ---- payment ----

    static void registerPayment(Backend b) {
        b.api("orders/ordersPaymentList", r -> {
            State.Order o = order(r);
            if (o == null) return fail("订单不存在");
            if (o.status != 1) return fail("该订单无需支付");
            double left = creditLeft(r.st, o.user_id);
            List<Object> ways = new ArrayList<>();
            String[][] names = {{"2", "支付宝"}, {"3", "微信支付"}, {"5", "通联支付宝"}, {"7", "大袋鼠信用"}, {"8", "邮储银行"},
                    {"9", "农业银行"}, {"10", "建设银行"}, {"11", "银联支付"}, {"4", "线下转账"}};
            JsonObject bank = r.st.obj("order_bank");
            for (String[] w : names) {
                Map<String, Object> m = map("pay_id", Integer.parseInt(w[0]), "pay_name", w[1], "pay_img", img("pay_" + w[0]), "pay_tips", "", "pay_describe", "");
                if (w[0].equals("4")) m.put("pay_describe_offline", List.of(List.of(map("title", "户名", "value", s(bank, "account_name")),
                        map("title", "开户行", "value", s(bank, "bank_name")), map("title", "账号", "value", s(bank, "account_no")))));
                else m.put("pay_describe_offline", List.of());
                ways.add(m);
            }
            JsonObject way = r.st.obj("order_credit_way").getAsJsonObject(o.user_id);
            return ok(map("order_id", o.order_id, "order_amount", money(o.amount), "cash_tips", "", "payment_list", ways,
                    "xyyj_pay_info", way != null ? map("enabled", true, "pay_id", s(way, "pay_id"), "pay_name", s(way, "pay_name"), "pay_tips", "",
                            "balance", "以合作方审批为准", "settlement", "赊销")
                            : map("enabled", left > 0, "pay_id", "1", "pay_name", "信用支付", "pay_tips", "", "balance", money(left), "settlement", "月结"),
                    "order_list", List.of(map("support_credit", "1", "cash_pay_discount_amount", "0.00", "order_amount", money(o.amount),
                            "order_id", o.order_id, "order_sn", o.order_sn))));
        });
        b.api("orders/credit_pay", r -> {
            State.Order o = order(r);
            if (o == null) return fail("订单不存在");
            if (o.status != 1) return fail("该订单无需支付");
            double left = creditLeft(r.st, o.user_id);
            if (left < o.amount) return fail(String.format("信用额度不足，可用额度¥%.2f", left));
            o.status = 2;
            o.pay_name = "信用支付";
            o.paid_at = System.currentTimeMillis() / 1000;
            o.pay_time = time(o.paid_at);
            return ok("支付成功", map("pay_status", 1, "is_confirm", 1));
        });
        // Partner credit (LX, FD, DK factoring) is an outside service: its page is handed out, and it never confirms here.
        b.api("orders/lx_baoli_pay", r -> payInfo(r, "pay_url"));
        b.api("orders/fd_baoli_pay", r -> payInfo(r, "pay_url"));
        b.api("orders/dk_baoli_pay", r -> payInfo(r, "login_url"));
        // The XYB credit line (Ximu factoring) pays the order from its balance as a new loan, awaiting the lender's payout.
        b.api("orders/ximu_baoli_pay", r -> {
            State.Order o = unpaid(r);
            if (o == null) return fail("该订单无需支付");
            JsonObject x = CreditApi.xyb(r);
            if (x == null || !"APPLY_SUCCESS".equals(s(x, "status"))) return fail("您尚未开通信用月结，请联系业务员");
            double left = d(x, "balance_amount");
            if (left < o.amount) return fail(String.format("信用额度不足，可用额度¥%.2f", left));
            x.addProperty("balance_amount", money(left - o.amount));
            Map<String, Object> loan = map("order_id", o.order_id, "ximu_loan_no", "LN" + o.order_sn, "apply_days_ago", 0,
                    "apply_amount", money(o.amount), "status", "L0");
            x.getAsJsonArray("loans").add(Backend.GSON.toJsonTree(loan));
            o.status = 2;
            o.pay_name = "西木信用支付";
            o.paid_at = System.currentTimeMillis() / 1000;
            o.pay_time = time(o.paid_at);
            return ok("支付成功", map("pay_status", 1, "is_confirm", 1));
        });
        b.api("LXcredit/queryOrderIsConfirm", r -> ok(map("pay_group_id", r.p("pay_group_id"), "is_confirm", 0)));
        b.api("DKcredit/queryOrderPayStatus", r -> ok(map("transaction_no", r.p("transaction_no"), "pay_status", 0)));
        // Online ways: each gets the pay data built from the order; the payment itself answers unpaid.
        b.api("orders/ali_pay", r -> {
            State.Order o = unpaid(r);
            // The order string carries a fixed app_id and sign rather than one signed with a
            // merchant key, so the Alipay SDK cannot complete a real payment with it, unlike a
            // live backend, whose string Alipay accepts.
            return o == null ? fail("该订单无需支付") : ok(map("order_str", "app_id=standin&method=alipay.trade.app.pay&out_trade_no=" + o.order_sn
                    + "&total_amount=" + money(o.amount) + "&sign=standin"));
        });
        b.api("orders/weixin_pay", r -> {
            State.Order o = unpaid(r);
            // The prepay id and sign are built from the order number and fixed words here, not
            // obtained from WeChat Pay's order API and signed with the merchant key as WeChat Pay
            // requires, so the WeChat SDK cannot pay with them.
            return o == null ? fail("该订单无需支付") : ok(map("wx_appid", "YOUR_WX_APP_ID", "wx_partnerid", "standin", "wx_prepayid", "wx" + o.order_sn,
                    "wx_package", "Sign=WXPay", "wx_noncestr", o.order_id, "wx_timestamp", String.valueOf(System.currentTimeMillis() / 1000), "wx_sign", "standin"));
        });
        b.api("orders/allin_ali_pay", r -> payInfo(r, "payinfo"));
        // The Ximu (大袋鼠) credit app pays from its own loan: the stand-in answers the pre-apply its deep link carries.
        b.api("Ximucredit/prePayInfo", r -> {
            State.Order o = unpaid(r);
            if (o == null) return fail("该订单无需支付");
            State.Account a = r.needUser();
            return ok(map("phone", a.mobile_phone, "preApplyId", "XM" + o.order_sn, "preloginId", "XL" + a.user_id,
                    "credit_account", map("credit_account_id", a.user_id, "user_id", a.user_id, "cf_amount", money(o.amount), "status", 1)));
        });
        b.api("orders/abc_pay", r -> payInfo(r, "payment_url"));
        b.api("orders/ccb_pay", r -> payInfo(r, "url"));
        b.api("orders/union_pay", r -> payInfo(r, "tn"));
        b.api("orders/getOrderBankTransferInfo", r -> {
            State.Order o = order(r);
            if (o == null) return fail("订单不存在");
            JsonObject bank = r.st.obj("order_bank");
            return ok(map("order_bank_transfer_info", map("id", o.order_id, "order_id", o.order_id, "user_remark", o.transfer_remark,
                            "checker_remark", "", "status", o.transfer_status, "type", "",
                            "pay_img_list", o.transfer_status < 0 ? List.of() : List.of(img(o.transfer_img))),
                    "remark_tag", List.of("已转账", "对公转账", "个人转账"),
                    "bank_transfer_note", List.of(map("color", "#333333", "type", "text", "text", "户名：" + s(bank, "account_name") + "<br>"),
                            map("color", "#333333", "type", "text", "text", "开户行：" + s(bank, "bank_name") + "<br>"),
                            map("color", "#e53f42", "type", "text", "text", "账号：" + s(bank, "account_no") + "，金额¥" + money(o.amount)))));
        });
        b.api("Orders/commitOrderBankTransfer", r -> {
            State.Order o = unpaid(r);
            if (o == null) return fail("该订单无需支付");
            if (r.p("pay_img_path").isEmpty()) return fail("请上传转账凭证");
            o.transfer_status = 0;
            o.transfer_img = r.p("pay_img_path").split("\\|")[0].replaceAll("^.*/|\\.png$", "");
            o.transfer_remark = r.p("user_remark");
            return ok("提交成功，等待审核", null);
        });
    }

    static Map<String, Object> payInfo(Backend.Req r, String field) {
        State.Order o = unpaid(r);
        if (o == null) return fail("该订单无需支付");
        String way = r.path.substring(r.path.indexOf('/') + 1);
        String url = BASE_URL + "pay/" + way + "?order_id=" + o.order_id + "&amount=" + money(o.amount) + "&sign=" + o.order_sn;
        return ok(map(field, field.equals("tn") ? "tn" + o.order_sn : url, "token_id", "", "transaction_no", o.order_sn, "pay_group_id", o.order_sn));
    }

    // ---- helpers ----

    /** Loads this area's seed (accounts, cart lines, orders) into the state. */
    static void seed(State st) {
        for (JsonElement e : st.arr("order_accounts")) {
            State.Account a = Backend.GSON.fromJson(e, State.Account.class);
            st.accounts.putIfAbsent(a.user_id, a);
        }
        for (JsonObject c : list(st.arr("order_carts"))) {
            st.addCartItem(s(c, "user_id"), s(c, "goods_id"), s(c, "product_id"), n(c, "number"), d(c, "custom_val"));
        }
        for (JsonObject j : list(st.arr("order_seed_orders"))) {
            State.Order o = new State.Order();
            o.order_id = s(j, "order_id");
            o.order_sn = s(j, "order_sn");
            o.user_id = s(j, "user_id");
            o.store_id = "1";
            o.status = n(j, "status");
            o.add_time = j.get("add_time").getAsLong();
            o.truck_id = n(j, "truck_id");
            for (JsonObject g : list(arrOf(j, "goods"))) {
                State.CartItem c = new State.CartItem();
                c.rec_id = st.newId();
                c.goods_id = s(g, "goods_id");
                c.product_id = s(g, "product_id");
                c.number = n(g, "number");
                o.goods.add(c);
            }
            o.goods_amount = o.amount = total(st, o.goods, 1);
            Map<String, Object> addr = address(st, o.user_id, "");
            if (addr != null) {
                o.consignee = (String) addr.get("consignee");
                o.mobile = (String) addr.get("mobile");
                o.address = "" + addr.get("province_name") + addr.get("city_name") + addr.get("district_name") + addr.get("address");
            }
            o.shipping_name = "送货上门";
            if (o.status > 1) {
                o.pay_name = "现金支付";
                o.pay_time = time(o.add_time + 600);
            }
            if (o.truck_id > 0) shipped(st, o, o.add_time + 86400);
            st.orders(o.user_id).add(o);
        }
    }

    /** The goods rows as the cart and checkout read them: per goods one item_type 1 row, then its lines as item_type 2. */
    @SuppressWarnings("unchecked")
    static List<Object> goodsRows(List<Object> lines) {
        Map<Object, List<Object>> byGoods = new LinkedHashMap<>();
        for (Object o : lines) byGoods.computeIfAbsent(((Map<String, Object>) o).get("goods_id"), k -> new ArrayList<>()).add(o);
        List<Object> out = new ArrayList<>();
        for (List<Object> rows : byGoods.values()) {
            Map<String, Object> head = new LinkedHashMap<>((Map<String, Object>) rows.get(0));
            head.put("item_type", 1);
            out.add(head);
            for (Object row : rows) ((Map<String, Object>) row).put("item_type", 2);
            out.addAll(rows);
        }
        return out;
    }

    static State.CartItem cartItem(Backend.Req r) {
        for (State.CartItem c : r.st.cart(r.needUser().user_id)) if (c.rec_id.equals(r.p("rec_id"))) return c;
        return null;
    }

    static List<State.CartItem> chosen(Backend.Req r) {
        List<String> ids = List.of(r.p("rec_id").split(","));
        List<State.CartItem> out = new ArrayList<>();
        for (State.CartItem c : r.st.cart(r.needUser().user_id)) if (ids.contains(c.rec_id)) out.add(c);
        return out;
    }

    /** Goods total: cash (1) at shop_price, credit (2) at finance_price, each line priced for its length (ShopApi.price). */
    static double total(State st, List<State.CartItem> rows, int settlement) {
        double sum = 0;
        for (State.CartItem c : rows) {
            JsonObject g = st.goods(c.goods_id), p = st.product(g, c.product_id);
            sum += ShopApi.price(g, p, settlement == 2 ? "finance_price" : "shop_price", c.custom_val) * c.number;
        }
        return Math.round(sum * 100) / 100.0;
    }

    static double storeTotal(State st, String userId, String store) {
        List<State.CartItem> rows = new ArrayList<>();
        for (State.CartItem c : st.cart(userId)) if (s(st.goods(c.goods_id), "store_id").equals(store)) rows.add(c);
        return total(st, rows, 1);
    }

    /** The user's points, as the points screen (AccountApi) keeps them. */
    static int points(State st, String userId) {
        return (int) AccountApi.points(st, userId);
    }

    /** The credit the user's credit account (CreditApi) has left; orders paid on credit join its bills. */
    static double creditLeft(State st, String userId) {
        return CreditApi.creditLeft(st, userId);
    }

    static Map<String, Object> address(State st, String userId, String id) {
        for (Map<String, Object> a : st.addresses.getOrDefault(userId, List.of())) {
            if (id.isEmpty() ? "1".equals(String.valueOf(a.get("is_default"))) : id.equals(String.valueOf(a.get("address_id")))) return a;
        }
        return null;
    }

    static Map<String, Object> distribution(JsonObject d) {
        List<Object> days = new ArrayList<>();
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd"), show = new SimpleDateFormat("MM月dd日");
        for (int i = 1; i <= 3; i++) {
            Date date = new Date(System.currentTimeMillis() + i * 86400000L);
            days.add(map("date", day.format(date), "show_date", show.format(date), "hour_list", arrOf(d, "hours")));
        }
        return map("id", s(d, "id"), "name", s(d, "name"), "service_name", s(d, "service_name"), "money", d(d, "money"),
                "money_show", money(d(d, "money")), "money_desc", "", "shipping_day_list", days);
    }

    /** The user's own coupons that the coupon screen (AccountApi) files as unused, less those this run's orders hold. */
    static List<JsonObject> ownCoupons(State st, String userId) {
        long now = System.currentTimeMillis() / 1000;
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject uc : list(st.arr("user_coupons"))) {
            JsonObject c = st.find("coupons", "coupon_id", s(uc, "coupon_id"));
            if (c != null && s(uc, "user_id").equals(userId) && AccountApi.couponStatus(uc, c, now) == 1 && !out.contains(c)
                    && !st.set(st.couponsUsed, userId).contains(s(c, "coupon_id"))) out.add(c);
        }
        return out;
    }

    static Map<String, Object> coupon(JsonObject c) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy.MM.dd");
        String validity = f.format(new Date(c.get("use_start").getAsLong() * 1000)) + "-" + f.format(new Date(c.get("use_end").getAsLong() * 1000));
        return map("coupon_id", s(c, "coupon_id"), "coupon_name", s(c, "coupon_name"), "coupon_type_desc", "满减券",
                "discount_amount", s(c, "discount_amount"), "min_goods_amount", s(c, "min_goods_amount"),
                "validity_date", validity, "validity_date_desc", validity, "coupon_num", 1);
    }

    static State.Order order(Backend.Req r) {
        for (State.Order o : r.st.orders(r.needUser().user_id)) {
            if (o.order_id.equals(r.p("order_id"))) {
                advance(r.st, o);
                return o;
            }
        }
        return null;
    }

    static State.Order unpaid(Backend.Req r) {
        State.Order o = order(r);
        return o == null || o.status != 1 ? null : o;
    }

    /** The backend ships a paid order SHIP_AFTER_S seconds after payment, with the seed's first truck. */
    static void advance(State st, State.Order o) {
        if (o.status == 2 && o.paid_at > 0 && System.currentTimeMillis() / 1000 - o.paid_at >= SHIP_AFTER_S) {
            o.status = 3;
            o.truck_id = n(st.arr("order_trucks").get(0).getAsJsonObject(), "truck_id");
            shipped(st, o, System.currentTimeMillis() / 1000);
        }
    }

    /** The logistics message the buyer gets when an order ships. */
    static void shipped(State st, State.Order o, long when) {
        State.Msg m = new State.Msg();
        m.msg_id = st.newId();
        m.msg_title = "订单已发货";
        m.summary = "您的订单" + o.order_sn + "已发货，司机" + s(truck(st, o.truck_id), "driver_name") + "正在配送";
        m.order_id = o.order_id;
        m.msg_time = when;
        st.shippingMsgs.computeIfAbsent(o.user_id, k -> new ArrayList<>()).add(m);
    }

    static String time(long unix) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        f.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        return f.format(new Date(unix * 1000));
    }

    static String statusTxt(State.Order o) {
        return o.status == 1 && o.transfer_status == 0 ? "转账审核中" : STATUS_TXT[o.status];
    }

    static Map<String, Object> listBean(State st, State.Order o) {
        List<Object> goods = new ArrayList<>();
        for (State.CartItem c : o.goods) {
            JsonObject g = st.goods(c.goods_id), p = st.product(g, c.product_id);
            goods.add(map("goods_name", s(g, "goods_name"), "goods_thumb", img(s(g, "goods_img")), "goods_attr", st.attrTexts(g, p),
                    "goods_price", ShopApi.price(g, p, o.settlement_type == 2 ? "finance_price" : "shop_price", c.custom_val), "goods_number", c.number));
        }
        return map("order_id", o.order_id, "order_sn", o.order_sn, "status", o.status, "status_txt", statusTxt(o),
                "order_amount", o.amount, "is_comment", o.reviewed ? 1 : 0, "order_goods", goods);
    }

    static Map<String, Object> detail(State st, State.Order o) {
        List<Object> goods = new ArrayList<>();
        for (State.CartItem c : o.goods) {
            JsonObject g = st.goods(c.goods_id), p = st.product(g, c.product_id);
            Map<String, Object> afs = o.afs.get(c.rec_id);
            goods.add(map("order_goods_id", c.rec_id, "goods_id", c.goods_id, "goods_name", s(g, "goods_name"),
                    "goods_thumb", img(s(g, "goods_img")), "brand_name", s(st.find("brands", "brand_id", s(g, "brand_id")), "brand_name"),
                    "goods_unit", s(g, "goods_unit"), "goods_attr", st.attrTexts(g, p),
                    "goods_price", ShopApi.price(g, p, o.settlement_type == 2 ? "finance_price" : "shop_price", c.custom_val), "goods_number", c.number,
                    "residue_num", o.status == 3 ? c.number : 0, "cancel_num", 0,
                    "afs_status", afs != null ? afs.get("status") : o.status == 3 || o.status == 4 ? -1 : -2,
                    "afs_status_txt", afs != null ? afs.get("status_txt") : "申请售后"));
        }
        JsonObject truck = o.truck_id > 0 ? truck(st, o.truck_id) : null;
        Map<String, Object> m = map("order_sn", o.order_sn, "status", o.status, "status_txt", statusTxt(o),
                "settlement_type", o.settlement_type == 2 ? "信用支付" : "现金支付", "add_time", time(o.add_time), "order_remark", o.message,
                "pay_name", o.pay_name, "pay_time", o.pay_time, "shipping_name", o.shipping_name, "expect_shipping_time", o.expect_shipping_time,
                "consignee", o.consignee, "mobile", o.mobile, "address", o.address, "goods_amount", money(o.goods_amount),
                "shipping_fee", money(o.shipping_fee), "order_amount", money(o.amount), "bonus", money(o.bonus),
                "integral_money", money(o.integral_money), "pay_discount_amount", "0.00", "is_comment", o.reviewed ? 1 : 0, "order_goods", goods);
        if (truck != null) {
            m.put("delivery_info", map("truck_id", o.truck_id, "deliverer", s(truck, "driver_name"), "deliverer_pic", img(s(truck, "driver_pic"))));
            if (o.status == 3) m.put("tips_info", map("full_text", "司机" + s(truck, "driver_name") + "正在配送，电话 " + s(truck, "driver_mobile"),
                    "params", map("mobile", s(truck, "driver_mobile"))));
        }
        return m;
    }

    static JsonObject truck(State st, int id) {
        for (JsonElement e : st.arr("order_trucks")) if (n(e.getAsJsonObject(), "truck_id") == id) return e.getAsJsonObject();
        return null;
    }
}
