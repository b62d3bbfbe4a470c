/*
 * Runs the live-photo step of the four-step flow: it previews the camera in a CameraKitView,
 * writes a captured frame to a local JPEG, shrinks it and uploads it. The upload result comes back
 * through the handler under request code 10037. On success, the handler forwards this activity's
 * own intent to step 4 with two extras: the server image path and the local file path. The
 * activity passes its start, resume, pause and stop calls and its permission results on to the
 * camera view. It closes itself when the XYB_AUTH_SUCCESS event arrives.
 */
package com.evrotec.lovebuildingmaterials.activity.xyb

import android.graphics.Bitmap
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.camerakit.CameraKitView
import com.evrotec.lovebuildingmaterials.R
import com.evrotec.lovebuildingmaterials.base.BaseActivity
import com.evrotec.lovebuildingmaterials.data.UploadImgData
import com.evrotec.lovebuildingmaterials.http.Config
import com.evrotec.lovebuildingmaterials.http.HttpResults
import com.evrotec.lovebuildingmaterials.http.Params
import com.evrotec.lovebuildingmaterials.utils.ClickUtils
import com.evrotec.lovebuildingmaterials.utils.FileUtil
import com.evrotec.lovebuildingmaterials.utils.LogUtils
import com.evrotec.lovebuildingmaterials.utils.ToastUtils
import com.evrotec.lovebuildingmaterials.view.widget.StepView

import java.io.File
import java.io.FileOutputStream

import org.simple.eventbus.Subscriber

/**
 * 信用宝-3-活体照片识别
 */
