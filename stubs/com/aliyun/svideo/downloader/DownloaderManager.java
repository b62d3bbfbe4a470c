// Stand-in for the Aliyun short-video downloader module (an outside server: it fetches the SDK's effect resources): there is nothing to fetch here.
package com.aliyun.svideo.downloader;

import android.content.Context;

public class DownloaderManager {
    private static final DownloaderManager INSTANCE = new DownloaderManager();

    public static DownloaderManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
    }
}
