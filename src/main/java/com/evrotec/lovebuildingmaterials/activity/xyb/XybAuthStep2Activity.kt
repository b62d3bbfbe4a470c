/*
 * Collects the legal representative's name, phone number, ID number and two ID-card photos as step
 * two of a four-step verification flow, and saves them before opening step three. A XybAuthBean is
 * read from SharedPreferences as JSON and fills the form; it is written back under the same key
 * when the form passes validation. Taking or picking a photo runs a chain of calls: a tap sets
 * idCardType, then the permission check, then the camera or gallery intent, then onActivityResult,
 * then uploadImage, then the handler, and finally showImg. Because of that chain, the uploaded
 * image lands in the slot that was chosen before the chain started. An event tagged
 * XYB_AUTH_SUCCESS closes the screen.
 */
package com.evrotec.lovebuildingmaterials.activity.xyb

import android.Manifest
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.provider.MediaStore
import android.text.TextUtils
import android.view.View
import com.google.gson.Gson
import com.hjq.permissions.XXPermissions
import com.evrotec.lovebuildingmaterials.R
import com.evrotec.lovebuildingmaterials.base.BaseActivity
import com.evrotec.lovebuildingmaterials.data.UploadImgData
import com.evrotec.lovebuildingmaterials.data.UploadImgInfo
import com.evrotec.lovebuildingmaterials.data.XybAuthBean
import com.evrotec.lovebuildingmaterials.http.Config
import com.evrotec.lovebuildingmaterials.http.HttpResults
import com.evrotec.lovebuildingmaterials.http.Params
import com.evrotec.lovebuildingmaterials.utils.FileUtil
import com.evrotec.lovebuildingmaterials.utils.ImageLoaderUtil
import com.evrotec.lovebuildingmaterials.utils.LogUtils
import com.evrotec.lovebuildingmaterials.utils.SharedPreferencesUtil
import com.evrotec.lovebuildingmaterials.utils.ToastUtils
import com.evrotec.lovebuildingmaterials.utils.UriUtil
import com.evrotec.lovebuildingmaterials.view.ChooseImageDiglog
import java.io.File
import kotlinx.android.synthetic.main.activity_xyb_auth_step2.*
import org.simple.eventbus.Subscriber

