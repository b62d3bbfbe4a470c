// Stand-in for the Aliyun media downloader (an outside server: Aliyun VOD): hands out AliMediaDownloader.
package com.aliyun.downloader;

import android.content.Context;

public class AliDownloaderFactory {
    public static AliMediaDownloader create(Context context) {
        return new AliMediaDownloader();
    }
}
