// Stand-in for the Shanyan one-tap login SDK (a sign-in service): carrier one-tap login is not available here, so every call answers a failure and the app's normal login runs.
package com.chuanglan.shanyan_sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.chuanglan.shanyan_sdk.listener.GetPhoneInfoListener;
import com.chuanglan.shanyan_sdk.listener.InitListener;
import com.chuanglan.shanyan_sdk.listener.OneKeyLoginListener;
import com.chuanglan.shanyan_sdk.listener.OpenLoginAuthListener;
import com.chuanglan.shanyan_sdk.tool.ShanYanUIConfig;

public class OneKeyLoginManager {
    /** The SDK's general failure code (1022 is its init/prefetch success, 1000 its login success). */
    private static final int FAILED = 1023;
    private static final String UNAVAILABLE = "{\"innerCode\":-1,\"innerDesc\":\"一键登录不可用：无运营商网络\"}";
    private static final OneKeyLoginManager INSTANCE = new OneKeyLoginManager();

    public static OneKeyLoginManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String appId, final InitListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.getInitStatus(FAILED, UNAVAILABLE);
            }
        });
    }

    public void getPhoneInfo(final GetPhoneInfoListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.getPhoneInfoStatus(FAILED, UNAVAILABLE);
            }
        });
    }

    public void setAuthThemeConfig(ShanYanUIConfig portrait, ShanYanUIConfig landscape) {
    }

    public void openLoginAuth(boolean isFinish, final OpenLoginAuthListener openListener, OneKeyLoginListener loginListener) {
        post(new Runnable() {
            @Override
            public void run() {
                openListener.getOpenLoginAuthStatus(FAILED, UNAVAILABLE);
            }
        });
    }

    public void setLoadingVisibility(boolean visible) {
    }

    private static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }
}
