// Stand-in for the Aliyun push SDK (an outside server): registering and binding succeed at once, with a device id kept on this device.
package com.alibaba.sdk.android.push.noonesdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;

import java.util.UUID;

public class PushServiceFactory {
    private static Context appContext;
    private static CloudPushService service;

    public static void init(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static CloudPushService getCloudPushService() {
        if (service == null) service = new LocalPushService();
        return service;
    }

    /** Pushes never arrive (no push server); the calls the app makes answer success on the main thread. */
    private static class LocalPushService implements CloudPushService {
        private String deviceId;

        @Override
        public void register(Context context, CommonCallback callback) {
            if (appContext == null) init(context);
            SharedPreferences prefs = appContext.getSharedPreferences("aliyun_push_stand_in", Context.MODE_PRIVATE);
            deviceId = prefs.getString("device_id", null);
            if (deviceId == null) {
                deviceId = UUID.randomUUID().toString().replace("-", "");
                prefs.edit().putString("device_id", deviceId).apply();
            }
            succeed(callback, "success");
        }

        @Override
        public String getDeviceId() {
            return deviceId;
        }

        @Override
        public void bindAccount(String account, CommonCallback callback) {
            succeed(callback, "success");
        }

        private static void succeed(final CommonCallback callback, final String response) {
            if (callback == null) return;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(response);
                }
            });
        }
    }
}
