// Stand-in for the UnionPay payment SDK (payment): no UnionPay payment app is present, so startPay pays nothing and answers as the SDK does then.
package com.unionpay;

import android.content.Context;

public class UPPayAssistEx {
    public static final int PLUGIN_NOT_FOUND = -1;

    public static int startPay(Context context, String spId, String sysProvider, String orderInfo, String mode) {
        return PLUGIN_NOT_FOUND;
    }
}
