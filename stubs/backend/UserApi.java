// Stand-in for the app's backend: app version/config and APK download, the user/* endpoints (SMS, login, one-tap and WeChat/QQ login, register, passwords, certification, inviter, profile) and Tools/uploadImg.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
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
        // The download is a short UTF-8 text naming the version code, not an APK (a ZIP archive),
        // so Android cannot install the file the app fetches.
        b.api("download/lovebuildingmaterials.apk", r ->
                ("stand-in APK of version " + n(r.st.obj("version"), "version_code")).getBytes(StandardCharsets.UTF_8));
        b.api("user/sendLoginSmsCode", r -> {
            String m = r.p("mobile");
            if (!isMobile(m)) return fail("请输入正确的手机号");
            if (r.st.accountByMobile(m) == null) return envelope("1002", "该手机号尚未注册", null);
            r.st.sendSms(m, "login");
            return ok("验证码已发送", map("is_new_mobile", false, "mobile", m));
        });
        b.api("user/send_reg_verifycode", r -> {
            String m = r.p("mobile");
            if (!isMobile(m)) return fail("请输入正确的手机号");
            if (r.st.accountByMobile(m) != null) return fail("该手机号已注册，请直接登录");
            r.st.sendSms(m, "reg");
            return ok("验证码已发送", map("is_new_mobile", true, "mobile", m));
        });
        b.api("user/send_union_bind_verifycode", r -> {
            String m = r.p("mobile");
            if (!isMobile(m)) return fail("请输入正确的手机号");
            r.st.sendSms(m, "bind");
            return ok("验证码已发送", map("is_new_mobile", r.st.accountByMobile(m) == null, "mobile", m));
        });
        b.api("user/send_user_verifycode", r -> {
            State.Account a = r.st.accountByName(r.p("user_name"));
            if (a == null) return fail("该账号不存在");
            r.st.sendSms(a.mobile_phone, "find");
            return ok("验证码已发送", map("is_new_mobile", false, "mobile", a.mobile_phone));
        });
        b.api("user/send_verifycode", r -> {
            if (!r.p("mobile").equals(r.needUser().mobile_phone)) return fail("请输入本账号绑定的手机号");
            r.st.sendSms(r.p("mobile"), "verify");
            return ok("验证码已发送", null);
        });
        // type 2: registering, 5: binding WeChat/QQ, none: recovering the password; the code stays usable for the next step
        b.api("user/check_user_verifycode", r -> {
            String purpose = "2".equals(r.p("type")) ? "reg" : "5".equals(r.p("type")) ? "bind" : "find";
            return r.st.smsMatches(r.p("mobile"), purpose, r.p("code")) ? ok("验证成功", null) : fail("验证码错误");
        });
        b.api("user/reset_password", r -> {
            State.Account u = r.user(), a = r.st.accountByMobile(r.p("mobile"));
            String pwd = r.p("new_pwd");
            if (a == null || u != null && u != a) return fail("手机号与账号不符");
            if (pwd.length() < 6 || pwd.length() > 20) return fail("密码长度为6-20位");
            if (!r.st.useSms(a.mobile_phone, u == null ? "find" : "verify", r.p("code"))) return fail("验证码错误");
            a.password = pwd;
            r.st.sessions.values().removeIf(a.user_id::equals);
            return ok("密码修改成功", null);
        });
        b.api("user/userSmsLogin", r -> {
            String m = r.p("mobile");
            State.Account a = r.st.accountByMobile(m);
            if (a == null) return fail("该手机号尚未注册");
            if (!r.st.useSms(m, "login", r.p("code"))) return fail("验证码错误");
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
            String refused = refusedRegistration(r);
            if (refused != null) return fail(refused);
            if (!r.st.useSms(m, "reg", r.p("smscode"))) return fail("验证码错误");
            return login(r, newAccount(r, m), "注册成功");
        });
        b.api("user/flashLogin", r -> {
            String m = flashMobile(r.p("flash_token"));
            if (m == null) return fail("一键登录失败，请使用其他方式登录");
            State.Account a = r.st.accountByMobile(m);
            if (a != null) return login(r, a, "登录成功");
            r.st.flashMobiles.add(m);
            return ok("请选择所在地区完成注册", map("login_mobile", m, "need_register", 1));
        });
        b.api("user/userFlashRegister", r -> {
            String m = r.p("mobile_phone");
            if (!r.st.flashMobiles.contains(m)) return fail("请先使用本机号码一键登录");
            if (r.st.accountByMobile(m) != null) return fail("该手机号已注册，请直接登录");
            if (r.st.regionPath(r.p("adcode")).isEmpty()) return fail("请选择所在地区");
            r.st.flashMobiles.remove(m);
            return login(r, newAccount(r, m), "注册成功");
        });
        b.api("user/unionLogin", r -> {
            String type = r.p("union_type"), id = r.p("union_id");
            if (!type.matches("[12]") || id.isEmpty()) return fail("授权信息错误，请重新登录");
            State.Account a = byUnion(r, type, id);
            return a == null ? envelope("404", "该账号尚未绑定手机号", null) : login(r, a, "登录成功");
        });
        // BindActivity binds a registered mobile; RegisteAddressActivity (with adcode) registers a new one and binds it
        b.api("user/unionBind", r -> {
            String m = r.p("mobile"), type = r.p("union_type"), id = r.p("union_id");
            if (!type.matches("[12]") || id.isEmpty()) return fail("授权信息错误，请重新登录");
            if (!isMobile(m)) return fail("请输入正确的手机号");
            if (byUnion(r, type, id) != null) return fail("该账号已绑定手机号，请直接登录");
            State.Account a = r.st.accountByMobile(m);
            if (a != null && !("1".equals(type) ? a.union_wx : a.union_qq).isEmpty()) {
                return fail("该手机号已绑定其他" + ("1".equals(type) ? "微信" : "QQ") + "账号");
            }
            String refused = a == null ? refusedRegistration(r) : null;
            if (refused != null) return fail(refused);
            if (!r.st.useSms(m, "bind", r.p("code"))) return fail("验证码错误");
            if (a == null) a = newAccount(r, m);
            if ("1".equals(type)) a.union_wx = id;
            else a.union_qq = id;
            return login(r, a, "绑定成功");
        });
        b.api("user/bind_inviter", r -> {
            State.Account a = r.needUser(), inviter = r.st.accountByInviteCode(r.p("invite_code"));
            if (!a.inviter.isEmpty()) return fail("已绑定邀请人");
            if (inviter == null) return fail("邀请码不存在");
            if (inviter == a) return fail("不能绑定自己的邀请码");
            a.inviter = showName(inviter);
            return ok("绑定成功", map("inviter", a.inviter));
        });
        b.api("user/userCertify", r -> {
            State.Account a = r.needUser();
            int type = r.i("user_type", 0);
            if (a.certify_status == 2) return fail("账号已认证");
            if (type == 2 && (r.p("face_card").isEmpty() || r.p("back_card").isEmpty())) return fail("请上传身份证照片");
            if ((type == 1 || type == 3) && (r.p("company_name").isEmpty() || r.p("zhizhao").isEmpty())) {
                return fail("请填写公司名称并上传营业执照");
            }
            if (type < 1 || type > 3) return fail("认证类型错误");
            if (r.p("contacts_name").isEmpty()) return fail("请填写联系人姓名");
            a.user_type = type;
            a.certify_status = 1;
            a.contacts_name = r.p("contacts_name");
            a.company_name = type == 2 ? "" : r.p("company_name");
            a.zhizhao = type == 2 ? "" : r.p("zhizhao");
            a.face_card = type == 2 ? r.p("face_card") : "";
            a.back_card = type == 2 ? r.p("back_card") : "";
            return ok("提交成功", map("certify_tips", "认证资料已提交，我们将在1-3个工作日内完成审核"));
        });
        b.api("Tools/uploadImg", r -> {
            r.needUser();
            byte[] file = r.files.get("file");
            if (file == null || file.length == 0) return fail("请选择图片");
            String url = r.b.keepImage(file);
            return ok("上传成功", map("img_path", url.substring(Backend.BASE_URL.length()), "img_url", url));
        });
        b.api("user/getRegionList", r -> {
            JsonArray regions = r.st.arr("regions").deepCopy();
            if (!"1".equals(r.p("is_all"))) {
                for (JsonElement e : regions) e.getAsJsonObject().remove("child");
            }
            return ok(map("region_list", regions));
        });
        // The agreement pages the agreement, login, register and settings screens open, plain pages as index/zpzz.
        b.api("index/show_buyer_contract", r -> new Backend.Page("用户协议", "<p>使用爱建材即表示您同意按本协议购买建材、支付货款并收货。</p>"));
        b.api("index/privacy", r -> new Backend.Page("隐私政策", "<p>我们仅为下单、配送和账户服务收集您的手机号、地址和位置信息。</p>"));
        b.api("user/getUserInfo", r -> ok(userInfo(r, r.needUser(), r.p("sess_key"))));
        b.api("user/getUserOrderNum", r -> {
            int unpay = 0, unshipping = 0, unconfirm = 0, unevaluate = 0;
            for (State.Order o : r.st.orders(r.needUser().user_id)) {
                OrderApi.advance(r.st, o);
                if (o.status == 1) unpay++;
                else if (o.status == 2) unshipping++;
                else if (o.status == 3) unconfirm++;
                else if (o.status == 4 && !o.reviewed) unevaluate++;
            }
            return ok(map("unpay_order_num", unpay, "unshipping_order_num", unshipping,
                    "unconfirm_order_num", unconfirm, "unevaluate_order_num", unevaluate));
        });
    }

    /** The region or invite code that a new account can't have, as the message to answer; null when both are fine. */
    static String refusedRegistration(Backend.Req r) {
        if (r.st.regionPath(r.p("adcode")).isEmpty()) return "请选择所在地区";
        if (!r.p("invite_code").isEmpty() && r.st.accountByInviteCode(r.p("invite_code")) == null) return "邀请码不存在";
        return null;
    }

    static State.Account newAccount(Backend.Req r, String m) {
        State.Account inviter = r.p("invite_code").isEmpty() ? null : r.st.accountByInviteCode(r.p("invite_code"));
        State.Account a = new State.Account();
        a.user_id = r.st.newId();
        a.user_name = "jc" + m;
        a.mobile_phone = m;
        a.adcode = r.p("adcode");
        a.invite_code = "U" + a.user_id;
        a.inviter = inviter == null ? "" : showName(inviter);
        a.user_rank_name = "普通会员";
        r.st.accounts.put(a.user_id, a);
        return a;
    }

    static State.Account byUnion(Backend.Req r, String type, String id) {
        for (State.Account a : r.st.accounts.values()) if (id.equals("1".equals(type) ? a.union_wx : a.union_qq)) return a;
        return null;
    }

    /** The number a one-tap token stands for: the Shanyan stand-in writes it as "SY" + Base64, Shanyan's server would answer it. */
    static String flashMobile(String token) {
        try {
            String m = token.startsWith("SY") ? new String(Base64.getDecoder().decode(token.substring(2)), StandardCharsets.UTF_8) : "";
            return isMobile(m) ? m : null;
        } catch (IllegalArgumentException e) {
            return null;
        }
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
                "mobile_phone", a.mobile_phone, "manage_mobile_phone",
                a.manage_mobile_phone.isEmpty() ? s(r.st.obj("config"), "service_phone") : a.manage_mobile_phone,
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
