/*
 * Lets a user finish their short-video profile by editing a nickname and description and
 * optionally uploading a new avatar. Tapping a photo control opens ChooseImageDiglog, which starts
 * the camera or gallery through CropPhotoHelper. Both results are routed back through
 * onActivityResult into a crop, and then into uploadImage. The upload's reply arrives on the
 * shared handler, which stores the server image path in uploadPath. Confirming sends that path
 * with the trimmed text fields, and a successful reply deletes the crop file, posts the
 * "video_complete_ok" event and closes the screen.
 */
package com.evrotec.lovebuildingmaterials.activity.littlevideo

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import com.evrotec.lovebuildingmaterials.R
import com.evrotec.lovebuildingmaterials.base.BaseActivity
import com.evrotec.lovebuildingmaterials.data.BaseData
import com.evrotec.lovebuildingmaterials.data.UploadImgData
import com.evrotec.lovebuildingmaterials.data.littlevideo.VideoUserBean
import com.evrotec.lovebuildingmaterials.http.Config
import com.evrotec.lovebuildingmaterials.http.HttpResults
import com.evrotec.lovebuildingmaterials.http.Params
import com.evrotec.lovebuildingmaterials.utils.CropPhotoHelper
import com.evrotec.lovebuildingmaterials.utils.FileUtil
import com.evrotec.lovebuildingmaterials.utils.ImageLoaderUtil
import com.evrotec.lovebuildingmaterials.utils.LogUtils
import com.evrotec.lovebuildingmaterials.utils.ToastUtils
import com.evrotec.lovebuildingmaterials.utils.UriUtil
import com.evrotec.lovebuildingmaterials.view.ChooseImageDiglog
import org.simple.eventbus.EventBus
import java.io.File

