// Stand-in for the app's backend: credit account, bills, repayments and partner credit endpoints.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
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
import static backend.State.list;
import static backend.State.money;
import static backend.State.time;

/**
 * A credit account (seed credit.accounts) holds dispatches bought on credit and repayments; approved repayments pay
 * the oldest dispatches first, a dispatch is due credit_days after it, and repayments sent with a voucher wait for
 * review (status 0). XYB accounts (seed credit.xyb) move WAIT_CERT -> WAIT_APPLY (realNameCert) -> APPLY_VERIFYING
 * (doCreditApply); approval is the lender's. Times are unix seconds; seed entries count days_ago back from today.
 */
final class CreditApi {
    private static final long DAY = 86400;
    private static final String[] XYB_PROTOCOLS = {"XYB_SERVICE", "信用月结服务协议", "XYB_AUTH", "个人信息授权书"};
    private static final String[] APPLY_FIELDS = {"living_status", "living_province", "living_city", "living_address",
            "cust_marriage", "car_flag", "registered_capital", "registered_date", "bslcs_registered_date", "business_scope",
            "annual_income", "com_bpn", "com_bemail", "com_province", "com_city", "com_address", "f_ctpsn_name",
            "f_ctpsn_sex", "f_relationship", "f_ctpsn_phnbr", "f_ctpsn_province", "f_ctpsn_city", "f_ctpsn_address",
            "s_ctpsn_name", "s_ctpsn_sex", "s_relationship", "s_ctpsn_phnbr", "s_ctpsn_province", "s_ctpsn_city",
            "s_ctpsn_address", "card_name", "card_no", "card_bank_code", "card_bank_name", "card_phone", "business_place_img"};

    private CreditApi() {
    }

