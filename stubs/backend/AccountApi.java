// Stand-in for the app's backend: addresses, coupons, points, invoices, dealer, messages and scan endpoints.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static backend.Backend.BASE_URL;
import static backend.Backend.fail;
import static backend.Backend.img;
import static backend.Backend.map;
import static backend.Backend.ok;
import static backend.State.arrOf;
import static backend.State.d;
import static backend.State.n;
import static backend.State.s;
import static backend.State.time;

/** Seed keys: address_types, addresses, user_coupons (+ coupons), points, invoice_titles, invoice_orders, dealer_sales, qr_codes, messages. */
final class AccountApi {
    private AccountApi() {
    }

    static void register(Backend b) {
        seedState(b.state);
        // ---- delivery addresses (State.addresses: UserAddressData maps, the default first) ----
        b.api("user/userAdderssList", r -> {
            List<Map<String, Object>> list = addresses(r.st, r.needUser().user_id);
            return ok(map("user_address_count", list.size(), "user_address_list", list));
        });
        b.api("Address/getAddressTypeList", r -> ok(map("type_list", r.st.arr("address_types"))));
        b.api("user/addUserAdderssV2", r -> saveAddress(r, null));
        b.api("user/editUserAdderssV2", r -> {
            Map<String, Object> a = address(r.st, r.needUser().user_id, r.p("address_id"));
            return a == null ? fail("地址不存在") : saveAddress(r, a);
        });
        b.api("user/deleteUserAddress", r -> {
            Map<String, Object> a = address(r.st, r.needUser().user_id, r.p("address_id"));
            if (a == null) return fail("地址不存在");
            List<Map<String, Object>> list = addresses(r.st, r.needUser().user_id);
            list.remove(a);
            // A deleted default hands the mark on to the first address left.
            if ((int) a.get("is_default") == 1 && !list.isEmpty()) list.get(0).put("is_default", 1);
            return ok("删除成功", null);
        });
        // ---- coupons: status 1 unused, 2 used, 3 expired; the same coupon grouped with its count ----
        b.api("user/getUserCouponGroupList", r -> {
            State.Account u = r.needUser();
            int status = r.i("status", 1);
            long now = System.currentTimeMillis() / 1000;
            Map<String, Map<String, Object>> groups = new LinkedHashMap<>();
            for (JsonElement e : r.st.arr("user_coupons")) {
                JsonObject uc = e.getAsJsonObject();
                JsonObject c = r.st.find("coupons", "coupon_id", s(uc, "coupon_id"));
                if (!s(uc, "user_id").equals(u.user_id) || c == null) continue;
                int st = couponStatus(uc, c, now);
                if (st != status) continue;
                Map<String, Object> g = groups.get(s(c, "coupon_id"));
                if (g != null) {
                    g.put("coupon_num", (int) g.get("coupon_num") + 1);
                    continue;
                }
                long end = c.get("use_end").getAsLong();
                groups.put(s(c, "coupon_id"), map("coupon_id", s(c, "coupon_id"), "coupon_name", s(c, "coupon_name"),
                        "coupon_type_desc", "满减券", "discount_amount", s(c, "discount_amount"),
                        "min_goods_amount", s(c, "min_goods_amount"),
                        "validity_date", day(c.get("use_start").getAsLong()) + "-" + day(end),
                        "validity_date_desc", st == 1 && end - now < 3 * 86400 ? "即将到期" : "", "coupon_num", 1));
            }
            List<Object> all = new ArrayList<>(groups.values());
            return ok(map("user_pay_points", String.valueOf(points(r.st, u.user_id)), "coupon_count", all.size(),
                    "coupon_list", page(all, r.i("page", 1), r.i("limit", 20))));
        });
        // ---- points: the balance, its log and withdrawals to a bank account ----
        b.api("user/getUserPayPoints", r -> {
            State.Account u = r.needUser();
            List<Map<String, Object>> log = r.st.pointLogs.computeIfAbsent(u.user_id, k -> new ArrayList<>());
            long points = points(r.st, u.user_id);
            return ok(map("user_pay_points", String.valueOf(points), "log_count", log.size(),
                    "pay_points_withdrawal_money", String.format("%.2f", points / rate(r.st)),
                    "log_list", page(log, r.i("page", 1), r.i("limit", 20))));
        });
        b.api("user/getPayPointsWithdrawalList", r -> {
            List<Map<String, Object>> list = r.st.withdrawals.computeIfAbsent(r.needUser().user_id, k -> new ArrayList<>());
            return ok(map("withdrawal_num", String.valueOf(list.size()), "withdrawal_list",
                    page(list, r.i("page", 1), r.i("limit", 20))));
        });
        b.api("user/payPointsWithdrawal", r -> {
            State.Account u = r.needUser();
            double money;
            try {
                money = Double.parseDouble(r.p("withdrawal_money"));
            } catch (NumberFormatException e) {
                return fail("请输入正确的提现金额");
            }
            double min = d(r.st.obj("points"), "min_withdrawal"), balance = points(r.st, u.user_id) / rate(r.st);
            if (u.pay_point_to_cash != 1) return fail("您的积分暂不支持提现");
            if (money < min) return fail(String.format("单次提现金额不能低于¥%.2f", min));
            if (money > balance + 1e-9) return fail(String.format("超出可提现金额¥%.2f", balance));
            if (r.p("bank_name").isEmpty() || r.p("bank_account_number").isEmpty() || r.p("bank_account_name").isEmpty()) {
                return fail("请填写完整的银行账户信息");
            }
            long used = Math.round(money * rate(r.st)), now = System.currentTimeMillis() / 1000;
            r.st.points.put(u.user_id, points(r.st, u.user_id) - used);
            r.st.pointLogs.computeIfAbsent(u.user_id, k -> new ArrayList<>()).add(0,
                    map("pay_points", "-" + used, "change_desc", "积分提现", "change_time", time(now)));
            r.st.withdrawals.computeIfAbsent(u.user_id, k -> new ArrayList<>()).add(0, map("id", r.st.newId(),
                    "user_id", u.user_id, "add_date", time(now), "add_time", String.valueOf(now),
                    "deposit_money", String.format("%.2f", money), "bank_account_number", r.p("bank_account_number"),
                    "bank_account_name", r.p("bank_account_name"), "bank_name", r.p("bank_name"),
                    "status", 0, "status_txt", "审核中", "type", "1"));
            return ok("提现申请已提交", null);
        });
        // ---- VAT invoice qualification (State.invoices: one title a user) and invoice applications ----
        b.api("UserInvoice/userInvoiceTitle", r -> {
            List<Map<String, Object>> titles = r.st.invoices.computeIfAbsent(r.needUser().user_id, k -> new ArrayList<>());
            Map<String, Object> t = titles.isEmpty() ? map("invoice_title_id", 0, "status", -2, "tips", "") : titles.get(0);
            return ok(map("invoice_title_info", t, "can_modify", 1,
                    "confirm_msg", "请确认增票资质信息与营业执照及开户许可证一致，提交后将用于开具增值税专用发票"));
        });
        // The stand-in reviews a saved qualification at once (status 1: passed).
        b.api("UserInvoice/saveUserInvoiceTitle", r -> {
            for (String k : new String[]{"company_name", "tax_id", "reg_address", "reg_tel", "bank_name", "bank_number"}) {
                if (r.p(k).isEmpty()) return fail("请填写完整的增票资质信息");
            }
            List<Map<String, Object>> titles = r.st.invoices.computeIfAbsent(r.needUser().user_id, k -> new ArrayList<>());
            titles.clear();
            titles.add(map("invoice_title_id", Integer.parseInt(r.st.newId()), "status", 1, "company_name", r.p("company_name"),
                    "tax_id", r.p("tax_id"), "reg_address", r.p("reg_address"), "reg_tel", r.p("reg_tel"),
                    "bank_name", r.p("bank_name"), "bank_number", r.p("bank_number"), "tips", "增票资质已审核通过"));
            return ok("提交成功", null);
        });
        b.api("UserInvoice/invoiceList", r -> {
            List<Map<String, Object>> list = r.st.invoiceApplies.computeIfAbsent(r.needUser().user_id, k -> new ArrayList<>());
            return ok(map("invoice_count", list.size(), "invoice_list", page(list, r.i("page", 1), r.i("limit", 20))));
        });
        b.api("UserInvoice/invoiceApply", r -> {
            State.Account u = r.needUser();
            List<Map<String, Object>> titles = r.st.invoices.computeIfAbsent(u.user_id, k -> new ArrayList<>());
            if (titles.isEmpty() || !Integer.valueOf(1).equals(titles.get(0).get("status"))) return fail("增票资质未审核通过");
            double amount;
            try {
                amount = Double.parseDouble(r.p("invoice_amount"));
            } catch (NumberFormatException e) {
                return fail("请输入正确的开票金额");
            }
            double left = invoiceable(r.st, u.user_id);
            if (amount <= 0) return fail("请输入正确的开票金额");
            if (amount > left + 1e-9) return fail(String.format("开票金额超出可开票订单金额¥%.2f", left));
            Map<String, Object> t = titles.get(0);
            r.st.invoiceApplies.computeIfAbsent(u.user_id, k -> new ArrayList<>()).add(0, map("invoice_id", r.st.newId(),
                    "user_id", u.user_id, "add_time", time(System.currentTimeMillis() / 1000), "state", 0, "state_txt", "审核中",
                    "can_cancel", true, "invoice_amount", String.format("%.2f", amount), "invoice_type", "增值税专用发票",
                    "company_name", t.get("company_name"), "tax_num", t.get("tax_id"),
                    "company_register_address", t.get("reg_address"), "company_register_phone", t.get("reg_tel"),
                    "company_register_bank", t.get("bank_name"), "company_register_bank_no", t.get("bank_number"),
                    "receive_name", r.p("receive_name"), "receive_phone", r.p("receive_phone"),
                    "receive_address", r.p("receive_address"), "remark", r.p("remark"), "checker_remark", ""));
            return ok("申请已提交", null);
        });
        b.api("UserInvoice/cancelInvoiceApply", r -> {
            for (Map<String, Object> a : r.st.invoiceApplies.computeIfAbsent(r.needUser().user_id, k -> new ArrayList<>())) {
                if (!a.get("invoice_id").equals(r.p("invoice_id"))) continue;
                if (!Boolean.TRUE.equals(a.get("can_cancel"))) return fail("该申请已不能取消");
                a.put("state", -2);
                a.put("state_txt", "已取消");
                a.put("can_cancel", false);
                return ok("已取消开票申请", null);
            }
            return fail("开票申请不存在");
        });
        // ---- dealer rebates and sales ranking ----
        b.api("RebatesSales/getSalesInfo", r -> {
            State.Account u = r.needUser();
            JsonObject sales = r.st.find("dealer_sales", "user_id", u.user_id);
            if (u.is_dealers != 1 || sales == null) return fail("您还不是经销商");
            return ok(map("proprietary", sales.get("proprietary"), "proprietary_list", sales.get("proprietary_list"),
                    "agent", sales.get("agent"), "agent_list", sales.get("agent_list")));
        });
        // ---- messages: 1 system, 2 activity (seed "messages"), 3 logistics (State.shippingMsgs) ----
        b.api("Msg/getMsgList", r -> {
            State.Account u = r.needUser();
            String type = r.p("msg_type");
            List<Map<String, Object>> list = new ArrayList<>();
            if (type.equals("3")) {
                for (State.Msg m : r.st.shippingMsgs.getOrDefault(u.user_id, List.of())) {
                    list.add(map("msg_id", m.msg_id, "msg_type", "3", "msg_title", m.msg_title, "summary", m.summary,
                            "order_id", m.order_id, "user_id", u.user_id, "msg_date_time", time(m.msg_time), "msg_time", m.msg_time));
                }
            } else {
                for (JsonElement e : r.st.arr("messages")) {
                    if (s(e.getAsJsonObject(), "msg_type").equals(type)) list.add(message(e.getAsJsonObject()));
                }
            }
            list.sort((x, y) -> Long.compare((long) y.get("msg_time"), (long) x.get("msg_time")));
            return ok(map("msg_num", list.size(), "current_time", System.currentTimeMillis() / 1000,
                    "msg_list", page(list, r.i("page", 1), r.i("page_size", 20))));
        });
        // A notice of the home page (seed "notices"; also what a notice push names).
        b.api("Msg/getMsgInfo", r -> {
            JsonObject n = r.st.find("notices", "notice_id", r.p("notice_id"));
            return n == null ? fail("公告不存在") : ok(map("msg_info", map("notice_id", s(n, "notice_id"),
                    "msg_id", s(n, "notice_id"), "msg_type", "1", "msg_content_type", "1", "msg_title", s(n, "subject"),
                    "summary", s(n, "subject"), "msg_time", s(n, "notice_date"),
                    "msg_content_link", BASE_URL + "Msg/msgContent?notice_id=" + s(n, "notice_id"))));
        });
        // ---- scan: a traceability code of the seed is genuine; any other is not ----
        b.api("Factory/getCode", r -> {
            JsonObject c = r.st.find("qr_codes", "code", r.p("qrCode"));
            return ok(map("productionData", c != null ? c : map("is_original", 0, "add_time", "", "factory_name", "",
                    "pl_name", "", "pro_name", "", "pro_user", "", "supplier_name", "")));
        });
        // ---- plain web pages the app opens in PublicWebActivity / MessageDetailActivity ----
        b.api("Msg/msgContent", r -> {
            JsonObject n = r.st.find("notices", "notice_id", r.p("notice_id"));
            if (n != null) return new Backend.Page(s(n, "subject"), "<p>" + s(n, "notice_date") + "</p>");
            JsonObject m = r.st.find("messages", "msg_id", r.p("msg_id"));
            return m == null ? new Backend.Page("消息", "<p>消息不存在</p>")
                    : new Backend.Page(s(m, "msg_title"), "<p>" + time(m.get("msg_time").getAsLong()) + "</p><p>" + s(m, "summary") + "</p>");
        });
        b.api("user/getAffiliate", r -> {
            State.Account u = r.user();
            if (u == null) return new Backend.Page("我的分销", "<p>请先登录</p><button onclick=\"ajc_android.goLogin()\">登录</button>");
            StringBuilder invited = new StringBuilder();
            int count = 0;
            for (State.Account a : r.st.accounts.values()) {
                if (a.inviter.equals(UserApi.showName(u))) {
                    invited.append("<li>").append(UserApi.showName(a)).append("</li>");
                    count++;
                }
            }
            return new Backend.Page("我的分销", "<p>我的邀请码：" + u.invite_code + "</p><p>已邀请 " + count + " 位用户</p><ul>" + invited + "</ul>");
        });
        b.api("index/dealers", r -> new Backend.Page("经销返点",
                "<p>成为经销商，按年度销量享受返点。</p><button onclick=\"ajc_android.goPhone('" + s(r.st.obj("config"), "service_phone")
                        + "')\">联系客服</button>"));
        b.api("index/payPointsWithdrawalRule", r -> new Backend.Page("积分提现规则",
                String.format("<p>%.0f 积分可提现 1 元，单次提现不低于 %.2f 元，提现申请审核后打款到您填写的银行账户。</p>",
                        rate(r.st), d(r.st.obj("points"), "min_withdrawal"))));
        b.api("index/zpzz", r -> new Backend.Page("增票资质确认书",
                "<p>本单位确认所填增票资质信息真实有效，并同意据此开具增值税专用发票。</p>"));
    }

