// Stand-in for the Aliyun push SDK's vendor channel (an outside server): this device has no vendor push service, so nothing registers.
package com.alibaba.sdk.android.push.register;

import android.content.Context;

public class OppoRegister {
    public static void register(Context context, String appKey, String appSecret) {
    }
}
