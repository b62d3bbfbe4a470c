/*
 * Bridges JavaScript in a WebView page to native Android actions: each @JavascriptInterface method
 * turns a page call into an activity launch, a share request, an image save or closing the page,
 * all through the held context. Methods that cast context to Activity (QQ share, closeWeb,
 * saveImage) need an Activity here. saveImage and the handler share the fileName field: saveImage
 * records the target path and starts a download tagged 10047, and the handler reacts to that tag
 * by toasting the path and asking the media scanner to index the file.
 */
package com.evrotec.lovebuildingmaterials.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.aliyun.svideo.common.utils.BitmapUtils;
import com.evrotec.lovebuildingmaterials.activity.LoginActivity;
import com.evrotec.lovebuildingmaterials.activity.OrderPayActivity;
import com.evrotec.lovebuildingmaterials.activity.PaySuccessActivity;
import com.evrotec.lovebuildingmaterials.activity.ProductDetailActivity;
import com.evrotec.lovebuildingmaterials.activity.order.OrderDetailActivity;
import com.evrotec.lovebuildingmaterials.http.HttpResults;
import com.tencent.tauth.DefaultUiListener;
import com.tencent.tauth.UiError;

import java.io.File;
import java.io.IOException;

import org.json.JSONObject;
import org.simple.eventbus.EventBus;

public class JavaScriptInterface {

    /**
     * Starts every activity and broadcast in this class; the QQ share, closeWeb and saveImage
     * paths cast it to Activity and throw ClassCastException otherwise.
     */
    private Context context;
    /**
     * Path of the most recent saveImage target, read later by the handler when the download
     * reports back; a second save started before the first finishes replaces it.
     */
    private String fileName;

    public JavaScriptInterface(Context context) {
        this.context = context;
    }

    /**
     * 跳转到浏览器
     *
     * @param url
     */
    @JavascriptInterface
    public void goBrowser(String url) {
        // The page's string is parsed as given; if no installed app handles ACTION_VIEW for it,
        // startActivity throws ActivityNotFoundException.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        context.startActivity(intent);
    }

    /**
     * 拨打电话
     *
     * @param phoneNum
     */
    @JavascriptInterface
    public void goPhone(String phoneNum) {
        // ACTION_DIAL only opens the dialer with the number filled in and places no call.
        Intent intent = new Intent(Intent.ACTION_DIAL,
                Uri.parse("tel:" + StringUtils.checkStr(phoneNum)));
        context.startActivity(intent);
    }

    /**
     * 跳登录页面
     */
    @JavascriptInterface
    public void goLogin() {
        context.startActivity(new Intent(context, LoginActivity.class));
    }

    /**
     * 支付成功
     */
    @JavascriptInterface
    public void goPaySuccess(String orderId, String orderAmount) {
        // The extra keys order_id and order_amount are what the payment-success screen receives.
        context.startActivity(new Intent(context, PaySuccessActivity.class).putExtra("order_id", orderId).putExtra("order_amount", orderAmount));
        // Posts an empty string tagged H5_PAY_SUCCESS on the default EventBus so subscribers for
        // that tag can react after the H5 payment.
        EventBus.getDefault().post("", "H5_PAY_SUCCESS");
    }

    /**
     * 跳转到商品详情页面
     */
    @JavascriptInterface
    public void goProductDetail(String productId, String productName) {
        // The page picks among these goProductDetail overloads by the number of arguments it
        // passes; each one adds extras on top of productId and productName.
        context.startActivity(new Intent(context, ProductDetailActivity.class).putExtra("productId", productId).putExtra("productName", productName));
    }

    /**
     * 跳转到商品详情页面
     */
    @JavascriptInterface
    public void goProductDetail(String productId, String productName, String isShowOption) {
        context.startActivity(new Intent(context, ProductDetailActivity.class).putExtra("productId", productId).putExtra("productName", productName).putExtra("isShowOption", isShowOption));
    }

