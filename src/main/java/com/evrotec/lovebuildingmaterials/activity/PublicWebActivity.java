/*
 * Shows a web page in a progress WebView, with the title and URL taken from intent extras, and
 * exposes a JavaScript bridge named ajc_android. The header follows the page title, and the page
 * can close the screen by sending action code 0. Back navigation and the close button both depend
 * on the isshowclose extra. File-chooser results for request code 100 become file URIs for the
 * WebView's pending upload callback. The screen also closes on the CLOSE_RELATIVE_ACTIVITY or
 * H5_PAY_SUCCESS events.
 */
package com.evrotec.lovebuildingmaterials.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrotec.lovebuildingmaterials.R;
import com.evrotec.lovebuildingmaterials.base.BaseActivity;
import com.evrotec.lovebuildingmaterials.defindview.ProgressWebView;
import com.evrotec.lovebuildingmaterials.utils.JavaScriptInterface;
import com.evrotec.lovebuildingmaterials.utils.LogUtils;
import com.evrotec.lovebuildingmaterials.utils.UriUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;

import org.simple.eventbus.Subscriber;

public class PublicWebActivity extends BaseActivity {

    @ViewInject(R.id.webView)
    private ProgressWebView pw_webview;
    @ViewInject(R.id.tv_title)
    private TextView tv_title;
    @ViewInject(R.id.ll_web_close)
    private LinearLayout ll_web_close;

    /**
     * Defaults to true when the extra is absent; false hides the close button and makes back exit
     * at once instead of walking the page history.
     */
    private boolean isShowClose = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_public_web);
        ViewUtils.inject(this);
        init();
    }

    @OnClick({R.id.iv_left, R.id.ll_web_close})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                onBackPressed();
                break;
            case R.id.ll_web_close:
                finish();
                break;
        }
    }


    private void init() {
        isShowClose = getIntent().getBooleanExtra("isshowclose", true);
        ll_web_close.setVisibility(isShowClose ? View.VISIBLE : View.GONE);
        String title = getIntent().getStringExtra("title");
        tv_title.setText(title);
        String url = getIntent().getStringExtra("url");
        LogUtils.d("h5", "url=" + url);
        initView(url);
    }

    public void initView(String url) {
        // The bridge is registered before loadUrl so the first page can already reach it;
        // onDestroy removes it under the same name.
        pw_webview.addJavascriptInterface(new JavaScriptInterface(this), "ajc_android");
        pw_webview.setOnTitleChangeListener(new ProgressWebView.OnEventListener() {
            @Override
            public void onTitleChanged(String title) {
                tv_title.setText(title);
            }

            @Override
            public void onAction(int code) {
                if (code == 0) {
                    finish();
                }
            }
        });
        pw_webview.loadUrl(url);

    }

    @Override
    public void onBackPressed() {
        // For example, with the close button hidden, back finishes the screen even when the page
        // has history.
        if (isShowClose && pw_webview.canGoBack()) {
            pw_webview.goBack();
        } else {
            finish();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100) {
            // A cancelled picker or missing data gives null here, which then falls through to the
            // camera file.
            Uri result = data == null || resultCode != Activity.RESULT_OK ? null : data.getData();
            // Fall back to the photo taken by the camera
            if (result == null && !ProgressWebView.cameraPath.isEmpty()) {
                File tmpFile = new File(ProgressWebView.cameraPath);
                if (tmpFile.exists()) {
                    result = Uri.fromFile(tmpFile);
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result));
                }
            }
            if (result != null) {
                // The URI is resolved to a real path and rebuilt with Uri.fromFile, so the page
                // gets a file URI only when that path exists and is a regular file.
                String path = UriUtil.getRealFilePath(PublicWebActivity.this, result);
                if (!TextUtils.isEmpty(path)) {
                    File tmp = new File(path);
                    if (tmp.exists() && tmp.isFile()) {
                        result = Uri.fromFile(tmp);
                        if (pw_webview.uploadMessage != null && result != null) {
                            pw_webview.uploadMessage.onReceiveValue(new Uri[]{result});
                            pw_webview.uploadMessage = null;
                            // Returning here skips the null replies below, which cover only the
                            // cases where no usable file was found.
                            return;
                        }
                    }
                }
            }
            // Every other path answers both pending callbacks with null and clears them, so the
            // page's file request ends instead of waiting for a result.
            if (pw_webview.mUploadMessage != null) {
                pw_webview.mUploadMessage.onReceiveValue(null);
                pw_webview.mUploadMessage = null;
            }

            if (pw_webview.uploadMessage != null) {
                pw_webview.uploadMessage.onReceiveValue(null);
                pw_webview.uploadMessage = null;
            }
        }
    }

    @Subscriber(tag = "CLOSE_RELATIVE_ACTIVITY")
    public void close(String result) {
        this.finish();
    }

    @Subscriber(tag = "H5_PAY_SUCCESS")
    public void paySuccess(String result) {
        this.finish();
    }

    @Override
    protected void onDestroy() {
        // Detaching the view and disabling JavaScript before destroy stops the page and the bridge
        // from running any further. super.onDestroy is called last, after the WebView is torn
        // down.
        if (pw_webview != null) {
            ViewParent parent = pw_webview.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(pw_webview);
            }
            pw_webview.removeJavascriptInterface("ajc_android");
            pw_webview.getSettings().setJavaScriptEnabled(false);
            pw_webview.stopLoading();
            pw_webview.removeAllViews();
            pw_webview.destroy();
        }

        super.onDestroy();
    }

}
