// Stand-in for the app's backend: app version/config and the user/* endpoints (SMS, login, register, profile).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;

import static backend.Backend.envelope;
import static backend.Backend.fail;
import static backend.Backend.img;
import static backend.Backend.map;
import static backend.Backend.ok;
import static backend.State.n;
import static backend.State.s;

final class UserApi {
    private UserApi() {
    }

    static void register(Backend b) {
        b.api("index/android_version", r -> {
            JsonObject v = r.st.obj("version");
            return ok(map("version_code", n(v, "version_code"), "version_name", s(v, "version_name"),
                    "version_info", s(v, "version_info"), "download_url", s(v, "download_url")));
        });
        b.api("AppConfig/androidConfig", r -> {
            JsonObject c = r.st.obj("config");
            return ok(map("config", map("amap_near_poi_type", s(c, "amap_near_poi_type"),
                    "amap_search_poi_type", s(c, "amap_search_poi_type"), "dealers_url", s(c, "dealers_url"),
                    "banner_interval_time", n(c, "banner_interval_time"),
                    "ximu_apk_down_load_url", s(c, "ximu_apk_down_load_url"))));
        });
        b.api("user/ckeckSessKey", r -> {
            r.needUser();
            return ok("登录有效", null);
        });
        b.api("user/sendLoginSmsCode", r -> {
            String m = r.p("mobile");
            if (!isMobile(m)) return fail("请输入正确的手机号");
            if (r.st.accountByMobile(m) == null) return envelope("1002", "该手机号尚未注册", null);
            r.st.sendSms(m);
            return ok("验证码已发送", map("is_new_mobile", false, "mobile", m));
        });
        b.api("user/send_reg_verifycode", r -> {
            String m = r.p("mobile");
            if (!isMobile(m)) return fail("请输入正确的手机号");
            if (r.st.accountByMobile(m) != null) return fail("该手机号已注册，请直接登录");
            r.st.sendSms(m);
            return ok("验证码已发送", map("is_new_mobile", true, "mobile", m));
        });
        b.api("user/check_user_verifycode", r ->
                r.st.smsMatches(r.p("mobile"), r.p("code")) ? ok("验证成功", null) : fail("验证码错误"));
        b.api("user/userSmsLogin", r -> {
            String m = r.p("mobile");
            State.Account a = r.st.accountByMobile(m);
            if (a == null) return fail("该手机号尚未注册");
            if (!r.st.smsMatches(m, r.p("code"))) return fail("验证码错误");
            r.st.smsCodes.remove(m);
            return login(r, a, "登录成功");
        });
        b.api("user/userLogin", r -> {
            State.Account a = r.st.accountByName(r.p("user_name"));
            if (a == null || a.password.isEmpty() || !a.password.equals(r.p("password"))) return fail("账号或密码错误");
            return login(r, a, "登录成功");
        });
        b.api("user/userSimpleRegister", r -> {
            String m = r.p("mobile_phone");
            if (!isMobile(m)) return fail("请输入正确的手机号");
            if (r.st.accountByMobile(m) != null) return fail("该手机号已注册，请直接登录");
            if (!r.st.smsMatches(m, r.p("smscode"))) return fail("验证码错误");
            if (r.st.regionPath(r.p("adcode")).isEmpty()) return fail("请选择所在地区");
            State.Account inviter = null;
            if (!r.p("invite_code").isEmpty() && (inviter = r.st.accountByInviteCode(r.p("invite_code"))) == null) {
                return fail("邀请码不存在");
            }
            State.Account a = new State.Account();
            a.user_id = r.st.newId();
            a.user_name = "jc" + m;
            a.mobile_phone = m;
            a.adcode = r.p("adcode");
            a.invite_code = "U" + a.user_id;
            a.inviter = inviter == null ? "" : showName(inviter);
            a.user_rank_name = "普通会员";
            r.st.accounts.put(a.user_id, a);
            r.st.smsCodes.remove(m);
            return login(r, a, "注册成功");
        });
        b.api("user/getRegionList", r -> {
            JsonArray regions = r.st.arr("regions").deepCopy();
            if (!"1".equals(r.p("is_all"))) {
                for (JsonElement e : regions) e.getAsJsonObject().remove("child");
            }
            return ok(map("region_list", regions));
        });
        // The uploaded image (multipart field "file") is kept and served by the stand-in.
        b.api("Tools/uploadImg", r -> CreditApi.upload(r, "upload_"));
        b.api("user/getUserInfo", r -> ok(userInfo(r, r.needUser(), r.p("sess_key"))));
        b.api("user/getUserOrderNum", r -> {
            int unpay = 0, unshipping = 0, unconfirm = 0, unevaluate = 0;
            for (State.Order o : r.st.orders(r.needUser().user_id)) {
                if (o.status == 0) unpay++;
                else if (o.status == 1) unshipping++;
                else if (o.status == 2) unconfirm++;
                else if (o.status == 3 && !o.reviewed) unevaluate++;
            }
            return ok(map("unpay_order_num", unpay, "unshipping_order_num", unshipping,
                    "unconfirm_order_num", unconfirm, "unevaluate_order_num", unevaluate));
        });
    }

    static boolean isMobile(String m) {
        return m.matches("1\\d{10}");
    }

    static String showName(State.Account a) {
        if (!a.company_name.isEmpty()) return a.company_name;
        String m = a.mobile_phone;
        return m.length() == 11 ? m.substring(0, 3) + "****" + m.substring(7) : a.user_name;
    }

    /** LoginDetailData: a new session for the account and its UserInfo. */
    static Map<String, Object> login(Backend.Req r, State.Account a, String msg) {
        String sess = r.st.newSession(a);
        return ok(msg, map("login_info", userInfo(r, a, sess), "login_mobile", a.mobile_phone, "need_register", 0));
    }

    /** The app's UserInfo (the fields its screens read). */
    static Map<String, Object> userInfo(Backend.Req r, State.Account a, String sessKey) {
        List<String> region = r.st.regionPath(a.adcode);
        return map("user_id", a.user_id, "user_name", a.user_name, "session_key", sessKey,
                "mobile_phone", a.mobile_phone, "manage_mobile_phone", s(r.st.obj("config"), "service_phone"),
                "show_name", showName(a), "headimg", img("avatar_" + a.user_id),
                "user_type", a.user_type, "certify_status", a.certify_status,
                "company_name", a.company_name, "contacts_name", a.contacts_name,
                "zhizhao", img(a.zhizhao), "face_card", img(a.face_card), "back_card", img(a.back_card),
                "is_dealers", a.is_dealers, "inviter", a.inviter, "invite_code", a.invite_code,
                "user_rank_name", a.user_rank_name, "star", a.star, "pay_point_to_cash", a.pay_point_to_cash,
                "adcode", a.adcode, "city_name", region.size() > 1 ? region.get(1) : "",
                "support_ximu_credit", a.support_ximu_credit, "support_ximu_baoli", a.support_ximu_baoli,
                "support_dk_baoli", a.support_dk_baoli, "support_lx_baoli", a.support_lx_baoli, "support_fd_baoli", a.support_fd_baoli);
    }
}