class XybAuthStep3Activity : BaseActivity(), View.OnClickListener {
    /**
     * Holds the full-size local JPEG from the latest capture and is overwritten on each capture.
     * The handler reads it later, so step 4 can preview the photo without downloading it.
     */
    private var locaPath: String = ""
    /**
     * Receives the HttpResults callback for the upload; a message whose what differs from 10037 is
     * ignored.
     */
    private val handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == 10037) {
                val data: UploadImgData = msg.obj as UploadImgData
                if (data.isSuccess()) {
                    // Reuses the intent that started this screen, so every extra passed into step
                    // 3 also reaches step 4; setClass only changes the target.
                    val intent = getIntent()
                    intent.setClass(this@XybAuthStep3Activity, XybAuthStep4Activity::class.java)
                    // A null data object and a null img_path both become "", so the "path" extra
                    // is never null.
                    val imgPath: String = if (data.data != null) data.data!!.img_path
                        ?: "" else ""
                    intent.putExtra("path", imgPath)
                    intent.putExtra("locaPath", locaPath)
                    startActivity(intent)
                } else {
                    // On failure the user stays on this screen with the server's message and can
                    // capture again.
                    ToastUtils.getInstance().showCenterToast(data.msg)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_xyb_auth_step3)
        initView()
    }

    /**
     * Sets the title and the step labels, with this screen as the third of four. It wires the back
     * and shutter buttons and attaches camera listeners that only log.
     */
    fun initView() {
        findViewById<TextView>(R.id.tv_title).setText("活体认证")
        findViewById<StepView>(R.id.stepview).setIndicateSteps(listOf("企业信息", "基础资料", "活体认证", "照片确认"))
        findViewById<ImageView>(R.id.iv_left).setOnClickListener(this)
        findViewById<Button>(R.id.btn_camera).setOnClickListener(this)
        findViewById<CameraKitView>(R.id.cameraKitView).setCameraListener(object :
            com.camerakit.CameraKitView.CameraListener {
            override fun onOpened() {
                LogUtils.d("camera1", "onOpened")
            }

            override fun onClosed() {
                LogUtils.d("camera1", "onClosed")
            }
        })
        findViewById<CameraKitView>(R.id.cameraKitView).setPreviewListener(object :
            CameraKitView.PreviewListener {
            override fun onStart() {
                LogUtils.d("camera1", "onStart")
            }

            override fun onStop() {
                LogUtils.d("camera1", "onStop")
            }
        })
        findViewById<CameraKitView>(R.id.cameraKitView).setErrorListener(object :
            CameraKitView.ErrorListener {
            override fun onError(view: CameraKitView?, e: CameraKitView.CameraException?) {
                LogUtils.d("camera1", e.toString())
            }
        })
    }

    override fun onClick(v: View) {
        // The click goes on only when ClickUtils.isFastClick() returns true; otherwise it is
        // dropped.
        if (!ClickUtils.isFastClick()) {
            return
        }
        when (v.id) {
            //返回
            R.id.iv_left -> {
                finish()
            }
            //拍照
            R.id.btn_camera -> {
                findViewById<CameraKitView>(R.id.cameraKitView).captureImage(object :
                    CameraKitView.ImageCallback {
                    override fun onImage(cameraKitView: CameraKitView, bytes: ByteArray?) {
                        // Pauses the preview once a frame arrives; the activity's onResume
                        // restarts it when the user comes back from step 4.
                        cameraKitView.onPause()
                        LogUtils.d("captureImage")
                        // creatCameraFile supplies a new file for each shot, and its path is
                        // stored before the upload starts so the handler can pass it on.
                        locaPath = FileUtil.creatCameraFile().absolutePath//文件存储地址
                        //建立输出字节流
                        val fos = FileOutputStream(locaPath)
                        //把图片写入到文件中
                        val bitmap: Bitmap = FileUtil.digreeBitmap(bytes)//创建图片
                        // Saves at full JPEG quality; uploadImage reduces the size afterwards.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)
                        //关闭数据流
                        fos.close()
                        // Starts the upload from inside the capture callback, passing the file
                        // that was just written.
                        uploadImage(locaPath)
                    }
                })
            }

        }
    }

    /**
     * 图片上传
     */
    private fun uploadImage(path: String) {
        // zipImageFile produces a copy capped by MAX_UPLOAD_SIZE_500K; if it yields an empty or
        // null path, a toast is shown and no request is sent.
        var absolutePath: String? =
            FileUtil.zipImageFile(File(path), FileUtil.MAX_UPLOAD_SIZE_500K)
        if (TextUtils.isEmpty(absolutePath)) {
            ToastUtils.getInstance().showCenterToast("图片不存在，请重新选择");
            return
        }
        var upPath: String =
            Config.getUrlPost("Ximucredit", "uploadPicToXimu");
        var params: Params = Params();
        // Passing this activity's handler makes the response arrive in handleMessage above.
        var results: HttpResults =
            HttpResults(this, handler, true, "正在上传图片...");
        // Sends the compressed file as form field "file" with empty params; the 10037 code must
        // match the check in the handler, and the response is parsed into UploadImgData.
        results.uploadImage(upPath, HttpResults.HTTPPOST, UploadImgData(), params, 10037, File(absolutePath), "file");
    }

    override fun onStart() {
        super.onStart()
        LogUtils.d("camera", "onStart")
        findViewById<CameraKitView>(R.id.cameraKitView).onStart()
    }

    override fun onResume() {
        super.onResume()
        LogUtils.d("camera", "onResume")
        findViewById<CameraKitView>(R.id.cameraKitView).onResume()
    }

    /**
     * The camera view is paused before the superclass call.
     */
    override fun onPause() {
        LogUtils.d("camera", "onPause")
        findViewById<CameraKitView>(R.id.cameraKitView).onPause()
        super.onPause()
    }

    override fun onStop() {
        // The listeners are attached only in initView, which runs from onCreate, so after this
        // removal a restarted activity logs no camera events.
        findViewById<CameraKitView>(R.id.cameraKitView).removeCameraListener()
        findViewById<CameraKitView>(R.id.cameraKitView).removeErrorListener()
        findViewById<CameraKitView>(R.id.cameraKitView).removePreviewListener()
        findViewById<CameraKitView>(R.id.cameraKitView).onStop()
        super.onStop()
    }

    /**
     * Passes permission results to the camera view so it can act on them.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        findViewById<CameraKitView>(R.id.cameraKitView).onRequestPermissionsResult(
            requestCode,
            permissions,
            grantResults
        )
    }

    /**
     * Step 4 posts this tag after a successful certification, so this screen finishes and the back
     * stack does not return to the camera; the string argument is ignored.
     */
    @Subscriber(tag = "XYB_AUTH_SUCCESS")
    fun changeStatus(str: String) {
        finish()
    }

}
