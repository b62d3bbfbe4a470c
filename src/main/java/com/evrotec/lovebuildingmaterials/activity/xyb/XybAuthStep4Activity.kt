/*
 * Shows the captured face photo for confirmation and submits the real-name certification. The
 * local path from step 3 is used only for the preview. The server image path in the "path" extra
 * is submitted together with company and identity fields, which are read from JSON stored under
 * SP_XYB_AUTH_DATA. The handler receives the response under code 10098. On success it opens
 * XybApplyActivity, deletes the stored JSON, tells step 3 to finish and then finishes itself; on
 * failure it shows the server message and stays.
 */
package com.evrotec.lovebuildingmaterials.activity.xyb

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.google.gson.Gson
import com.evrotec.lovebuildingmaterials.R
import com.evrotec.lovebuildingmaterials.base.BaseActivity
import com.evrotec.lovebuildingmaterials.data.AuthData
import com.evrotec.lovebuildingmaterials.data.XybAuthBean
import com.evrotec.lovebuildingmaterials.http.Config
import com.evrotec.lovebuildingmaterials.http.HttpResults
import com.evrotec.lovebuildingmaterials.http.Params
import com.evrotec.lovebuildingmaterials.utils.ImageLoaderUtil
import com.evrotec.lovebuildingmaterials.utils.SharedPreferencesUtil
import com.evrotec.lovebuildingmaterials.utils.ToastUtils
import com.evrotec.lovebuildingmaterials.view.widget.StepView

import org.simple.eventbus.EventBus

/**
 * 信用宝-4-照片确认
 */
class XybAuthStep4Activity : BaseActivity(), View.OnClickListener {
    /**
     * Local file path taken from the "locaPath" extra; a missing extra becomes "".
     */
    var locaPath: String = ""
    private val handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // 10098 matches the request code passed in doSubmit.
            if (msg.what == 10098) {
                val data: AuthData = msg.obj as AuthData
                if (data.isSuccess()) {
                    ToastUtils.getInstance().showCenterToast("实名认证成功，快去申请开通吧")
                    startActivity(Intent(this@XybAuthStep4Activity, XybApplyActivity::class.java))
                    // Deletes the saved form data only after the server accepts the certification,
                    // so a failed attempt can be retried with the same data.
                    SharedPreferencesUtil.removeKey(this@XybAuthStep4Activity, "SP_XYB_AUTH_DATA")
                    // Posts an empty string under XYB_AUTH_SUCCESS; the subscriber in
                    // XybAuthStep3Activity finishes the camera screen.
                    EventBus.getDefault().post("", "XYB_AUTH_SUCCESS")
                    finish()
                } else {
                    ToastUtils.getInstance().showCenterToast(data.msg)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_xyb_auth_step4)
        locaPath = intent.getStringExtra("locaPath") ?: ""
        initView()
    }

    private fun initView() {
        findViewById<TextView>(R.id.tv_title).setText("照片确认")
        findViewById<StepView>(R.id.stepview).setIndicateSteps(listOf("企业信息", "基础资料", "活体认证", "照片确认"))
        findViewById<ImageView>(R.id.iv_left).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_complete).setOnClickListener(this)
        // Loads the local JPEG into the photo view.
        ImageLoaderUtil.showCircleImg(this, locaPath, (findViewById<ImageView>(R.id.photo)))
    }

    override fun onClick(v: View) {
        when (v.id) {
            // Back and cancel both return to step 3, where onResume restarts the camera for
            // another shot.
            R.id.iv_left, R.id.tv_cancel -> {
                finish()
            }
            R.id.tv_complete -> {
                doSubmit()
            }
        }
    }

    private fun doSubmit() {
        // Reads the JSON saved by the earlier steps, with "" as the default value.
        var jsonStr: String = SharedPreferencesUtil.getData(
            this,
            "SP_XYB_AUTH_DATA",
            ""
        ).toString()
        // Maps the stored JSON onto XybAuthBean; its fields supply most of the request parameters
        // below.
        val xybAuthBean: XybAuthBean = Gson().fromJson(jsonStr, XybAuthBean::class.java)
        var params: Params = Params()
        params.put("fclt_type", "2")
        params.put("company_name", xybAuthBean.companyName)
        params.put("usci_code", xybAuthBean.companyCode)
        params.put("usci_picture_img", xybAuthBean.companyImg)
        params.put("id_name", xybAuthBean.userName)
        params.put("phone_number", xybAuthBean.userPhone)
        params.put("id_nbr", xybAuthBean.userId)
        params.put("id_card_front_img", xybAuthBean.cardImg1)
        params.put("id_card_back_img", xybAuthBean.cardImg2)
        // Sends the server-side path returned by step 3's upload, not the local file.
        params.put("biopsy_picture_img", intent.getStringExtra("path"))
        var path: String =
            Config.getUrlPost("Ximucredit", "realNameCert");
        var result: HttpResults =
            HttpResults(
                this,
                handler,
                true,
                "正在实名中..."
            );
        // Posts the parameters, tags the response with 10098 and parses it into AuthData.
        result.getData(path, HttpResults.HTTPPOST, AuthData(), params, 10098)
    }
}