    static void register(Backend b) {
        b.api("UserReceivable/getUserAccountInfo", r -> {
            JsonObject acc = account(r);
            if (acc == null) {
                return ok(map("accountInfo", map("account_type", "cash", "cash_account_info", map("balance", "0.00",
                        "freeze_amount", "0.00", "prev_month_repayment_amount", "0.00", "curr_month_repayment_amount", "0.00"))));
            }
            double overdue = 0, will = 0;
            long willDue = 0, now = now();
            for (JsonObject dsp : dispatches(r.st, acc)) {
                double debt = d(dsp, "debt");
                if (debt <= 0) continue;
                if (due(acc, dsp) < now) {
                    overdue += debt;
                } else {
                    will += debt;
                    if (willDue == 0 || due(acc, dsp) < willDue) willDue = due(acc, dsp);
                }
            }
            double used = used(r.st, acc), limit = d(acc, "credit_limit");
            return ok(map("accountInfo", map("account_type", "credit", "credit_account_info", map(
                    "credit_account_state", true, "credit_limit", money(limit), "credit_limit_used", money(used),
                    "credit_limit_balance", money(limit - used), "credit_limit_overdue", money(overdue),
                    "credit_limit_will_overdue", money(will), "credit_limit_will_overdue_date", willDue == 0 ? "" : date(willDue)))));
        });
        // Credit-period logs: type 2 cash in (approved repayments), 3 expense (dispatches), newest first.
        b.api("user/getUserMoney", r -> {
            JsonObject acc = account(r);
            List<Object> logs = new ArrayList<>();
            if (acc != null) {
                List<JsonObject> entries = entries(r.st, acc);
                entries.sort(Comparator.comparingLong((JsonObject e) -> e.get("time").getAsLong()).reversed());
                for (JsonObject e : entries) {
                    boolean in = e.has("amount");
                    if (in != (r.i("type", 2) == 2)) continue;
                    logs.add(map("user_money", in ? "+" + money(d(e, "amount")) : "-" + money(dispatchAmount(r.st, e)),
                            "change_desc", in ? "还款入账" : "发货单 " + s(e, "dispatch_code") + " 收货",
                            "change_time", time(e.get("time").getAsLong())));
                }
            }
            int limit = r.i("limit", 20), from = Math.max(0, (r.i("page", 1) - 1) * limit);
            return ok(map("user_money_amount", acc == null ? "0" : money(d(acc, "credit_limit") - used(r.st, acc)),
                    "user_money_dead_line", s(acc, "dead_line"), "log_count", logs.size(),
                    "log_list", logs.subList(Math.min(from, logs.size()), Math.min(from + limit, logs.size()))));
        });
        b.api("UserReceivable/receivableInfo", r -> {
            JsonObject acc = account(r);
            if (acc == null) return fail("您还没有开通账期服务");
            double used = used(r.st, acc), prev = 0;
            long monthStart = monthStart(now(), 0);
            for (JsonObject dsp : dispatches(r.st, acc)) if (dsp.get("time").getAsLong() < monthStart) prev += d(dsp, "debt");
            return ok(map("balance", money(-used), "freeze_amount", "0.00", "prev_month_date", date(monthStart - DAY),
                    "prev_month_repayment_amount", money(prev), "curr_month_date", date(now()),
                    "curr_month_repayment_amount", money(used), "receivable_explain_url", BASE_URL + "credit/page?name=explain",
                    "frozen_amount_explain", "已提交待审核的还款凭证金额会暂时冻结",
                    "payment_voucher_txt", map("order_title", "支付待付款订单", "order_desc", "在线支付尚未付款的订单",
                            "bill_title", "上传还款凭证", "bill_desc", "线下转账后上传凭证，审核后入账")));
        });
        b.api("UserReceivable/monthBillList", r -> {
            JsonObject acc = account(r);
            if (acc == null) return fail("您还没有开通账期服务");
            List<JsonObject> entries = entries(r.st, acc);
            long begin = entries.isEmpty() ? now() : entries.get(0).get("time").getAsLong();
            long end = entries.isEmpty() ? now() : entries.get(entries.size() - 1).get("time").getAsLong();
            long from = monthStart(end, 0);
            String[] ym = r.p("bill_month").split("-");
            if (ym.length == 2) {
                Calendar c = Calendar.getInstance();
                c.clear();
                c.set(Integer.parseInt(ym[0]), Integer.parseInt(ym[1]) - 1, 1);
                from = c.getTimeInMillis() / 1000;
            }
            long to = monthStart(from, 1);
            double balance = 0, prev = 0, pay = 0, income = 0;
            List<Map<String, Object>> items = new ArrayList<>();
            for (JsonObject e : entries) {
                long t = e.get("time").getAsLong();
                boolean in = e.has("amount");
                double amount = in ? d(e, "amount") : -dispatchAmount(r.st, e);
                balance += amount;
                if (t < from) prev = balance;
                if (t < from || t >= to) continue;
                if (in) income += amount;
                else pay -= amount;
                if (!tagged(r, e)) continue;
                items.add(map("action_type", in ? 2 : 1, "action_type_icon", img(in ? "bill_repay" : "bill_dispatch"),
                        "title", in ? "还款" : "收货", "date", time(t), "dispatch_code", in ? "" : s(e, "dispatch_code"),
                        "app_code", "", "amount", money(amount), "action_desc", in ? "银行转账还款" : "",
                        "month_balance", money(balance), "dispatch_detail", in ? new ArrayList<>() : products(r.st, e)));
            }
            if ("desc".equals(r.p("time_sort"))) java.util.Collections.reverse(items);
            String month = new SimpleDateFormat("yyyy-M").format(new Date(from * 1000));
            return ok(map("bill_begin_time", begin, "bill_end_time", end, "month_pay_amount", money(pay),
                    "month_income_amount", money(income), "month_balance", money(balanceAt(entries, r.st, to)),
                    "prev_month_balance", money(prev), "receivable_list", items, "filter_tag_list", arrOf(r.st.obj("credit"), "tags"),
                    "receivable_month", new SimpleDateFormat("yyyy年M月").format(new Date(from * 1000)),
                    "export_file_name", "账单" + month + ".csv", "receivable_num", items.size(),
                    "export_to_excel", BASE_URL + "credit/export?month=" + month + "&tag_ids=" + r.p("tag_ids")
                            + "&time_sort=" + r.p("time_sort") + "&sess_key=" + r.p("sess_key")));
        });
        // The bill export the app opens in a browser: the month's entries as CSV text, filtered and sorted as the list.
        b.api("credit/export", r -> {
            JsonObject acc = account(r);
            StringBuilder csv = new StringBuilder("日期,发货单号,金额\n");
            if (acc != null) {
                List<JsonObject> entries = entries(r.st, acc);
                if ("desc".equals(r.p("time_sort"))) java.util.Collections.reverse(entries);
                for (JsonObject e : entries) {
                    String t = time(e.get("time").getAsLong());
                    if (!new SimpleDateFormat("yyyy-M").format(new Date(e.get("time").getAsLong() * 1000)).equals(r.p("month"))) continue;
                    if (!tagged(r, e)) continue;
                    csv.append(t).append(',').append(s(e, "dispatch_code")).append(',')
                            .append(e.has("amount") ? money(d(e, "amount")) : money(-dispatchAmount(r.st, e))).append('\n');
                }
            }
            return csv.toString();
        });
        b.api("UserReceivable/getDispatchDetail", r -> {
            JsonObject acc = account(r);
            for (JsonObject dsp : acc == null ? new ArrayList<JsonObject>() : dispatches(r.st, acc)) {
                if (!s(dsp, "dispatch_code").equals(r.p("dispatch_code"))) continue;
                return ok(map("dispatch_detail_list", products(r.st, dsp)));
            }
            return fail("发货单不存在");
        });
        // type 1: debts past their due date; type 2: debts not yet due.
        b.api("UserReceivable/getUserCreditDebtList", r -> {
            JsonObject acc = account(r);
            if (acc == null) return fail("您还没有开通账期服务");
            List<Object> out = new ArrayList<>();
            long now = now();
            for (JsonObject dsp : dispatches(r.st, acc)) {
                boolean over = due(acc, dsp) < now;
                if (d(dsp, "debt") <= 0 || over != "1".equals(r.p("type"))) continue;
                out.add(map("action_type_icon", img("bill_dispatch"), "title", "收货", "date", time(dsp.get("time").getAsLong()),
                        "dispatch_detail", products(r.st, dsp), "dispatch_code", s(dsp, "dispatch_code"),
                        "expire_days", (int) (Math.abs(due(acc, dsp) - now) / DAY), "amount", money(dispatchAmount(r.st, dsp)),
                        "debt_amount", money(d(dsp, "debt")), "overdue_date", date(due(acc, dsp)), "debt_state", over));
            }
            return ok(map("credit_debt_list", out));
        });
        b.api("UserReceivable/getBillBankTransferInfo", r -> {
            if (account(r) == null) return fail("您还没有开通账期服务");
            JsonObject bank = r.st.obj("credit").getAsJsonObject("bank");
            return ok(map("remark_tag", Arrays.asList("网银转账", "柜台转账"), "bank_transfer_note", Arrays.asList(
                    map("type", "text", "color", "", "text", "请将还款转账至以下账户，并上传转账凭证：\\n"),
                    map("type", "text", "color", "#e53f42", "text", "开户行：" + s(bank, "bank_name") + "\\n户名："
                            + s(bank, "account_name") + "\\n账号：" + s(bank, "account_no")))));
        });
        b.api("UserReceivable/commitBillBankTransfer", r -> {
            JsonObject acc = account(r);
            if (acc == null) return fail("您还没有开通账期服务");
            List<String> imgs = new ArrayList<>();
            for (String p : r.p("pay_img_path").split("\\|")) if (!p.isEmpty()) imgs.add(p);
            if (imgs.isEmpty()) return fail("请上传还款凭证");
            JsonObject rp = new JsonObject();
            rp.addProperty("id", r.st.newId());
            rp.addProperty("time", now());
            rp.addProperty("status", 0);
            rp.addProperty("user_remark", r.p("user_remark"));
            rp.add("imgs", Backend.GSON.toJsonTree(imgs));
            acc.getAsJsonArray("repayments").add(rp);
            return ok("凭证已提交，请等待审核", null);
        });
        b.api("UserReceivable/getRepaymentList", r -> {
            JsonObject acc = account(r);
            List<Object> out = new ArrayList<>();
            List<JsonObject> rps = acc == null ? new ArrayList<>() : list(acc.getAsJsonArray("repayments"));
            rps.sort(Comparator.comparingLong((JsonObject e) -> e.get("time").getAsLong()).reversed());
            for (JsonObject rp : rps) out.add(repayment(r, rp));
            int size = r.i("page_size", 20), from = Math.max(0, (r.i("page", 1) - 1) * size);
            return ok(map("repayment_num", out.size(),
                    "repayment_list", out.subList(Math.min(from, out.size()), Math.min(from + size, out.size()))));
        });
        b.api("UserReceivable/getRepaymentInfo", r -> {
            JsonObject acc = account(r);
            for (JsonObject rp : acc == null ? new ArrayList<JsonObject>() : list(acc.getAsJsonArray("repayments"))) {
                if (s(rp, "id").equals(r.p("id"))) return ok(map("order_bank_transfer_info", repayment(r, rp)));
            }
            return fail("还款记录不存在");
        });
        for (String partner : new String[]{"DK", "LX", "FD"}) {
            b.api(partner + "credit/getLoginUrl", r -> {
                State.Account a = r.needUser();
                String p = partner.toLowerCase();
                for (JsonElement e : arrOf(r.st.obj("credit").getAsJsonObject("partners"), a.user_id)) {
                    if (e.getAsString().equals(p)) {
                        return ok(map("login_url", BASE_URL + "credit/page?name=" + p + "&sess_key=" + r.p("sess_key")));
                    }
                }
                return fail(partner + "信用月结尚未开通，请联系业务员");
            });
        }
        // The plain pages behind the partner, agreement and explanation URLs.
        b.api("credit/page", r -> {
            State.Account a = r.user();
            return "<html><head><meta charset=\"utf-8\"><title>" + r.p("name") + "</title></head><body><h3>"
                    + r.p("name") + "</h3><p>" + (a == null ? "" : UserApi.showName(a)) + "</p></body></html>";
        });
        // Ximu (RongJin) credit line.
        b.api("Ximucredit/getCreditInfo", r -> {
            State.Account a = r.needUser();
            JsonObject x = r.st.obj("credit").getAsJsonObject("ximu").getAsJsonObject(a.user_id);
            return ok(map("phone", a.mobile_phone, "credit_account", map("credit_account_id", a.user_id, "user_id", a.user_id,
                    "status", n(x, "status"), "cf_amount", s(x, "cf_amount"), "cf_apply_no", s(x, "cf_apply_no"),
                    "introduction_img_url", img(x == null ? "ximu_intro" : s(x, "introduction_img_url")))));
        });
        b.api("Ximucredit/preLoginInfo", r -> {
            State.Account a = r.needUser();
            return ok(map("phone", a.mobile_phone, "preloginId", "PL" + a.user_id + r.st.newId()));
        });
        b.api("Ximucredit/uploadPicToXimu", r -> upload(r, "ximu_"));
        // XYB credit line.
        b.api("Ximucredit/getCreditInfoV2", r -> {
            JsonObject x = xyb(r);
            if (x == null) return fail("您尚未开通信用月结，请联系业务员");
            return ok(map("account_status", s(x, "status"), "total_amount", s(x, "total_amount"),
                    "balance_amount", s(x, "balance_amount")));
        });
        b.api("Ximucredit/getFetchSign", r -> {
            if (xyb(r) == null) return fail("您尚未开通信用月结，请联系业务员");
            List<Object> out = new ArrayList<>();
            for (int i = 0; i < XYB_PROTOCOLS.length; i += 2) out.add(protocol(XYB_PROTOCOLS[i], XYB_PROTOCOLS[i + 1]));
            return ok(out);
        });
        b.api("Ximucredit/doFetchSign", r -> {
            JsonObject x = xyb(r);
            if (x == null) return fail("您尚未开通信用月结，请联系业务员");
            List<String> codes = Arrays.asList(r.p("protocol_code").split(","));
            for (int i = 0; i < XYB_PROTOCOLS.length; i += 2) if (!codes.contains(XYB_PROTOCOLS[i])) return fail("请签署全部服务协议");
            x.addProperty("signed", true);
            return ok("签署成功", null);
        });
        b.api("Ximucredit/realNameCert", r -> {
            JsonObject x = xyb(r);
            if (x == null || !"WAIT_CERT".equals(s(x, "status"))) return fail("当前状态无需实名认证");
            if (!x.has("signed")) return fail("请先签署服务协议");
            JsonObject cert = new JsonObject();
            for (String k : new String[]{"company_name", "usci_code", "usci_picture_img", "id_name", "phone_number", "id_nbr",
                    "id_card_front_img", "id_card_back_img", "biopsy_picture_img"}) {
                if (r.p(k).isEmpty()) return fail("实名信息不完整");
                cert.addProperty(k, r.p(k));
            }
            if (r.p("id_nbr").length() != 18) return fail("身份证号格式错误");
            x.add("cert", cert);
            x.addProperty("status", "WAIT_APPLY");
            return ok(map("certify_tips", "实名认证成功"));
        });
        b.api("Ximucredit/getRealNameInfo", r -> {
            JsonObject x = xyb(r);
            JsonObject cert = x == null ? null : x.getAsJsonObject("cert");
            if (cert == null) return fail("尚未实名认证");
            Map<String, Object> info = map("user_id", r.needUser().user_id, "fclt_type", "2", "cert_result", "SUCCESS",
                    "cert_result_desc", "认证通过");
            for (String k : cert.keySet()) info.put(k, k.endsWith("_img") ? img(s(cert, k)) : s(cert, k));
            return ok(map("cert_info", info));
        });
        b.api("Ximucredit/getAJCProtocol", r -> ok(protocol("AJC_CREDIT", "爱建材授信服务协议")));
        b.api("Ximucredit/doAJCProtocolSign", r -> {
            JsonObject x = xyb(r);
            if (x == null || !"AJC_CREDIT".equals(r.p("protocol_code"))) return fail("协议签署失败");
            x.addProperty("ajc_signed", true);
            return ok("签署成功", null);
        });
        b.api("Ximucredit/getApplyInfoBaseOptions", r -> ok(map(
                "enterprise_property", options("1", "有限责任公司", "2", "个体工商户"),
                "enterprise_annual_income", options("1", "100万以下", "2", "100-500万", "3", "500万以上"),
                "living_status", options("1", "自有住房", "2", "租房"), "region_list", r.st.arr("regions"),
                "bank_list", options("ICBC", "工商银行", "CCB", "建设银行", "ABC", "农业银行"),
                "marriage", options("1", "未婚", "2", "已婚"), "f_relationship", options("1", "父母", "2", "配偶", "3", "子女"),
                "relationship", options("1", "朋友", "2", "同事"))));
        // use_data 1: the application on record (a refused one) fills the form again.
        b.api("Ximucredit/getCreditApplyInfo", r -> {
            JsonObject x = xyb(r);
            if (x == null || x.getAsJsonObject("cert") == null) return fail("请先完成实名认证");
            JsonObject cert = x.getAsJsonObject("cert"), apply = x.getAsJsonObject("apply");
            JsonObject info = apply == null ? new JsonObject() : apply.deepCopy();
            if (apply != null) info.addProperty("business_place_img_url", img(s(apply, "business_place_img")));
            return ok(map("company_name", s(cert, "company_name"), "usci_code", s(cert, "usci_code"),
                    "use_data", apply == null ? 0 : 1, "apply_info", info));
        });
        b.api("Ximucredit/doCreditApply", r -> {
            JsonObject x = xyb(r);
            if (x == null || !("WAIT_APPLY".equals(s(x, "status")) || "APPLY_FAILED".equals(s(x, "status")))) {
                return fail("当前状态不能申请授信");
            }
            if (!x.has("ajc_signed")) return fail("请先签署授信服务协议");
            JsonObject apply = new JsonObject();
            for (String k : APPLY_FIELDS) {
                if (r.p(k).isEmpty()) return fail("申请资料不完整");
                apply.addProperty(k, r.p(k));
            }
            for (String k : new String[]{"living_district", "com_district", "f_ctpsn_district", "s_ctpsn_district",
                    "license_plate_nbr", "spouse_name", "spouse_id_nbr", "spouse_phone_nbr"}) {
                apply.addProperty(k, r.p(k));
            }
            x.add("apply", apply);
            x.addProperty("status", "APPLY_VERIFYING");
            return ok("申请已提交，请等待审核", null);
        });
        b.api("Ximucredit/getLoanList", r -> {
            JsonObject x = xyb(r);
            if (x == null) return fail("您尚未开通信用月结，请联系业务员");
            List<Object> out = new ArrayList<>();
            for (JsonObject l : list(arrOf(x, "loans"))) {
                if (!r.p("status").isEmpty() && !r.p("status").equals(s(l, "status"))) continue;
                long t = now() - n(l, "apply_days_ago") * DAY;
                boolean repaying = l.has("repaying");
                out.add(map("order_id", s(l, "order_id"), "ximu_apply_no", "AP" + s(l, "ximu_loan_no"),
                        "ximu_loan_no", s(l, "ximu_loan_no"), "apply_date", date(t), "loan_date", date(t + DAY),
                        "due_date", date(t + 60 * DAY), "apply_amount", s(l, "apply_amount"), "status", s(l, "status"),
                        "status_name", repaying ? "还款审核中" : loanStatus(s(l, "status")),
                        "ttl_acr_amount", s(l, "apply_amount"), "rpmnt_status", repaying ? "1" : "0"));
            }
            return ok(page(r, out, "loan_list"));
        });
        b.api("Ximucredit/getRepaymentNote", r -> {
            JsonObject bank = r.st.obj("credit").getAsJsonObject("bank");
            return ok(map("node_list", Arrays.asList(map("type", "text", "color", "", "text", "请转账至以下账户后上传凭证：\\n"),
                    map("type", "text", "color", "#e53f42", "text", s(bank, "bank_name") + " " + s(bank, "account_no")))));
        });
        b.api("Ximucredit/doRepayment", r -> {
            JsonObject x = xyb(r);
            if (x == null) return fail("您尚未开通信用月结，请联系业务员");
            List<String> imgs = new ArrayList<>();
            for (String p : r.p("transfer_img").split("\\|")) if (!p.isEmpty()) imgs.add(p);
            if (imgs.isEmpty()) return fail("请上传转账凭证");
            Date transferred = new SimpleDateFormat("yyyy-M-d").parse(r.p("transfer_date"), new java.text.ParsePosition(0));
            if (transferred == null) return fail("请选择转账时间");
            List<JsonObject> chosen = new ArrayList<>();
            double total = 0;
            for (String no : r.p("ximu_loan_no_str").split("\\|")) {
                for (JsonObject l : list(arrOf(x, "loans"))) {
                    if (!no.isEmpty() && s(l, "ximu_loan_no").equals(no) && "L3".equals(s(l, "status")) && !l.has("repaying")) {
                        chosen.add(l);
                        total += d(l, "apply_amount");
                    }
                }
            }
            if (chosen.isEmpty()) return fail("请选择要还款的借据");
            for (JsonObject l : chosen) l.addProperty("repaying", true);
            JsonObject rp = new JsonObject();
            rp.addProperty("time", transferred.getTime() / 1000);
            rp.addProperty("repay_amount", money(total));
            rp.addProperty("status", "DEALING");
            rp.add("imgs", Backend.GSON.toJsonTree(imgs));
            x.getAsJsonArray("repayments").add(rp);
            return ok("还款凭证已提交", null);
        });
        b.api("Ximucredit/repaymentList", r -> {
            JsonObject x = xyb(r);
            if (x == null) return fail("您尚未开通信用月结，请联系业务员");
            List<JsonObject> rps = list(arrOf(x, "repayments"));
            rps.sort(Comparator.comparingLong((JsonObject e) -> e.get("time").getAsLong()).reversed());
            List<Object> out = new ArrayList<>();
            for (JsonObject rp : rps) {
                List<String> imgs = new ArrayList<>();
                for (JsonElement e : arrOf(rp, "imgs")) imgs.add(img(e.getAsString()));
                out.add(map("repay_date", time(rp.get("time").getAsLong()), "status", s(rp, "status"),
                        "repay_amount", s(rp, "repay_amount"), "status_txt", "DEALING".equals(s(rp, "status")) ? "处理中" : "已完成",
                        "transfer_voucher_list", imgs));
            }
            return ok(page(r, out, "repayment_list"));
        });
    }

