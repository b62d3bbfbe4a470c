/*
 * Screen that collects a title, up to three tags, an optional location and, for video type 3,
 * bound goods, then composes and uploads a short video with its cover and posts its metadata.
 * Publishing is a chain: the publish button checks input, requestImageUploadAuth fetches cover
 * credentials, and the handler's reply calls requestVideoUploadAuth. That reply starts
 * uploadStart, where PublishManager composes and uploads, and its success calls uploadSuccess,
 * whose reply finishes the screen. Every HttpResults reply arrives as a Message on the handler,
 * keyed by a ContanceVideo code. Picking a cover first composes the video once through doCompos,
 * while tag and location picks arrive through event-bus subscribers that fill tagList and
 * addressMapData for uploadSuccess.
 */
package com.evrotec.lovebuildingmaterials.activity.littlevideo

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Matrix
import android.media.MediaScannerConnection
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatCheckBox
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.aliyun.qupai.editor.AliyunIComposeCallBack
import com.aliyun.qupai.editor.AliyunIVodCompose
import com.aliyun.svideo.base.Constants
import com.aliyun.svideo.base.utils.VideoInfoUtils
import com.aliyun.svideo.base.widget.ProgressDialog
import com.aliyun.svideo.common.utils.ThreadUtils
import com.aliyun.svideo.common.utils.ToastUtils
import com.aliyun.svideo.common.utils.UriUtils
import com.aliyun.svideo.common.utils.image.ImageLoaderImpl
import com.aliyun.svideo.common.utils.image.ImageLoaderOptions
import com.aliyun.svideo.common.widget.AlivcCircleLoadingDialog
import com.aliyun.svideo.editor.publish.ComposeFactory
import com.aliyun.svideo.editor.publish.CoverEditActivity
import com.aliyun.svideo.sdk.external.struct.common.AliyunVideoParam
import com.amap.api.services.core.PoiItem
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.evrotec.lovebuildingmaterials.R
import com.evrotec.lovebuildingmaterials.activity.littlevideo.dailog.VideoBindProductDialog
import com.evrotec.lovebuildingmaterials.activity.littlevideo.publish.PublishManager
import com.evrotec.lovebuildingmaterials.base.BaseActivity
import com.evrotec.lovebuildingmaterials.data.BaseData
import com.evrotec.lovebuildingmaterials.data.littlevideo.ImageAuthData
import com.evrotec.lovebuildingmaterials.data.littlevideo.ImageAuthInfo
import com.evrotec.lovebuildingmaterials.data.littlevideo.TagBean
import com.evrotec.lovebuildingmaterials.data.littlevideo.VideoAuthData
import com.evrotec.lovebuildingmaterials.data.littlevideo.VideoAuthInfo
import com.evrotec.lovebuildingmaterials.http.Config
import com.evrotec.lovebuildingmaterials.http.HttpResults
import com.evrotec.lovebuildingmaterials.http.Params
import com.evrotec.lovebuildingmaterials.utils.FileUtil
import com.evrotec.lovebuildingmaterials.utils.LogUtils
import com.evrotec.lovebuildingmaterials.utils.StringUtils

import org.simple.eventbus.Subscriber

/**
 * Owns the publish state and is its own click listener, so every clickable view reaches onClick.
 */
class VideoPublishActivity : BaseActivity(), View.OnClickListener {

