// Stand-in for the AMap location SDK (a device): each startLocation() reports one fix read from the setting amap.location.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * The fix comes from the system property {@code amap.location}:
 * "lat,lng,city,address[,province,district,adcode]". Unset, it is a spot in Hangzhou's Xihu district.
 */
public class AMapLocationClient {
    public static final String SETTING = "amap.location";
    static final String DEFAULT = "30.2775,120.1380,杭州市,浙江省杭州市西湖区文三路,浙江省,西湖区,330106";

    private final Handler main = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private boolean started;
    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            if (started && listener != null) {
                listener.onLocationChanged(AMapLocation.fromSetting(System.getProperty(SETTING, DEFAULT)));
            }
        }
    };

    public AMapLocationClient(Context context) {
    }

    public void setLocationOption(AMapLocationClientOption option) {
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void startLocation() {
        started = true;
        main.removeCallbacks(report);
        main.post(report);
    }

    public void stopLocation() {
        started = false;
        main.removeCallbacks(report);
    }
}
