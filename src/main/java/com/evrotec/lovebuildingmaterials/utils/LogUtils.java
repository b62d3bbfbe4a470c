/*
 * Logging wrapper whose public i, d, v and e methods have empty bodies, so calls to them write
 * nothing. The private show methods hold the formatting logic: they drop empty input, trim the
 * message and emit it in fixed-size chunks through android.util.Log, with the LOG_ constants
 * picking the level.
 */
package com.evrotec.lovebuildingmaterials.utils;

import android.util.Log;

/**
 * 工具类：过滤日志的输出
 */

public class LogUtils {

    private static final String TAG = "TAG";
    private static final int LOG_I = 0;
    private static final int LOG_V = 1;
    private static final int LOG_D = 2;
    private static final int LOG_W = 3;
    private static final int LOG_E = 4;

    public static void i(String msg) {
    }

    public static void d(String msg) {
    }

    public static void v(String msg) {
    }

    public static void e(String msg) {
    }

    public static void i(String tag, String msg) {
    }

    public static void d(String tag, String msg) {
    }

    public static void v(String tag, String msg) {
    }

    public static void e(String tag, String msg) {
    }

    private static void show(int flag, String msg) {
        // Uses the fixed tag "TAG" when the caller gives none.
        show(flag, TAG, msg);
    }

    private static void show(int flag, String tag, String msg) {
        // A null or empty tag or message is dropped before any output.
        if (tag == null || tag.length() == 0 || msg == null || msg.length() == 0) return;

        // Example: a 7000-character message is cut at 0, 3072 and 6144, giving three iterations.
        int segmentSize = 3 * 1024;
        String logContent = msg.trim();
        for (int i = 0; i < logContent.length(); ) {
            int index = i + segmentSize;
            // The last chunk runs to the end of the message and may be shorter than segmentSize.
            String sub = (logContent.length() <= index ? logContent.substring(i) : logContent.substring(i, index));
            i = index;
            switch (flag) {
                case LOG_D:
                    // Debug and info levels write each chunk trimmed.
                    Log.d(tag, sub.trim());
                    break;
                case LOG_E:
                    Log.w(tag, logContent);
                    break;
                case LOG_I:
                    Log.i(tag, sub.trim());
                    break;
                case LOG_V:
                    Log.v(tag, logContent);
                    break;
                case LOG_W:
                    Log.w(tag, logContent);
                    break;
            }
        }
    }
}
