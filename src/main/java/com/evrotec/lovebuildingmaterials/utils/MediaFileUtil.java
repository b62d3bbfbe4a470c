/*
 * Decides from a path's extension alone whether it names a video: the platform MIME table answers
 * first, and a fixed list of common video extensions is used only when that table knows no type.
 */
package com.evrotec.lovebuildingmaterials.utils;

import android.webkit.MimeTypeMap;

import java.util.Locale;

/**
 * Media type of a file, from its extension.
 */
public class MediaFileUtil {

    public static boolean isVideoFileType(String path) {
        if (path == null) {
            return false;
        }
        int dot = path.lastIndexOf('.');
        if (dot < 0) {
            return false;
        }
        String ext = path.substring(dot + 1).toLowerCase(Locale.ROOT);
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        if (mime != null) {
            return mime.startsWith("video/");
        }
        // Reached only when the MIME table has no entry; a known non-video type has already
        // returned false above.
        switch (ext) {
            case "mp4": case "3gp": case "3gpp": case "mov": case "avi": case "mkv": case "webm": case "m4v": case "wmv": case "flv": case "ts":
                return true;
            default:
                return false;
        }
    }
}
