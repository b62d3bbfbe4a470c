/*
 * Wraps an AMap location client that takes one high-accuracy fix per start, with caching off and a
 * 30 s network timeout. getLocation records an EventBus tag and starts the client. On success the
 * listener logs the fix, saves its string to SharedPreferences under "SP_LOCATION", posts the
 * AMapLocation under the tag if one is set, and stops the client; errors are only logged.
 * getLocationData reads the saved string back and parses it into AmapLocationBean with Gson, so a
 * fix must have succeeded once before it returns data.
 */
package com.evrotec.lovebuildingmaterials.managers;

import android.content.Context;
import android.location.LocationManager;
import android.text.TextUtils;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.google.gson.Gson;
import com.evrotec.lovebuildingmaterials.base.BaseApplication;
import com.evrotec.lovebuildingmaterials.utils.LogUtils;
import com.evrotec.lovebuildingmaterials.utils.SharedPreferencesUtil;

import org.simple.eventbus.EventBus;

//高德定位单例类
public class AmapManager {
    /**
     * Filled lazily by getInstance with a client bound to the application context.
     */
    public static AmapManager amapManager;
    public AMapLocationClient mLocationClient = null;
    // 高德定位参数
    public AMapLocationClientOption mLocationOption = null;
    private Context context;
    /**
     * Tag for the EventBus post; each getLocation call overwrites it, so a pending fix is posted
     * under the latest tag.
     */
    private String eventMsgType;

    /**
     * Field initializers run before this body, so mLocationListener is already built when it is
     * registered below.
     */
    public AmapManager(final Context context) {
        this.context = context;
        //初始化定位
        mLocationClient = new AMapLocationClient(context);
        //初始化定位参数
        mLocationOption = new AMapLocationClientOption();
        //设置定位模式为Hight_Accuracy高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // One fix per startLocation, so each fresh position needs another getLocation call.
        mLocationOption.setOnceLocation(true);//设置是否只定位一次,默认为false
        mLocationOption.setHttpTimeOut(30000);//设置网络请求超时时间
        //关闭定位缓存机制，每次都返回新的定位结果
        mLocationOption.setLocationCacheEnable(false);
        //给定位客户端设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
        //设置定位监听
        mLocationClient.setLocationListener(mLocationListener);
    }

    //定位监听
    private AMapLocationListener mLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation location) {
            if (null != location) {
                // Error code 0 means success; only then is the fix saved, posted and the client
                // stopped.
                if (location.getErrorCode() == 0) {   //解析定位结果
                    LogUtils.d("amap", location.toStr());
                    //当定位成功时把数据保存到手机
                    SharedPreferencesUtil.saveData(context, "SP_LOCATION", location.toStr());
                    if (!TextUtils.isEmpty(eventMsgType))
                        EventBus.getDefault().post(location, eventMsgType);

                    mLocationClient.stopLocation(); //关闭定位
                } else {
                    // On failure nothing is saved or posted, so subscribers hear nothing and the
                    // last saved fix stays in place.
                    LogUtils.e("AmapError", "location ErrCode:"
                            + location.getErrorCode() + ", errInfo:"
                            + location.getErrorInfo() + ", detail:" + location.getLocationDetail());
                }
            }
        }
    };

    public static AmapManager getInstance() {
        // Double-checked locking: the outer check skips the lock once the instance exists, and the
        // inner one stops two threads that both passed the outer check from each building a
        // client.
        if (amapManager == null) {
            synchronized (AmapManager.class) {
                if (amapManager == null) {
                    // 单例模式的context使用BaseApplication的就可以了
                    amapManager = new AmapManager(BaseApplication.mContext);
                }
            }
        }
        return amapManager;
    }

    /**
     * The tag is stored before starting because the listener reads it when the result arrives;
     * null or empty means the fix is only saved.
     */
    public void getLocation(String eventMsgType) {
        this.eventMsgType = eventMsgType;
        mLocationClient.startLocation();
    }

    public boolean isGpsEnabled(Context context) {
        LocationManager lm = ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
        // Checks the GPS provider only, so a null service or disabled GPS gives false even if
        // network location could work.
        return lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    //把地图SDK获取到的位置数据从SharedPreferences中提取出来
    public static AmapLocationBean getLocationData() {
        // 这里context使用的是单例下BaseApplication的context
        String locationString = SharedPreferencesUtil.getData(BaseApplication.mContext, "SP_LOCATION", "").toString();
        AmapLocationBean amapLocationBean;
        // With nothing saved yet the default empty string comes back, so this returns null and
        // callers must check for it.
        if (!locationString.isEmpty()) {
            amapLocationBean = new Gson().fromJson(locationString, AmapLocationBean.class);
        } else
            amapLocationBean = null;

        return amapLocationBean;
    }
}