    /** An uploaded image (multipart field "file") kept by the stand-in: img_path is its name, img_url where it is served. */
    static Map<String, Object> upload(Backend.Req r, String prefix) {
        r.needUser();
        byte[] f = r.files.get("file");
        if (f == null || f.length == 0) return fail("请选择图片");
        String name = prefix + r.st.newId();
        return ok(map("img_path", name, "img_url", r.b.keepImage(name, f), "isVideoUI", false));
    }

    private static JsonObject account(Backend.Req r) {
        return account(r.st, r.needUser().user_id);
    }

    /** The user's credit account (a copy of the seed's, kept per run), or null for a cash account. */
    private static JsonObject account(State st, String userId) {
        if (!st.credit.containsKey(userId)) {
            JsonObject seed = st.obj("credit").getAsJsonObject("accounts").getAsJsonObject(userId);
            if (seed == null) return null;
            JsonObject acc = seed.deepCopy();
            acc.addProperty("user_id", userId);
            for (JsonObject e : list(arrOf(acc, "dispatches"))) e.addProperty("time", now() - n(e, "days_ago") * DAY);
            for (JsonObject e : list(arrOf(acc, "repayments"))) {
                e.addProperty("time", now() - n(e, "days_ago") * DAY);
                e.addProperty("status", 2);
            }
            st.credit.put(userId, acc);
        }
        return st.credit.get(userId);
    }