    /**
     * Rebuilt by each uploadStart call, and set to null after upload success and again after a
     * successful post reply.
     */
    private var progressDialog: ProgressDialog? = null
    /**
     * Output MP4 path, fixed once in initView. Both doCompos and PublishManager compose into it,
     * CoverEditActivity reads it, and it is deleted on back or after upload unless the user keeps
     * the video.
     */
    private var mComposeOutputPath: String = ""
    /**
     * Bare file name, sent as fileName in the video upload auth request.
     */
    private var mComposeFileName: String = ""
    /**
     * Starts from the intent extra and is replaced by the path the cover editor returns.
     */
    private var mThumbnailPath: String? = null
    private var mConfigPath: String? = null
    private var mAsyncTaskResult: MyAsyncTask? = null
    /**
     * Non-null only while a cover compose is running. doCompos uses it as a guard against starting
     * a second compose.
     */
    private var mCompose: AliyunIVodCompose? = null
    private var mLoadingDialog: AlivcCircleLoadingDialog? = null
    private var mPublishManager: PublishManager? = null
    private var goodsDialog: VideoBindProductDialog? = null
    private var mVideoPram: AliyunVideoParam? = null
    private var videoRatio: Float = 0f
    private var addressMapData: PoiItem? = null
    /**
     * Credentials from the first successful auth replies, handed to PublishManager in uploadStart.
     */
    private var mVideoUploadAuthInfo: VideoAuthInfo? = null
    private var mImageUploadAuthInfo: ImageAuthInfo? = null
    /**
     * Set when the matching first auth reply succeeds. Cleared when compose fails, upload fails or
     * upload auth expires.
     */
    private var isVideoUploadAuthRequestSuccess = false
    private var isImageUploadAuthRequestSuccess = false
    /**
     * Becomes true once doCompos succeeds. From then on, rlt_select_cover opens the cover editor
     * instead of composing.
     */
    private var isComposeCompleted = false
    /**
     * Selected tags in pick order and also the adapter's backing list. The limit of 3 is checked
     * in goSelectTag, before the search screen opens.
     */
    private var tagList: ArrayList<TagBean> = ArrayList()
    private lateinit var mAdapter: BaseQuickAdapter<TagBean, BaseViewHolder>
    /**
     * Replaced as a whole each time the bind dialog completes, and sent only when videoType is 3.
     */
    private var goodsIds = arrayOf<String>()
    /**
     * Read from the intent extra mVideoType, default 1. Type 3 shows the goods row and adds
     * goodsIds to the post.
     */
    private var videoType = 1
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_publish)
        initView()
    }

    private fun initView() {
        findViewById<ImageView>(R.id.iv_left).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_title).text = "发布"
        mConfigPath = intent.getStringExtra(KEY_PARAM_CONFIG)
        videoType = intent.getIntExtra("mVideoType", 1)
        mThumbnailPath = intent.getStringExtra(KEY_PARAM_THUMBNAIL)
        LogUtils.d("intent 封面=$mThumbnailPath")
        videoRatio = intent.getFloatExtra(KEY_PARAM_VIDEO_RATIO, 0f)
        // The non-null cast throws if KEY_PARAM_VIDEO_PARAM is missing, so callers must always
        // supply it.
        mVideoPram = intent.getSerializableExtra(KEY_PARAM_VIDEO_PARAM) as AliyunVideoParam

        if (videoType == 3) {
            findViewById<RelativeLayout>(R.id.rlt_bind_product).visibility = View.VISIBLE
        } else {
            findViewById<RelativeLayout>(R.id.rlt_bind_product).visibility = View.GONE
        }

        // Both caches are skipped, so the cover is read from the file every time it is loaded.
        val loader = ImageLoaderImpl()
        loader.loadImage(this@VideoPublishActivity, mThumbnailPath
                ?: "", ImageLoaderOptions.Builder()
                .skipDiskCacheCache().skipMemoryCache().roundCorner().build())
                .into(findViewById<ImageView>(R.id.iv_cover))

        // The millisecond timestamp keeps names distinct between openings of the screen. For
        // example, a clock value of 123456 gives ajc_video_123456.mp4 in the ajcVideo folder.
        mComposeFileName = "ajc_video_" + System.currentTimeMillis() + ".mp4"
        mComposeOutputPath = Constants.SDCardConstants.getDir(this) + "ajcVideo/" + mComposeFileName

        // Each row shows the tag name and reports taps on its delete icon through the child-click
        // listener below.
        mAdapter =
                object : BaseQuickAdapter<TagBean, BaseViewHolder>(R.layout.item_tag_grid, tagList) {
                    override fun convert(helper: BaseViewHolder, item: TagBean) {
                        helper.setText(R.id.tv_text, item.tag_name)
                                .addOnClickListener(R.id.iv_delete)
                    }
                }
        val recyclerview = findViewById<RecyclerView>(R.id.recyclerview_tag)
        recyclerview.adapter = mAdapter
        val linearLayoutManager = LinearLayoutManager(this)
        linearLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
        recyclerview.layoutManager = linearLayoutManager
        // The position equals the tagList index because the adapter is backed by that same list.
        // After removing the tag, showTags resets visibility and the hint.
        mAdapter.setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                R.id.iv_delete -> {
                    tagList.removeAt(position)
                    showTags()
                }
            }
        }

        // tagList starts empty, so this first call shows the placeholder and hides the list.
        showTags()
    }

    /**
     * Composes the project once so the cover editor can work on a real output file, and returns at
     * once while a compose is still running. The callbacks switch to the UI thread. Both error and
     * completion release mCompose and set it to null, so a later tap can start again. Completion
     * also sets isComposeCompleted and clicks rlt_select_cover again, which now opens
     * CoverEditActivity.
     */
    private fun doCompos() {
        if (mCompose != null) return
        mCompose = ComposeFactory.getAliyunVodCompose()
        mCompose?.init(applicationContext)
        // The dialog is created here but only shown from the first progress callback.
        mLoadingDialog = AlivcCircleLoadingDialog(this, 0)
        mCompose?.compose(mConfigPath, mComposeOutputPath, object : AliyunIComposeCallBack {
            override fun onComposeError(errorCode: Int) {
                LogUtils.d("onComposeError code=" + errorCode)
                runOnUiThread {
                    mLoadingDialog?.dismiss()
                    mCompose?.release()
                    mCompose = null
                    ToastUtils.showInCenter(this@VideoPublishActivity, "视频合成失败，请重试")
                }
            }

            override fun onComposeProgress(progress: Int) {
                runOnUiThread {
                    // show is called on every progress tick, and no percentage is displayed.
                    mLoadingDialog?.show()
                }
            }

            override fun onComposeCompleted() {
                runOnUiThread {
                    isComposeCompleted = true
                    mLoadingDialog?.dismiss()
                    mCompose?.release()
                    mCompose = null
                    findViewById<View>(R.id.rlt_select_cover).performClick()
                    VideoInfoUtils.printVideoInfo(mComposeOutputPath)
                }
            }

        })
    }

    /**
     * 显示已选择的标签
     */
    private fun showTags() {
        // An empty list shows the tv_tag placeholder and hides the list. Only the non-empty branch
        // pushes tagList into the adapter.
        if (tagList.isEmpty()) {
            findViewById<TextView>(R.id.tv_tag).visibility = View.VISIBLE
            findViewById<RecyclerView>(R.id.recyclerview_tag).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.tv_tags_lable).text = ""
            findViewById<TextView>(R.id.tv_tag).visibility = View.GONE
            findViewById<RecyclerView>(R.id.recyclerview_tag).visibility = View.VISIBLE
            mAdapter.setNewData(tagList)
        }
        // The hint shows below three tags: with 2 tags it shows the limit text, and with 3 it is
        // blank.
        if (tagList.size < 3) {
            findViewById<TextView>(R.id.tv_tags_lable).text = "最多选择3个"
        } else {
            findViewById<TextView>(R.id.tv_tags_lable).text = ""
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_play, R.id.iv_cover -> {
                startPreview()
            }

            com.aliyun.svideo.record.R.id.iv_left -> {
                // Drops any composed file before leaving, whether or not a compose has happened.
                FileUtil.deleteFile(mComposeOutputPath, true)
                onBackPressed()
            }

            // The title must be non-blank after trimming, and at least one tag must be chosen,
            // before the auth chain starts.
            R.id.btn_publish -> {
                if (findViewById<EditText>(R.id.et_video_title).text.trim().isEmpty()) {
                    ToastUtils.showInCenter(this, "请输入视频标题")
                    return
                }

                if (tagList.isEmpty()) {
                    ToastUtils.showInCenter(this, "请选择标签")
                    return
                }
                initUploadVideo()
            }

            R.id.rlt_location, R.id.tv_location_lable -> {
                startActivity(Intent(this, VideoLocationActivity::class.java))
            }

            // The first tap composes. doCompos's completion clicks this view again, which then
            // opens the editor with request code 0 and the composed path.
            R.id.rlt_select_cover -> {
                if (isComposeCompleted) {
                    val intent = Intent(this, CoverEditActivity::class.java)
                    intent.putExtra("vidseo_path", mComposeOutputPath)
                    startActivityForResult(intent, 0)
                } else {
                    doCompos()
                }
            }

            // Both the placeholder and the hint label open tag search, subject to the three-tag
            // limit.
            R.id.tv_tag, R.id.tv_tags_lable -> {
                goSelectTag()
            }

            R.id.rlt_bind_product -> {
                showBindGoodsDialog()
            }
        }
    }

    /**
     * Passes the current ids into the dialog. On completion it stores the returned ids and
     * relabels the row: two ids give "绑定了2件商品", and none clears the text.
     */
    private fun showBindGoodsDialog() {
        goodsDialog =
                VideoBindProductDialog(
                        goodsIds,
                        object : VideoBindProductDialog.ProductBindDialogListener {
                            override fun onCompleteClick(ids: Array<String>) {
                                goodsIds = ids
                                findViewById<TextView>(R.id.tv_bind).text = if (goodsIds.isEmpty()) "" else
                                    "绑定了" + goodsIds.size + "件商品"

                            }

                        })
        goodsDialog?.show(supportFragmentManager, "");
    }

    /**
     * Request code 0 is the cover editor. A RESULT_OK reply replaces mThumbnailPath with its
     * thumbnail extra (null when data is null) and runs a new MyAsyncTask on that path.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {

            mThumbnailPath = data?.getStringExtra("thumbnail")
            mAsyncTaskResult = MyAsyncTask(this)
            mAsyncTaskResult!!.execute(mThumbnailPath)
        }
    }

    /**
     * Shrinks by the inverse of scale. For example, scale 2 gives a matrix of 0.5, which turns
     * 1080x1920 into 540x960.
     */
    fun scaleBitmap(bmp: Bitmap, scale: Float): Bitmap {

        var matrix = Matrix()

        var scaleResult = 1 / scale
        matrix.setScale(scaleResult,scaleResult);

        var bitmap:Bitmap = Bitmap.createBitmap(bmp,0,0, bmp.getWidth(), bmp.getHeight(),matrix,false);
        // The source is recycled, so callers must not touch bmp after this returns.
        bmp.recycle()

        return bitmap

    }


    /**
     * Search is started without a request code, so onActivityResult never sees it. Picked tags are
     * added through selectTag.
     */
    private fun goSelectTag() {
        //标签已经够了
        if (tagList.size >= 3) {
            ToastUtils.showInCenter(this, "最多选择3个标签哦")
            return
        }

        val intent = Intent(this, VideoTagSearchActivity::class.java)
            startActivity(intent)

    }

    /**
     * The preview gets the project config, video parameters and ratio, not the composed MP4.
     */
    private fun startPreview() {
        val intent = Intent(this@VideoPublishActivity, VideoPreviewActivity::class.java)
        intent.putExtra(KEY_PARAM_CONFIG, mConfigPath)
        intent.putExtra(KEY_PARAM_VIDEO_PARAM, mVideoPram)
        intent.putExtra(KEY_PARAM_VIDEO_RATIO, videoRatio)
        startActivity(intent)
    }

    /**
     * 上传视频
     */
    private fun initUploadVideo() {
        // Publishing always starts with the cover credentials, because the video auth request
        // sends their imageURL as coverURL.
        requestImageUploadAuth(false)
    }

    /**
     * 上传或合成中
     *
     */
    private fun uploadStart(isRefresh: Boolean) {
        // A fresh non-cancelable dialog is built for each publish attempt and shown from
        // onComposeStart.
        progressDialog = ProgressDialog(this)
        progressDialog!!.max = 100
        progressDialog!!.setCancelable(false)
        progressDialog!!.setProgressStyle(0)

        // Any earlier manager is released first, so only one compose and upload runs at a time.
        if (mPublishManager != null) {
            mPublishManager!!.releaseCompose();
            mPublishManager = null;
        }

        mPublishManager = PublishManager(this);
        // The credentials may be null if an auth reply lacked data. The title is read again from
        // the field at this moment.
        mPublishManager!!.startComposeAndUpload(mConfigPath,
                    mComposeOutputPath,
                    mVideoUploadAuthInfo?.videoId,
                    mVideoUploadAuthInfo?.uploadAddress,
                    mVideoUploadAuthInfo?.uploadAuth,
                    findViewById<EditText>(R.id.et_video_title).text.trim().toString(),
                    mThumbnailPath,
                    mImageUploadAuthInfo?.imageId,
                    mImageUploadAuthInfo?.imageURL,
                    mImageUploadAuthInfo?.uploadAddress,
                    mImageUploadAuthInfo?.uploadAuth,
                    object : PublishManager.MyComposeListener {
                        override fun onComposeStart() {
                            LogUtils.d("video", "onComposeStart 合成开始")
                            runOnUiThread {
                                progressDialog?.setMessage("视频合成中")
                                progressDialog?.show()
                            }

                        }

                        override fun onComposeProgress(progress: Int) {
                            LogUtils.d("video", "onComposeProgress 合成中 progress=" + progress)
                            runOnUiThread {
                                progressDialog?.setMessage("视频合成中 " + progress + "%")
                            }
                        }

                        override fun onComposeCompleted() {
                            LogUtils.d("video", "onComposeCompleted 合成完成")
                            runOnUiThread {
                                progressDialog?.setMessage("视频上传中")
                            }
                        }

                        // Unlike the UI updates, the flag reset and manager release run on the
                        // callback's own thread. Releasing the manager means the next publish tap
                        // builds a new one.
                        override fun onComposeError(errorCode: Int) {
                            LogUtils.d("video", "onComposeError 合成失败 code=" + errorCode)
                            runOnUiThread {
                                progressDialog?.dismiss()
                                ToastUtils.showInCenter(this@VideoPublishActivity, "合成失败，请重试")
                            }
                            isImageUploadAuthRequestSuccess = false
                            isVideoUploadAuthRequestSuccess = false
                            if (mPublishManager != null) {
                                mPublishManager?.releaseCompose();
                                mPublishManager = null;
                            }

                        }

                        override fun onUploadStart() {
                            LogUtils.d("video", "onUploadStart 上传中")
                            runOnUiThread {
                                progressDialog?.setMessage("视频上传中")
                            }

                        }

                        override fun onUploadProgress(uploadedSize: Long, totalSize: Long) {

                            LogUtils.d("video", "onUploadProgress 上传中 uploadedSize=" + uploadedSize + "----totalSize=" + totalSize)
                            runOnUiThread {
                                // The percentage is computed in Long arithmetic before the cast:
                                // 3,000,000 of 12,000,000 bytes gives 300,000,000 / 12,000,000 =
                                // 25.
                                progressDialog?.setMessage("视频上传中 " + ((100 * (uploadedSize) / totalSize).toInt()) + "%")
                            }

                        }

                        // Keeps the current PublishManager and drops both auth flags before asking
                        // for fresh image auth (request code 80002).
                        override fun onUploadAuthExpired(isImageUpload: Boolean, videoId: String?) {
                            LogUtils.d("video", "onUploadAuthExpired 上传认证过期")
                            runOnUiThread {
                                progressDialog?.dismiss()
                                ToastUtils.showInCenter(this@VideoPublishActivity, "上传认证过期，请重试")
                            }
                            isImageUploadAuthRequestSuccess = false
                            isVideoUploadAuthRequestSuccess = false

                            // Passing true routes the reply to IMAGE_UPLOAD_AUTH_LISTENER, which
                            // hands new image credentials to the existing mPublishManager. Video
                            // credentials are not requested on this path.
                            requestImageUploadAuth(true)
                        }

                        override fun onUploadFailed(
                            code: String?,
                            message: String?,
                            isImageUpload: Boolean
                        ) {

                            LogUtils.d(
                                "video",
                                "onUploadFailed 上传失败 code=" + code + " message=" + message + " isImageUpload=" + isImageUpload
                            )
                            runOnUiThread {
                                progressDialog?.dismiss()
                                ToastUtils.showInCenter(this@VideoPublishActivity, "上传失败，请重试")
                            }
                            isImageUploadAuthRequestSuccess = false
                            isVideoUploadAuthRequestSuccess = false
                            // Same cleanup as a compose error, so publish can be retried from the
                            // start.
                            if (mPublishManager != null) {
                                mPublishManager?.releaseCompose();
                                mPublishManager = null;
                            }
                        }

                        override fun onUploadSucceed(
                            videoId: String?,
                            imageUrl: String?,
                            message: String?
                        ) {
                            // Acts only when the manager reports ComposeStatus.NONE. With any
                            // other status, the dialog stays open and nothing is posted.
                            if (mPublishManager?.mComposeStatus == PublishManager.ComposeStatus.NONE) {
                                progressDialog?.setMessage("上传成功")
                                progressDialog?.dismiss()
                                progressDialog = null
                                // The callback's message, not the title field, is sent as the
                                // post's title, along with the returned video id.
                                uploadSuccess(message ?: "", videoId ?: "")
                                if (findViewById<AppCompatCheckBox>(R.id.cb_saveloaction).isChecked) {
                                    // From Android Q the file is copied into MediaStore off the UI
                                    // thread. Older versions have the media scanner index the file
                                    // where it is.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                        ThreadUtils.runOnSubThread {
                                            UriUtils.saveVideoToMediaStore(this@VideoPublishActivity, mComposeOutputPath)
                                        }
                                    } else {
                                        MediaScannerConnection.scanFile(this@VideoPublishActivity,
                                                arrayOf(mComposeOutputPath),  // Mime type for every entry
                                                arrayOf("video/mp4"), null)
                                    }
                                } else {
                                    // Without the checkbox, the local MP4 is deleted right after
                                    // the post request is issued.
                                    FileUtil.deleteFile(mComposeOutputPath, true)
                                }

                            }

                        }

                    })
    }

    /**
     * Created during activity construction on the main thread, so every HttpResults reply is
     * handled on the UI thread. Replies are dispatched by their request code.
     */
    private val handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                // A successful first cover auth stores the credentials and chains straight into
                // the video auth request. On failure, the chain stops with the server message.
                ContanceVideo.IMAGE_UPLOAD_AUTH -> {//视频图片上传认证 首次获取
                    val imageAuthData = msg.obj as ImageAuthData
                    if (imageAuthData.isSuccess) {
                        isImageUploadAuthRequestSuccess = true
                        mImageUploadAuthInfo = imageAuthData.data

                        // Runs only after mImageUploadAuthInfo is set, so coverURL is filled in.
                        requestVideoUploadAuth(false)

                    } else {
                        ToastUtils.showInCenter(this@VideoPublishActivity, imageAuthData.msg)
                    }
                }
                ContanceVideo.IMAGE_UPLOAD_AUTH_LISTENER -> {//上传刷新认证
                    val imageAuthData = msg.obj as ImageAuthData
                    if (imageAuthData.isSuccess) {
                        // A refresh reply only updates the running manager. A failed reply is
                        // ignored, and so is a refresh that arrives after the manager was
                        // released.
                        mPublishManager?.refreshImageAuth(imageAuthData.data?.imageId, imageAuthData.data?.imageURL, imageAuthData.data?.uploadAddress, imageAuthData.data?.uploadAuth)
                    }
                }
                ContanceVideo.VIDEO_UPLOAD_AUTH -> {//视频上传认证 首次获取，并开始上传
                    val videoAuthData = msg.obj as VideoAuthData
                    if (videoAuthData.isSuccess) {
                        isVideoUploadAuthRequestSuccess = true
                        mVideoUploadAuthInfo = videoAuthData.data

                       // The upload starts only once both credential sets are stored.
                       uploadStart(false)

                    } else {
                        ToastUtils.showInCenter(this@VideoPublishActivity, videoAuthData.msg)
                    }
                }

                ContanceVideo.VIDEO_UPLOAD_AUTH_LISTENER -> {//上传刷新认证

                    val videoAuthData = msg.obj as VideoAuthData
                    if (videoAuthData.isSuccess) {
                        // Passes only the new address and auth to the manager. A failed reply is
                        // dropped.
                        mPublishManager?.refreshVideoAuth(videoAuthData.data?.uploadAddress, videoAuthData.data?.uploadAuth)
                    }
                }
                 // The server message is shown whatever the outcome. Only success clears the
                 // cache, opens VideoMainActivity and finishes this screen.
                 ContanceVideo.VIDEO_UPLAOD_SUCCESS ->{
                    val baseData = msg.obj as BaseData

                     ToastUtils.showInCenter(this@VideoPublishActivity, baseData.msg)
                     if(baseData.isSuccess){

                         Constants.SDCardConstants.clearCacheDir(this@VideoPublishActivity);

                         val intent = Intent(this@VideoPublishActivity, VideoMainActivity::class.java)
                         startActivity(intent)
                         progressDialog = null
                         finish()
                     }

                }
                else -> {
                }
            }
        }
    }

    /**
     * 获取图片上传认证
     */
    private fun requestImageUploadAuth(isRefresh: Boolean) {
        // The request sends no parameters. The refresh flag picks which handler branch gets the
        // reply.
        HttpResults(this, handler, true, "发布中...")
                .getData(Config.getVideoUrlPost("video", "createUploadVideoCover"),
                        HttpResults.HTTPPOST,
                        ImageAuthData(),
                        Params(),
                        if (isRefresh) ContanceVideo.IMAGE_UPLOAD_AUTH_LISTENER else ContanceVideo.IMAGE_UPLOAD_AUTH)
    }

    /**
     * 获取视频上传认证
     */
    private fun requestVideoUploadAuth(isRefresh: Boolean) {
        // Title, output file name and the cover URL from the earlier image auth identify the
        // upload. The cover URL is empty if image auth data is missing.
        val params = Params()
        params.put("title", findViewById<EditText>(R.id.et_video_title).text.trim().toString())
        params.put("fileName", mComposeFileName)
        params.put("coverURL", mImageUploadAuthInfo?.imageURL ?: "")
        HttpResults(this, handler, true, "发布中...")
                .getData(Config.getVideoUrlPost("video", "createUploadVideo"),
                        HttpResults.HTTPPOST,
                        VideoAuthData(),
                        params,
                        if (isRefresh) ContanceVideo.VIDEO_UPLOAD_AUTH_LISTENER else ContanceVideo.VIDEO_UPLOAD_AUTH)
    }

    /**
     * 上传成功后提交视频信息
     * @param describe 视频标题
     * @param vieoId 阿里云视频id
     */
    private fun uploadSuccess(describe: String, vieoId: String) {

        // Builds the post for the uploaded video and sends it. Its reply is handled by the
        // VIDEO_UPLAOD_SUCCESS branch.
        val params = Params()
        params.put("title", describe)
        params.put("ali_video_id", vieoId)
        params.put("type", videoType.toString())
        if(videoType==3){
            // Ids are joined with commas and no trailing separator: ["12","34"] gives "12,34", and
            // an empty array gives "".
            val goods_ids_string = StringBuffer()
            goodsIds.forEach {
                if(goods_ids_string.isNotEmpty()){
                    goods_ids_string.append(",")
                }
                goods_ids_string.append(it)
        }
            params.put("goodsIds", goods_ids_string.toString())
        }
        // With no location picked, no location fields are sent. An adCode of "-100" sends all four
        // fields empty, and any other code sends coordinates and a description.
        if (addressMapData != null) {
            if (addressMapData!!.adCode == "-100") {
                params.put("ad_code", "")
                params.put("lat", "")
                params.put("lng", "")
                params.put("loc_desc", "")
            } else {
                params.put("ad_code", addressMapData!!.adCode)
                // Prefixing with "" turns the nullable latitude into text, so a missing point is
                // sent as "null".
                params.put("lat", ""+addressMapData?.latLonPoint?.latitude)
                params.put("lng",""+ addressMapData?.latLonPoint?.longitude)
                params.put("loc_desc", StringUtils.checkStr(addressMapData?.title, addressMapData?.snippet))
            }
        }
        // Tag ids are joined the same way, in selection order.
        val tag_ids_string = StringBuffer()
        tagList.forEach {
            if(tag_ids_string.isNotEmpty()){
                tag_ids_string.append(",")
            }
            tag_ids_string.append(it.tag_id)
        }
        params.put("tag_ids",tag_ids_string.toString())
        HttpResults(this, handler, false, "发布中...")
                .getData(Config.getVideoUrlPost("video", "postVideo"),
                        HttpResults.HTTPPOST,
                        BaseData(),
                        params,
                        ContanceVideo.VIDEO_UPLAOD_SUCCESS)
    }

    /**
     * Event-bus entry for location picks. A null pick is ignored and keeps the previous address.
     */
    @Subscriber(tag = "video_map_select_ok")
    fun selectMapAddress(poiItem: PoiItem?) {
        if (poiItem == null) return
        addressMapData = poiItem
        // An adCode of "-100" shows adName. Other picks show the text StringUtils.checkStr builds
        // from title and snippet.
        findViewById<TextView>(R.id.tv_location).text = if (poiItem.adCode == "-100") poiItem.adName
        else StringUtils.checkStr(poiItem.title, poiItem.snippet)
    }

    /**
     * Event-bus entry for tag picks. It does not check the three-tag limit itself.
     */
    @Subscriber(tag = "video_tag_select_ok")
    fun selectTag(tagBean: TagBean?) {
        if (tagBean == null) return
        // A tag already in the list, matched by tag_id, is removed and added again at the end. The
        // count stays the same, and the tag moves last.
        val tag = tagList.find {
            return@find it.tag_id == tagBean.tag_id
        }
        if (tag != null) {
            tagList.remove(tag)
        }
        tagList.add(tagBean)
        showTags()
    }

    /**
     * Intent extra keys shared with the screens that start this one and with VideoPreviewActivity.
     */
    companion object {
        const val KEY_PARAM_VIDEO_PARAM = "videoParam"
        const val KEY_PARAM_CONFIG = "project_json_path"
        const val KEY_PARAM_THUMBNAIL = "svideo_thumbnail"
        const val KEY_PARAM_DESCRIBE = "svideo_describe"
        const val KEY_PARAM_VIDEO_RATIO = "key_param_video_ratio"

    }
}
