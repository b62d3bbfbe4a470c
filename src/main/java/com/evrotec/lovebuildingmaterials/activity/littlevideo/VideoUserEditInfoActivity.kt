/*
 * Shows a video user's profile taken from the launching intent and lets the user toggle whether
 * the contact phone is shown, replace the avatar, or open a detail screen for the nickname,
 * profile or phone. Server replies come back through the handler as messages keyed by the codes
 * passed to HttpResults; each success sets isChange. Leaving the screen turns isChange into an
 * EventBus post tagged "video_user_edite_ok". The avatar path runs from the chooser dialog through
 * CropPhotoHelper to onActivityResult: an album or camera result leads to a crop, and the cropped
 * file is compressed and uploaded. The helper's state is saved and restored with the activity so a
 * recreation mid-flow can still finish.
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
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat

import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import com.evrotec.lovebuildingmaterials.R
import com.evrotec.lovebuildingmaterials.base.BaseActivity
import com.evrotec.lovebuildingmaterials.data.BaseData
import com.evrotec.lovebuildingmaterials.data.littlevideo.VideoPhoneData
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

import java.io.File

import org.simple.eventbus.EventBus
import org.simple.eventbus.Subscriber

/**
 * @desc   : 个人编辑
 */

class VideoUserEditInfoActivity : BaseActivity(), View.OnClickListener {

    private var chooseImageDiglog: ChooseImageDiglog? = null
    /**
     * Replaced by a fresh instance each time a choice is made in the chooser, so onActivityResult
     * must read the camera file and crop path from the same instance that started the request.
     */
    private var cropPhotoHelper = CropPhotoHelper(this)
    /**
     * Set only by a successful crop result; it is shown after a successful upload and deleted on
     * back.
     */
    private  var imgCropFile:File?=null
    /**
     * Once true it stays true; it decides whether leaving the screen posts the refresh event.
     */
    private  var isChange:Boolean=false
   /**
    * A null user or a null show_contact leaves the switch off and the text fields empty.
    */
   private var userinfo:VideoUserBean?=null
    /**
     * True while the phone switch is being set back to the stored value, so that no request is sent.
     */
    private var isRestoringSwitch:Boolean=false