class XybAuthStep2Activity : BaseActivity(), View.OnClickListener {
    private var imgPath: String? = null
    private var imgFile: File? = null
    private lateinit var xybAuthBean: XybAuthBean
    /**
     * For each card, the Path field keeps the server's img_path, which is saved and required by
     * checkInput. The Url field keeps img_url, which is only used to show a preview.
     */
    private var idCardPath1 = ""
    private var idCardPath1Url = ""
    private var idCardPath2 = ""
    private var idCardPath2Url = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_xyb_auth_step2)
        initView()
    }

    fun initView() {
        tv_title.text = "实名认证"
        stepview.setIndicateSteps(listOf("企业信息", "基础资料", "活体认证", "照片确认"))
        iv_left.setOnClickListener(this)
        // This must run before the bean is read below, because xybAuthBean is lateinit and
        // initCache is the only place it is assigned.
        initCache()
        et_name.setText(xybAuthBean.userName ?: "")
        et_phone.setText(xybAuthBean.userPhone ?: "")
        et_user_id.setText(xybAuthBean.userId ?: "")
        idCardPath1 = xybAuthBean.cardImg1 ?: ""
        idCardPath1Url = xybAuthBean.cardImg1_url ?: ""
        idCardPath2 = xybAuthBean.cardImg2 ?: ""
        idCardPath2Url = xybAuthBean.cardImg2_url ?: ""
        // A preview and the resubmit label appear only for a card whose URL was cached earlier, so
        // an empty URL leaves the placeholder in place.
        if (idCardPath1Url.isNotEmpty()) {
            ImageLoaderUtil.showTopRoundImg(idCardPath1Url, iv_card1)
            tv_idcard1_text.text = "重新提交"
        }
        if (idCardPath2Url.isNotEmpty()) {
            ImageLoaderUtil.showTopRoundImg(idCardPath2Url, iv_card2)
            tv_idcard2_text.text = "重新提交"

        }
    }

    private fun initCache() {
        // A default of "" means a missing key gives an empty string, and the else branch then
        // starts a new empty bean.
        val s = SharedPreferencesUtil.getData(this, "SP_XYB_AUTH_DATA", "").toString()
        if (s.isNotEmpty()) {
            xybAuthBean = Gson().fromJson<XybAuthBean>(s,XybAuthBean::class.java)
        } else {
            xybAuthBean = XybAuthBean()
        }

    }


    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_left -> {
                finish()
            }
            R.id.iv_idcard1, R.id.tv_upimg1 -> {
                // The slot number is set before the permission and picker flow starts, because
                // showImg reads it later when the upload result arrives.
                idCardType = 1
                checkPermission()
            }
            R.id.iv_idcard2, R.id.tv_upimg2 -> {
                idCardType = 2
                checkPermission()
            }
            R.id.tv_next -> {
                checkInput()
            }
        }
    }

    private fun checkInput() {
        val name = et_name.text
        if (null == name || name.isEmpty()) {
            ToastUtils.getInstance().showCenterToast("请填写法人姓名")
            return
        }
        val phone = et_phone.text
        // The length is checked after trimming, so the value must be exactly 11 characters once
        // surrounding spaces are removed.
        if (null == phone || phone.trim().length != 11) {
            ToastUtils.getInstance().showCenterToast("请填写11位手机号")
            return
        }
        val userId = et_user_id.text
        if (null == userId || userId.trim().length != 18) {
            ToastUtils.getInstance().showCenterToast("请填写18位身份证号")
            return
        }
        // Both card photos must have been uploaded successfully, since only showImg fills these
        // paths, apart from the values loaded from the cache.
        if (idCardPath1.isEmpty() || idCardPath2.isEmpty()) {
            ToastUtils.getInstance().showCenterToast("请上传身份证照片")
            return
        }
        xybAuthBean.userName = et_name.text.toString()
        xybAuthBean.userPhone = et_phone.text.toString()
        xybAuthBean.userId = et_user_id.text.toString()
        xybAuthBean.cardImg1 = idCardPath1
        xybAuthBean.cardImg1_url = idCardPath1Url
        xybAuthBean.cardImg2 = idCardPath2
        xybAuthBean.cardImg2_url = idCardPath2Url
        // The data is saved under the same key that initCache reads, so step three and a later
        // return to this screen see the updated values.
        SharedPreferencesUtil.saveData(this, "SP_XYB_AUTH_DATA", Gson().toJson(xybAuthBean))
        startActivity(Intent(this, XybAuthStep3Activity::class.java))
    }


    private fun showImg(bean: UploadImgInfo) {
        if (idCardType == 1) {
            idCardPath1 = bean.img_path
            idCardPath1Url = bean.img_url
            // The local file path is preferred over the server URL for the preview. For example,
            // after a gallery pick imgPath is the picked file's path, so the preview is loaded
            // from disk.
            ImageLoaderUtil.showTopRoundImg(imgPath ?: bean.img_url, iv_card1)
            tv_idcard1_text.text = "重新提交"
        } else {
            idCardPath2 = bean.img_path
            idCardPath2Url = bean.img_url
            ImageLoaderUtil.showTopRoundImg(imgPath ?: bean.img_url, iv_card2)
            tv_idcard2_text.text = "重新提交"

        }
    }

    private fun uploadImage() {
        if (null == imgFile) {
            ToastUtils.getInstance().showCenterToast("图片错误，请重新选择")
            return
        }
        // The chosen image is compressed toward the 500K upload limit. An empty result means
        // compression failed, and nothing is uploaded.
        val filePath = FileUtil.zipImageFile(imgFile, FileUtil.MAX_UPLOAD_SIZE_500K)
        if (TextUtils.isEmpty(filePath)) {
            ToastUtils.getInstance().showCenterToast("图片不存在，请重新选择")
            return

        }
        val u = Config.getUrlPost("Ximucredit", "uploadPicToXimu")
        val params = Params()
        val uploadImgData = UploadImgData()
        val results = HttpResults(this, handler, true, "正在上传图片...")
        // The value 10037 is the message code that the handler checks, and "file" is the name of
        // the multipart field that carries the compressed file.
        results.uploadImage(u, HttpResults.HTTPPOST, uploadImgData, params, 10037, File(filePath), "file")
    }


    private var idCardType = 0
    /**
     * The camera is needed to take photos and write storage is needed for the camera output file.
     * The picker dialog opens only after both are granted.
     */
    private val permission = arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    private var chooseImageDiglog: ChooseImageDiglog? = null

    private fun checkPermission() {
        //判断是否有动态权限，有
        if (XXPermissions.isGranted(this, permission)) {
            // The same click listener is shared by the dialog's buttons. Tapping tv_camera starts
            // the camera, and any other button id opens the gallery.
            chooseImageDiglog = ChooseImageDiglog(this, View.OnClickListener { v ->
                openCameraOrPhoto(v.id == R.id.tv_camera)
            })
            chooseImageDiglog?.show()
        } else {
            val permission = XXPermissions.with(this)
                    .permission(this.permission)
            // The all flag is true only when every requested permission was granted. A partial
            // grant shows a toast and opens no dialog.
            permission.request { permissions, all ->
                if (all) {
                    chooseImageDiglog = ChooseImageDiglog(this@XybAuthStep2Activity, View.OnClickListener { v ->
                        openCameraOrPhoto(v.id == R.id.tv_camera)
                    })
                    chooseImageDiglog?.show()
                } else {
                    ToastUtils.getInstance().showToast("未同意全部的权限!")
                }
            }
        }
    }

    private fun openCameraOrPhoto(isTakePhoto: Boolean) {
        if (isTakePhoto) {
            try {
                val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                // The target file is created and stored in imgFile before the camera is launched,
                // because the camera result carries no data and onActivityResult reads the path
                // from this field.
                imgFile = FileUtil.creatCameraFile()
                val photoUri = UriUtil.getUri(this, imgFile)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // On Android 7.0 and later, the URI from UriUtil is given a read grant flag
                    // for the receiving app.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                }
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri)
                intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0)
                // Request code 2 means the camera and request code 1 means the gallery, and
                // onActivityResult branches on these values.
                startActivityForResult(intent, 2)
            } catch (e: Exception) {
                ToastUtils.getInstance().showToast("打开照相机错误")
                e.printStackTrace()
            }

        } else {
            val intent = Intent()
            intent.type = "image/*"
            intent.action = Intent.ACTION_PICK
            startActivityForResult(intent, 1)
        }

    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled or failed result is ignored and does not change the current images.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                val uri = data?.data
                if (null == uri) {
                    ToastUtils.getInstance().showToast("选择图片异常")
                    return
                }
                // The content URI is turned into a file path, because uploadImage needs a File. If
                // no path can be resolved, only a toast is shown.
                val realFilePath = UriUtil.getRealFilePath(this, uri)
                if (realFilePath.isNullOrEmpty()) {
                    ToastUtils.getInstance().showToast("选择图片异常")
                } else {
                    imgPath = UriUtil.getRealFilePath(this, uri)
                    imgFile = File(imgPath)
                    LogUtils.d("log", "相册path=" + imgPath)
                    uploadImage()
                }
            } else if (requestCode == 2) {
                //拍照
                LogUtils.d("log", "拍照path=" + imgFile?.absolutePath)
                if (imgFile != null && !TextUtils.isEmpty(imgFile!!.absolutePath)) {
                    // FileUtil.notifyCamera is called before the path is stored and the upload
                    // starts.
                    FileUtil.notifyCamera(this, imgFile)
                    imgPath = imgFile!!.absolutePath
                    uploadImage()
                } else {
                    ToastUtils.getInstance().showToast("拍照图片异常")
                }
            }
        }

    }

    override fun onResume() {
        super.onResume()
        // The cached bean is loaded again each time the screen resumes, but the form fields are
        // filled only once, in initView.
        initCache()
    }

    private val handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == 10037) {
                // Messages with code 10037 carry an UploadImgData, matching the type passed to
                // uploadImage. A failed upload shows the server's message, and a success with null
                // data changes nothing.
                val data1 = msg.obj as UploadImgData
                if (data1.isSuccess) {
                    val data = data1.data
                    if (data != null) {
                        showImg(data)
                    }
                } else {
                    ToastUtils.getInstance().showCenterToast(data1.msg)
                }
            }
        }
    }

    /**
     * When the XYB_AUTH_SUCCESS event is posted, this screen closes. The string payload is not
     * used.
     */
    @Subscriber(tag = "XYB_AUTH_SUCCESS")
    fun changeStatus(s: String) {
        finish()
    }
}
