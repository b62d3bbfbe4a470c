/*
 * Runs the last step of a four-step application form: it loads earlier answers cached as JSON in
 * SharedPreferences, gets a business-place photo from the camera or gallery, compresses and
 * uploads it, then posts every cached field plus the uploaded image. The photo path runs iv_img
 * click, checkPermission, chooser dialog, openCameraOrPhoto, onActivityResult, uploadImage, and
 * ends in handler under code 10037. Submitting runs tv_next, saveCache, checkInput, submit, and
 * the result comes back to handler under code 10105. uploadPath and uploadUrl are the shared
 * state: the cache or a successful upload fills them, the close button clears them, and saveCache
 * writes them back into the bean.
 */
package com.evrotec.lovebuildingmaterials.activity.xyb

import android.Manifest
import android.app.Activity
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
import com.evrotec.lovebuildingmaterials.data.BaseData
import com.evrotec.lovebuildingmaterials.data.UploadImgData
import com.evrotec.lovebuildingmaterials.data.XybApplyBean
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

import kotlinx.android.synthetic.main.activity_xyb_step4_otherinfo.*

import org.simple.eventbus.EventBus

class XybApplyStep4Activity : BaseActivity(), View.OnClickListener {
    private var chooseImageDiglog: ChooseImageDiglog? = null
    /**
     * Camera output file or picked gallery file; it is saved in onSaveInstanceState and restored
     * in onCreate so that a camera result arriving after recreation can still find the photo.
     */
    private var imgFile: File? = null
    private var imgPath: String? = null//图片本地路径
    private var xybApplyBean: XybApplyBean? = null
    /**
     * A non-empty uploadPath means an image exists: checkInput requires it, and a tap on iv_img
     * zooms instead of picking.
     */
    private var uploadPath = ""//上传成功后，返回的图片路径
    private var uploadUrl = ""//上传成功后，返回的网络地址
    /**
     * Both permissions must be granted before the chooser dialog opens; XXPermissions.isGranted
     * checks the whole array.
     */
    private val permission = arrayOf(
        Manifest.permission.CAMERA,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    )

