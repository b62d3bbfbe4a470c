// Stand-in for the Aliyun short-video editor SDK (a renderer): renders an edited project into a video file; see ComposeFactory.
package com.aliyun.qupai.editor;

import android.content.Context;

public interface AliyunIVodCompose {
    int init(Context context);

    int compose(String configPath, String outputPath, AliyunIComposeCallBack callback);

    int release();
}
