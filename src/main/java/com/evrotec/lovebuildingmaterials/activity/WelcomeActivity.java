/*
 * Splash screen that decides where the app starts. onCreate asks the server for the latest Android
 * version, and the handler then either offers an upgrade dialog or moves on to checkSessKey.
 * checkSessKey fetches the app config and validates the stored session key. Every path that ends
 * neither in an update download nor in finish reaches gotoNext, which opens the guide or main
 * screen and closes this one. All network replies come back through the one handler, keyed by the
 * request code each call passes to HttpResults.getData.
 */
package com.evrotec.lovebuildingmaterials.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.evrotec.lovebuildingmaterials.base.BaseActivity;
import com.evrotec.lovebuildingmaterials.data.BaseData;
import com.evrotec.lovebuildingmaterials.data.ConfigData;
import com.evrotec.lovebuildingmaterials.data.VersionData;
import com.evrotec.lovebuildingmaterials.data.VersionInfo;
import com.evrotec.lovebuildingmaterials.http.Config;
import com.evrotec.lovebuildingmaterials.http.HttpResults;
import com.evrotec.lovebuildingmaterials.managers.SyManager;
import com.evrotec.lovebuildingmaterials.managers.UpdateManage;
import com.evrotec.lovebuildingmaterials.push.PushContent;
import com.evrotec.lovebuildingmaterials.utils.BaseUtil;
import com.evrotec.lovebuildingmaterials.utils.LogUtils;
import com.evrotec.lovebuildingmaterials.utils.SharedPreferencesUtil;
import com.evrotec.lovebuildingmaterials.utils.ToastUtils;

import java.util.HashMap;
import java.util.List;

import org.simple.eventbus.EventBus;

public class WelcomeActivity extends BaseActivity {

    /**
     * Holds the version info received from the server, set only when that version is newer than
     * the compiled-in code.
     */
    private VersionInfo data;

    /**
     * Handles the replies to the three requests started here. Each case label is the last argument
     * given to getData: 10036 for the version, 10079 for the config and 10003 for the session
     * check.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // An invalid session clears login state through exitLogin and opens MainActivity
                // directly, bypassing gotoNext's isNavigator check and push forwarding.
                case 10003:
                    BaseData baseData = (BaseData) msg.obj;
                    if (baseData.isSuccess()) {
                        gotoNext();
                    } else {
                        BaseUtil.exitLogin(WelcomeActivity.this);
                        startActivity(new Intent(WelcomeActivity.this, MainActivity.class));
                        finish();
                    }
                    break;
                // The config reply only caches data and never drives navigation, which is left to
                // the session check started alongside it. A success is re-serialized to JSON under
                // SP_BASE_CONFIG, and a failure just shows the server message.
                case 10079:
                    ConfigData configData = (ConfigData) msg.obj;
                    if(configData.isSuccess()){
                        if (configData.data != null && configData.data.config != null) {
                            String config = new Gson().toJson(configData.data.config);
                            LogUtils.d("json", config);
                            SharedPreferencesUtil.saveData(WelcomeActivity.this, "SP_BASE_CONFIG", config);
                        }
                    }else{
                        ToastUtils.getInstance().showCenterToast(configData.getMsg());
                    }
                    break;
                case 10036:
                    VersionData versionData = (VersionData) msg.obj;
                    if (versionData.isSuccess()) {
                        // The upgrade dialog appears only when the server code is strictly greater
                        // than this constant. An equal or lower code, like a failed request,
                        // continues to the session check.
                        if (versionData.getData().getVersion_code() > 202401261) {
                            data = versionData.getData();
                            showUpdateDialog(data);
                        } else {
                            checkSessKey(false);
                        }
                    } else {
                        checkSessKey(false);
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    /**
     * The version request starts first with a loading dialog. The SyManager init runs right after
     * it, and only once isReadAgreement has been stored as true.
     */
    private void init() {
        getUpadate(true);
        boolean isRead = (boolean) SharedPreferencesUtil.getData(this, "isReadAgreement", false);
        if(isRead){
            SyManager.INSTANCE.initSY(true);
        }
    }

    /**
     * When isNavigator is false, which is its default when unset, NavigatorActivity opens instead
     * of the main screen. A push payload in the "message" extra is re-posted as a sticky event
     * only for a logged-in user, so a screen that registers later still receives it.
     */
    private void gotoNext() {
        boolean isNavigator = (boolean) SharedPreferencesUtil.getData(this, "isNavigator", false);
        if (isNavigator) {
            PushContent pushContent = (PushContent) getIntent().getSerializableExtra("message");
            if (pushContent != null && BaseUtil.isLogin()) {
                EventBus.getDefault().postSticky(pushContent, "MESSAGE_NOTIFICATION");
            }
            BaseUtil.goMainActivity(WelcomeActivity.this);
        } else {
            startActivity(new Intent(WelcomeActivity.this, NavigatorActivity.class));
        }
        // Both branches finish here, so Back from the next screen does not return to the splash.
        finish();
    }

