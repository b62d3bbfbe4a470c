/*
 * Shows the service agreements a user must accept before starting the credit authorization, and
 * signs them on request. On creation it posts a request for the agreement list; the handler stores
 * the list and builds clickable agreement links. The button then checks for a loaded list and a
 * ticked checkbox before posting the sign request. A successful sign reply opens
 * XybAuthStep1Activity. This screen closes on a failed list load or when an XYB_AUTH_SUCCESS event
 * arrives.
 */
package com.evrotec.lovebuildingmaterials.activity.xyb

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatCheckBox

import com.evrotec.lovebuildingmaterials.R
import com.evrotec.lovebuildingmaterials.activity.PublicWebActivity
import com.evrotec.lovebuildingmaterials.base.BaseActivity
import com.evrotec.lovebuildingmaterials.data.BaseData
import com.evrotec.lovebuildingmaterials.data.XybAgreementData
import com.evrotec.lovebuildingmaterials.http.Config
import com.evrotec.lovebuildingmaterials.http.HttpResults
import com.evrotec.lovebuildingmaterials.http.Params
import com.evrotec.lovebuildingmaterials.utils.ToastUtils
import com.evrotec.lovebuildingmaterials.utils.UIUtils

import org.simple.eventbus.Subscriber

class XybAuthActivity : BaseActivity() {
    /**
     * This list is only ever appended to. The button's retry re-requests it only while it is
     * empty. Each item also stores the span positions of its link text.
     */
    private var agreementList = ArrayList<XybAgreementData.XybAgreementBean>()

    /**
     * Receives HttpResults replies keyed by the request code passed to getData: 10102 carries the
     * agreement list and 10103 the sign result.
     */
    private val handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                // agreement list loaded
                10102->{
                    val it = msg.obj as XybAgreementData
                    if (it.isSuccess) {
                        agreementList.addAll(it.data)
                        linkAgreeMentText()
                    } else {
                        ToastUtils.getInstance().showCenterToast(it.msg)
                        // Without an agreement list nothing can be signed, so a failed load closes
                        // the screen.
                        finish()
                    }
                }
                // agreement signed
                10103->{
                    val it = msg.obj as BaseData
                    if (it.isSuccess) {
                        // This activity stays open; it is closed later by changeStatus.
                        startActivity(Intent(this@XybAuthActivity,XybAuthStep1Activity::class.java))
                    } else {
                        ToastUtils.getInstance().showCenterToast(it.msg)
                    }
                }
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_xyb_auth)
        initView()
    }

    fun initView() {
        findViewById<TextView>(R.id.tv_title).text = "信用月结"
        findViewById<Button>(R.id.btn_real_name).setOnClickListener {
            // The empty list is checked first, so the checkbox is ignored until agreements exist.
            // In that case the screen shows a toast and asks for the list again.
            if (agreementList.isEmpty()) {
                ToastUtils.getInstance().showCenterToast("服务协议错误")
                getAgreement()
            }else if (findViewById<AppCompatCheckBox>(R.id.cb_check).isChecked) {
                doFetchSign()
            } else if (!findViewById<AppCompatCheckBox>(R.id.cb_check).isChecked) {
                ToastUtils.getInstance().showCenterToast("请同意服务协议")
            }
        }
        findViewById<ImageView>(R.id.iv_left).setOnClickListener { finish() }
        getAgreement()
    }

    /**
     * 超链接
     */
    private fun linkAgreeMentText() {
        // Worked example: the prefix has length 2. With agreements named A and BC the text becomes
        // 同意《A》《BC》, so the first item spans 2 to 5 and the second spans 5 to 9.
        val sb = SpannableStringBuilder("同意")
        agreementList.forEach {
            it.uiPosStart = sb.length
            sb.append("《").append(it.protocolName).append("》")
            it.uiPosEnd = sb.length

        }
        // Colours only the two-character prefix, leaving the links to their own colour.
        sb.setSpan(
            ForegroundColorSpan(UIUtils.getColor(R.color.color_3)),
            0,
            2,
            Spannable.SPAN_EXCLUSIVE_INCLUSIVE
        )
        // Each link covers the item's bracketed name, brackets included, using the positions
        // recorded in the loop above.
        agreementList.forEach { item ->
            sb.setSpan(object :
                ClickableSpan() {
                override fun onClick(widget: View) {
                    startActivity(
                        Intent(
                            this@XybAuthActivity,
                            PublicWebActivity::class.java
                        ).putExtra("url", item.urlHtml)
                    )
                }

                override fun updateDrawState(ds: TextPaint) {
                    // Draws the link in the paint's link colour.
                    ds.color = ds.linkColor
                    ds.isUnderlineText = false //去掉下划线
                }
            }, item.uiPosStart, item.uiPosEnd, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        }
        // Without LinkMovementMethod the ClickableSpan onClick calls would never fire.
        findViewById<TextView>(R.id.tv_agreement).movementMethod = LinkMovementMethod.getInstance()
        findViewById<TextView>(R.id.tv_agreement).text = sb
    }

    /**
     * 获取协议
     */
    private fun getAgreement() {
        val url = Config.getUrlPost("Ximucredit", "getFetchSign")
        // The reply comes back to the handler under code 10102.
        HttpResults(this, handler, true, "加载中...").getData(url, HttpResults.HTTPPOST, XybAgreementData(),  Params().apply {
            put("fclt_type", "2")
        }, 10102)
    }

    /**
     * 协议签署
     */
    private fun doFetchSign() {
        val url = Config.getUrlPost("Ximucredit", "doFetchSign")
        // Joins the codes with a comma after each one, trailing comma included; for example, codes
        // P1 and P2 give "P1,P2,".
        val sb = StringBuffer()
        agreementList.forEach {
            sb.append(it.protocolCode).append(",")
        }
        // The reply comes back to the handler under code 10103.
        HttpResults(this, handler, true, "加载中...").getData(url, HttpResults.HTTPPOST, BaseData(),  Params().apply {
            put("fclt_type", "2")
            put("protocol_code", sb.toString())
        }, 10103)
    }


    /**
     * Closes this screen when an event tagged XYB_AUTH_SUCCESS is delivered; the string payload is
     * not used.
     */
    @Subscriber(tag = "XYB_AUTH_SUCCESS")
    fun changeStatus(s: String) {
        finish()
    }
}
