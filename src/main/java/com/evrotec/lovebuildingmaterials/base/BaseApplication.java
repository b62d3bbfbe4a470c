/*
 * Sets up the whole process. onCreate does only light pre-initialization and permission settings,
 * and the remaining SDKs start in delayInit, which runs only once the saved isReadAgreement flag
 * is true. Push setup is chained: delayInit calls initCloudChannel, which creates the notification
 * channel and registers the device, and on success it stores the device id and calls bindUserId.
 * Static fields hold the application, its context, the share API handles and the push service so
 * other classes can reach them without a Context, and they stay null until their init step has
 * run.
 */
package com.evrotec.lovebuildingmaterials.base;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import androidx.multidex.MultiDex;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.huawei.HuaWeiRegister;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.alibaba.sdk.android.push.register.MiPushRegister;
import com.alibaba.sdk.android.push.register.OppoRegister;
import com.alibaba.sdk.android.push.register.VivoRegister;
import com.aliyun.common.httpfinal.QupaiHttpFinal;
import com.aliyun.private_service.PrivateService;
import com.aliyun.svideo.downloader.DownloaderManager;
import com.hjq.permissions.XXPermissions;
import com.evrotec.lovebuildingmaterials.data.UserInfo;
import com.evrotec.lovebuildingmaterials.managers.AmapManager;
import com.evrotec.lovebuildingmaterials.utils.BaseUtil;
import com.evrotec.lovebuildingmaterials.utils.LogUtils;
import com.evrotec.lovebuildingmaterials.utils.SharedPreferencesUtil;
import com.evrotec.lovebuildingmaterials.utils.UmengEventUtils;
import com.evrotec.lovebuildingmaterials.utils.permission.PermissionInterceptor;
import com.tencent.bugly.Bugly;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.tauth.Tencent;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.util.HashMap;

public class BaseApplication extends Application {
    private static final String TAG = "BaseApplication";

    public static Tencent mTencent;
    //微信
    public static IWXAPI api;

    public static BaseApplication mAppInstance;
    public static Context mContext;
    //统计启动时间
    public static long umengStartTime;

    //消息中心
    public static CloudPushService pushService;

    public static int shopcarCount;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this; //获取全局的ApplicationContext
        mAppInstance = this;
        //友盟预初始化
        UMConfigure.preInit(this, "YOUR_UMENG_APP_KEY", "Umeng");

        //阿里云推送
        PushServiceFactory.init(this);

        //关闭权限检查模式
        XXPermissions.setCheckMode(false);
        //设置权限申请拦截器
        XXPermissions.setInterceptor(new PermissionInterceptor());

