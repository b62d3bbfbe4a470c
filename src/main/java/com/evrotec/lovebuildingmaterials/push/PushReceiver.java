/*
 * Receives Alibaba Cloud push callbacks. For each notification callback it builds a high-priority,
 * auto-cancelling notification and copies action, notice_id and order_id from the extras into a
 * PushContent. It then attaches a click PendingIntent from buildClickContent. buildClickContent
 * picks the screen from three inputs: whether the main activity exists, whether BaseUtil.isLogin
 * is true, and the push action. The other callbacks only log or do nothing. The notification id is
 * read from the extras, so a later push with the same id replaces the earlier entry.
 */
package com.evrotec.lovebuildingmaterials.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.alibaba.sdk.android.push.MessageReceiver;
import com.alibaba.sdk.android.push.notification.CPushMessage;
import com.evrotec.lovebuildingmaterials.R;
import com.evrotec.lovebuildingmaterials.activity.LoginActivity;
import com.evrotec.lovebuildingmaterials.activity.MessageCatListActivity;
import com.evrotec.lovebuildingmaterials.activity.MessageDetailActivity;
import com.evrotec.lovebuildingmaterials.activity.UserCouponActivity;
import com.evrotec.lovebuildingmaterials.activity.WelcomeActivity;
import com.evrotec.lovebuildingmaterials.activity.order.OrderDetailActivity;
import com.evrotec.lovebuildingmaterials.utils.BaseUtil;
import com.evrotec.lovebuildingmaterials.utils.LogUtils;
import com.evrotec.lovebuildingmaterials.utils.StringUtils;
import com.evrotec.lovebuildingmaterials.utils.SysUtil;

import java.util.Map;

public class PushReceiver extends MessageReceiver {
    /**
     * Fixed request code used by buildDeleteContent; with FLAG_UPDATE_CURRENT every delete intent
     * built with it shares one PendingIntent whose extras are replaced by the latest call.
     */
    int clickNotificationCode = 100000;
    @Override
    public void onNotification(Context context, String title, String summary, Map<String, String> extraMap) {
        LogUtils.d("PushReceiver", "notification, title: " + title + ", summary: " + summary + ", extraMap: " + extraMap);
        //构造通知并在通知栏中显示
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        //android 8.0+ 必须设置channelId才能正常收到通知
        String channelId = "1";
        // PRIORITY_HIGH applies below Android 8, where channel importance takes over;
        // setAutoCancel removes the entry once it is tapped.
        Notification n = new NotificationCompat.Builder(context, channelId)
                .setContentTitle(title).setContentText(summary).setCategory(NotificationCompat.CATEGORY_ALARM).setSmallIcon(R.mipmap.app_logo)
                .setAutoCancel(true).setPriority(NotificationCompat.PRIORITY_HIGH).build();
        // Only action, notice_id and order_id are copied; a missing key leaves that field null,
        // and a null action ends in the default route of buildClickContent.
        PushContent pushContent = new PushContent();
        pushContent.setAction(extraMap.get("action"));
        pushContent.setNotice_id(extraMap.get("notice_id"));
        pushContent.setOrder_id(extraMap.get("order_id"));
        // The click target is computed now, when the push arrives, so login state and
        // main-activity presence are those at arrival time, not at tap time.
        n.contentIntent = buildClickContent(context, pushContent);
        // The extras must carry a numeric _ALIYUN_NOTIFICATION_ID_, since Integer.parseInt throws
        // NumberFormatException on a missing or non-numeric value; a repeated id replaces the
        // shown entry.
        notificationManager.notify(Integer.parseInt(extraMap.get("_ALIYUN_NOTIFICATION_ID_")), n);
    }

    @Override
    public void onMessage(Context context, CPushMessage cPushMessage) {
        // Pass-through messages are only logged; no notification is shown for them.
        LogUtils.d("PushReceiver", "onMessage, messageId: " + cPushMessage.getMessageId() + ", title: " + cPushMessage.getTitle() + ", content:" + cPushMessage.getContent());
    }

    @Override
    protected void onNotificationOpened(Context context, String s, String s1, String s2) {
        // TODO 处理推送通知打开内容
    }

    @Override
    protected void onNotificationRemoved(Context context, String s) {
        // TODO 处理推送通知删除内容
    }

    @Override
    protected void onNotificationClickedWithNoAction(Context context, String s, String s1, String s2) {
        // TODO 处理无动作通知点击事件
    }

    @Override
    protected void onNotificationReceivedInApp(Context context, String s, String s1, Map<String, String> map, int i, String s2, String s3) {
        LogUtils.d("PushReceiver", "onNotificationReceivedInApp ： " + s + " : " + s1 + "  " + map + " : " + i + " : " + s2 + " : " + s3);
    }

    /* 自定义通知栏点击跳转 */
    public PendingIntent buildClickContent(Context context, PushContent pushContent) {
        // Every branch below sets an explicit target class on this intent.
        Intent intent = new Intent();
        //若主页面已存在，根据不同类型跳转不同页面Activity(并把值赋给Activity对应参数)
        if (SysUtil.isExsitMianActivity(context)) {
            // A user who is logged out when the push arrives is sent to LoginActivity, and the
            // push content is not passed on.
            if (!BaseUtil.isLogin()) {
                intent.setClass(context, LoginActivity.class);
            } else {
                // A push without "action" is treated as an empty action and takes the default case.
                switch (pushContent.getAction() == null ? "" : pushContent.getAction()) {
                    // Example: action "order_detail" with order_id "123" opens OrderDetailActivity
                    // with extra order_id taken from StringUtils.checkStr("123").
                    case "order_detail":
                        intent.setClass(context, OrderDetailActivity.class);
                        intent.putExtra("order_id", StringUtils.checkStr(pushContent.getOrder_id()));
                        break;
                    case "notice_detail":
                        intent.setClass(context, MessageDetailActivity.class);
                        intent.putExtra("notice_id", StringUtils.checkStr(pushContent.getNotice_id()));
                        break;
                    // The coupon list needs no id, so no extra is added.
                    case "bonus_list":
                        intent.setClass(context, UserCouponActivity.class);
                        break;
                    default:
                        intent.setClass(context, MessageCatListActivity.class);
                        break;
                }
            }
        } else {//否则跳转到Welcome页面，启动APP
            // With no main activity, the whole PushContent goes to WelcomeActivity under
            // "message", whatever its action or the login state.
            intent.setClass(context, WelcomeActivity.class);
            intent.putExtra("message", pushContent);
        }
        // The request code is random in 0 to 9999; FLAG_CANCEL_CURRENT cancels and replaces an
        // earlier matching PendingIntent with the same code, so distinct codes keep several
        // notifications' click targets apart.
        return PendingIntent.getActivity(context, (int) (Math.random() * 10000), intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    /* 删除通知 */
    public PendingIntent buildDeleteContent(Context context, PushContent pushContent) {
        // An ACTION_VIEW intent carrying the PushContent under "message", with no explicit target
        // class.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.putExtra("message", pushContent);
        return PendingIntent.getActivity(context, clickNotificationCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

}
