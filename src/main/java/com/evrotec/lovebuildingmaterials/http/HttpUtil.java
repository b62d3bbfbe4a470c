/*
 * Static helpers for connectivity and simple network use. Three checks query ConnectivityManager
 * and return false when given a null context. One helper opens a URL through an ACTION_VIEW
 * intent, and another runs a blocking reverse-geocoding GET with URLConnection and returns the
 * first line of the reply.
 */
package com.evrotec.lovebuildingmaterials.http;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;

public final class HttpUtil {
    /**
     * 判断网络连接是否已开
     */
    public static boolean isNetworkConnected(Context context) {
        // Looks only at the active network; with no active network it returns false.
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                return mNetworkInfo.isAvailable();
            }
        }
        return false;
    }

    public static boolean isWifiNetworkConnection(Context context) {
        if (context != null) {
            // Checks the Wi-Fi network type only, whether or not it is the active one.
            NetworkInfo wifiInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            return wifiInfo != null && wifiInfo.isAvailable();
        }
        return false;
    }

    public static boolean checkNetworkConnection(Context context) {
        if (context != null) {
            // Despite the method's name, only the mobile network type is checked, so a device on
            // Wi-Fi alone gets false.
            NetworkInfo mobileInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(
                    ConnectivityManager.TYPE_MOBILE);
            return mobileInfo != null && mobileInfo.isAvailable();
        }
        return false;
    }

    /**
     * 打开网页。浏览器
     * *
     *
     * @param context
     * @param url
     */
    public static void opeanUrl(Context context, String url) {
        // The system picks an app that can view this URI.
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        context.startActivity(intent);
    }

    /**
     * 根据地址经纬度反地址编码查询详细地址
     *
     * @param location
     */
    public static String getAddr(String location) throws IOException {
        //访问的示例:http://api.map.baidu.com/geocoder/v2/?ak=你的ak&location=39.915,116.404&output=json&pois=0 (GET请求)
        String url = "http://api.map.baidu.com/geocoder/v2/?ak=YOUR_BAIDU_AK&location=" + location + "&output=json&pois=0";
        // location is appended without encoding, so it must already be text that is valid inside a
        // URL.
        URLConnection connection = new URL(url).openConnection();
        String data = null;
        if (connection != null) {
            //返回请求
            InputStreamReader in = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8);
            BufferedReader bufferedReader = new BufferedReader(in);
            try {
                // Only the first line is read; it holds the whole reply when the JSON has no line
                // breaks, and it is null for an empty stream.
                data = bufferedReader.readLine();
            } finally {
                bufferedReader.close();
            }
        }
        return data;
    }
}
