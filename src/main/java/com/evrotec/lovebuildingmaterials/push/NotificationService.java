/*
 * Handles start commands for notification click and delete events. It compares the intent's action
 * with two fixed strings, reads the serialized PushContent stored under "message key" and logs
 * which event occurred. START_NOT_STICKY means the system does not recreate the service on its own
 * after killing it.
 */
package com.evrotec.lovebuildingmaterials.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.evrotec.lovebuildingmaterials.utils.LogUtils;

public class NotificationService extends Service {

    public static final String TAG = "NotificationService";

    /**
     * Returning null refuses binding; the service is driven only by start commands.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent.getAction();
        // Any other action matches neither branch and has no effect.
        if (action.equals("your notification click action")) {
            PushContent pushContent = (PushContent) intent.getSerializableExtra("message key");
            LogUtils.e("点击通知");
        } else if (action.equals("your notification delete action")) {
            LogUtils.e("删除通知");
            PushContent pushContent = (PushContent) intent.getSerializableExtra("message key");
        }
        return START_NOT_STICKY;
    }
}
