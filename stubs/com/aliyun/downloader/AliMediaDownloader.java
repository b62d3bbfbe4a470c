// Stand-in for the Aliyun media downloader (an outside server: Aliyun VOD): the VOD service cannot be reached, so prepare() answers an error.
package com.aliyun.downloader;

import android.os.Handler;
import android.os.Looper;

import com.aliyun.player.bean.ErrorCode;
import com.aliyun.player.bean.ErrorInfo;
import com.aliyun.player.nativeclass.MediaInfo;
import com.aliyun.player.source.VidSts;

public class AliMediaDownloader {
    public interface OnPreparedListener {
        void onPrepared(MediaInfo mediaInfo);
    }

    public interface OnProgressListener {
        void onDownloadingProgress(int percent);

        void onProcessingProgress(int percent);
    }

    public interface OnCompletionListener {
        void onCompletion();
    }

    public interface OnErrorListener {
        void onError(ErrorInfo errorInfo);
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private OnErrorListener onError;

    AliMediaDownloader() {
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
    }

    public void setOnProgressListener(OnProgressListener listener) {
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
    }

    public void setOnErrorListener(OnErrorListener listener) {
        onError = listener;
    }

    public void setSaveDir(String dir) {
    }

    public void prepare(VidSts source) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (onError == null) return;
                ErrorInfo info = new ErrorInfo();
                info.setCode(ErrorCode.ERROR_SERVER_POP_UNKNOWN);
                info.setMsg("下载失败：无法连接视频点播服务");
                onError.onError(info);
            }
        });
    }

    public void selectItem(int index) {
    }

    public void start() {
    }

    public void stop() {
    }

    public void release() {
        main.removeCallbacksAndMessages(null);
        onError = null;
    }

    /** Nothing was downloaded. */
    public String getFilePath() {
        return null;
    }
}
