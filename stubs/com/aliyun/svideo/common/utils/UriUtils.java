// Stand-in for the Aliyun short-video common module (a plain utility of the SDK): copies a video file into the shared Movies collection.
package com.aliyun.svideo.common.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UriUtils {
    public static void saveVideoToMediaStore(Context context, String filePath) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DISPLAY_NAME, "video_" + System.currentTimeMillis() + ".mp4");
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        ContentResolver resolver = context.getContentResolver();
        Uri item = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        if (item == null) {
            Log.w("UriUtils", "no media store to save " + filePath + " into");
            return;
        }
        try (InputStream in = new FileInputStream(filePath); OutputStream out = resolver.openOutputStream(item)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        } catch (IOException e) {
            Log.w("UriUtils", "cannot save " + filePath, e);
        }
    }
}
