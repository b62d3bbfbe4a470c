/*
 * Publishes in two stages: an Aliyun compose writes the edited video to outputPath, and only after
 * it completes does a VOD upload client send the optional cover and then the video.
 * startComposeAndUpload stores the credentials and listener in fields that the upload callbacks
 * and the refresh methods read and overwrite later. SDK callbacks are re-posted through
 * mMainHandler before they reach the listener, and releaseCompose tears down both stages.
 */
package com.evrotec.lovebuildingmaterials.activity.littlevideo.publish;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.sdk.android.vod.upload.VODUploadCallback;
import com.alibaba.sdk.android.vod.upload.VODUploadClient;
import com.alibaba.sdk.android.vod.upload.VODUploadClientImpl;
import com.alibaba.sdk.android.vod.upload.model.UploadFileInfo;
import com.alibaba.sdk.android.vod.upload.model.VodInfo;
import com.alibaba.sdk.android.vod.upload.model.VodUploadResult;
import com.aliyun.qupai.editor.AliyunIComposeCallBack;
import com.aliyun.qupai.editor.AliyunIVodCompose;
import com.aliyun.svideo.editor.publish.ComposeFactory;

/**
 * 发布视频：先合成视频，再把封面和视频上传到阿里云点播。
 * The cover goes up with the image upload auth, then the video with the video upload auth; the
 * listener hears every step on the main thread.
 */
public class PublishManager {

    /**
     * Only composing is tracked, so NONE covers idle, uploading and finished alike.
     */
    public enum ComposeStatus {
        NONE,
        COMPOSING
    }

    /**
     * Written directly from the compose callbacks rather than through mMainHandler, so it changes
     * as soon as the SDK reports.
     */
    public ComposeStatus mComposeStatus = ComposeStatus.NONE;

    private final Context mContext;
    /**
     * Bound to the main looper, so each listener call posted here runs on the UI thread, whichever
     * thread the SDK calls back on.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private AliyunIVodCompose mCompose;
    private VODUploadClient mUploader;
    private MyComposeListener mListener;
    private String mVideoId;
    private String mVideoUploadAddress;
    private String mVideoUploadAuth;
    private String mTitle;
    private String mThumbnailPath;
    private String mImageUrl;
    private String mImageUploadAddress;
    private String mImageUploadAuth;
    /**
     * Whether the file being uploaded is the cover.
     */
    private boolean mIsImageUploading;

