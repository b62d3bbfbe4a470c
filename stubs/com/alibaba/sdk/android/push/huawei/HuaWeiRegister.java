// Stand-in for the Aliyun push SDK's Huawei channel (an outside server): this device has no Huawei push service, so nothing registers.
package com.alibaba.sdk.android.push.huawei;

import android.app.Application;

public class HuaWeiRegister {
    public static void register(Application application) {
    }
}