    /**
     * 跳转到商品拼团详情页面
     */
    @JavascriptInterface
    public void goProductDetail(String productId, String productName, String groupPurchaseId, String groupTeamId) {
        // Group-buy ids travel under the keys group_team_id and group_purchase_id; the extras are
        // put in the reverse order of the parameters, which does not matter for an Intent.
        context.startActivity(new Intent(context, ProductDetailActivity.class).putExtra("productId", productId).putExtra("productName", productName).putExtra("group_team_id", groupTeamId).putExtra("group_purchase_id", groupPurchaseId));
    }

    /**
     * 跳转到商品拼团详情页面
     */
    @JavascriptInterface
    public void goProductDetail(String productId, String productName, String groupPurchaseId, String groupTeamId, String isShowOption) {
        context.startActivity(new Intent(context, ProductDetailActivity.class).putExtra("productId", productId).putExtra("productName", productName).putExtra("group_team_id", groupTeamId).putExtra("group_purchase_id", groupPurchaseId).putExtra("isShowOption", isShowOption));
    }

    /**
     * 跳转订单详情页面
     */
    @JavascriptInterface
    public void goOrderDetail(String orderId) {
        context.startActivity(new Intent(context, OrderDetailActivity.class).putExtra("order_id", orderId));
    }

    /**
     * 跳转订单支付页面
     */
    @JavascriptInterface
    public void goPay(String orderId) {
        // Uses the same order_id key as goOrderDetail and goPaySuccess.
        context.startActivity(new Intent(context, OrderPayActivity.class).putExtra("order_id", orderId));
    }

    /**
     * 微信分享
     *
     * @param shareType    0(微信分享),1(朋友圈分享)
     * @param webpageUrl   网页的url地址
     * @param description  描述
     * @param title        标题
     * @param thumbnailUrl 缩略图数据
     */
    @JavascriptInterface
    public void goShareWX(int shareType, String webpageUrl, String description, String title, byte[] thumbnailUrl) {
        // Values 0 and 1 fall through to one call, and ShareUtils uses the value to choose the
        // conversation or timeline scene; any other shareType does nothing.
        switch (shareType) {
            case 0: // 微信
            case 1: // 朋友圈
                // A null or empty byte array makes ShareUtils use the app logo as the thumbnail.
                ShareUtils.shareByWexin(context, shareType, webpageUrl, description, title, thumbnailUrl);
                break;
        }
    }

    /**
     * QQ分享
     *
     * @param shareType 2(qq分享)
     * @param targetUrl 网页的url地址
     * @param title     标题
     * @param summary   描述
     * @param imgUrl    图标路径
     */
    @JavascriptInterface
    public void goShareQQ(int shareType, String targetUrl, String title, String summary, String imgUrl) {
        // Only 2 triggers a share; the flag passed on is 0, so ShareUtils adds no cflag.
        switch (shareType) {
            case 2:
                ShareUtils.shareByQQ((Activity) context, 0, targetUrl, title, summary, new DefaultUiListener() {
                    @Override
                    public void onComplete(Object response) {
                        // A null response is reported as a failure, the same as an empty JSON
                        // object below.
                        if (response == null) {
                            LogUtils.i("space", "返回为空失败");
                            ToastUtils.getInstance().showToast("返回为空失败");
                            return;
                        }
                        // The response is cast to JSONObject, so any other response type would
                        // throw here.
                        JSONObject obj = (JSONObject) response;
                        if (obj != null && obj.length() == 0) {
                            LogUtils.i("space", "返回为空失败");
                            ToastUtils.getInstance().showToast("返回为空失败");
                            return;
                        }
                        LogUtils.i("space", "分享成功" + response.toString());
                        ToastUtils.getInstance().showToast("分享成功");
                    }

                    @Override
                    public void onError(UiError e) {
                        // Shows a generic error toast; the SDK's error message goes only to the
                        // log.
                        LogUtils.i("space", "分享异常");
                        ToastUtils.getInstance().showToast("分享异常");
                        LogUtils.e(e.errorMessage);
                        LogUtils.e(e.errorMessage);
                    }

                    @Override
                    public void onCancel() {
                        LogUtils.i("space", "取消了分享");
                        ToastUtils.getInstance().showToast("取消了分享");
                    }
                }, imgUrl);
                break;
        }
    }

