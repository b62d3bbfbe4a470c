// Stand-in for the Aliyun short-video editor SDK (a renderer): there is no video engine here, so a compose answers an error.
package com.aliyun.svideo.editor.publish;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.aliyun.qupai.editor.AliyunIComposeCallBack;
import com.aliyun.qupai.editor.AliyunIVodCompose;

public class ComposeFactory {
    /** The code the stand-in's compose answers with: no video engine. */
    public static final int ERROR_NO_ENGINE = -1;

    public static AliyunIVodCompose getAliyunVodCompose() {
        return new AliyunIVodCompose() {
            private final Handler main = new Handler(Looper.getMainLooper());

            @Override
            public int init(Context context) {
                return 0;
            }

            @Override
            public int compose(String configPath, String outputPath, final AliyunIComposeCallBack callback) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onComposeError(ERROR_NO_ENGINE);
                    }
                });
                return 0;
            }

            @Override
            public int release() {
                main.removeCallbacksAndMessages(null);
                return 0;
            }
        };
    }
}
