/*
 * Scans QR codes with the camera. Once camera and storage permissions are held, it starts the
 * ZBarView preview and detection with this activity as the delegate; otherwise it asks for the
 * permissions first. A result starting with "PRQR:" opens ScanResultActivity, one starting with
 * "http" opens PublicWebActivity, and anything else is shown in a toast. The screen then closes,
 * and the camera is stopped in onDestroy.
 */
package com.evrotec.lovebuildingmaterials.activity

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import cn.bingoogolapple.qrcode.core.QRCodeView
import cn.bingoogolapple.qrcode.zbar.ZBarView
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import com.evrotec.lovebuildingmaterials.R
import com.evrotec.lovebuildingmaterials.base.BaseActivity
import com.evrotec.lovebuildingmaterials.utils.LogUtils
import com.evrotec.lovebuildingmaterials.utils.ToastUtils

class ScanActivity : BaseActivity(),QRCodeView.Delegate {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_scan)

        findViewById<TextView>(R.id.tv_title).text = "恒远商品溯源查询"
        findViewById<ImageView>(R.id.iv_left).setOnClickListener {
            finish()
        }

        checkPermissions()
    }

    private fun checkPermissions() {
        if(XXPermissions.isGranted(this@ScanActivity,
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
            )) {
            // Registering this activity as the delegate routes decoded results and camera errors
            // to the callbacks below.
            findViewById<ZBarView>(R.id.mZBarView).setDelegate(this)
            findViewById<ZBarView>(R.id.mZBarView).startCamera() // 打开相机预览
            findViewById<ZBarView>(R.id.mZBarView).startSpotAndShowRect()
        } else {
            XXPermissions.with(this@ScanActivity)
                .permission(Manifest.permission.CAMERA)
                .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .request(object : OnPermissionCallback {
                    // After a full grant, calling checkPermissions again takes the isGranted
                    // branch and starts the camera. A partial grant shows a toast and closes the
                    // screen.
                    override fun onGranted(permissions: MutableList<String>?, all: Boolean) {
                        if (all) {
                            checkPermissions()
                        } else {
                            ToastUtils.getInstance().showToast("获取权限失败")
                            finish()
                        }
                    }
                })

        }
    }
    override fun onScanQRCodeSuccess(result: String?) {
        LogUtils.d("Zxing", "扫码结果result=$result")
        // An empty result only shows a toast. Unlike the other cases, it does not finish the
        // activity.
        if (result.isNullOrEmpty()) {
            ToastUtils.getInstance().showCenterToast("扫码结果为空")
        } else {
            if (result.startsWith("PRQR:")) {
                startActivity(Intent(this,ScanResultActivity::class.java)
                    .putExtra("code",result))
            } else if (result.startsWith("http")) {
                startActivity(Intent(this,PublicWebActivity::class.java)
                    .putExtra("url",result))
            } else {
                ToastUtils.getInstance().showCenterToast("扫码内容：$result")
            }
            finish()
        }
    }

    override fun onCameraAmbientBrightnessChanged(isDark: Boolean) {
    }

    override fun onScanQRCodeOpenCameraError() {
        ToastUtils.getInstance().showCenterToast("打开相机出错，请重试")
        finish()
    }

    override fun onDestroy() {
        // The camera is stopped and the view released before super.onDestroy, while the view can
        // still be found.
        findViewById<ZBarView>(R.id.mZBarView).stopCamera() // 关闭相机预览
        findViewById<ZBarView>(R.id.mZBarView).onDestroy()
        super.onDestroy()
    }
}