    /** The credit the user has left (limit less what is owed), or -1 without a credit account; for paying orders on credit. */
    static double creditLeft(State st, String userId) {
        JsonObject acc = account(st, userId);
        return acc == null ? -1 : d(acc, "credit_limit") - used(st, acc);
    }

    static JsonObject xyb(Backend.Req r) {
        State.Account a = r.needUser();
        if (!r.st.xyb.containsKey(a.user_id)) {
            JsonObject seed = r.st.obj("credit").getAsJsonObject("xyb").getAsJsonObject(a.user_id);
            if (seed == null) return null;
            JsonObject x = seed.deepCopy();
            if (!x.has("repayments")) x.add("repayments", new JsonArray());
            for (JsonElement e : arrOf(x, "repayments")) {
                e.getAsJsonObject().addProperty("time", now() - n(e.getAsJsonObject(), "days_ago") * DAY);
            }
            r.st.xyb.put(a.user_id, x);
        }
        return r.st.xyb.get(a.user_id);
    }

    /** Dispatches and approved repayments (those carry "amount"), oldest first. */
    private static List<JsonObject> entries(State st, JsonObject acc) {
        List<JsonObject> out = allDispatches(st, acc);
        for (JsonObject rp : list(arrOf(acc, "repayments"))) if (n(rp, "status") == 2) out.add(rp);
        out.sort(Comparator.comparingLong(e -> e.get("time").getAsLong()));
        return out;
    }

