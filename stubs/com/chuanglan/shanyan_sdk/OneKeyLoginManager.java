// Stand-in for the Shanyan one-tap login SDK (a sign-in service): the SIM's number is the system property shanyan.phone.
// Set, init and prefetch succeed and the login page answers at once as if the user tapped its login button, with a token
// that carries the number ("SY" + Base64), which the backend stand-in reads back as Shanyan's server would.
// Unset, one-tap login is not available: every call answers a failure and the app's normal login runs.
package com.chuanglan.shanyan_sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import com.chuanglan.shanyan_sdk.listener.GetPhoneInfoListener;
import com.chuanglan.shanyan_sdk.listener.InitListener;
import com.chuanglan.shanyan_sdk.listener.OneKeyLoginListener;
import com.chuanglan.shanyan_sdk.listener.OpenLoginAuthListener;
import com.chuanglan.shanyan_sdk.tool.ShanYanUIConfig;

public class OneKeyLoginManager {
    /** The SDK's general failure code (1022 is its init/prefetch success, 1000 its login success). */
    private static final int FAILED = 1023, READY = 1022, DONE = 1000;
    private static final String UNAVAILABLE = "{\"innerCode\":-1,\"innerDesc\":\"一键登录不可用：无运营商网络\"}";
    private static final OneKeyLoginManager INSTANCE = new OneKeyLoginManager();

    public static OneKeyLoginManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String appId, final InitListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                if (phone() == null) listener.getInitStatus(FAILED, UNAVAILABLE);
                else listener.getInitStatus(READY, "{\"innerDesc\":\"初始化成功\"}");
            }
        });
    }

    public void getPhoneInfo(final GetPhoneInfoListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                if (phone() == null) listener.getPhoneInfoStatus(FAILED, UNAVAILABLE);
                else listener.getPhoneInfoStatus(READY, "{\"innerDesc\":\"预取号成功\"}");
            }
        });
    }

    public void setAuthThemeConfig(ShanYanUIConfig portrait, ShanYanUIConfig landscape) {
    }

    public void openLoginAuth(boolean isFinish, final OpenLoginAuthListener openListener, final OneKeyLoginListener loginListener) {
        post(new Runnable() {
            @Override
            public void run() {
                String phone = phone();
                if (phone == null) {
                    openListener.getOpenLoginAuthStatus(FAILED, UNAVAILABLE);
                    return;
                }
                openListener.getOpenLoginAuthStatus(DONE, "{\"innerDesc\":\"拉起授权页成功\"}");
                String token = "SY" + Base64.getEncoder().encodeToString(phone.getBytes(StandardCharsets.UTF_8));
                loginListener.getOneKeyLoginStatus(DONE, "{\"token\":\"" + token + "\"}");
            }
        });
    }

    public void setLoadingVisibility(boolean visible) {
    }

    private static String phone() {
        String phone = System.getProperty("shanyan.phone");
        return phone == null || phone.isEmpty() ? null : phone;
    }

    private static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }
}
