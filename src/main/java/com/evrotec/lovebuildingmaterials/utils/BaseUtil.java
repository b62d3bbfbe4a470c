/*
 * Static helpers shared across the app: density-based unit conversion, decimal-exact add and
 * subtract, phone dialing with runtime permission, login state in SharedPreferences, image
 * downscaling and saving, and small view and text helpers. Login state is two stored entries:
 * SP_SESSKEY and a Gson-serialized UserInfo under SP_USER_INFO. saveSesskey and saveUserInfo write
 * them, isLogin and getUserInfo read them, and exitLogin clears them. Overloads without a Context
 * use BaseApplication.mContext, so that field must be set before they are called.
 */
package com.evrotec.lovebuildingmaterials.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.hjq.permissions.XXPermissions;
import com.evrotec.lovebuildingmaterials.activity.AgreementActivity;
import com.evrotec.lovebuildingmaterials.activity.LoginActivity;
import com.evrotec.lovebuildingmaterials.activity.MainActivity;
import com.evrotec.lovebuildingmaterials.base.BaseApplication;
import com.evrotec.lovebuildingmaterials.data.ConfigData;
import com.evrotec.lovebuildingmaterials.data.UserInfo;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;

public class BaseUtil {
    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating: 10dp at density 2.75 gives 27.5
     * + 0.5 = 28.
     */
    public static int dip2Px(Context context, float dpValue) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * density + 0.5f);
    }

    /**
     * Same conversion through BaseApplication.mContext, for callers without a Context.
     */
    public static int dip2Px(float dpValue) {
        float density = BaseApplication.mContext.getResources().getDisplayMetrics().density;
        return (int) (dpValue * density + 0.5f);
    }

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
     */
    public static int px2Dip(Context context, float pxValue) {
        // Reverse of dip2Px with the same rounding: 100px at density 3 gives 33.33 + 0.5,
        // truncated to 33.
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * 将sp值转换为px值
     *
     * @param spValue
     * @return
     */
    public static int sp2px(Context context, float spValue) {
        // scaledDensity includes the user's font-size setting: 14sp at density 3 with font scale
        // 1.15 gives 48.3 + 0.5, truncated to 48.
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }

    /**
     * 将sp值转换为px值
     *
     * @param spValue
     * @return
     */
    public static int sp2px(float spValue) {
        final float fontScale = BaseApplication.mContext.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }

    /**
     * 打电话
     *
     * @param activity
     * @param phone
     */
    public static void callPhone(Activity activity, String phone) {
        // A null or empty number shows a toast and dials nothing.
        if (phone == null || TextUtils.isEmpty(phone)) {
            ToastUtils.getInstance().showCenterToast("电话号码为空哦");
            return;
        }
        // ACTION_CALL starts the call directly rather than opening the dialer, which is why
        // CALL_PHONE must be granted first.
        if (XXPermissions.isGranted(activity, "android.permission.CALL_PHONE")) {
            //已经授权
            activity.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone)));
        } else {
            //申请未授予的权限
            XXPermissions.with(activity)
                    .permission("android.permission.CALL_PHONE")
                    .request((permissions1, allGranted) -> {
                        // If the user denies the permission the request ends silently, with no
                        // call and no message.
                        if (allGranted) {
                            //所有权限授予成功
                            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
                            activity.startActivity(intent);
                        }
                    });
        }

    }

    //拨打客服电话
    public static void callKefu(Activity activity) {
        UserInfo userInfo = null;
        // isLogin has already checked that stored user info parses to non-null, so getUserInfo
        // returns an object here; an empty manager phone is still reported by callPhone's toast.
        if (isLogin()) {
            userInfo = BaseUtil.getUserInfo();
            callPhone(activity, userInfo.getManage_mobile_phone());
        } else {
            // Logged-out users get the fixed service line instead.
            callPhone(activity, "400-000-0000");
        }
    }

    /**
     * 求和
     *
     * @param v1
     * @param v2
     * @return
     */
    public static double sum(double v1, double v2) {
        // Going through Double.toString builds each BigDecimal from the shortest decimal form of
        // the double, so 0.1 + 0.2 returns 0.3 instead of 0.30000000000000004.
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        return b1.add(b2).doubleValue();
    }

    /**
     * Same approach for subtraction: 1.0 - 0.9 returns 0.1 rather than 0.09999999999999998.
     */
    public static double sub(double v1, double v2) {
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        return b1.subtract(b2).doubleValue();
    }

    /**
     * Looks only at the top task and matches by substring of its short class name, so
     * "MainActivity" matches any top activity whose name contains it; a null context or empty name
     * returns false.
     */
    public static boolean isForeground(Context context, String className) {
        if (context == null || TextUtils.isEmpty(className)) {
            return false;
        }

        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);
        for (ActivityManager.RunningTaskInfo info : list) {
            if (info.topActivity.getShortClassName().contains(className)) {
                return true;

            }
        }

        return false;
    }

    public static void goMainActivity(Context context) {
        // isReadAgreement defaults to false, so until it is saved as true every call opens
        // AgreementActivity.
        if ((boolean) SharedPreferencesUtil.getData(context, "isReadAgreement", false)) {
            context.startActivity(new Intent(context, MainActivity.class));
        } else {
            context.startActivity(new Intent(context, AgreementActivity.class));
        }
    }

    /**
     * 检测是否已连接网络
     *
     * @param context
     * @return
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean available = false;
        // Returns false when there is no ConnectivityManager or no active network, or when the
        // network is not in the CONNECTED state.
        if (manager != null) {
            NetworkInfo info = manager.getActiveNetworkInfo();
            if (info != null && info.isConnected()) {
                if (info.getState() == NetworkInfo.State.CONNECTED) {
                    available = true;
                }
            }
        }
        return available;
    }

    //将用户信息保存到本地
    public static void saveUserInfo(UserInfo userInfo) {
        // A null user is logged and ignored, so an earlier stored profile stays in place.
        if (userInfo == null) {
            LogUtils.d("saveUserInfo userInfo = null");
            return;
        }
        // Stored as JSON; getUserInfo parses it back, and isLogin depends on that parse giving an
        // object.
        SharedPreferencesUtil.saveData(BaseApplication.mContext, "SP_USER_INFO", new Gson().toJson(userInfo));

    }

    //获取用户信息
    public static UserInfo getUserInfo() {
        String uesrInfo = (String) SharedPreferencesUtil.getData(BaseApplication.mContext, "SP_USER_INFO", "");
        // No stored JSON means no user, which also makes isLogin false.
        if (TextUtils.isEmpty(uesrInfo))
            return null;
        return new Gson().fromJson(uesrInfo, UserInfo.class);
    }

    //将sesskey保存到本地
    public static void saveSesskey(String sesskey) {
        // An empty key is ignored, so a previously stored session key stays.
        if (TextUtils.isEmpty(sesskey)) {
            LogUtils.d("saveUserInfo userInfo = null");
            return;
        }
        SharedPreferencesUtil.saveData(BaseApplication.mContext, "SP_SESSKEY", sesskey);
    }

    //获取sesskey
    public static String getSesskey() {
        return (String) SharedPreferencesUtil.getData(BaseApplication.mContext, "SP_SESSKEY", "");
    }

    //是否已经登陆
    public static boolean isLogin() {
        String sesskey = (String) SharedPreferencesUtil.getData(BaseApplication.mContext, "SP_SESSKEY", "");
        // Both entries must be present: a session key without stored user info counts as logged
        // out.
        return !TextUtils.isEmpty(sesskey) && getUserInfo() != null;
    }

    //退出登陆
    public static void exitLogin(Context context) {
        // Clears the session and then opens LoginActivity.
        exitLogin(context, true);
    }

    //退出登陆
    public static void exitLogin(Context context, boolean isGo) {
        // Session, profile and cached data keys are removed before the LOGIN_OUT and
        // FRESH_SHOPCART events are posted, so those removals are issued before any handler runs.
        SharedPreferencesUtil.removeKey(context, "SP_SESSKEY");
        SharedPreferencesUtil.removeKey(context, "SP_USER_INFO");
        //清除信用币认证数据
        SharedPreferencesUtil.removeKey(context, "SP_XYB_AUTH_DATA");
        SharedPreferencesUtil.removeKey(context, "SP_XYB_APPLY_DATA");
        SharedPreferencesUtil.removeKey(context, "SP_HOME_DATA");
        // The union keys are overwritten with empty strings rather than removed.
        SharedPreferencesUtil.saveData(context, "union_type", "");
        SharedPreferencesUtil.saveData(context, "union_id", "");
        // This EventBus delivers by tag: only subscribers registered for "LOGIN_OUT" or
        // "FRESH_SHOPCART" receive these empty-string events.
        EventBus.getDefault().post("", "LOGIN_OUT");
        EventBus.getDefault().post("", "FRESH_SHOPCART");
        // With isGo false, the caller decides where to navigate next.
        if (isGo)
            context.startActivity(new Intent(context, LoginActivity.class));
    }

    public static void exitApp(Context context) {
        UmengEventUtils.uMengApp(context);
        // Tells Umeng analytics that the process is ending so it can save its pending data.
        MobclickAgent.onKillProcess(context);
    }

    /**
     * 获取App安装包信息
     *
     * @return
     */
    public static int getVersionCode(Context context) {
        // Returns 0 if the package lookup fails.
        int versionCode = 0;
        try {
            //获取软件版本号，对应AndroidManifest.xml下android:versionCode
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    public static String getVerName(Context context) {
        // Returns an empty string if the package lookup fails.
        String verName = "";
        try {
            verName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return verName;
    }

    /**
     * 压缩图片
     *
     * @param filePath
     * @return
     */
    public static File getCompressImage(String filePath, String name) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass decodes only the bounds: decodeFile returns null and fills outWidth and
        // outHeight without allocating pixels.
        options.inJustDecodeBounds = true;
        Bitmap bmap = BitmapFactory.decodeFile(filePath, options);
        options.inJustDecodeBounds = false;
        int w = options.outWidth;
        int h = options.outHeight;
        float hh = 700f;//这里设置高度为700f
        float ww = 300f;//这里设置宽度为300f
        //缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
        int be = 1;//be=1表示不缩放
        // Only the longer side is checked against its limit (300 wide for landscape, 700 tall for
        // portrait), and a square image is never scaled. Examples: 1200x900 gives be = 1200 / 300
        // = 4, and 2000x3000 gives 3000 / 700 = 4.28, truncated to 4.
        if (w > h && w > ww) {//如果宽度大的话根据宽度固定大小缩放
            be = (int) (options.outWidth / ww);
        } else if (w < h && h > hh) {//如果高度高的话根据高度固定大小缩放
            be = (int) (options.outHeight / hh);
        }
        if (be <= 0) be = 1;
        // The decoder rounds inSampleSize down to a power of two, so a be of 13 decodes at 1/8
        // size.
        options.inSampleSize = be;//设置缩放比例
        bmap = BitmapFactory.decodeFile(filePath, options);
        // A file that is missing or not a decodable image fails here as an IOException.
        if (bmap == null) {
            throw new IOException("Unable to decode image: " + filePath);
        }
        return saveFile(bmap, name);
    }

    public static File saveFile(Bitmap bm, String fileName) throws IOException {
        // The target folder is LoveBuilding under the external storage root.
        File root = new File(Environment.getExternalStorageDirectory().getPath() + "/LoveBuilding");
        if (root.exists()) {
            root.delete();
        }
        LogUtils.e("folderPath=" + root.getAbsolutePath());
        root.mkdirs();
        File myCaptureFile = new File(root.getAbsolutePath() + "/" + fileName);
        // An existing file with the same name is deleted first, so the new image replaces it.
        if (myCaptureFile.exists()) {
            myCaptureFile.delete();
        }
        LogUtils.e("filePath=" + myCaptureFile.getAbsolutePath());
        myCaptureFile.createNewFile();
        FileOutputStream fos = new FileOutputStream(myCaptureFile);
        BufferedOutputStream bos = new BufferedOutputStream(fos);
        try {
            // JPEG at quality 80; the finally block closes both streams even if compress or flush
            // throws.
            bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);
            bos.flush();
        } finally {
            bos.close();
            fos.close();
        }
        return myCaptureFile;
    }

    /**
     * 获取收货地址备注列表
     *
     * @return
     */
    public static String listRemarkToString(ArrayList<String> lsitRemark) {

        // Joins with commas and no spaces: ["a", "b"] gives "a,b", and a null or empty list gives
        // an empty string.
        StringBuffer sb = new StringBuffer();
        if (lsitRemark == null)
            return sb.toString();
        if (lsitRemark.size() == 0)
            return sb.toString();
        for (int i = 0; i < lsitRemark.size(); i++) {
            if (i != 0) sb.append(",");
            sb.append(lsitRemark.get(i));
        }
        return sb.toString();
    }

    //获取栈顶的Activity
    public static String getTopActivity(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(android.content.Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = manager.getRunningTasks(1);
        // Returns the top activity's ComponentName as a string, or null when the task list is
        // null.
        if (runningTaskInfos != null)
            return (runningTaskInfos.get(0).topActivity).toString();
        else
            return null;
    }

    public static boolean isFolderExists(String strFolder) {
        File file = new File(strFolder);
        // Returns true if the folder already exists or mkdirs creates it, and false if creation
        // fails.
        if (!file.exists()) {
            if (file.mkdirs()) {
                return true;
            } else
                return false;
        }
        return true;
    }

    /**
     * 显示聊天数量
     *
     * @param textView
     * @param count
     */
    public static void showChatCount(TextView textView, LinearLayout ll_count, int count) {
        // Zero and negative counts hide both the number and its container.
        if (count > 0) {
            textView.setVisibility(View.VISIBLE);
            ll_count.setVisibility(View.VISIBLE);
            textView.setText(count + "");
        } else {
            textView.setVisibility(View.GONE);
            ll_count.setVisibility(View.GONE);
        }
    }

    /**
     * 显示聊天数量
     *
     * @param textView
     * @param count
     */
    public static void showChatCount(TextView textView, int count) {
        if (count > 0) {
            textView.setVisibility(View.VISIBLE);
            textView.setText(count + "");
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    /**
     * 数字靠近计算，比如起订量，倍增数量计算
     * minOrMulNum 起订量，倍增数量
     * isUp true:取向上 false：取向下
     * currentNum 当前数量
     * int 修正后的数量
     */
    public static int numNearby(int currentNum, boolean isUp, double minOrMulNum) {
        int num = 0;
        // Rounding up gives the smallest multiple of minOrMulNum strictly above currentNum: 7 with
        // step 5 gives floor(12 / 5) = 2, then 10; 10 gives 15. minOrMulNum must be positive.
        if (isUp) {
            double d = Math.floor((currentNum + minOrMulNum) / minOrMulNum);
            num = (int) ((int) d * minOrMulNum);
        } else {
            // Rounding down gives the largest multiple strictly below currentNum, but never less
            // than minOrMulNum: 12 with step 5 gives ceil(7 / 5) = 2, then 10; 10 gives 5; 3 gives
            // 5.
            if (currentNum <= minOrMulNum) {
                num = (int) minOrMulNum;
            } else {
                double d = Math.ceil((currentNum - minOrMulNum) / minOrMulNum);
                num = (int) ((int) d * minOrMulNum);
            }
        }
        return num;
    }

    public static ConfigData.ConfigInfo getBaseConfig(Context context){
        // Reads the config JSON cached under SP_BASE_CONFIG and parses it with Gson.
        String configInfo = SharedPreferencesUtil.getData(context,"SP_BASE_CONFIG","").toString();
        LogUtils.d("config",configInfo);
        return new Gson().fromJson(configInfo, ConfigData.ConfigInfo.class);
    }

}