    /** Seed entries of this area that the run changes go into State once, at the start. */
    private static void seedState(State st) {
        for (JsonElement e : st.arr("addresses")) {
            JsonObject o = e.getAsJsonObject();
            Map<String, Object> a = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> f : o.entrySet()) {
                if (!f.getKey().equals("user_id")) a.put(f.getKey(), f.getValue().getAsString());
            }
            a.put("address_type", n(o, "address_type"));
            a.put("is_default", n(o, "is_default"));
            fillRegion(st, a);
            st.addresses.computeIfAbsent(s(o, "user_id"), k -> new ArrayList<>()).add(a);
        }
        for (JsonElement e : arrOf(st.obj("points"), "accounts")) {
            JsonObject o = e.getAsJsonObject();
            long sum = 0;
            List<Map<String, Object>> log = st.pointLogs.computeIfAbsent(s(o, "user_id"), k -> new ArrayList<>());
            for (JsonElement l : arrOf(o, "log")) {
                JsonObject x = l.getAsJsonObject();
                sum += x.get("pay_points").getAsLong();
                log.add(map("pay_points", (x.get("pay_points").getAsLong() > 0 ? "+" : "") + s(x, "pay_points"),
                        "change_desc", s(x, "change_desc"), "change_time", time(x.get("change_time").getAsLong())));
            }
            st.points.put(s(o, "user_id"), sum);
        }
        for (JsonElement e : st.arr("invoice_titles")) {
            Map<String, Object> t = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> f : e.getAsJsonObject().entrySet()) t.put(f.getKey(), f.getValue().getAsString());
            t.put("invoice_title_id", Integer.parseInt(st.newId()));
            t.put("status", n(e.getAsJsonObject(), "status"));
            st.invoices.computeIfAbsent(s(e.getAsJsonObject(), "user_id"), k -> new ArrayList<>()).add(t);
        }
    }

    static List<Map<String, Object>> addresses(State st, String userId) {
        List<Map<String, Object>> list = st.addresses.computeIfAbsent(userId, k -> new ArrayList<>());
        list.sort((x, y) -> Integer.compare((int) y.get("is_default"), (int) x.get("is_default")));
        return list;
    }

    static Map<String, Object> address(State st, String userId, String addressId) {
        for (Map<String, Object> a : addresses(st, userId)) if (a.get("address_id").equals(addressId)) return a;
        return null;
    }

    /** Adds (a == null) or edits an address from the form; the checks a backend makes come back as code 0. */
    private static Object saveAddress(Backend.Req r, Map<String, Object> a) {
        String userId = r.needUser().user_id;
        JsonObject type = r.st.find("address_types", "type_id", r.p("address_type"));
        if (type == null) return fail("请选择地址类型");
        if (r.p("address_name").isEmpty()) return fail("请输入地址简称");
        if (r.p("consignee").isEmpty()) return fail("请输入收货人姓名");
        if (!UserApi.isMobile(r.p("mobile"))) return fail("请输入正确的手机号");
        if (r.st.regionPath(r.p("adcode")).size() < 3 || r.p("address").isEmpty()) return fail("请选择收货地址");
        if (a == null) {
            a = new LinkedHashMap<>();
            a.put("address_id", r.st.newId());
            addresses(r.st, userId).add(a);
        }
        for (String k : new String[]{"address_name", "consignee", "mobile", "adcode", "address", "address_number", "longitude", "latitude"}) {
            a.put(k, r.p(k));
        }
        a.put("address_type", n(type, "type_id"));
        a.put("address_type_name", s(type, "type_name"));
        a.put("is_default", r.i("is_default", 0) == 1 ? 1 : 0);
        if ((int) a.get("is_default") == 1) {
            for (Map<String, Object> o : addresses(r.st, userId)) if (o != a) o.put("is_default", 0);
        }
        fillRegion(r.st, a);
        addresses(r.st, userId); // re-sorts the list, the default first
        return ok("保存成功", map("address_info", a));
    }

    /** Province, city and district (names and codes) from the address's adcode, and its type name. */
    private static void fillRegion(State st, Map<String, Object> a) {
        List<String> names = st.regionPath((String) a.get("adcode"));
        String code = (String) a.get("adcode");
        a.put("province_name", names.size() > 0 ? names.get(0) : "");
        a.put("city_name", names.size() > 1 ? names.get(1) : "");
        a.put("district_name", names.size() > 2 ? names.get(2) : "");
        a.put("province", code.length() == 6 ? code.substring(0, 2) + "0000" : "");
        a.put("city", code.length() == 6 ? code.substring(0, 4) + "00" : "");
        a.put("district", code);
        a.putIfAbsent("address_type_name", s(st.find("address_types", "type_id", String.valueOf(a.get("address_type"))), "type_name"));
    }

    /** A user coupon (seed user_coupons) as the coupon screen files it: 1 unused, 2 used, 3 expired (use_end passed). */
    static int couponStatus(JsonObject uc, JsonObject c, long now) {
        return n(uc, "used_time") > 0 ? 2 : c.get("use_end").getAsLong() < now ? 3 : 1;
    }

    static long points(State st, String userId) {
        return st.points.getOrDefault(userId, 0L);
    }

    /** Points to one yuan. */
    static double rate(State st) {
        return d(st.obj("points"), "rate");
    }

    /** Paid order amounts (seed invoice_orders and this run's paid orders) less applications not cancelled or refused. */
    static double invoiceable(State st, String userId) {
        double sum = 0;
        for (JsonElement e : st.arr("invoice_orders")) {
            if (s(e.getAsJsonObject(), "user_id").equals(userId)) sum += d(e.getAsJsonObject(), "amount");
        }
        for (State.Order o : st.orders(userId)) if (o.status >= 2 && o.status <= 4) sum += o.amount;
        for (Map<String, Object> a : st.invoiceApplies.getOrDefault(userId, List.of())) {
            if ((int) a.get("state") >= 0) sum -= Double.parseDouble((String) a.get("invoice_amount"));
        }
        return sum;
    }

    /** MessageBean of both message classes, its content a page of this stand-in. */
    static Map<String, Object> message(JsonObject m) {
        long t = m.get("msg_time").getAsLong();
        return map("msg_id", s(m, "msg_id"), "notice_id", s(m, "msg_id"), "msg_type", s(m, "msg_type"),
                "msg_title", s(m, "msg_title"), "summary", s(m, "summary"), "msg_content_type", "1",
                "msg_content_link", BASE_URL + "Msg/msgContent?msg_id=" + s(m, "msg_id"),
                "msg_cover_img", m.has("cover_img") ? img(s(m, "cover_img")) : "", "order_id", "",
                "msg_date_time", time(t), "msg_time", t);
    }

    static <T> List<T> page(List<T> all, int page, int size) {
        int from = Math.max(0, (page - 1) * size), to = Math.min(all.size(), from + size);
        return from < to ? new ArrayList<>(all.subList(from, to)) : new ArrayList<>();
    }

    static String day(long sec) {
        return new SimpleDateFormat("yyyy.MM.dd").format(new Date(sec * 1000));
    }
}
