/*
 * Shows the saved real-name certification details as read-only text and images. On creation it
 * posts a request with fclt_type 2 under code 10115. The handler stores the returned cert_info and
 * calls showData, which fills five text fields and four image views. The back icon closes the
 * screen.
 */
package com.evrotec.lovebuildingmaterials.activity.xyb

import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.evrotec.lovebuildingmaterials.R
import com.evrotec.lovebuildingmaterials.base.BaseActivity
import com.evrotec.lovebuildingmaterials.data.XybAuthInfoData
import com.evrotec.lovebuildingmaterials.http.Config
import com.evrotec.lovebuildingmaterials.http.HttpResults
import com.evrotec.lovebuildingmaterials.http.Params
import com.evrotec.lovebuildingmaterials.utils.ImageLoaderUtil
import com.evrotec.lovebuildingmaterials.utils.ToastUtils

class XybAuthInfoActivity :BaseActivity(),View.OnClickListener {

    /**
     * Stays null until a successful 10115 reply arrives, and showData does nothing while it is
     * null.
     */
    private var authInfo: XybAuthInfoData.XybAuthInfoBean? = null

    private val handler = object: Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                // real-name info loaded
                10115-> {
                    val it = msg.obj as XybAuthInfoData
                    if (it.isSuccess) {
                        // Replaces any earlier value; showData then redraws every field from this
                        // object.
                        authInfo = it.data.cert_info
                        showData()
                    } else {
                        ToastUtils.getInstance().showCenterToast(it.msg)
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_xyb_auth_info)
        initView()
    }

    fun initView() {
        findViewById<TextView>(R.id.tv_title).text = "认证信息"
        findViewById<ImageView>(R.id.iv_left).setOnClickListener(this)
        getAuthData()
    }

    fun showData() {
        // After this guard, the ?: "" fallbacks cover only individual fields that are null.
        authInfo ?: return
        findViewById<TextView>(R.id.tv_company_name).text = authInfo?.company_name ?: ""
        findViewById<TextView>(R.id.tv_company_no).text = authInfo?.usci_code ?: ""
        findViewById<TextView>(R.id.tv_name).text = authInfo?.id_name ?: ""
        findViewById<TextView>(R.id.tv_phone).text = authInfo?.phone_number ?: ""
        findViewById<TextView>(R.id.tv_id).text = authInfo?.id_nbr ?: ""
        // The image values are passed as they are, including null, to ImageLoaderUtil.
        ImageLoaderUtil.showImg(authInfo?.id_card_front_img, findViewById<ImageView>(R.id.iv_id1))
        ImageLoaderUtil.showImg(authInfo?.id_card_back_img, findViewById<ImageView>(R.id.iv_id2))
        ImageLoaderUtil.showImg(authInfo?.biopsy_picture_img, findViewById<ImageView>(R.id.tv_user))
        ImageLoaderUtil.showImg(authInfo?.usci_picture_img, findViewById<ImageView>(R.id.iv_company))
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // Only the back icon registers this listener, so it is the one view handled.
            com.aliyun.svideo.record.R.id.iv_left -> finish()
        }
    }

    private fun getAuthData() {
        val url = Config.getUrlPost("Ximucredit", "getRealNameInfo")
         // The request code 10115 ties the reply to the handler branch that calls showData.
         HttpResults(this, handler, true, "加载中...").getData(url, HttpResults.HTTPPOST, XybAuthInfoData(),  Params().apply {
             put("fclt_type", "2")
        }, 10115)
    }

}
