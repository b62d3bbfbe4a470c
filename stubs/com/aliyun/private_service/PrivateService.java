// Stand-in for the Aliyun player's private (encrypted-video) service (an outside server: it unlocks Aliyun VOD's encrypted videos): no key file is used here.
package com.aliyun.private_service;

import android.content.Context;

public class PrivateService {
    public static void initService(Context context, String path) {
    }
}