    /**
     * Receives HttpResults replies, with what set to the request code and obj holding the parsed
     * BaseData.
     */
    private val handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {

                // On success the stored show_contact follows the switch. On failure the switch is
                // put back under isRestoringSwitch so the listener sends no second request. For
                // example, with a stored 0 and the user switching on, a failed reply sets the
                // switch back to off.
                ContanceVideo.VIDEO_UPDATE_SAVE_INFO -> {//修改电话号码是否展示
                    val editUserPhone = msg.obj as BaseData
                    if (editUserPhone.isSuccess) {
                        isChange=true
                        userinfo?.show_contact=if (findViewById<SwitchCompat>(R.id.sw_phone).isChecked)1 else 0
                    } else {
                        isRestoringSwitch=true
                        findViewById<SwitchCompat>(R.id.sw_phone).isChecked=userinfo?.show_contact==1
                        isRestoringSwitch=false
                        ToastUtils.getInstance().showCenterToast(editUserPhone.msg)
                    }
                }
                ContanceVideo.VIDEO_UPLOAD_ICON->{//上传头像
                    val user = msg.obj as BaseData
                    if (user.isSuccess) {
                        isChange=true
                        // Shows the cropped local file rather than the compressed copy that was
                        // uploaded.
                        ImageLoaderUtil.showCircleImg(this@VideoUserEditInfoActivity,imgCropFile?.absolutePath,findViewById<ImageView>(R.id.iv_user_icon))
                    } else {
                        ToastUtils.getInstance().showCenterToast(user.msg)
                    }
                }

            }
        }

    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_edit_info)
        initView()
        // Runs after initView, so it restores into the same helper instance the field holds at
        // that point.
        savedInstanceState?.let { cropPhotoHelper.restoreState(it) }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        cropPhotoHelper.saveState(outState)
    }

    private fun initView() {
        findViewById<ImageView>(R.id.iv_left).setOnClickListener(this)
        userinfo =intent.getParcelableExtra<VideoUserBean>("userinfo")
        ImageLoaderUtil.showCircleImg(this,userinfo?.avatar,findViewById<ImageView>(R.id.iv_user_icon))
        findViewById<SwitchCompat>(R.id.sw_phone).isChecked=userinfo?.show_contact==1
        showUserInfo()
        // Attached only after the initial isChecked assignment above, so loading the saved setting
        // does not send a request; every later toggle except a restore sends one.
        findViewById<SwitchCompat>(R.id.sw_phone).setOnCheckedChangeListener { buttonView, isChecked ->
            if (!isRestoringSwitch) showPhoneNum(true)
        }
    }

    /**
     * 展示用户信息
     */
    private fun showUserInfo() {
        // Missing values become empty strings rather than the text "null".
        findViewById<TextView>(R.id.tv_nickname).text=if (userinfo?.nick_name!=null)  userinfo?.nick_name else ""
        findViewById<TextView>(R.id.tv_des).text=if (userinfo?.profile!=null) userinfo?.profile else ""
        findViewById<TextView>(R.id.tv_phone).text=if (userinfo?.mobile_phone!=null)  userinfo?.mobile_phone else ""

    }

    override fun onBackPressed() {
        // Drops the cropped avatar file, whether or not its upload succeeded.
        FileUtil.deleteFile(imgCropFile?.absolutePath, true)
        if (isChange) {
            // The event body is an empty string; only the tag carries meaning here.
            EventBus.getDefault().post("", "video_user_edite_ok")
        }
        finish()
    }

    /**
     * 编辑昵称、简介
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_left -> {
                onBackPressed()
            }
            // When the camera permission is missing, it is only requested, and the grant callback
            // does nothing, so the user must tap again to open the chooser.
            R.id.tv_change,R.id.iv_photo,R.id.tv_avataredit->{//选择用户头像
                if (XXPermissions.isGranted(this,Manifest.permission.CAMERA)){
                    // The lambda's v is the tapped dialog view: tv_camera opens the camera, and
                    // any other choice opens the album.
                    chooseImageDiglog  = ChooseImageDiglog(this) { v ->
                        cropPhotoHelper = CropPhotoHelper(this)
                        // 打开摄像头或相册
                        cropPhotoHelper.openCameraOrPhoto(v.id == R.id.tv_camera)
                    }
                    chooseImageDiglog!!.show()
                } else {
                    XXPermissions.with(this).permission(Manifest.permission.CAMERA).request(object : OnPermissionCallback{
                        override fun onGranted(permissions: MutableList<String>, all: Boolean) {

                        }
                    })
                }
            }
            // Each detail screen gets the whole user and a type key; edits made there come back
            // through refreshUserInfo.
            R.id.tv_des->{//跳转编辑简介
                startActivity(Intent(this,VideoUserEditInfoDetailActivity::class.java).putExtra("userinfo",userinfo).putExtra("type","profile"))
            }
            R.id.tv_phone->{//跳转编辑电话
                startActivity(Intent(this,VideoUserEditInfoDetailActivity::class.java).putExtra("userinfo",userinfo).putExtra("type","phone"))
            }
            R.id.tv_nickname->{//跳转编辑用户昵称
                startActivity(Intent(this,VideoUserEditInfoDetailActivity::class.java).putExtra("userinfo",userinfo).putExtra("type","nickname"))
            }

        }
    }




    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results are ignored and leave the current avatar unchanged.
        if (Activity.RESULT_OK == resultCode) {
            if (requestCode == 1) { //相册

                val uriPhoto = data?.data
                // The album URI must resolve to a real file path, otherwise no crop starts.
                if (uriPhoto != null && !TextUtils.isEmpty(UriUtil.getRealFilePath(this,uriPhoto))) {
                    // cropPhotoHelper was created when a choice was made in the chooser dialog, or
                    // restored after a recreation.
                    cropPhotoHelper!!.cropByUri(uriPhoto, 3)
                }else{
                    ToastUtils.getInstance().showToast("选择图片异常")
                }
            } else if (requestCode == 2) { //拍照
                val temp = cropPhotoHelper!!.cameraImgFile
                if (temp!=null&&!temp.absolutePath.isNullOrEmpty()) {
                    FileUtil.notifyCamera(this,temp)
                    // Uses crop request code 3, so the cropped result returns to the third branch
                    // below.
                    cropPhotoHelper!!.cropByUri(UriUtil.getUri(this,temp), 3)
                } else {
                    ToastUtils.getInstance().showToast("拍照图片异常")
                }
            } else if (requestCode == 3) { //裁剪回调
                val tempCrop = cropPhotoHelper!!.cropImgPath
                LogUtils.d("log", "裁剪后path=$tempCrop")
                if (!tempCrop.isNullOrEmpty()) {
                    // Kept in the field so the handler can display it and onBackPressed can delete
                    // it.
                    imgCropFile = File(tempCrop)
                    // 上传头像
                    uploadImage()
                } else {
                    ToastUtils.getInstance().showToast("图片裁剪异常")
                }
            }
        }
    }




    /**
     * 设置电话号码隐私
     */
    private fun showPhoneNum(isShowDialog: Boolean) {
        val params = Params()
        params.put("act","showContact")
        // Sends the switch state at the time of the call, "1" for shown and "0" for hidden; the
        // reply arrives as VIDEO_UPDATE_SAVE_INFO.
        params.put("showContact",if (findViewById<SwitchCompat>(R.id.sw_phone).isChecked) "1" else "0" )
        val videoUrlPost: String = Config.getVideoUrlPost("user", "editUser")
        HttpResults(this, handler, isShowDialog, "加载数据中...").getData(videoUrlPost, HttpResults.HTTPPOST,VideoPhoneData(),params, ContanceVideo.VIDEO_UPDATE_SAVE_INFO)
    }
    /**
     * 上传图片
     */
    fun uploadImage() {
        // Also guards direct calls, since the method is public.
        if (imgCropFile == null) {
            ToastUtils.getInstance().showCenterToast("图片错误，请重新选择")
            return
        }
        // The upload uses a compressed copy limited by MAX_UPLOAD_SIZE_500K; an empty result path
        // aborts with a toast.
        val imgPath: String? = FileUtil.zipImageFile(imgCropFile, FileUtil.MAX_UPLOAD_SIZE_500K)
        if (TextUtils.isEmpty(imgPath)) { //imgPath为空
            ToastUtils.getInstance().showCenterToast("图片不存在，请重新选择")
            return
        }

        val videoUrlPost: String = Config.getVideoUrlPost("user", "editAvatar")
        val params = Params()
        params.put("act","avatar")
        // Sends the compressed file under the form field "avatar", and the reply arrives as
        // VIDEO_UPLOAD_ICON.
        HttpResults(this, handler, true, "正在上传图片...").uploadImage(videoUrlPost, HttpResults.HTTPPOST, BaseData(), params,ContanceVideo.VIDEO_UPLOAD_ICON,File(imgPath),"avatar")
    }



    /**
     * 刷新个人信息
     */
    @Subscriber(tag = "video_user_edite_ok")
    fun refreshUserInfo(newUser:VideoUserBean){
        // Only the text fields are refreshed; the switch and the avatar image keep their current
        // state.
        isChange=true
        userinfo=newUser
        showUserInfo()
    }
}