    /**
     * HttpResults posts its result here with msg.what set to the request code passed in, so each
     * branch matches one request made in this class.
     */
    private val handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when(msg.what){
                10037-> { //上传图片
                    // The cast relies on the UploadImgData instance given to uploadImage being
                    // returned as msg.obj.
                    val data = msg.obj as UploadImgData
                    if (data.isSuccess) {
                        // Missing fields become empty strings, so the length checks elsewhere
                        // treat a partial response as no image.
                        uploadUrl = data.data?.img_url ?: ""
                        uploadPath = data.data?.img_path ?: ""
                        ImageLoaderUtil.showImg(uploadUrl, iv_img)
                        iv_img_close.visibility = View.VISIBLE
                    } else {
                        ToastUtils.getInstance().showCenterToast(data.msg)
                    }
                }
                10105 -> { //提交
                    val data = msg.obj as BaseData
                    if (data.isSuccess) {
                        // Posts an empty event under a string tag, so only subscribers registered
                        // for that tag receive it.
                        EventBus.getDefault().post("","XYB_APPLT_SUCCESS")
                        startActivity(Intent(this@XybApplyStep4Activity, XybApplyStateActivity::class.java))
                        // Finishing after the state screen starts keeps the user from going back
                        // into a submitted form.
                        finish()
                    } else {
                        ToastUtils.getInstance().showCenterToast(data.msg)
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_xyb_step4_otherinfo)
        initView()
        initCacheBean()
        // Only the camera flow needs the restored file, because the gallery flow rebuilds it from
        // the returned URI.
        imgFile = FileUtil.restoreFileState(savedInstanceState, "imgFile")
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        FileUtil.saveFileState(outState, "imgFile", imgFile)
    }

    private fun initView() {
        tv_title.setText("资料上传")
        stepview.setIndicateSteps(listOf("基础信息","联系人信息","银行卡信息","资料上传"))
        iv_left.setOnClickListener(this)

    }

    private fun initCacheBean() {
        // Reads the same key that saveCache writes; the default "" means nothing is cached yet.
        val date = SharedPreferencesUtil.getData(this, "SP_XYB_APPLY_DATA", "").toString()
        LogUtils.d(date)
        // For example, a cached bean with house_img set shows that image and the close button at
        // once; an empty house_img leaves the picker state.
        if (date.length > 0) {
            xybApplyBean = Gson().fromJson<XybApplyBean>(date, XybApplyBean::class.java)
            uploadPath = xybApplyBean?.house_img_path ?: ""
            uploadUrl = xybApplyBean?.house_img ?: ""
            if (uploadUrl.length > 0) {
                ImageLoaderUtil.showImg(uploadUrl, iv_img)
                iv_img_close.visibility = View.VISIBLE
            }
        }

        // This makes sure the bean is never null after setup, so saveCache's apply block always
        // runs.
        if (xybApplyBean == null) {
            xybApplyBean = XybApplyBean()
        }
    }

    private fun checkPermission() {
        if (XXPermissions.isGranted(this, permission)) {
            // A click on tv_camera opens the camera; any other view in the dialog opens the
            // gallery.
            chooseImageDiglog = ChooseImageDiglog(this, View.OnClickListener { v ->
                openCameraOrPhoto(v.id == R.id.tv_camera)
            })
            chooseImageDiglog?.show()
        } else {
            XXPermissions.with(this)
                .permission(permission)
                .request { permissions, all ->
                    if (all) {
                        chooseImageDiglog = ChooseImageDiglog(this, View.OnClickListener { v ->
                            openCameraOrPhoto(v.id == R.id.tv_camera)
                        })
                        chooseImageDiglog?.show()
                    } else {
                        // A partial grant only shows a toast; the dialog is not opened.
                        ToastUtils.getInstance().showToast("未同意全部的权限!")
                    }
                }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_left -> { //关闭
                onBackPressed()
            }
            R.id.iv_img_close->{
                // Clears the image in memory only; the cache keeps the old values until saveCache
                // runs on next or back.
                uploadPath = ""
                uploadUrl = ""
                imgPath = ""
                // Resource id 0 removes the current drawable from the view.
                iv_img.setImageResource(0)
                iv_img_close.visibility = View.GONE
            }
            R.id.iv_img->{
                if (uploadPath.length > 0) {
                    ImageZoomDialog(
                        this, R.style.ShopTabDialog, 0, 0, uploadUrl).show()
                } else {
                    checkPermission()
                }
            }
            R.id.tv_next->{
                // Caching first keeps the current image in storage even when validation stops the
                // submit.
                saveCache()
                checkInput()
            }
            else -> {
            }
        }
    }

    private fun checkInput() {
        // The image is the only thing checked here; the other fields come from the bean without
        // validation.
        if (uploadPath.isEmpty()) {
            ToastUtils.getInstance().showCenterToast("请上传经营场所图片")
            return
        }
        submit()
    }
    //上传图片
    private fun uploadImage() {
        if (imgFile == null) {
            ToastUtils.getInstance().showCenterToast("图片错误，请重新选择")
            return
        }

        // This local imgPath hides the field; it holds the compressed copy, limited to
        // FileUtil.MAX_UPLOAD_SIZE_500K, and an empty result means compression failed.
        val imgPath =
            FileUtil.zipImageFile(imgFile!!, FileUtil.MAX_UPLOAD_SIZE_500K)
        if (TextUtils.isEmpty(imgPath)) {
            ToastUtils.getInstance()
                .showCenterToast("图片不存在，请重新选择")
            return
        }

        val url = Config.getUrlPost("Ximucredit", "uploadPicToXimu")
        val params = Params()
        // Sends the compressed file under form field "file" with empty params; the reply reaches
        // handler with code 10037.
        HttpResults(this, handler, true, "正在上传图片...")
            .uploadImage(
                url,
                HttpResults.HTTPPOST,
                UploadImgData(),
                params,
                10037,
                File(imgPath),
                "file"
            )
    }

    //提交
    private fun submit() {
        val params = Params()
        params.put("fclt_type","2")
        // Values are read straight from the bean; only the plate number and spouse fields fall
        // back to empty strings when null.
        params.put("living_status",xybApplyBean?.live_status)
        params.put("living_province",xybApplyBean?.live_areacode_province)
        params.put("living_city",xybApplyBean?.live_areacode_city)
        params.put("living_district",xybApplyBean?.live_areacode_area)
        params.put("living_address",xybApplyBean?.live_address)
        params.put("car_flag",xybApplyBean?.hascar.toString())
        params.put("license_plate_nbr",xybApplyBean?.car_num ?: "")

        params.put("cust_marriage",xybApplyBean?.marry_status)
        params.put("spouse_name",xybApplyBean?.half_name ?: "")
        params.put("spouse_id_nbr",xybApplyBean?.half_id ?: "")
        params.put("spouse_phone_nbr",xybApplyBean?.half_phone ?: "")

        params.put("bslcs_registered_date",xybApplyBean?.company_bslcs_date)
        params.put("registered_date",xybApplyBean?.company_creat_date)
        params.put("registered_capital",xybApplyBean?.company_creat_money)
        params.put("business_scope",xybApplyBean?.company_type)
        params.put("com_province",xybApplyBean?.company_areacode_province)
        params.put("com_city",xybApplyBean?.company_areacode_city)
        params.put("com_district",xybApplyBean?.company_areacode_area)
        params.put("com_address",xybApplyBean?.company_address)
        params.put("com_bpn",xybApplyBean?.company_phone)
        params.put("com_bemail",xybApplyBean?.company_email)
        params.put("annual_income",xybApplyBean?.company_income)

        params.put("card_bank_code",xybApplyBean?.bank_name_id)
        params.put("card_bank_name",xybApplyBean?.bank_name)
        params.put("card_name",xybApplyBean?.bank_user)
        params.put("card_no",xybApplyBean?.bank_num)
        params.put("card_phone",xybApplyBean?.bank_phone)

        params.put("f_relationship",xybApplyBean?.friend_relation)
        params.put("f_ctpsn_name",xybApplyBean?.friend_name)
        params.put("f_ctpsn_sex",xybApplyBean?.friend_sex)
        params.put("f_ctpsn_phnbr",xybApplyBean?.friend_phone)
        params.put("f_ctpsn_province",xybApplyBean?.friend_areacode_province)
        params.put("f_ctpsn_city",xybApplyBean?.friend_areacode_city)
        params.put("f_ctpsn_district",xybApplyBean?.friend_areacode_area)
        params.put("f_ctpsn_address",xybApplyBean?.friend_address)

        params.put("s_relationship",xybApplyBean?.friend_relation2)
        params.put("s_ctpsn_name",xybApplyBean?.friend_name2)
        params.put("s_ctpsn_sex",xybApplyBean?.friend_sex2)
        params.put("s_ctpsn_phnbr",xybApplyBean?.friend_phone2)
        params.put("s_ctpsn_province",xybApplyBean?.friend_areacode_province2)
        params.put("s_ctpsn_city",xybApplyBean?.friend_areacode_city2)
        params.put("s_ctpsn_district",xybApplyBean?.friend_areacode_area2)
        params.put("s_ctpsn_address",xybApplyBean?.friend_address2)
        // Image fields come from the activity's current state, which matches what saveCache just
        // copied into the bean.
        params.put("business_place_img",uploadPath)
        params.put("business_place_img_url",uploadUrl)

        val url = Config.getUrlPost("Ximucredit", "doCreditApply")
        // The reply reaches handler with code 10105, which navigates on success or shows the
        // server message.
        HttpResults(
            this, handler, true, "申请中...")
            .getData(url, HttpResults.HTTPPOST, BaseData(), params, 10105)
    }

    //打开相机或相册
    private fun openCameraOrPhoto(isCamera: Boolean) {
        if (isCamera) {
            try {
                // 调取系统拍照
                val camera_intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                // The file is created before launch so the camera writes to it through
                // EXTRA_OUTPUT; the result intent carries no image, so imgFile is how
                // onActivityResult finds it.
                imgFile = FileUtil.creatCameraFile()
                val uri = UriUtil.getUri(this, imgFile)
                // From API 24 the URI from UriUtil is passed with a read grant so the camera app
                // can open it.
                if (Build.VERSION.SDK_INT >= 24) {
                    camera_intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                }
                camera_intent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
                camera_intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0)
                // Request code 2 is matched by the camera branch in onActivityResult.
                startActivityForResult(camera_intent, 2)
            } catch (e: Exception) {
                ToastUtils.getInstance().showToast("打开照相机错误")
                e.printStackTrace()
            }
        } else {
            // 打开相册
            val intent = Intent()
            intent.type = "image/*"
            intent.action = Intent.ACTION_PICK
            // Request code 1 is matched by the gallery branch in onActivityResult.
            startActivityForResult(intent, 1)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // A cancelled pick or photo returns without changing the image state or uploading.
        if (resultCode != Activity.RESULT_OK)
            return
        when (requestCode) {
            1 -> {//相册
                val uri = data?.data
                if (null != uri) {
                    // Resolves the picked content URI to a file path; a null or empty path falls
                    // through to the error toast.
                    val path = UriUtil.getRealFilePath(this, uri)
                    if (!path.isNullOrEmpty()) {
                        // The path is resolved again here rather than reusing path.
                        imgPath = UriUtil.getRealFilePath(this, uri)
                        imgFile = File(imgPath!!)
                        LogUtils.d("log", "相册path=$imgPath")
                        uploadImage()
                        return
                    }
                }
                ToastUtils.getInstance().showToast("选择图片异常")
            }

            2 -> {//相机
                val imageFile = imgFile
                // Relies on imgFile having been set by openCameraOrPhoto or restored in onCreate
                // before this result arrives.
                LogUtils.d("log", "拍照path=" + imageFile!!.absolutePath)
                if (!imageFile.absolutePath.isNullOrEmpty()) {
                    FileUtil.notifyCamera(this, imageFile)
                    // Records the path and then uploads the same file that the camera wrote.
                    imgPath = imageFile.absolutePath
                    uploadImage()
                } else {
                    ToastUtils.getInstance().showToast("拍照图片异常")
                }
            }
        }
    }

    private fun saveCache(){
        // The block runs only when the bean exists, which initCacheBean makes sure of.
        xybApplyBean?.apply {
            house_img = uploadUrl
            xybApplyBean?.house_img_path = uploadPath
            // Serializes the whole bean, earlier steps' fields included, under the key
            // initCacheBean reads.
            var beanStr = Gson().toJson(xybApplyBean)
            SharedPreferencesUtil.saveData(this@XybApplyStep4Activity, "SP_XYB_APPLY_DATA", beanStr)
        }
    }

    override fun onBackPressed() {
        // Saving before finishing means that leaving by back or by the title arrow keeps the
        // uploaded image for the next visit.
        saveCache()
        finish()
    }

}
