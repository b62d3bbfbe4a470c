/*
 * Builds and sends web-page share requests: WeChat through the shared BaseApplication.api with a
 * thumbnail and scene chosen by shareType, and QQ through BaseApplication.mTencent with a
 * parameter Bundle. Results come back through the SDKs' own callbacks, such as the listener passed
 * to shareByQQ.
 */
package com.evrotec.lovebuildingmaterials.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;

import com.evrotec.lovebuildingmaterials.R;
import com.evrotec.lovebuildingmaterials.base.BaseApplication;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

public class ShareUtils {

    /**
     * 微信分享
     *
     * @param shareType   0:分享到微信的会话,1:分享到微信朋友圈
     * @param url         网页的url地址
     * @param description 描述
     * @param title       标题
     * @param thumb       缩略图数据
     */
    public static void shareByWexin(Context context, int shareType, String url, String description, String title, byte[] thumb) {

        // 初始化一个WXWebpageObject，填充url
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        // 用WXWebpageObject对象初始化一个WXMediaMessage对象
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = webpage;

        // 缩略图，没有传入时使用应用图标
        if (thumb != null && thumb.length > 0) {
            msg.thumbData = thumb;
        } else {
            Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), R.mipmap.app_logo);
            msg.setThumbImage(bmp);
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // A time-based transaction id tags this request, e.g. "webpage" followed by the current
        // millisecond count.
        req.transaction = buildTransaction("webpage");
        req.message = msg;

        // 1 selects the timeline scene with title and description as given; any other value goes
        // to a conversation with the two strings placed the other way round.
        if (shareType == 1) {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
            msg.title = title;
            msg.description = description;
        } else {
            req.scene = SendMessageToWX.Req.WXSceneSession;
            msg.title = description;
            msg.description = title;
        }

        BaseApplication.api.sendReq(req);
    }

    public static String buildTransaction(final String type) {
        // A null type yields only the millisecond count.
        return type == null ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * 分享到QQ
     *
     * @param activity 当前要分享的Activity
     * @param qqflag   2：附加cflag为1；3：附加cflag为2
     * @param url      网页的url地址
     * @param title    标题
     * @param summary  描述
     * @param imgUrl   手机端分享的缩略图
     */
    public static void shareByQQ(Activity activity, final int qqflag, String url, String title, String summary, IUiListener qqShareListener, String imgUrl) {

        Tencent mTencent = BaseApplication.mTencent;

            final Bundle params = new Bundle();
            // req_type 1 with targetUrl, title and summary makes QQ share a link card.
            params.putInt("req_type", 1);
            params.putString("title", title);
            params.putString("targetUrl", url);
            params.putString("summary", summary);
            // Page scripts can pass the literal strings "null" or "undefined", so those are
            // skipped along with empty values and no imageUrl is set.
            if (!TextUtils.isEmpty(imgUrl) && !TextUtils.equals("null", imgUrl) && !TextUtils.equals("undefined", imgUrl)) {
                params.putString("imageUrl", imgUrl);
            }
            params.putString("appName", "返回爱建材");

            // qqflag 2 or 3 adds cflag 1 or 2; any other value, such as the 0 passed by the
            // JavaScript bridge, adds no cflag.
            if (qqflag == 2) {
                params.putInt("cflag", 1);
            } else if (qqflag == 3) {
                params.putInt("cflag", 2);
            }
            mTencent.shareToQQ(activity, params, qqShareListener);
    }

}