class VideoUserCompleteActivity : BaseActivity(), View.OnClickListener {
    private var chooseImageDiglog: ChooseImageDiglog? = null
    /**
     * Created anew in the image dialog callback. onActivityResult reads it, also after a
     * recreation, which its saved state survives.
     */
    private var cropPhotoHelper = CropPhotoHelper(this)
    /**
     * Local cropped avatar file. It is previewed after upload and deleted when leaving via back or
     * after a successful submit.
     */
    private var imgCropFile: File? = null
    private var userinfo: VideoUserBean? = null
    /**
     * Server path of the uploaded avatar. It stays "" until an upload succeeds, so submitting
     * without picking a photo sends an empty avatar value.
     */
    private var uploadPath: String = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_complete)
        initView()
        // Runs after initView so the helper's camera and crop file state is restored before any
        // pending onActivityResult reads it.
        savedInstanceState?.let { cropPhotoHelper.restoreState(it) }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        cropPhotoHelper.saveState(outState)
    }

    private fun initView() {
        findViewById<ImageView>(R.id.iv_left).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_title).text = "完善信息"
        userinfo = intent.getParcelableExtra<VideoUserBean>("userinfo")
        findViewById<EditText>(R.id.et_nickname).setText(userinfo?.nick_name ?: "")
        // Moves the cursor to the end of the prefilled nickname; for "abc" the selection index is
        // 3.
        findViewById<EditText>(R.id.et_nickname).setSelection(findViewById<EditText>(R.id.et_nickname).text.length)
        findViewById<EditText>(R.id.et_desc).setText(userinfo?.profile ?: "")
        findViewById<EditText>(R.id.et_desc).setSelection(findViewById<EditText>(R.id.et_desc).text.length)
    }

    override fun onClick(view: View) {
        when (view.id) {
            com.aliyun.svideo.record.R.id.iv_left -> {
                // Removes any cropped file before leaving so an unsubmitted avatar does not stay
                // on disk.
                FileUtil.deleteFile(imgCropFile?.absolutePath, true)
                finish()
            }

            R.id.iv_photo,
            R.id.tv_photo,
            R.id.tv_change -> {
                if (XXPermissions.isGranted(this, Manifest.permission.CAMERA)) {
                    // The dialog callback receives the tapped view, and only the tv_camera id
                    // selects the camera; any other id opens the photo picker.
                    chooseImageDiglog = ChooseImageDiglog(this) {
                        // A fresh helper per pick, so file paths from an earlier capture or crop
                        // are not reused.
                        cropPhotoHelper = CropPhotoHelper(this)
                        val isOpenCamera = it.id == R.id.tv_camera
                        cropPhotoHelper.openCameraOrPhoto(isOpenCamera)
                    }
                    chooseImageDiglog?.show()
                } else {
                    XXPermissions.with(this)
                        .permission(Manifest.permission.CAMERA)
                        .request(object : OnPermissionCallback {
                            override fun onGranted(
                                permissions: MutableList<String>,
                                allGranted: Boolean
                            ) {
                            }
                        })
                }
            }
            R.id.tv_confim -> {
                val nickname = findViewById<EditText>(R.id.et_nickname).text
                // Only the nickname is required; a nickname of only spaces counts as empty, while
                // the description may be blank.
                if (nickname.trim().isEmpty()) {
                    ToastUtils.getInstance().showCenterToast("请输入昵称")
                    return
                }
                commiteInfo(true)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                // Request codes 1 (picked image) and 2 (camera) both crop with code 3, so every
                // successful crop lands in branch 3. Non-OK results, such as a cancel, are
                // ignored.
                1 -> {//选择图片成功
                    val uri = data?.data
                    // Rejects a URI that cannot be resolved to a real file path, as well as a
                    // missing one.
                    if (uri == null || TextUtils.isEmpty(UriUtil.getRealFilePath(this, uri))) {
                        ToastUtils.getInstance().showToast("选择图片异常")
                        return
                    }
                    cropPhotoHelper.cropByUri(uri, 3)
                }
                2 -> {//拍照完成
                    val imgFile = cropPhotoHelper.cameraImgFile
                    if (imgFile == null || imgFile.absolutePath.isNullOrEmpty()) {
                        ToastUtils.getInstance().showToast("拍照图片异常")
                        return
                    }
                    // Notifies the system about the new camera file before cropping it through a
                    // URI built from that file.
                    FileUtil.notifyCamera(this, imgFile)
                    cropPhotoHelper.cropByUri(UriUtil.getUri(this, imgFile), 3)
                }
                3 -> {//裁剪完成
                    // Read from the helper that ran the crop; after recreation, this relies on the
                    // state restored in onCreate.
                    val path: String? = cropPhotoHelper.cropImgPath
                    LogUtils.d("log", "裁剪后path=$path")
                    if (path.isNullOrEmpty()) {
                        ToastUtils.getInstance().showToast("图片裁剪异常")
                        return
                    }
                    imgCropFile = File(path)
                    uploadImage()
                }
            }
        }
    }

    /**
     * Posts the avatar path and the trimmed nickname and profile. The reply comes back on handler
     * under VIDEO_USER_COMPLETE, and isShowDialog controls the loading dialog.
     */
    private fun commiteInfo(isShowDialog: Boolean) {
        var param = Params()
        param.put("avatar", uploadPath)
        param.put("nick_name", findViewById<EditText>(R.id.et_nickname).text.trim().toString())
        param.put("profile", findViewById<EditText>(R.id.et_desc).text.trim().toString())
        val url = Config.getVideoUrlPost("user", "completeInfo")
        val results = HttpResults(this, handler, isShowDialog, "加载数据中...")
        results.getData(url, HttpResults.HTTPPOST, BaseData(), param, ContanceVideo.VIDEO_USER_COMPLETE)
    }

    /**
     * Handler() binds to the looper of the thread creating the activity, the main thread, so UI
     * updates in handleMessage are safe there.
     */
    private val handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                ContanceVideo.VIDEO_USER_COMPLETE -> {
                    // The cast matches the BaseData instance commiteInfo hands to HttpResults for
                    // this message code.
                    var data = msg.obj as BaseData
                    if (data.isSuccess()) {
                        FileUtil.deleteFile(imgCropFile?.absolutePath, true)
                        // Subscribers registered for the "video_complete_ok" tag are told the
                        // profile is complete; the empty string carries no data.
                        EventBus.getDefault().post("", "video_complete_ok")
                        finish()
                    } else {
                        ToastUtils.getInstance().showToast(data.msg)
                    }
                }
                ContanceVideo.VIDEO_UPLOAD_ICON -> {
                    val data = msg.obj as UploadImgData
                    if (data.isSuccess()) {
                        // A success reply with no data object leaves uploadPath as "", the same as
                        // if no upload had happened.
                        uploadPath = data.data?.img_path ?: ""
                        // The preview shows the local cropped file, not the uploaded image at the
                        // server path.
                        ImageLoaderUtil.showCircleImg(
                            this@VideoUserCompleteActivity,
                            imgCropFile?.absolutePath,
                            findViewById<ImageView>(R.id.iv_user_icon)
                        )
                    } else {
                        ToastUtils.getInstance().showCenterToast(data.msg)
                    }
                }
            }
        }
    }

    /**
     * Called from the crop branch of onActivityResult once imgCropFile is set. Its result reaches
     * handler under VIDEO_UPLOAD_ICON.
     */
    fun uploadImage() {
        if (imgCropFile == null) {
            ToastUtils.getInstance().showCenterToast("图片错误，请重新选择")
            return
        }
        // Compresses the crop to the MAX_UPLOAD_SIZE_500K limit. An empty returned path stops the
        // upload, and the returned path is what gets sent.
        val path = FileUtil.zipImageFile(imgCropFile, FileUtil.MAX_UPLOAD_SIZE_500K)
        if (TextUtils.isEmpty(path)) {
            ToastUtils.getInstance().showCenterToast("图片不存在，请重新选择")
            return
        }
        val videoUrl = Config.getVideoUrlPost("tools", "topicImage")
        val param = Params()
        // The "act" value "avatar" is sent along with the file, whose form field is also named
        // "avatar".
        param.put("act", "avatar")
        val results = HttpResults(this, handler, true, "正在上传图片...")
        results.uploadImage(
            videoUrl,
            HttpResults.HTTPPOST,
            UploadImgData(),
            param,
            ContanceVideo.VIDEO_UPLOAD_ICON,
            File(path),
            "avatar"
        )
    }
}