    public PublishManager(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * 合成并上传
     *
     * @param configPath 编辑工程的配置文件
     * @param outputPath 合成的视频文件
     * @param title      视频标题，上传成功时作为 message 返回
     */
    public void startComposeAndUpload(String configPath, String outputPath,
                                      String videoId, String videoUploadAddress, String videoUploadAuth,
                                      String title, String thumbnailPath,
                                      String imageId, String imageUrl, String imageUploadAddress, String imageUploadAuth,
                                      MyComposeListener listener) {
        mVideoId = videoId;
        mVideoUploadAddress = videoUploadAddress;
        mVideoUploadAuth = videoUploadAuth;
        mTitle = title;
        mThumbnailPath = thumbnailPath;
        mImageUrl = imageUrl;
        mImageUploadAddress = imageUploadAddress;
        mImageUploadAuth = imageUploadAuth;
        mListener = listener;

        // Set before compose is called, so callers checking mComposeStatus see COMPOSING at once.
        mComposeStatus = ComposeStatus.COMPOSING;
        listener.onComposeStart();
        mCompose = ComposeFactory.getAliyunVodCompose();
        mCompose.init(mContext);
        mCompose.compose(configPath, outputPath, new AliyunIComposeCallBack() {
            @Override
            public void onComposeError(int errorCode) {
                mComposeStatus = ComposeStatus.NONE;
                mMainHandler.post(() -> mListener.onComposeError(errorCode));
            }

            @Override
            public void onComposeProgress(int progress) {
                mMainHandler.post(() -> mListener.onComposeProgress(progress));
            }

            @Override
            public void onComposeCompleted() {
                mComposeStatus = ComposeStatus.NONE;
                mMainHandler.post(() -> {
                    // releaseCompose nulls mCompose, so a completion already queued on the handler
                    // after a release neither notifies the listener nor starts an upload.
                    if (mCompose == null) {
                        return;
                    }
                    mListener.onComposeCompleted();
                    startUpload(outputPath);
                });
            }
        });
    }

    /**
     * 上传封面（若有）和视频
     */
    private void startUpload(String videoPath) {
        // A new client is made for each upload and kept in mUploader, so the refresh methods and
        // releaseCompose can reach it.
        mUploader = new VODUploadClientImpl(mContext);
        mUploader.init(new VODUploadCallback() {
            @Override
            public void onUploadStarted(UploadFileInfo uploadFileInfo) {
                // Remembered because onUploadTokenExpired receives no file info and must still
                // tell which credentials expired.
                mIsImageUploading = isImage(uploadFileInfo);
                if (mIsImageUploading) {
                    // Each file gets the auth and address of its own kind, read from the fields
                    // when that file starts, so refreshed values apply to files that start after a
                    // refresh.
                    mUploader.setUploadAuthAndAddress(uploadFileInfo, mImageUploadAuth, mImageUploadAddress);
                } else {
                    mUploader.setUploadAuthAndAddress(uploadFileInfo, mVideoUploadAuth, mVideoUploadAddress);
                }
            }

            @Override
            public void onUploadProgress(UploadFileInfo info, long uploadedSize, long totalSize) {
                // Progress carries no file kind, so with a cover the listener sees two runs of
                // progress, one for the cover and one for the video.
                mMainHandler.post(() -> mListener.onUploadProgress(uploadedSize, totalSize));
            }

            @Override
            public void onUploadSucceed(UploadFileInfo info, VodUploadResult result) {
                // The cover goes first; the publish is uploaded once the video is.
                if (!isImage(info)) {
                    mMainHandler.post(() -> mListener.onUploadSucceed(mVideoId, mImageUrl, mTitle));
                }
            }

            @Override
            public void onUploadFailed(UploadFileInfo info, String code, String message) {
                // Computed before posting, so the flag describes the failed file even if fields
                // change before the post runs.
                boolean isImageUpload = isImage(info);
                mMainHandler.post(() -> mListener.onUploadFailed(code, message, isImageUpload));
            }

            @Override
            public void onUploadTokenExpired() {
                // Copied into a local, because a file that starts before the post runs would
                // otherwise change mIsImageUploading.
                boolean isImageUpload = mIsImageUploading;
                mMainHandler.post(() -> mListener.onUploadAuthExpired(isImageUpload, mVideoId));
            }
        });
        VodInfo vodInfo = new VodInfo();
        vodInfo.setTitle(mTitle);
        // Without a cover only the video is uploaded.
        if (mThumbnailPath != null) {
            // Both files are queued with the same VodInfo, so they carry the same title.
            mUploader.addFile(mThumbnailPath, vodInfo);
        }
        mUploader.addFile(videoPath, vodInfo);
        // Called directly rather than posted, because startUpload already runs inside a
        // mMainHandler post.
        mListener.onUploadStart();
        mUploader.start();
    }

    private boolean isImage(UploadFileInfo info) {
        // Matching is by path string; with no cover, every file counts as the video.
        return mThumbnailPath != null && mThumbnailPath.equals(info.getFilePath());
    }

    /**
     * 刷新封面上传凭证，继续上传
     */
    public void refreshImageAuth(String imageId, String imageUrl, String uploadAddress, String uploadAuth) {
        // The new values are stored as well as passed to resumeWithAuth, so a later
        // onUploadStarted for the cover uses them.
        mImageUrl = imageUrl;
        mImageUploadAddress = uploadAddress;
        mImageUploadAuth = uploadAuth;
        if (mUploader != null) {
            // Before startUpload runs, mUploader is null, so a refresh only updates the fields.
            mUploader.resumeWithAuth(uploadAuth);
        }
    }

    /**
     * 刷新视频上传凭证，继续上传
     */
    public void refreshVideoAuth(String uploadAddress, String uploadAuth) {
        mVideoUploadAddress = uploadAddress;
        mVideoUploadAuth = uploadAuth;
        if (mUploader != null) {
            mUploader.resumeWithAuth(uploadAuth);
        }
    }

    /**
     * Stops the compose and the upload; the manager is not used again.
     */
    public void releaseCompose() {
        // Each stage is stopped only if it exists, so this can be called before, during or after
        // composing.
        if (mCompose != null) {
            mCompose.release();
            mCompose = null;
        }
        if (mUploader != null) {
            mUploader.stop();
            mUploader = null;
        }
        // Reset here because a released compose may never call back to reset it.
        mComposeStatus = ComposeStatus.NONE;
    }

    public interface MyComposeListener {
        void onComposeStart();

        void onComposeProgress(int progress);

        void onComposeCompleted();

        void onComposeError(int errorCode);

        void onUploadStart();

        void onUploadProgress(long uploadedSize, long totalSize);

        /**
         * isImageUpload tells which refresh method the new credentials belong in.
         */
        void onUploadAuthExpired(boolean isImageUpload, String videoId);

        void onUploadFailed(String code, String message, boolean isImageUpload);

        void onUploadSucceed(String videoId, String imageUrl, String message);
    }
}
