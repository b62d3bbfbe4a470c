// Stand-in for the Aliyun push SDK (an outside server): the push service as PushServiceFactory hands it out.
package com.alibaba.sdk.android.push;

import android.content.Context;

public interface CloudPushService {
    void register(Context context, CommonCallback callback);

    String getDeviceId();

    void bindAccount(String account, CommonCallback callback);
}
