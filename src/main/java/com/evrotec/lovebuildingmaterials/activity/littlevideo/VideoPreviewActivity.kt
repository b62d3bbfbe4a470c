/*
 * Runs an Aliyun compose of the edit project into mPreviewPath and, when the compose completes,
 * hands that path to the VideoView. Composer callbacks are moved onto the UI thread before they
 * touch views or finish the activity, and onDestroy releases the composer.
 */
package com.evrotec.lovebuildingmaterials.activity.littlevideo

import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.VideoView
import com.aliyun.qupai.editor.AliyunIComposeCallBack
import com.aliyun.qupai.editor.AliyunIVodCompose
import com.aliyun.svideo.common.utils.ToastUtils
import com.aliyun.svideo.editor.publish.ComposeFactory
import com.evrotec.lovebuildingmaterials.R
import com.evrotec.lovebuildingmaterials.base.BaseActivity
import java.io.File

/**
 * @Description 视频预览：把编辑工程（extra project_json_path）合成到缓存文件，再循环播放
 */
class VideoPreviewActivity : BaseActivity() {
    private var mCompose: AliyunIVodCompose? = null
    private var mPreviewPath = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_preview)
        val videoView = findViewById<VideoView>(R.id.video_view)
        // Looping is set in the prepared callback because the MediaPlayer exists only once
        // VideoView has opened the composed file.
        videoView.setOnPreparedListener { it.isLooping = true }
        // The preview is a file of its own, deleted when the preview closes.
        mPreviewPath = File(cacheDir, "preview_" + System.currentTimeMillis() + ".mp4").absolutePath
        mCompose = ComposeFactory.getAliyunVodCompose()
        mCompose?.init(applicationContext)
        // The config path is read with the same extra key the publish screen uses; the composer
        // writes to mPreviewPath, which the completion callback then plays.
        mCompose?.compose(intent.getStringExtra(VideoPublishActivity.KEY_PARAM_CONFIG), mPreviewPath, object : AliyunIComposeCallBack {
            override fun onComposeError(errorCode: Int) {
                runOnUiThread {
                    ToastUtils.showInCenter(this@VideoPreviewActivity, "视频预览失败，请重试")
                    finish()
                }
            }

            // Progress is ignored; the progress bar stays visible until onComposeCompleted hides
            // it.
            override fun onComposeProgress(progress: Int) {
            }

            override fun onComposeCompleted() {
                runOnUiThread {
                    findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
                    videoView.setVideoPath(mPreviewPath)
                    videoView.start()
                }
            }
        })
    }

    override fun onDestroy() {
        mCompose?.release()
        mCompose = null
        // If the compose never completed, the file may not exist, and delete then just returns
        // false.
        File(mPreviewPath).delete()
        super.onDestroy()
    }
}
