// Stand-in for the Aliyun media downloader (an outside server: Aliyun VOD): prepare() asks the VOD service (the backend
// stand-in's vod/file) for the video's file URL and answers one track; start() fetches that URL into the save folder.
package com.aliyun.downloader;

import android.os.Handler;
import android.os.Looper;

import com.aliyun.player.bean.ErrorCode;
import com.aliyun.player.bean.ErrorInfo;
import com.aliyun.player.nativeclass.MediaInfo;
import com.aliyun.player.nativeclass.TrackInfo;
import com.aliyun.player.source.VidSts;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.Collections;

public class AliMediaDownloader {
    /** Where the VOD service hands out a video's file by id (the backend stand-in's video API). */
    static final String VOD_FILE_URL = "http://video.example/api/vod/file?id=";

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
    private OnPreparedListener onPrepared;
    private OnProgressListener onProgress;
    private OnCompletionListener onCompletion;
    private OnErrorListener onError;
    private String saveDir, url, filePath;
    private volatile Thread worker;

    AliMediaDownloader() {
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPrepared = listener;
    }

    public void setOnProgressListener(OnProgressListener listener) {
        onProgress = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletion = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        onError = listener;
    }

    public void setSaveDir(String dir) {
        saveDir = dir;
    }

    /**
     * The real downloader looks the video up with the source's STS credentials and region; this
     * stub reads only the vid and always answers a single track with index 0.
     */
    public void prepare(VidSts source) {
        try {
            url = VOD_FILE_URL + URLEncoder.encode(source.getVid() == null ? "" : source.getVid(), "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        filePath = new File(saveDir, source.getVid() + ".mp4").getAbsolutePath();
        main.post(new Runnable() {
            @Override
            public void run() {
                if (onPrepared != null) onPrepared.onPrepared(new MediaInfo(Collections.singletonList(new TrackInfo(0, "LD"))));
            }
        });
    }

    /**
     * Ignored, where the real downloader picks which track to fetch.
     */
    public void selectItem(int index) {
    }

    /** Fetches the URL to the file on a worker thread; progress, completion and errors arrive on the main thread. */
    public void start() {
        final String from = url, to = filePath;
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection c = (HttpURLConnection) new URL(from).openConnection();
                    if (c.getResponseCode() != 200) throw new IOException("暂无资源");
                    try (InputStream in = c.getInputStream(); OutputStream out = Files.newOutputStream(new File(to).toPath())) {
                        in.transferTo(out);
                    }
                    post(new Runnable() {
                        @Override
                        public void run() {
                            // Progress comes once, as 100, after the whole file is written, not
                            // step by step as with the real downloader, and onProcessingProgress
                            // is never called.
                            if (onProgress != null) onProgress.onDownloadingProgress(100);
                            if (onCompletion != null) onCompletion.onCompletion();
                        }
                    });
                } catch (final IOException e) {
                    new File(to).delete();
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (onError == null) return;
                            ErrorInfo info = new ErrorInfo();
                            info.setCode(ErrorCode.ERROR_SERVER_POP_UNKNOWN);
                            info.setMsg("下载失败：" + e.getMessage());
                            onError.onError(info);
                        }
                    });
                }
            }
        }, "vod-download");
        worker.start();
    }

    private void post(Runnable r) {
        if (worker == Thread.currentThread()) main.post(r);
    }

    /**
     * Unlike the real downloader, this does not halt the transfer: the thread keeps writing the
     * file, and clearing worker only makes post drop its callbacks.
     */
    public void stop() {
        worker = null;
    }

    public void release() {
        worker = null;
        main.removeCallbacksAndMessages(null);
        onPrepared = null;
        onProgress = null;
        onCompletion = null;
        onError = null;
    }

    /** The downloaded file. */
    public String getFilePath() {
        return filePath;
    }
}
