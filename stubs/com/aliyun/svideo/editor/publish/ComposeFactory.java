// Stand-in for the Aliyun short-video editor SDK (a renderer): a compose passes the project's source clip through as its
// output. The project's clip is the one the recorder's camera took: the file named by the setting camera.file.
package com.aliyun.svideo.editor.publish;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.aliyun.qupai.editor.AliyunIComposeCallBack;
import com.aliyun.qupai.editor.AliyunIVodCompose;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class ComposeFactory {
    /** The code the stand-in's compose answers with when the project has no source clip. */
    public static final int ERROR_NO_ENGINE = -1;

    public static AliyunIVodCompose getAliyunVodCompose() {
        return new AliyunIVodCompose() {
            private final Handler main = new Handler(Looper.getMainLooper());

            @Override
            public int init(Context context) {
                return 0;
            }

            @Override
            public int compose(String configPath, final String outputPath, final AliyunIComposeCallBack callback) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        String clip = System.getProperty("camera.file");
                        try {
                            if (clip == null || !new File(clip).isFile()) throw new IOException("no source clip");
                            File out = new File(outputPath);
                            out.getParentFile().mkdirs();
                            Files.copy(new File(clip).toPath(), out.toPath(), StandardCopyOption.REPLACE_EXISTING);
                        } catch (IOException e) {
                            callback.onComposeError(ERROR_NO_ENGINE);
                            return;
                        }
                        callback.onComposeProgress(100);
                        callback.onComposeCompleted();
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
