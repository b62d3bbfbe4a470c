/*
 * Device-level helpers that read or change state outside the current screen: a stored install id,
 * the clipboard, the running task stack and installed apps. checkMapExist and openMapApp share
 * three display-name constants, so a name a caller shows and then passes back decides which map
 * intent is built.
 */
package com.evrotec.lovebuildingmaterials.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.evrotec.lovebuildingmaterials.activity.MainActivity;
import com.evrotec.lovebuildingmaterials.base.BaseApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * System helpers: device id, clipboard, installed apps, task stack.
 */
public class SysUtil {
    /**
     * Display names that checkMapExist returns and openMapApp matches; both must use these same
     * constants.
     */
    private static final String MAP_GAODE = "高德地图";
    private static final String MAP_BAIDU = "百度地图";
    private static final String MAP_TENCENT = "腾讯地图";

    /**
     * The id of this installation: made once, then kept under KeyConfig.SP_UUID.
     */
    public static String getUUID() {
        // The default "" makes a first run read an empty id and fall into generating a new one.
        String uuid = SharedPreferencesUtil.getData(BaseApplication.mContext, KeyConfig.SP_UUID, "").toString();
        if (TextUtils.isEmpty(uuid)) {
            // The hyphens of the 36-character UUID text are removed, so 32 hex characters are
            // stored.
            uuid = UUID.randomUUID().toString().replace("-", "");
            SharedPreferencesUtil.saveData(BaseApplication.mContext, KeyConfig.SP_UUID, uuid);
        }
        return uuid;
    }

    public static void copyToClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
        }
    }

    /**
     * Whether MainActivity is in one of this app's running tasks.
     */
    public static boolean isExsitMianActivity(Context context) {
        ComponentName main = new ComponentName(context, MainActivity.class);
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return false;
        }
        // Only the ten most recent tasks are examined; on newer platforms this call may return
        // only the caller's own tasks.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(10);
        if (tasks != null) {
            for (ActivityManager.RunningTaskInfo task : tasks) {
                // Matches when MainActivity is the root or the top of a task, so another activity
                // stacked above a MainActivity root still counts.
                if (main.equals(task.baseActivity) || main.equals(task.topActivity)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Whether an app handling the partner's ximucredit:// links is installed.
     */
    public static boolean checkXimuAppExist(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("ximucredit://login"));
        // Checks whether any activity resolves the VIEW intent for this scheme, without launching
        // it.
        return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }

    /**
     * Names of the installed map apps, in the order they are offered.
     */
    public static List<String> checkMapExist(Context context) {
        List<String> list = new ArrayList<>();
        // The order of these checks fixes the order of the list; an empty list means none of the
        // three packages is installed.
        if (isInstalled(context, "com.autonavi.minimap")) list.add(MAP_GAODE);
        if (isInstalled(context, "com.baidu.BaiduMap")) list.add(MAP_BAIDU);
        if (isInstalled(context, "com.tencent.map")) list.add(MAP_TENCENT);
        return list;
    }

    /**
     * Opens the named map app (a name from checkMapExist) searching for the address.
     */
    public static void openMapApp(Activity activity, String mapName, String address) {
        String encoded = Uri.encode(address);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (MAP_GAODE.equals(mapName)) {
            intent.setData(Uri.parse("androidamap://poi?sourceApplication=" + activity.getPackageName() + "&keywords=" + encoded));
            intent.setPackage("com.autonavi.minimap");
        } else if (MAP_BAIDU.equals(mapName)) {
            intent.setData(Uri.parse("baidumap://map/geocoder?src=" + activity.getPackageName() + "&address=" + encoded));
            intent.setPackage("com.baidu.BaiduMap");
        } else if (MAP_TENCENT.equals(mapName)) {
            intent.setData(Uri.parse("qqmap://map/search?keyword=" + encoded + "&referer=" + activity.getPackageName()));
            intent.setPackage("com.tencent.map");
        } else {
            // An unknown name falls back to a generic geo: search with no target package, so the
            // system picks any handler.
            intent.setData(Uri.parse("geo:0,0?q=" + encoded));
        }
        try {
            // Starting can fail when the targeted package cannot take the intent, for example if
            // it was uninstalled after checkMapExist ran; the user then gets a centered toast
            // instead of a crash.
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.getInstance().showCenterToast("没有检测到地图应用");
        }
    }

    private static boolean isInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
