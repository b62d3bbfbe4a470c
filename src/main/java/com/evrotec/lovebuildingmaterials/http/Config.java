package com.evrotec.lovebuildingmaterials.http;

import com.evrotec.lovebuildingmaterials.BuildConfig;
import com.evrotec.lovebuildingmaterials.utils.MD5Util;

import java.util.Map;
import java.util.TreeMap;

/**
 * Builds the backend URLs (BASE_URL + controller/action) and the api_token of a POST.
 */
public class Config {
    /** Salt of the api_token signature. */
    private static final String API_TOKEN_SALT = "YOUR_API_TOKEN_SALT";

    public static String getUrlPost(String controller, String action) {
        return BuildConfig.BASE_URL + controller + "/" + action;
    }

    /**
     * query is the ready query string without the leading '?', e.g. "sess_key=..&page=1".
     */
    public static String getUrlGet(String controller, String action, String query) {
        return getUrlPost(controller, action) + "?" + query;
    }

    public static String getVideoUrlPost(String controller, String action) {
        return BuildConfig.BASE_VIDEO_URL + controller + "/" + action;
    }

    /**
     * MD5 of the parameters sorted by key, joined as key=value&key=value, with the salt appended.
     */
    public static String getPostToken(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            if (sb.length() > 0) {
                sb.append("&");
            }
            sb.append(entry.getKey()).append("=").append(entry.getValue() == null ? "" : entry.getValue());
        }
        return MD5Util.encoderWithSalt(sb.toString(), API_TOKEN_SALT);
    }
}
