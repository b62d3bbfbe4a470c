/*
 * Shows web pages in the SDK's WebView, with a thin progress bar along its top edge, fixed browser
 * settings, and handlers for links, JavaScript dialogs and file uploads. Each constructor adapts
 * the context for old API levels and then calls init, which sets up the settings and installs
 * MyWebViewClient and MyWebChromeClient. Their callbacks drive the progress bar and report page
 * titles and app launches through the OnEventListener given to setOnTitleChangeListener. When a
 * page asks for a file, the chrome client stores the page's callback and showPhotoChooser starts a
 * gallery, camera and video chooser on the original Activity. The result comes back to that
 * Activity as REQUEST_SELECT_CAMERA; the stored callbacks and capture paths are public so the
 * Activity can read them.
 */
package com.evrotec.lovebuildingmaterials.defindview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.evrotec.lovebuildingmaterials.R;
import com.evrotec.lovebuildingmaterials.utils.BaseUtil;
import com.evrotec.lovebuildingmaterials.utils.FileUtil;
import com.evrotec.lovebuildingmaterials.utils.LogUtils;
import com.evrotec.lovebuildingmaterials.utils.StringUtils;
import com.evrotec.lovebuildingmaterials.utils.ToastUtils;
import com.evrotec.lovebuildingmaterials.utils.UriUtil;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.File;

public class ProgressWebView extends WebView {

    private ProgressBar progressbar;
    private WebSettings webSetting;
    private Context context;
    private OnEventListener listener;
    /**
     * The context exactly as the caller passed it, kept apart from the adapted one because
     * showPhotoChooser casts it to Activity to start the chooser for a result.
     */
    private Context activityContext;
    /**
     * Callback from the current file chooser request, which takes an array of URIs; it stays set
     * until it is answered.
     */
    public ValueCallback<Uri[]> uploadMessage;
    public final static int REQUEST_SELECT_CAMERA = 100;

    /**
     * Static so the capture file paths outlive this view instance; each chooser launch overwrites
     * both with fresh timestamped names.
     */
    public static String cameraPath = "";
    public static String videoPath = "";
    /**
     * Callback from the older single-URI chooser path; unlike uploadMessage, an earlier pending
     * value is overwritten without being answered.
     */
    public ValueCallback<Uri> mUploadMessage;