        // The flag is read with false as its default, so a first install with no stored value
        // skips SDK startup here.
        boolean isAgree = (Boolean) SharedPreferencesUtil.getData(this, "isReadAgreement", false);
        if (isAgree) delayInit(); //已同意协议时才初始化第三方SDK
    }

    /**
     * Re-reads the agreement flag itself, so a call made while the flag is false or missing does
     * nothing. The steps run in the order written, and nothing guards against a second call with
     * the flag set running them all again.
     */
    public void delayInit() {
        boolean isAgree = (Boolean) SharedPreferencesUtil.getData(this, "isReadAgreement", false);
        if (isAgree) { //未同意协议则不初始化

            //初始化友盟
            initUM();

            //初始化X5
            initX5();

            //初始化推送
            initCloudChannel();

            //BUGLY，第二个参数是APPID，第三个参数是不开启debug
            Bugly.init(this, "YOUR_BUGLY_APP_ID", false);
            Bugly.setIsDevelopmentDevice(this, false);

            //高德
            AmapManager.getInstance();

            //启用HTTP
            QupaiHttpFinal.getInstance().initOkHttpFinal();

            //初始化解密服务
            String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/aliyun/encryptedApp.dat";
            // The decryption service looks for its data file at aliyun/encryptedApp.dat under the
            // external storage root.
            PrivateService.initService(this, path);

            //下载组件
            DownloaderManager.getInstance().init(this);

            //初始化微信共享实例
            api = WXAPIFactory.createWXAPI(mContext, "YOUR_WX_APP_ID");
            api.registerApp("YOUR_WX_APP_ID");

            Tencent.setIsPermissionGranted(true, android.os.Build.MODEL);
            mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", mContext); //qq
        }
    }

    //X5内核加速
    private void initX5() {
        //x5内核初始化接口
        HashMap<String, Object> map = new HashMap<>();
        //设置 SDK 内核初始化时是否使用 speedy classloader 进行加载
        map.put("use_speedy_classloader", true);
        //设置 TBS 内核 dex2oat 时是否使用 DexLoader 私有服务进行执行
        map.put("use_dexloader_service", true);
        QbSdk.initTbsSettings(map);
        //允许非WiFi网络下载内核
        QbSdk.setDownloadWithoutWifi(true);
        //初始化X5内核环境
        QbSdk.initX5Environment(mContext, new QbSdk.PreInitCallback() {
            @Override
            public void onCoreInitFinished() {
            }

            @Override
            public void onViewInitFinished(boolean b) { //X5内核初始化是否成功
                LogUtils.d(TAG, "开启TBS==X5加速result=" + b);
            }
        });
    }

    /**
     * 初始化友盟统计
     */
    private void initUM() {
        //设置LOG开关
        UMConfigure.setLogEnabled(false);
        //第一个参数为Context，第二个为友盟的AppKey，第三个为渠道名称，第四个为设备类型，第五个传空字符串
        UMConfigure.init(this, "YOUR_UMENG_APP_KEY", "Umeng", UMConfigure.DEVICE_TYPE_PHONE, "");
        /**
         *  设置页面收集模式为手动
         */
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.MANUAL);
        //统计启动时间
        umengStartTime = System.currentTimeMillis();
        LogUtils.e("Umeng_getDeviceInfo", UmengEventUtils.getDeviceInfo(mContext));
    }

    /**
     * Creates the notification channel before registering with the push service, so notifications
     * that arrive after registration have a channel to post to on Android 8 and above. The vendor
     * registrations below start right after register, without waiting for its callback.
     */
    private void initCloudChannel() {
        // 通知渠道的创建
        createNotificationChannel();
        pushService = PushServiceFactory.getCloudPushService();
        pushService.register(mContext, new CommonCallback() {
            @Override
            public void onSuccess(String response) {
                // The device id is saved under device_id and the account binding is tried only
                // after registration succeeds.
                LogUtils.e(TAG, "init cloudchannel success");
                //得到deviceId
                String deviceId = pushService.getDeviceId();
                //保存设备id
                SharedPreferencesUtil.saveData(mContext, "device_id", deviceId);
                LogUtils.e("pushService_deviceId", deviceId);
                bindUserId();
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                // On failure the error is only logged: no device_id is saved and bindUserId is not
                // called from here.
                LogUtils.e(TAG, "init cloudchannel failed" + " -- errorcode:" + errorCode + " -- errorMessage:" + errorMessage);
            }
        });


        //下面为厂商通道推送
        //小米推送
        MiPushRegister.register(this, "YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY");
        //华为推送
        HuaWeiRegister.register(this);
        //oppo推送
        OppoRegister.register(this, "YOUR_OPPO_APP_KEY", "YOUR_OPPO_APP_SECRET");
        //vivo推送
        VivoRegister.register(this);
    }

    /**
     * Builds a high-importance channel with id "1" that uses lights, a badge, vibration and Do Not
     * Disturb bypass. Below Android 8 nothing is created, because the platform has no channels
     * there.
     */
    private void createNotificationChannel() {
        // 通知渠道的id
        String id = "1";
        // 用户可以看到的通知渠道的名字.
        CharSequence name = "爱建材";
        // 用户可以看到的通知渠道的描述
        String description = "批发建材，就上爱建材";
        int importance = NotificationManager.IMPORTANCE_HIGH;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(android.content.Context.NOTIFICATION_SERVICE);
            NotificationChannel mChannel = new NotificationChannel(id, name, importance);
            // 配置通知渠道的属性
            mChannel.setDescription(description);
            // 设置通知出现时的闪灯（如果 android 设备支持的话）
            mChannel.enableLights(true);
            //是否在久按桌面图标时显示此渠道的通知
            mChannel.setShowBadge(true);
            //设置通知绕过免打扰模式
            mChannel.setBypassDnd(true);
            //锁屏时显示通知内容
            mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            //设置闪灯颜色
            mChannel.setLightColor(Color.RED);
            //设置通知出现时的震动（如果 android 设备支持的话）
            mChannel.enableVibration(true);
            // Under the platform's rule the array alternates off and on times in milliseconds, so
            // it waits 100 ms and then vibrates for 200 ms, and so on.
            mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            //最后在notificationmanager中创建该通知渠道
            notificationManager.createNotificationChannel(mChannel);
        }
    }

    /**
     * Static, so callers need no instance. It does nothing unless pushService exists and a stored
     * user has a non-empty user_id, and the bind result is only logged.
     */
    public static void bindUserId() { //已登录时绑定阿里云推送账号
        UserInfo userInfo = BaseUtil.getUserInfo();
        if (pushService != null && userInfo != null && !TextUtils.isEmpty(userInfo.getUser_id())) {
            pushService.bindAccount(userInfo.getUser_id(), new CommonCallback() {
                @Override
                public void onSuccess(String response) {
                    LogUtils.e(TAG, "阿里云 bindUserId success");
                }

                @Override
                public void onFailed(String s, String s1) {
                    LogUtils.e(TAG, "bindAccount fail" + " msg=" + s + "    s1=" + s1);
                }
            });
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }
}
