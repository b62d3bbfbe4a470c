/*
 * Reports analytics events through MobclickAgent from activity screens, and builds a
 * device-identity JSON string. Most event methods send one event ID with a fixed label. The
 * map-based ones attach key/value attributes and a value of 1 through onEventValue. uMengApp reads
 * the shared timestamp BaseApplication.umengStartTime, so it reports only after something else has
 * set that field. getDeviceInfo calls getMac, which chooses a NetworkInterface scan or WifiManager
 * by API level. Both the telephony read and the WifiManager read are gated by checkPermission.
 */
package com.evrotec.lovebuildingmaterials.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.evrotec.lovebuildingmaterials.base.BaseActivity;
import com.evrotec.lovebuildingmaterials.base.BaseApplication;
import com.evrotec.lovebuildingmaterials.data.ProductDetailInfo;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * Umeng 事件统计
 */
public class UmengEventUtils {

    /**
     * Sends a fixed event ID with a fixed label, counting one occurrence each time it is called;
     * the other label-only methods below follow the same shape with their own IDs.
     */
    public static void productDetailLinkGoods(BaseActivity context){
        MobclickAgent.onEvent(context, "productDetailLinkGoodsClick", "商品详情_为您推荐_点击");
    }

    public static void productDetailLinkCat(BaseActivity context){
        MobclickAgent.onEvent(context, "productDetailLinkCatClick", "商品详情_热门搭配_点击");
    }

    public static void uMengProductDetail(BaseActivity context){
        MobclickAgent.onEvent(context, "productDetail", "商品详情_查看");
    }

    public static void uHomePage(BaseActivity context){
        MobclickAgent.onEvent(context, "homeFragmentOpen", "首页_打开次数");
    }

    public static void uHomeProductClcik(BaseActivity context){
        MobclickAgent.onEvent(context, "homeProductClick", "首页_商品点击次数");
    }

    /**
     * The type goes into an attribute map, and the value 1 is passed, so each call counts one
     * event under that type. A null type is still put into the HashMap as a null value.
     */
    public static void uHomeAreaClcik(BaseActivity context,String type){
        Map<String, String> map = new HashMap<>();
        map.put("type",type);
        MobclickAgent.onEventValue(context, "homeAreaClcik", map,1);
    }

    public static void uOtherCategoryClcik(BaseActivity context){
        MobclickAgent.onEvent(context, "ctherCategoryClcik", "其它分类点击次数");
    }

    public static void uProductDetailOtherCategoryClcik(BaseActivity context){
        MobclickAgent.onEvent(context, "ProductDetailOtherCategoryClcik", "商品详情其它分类点击次数");
    }

    public static void uProductClickFromShopcar(BaseActivity context){
        MobclickAgent.onEvent(context, "productClickFromShopcar", "商品点击次数_from购物车");
    }

    /**
     * Category name and ID travel together as attributes. uSecondCategory builds the same map
     * under a different event ID, so the two category levels are counted separately.
     */
    public static void uFirstCategory(BaseActivity context, String category_name, String category_id){
        Map<String, String> map = new HashMap<>();
        map.put("category_name",category_name);
        map.put("category_id",category_id);
        MobclickAgent.onEventValue(context, "firstCategory", map,1);
    }

    public static void uSecondCategory(BaseActivity context, String category_name, String category_id){
        Map<String, String> map = new HashMap<>();
        map.put("category_name",category_name);
        map.put("category_id",category_id);
        MobclickAgent.onEventValue(context, "secondCategory", map,1);
    }

    public static void uBrandClick(BaseActivity context){
        MobclickAgent.onEvent(context, "brandClick", "品牌厂商_点击");
    }

    public static void uMineClick(BaseActivity context, String type){
        Map<String, String> map = new HashMap<>();
        map.put("type",type);
        MobclickAgent.onEventValue(context, "personCenterClick", map,1);
    }

    /**
     * Sends nothing when either the info or its base-info block is null, so a partly loaded detail
     * produces no report instead of an exception.
     */
    public static void productClick(BaseActivity context, ProductDetailInfo info){
        if (info!=null&&info.getGoods_base_info()!=null){
            Map<String, String> map = new HashMap<>();
            map.put("goods_id",info.getGoods_base_info().getGoods_id());
            map.put("goods_name",info.getGoods_base_info().getGoods_name());
            MobclickAgent.onEventValue(context, "productClick", map,1);
        }
    }


    public static void uMengApp(Context context) {
        // Zero means no start time has been recorded, so no duration event is sent.
        if (BaseApplication.umengStartTime == 0) {
            return;
        }
        // Elapsed milliseconds since the stored start; for example, a start 90,000 ms ago gives
        // 90000. The int cast keeps only the low 32 bits, so spans longer than about 24.8 days
        // wrap around.
        int duration = (int) (System.currentTimeMillis() - BaseApplication.umengStartTime);
        Map<String, String> map = new HashMap<>();
        map.put("type","andriod_浏览时长");
        // The duration is passed as the event's numeric value rather than as a map attribute.
        MobclickAgent.onEventValue(context, "glanceDuration", map,duration);

    }

