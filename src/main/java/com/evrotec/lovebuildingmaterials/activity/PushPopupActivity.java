/*
 * Opens the screen that matches a tapped push notification. onSysNoticeOpened copies the action,
 * notice_id and order_id entries of the extra map into a PushContent, and goNext routes it. When
 * SysUtil reports the main activity as running, the action picks a notice detail, order detail,
 * coupon or message-list screen; otherwise the message is passed to WelcomeActivity. This activity
 * finishes after starting the target.
 */
package com.evrotec.lovebuildingmaterials.activity;

import android.content.Intent;
import android.os.Bundle;

import com.alibaba.sdk.android.push.AndroidPopupActivity;
import com.evrotec.lovebuildingmaterials.activity.order.OrderDetailActivity;
import com.evrotec.lovebuildingmaterials.push.PushContent;
import com.evrotec.lovebuildingmaterials.utils.LogUtils;
import com.evrotec.lovebuildingmaterials.utils.StringUtils;
import com.evrotec.lovebuildingmaterials.utils.SysUtil;

import java.util.Map;

/**
 * 处理推送通知的点击，跳转到对应页面
 */
public class PushPopupActivity extends AndroidPopupActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.d("PushReceiver", "PushPopupActivity onCreate");
    }

    /**
     * 系统通知被打开
     *
     * @param title    标题
     * @param summary  内容
     * @param extraMap 额外参数
     */
    @Override
    protected void onSysNoticeOpened(String title, String summary, Map<String, String> extraMap) {
        LogUtils.d("PushReceiver", "onSysNoticeOpened, title: " + title + ", content: "
                + summary + ", extraMap: " + extraMap);
        PushContent message = new PushContent();
        message.setAction(extraMap.get("action"));
        message.setNotice_id(extraMap.get("notice_id"));
        message.setOrder_id(extraMap.get("order_id"));
        goNext(message);
    }

    private void goNext(PushContent message) {
        Intent it = new Intent();
        if (SysUtil.isExsitMianActivity(this)) {
            // A null action is mapped to the empty string because a switch on a null String would
            // throw; it falls to the message category list. For example, action order_detail with
            // order_id 42 opens OrderDetailActivity with that id passed through checkStr.
            switch (message.getAction() == null ? "" : message.getAction()) {
                case "notice_detail":
                    it.setClass(this, MessageDetailActivity.class);
                    it.putExtra("notice_id", StringUtils.checkStr(message.getNotice_id()));
                    break;
                case "order_detail":
                    it.setClass(this, OrderDetailActivity.class);
                    it.putExtra("order_id", StringUtils.checkStr(message.getOrder_id()));
                    break;
                case "bonus_list":
                    it.setClass(this, UserCouponActivity.class);
                    break;
                default:
                    it.setClass(this, MessageCatListActivity.class);
                    break;
            }
        } else {
            it.setClass(this, WelcomeActivity.class);
            // The whole PushContent travels as an extra, so it has to be Serializable or
            // Parcelable; the welcome screen receives the routing data instead of a chosen target
            // screen.
            it.putExtra("message", message);

        }
        startActivity(it);
        finish();
    }

}
