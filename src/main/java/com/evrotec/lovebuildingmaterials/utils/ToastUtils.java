package com.evrotec.lovebuildingmaterials.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

import com.evrotec.lovebuildingmaterials.base.BaseApplication;

/**
 * Toasts on the application context; one toast at a time, a new one replaces the one shown.
 * Only showToastIgoreThread may be called off the main thread.
 */
public class ToastUtils {
    private static ToastUtils instance;
    private Toast toast;

    public static synchronized ToastUtils getInstance() {
        if (instance == null) {
            instance = new ToastUtils();
        }
        return instance;
    }

    public void showToast(String msg) {
        show(BaseApplication.mContext, msg, Toast.LENGTH_SHORT, false);
    }

    public void showToastLong(String msg) {
        show(BaseApplication.mContext, msg, Toast.LENGTH_LONG, false);
    }

    public void showCenterToast(String msg) {
        show(BaseApplication.mContext, msg, Toast.LENGTH_SHORT, true);
    }

    public void showCenterToast(String msg, boolean isLong) {
        show(BaseApplication.mContext, msg, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT, true);
    }

    /**
     * Safe from any thread: the toast is posted to the main thread.
     */
    public void showToastIgoreThread(final Context context, final String msg) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                show(context, msg, Toast.LENGTH_SHORT, false);
            }
        });
    }

    private void show(Context context, String msg, int duration, boolean center) {
        if (msg == null || msg.isEmpty()) {
            return;
        }
        if (context == null) {
            context = BaseApplication.mContext;
        }
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(context.getApplicationContext(), msg, duration);
        if (center) {
            toast.setGravity(Gravity.CENTER, 0, 0);
        }
        toast.show();
    }
}