    /** Whether a bill entry passes the bill list's tag filter (tag_ids: 1 dispatches, 2 repayments; none: all). */
    private static boolean tagged(Backend.Req r, JsonObject e) {
        return r.p("tag_ids").isEmpty() || Arrays.asList(r.p("tag_ids").split(",")).contains(e.has("amount") ? "2" : "1");
    }

    /** The seed's dispatches and the user's orders paid on credit (paid, shipped or received), each order one dispatch. */
    private static List<JsonObject> allDispatches(State st, JsonObject acc) {
        List<JsonObject> out = list(arrOf(acc, "dispatches"));
        for (State.Order o : st.orders(s(acc, "user_id"))) {
            if (o.status < 2 || o.status > 4 || !"信用支付".equals(o.pay_name)) continue;
            JsonObject dsp = new JsonObject();
            dsp.addProperty("dispatch_code", "FH" + o.order_sn);
            dsp.addProperty("time", o.add_time > 100000000000L ? o.add_time / 1000 : o.add_time);
            dsp.addProperty("total", o.amount);
            JsonArray products = new JsonArray();
            for (State.CartItem c : o.goods) {
                products.add(Backend.GSON.toJsonTree(map("goods_id", c.goods_id, "product_id", c.product_id, "num", c.number)));
            }
            dsp.add("products", products);
            out.add(dsp);
        }
        return out;
    }

