// Stand-in for the Aliyun short-video common module (a plain utility of the SDK): a toast in the middle of the screen.
package com.aliyun.svideo.common.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class ToastUtils {
    public static void showInCenter(Context context, String message) {
        if (context == null) return;
        Toast toast = Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
