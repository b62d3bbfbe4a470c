/*
 * Runs the first step of a four-step company verification flow, where the user enters a company
 * name and credit code and uploads a business licence photo. The form is prefilled from a JSON
 * XybAuthBean kept in SharedPreferences under SP_XYB_AUTH_DATA, and it is written back there
 * before step 2 starts. A photo from the camera or the album is compressed and posted to the
 * server. The upload result comes back through the handler as message 10037, and only then are
 * uploadUrl and uploadPath set. A bus event tagged XYB_AUTH_SUCCESS closes this screen once the
 * flow completes.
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
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.google.gson.Gson
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import com.evrotec.lovebuildingmaterials.R
import com.evrotec.lovebuildingmaterials.base.BaseActivity
import com.evrotec.lovebuildingmaterials.data.UploadImgData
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
import com.evrotec.lovebuildingmaterials.view.ImageZoomDialog
import com.evrotec.lovebuildingmaterials.view.widget.StepView

import java.io.File

import org.simple.eventbus.Subscriber

class XybAuthStep1Activity : BaseActivity(), View.OnClickListener{

    private var chooseImageDiglog: ChooseImageDiglog? = null
    /**
     * The local file picked from the album or created for the camera; uploadImage reads it, and
     * the camera branch of onActivityResult depends on it being set before the camera is launched.
     */
    private var imgFile: File?=null
    /**
     * Local path of the picked image, shown in iv_img only after the server accepts the upload.
     */
    private var imgPath:String?=null
    /**
     * A non-empty uploadUrl means a licence image is present; it decides what tv_take_photo does
     * and whether checkInput lets the user continue.
     */
    private var uploadUrl: String = ""
    private var uploadPath: String = ""
    /**
     * Assigned by initCache, which initView calls before any read; reading it earlier would throw.
     */
    private lateinit var xybAuthBean: XybAuthBean
    /**
     * Receives upload results because uploadImage passes this handler and the code 10037 to
     * HttpResults.
     */
    private val handler = object : Handler(){
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when(msg.what){
                 10037 ->{
                     (msg.obj as UploadImgData).run {
                         if (isSuccess){
                             val data = this.data
                             // A successful response with no data leaves both values empty, so
                             // checkInput still blocks moving on.
                             uploadUrl = data?.img_url?:""
                             uploadPath = data?.img_path?:""
                             ImageLoaderUtil.showImg(imgPath,findViewById<ImageView>(R.id.iv_img))
                             findViewById<ImageView>(R.id.iv_img_close).visibility = View.VISIBLE
                         }else{
                             ToastUtils.getInstance().showCenterToast(this.msg)
                         }
                     }
                 }
            }
        }
    }

    /**
     * Both permissions must be granted before the image chooser opens.
     */
    private val permission = arrayOf(
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE)

     override fun onCreate(savedInstanceState: Bundle?) {
         super.onCreate(savedInstanceState)
         setContentView(R.layout.activity_xyb_auth_step1)
         initView()
     }

    fun initView() {
        findViewById<TextView>(R.id.tv_title).text = "企业信息"
        findViewById<StepView>(R.id.stepview).setIndicateSteps(listOf("企业信息","基础资料","活体认证","照片确认"))
        findViewById<ImageView>(R.id.iv_left).setOnClickListener(this)
        initCache()
        findViewById<EditText>(R.id.et_name).setText(xybAuthBean.companyName?:"")
        findViewById<EditText>(R.id.et_code).setText(xybAuthBean.companyCode?:"")
        // Restores an image uploaded in an earlier visit, so the user does not have to upload it
        // again.
        uploadPath = xybAuthBean.companyImg?:""
        uploadUrl = xybAuthBean.companyImgUrl?:""
        if (uploadUrl.isNotEmpty()){
            ImageLoaderUtil.showImg(uploadUrl,findViewById<ImageView>(R.id.iv_img) )
            findViewById<ImageView>(R.id.iv_img_close).visibility = View.VISIBLE
        }
    }

    private fun initCache() {
        // A missing entry falls back to an empty string, which gives a fresh XybAuthBean instead
        // of parsing.
        val json = SharedPreferencesUtil.getData(this, "SP_XYB_AUTH_DATA", "").toString()
        xybAuthBean = if (json.isNotEmpty()){
            Gson().fromJson<XybAuthBean>(json,XybAuthBean::class.java)
        }else{
            XybAuthBean()
        }
    }

    override fun onClick(v: View?) {
          // A null view matches no branch and does nothing.
          when(v?.id){
              R.id.iv_left ->{
                  finish()
              }
              R.id.tv_take_photo ->{
                  // Once an image is uploaded, a tap only previews it; the user must clear it with
                  // iv_img_close before picking another.
                  if (uploadUrl.isNotEmpty()){
                      ImageZoomDialog(this,R.style.ShopTabDialog,0,0,uploadUrl).show()
                  }
                 else {
                      checkPermission()
                  }
              }
              R.id.iv_img_close ->{
                  // Clearing uploadUrl makes checkInput fail and lets tv_take_photo open the
                  // chooser again; the cached bean keeps its old image until the next save.
                  uploadPath = ""
                  uploadUrl = ""
                  imgPath = ""
                  findViewById<ImageView>(R.id.iv_img).setImageResource(0)
                  findViewById<ImageView>(R.id.iv_img_close).visibility = View.GONE
              }
              R.id.tv_next ->{
                  checkInput()
              }
          }
    }

    /**
     * Checks run in order: name, then code, then upload. The first failure shows a toast and
     * stops, and only a fully valid form is saved.
     */
    private fun checkInput() {
        if (findViewById<EditText>(R.id.et_name).text.isNullOrEmpty()){
            ToastUtils.getInstance().showCenterToast("请填写企业名称")
            return
        }
        if (findViewById<EditText>(R.id.et_code).text.isNullOrEmpty()){
            ToastUtils.getInstance().showCenterToast("请填写统一信用代码")
            return
        }
        if (uploadUrl.isEmpty()){
            ToastUtils.getInstance().showCenterToast("请上传营业执照")
            return
        }
        // Writes into the bean loaded from preferences, so fields stored there by other steps are
        // kept when it is saved again.
        xybAuthBean.companyName = findViewById<EditText>(R.id.et_name).text.toString()
        xybAuthBean.companyCode = findViewById<EditText>(R.id.et_code).text.toString()
        xybAuthBean.companyImg = uploadPath
        xybAuthBean.companyImgUrl = uploadUrl
        // Saved before step 2 starts, so the next screen reads the updated data from preferences.
        SharedPreferencesUtil.saveData(this, "SP_XYB_AUTH_DATA", Gson().toJson(xybAuthBean))
        startActivity(Intent(this,XybAuthStep2Activity::class.java))
    }

    private fun uploadImage() {
         // A local copy lets the null check smart-cast the mutable field.
         val imgFile = this.imgFile
         if (imgFile == null) {
             ToastUtils.getInstance().showCenterToast("图片错误，请重新选择")
             return
         }
        //压缩图片
        val path: String = FileUtil.zipImageFile(
                imgFile,
                FileUtil.MAX_UPLOAD_SIZE_500K
        )
        // An empty path from compression means there is nothing to send, so the user is asked to
        // choose again.
        if (!TextUtils.isEmpty(path)) {
            val url = Config.getUrlPost("Ximucredit", "uploadPicToXimu")
            val params = Params()
            // Sends the compressed file as form field "file". The parsed UploadImgData comes back
            // to the handler under code 10037, with a progress message shown meanwhile.
            HttpResults(this,handler,true,"正在上传图片...").uploadImage(url, HttpResults.HTTPPOST,
                    UploadImgData(), params, 10037, File(path),"file")
        } else {
            ToastUtils.getInstance().showCenterToast("图片不存在，请重新选择")
        }

    }

    private fun checkPermission() {
        // If permissions are already granted, the chooser opens at once; otherwise they are
        // requested first.
        if (XXPermissions.isGranted(this, permission)){
            chooseImageDiglog = ChooseImageDiglog(this, View.OnClickListener { v ->
                openCameraOrPhoto(v.id == R.id.tv_camera)
            })
            chooseImageDiglog?.show()
        }
        else {
            XXPermissions.with(this)
                    .permission(permission)
                    .request(OnPermissionCallback { permissions, all ->
                        if (all) {
                            chooseImageDiglog = ChooseImageDiglog(this, View.OnClickListener { v ->
                                openCameraOrPhoto(v.id == R.id.tv_camera)
                            })
                            chooseImageDiglog?.show()
                        } else ToastUtils.getInstance().showToast("未同意全部的权限!")
                    })
        }
    }

    private fun openCameraOrPhoto(openCamera:Boolean) {
        if (openCamera) {
            try {
                val takeIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                // The target file is stored in imgFile before launch, because the camera result
                // carries no path and request code 2 relies on this field.
                val tempFile = FileUtil.creatCameraFile()
                imgFile = tempFile
                val mUri = UriUtil.getUri(this, tempFile)
                // From API 24 the file is shared through a content URI, which the camera app needs
                // read permission on.
                if (Build.VERSION.SDK_INT >= 24) {
                    takeIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                }
                takeIntent.putExtra(MediaStore.EXTRA_OUTPUT, mUri)
                //设置视频录制的画质
                takeIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0)
                startActivityForResult(takeIntent, 2)
            } catch (e: Exception) {
                ToastUtils.getInstance().showToast("打开照相机错误")
                e.printStackTrace()
            }
        } else {
            val openAlbumIntent = Intent()
            openAlbumIntent.type = "image/*"
            openAlbumIntent.action = Intent.ACTION_PICK
            // Request code 1 sends the picked image to the album branch of onActivityResult.
            startActivityForResult(openAlbumIntent, 1)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK (-1) is handled, so a cancelled pick or capture leaves the current state
        // unchanged.
        if (resultCode == -1){
            when(requestCode){
                1 ->{
                    val uri = data?.data
                    if (uri != null) {
                        // The content URI is resolved to a file path; a null or empty path shows
                        // an error and nothing is uploaded.
                        val path = UriUtil.getRealFilePath(this, uri)
                        if (!path.isNullOrEmpty()) {
                            imgPath = path
                            imgFile = File(path)
                            LogUtils.d("log","相册path=$imgPath")
                            uploadImage()
                        }else{
                            ToastUtils.getInstance().showToast("选择图片异常")
                        }
                    }else{
                        ToastUtils.getInstance().showToast("选择图片异常")
                    }
                }
                2 -> {
                    LogUtils.d("log","拍照path="+imgFile?.absolutePath)
                    if (imgFile == null || TextUtils.isEmpty(imgFile!!.absolutePath)) {
                        ToastUtils.getInstance().showToast("拍照图片异常")
                    } else {
                        // The captured file is passed to FileUtil.notifyCamera, then its path is
                        // kept for display and the upload starts.
                        FileUtil.notifyCamera(this, imgFile!!)
                        imgPath = imgFile!!.absolutePath
                        uploadImage()
                    }
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Reloads the bean each time the screen returns, so data saved by later steps is kept; the
        // on-screen fields are not refreshed here.
        initCache()
    }

    /**
     * Closes this step when an event with this tag is posted, provided the activity is registered
     * with the bus.
     */
    @Subscriber(tag = "XYB_AUTH_SUCCESS")
    fun changeStatus(s: String) {
        finish()
    }

}