    /**
     * 获取版本信息对话框
     */
    private void showUpdateDialog(VersionInfo data) {
        // A missing download URL skips the dialog and calls gotoNext at once, so neither the
        // config fetch nor the session check runs on this path.
        if (data == null || data.getDownload_url().isEmpty()) {
            gotoNext();
            return;
        }
        // On a finishing activity nothing is shown and no navigation starts.
        if (isFinishing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("发现新版本");
        // The release notes use "|" as a line break, so "Fix login|Faster search" is shown on two
        // lines.
        builder.setMessage(data.getVersion_info().replace("|", "\n"));
        builder.setNegativeButton("等一等", (dialog, which) -> {
            dialog.dismiss();
            checkSessKey(false);
        });
        builder.setPositiveButton("立即升级", (dialog, which) -> {
            dialog.dismiss();
            // The cached home data is dropped before the upgrade begins.
            SharedPreferencesUtil.removeKey(WelcomeActivity.this, "SP_HOME_DATA");
            judgePermission(data);
        });
        // The dialog is not cancelable, so the user must pick one of the two buttons, and each of
        // them continues the flow.
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * 检测APP版本信息
     */
    private void getUpadate(boolean isShowLoadingDialog) {
        String url = Config.getUrlPost("index", "android_version");
        // The reply arrives in the handler as case 10036.
        HttpResults l = new HttpResults(this, handler, isShowLoadingDialog, "");
        HashMap<String, String> ma = new HashMap<String, String>();
        VersionData data = new VersionData();
        l.getData(url, HttpResults.HTTPPOST, data, ma, 10036);
    }
    /**
     * 获取app配置
     */
    private void getBaseConfig() {
        String url = Config.getUrlPost("AppConfig",
                "androidConfig");
        HttpResults l = new HttpResults(this, handler, false, null);
        HashMap<String, String> map = new HashMap<String, String>();
        ConfigData mdata = new ConfigData();
        l.getData(url, HttpResults.HTTPPOST, mdata, map, 10079);
    }
    /**
     * The config fetch fires on every call. An empty session key skips the server check and
     * navigates immediately; otherwise the result returns as case 10003.
     */
    private void checkSessKey(boolean isShowLoadingDialog) {
        // 检验SESSKEY
        getBaseConfig();
        String sesskey = BaseUtil.getSesskey();
        if (TextUtils.isEmpty(sesskey)) {
            gotoNext();
        } else {
            HashMap<String, String> map = new HashMap<>();
            map.put("sess_key", sesskey);
            String url = Config.getUrlPost("user", "ckeckSessKey");
            HttpResults l = new HttpResults(WelcomeActivity.this,
                    handler, isShowLoadingDialog,
                    null);
            BaseData baseData = new BaseData();
            l.getData(url, HttpResults.HTTPPOST, baseData, map,
                    10003);
        }
    }

    /**
     * The download needs WRITE_EXTERNAL_STORAGE. A partial or full refusal shows a hint and
     * resumes startup through the session check, so the splash is never left waiting.
     */
    private void judgePermission(final VersionInfo data) {
        if (XXPermissions.isGranted(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
            showDownloadView(data.getDownload_url());
        } else {
            XXPermissions.with(WelcomeActivity.this)
                    .permission("android.permission.WRITE_EXTERNAL_STORAGE")
                    .request(new OnPermissionCallback() {
                        @Override
                        public void onGranted(List<String> permissions, boolean all) {
                            if (all) {
                                showDownloadView(data.getDownload_url());
                            } else {
                                ToastUtils.getInstance().showCenterToast("请打开存储权限后升级");
                                checkSessKey(false);
                            }
                        }

                        @Override
                        public void onDenied(List<String> permissions, boolean never) {
                            ToastUtils.getInstance().showCenterToast("请打开存储权限后升级");
                            checkSessKey(false);
                        }
                    });
        }
    }

    /**
     * Result 0 from UpdateManage resumes startup via the session check and 2 closes this screen;
     * any other value takes no action here.
     */
    private void showDownloadView(String downloadUrl) {
        UpdateManage updateManage = new UpdateManage(WelcomeActivity.this, downloadUrl, result -> {
            switch (result) {
                case 0:
                    checkSessKey(false);
                    break;
                case 2:
                    finish();
                    break;
            }
        });
        updateManage.showDownloadDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Queued replies are removed so none is handled after the activity is destroyed.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }
}