    /**
     * 关闭当前web页面
     */
    @JavascriptInterface
    public void closeWeb() {
        ((Activity) context).finish();
    }

    /**
     * 保存图片
     *
     * @param url    图片的url地址
     * @param suffix 文件后缀名
     */
    @JavascriptInterface
    public void saveImage(String url, String suffix) {
        // A missing suffix defaults to .png; the next check only requires a dot somewhere, so
        // "png" is rejected while ".jpg" passes.
        if (TextUtils.isEmpty(suffix))
            suffix = ".png";

        if (!suffix.contains(".")) {
            ToastUtils.getInstance().showToast("文件后缀名必须以.开头,例如: .png .jpg");
            return;
        }

        // Images go to an ajc folder at the root of external storage.
        String SDPath = Environment.getExternalStorageDirectory() + "/ajc/";
        if (!BaseUtil.isFolderExists(SDPath))
            SDPath = Environment.getExternalStorageDirectory() + "/ajc/";

        // Example: suffix ".jpg" gives <external storage>/ajc/ajc_<current millis>.jpg.
        String targetPath = SDPath + "ajc_" + System.currentTimeMillis() + suffix;
        // Guards against a suffix that carries path parts, such as "/../x.png", which resolves
        // outside the ajc folder and is rejected with the same toast.
        if (!isDirectChild(SDPath, targetPath)) {
            ToastUtils.getInstance().showToast("文件后缀名必须以.开头,例如: .png .jpg");
            return;
        }

        // The handler passed here receives the download result; the text is shown while saving.
        HttpResults httpResults = new HttpResults((Activity) context, handler, true, "正在保存图片...");
        // Set before the download starts so the handler has the path when the result arrives.
        fileName = targetPath;

        // 10047 is the message code the handler switches on.
        httpResults.downloadWithoutProgress(url, fileName, 10047);
    }

    /**
     * True only when filePath's parent, after canonical resolution of ".." and symbolic links, is
     * exactly dirPath; a file in a nested subfolder gives false, and an IOException during
     * resolution also gives false.
     */
    private static boolean isDirectChild(String dirPath, String filePath) {
        try {
            File parent = new File(filePath).getCanonicalFile().getParentFile();
            return parent != null && parent.equals(new File(dirPath).getCanonicalFile());
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * The no-argument Handler constructor binds to the looper of the thread that builds this
     * object, so messages are handled on that thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 10047:
                    // arg1 equal to 100 marks a completed download and triggers the saved-file
                    // toast.
                    if (msg.arg1 == 100) {
                        if (TextUtils.isEmpty(fileName))
                            ToastUtils.getInstance().showToast("文件已保存");
                        else
                            ToastUtils.getInstance().showToast("文件已保存在" + fileName);
                    }

                    // Asks the system media scanner to index the file at fileName so gallery apps
                    // can list it.
                    Intent scannerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    scannerIntent.setData(Uri.fromFile(new File(fileName)));
                    context.sendBroadcast(scannerIntent);
                    break;
            }
        }
    };

    /**
     * 将bese64图片转换保存到相册
     *
     * @param base64
     */
    @JavascriptInterface
    public void saveBase64ToImage(String base64) {
        // A null or empty string returns without creating any file.
        if (TextUtils.isEmpty(base64)) return;

        File file = FileUtil.creatCameraFile();
        // Keeps the text after the first comma, e.g. "data:image/png;base64,XYZ" becomes "XYZ";
        // with no comma indexOf gives -1, so the whole string is kept.
        base64 = base64.substring(base64.indexOf(",") + 1);
        Bitmap bm = FileUtil.base64ToBitmap(base64);
        BitmapUtils.saveBitmap(bm, file.getAbsolutePath());
        FileUtil.notifyCamera(context, file);
        ToastUtils.getInstance().showCenterToast("图片已保存到相册");
    }
}
