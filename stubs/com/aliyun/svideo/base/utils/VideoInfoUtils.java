// Stand-in for the Aliyun short-video base module (a renderer's utility): logs what is known of a video file without decoding it.
package com.aliyun.svideo.base.utils;

import android.util.Log;

import java.io.File;

public class VideoInfoUtils {
    public static void printVideoInfo(String path) {
        File file = new File(path);
        Log.d("VideoInfoUtils", path + (file.isFile() ? " size=" + file.length() : " missing"));
    }
}
