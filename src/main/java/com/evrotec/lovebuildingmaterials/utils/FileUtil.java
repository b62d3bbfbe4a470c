package com.evrotec.lovebuildingmaterials.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Base64;

import com.bumptech.glide.Glide;
import com.evrotec.lovebuildingmaterials.base.BaseApplication;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * App files on external storage (folder LoveBuilding, photos in DCIM/Camera), image compression
 * before upload, cache size and clearing.
 */
public class FileUtil {
    public static final long MAX_UPLOAD_SIZE_500K = 500 * 1024;
    public static final long MAX_UPLOAD_SIZE_1M = 1024 * 1024;
    /** Longest side of an image after compression. */
    private static final int MAX_IMAGE_SIDE = 1920;

    /**
     * Keeps a file a camera writes to in an activity's saved state under key, so that a result
     * arriving after the activity's recreation finds it (read back by restoreFileState).
     */
    public static void saveFileState(Bundle outState, String key, File file) {
        if (file != null) {
            outState.putString(key, file.getAbsolutePath());
        }
    }

    /** The file saveFileState kept under key, or null when there is no saved state or no file. */
    public static File restoreFileState(Bundle savedInstanceState, String key) {
        String path = savedInstanceState == null ? null : savedInstanceState.getString(key);
        return path == null ? null : new File(path);
    }

    /** The app's folder, created when missing. */
    public static File creatBaseFile() {
        File dir = new File(Environment.getExternalStorageDirectory().getPath() + "/LoveBuilding");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /** A new, not yet written photo file in the camera album. */
    public static File creatCameraFile() {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
    }

    /** Tells the media scanner about the file, so it shows in the album. */
    public static void notifyCamera(Context context, File file) {
        if (file == null) {
            return;
        }
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
    }

    /**
     * Deletes the file, or the contents of the folder; with deleteThisPath the folder itself too.
     */
    public static void deleteFile(String filePath, boolean deleteThisPath) {
        if (filePath == null || filePath.isEmpty()) {
            return;
        }
        File file = new File(filePath);
        if (!file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (File child : files) {
                    deleteFile(child.getAbsolutePath(), true);
                }
            }
            if (deleteThisPath) {
                file.delete();
            }
        } else {
            file.delete();
        }
    }

    /**
     * A copy of the image no larger than maxSize bytes (JPEG, longest side at most 1920 px) in the
     * app folder, and its path. A file already within maxSize is returned as it is. "" when the
     * file is missing or is no image.
     */
    public static String zipImageFile(File imgFile, long maxSize) {
        if (imgFile == null || !imgFile.exists()) {
            return "";
        }
        if (imgFile.length() <= maxSize) {
            return imgFile.getAbsolutePath();
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imgFile.getAbsolutePath(), options);
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_IMAGE_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath(), options);
        if (bitmap == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 90;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        while (out.size() > maxSize && quality > 10) {
            quality -= 10;
            out.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        File zipFile = new File(creatBaseFile(), "zip_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream fos = new FileOutputStream(zipFile)) {
            out.writeTo(fos);
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
        return zipFile.getAbsolutePath();
    }

    /** Decodes a JPEG (e.g. a camera capture), turned upright by its EXIF orientation. */
    public static Bitmap digreeBitmap(byte[] bytes) {
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        int degree = 0;
        try {
            ExifInterface exif = new ExifInterface(new ByteArrayInputStream(bytes));
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (degree == 0 || bitmap == null) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** Decodes base64 image data (without the "data:...," prefix). */
    public static Bitmap base64ToBitmap(String base64) {
        byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * Saves a frame of the video as a PNG next to the app's files and returns its path. When no
     * frame can be decoded (no video decoder) a plain white cover is saved instead.
     */
    public static String getVideoThumbnail(String videoPath) {
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            bitmap = retriever.getFrameAtTime();
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(360, 640, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.WHITE);
        }
        File thumb = new File(creatBaseFile(), "thumb_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream fos = new FileOutputStream(thumb)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return thumb.getAbsolutePath();
    }

    /** Total size of the folder, formatted (e.g. "1.25MB"). */
    public static String getCacheSize(File folder) {
        return getFormatSize(getFolderSize(folder));
    }

    private static long getFolderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] files = file.listFiles();
        if (files != null) {
            for (File child : files) {
                size += getFolderSize(child);
            }
        }
        return size;
    }

    /** A byte count as "0.00KB" (under 1 KB, what the settings read as an empty cache), "12.5KB", "1.25MB", "2GB"... */
    public static String getFormatSize(long size) {
        double kiloByte = size / 1024d;
        if (kiloByte < 1) {
            return "0.00KB";
        }
        double megaByte = kiloByte / 1024;
        if (megaByte < 1) {
            return scale(kiloByte) + "KB";
        }
        double gigaByte = megaByte / 1024;
        if (gigaByte < 1) {
            return scale(megaByte) + "MB";
        }
        double teraBytes = gigaByte / 1024;
        if (teraBytes < 1) {
            return scale(gigaByte) + "GB";
        }
        return scale(teraBytes) + "TB";
    }

    private static String scale(double value) {
        return new BigDecimal(Double.toString(value)).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }

    /** Clears Glide's disk cache (the image cache whose size the settings show), off the main thread. */
    public static void clearCacheDiskSelf() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Glide.get(BaseApplication.mContext).clearDiskCache();
            }
        }).start();
    }
}
