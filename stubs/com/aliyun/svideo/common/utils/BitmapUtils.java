// Stand-in for the Aliyun short-video common module (a plain utility of the SDK): writes a bitmap to a JPEG file.
package com.aliyun.svideo.common.utils;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {
    public static void saveBitmap(Bitmap bitmap, String path) {
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            Log.w("BitmapUtils", "cannot write " + path, e);
        }
    }
}