    /**
     * On API 22 and below, returns a new context built from an empty Configuration; on later
     * versions, returns the argument unchanged. The result is not an Activity, so it cannot be
     * used for startActivityForResult.
     */
    public static Context getFixedContext(Context context) {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1)
            return context.createConfigurationContext(new Configuration());
        return context;
    }

    public ProgressWebView(Context context) {
        // The superclass and this.context get the adapted context, while activityContext keeps the
        // original.
        super(getFixedContext(context));
        this.activityContext = context;
        this.context = getFixedContext(context);
        init();
    }

    public ProgressWebView(Context context, AttributeSet attrs) {
        super(getFixedContext(context), attrs);
        this.activityContext = context;
        this.context = getFixedContext(context);
        init();
    }

    public ProgressWebView(Context context, AttributeSet attrs, int defStyle) {
        super(getFixedContext(context), attrs, defStyle);
        this.activityContext = context;
        this.context = getFixedContext(context);
        init();
    }

    //init
    private void init() {
        initProgressBar();
        // init runs after initProgressBar, so the bar is already a child view before any page can
        // report progress.
        webSetting = getSettings();
        webSetting.setLoadsImagesAutomatically(true);//支持自动加载图片
        webSetting.setMixedContentMode(webSetting.getMixedContentMode());
        webSetting.setDefaultTextEncodingName("utf-8");//设置编码格式
        webSetting.setDomStorageEnabled(true); //开启DOM Storage功能
        webSetting.setGeolocationEnabled(true); //支持定位功能
        webSetting.setAllowFileAccessFromFileURLs(false);//不允许从文件中打开的H5读取其他文件
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true); //JS 在页面加载的时候就能自动打开
        // Adds fixed app tags to the engine's default agent string, so every request carries them.
        StringBuffer userAgent = new StringBuffer(webSetting.getUserAgentString()).append(";os=Android;app=ajcAndroid;version_code=202401261");
        webSetting.setUserAgentString(userAgent.toString());//追加userAgentString

        webSetting.setJavaScriptEnabled(true); //支持JS脚本
        webSetting.setUseWideViewPort(true); //将图片调整到适合WebView的大小
        webSetting.setLoadWithOverviewMode(true); // 缩放至屏幕的大小

        //支持缩放，默认为true。是下面那个的前提。
        webSetting.setSupportZoom(true);
        //设置内置的缩放控件。若为false，则该WebView不可缩放
        webSetting.setBuiltInZoomControls(true);
        webSetting.setDisplayZoomControls(false);//隐藏原生的缩放控件

        // With the app cache off and LOAD_NO_CACHE set, every load goes to the network rather than
        // to stored copies.
        webSetting.setAppCacheEnabled(false);//是否使用缓存
        webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);//缓存模式

        setWebChromeClient(new MyWebChromeClient());
        setWebViewClient(new MyWebViewClient());
    }

    //Customize the progress bar
    private void initProgressBar() {
        // A horizontal bar, full width and 2 dp tall, added as a child of this view so it sits
        // over the top of the page.
        progressbar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressbar.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, BaseUtil.dip2Px(2.0F)));
        Drawable drawable = getResources().getDrawable(R.drawable.progressbar);
        progressbar.setProgressDrawable(drawable);
        addView(progressbar);
    }


    //Customize WebViewClient
    private class MyWebViewClient extends WebViewClient {

        /**
         * Returns true for every URL, so this view handles each navigation itself. Ordinary links
         * are reloaded here through loadUrlWithHeader, "tel:" links open the dialer, and "mbspay:"
         * links go to another app.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            String url = request.getUrl().toString();
            LogUtils.e("webview", "url=" + url);
            if (url.startsWith("mbspay:")) {
                Intent launchIntent = null;
                String packageName = "com.chinamworld.main";
                launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
                boolean isExist = true;
                // getLaunchIntentForPackage returns null when the app is not installed; in that
                // case the link is ignored and no listener event fires.
                if (launchIntent == null) {
                    isExist = false;
                }
                if (isExist) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    // NEW_TASK is needed because context may be the adapted context, which is not
                    // an Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    if (listener != null) {
                        // Type 0 is the only action code this class sends.
                        listener.onAction(0);
                    }
                }
                return true;
            } else if (url.startsWith("tel:")) {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } else {
                loadUrlWithHeader(url);
            }
            return true;
        }

        @Override
        public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
            super.onPageStarted(webView, s, bitmap);
        }

        @Override
        public void onPageFinished(WebView webView, String s) {
            super.onPageFinished(webView, s);
            LogUtils.e("webview", "onPageFinished url=" + s);
            // Re-enables the view and saves cookies to storage once each page finishes.
            setEnabled(true);
            CookieManager.getInstance().setAcceptCookie(true);
            CookieManager.getInstance().flush();
            super.onPageFinished(webView, s);
        }



        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // Only logs the error code and description; the superclass still handles the error.
            LogUtils.d("h5" + error.getErrorCode() + "-----" +error.getDescription().toString());
        }

        @Override
        public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
            super.onReceivedSslError(webView, sslErrorHandler, sslError);
            // 证书无效时中止加载
            sslErrorHandler.cancel();
        }
    }

    public void loadUrlWithHeader(String url) {
        loadUrl(url);
    }

    // 自定义 WebChromeClient 用于处理 Alert，Prompt 等弹出框
    public class MyWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView webView, int i) {
            // For example, 40 shows the bar at 40%, and 100 hides it until the next load reports
            // less than 100.
            if (i == 100) {
                progressbar.setVisibility(GONE);
            } else {
                if (progressbar.getVisibility() == GONE)
                    progressbar.setVisibility(VISIBLE);
                progressbar.setProgress(i);
            }
            super.onProgressChanged(webView, i);
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            // Dialogs are replaced by a long toast and confirmed at once, so a page's confirm()
            // gets a positive answer without the user's input.
            ToastUtils.getInstance().showToastLong(StringUtils.checkStr(message));
            result.confirm();
            return true;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            ToastUtils.getInstance().showToastLong(StringUtils.checkStr(message));
            result.confirm();
            return true;
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            ToastUtils.getInstance().showToastLong(StringUtils.checkStr(message));
            result.confirm();
            return true;
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // Passes on the title only if a listener has been set.
            if (listener != null)
                listener.onTitleChanged(title);
        }

        /**
         * 上传图片
         * @param uploadMsg
         */
        @Override
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            LogUtils.d("openFileChooser");
            // Older chooser path: stores the single-URI callback and opens the same chooser.
            mUploadMessage = uploadMsg;
            showPhotoChooser();
        }


        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
            // A callback that is still pending is answered with null, which cancels it, before the
            // new one replaces it.
            if (uploadMessage != null) {
                uploadMessage.onReceiveValue(null);
                uploadMessage = null;
            }
            uploadMessage = filePathCallback;
            showPhotoChooser();
            // Returning true tells the engine the app will answer filePathCallback.
            return true;
        }
    }

    /*
    * 从相机或者相册中选取
    * */

    private void showPhotoChooser() {
        // 照片
        Intent picChooserIntent = new Intent(Intent.ACTION_PICK);
        picChooserIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        // 照相
        cameraPath = FileUtil.creatBaseFile().getAbsolutePath() + File.separator + "ajc_" + System.currentTimeMillis() + ".jpg";
        videoPath = FileUtil.creatBaseFile().getAbsolutePath() + File.separator + "ajc_" + System.currentTimeMillis() + ".mp4";
        final Intent camera2 = new Intent();
        // From API 24 the capture app writes through a content URI, so read and write grants go
        // with the intent.
        if (android.os.Build.VERSION.SDK_INT >= 24) {
            // The flags are added only from API 24.
            camera2.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        camera2.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        camera2.putExtra(MediaStore.EXTRA_OUTPUT, UriUtil.getUri(context, new File(cameraPath)));// 保存到指定位置
        // 录像
        final Intent record = new Intent();
        if (android.os.Build.VERSION.SDK_INT >= 24) {
            record.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        record.setAction(MediaStore.ACTION_VIDEO_CAPTURE);
        record.putExtra(MediaStore.EXTRA_OUTPUT, UriUtil.getUri(context, new File(videoPath)));// 保存到指定位置
        Intent chooser = new Intent(Intent.ACTION_CHOOSER);
        // 设置对话框的标题
        chooser.putExtra(Intent.EXTRA_TITLE, "选择或者拍照");
        // 允许用户选择所有额外的意图
        chooser.putExtra(Intent.EXTRA_INTENT, picChooserIntent);
        // 设置要添加的选项
        Intent[] intents = {camera2, record};
        // The gallery pick is the main intent, and photo and video capture are added as extra
        // choices, so the user sees all three.
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents);
        ((Activity) activityContext).startActivityForResult(chooser, REQUEST_SELECT_CAMERA);
    }


    //hide the progress bar
    public void hideProgressBar() {
        progressbar.setVisibility(GONE);
    }

    //set the call back listener
    public void setOnTitleChangeListener(OnEventListener listener) {
        // The listener receives both title changes and onAction events.
        this.listener = listener;
    }

    /**
     * event listener
     */
    public interface OnEventListener {
        void onTitleChanged(String title);

        /**
         * Sent after a payment-scheme link has launched the external app.
         */
        void onAction(int type);
    }
}
