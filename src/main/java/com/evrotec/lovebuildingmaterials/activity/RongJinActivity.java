/*
 * Shows the user's account status and links out to a separate installed app. onCreate requests the
 * account info, answered under 10082, and showView switches between an introduction image with a
 * try button and an amount panel with a details button. Both buttons first check whether the other
 * app is installed. If it is, pre-login data is fetched under 10083 and the app is opened through
 * a deep link built from it. If not, a dialog offers a download link taken from the stored base
 * config, with a fixed fallback. The handler is where both network replies meet.
 */
package com.evrotec.lovebuildingmaterials.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.evrotec.lovebuildingmaterials.R;
import com.evrotec.lovebuildingmaterials.base.BaseActivity;
import com.evrotec.lovebuildingmaterials.data.ConfigData;
import com.evrotec.lovebuildingmaterials.data.XimuData;
import com.evrotec.lovebuildingmaterials.http.Config;
import com.evrotec.lovebuildingmaterials.http.HttpResults;
import com.evrotec.lovebuildingmaterials.http.Params;
import com.evrotec.lovebuildingmaterials.utils.BaseUtil;
import com.evrotec.lovebuildingmaterials.utils.ImageLoaderUtil;
import com.evrotec.lovebuildingmaterials.utils.LogUtils;
import com.evrotec.lovebuildingmaterials.utils.StringUtils;
import com.evrotec.lovebuildingmaterials.utils.SysUtil;
import com.evrotec.lovebuildingmaterials.utils.ToastUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class RongJinActivity extends BaseActivity {

    /**
     * Read only when the user agrees to download, so the latest stored config is used at that
     * moment.
     */
    private ConfigData.ConfigInfo configInfo;

    @ViewInject(R.id.sc_des)
    private ScrollView sc_des;

    @ViewInject(R.id.iv_longimg)
    private ImageView iv_longimg;

    @ViewInject(R.id.tv_go_try)
    private TextView tv_go_try;

    @ViewInject(R.id.rlt_result)
    private RelativeLayout rlt_result;

    @ViewInject(R.id.tv_money)
    private TextView tv_money;

    @ViewInject(R.id.tv_see_dettail)
    private TextView tv_see_dettail;

    /**
     * Filled by the 10082 reply. While it is null, showView changes nothing.
     */
    private XimuData.AccountBean accountBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rongjin);
        ViewUtils.inject(this);
        getStatus();
    }

    @OnClick({R.id.iv_left, R.id.tv_see_dettail, R.id.tv_go_try})
    public void btnClick(View view) {
        switch (view.getId()) {
            case R.id.iv_left:
                finish();
                break;
            case R.id.tv_see_dettail:
            // Both buttons lead to the same hand-off: log in to the app if it is installed,
            // otherwise offer the download.
            case R.id.tv_go_try:
                if (SysUtil.checkXimuAppExist(RongJinActivity.this)) {
                    getXimuLoginData();
                } else {
                    downApkDialog();
                }
                break;
        }

    }

    private void showView() {
        if (accountBean == null) return;
        // status 1: credit account opened, show the amount instead of the introduction
        if (accountBean.status == 1) {
            sc_des.setVisibility(View.GONE);
            tv_go_try.setVisibility(View.GONE);
            rlt_result.setVisibility(View.VISIBLE);
            tv_see_dettail.setVisibility(View.VISIBLE);
            // A missing or empty cf_amount falls back to "0" through checkStr before it is
            // formatted.
            tv_money.setText(StringUtils.formatMoney(StringUtils.checkStr(accountBean.cf_amount, "0")));
        } else {
            // Any status other than 1 shows the introduction and the try button and hides the
            // amount panel.
            sc_des.setVisibility(View.VISIBLE);
            tv_go_try.setVisibility(View.VISIBLE);
            rlt_result.setVisibility(View.GONE);
            tv_see_dettail.setVisibility(View.GONE);

            ImageLoaderUtil.showImg(accountBean.introduction_img_url, iv_longimg);
        }
    }

    private void downApkDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("您还没有安装大袋鼠APP，是否立即下载？");
        builder.setNegativeButton("等一等", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton("立即下载", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                configInfo = BaseUtil.getBaseConfig(RongJinActivity.this);
                String apkUrl = "https://apk.ximucredit.com/apk/prod/app-release.apk";
                // The configured link is used only when the config exists. An empty configured
                // value also falls back to the fixed link through checkStr.
                if (configInfo != null) {
                    apkUrl = StringUtils.checkStr(configInfo.ximu_apk_down_load_url, "https://apk.ximucredit.com/apk/prod/app-release.apk");
                }
                LogUtils.d("apk", apkUrl);
                try {
                    // If no installed app can handle the VIEW intent, startActivity throws, which
                    // leads to the catch below.
                    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(apkUrl));
                    startActivity(intent);
                } catch (Exception e) {
                    // No app can open the link: copy it for the user instead
                    e.printStackTrace();
                    SysUtil.copyToClipboard(RongJinActivity.this, apkUrl);
                    ToastUtils.getInstance().showCenterToast("下载链接已复制到粘贴板，请打开浏览器下载", true);
                }
            }
        });
        builder.show();
    }


    private void getStatus() {
        String url = Config.getUrlPost("Ximucredit", "getCreditInfo");
        // Passing null as the message and an empty Params posts with no extra fields. The reply
        // comes back as what 10082.
        new HttpResults(RongJinActivity.this, handler, true, null).getData(url, HttpResults.HTTPPOST, new XimuData(), new Params(), 10082);
    }

    private void getXimuLoginData() {
        String url = Config.getUrlPost("Ximucredit", "preLoginInfo");
        new HttpResults(RongJinActivity.this, handler, true, "正在加载中...").getData(url, HttpResults.HTTPPOST, new XimuData(), new Params(), 10083);
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 10082:
                    XimuData ximuData = (XimuData) msg.obj;
                    if (ximuData.isSuccess()) {
                        // A successful reply without data or credit_account leaves the screen as
                        // it is, with no toast.
                        if (ximuData.data != null && ximuData.data.credit_account != null) {
                            accountBean = ximuData.data.credit_account;
                            showView();
                        }

                    } else {
                        ToastUtils.getInstance().showToast(ximuData.getMsg());
                    }
                    break;

                case 10083:
                    XimuData loInfoData = (XimuData) msg.obj;
                    if (loInfoData.isSuccess()) {
                        XimuData.XimuInfo ximuInfo = loInfoData.data;
                        if (ximuInfo != null) {
                            // Open the installed app through its login deep link
                            Intent intent = new Intent();
                            // The link carries preloginId and phone, appended as they are.
                            StringBuffer stringBuffer = new StringBuffer("ximucredit://login?preloginId=");
                            stringBuffer.append(ximuInfo.preloginId);
                            stringBuffer.append("&phone=").append(ximuInfo.phone);

                            Uri uri_scheme = Uri.parse(stringBuffer.toString());
                            intent.setData(uri_scheme);
                            // FLAG_ACTIVITY_NEW_TASK starts the target app in its own task.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                    } else {
                        ToastUtils.getInstance().showToast(loInfoData.getMsg());
                    }
                    break;
            }
        }
    };
}
