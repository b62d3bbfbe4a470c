// Stand-in for the Aliyun short-video base module (plain utilities of the renderer/recorder SDK): where its files go.
package com.aliyun.svideo.base;

import android.content.Context;

import java.io.File;

public class Constants {
    public static class SDCardConstants {
        /** The app's external files folder (internal when there is none), with a trailing separator; made if missing. */
        public static String getDir(Context context) {
            File dir = context.getExternalFilesDir("");
            if (dir == null) dir = context.getFilesDir();
            dir.mkdirs();
            return dir.getAbsolutePath() + File.separator;
        }

        private static String getCacheDir(Context context) {
            File dir = new File(getDir(context), "cache");
            dir.mkdirs();
            return dir.getAbsolutePath() + File.separator;
        }

        public static void clearCacheDir(Context context) {
            delete(new File(getCacheDir(context)), false);
        }

        private static void delete(File file, boolean self) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) delete(child, true);
            }
            if (self) file.delete();
        }
    }
}