    /**
     * Builds {"mac": ..., "device_id": ...}. device_id tries the telephony ID, then the MAC, then
     * ANDROID_ID, moving on only while the current value is empty. Any exception but a refused
     * telephony ID returns null instead of JSON.
     */
    public static String getDeviceInfo(Context context) {
        try {
            JSONObject json = new JSONObject();
            TelephonyManager tm = (TelephonyManager)
                    context.getSystemService(Context.TELEPHONY_SERVICE);
            String device_id = null;

            // The telephony ID is requested only when READ_PHONE_STATE is granted, so without that
            // permission device_id stays null and the MAC fallback applies.
            String permission = "android.permission.READ_PHONE_STATE";
            if (checkPermission(context, permission)) {
                try {
                    device_id = tm.getDeviceId();
                } catch (SecurityException e) {
                    device_id = null;
                }
            }
            String mac = getMac(context);

            // The MAC is stored under its own key before it may also be copied into device_id, so
            // both keys can hold the same value.
            json.put("mac", mac);

            if (TextUtils.isEmpty(device_id)) {
                device_id = mac;
            }

            if (TextUtils.isEmpty(device_id)) {
                device_id = Settings.Secure.getString(
                        context.getContentResolver(),
                        Settings.Secure.ANDROID_ID);
            }

            json.put("device_id", device_id);

            return json.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getMac(Context context) {
        if (context == null) {
            return "";
        }

        String mac = "";
        // Below API 23 only WifiManager is asked. From 23 on, the interface scan runs first, and
        // WifiManager is the fallback when the scan gives null or empty.
        if (Build.VERSION.SDK_INT < 23) {
            mac = getMacBySystemInterface(context);
        } else {
            mac = getMacByJavaAPI();
            if (TextUtils.isEmpty(mac)) {
                mac = getMacBySystemInterface(context);
            }
        }
        return mac;
    }

    /**
     * Returns the address of the first interface named wlan0 or eth0. Returns null when no
     * interface matches, when that interface reports no address, or when enumeration throws.
     */
    private static String getMacByJavaAPI() {
        String interfaceName = null;
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            while (interfaces.hasMoreElements()) {
                NetworkInterface intf = interfaces.nextElement();

                if (!"wlan0".equals(intf.getName())
                        && !"eth0".equals(intf.getName())) {
                    // Only the first matching interface is examined, because the loop returns or
                    // breaks right after it; if wlan0 comes first, a later eth0 is never tried.
                    continue;
                }
                byte[] mac = intf.getHardwareAddress();
                if (mac == null || mac.length == 0) {
                    return null;
                }
                StringBuilder buf = new StringBuilder();
                // Each byte becomes two uppercase hex digits and a colon. For example, bytes 0x0A
                // and 0x1B give "0A:1B:"; the trailing colon is then removed and the text
                // lowercased to "0a:1b".
                for (byte aMac : mac) {
                    buf.append(String.format("%02X:", aMac));
                }
                if (buf.length() > 0) {
                    buf.deleteCharAt(buf.length() - 1);
                }
                String tmp = buf.toString().toLowerCase(Locale.getDefault());
                if (!TextUtils.isEmpty(tmp)) {
                    interfaceName = tmp;
                }
                break;
            }
        } catch (Throwable e) {
        }

        return interfaceName;
    }

    /**
     * Returns an empty string, not null, when the context is null, the permission is missing or
     * the lookup throws. A null from getMacAddress itself is passed through unchanged.
     */
    private static String getMacBySystemInterface(Context context) {
        if (context == null) {
            return "";
        }
        try {
            WifiManager wifi = (WifiManager) context
                    .getSystemService(Context.WIFI_SERVICE);
            String permission = "android.permission.ACCESS_WIFI_STATE";
            if (checkPermission(context, permission)) {
                return wifi.getConnectionInfo().getMacAddress();
            } else {
                return "";
            }
        } catch (Throwable e) {

        }
        return "";
    }

    /**
     * A null context is always treated as not granted. On API 23 and above,
     * Context.checkSelfPermission is called by reflection, and any failure counts as denied. Below
     * 23, PackageManager checks the permission against the app's own package name.
     */
    public static boolean checkPermission(Context context, String permission) {
        boolean result = false;
        if (context == null) {
            return result;
        }

        if (Build.VERSION.SDK_INT >= 23) {
            try {
                Class<?> clazz = Class.forName("android.content.Context");
                Method method = clazz.getMethod("checkSelfPermission",
                        String.class);
                // Unboxes the reflective result. A null or non-Integer return throws, and the
                // catch turns that into false.
                int rest = (Integer) method.invoke(context, permission);

                if (rest == PackageManager.PERMISSION_GRANTED) {
                    result = true;
                } else {
                    result = false;
                }
            } catch (Throwable e) {
                result = false;
            }

        } else {
            PackageManager pm = context.getPackageManager();
            if (pm.checkPermission(permission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
                result = true;
            }
        }
        return result;
    }
}
