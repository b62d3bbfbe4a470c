// Stand-in for the Aliyun push SDK (an outside server): no push arrives from a server; a broadcast carrying one (as below) is handed to the app's overrides.
package com.alibaba.sdk.android.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alibaba.sdk.android.push.notification.CPushMessage;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A push is a broadcast with action {@link #ACTION_RECEIVE}, {@link #ACTION_OPENED} or {@link #ACTION_REMOVED} and
 * string extras: "type" (notification, message, in_app, opened, opened_no_action or removed; by default the one
 * the action names, else notification), "title", "summary", "extraMap" (a JSON object), "messageId", and for
 * in_app "openType" (int), "openActivity", "openUrl".
 */
public abstract class MessageReceiver extends BroadcastReceiver {
    public static final String ACTION_RECEIVE = "com.alibaba.sdk.android.push.RECEIVE";
    public static final String ACTION_OPENED = "com.alibaba.push2.action.NOTIFICATION_OPENED";
    public static final String ACTION_REMOVED = "com.alibaba.push2.action.NOTIFICATION_REMOVED";
    private static int notificationId = 1000;

    @Override
    public void onReceive(Context context, Intent intent) {
        String type = intent.getStringExtra("type");
        if (type == null) {
            type = ACTION_OPENED.equals(intent.getAction()) ? "opened"
                    : ACTION_REMOVED.equals(intent.getAction()) ? "removed" : "notification";
        }
        String title = intent.getStringExtra("title");
        String summary = intent.getStringExtra("summary");
        String extra = intent.getStringExtra("extraMap");
        switch (type) {
            case "message":
                CPushMessage message = new CPushMessage();
                message.setMessageId(intent.getStringExtra("messageId"));
                message.setTitle(title);
                message.setContent(summary);
                onMessage(context, message);
                break;
            case "in_app":
                onNotificationReceivedInApp(context, title, summary, toMap(extra), intent.getIntExtra("openType", 0),
                        intent.getStringExtra("openActivity"), intent.getStringExtra("openUrl"));
                break;
            case "opened":
                onNotificationOpened(context, title, summary, extra);
                break;
            case "opened_no_action":
                onNotificationClickedWithNoAction(context, title, summary, extra);
                break;
            case "removed":
                onNotificationRemoved(context, intent.getStringExtra("messageId"));
                break;
            default:
                Map<String, String> map = toMap(extra);
                // The SDK adds the id it shows the notification under.
                if (!map.containsKey("_ALIYUN_NOTIFICATION_ID_")) map.put("_ALIYUN_NOTIFICATION_ID_", "" + notificationId++);
                onNotification(context, title, summary, map);
        }
    }

    static Map<String, String> toMap(String json) {
        Map<String, String> map = new HashMap<>();
        if (json == null || json.isEmpty()) return map;
        try {
            JSONObject object = new JSONObject(json);
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, object.optString(key));
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException("extraMap is not a JSON object: " + json, e);
        }
        return map;
    }

    public void onNotification(Context context, String title, String summary, Map<String, String> extraMap) {
    }

    public void onMessage(Context context, CPushMessage message) {
    }

    protected void onNotificationOpened(Context context, String title, String summary, String extraMap) {
    }

    protected void onNotificationRemoved(Context context, String messageId) {
    }

    protected void onNotificationClickedWithNoAction(Context context, String title, String summary, String extraMap) {
    }

    protected void onNotificationReceivedInApp(Context context, String title, String summary, Map<String, String> extraMap,
                                               int openType, String openActivity, String openUrl) {
    }
}
