/*
 * Stores and reads simple values in one private SharedPreferences file, picking the typed put or
 * get from the runtime class of the value or default. getConfige builds on getData to turn the
 * stored base-config JSON string into a ConfigData.ConfigInfo through Gson.
 */
package com.evrotec.lovebuildingmaterials.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.evrotec.lovebuildingmaterials.data.ConfigData;

/**
 * 主要功能: SharedPreferences工具类
 */

public class SharedPreferencesUtil {

    /**
     * Every method here uses this one preferences file name.
     */
    private static final String FILE_NAME = "save_file_name";

    /**
     * 保存数据,支持Integer、Boolean、String、Float、Long类型
     *
     * @param context context
     * @param key     key
     * @param data    data:保存的数据
     */
    public static void saveData(Context context, String key, Object data) {
        // A null context or value logs and returns without writing.
        if (context == null || data == null) {
            LogUtils.d("SharedPreferencesUtil", "error context or data is null");
            return;
        }
        // Dispatch is by simple class name, so a type outside the five listed, such as Double,
        // puts nothing, yet commit still runs.
        String type = data.getClass().getSimpleName();
        if (type == null) {
            LogUtils.d("SharedPreferencesUtil", "type is null");
            return;
        }
        SharedPreferences.Editor sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
        if ("Integer".equals(type)) {
            sp.putInt(key, (int) data);
        } else if ("Boolean".equals(type)) {
            sp.putBoolean(key, (boolean) data);
        } else if ("String".equals(type)) {
            sp.putString(key, (String) data);
        } else if ("Float".equals(type)) {
            sp.putFloat(key, (float) data);
        } else if ("Long".equals(type)) {
            sp.putLong(key, (long) data);
        }
        // commit writes synchronously on the calling thread.
        sp.commit();
    }

    /**
     * 移除key
     *
     * @param context
     * @param key
     */
    public static void removeKey(Context context, String key) {
        // Only an empty key is rejected; a null context would throw.
        if (TextUtils.isEmpty(key))
            return;

        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        // Commits only when the key exists, so removing a missing key writes nothing.
        if (sp.contains(key)) {
            sp.edit().remove(key).commit();
        }
    }

    /**
     * 获取数据,数据类型由默认值的类型决定,不支持的类型返回null
     *
     * @param context       context
     * @param key           key
     * @param defaultObject defaultObject:一个默认值
     * @return
     */
    public static Object getData(Context context, String key, Object defaultObject) {
        // A null default throws NullPointerException here, and the default's type decides which
        // getter reads the key.
        String type = defaultObject.getClass().getSimpleName();
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        if ("Integer".equals(type)) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if ("Boolean".equals(type)) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if ("String".equals(type)) {
            return sp.getString(key, (String) defaultObject);
        } else if ("Float".equals(type)) {
            return sp.getFloat(key, (Float) defaultObject);
        } else if ("Long".equals(type)) {
            return sp.getLong(key, (Long) defaultObject);
        }

        // An unsupported default type returns null, not the default.
        return null;
    }

    /***
     * 获取基本配置
     */
    public static ConfigData.ConfigInfo getConfige(Context context) {
        // Reads with an empty-string default, so a missing config gives "" and Gson returns null
        // for empty input; callers must handle a null result.
        String result = getData(context, KeyConfig.SP_BASE_CONFIG, "").toString();
        Gson gson = new Gson();
        ConfigData.ConfigInfo info = gson.fromJson(result, ConfigData.ConfigInfo.class);
        return info;
    }
}
