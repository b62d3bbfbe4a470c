// Stand-in for the QQ open SDK (a sign-in service): login answers the QQ account named by the system property qq.openid,
// as the SDK's JSON (openid, access_token); unset, QQ is not available and login answers onError. Share always answers onError.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
    /** The SDK's code for "QQ is not installed / not supported". */
    public static final int ERROR_QQ_NOT_AVAILABLE = -6;

    private Tencent() {
    }

    public static void setIsPermissionGranted(boolean granted, String model) {
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public boolean isSessionValid() {
        return false;
    }

    public int login(Activity activity, String scope, final IUiListener listener) {
        final String openid = System.getProperty("qq.openid");
        if (openid == null || openid.isEmpty()) {
            unavailable(listener);
            return -1;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    listener.onComplete(new JSONObject().put("ret", 0).put("openid", openid)
                            .put("access_token", Integer.toHexString(openid.hashCode())).put("expires_in", 7776000));
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        });
        return 0;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        unavailable(listener);
    }

    /** No QQ screen was opened, so no result belongs to QQ. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    private static void unavailable(final IUiListener listener) {
        if (listener == null) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onError(new UiError(ERROR_QQ_NOT_AVAILABLE, "QQ不可用", "QQ is not installed on this device"));
            }
        });
    }
}
