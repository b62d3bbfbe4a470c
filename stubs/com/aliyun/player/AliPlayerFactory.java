// Stand-in for the Aliyun player SDK (a renderer): its players draw and decode nothing; prepare() reports prepared, and start() the first frame and then, once a prepare, the clip's end, on the main thread.
package com.aliyun.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import com.aliyun.player.bean.ErrorCode;
import com.aliyun.player.bean.ErrorInfo;
import com.aliyun.player.source.UrlSource;
import com.aliyun.player.source.VidSts;

public class AliPlayerFactory {
    public static AliPlayer createAliPlayer(Context context) {
        return new SilentPlayer();
    }

    /** Nothing plays, so there is no progress or length to report; a started clip ends at once. */
    private static class SilentPlayer implements AliPlayer {
        private final Handler main = new Handler(Looper.getMainLooper());
        private Object source;
        private boolean loading, prepared, rendered;
        private OnCompletionListener onCompletion;
        private OnPreparedListener onPrepared;
        private OnRenderingStartListener onRenderingStart;
        private OnErrorListener onError;
        private OnLoadingStatusListener onLoadingStatus;

        @Override
        public void setDataSource(VidSts source) {
            this.source = source;
        }

        @Override
        public void setDataSource(UrlSource source) {
            this.source = source;
        }

        @Override
        public void prepare() {
            prepared = rendered = false;
            loading = true;
            if (onLoadingStatus != null) onLoadingStatus.onLoadingBegin();
            main.post(new Runnable() {
                @Override
                public void run() {
                    endLoading();
                    if (source == null) {
                        ErrorInfo info = new ErrorInfo();
                        info.setCode(ErrorCode.ERROR_DATASOURCE_EMPTYURL);
                        info.setMsg("no source to play");
                        if (onError != null) onError.onError(info);
                        return;
                    }
                    prepared = true;
                    if (onPrepared != null) onPrepared.onPrepared();
                }
            });
        }

        @Override
        public void start() {
            if (prepared && !rendered) {
                rendered = true;
                if (onRenderingStart != null) onRenderingStart.onRenderingStart();
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (onCompletion != null) onCompletion.onCompletion();
                    }
                });
            }
        }

        /**
         * Does nothing, where the real player pauses playback.
         */
        @Override
        public void pause() {
        }

        private void endLoading() {
            if (loading && onLoadingStatus != null) onLoadingStatus.onLoadingEnd();
            loading = false;
        }

        @Override
        public void stop() {
            main.removeCallbacksAndMessages(null);
            endLoading();
            prepared = false;
        }

        @Override
        public void release() {
            stop();
            source = null;
            onPrepared = null;
            onRenderingStart = null;
            onError = null;
            onLoadingStatus = null;
            onCompletion = null;
        }

        @Override
        public void setDisplay(SurfaceHolder holder) {
        }

        @Override
        public void surfaceChanged() {
        }

        /**
         * The position is ignored, where the real player moves playback to it.
         */
        @Override
        public void seekTo(long position) {
        }

        /**
         * Always 0 here, where the real player gives the clip's length once it is prepared.
         */
        @Override
        public long getDuration() {
            return 0;
        }

        @Override
        public void setOnPreparedListener(OnPreparedListener listener) {
            onPrepared = listener;
        }

        @Override
        public void setOnRenderingStartListener(OnRenderingStartListener listener) {
            onRenderingStart = listener;
        }

        @Override
        public void setOnInfoListener(OnInfoListener listener) {
        }

        @Override
        public void setOnErrorListener(OnErrorListener listener) {
            onError = listener;
        }

        @Override
        public void setOnCompletionListener(OnCompletionListener listener) {
            onCompletion = listener;
        }

        @Override
        public void setOnLoadingStatusListener(OnLoadingStatusListener listener) {
            onLoadingStatus = listener;
        }
    }
}