    /** Dispatches oldest first, each with "debt": what approved repayments (paying the oldest first) leave of it. */
    private static List<JsonObject> dispatches(State st, JsonObject acc) {
        double paid = 0;
        for (JsonObject rp : list(arrOf(acc, "repayments"))) if (n(rp, "status") == 2) paid += d(rp, "amount");
        List<JsonObject> out = allDispatches(st, acc);
        out.sort(Comparator.comparingLong(e -> e.get("time").getAsLong()));
        for (JsonObject dsp : out) {
            double amount = dispatchAmount(st, dsp), cover = Math.min(amount, paid);
            paid -= cover;
            dsp.addProperty("debt", Math.round((amount - cover) * 100) / 100.0);
        }
        return out;
    }

    private static double used(State st, JsonObject acc) {
        double used = 0;
        for (JsonObject dsp : dispatches(st, acc)) used += d(dsp, "debt");
        return used;
    }

    private static double balanceAt(List<JsonObject> entries, State st, long before) {
        double balance = 0;
        for (JsonObject e : entries) {
            if (e.get("time").getAsLong() < before) balance += e.has("amount") ? d(e, "amount") : -dispatchAmount(st, e);
        }
        return balance;
    }

    private static long due(JsonObject acc, JsonObject dsp) {
        return dsp.get("time").getAsLong() + n(acc, "credit_days") * DAY;
    }

    private static double dispatchAmount(State st, JsonObject dsp) {
        if (dsp.has("total")) return d(dsp, "total");
        double sum = 0;
        for (JsonElement e : arrOf(dsp, "products")) {
            JsonObject p = e.getAsJsonObject();
            sum += d(st.product(st.goods(s(p, "goods_id")), s(p, "product_id")), "shop_price") * n(p, "num");
        }
        return sum;
    }

    private static List<Object> products(State st, JsonObject dsp) {
        List<Object> out = new ArrayList<>();
        for (JsonElement e : arrOf(dsp, "products")) {
            JsonObject p = e.getAsJsonObject(), g = st.goods(s(p, "goods_id")), pr = st.product(g, s(p, "product_id"));
            out.add(map("product_sn", s(pr, "product_id"), "product_name", s(g, "goods_name"),
                    "product_attr_name", String.join(" ", st.attrTexts(g, pr)), "dispatch_num", String.valueOf(n(p, "num")),
                    "product_price", s(pr, "shop_price"), "unit", s(g, "goods_unit")));
        }
        return out;
    }

    private static Map<String, Object> repayment(Backend.Req r, JsonObject rp) {
        List<String> imgs = new ArrayList<>();
        for (JsonElement e : arrOf(rp, "imgs")) imgs.add(img(e.getAsString()));
        int status = n(rp, "status");
        return map("id", s(rp, "id"), "order_id", "", "order_sn", "", "user_id", r.needUser().user_id,
                "bank_transfer_amount", rp.has("amount") ? money(d(rp, "amount")) : "", "type", "bill",
                "user_remark", s(rp, "user_remark"), "status", status, "status_txt", status == 2 ? "已入账" : "待审核",
                "checker_remark", status == 2 ? "已核实到账" : "", "add_date", time(rp.get("time").getAsLong()),
                "pay_img_list", imgs);
    }

    private static Map<String, Object> protocol(String code, String name) {
        return map("protocolCode", code, "protocolName", name, "urlHtml", BASE_URL + "credit/page?name=" + code);
    }

    private static List<Object> options(String... kv) {
        List<Object> out = new ArrayList<>();
        for (int i = 0; i < kv.length; i += 2) out.add(map("val", kv[i], "txt", kv[i + 1]));
        return out;
    }

    private static String loanStatus(String status) {
        return "L0".equals(status) ? "待放款" : "L3".equals(status) ? "待还款" : "L6".equals(status) ? "已结清" : status;
    }

    private static Map<String, Object> page(Backend.Req r, List<Object> all, String key) {
        int size = r.i("page_size", 20), from = Math.max(0, (r.i("page", 1) - 1) * size);
        return map("page_size", size, "total_num", all.size(), "totalPage", (all.size() + size - 1) / size,
                key, all.subList(Math.min(from, all.size()), Math.min(from + size, all.size())));
    }

    /** Start of the month `plus` months after the one holding t. */
    private static long monthStart(long t, int plus) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(t * 1000);
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.MONTH, plus);
        return c.getTimeInMillis() / 1000;
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static String date(long t) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(t * 1000));
    }

}
