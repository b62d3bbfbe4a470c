/*
 * Shows the credit application entry screen and drives a chain of POST requests whose replies all
 * come back to one Handler, keyed by request code. Loading starts two requests at once: the base
 * options (10104) and the agreement (10102). Only a successful options reply triggers the history
 * request (10106), so changeCache never runs before xybBaseBean is set. changeCache either
 * rebuilds the draft application from the server record or reloads the cached draft, then stores
 * it under SP_XYB_APPLY_DATA. With the checkbox ticked, the button signs the first agreement
 * (10113), a successful sign opens step 1, and an EventBus event closes the screen.
 */
package com.evrotec.lovebuildingmaterials.activity.xyb

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import com.google.gson.Gson
import com.evrotec.lovebuildingmaterials.R
import com.evrotec.lovebuildingmaterials.activity.PublicWebActivity
import com.evrotec.lovebuildingmaterials.base.BaseActivity
import com.evrotec.lovebuildingmaterials.data.BaseData
import com.evrotec.lovebuildingmaterials.data.XybAgreementData
import com.evrotec.lovebuildingmaterials.data.XybAjcProtocolData
import com.evrotec.lovebuildingmaterials.data.XybApplyBean
import com.evrotec.lovebuildingmaterials.data.XybApplyInfoData
import com.evrotec.lovebuildingmaterials.data.XybBaseData
import com.evrotec.lovebuildingmaterials.http.Config
import com.evrotec.lovebuildingmaterials.http.HttpResults
import com.evrotec.lovebuildingmaterials.http.Params
import com.evrotec.lovebuildingmaterials.utils.SharedPreferencesUtil
import com.evrotec.lovebuildingmaterials.utils.ToastUtils
import com.evrotec.lovebuildingmaterials.utils.UIUtils
import org.simple.eventbus.Subscriber

class XybApplyActivity : BaseActivity(), View.OnClickListener {

    /**
     * Option lists (regions, marriage, relations, property, income) from the 10104 reply;
     * changeCache reads them and is only reached after this is assigned.
     */
    private lateinit var xybBaseBean: XybBaseData.XybBaseBean
    /**
     * Draft application assembled by changeCache and mirrored as JSON in SharedPreferences under
     * SP_XYB_APPLY_DATA.
     */
    private lateinit var xybApplyBean: XybApplyBean

    /**
     * Agreements received so far, in reply order; each item also carries the start and end offsets
     * of its name in the link text.
     */
    private val agreementList = ArrayList<XybAgreementData.XybAgreementBean>()

    /**
     * Application state from the launching intent; only initView reads it, to pick the button text
     * and enabled state.
     */
    private var state = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_xyb_apply)

        // A missing extra falls back to WAIT_APPLY, which, like any value other than the two
        // handled states, shows the enabled open button.
        state = intent.getStringExtra("state") ?: "WAIT_APPLY"

        initView()
    }

    fun initView() {
        findViewById<TextView>(R.id.tv_title).text = "信用宝"
        val tvRight = findViewById<TextView>(R.id.tv_right)
        tvRight.text = "已实名"
        tvRight.setTextColor(UIUtils.getColor(R.color.main_red))
        tvRight.setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_left).setOnClickListener(this)

        // APPLY_VERIFYING disables the button while review is pending; APPLY_FAILED keeps it
        // enabled so the user can apply again.
        when (state) {
            "APPLY_VERIFYING" -> {
                findViewById<Button>(R.id.btn_apply).text = "授信审核中，请耐心等待"
                findViewById<Button>(R.id.btn_apply).isEnabled = false
            }
            "APPLY_FAILED" -> {
                findViewById<Button>(R.id.btn_apply).isEnabled = true
                findViewById<Button>(R.id.btn_apply).text = "授信失败，请重新申请"
            }
            else -> {
                findViewById<Button>(R.id.btn_apply).isEnabled = true
                findViewById<Button>(R.id.btn_apply).text = "我要开通"
            }
        }

        // Both requests go out together and may answer in either order; the history request is not
        // sent here but waits for the base options reply.
        getApplyBaseData()
        getAgreement()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_left -> {
                finish()
            }

            R.id.tv_right -> {
                startActivity(Intent(this, XybAuthInfoActivity::class.java))
            }

            R.id.btn_apply -> {
                // Signing is gated on the agreement checkbox; without it only a centered toast is
                // shown and no request is made.
                if (findViewById<AppCompatCheckBox>(R.id.cb_check).isChecked) {
                    doAgreeProtocol()
                } else {
                    ToastUtils.getInstance().showCenterToast("请勾选同意服务协议")
                }
            }
        }
    }

    /**
     * Builds 同意 followed by each agreement name in 《》 brackets, recording every name's start and
     * end offsets in its bean first and attaching spans over them afterwards. Example: with one
     * agreement whose name has 4 characters, uiPosStart is 2 (just after 同意) and uiPosEnd is 2 + 1
     * + 4 + 1 = 8, so the span covers the brackets too.
     */
    private fun linkAgreeMentText() {
        val spannableString = SpannableStringBuilder("同意")

        for (bean in agreementList) {
            bean.uiPosStart = spannableString.length
            spannableString.append("《").append(bean.protocolName).append("》")
            bean.uiPosEnd = spannableString.length
        }

        // Offsets 0 to 2 cover only the leading 同意, which gets the plain text color.
        spannableString.setSpan(ForegroundColorSpan(UIUtils.getColor(R.color.color_3)), 0, 2, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)

        for (item in agreementList) {
            // Each bracketed name opens its own urlHtml in PublicWebActivity; item is captured per
            // loop pass, so every span keeps its own link.
            spannableString.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    startActivity(Intent(this@XybApplyActivity, PublicWebActivity::class.java).putExtra("url", item.urlHtml))
                }

                // Draws links in the paint's link color with no underline.
                override fun updateDrawState(ds: TextPaint) {
                    ds.color = ds.linkColor
                    ds.isUnderlineText = false
                }
            }, item.uiPosStart, item.uiPosEnd, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
        }

        // LinkMovementMethod is what lets a ClickableSpan in a TextView receive taps.
        findViewById<TextView>(R.id.tv_agreement).movementMethod = LinkMovementMethod.getInstance()
        findViewById<TextView>(R.id.tv_agreement).text = spannableString
    }

    /**
     * When use_data is 1 the cached draft is discarded and rebuilt field by field from the server
     * record, with option codes turned into display labels through xybBaseBean. Otherwise the
     * cached draft, or a blank one, is kept and only the company code and name are refreshed.
     * Either way the result is written back to the cache.
     */
    private fun changeCache(applyinfo: XybApplyInfoData.XybApplyInfo) {
        if (applyinfo.use_data == 1) {
            SharedPreferencesUtil.removeKey(this, "SP_XYB_APPLY_DATA")

            xybApplyBean = XybApplyBean()

            //个人信息
            xybApplyBean.live_status = applyinfo.apply_info.living_status
            // find returns the first option whose val matches; when none matches, the _str field
            // keeps the default of the new bean.
            xybBaseBean.living_status.find {
                it.`val` == xybApplyBean.live_status
            }?.let {
                xybApplyBean.live_status_str = it.txt
            }
            xybApplyBean.live_address = applyinfo.apply_info.living_address
            xybApplyBean.live_areacode_province = applyinfo.apply_info.living_province
            xybApplyBean.live_areacode_city = applyinfo.apply_info.living_city
            xybApplyBean.live_areacode_area = applyinfo.apply_info.living_district
            var regionName = StringBuffer()
            // Walks province, then city, then district, joining matched names with "-". The outer
            // lambda returns true on a province match even when no city matches, so the walk stops
            // at the first matching province. Example: province and city match but no district
            // does, giving "Province-City"; no province match leaves an empty string.
            xybBaseBean.region_list.any {
                if (it.adcode == xybApplyBean.live_areacode_province) {
                    regionName.append(it.region_name)
                    it.child.any {
                        if (it.adcode == xybApplyBean.live_areacode_city) {
                            regionName.append("-").append(it.region_name)
                            it.child.any {
                                if (it.adcode == xybApplyBean.live_areacode_area) {
                                    regionName.append("-").append(it.region_name)
                                    return@any true
                                } else {
                                    return@any false
                                }
                            }
                            return@any true
                        } else {
                            return@any false
                        }

                    }
                    return@any true
                } else {
                    return@any false
                }

            }
            xybApplyBean.live_areaname = regionName.toString()
            xybApplyBean.hascar = applyinfo.apply_info.car_flag
            xybApplyBean.car_num = applyinfo.apply_info.license_plate_nbr
            xybApplyBean.marry_status = applyinfo.apply_info.cust_marriage
            xybBaseBean.marriage.find {
                it.`val` == xybApplyBean.marry_status
            }?.let {
                xybApplyBean.marry_status_str = it.txt
            }

            // Spouse fields are copied only when the looked-up marriage label is exactly 已婚; an
            // unmatched marriage code leaves them at their defaults.
            if (xybApplyBean.marry_status_str == "已婚") {
                xybApplyBean.half_name = applyinfo.apply_info.spouse_name
                xybApplyBean.half_id = applyinfo.apply_info.spouse_id_nbr
                xybApplyBean.half_phone = applyinfo.apply_info.spouse_phone_nbr
            }

            //企业信息
            xybApplyBean.company_code = applyinfo.usci_code ?: ""
            // A null company name becomes an empty string, as does a null credit code just above.
            xybApplyBean.company_name = applyinfo.company_name ?: ""
            xybApplyBean.company_address = applyinfo.apply_info.com_address
            xybApplyBean.company_areacode_province = applyinfo.apply_info.com_province
            xybApplyBean.company_areacode_city = applyinfo.apply_info.com_city
            xybApplyBean.company_areacode_area = applyinfo.apply_info.com_district
            regionName = StringBuffer()
            // Same three-level region lookup as the living address, here for the company adcodes.
            xybBaseBean.region_list.any {
                if (it.adcode == xybApplyBean.company_areacode_province) {
                    regionName.append(it.region_name)
                    it.child.any {
                        if (it.adcode == xybApplyBean.company_areacode_city) {
                            regionName.append("-").append(it.region_name)
                            it.child.any {
                                if (it.adcode == xybApplyBean.company_areacode_area) {
                                    regionName.append("-").append(it.region_name)
                                    return@any true
                                } else {
                                    return@any false
                                }
                            }
                            return@any true
                        } else {
                            return@any false
                        }

                    }
                    return@any true
                } else {
                    return@any false
                }

            }
            xybApplyBean.company_areaname = regionName.toString()
            xybApplyBean.company_bslcs_date = applyinfo.apply_info.bslcs_registered_date
            xybApplyBean.company_creat_date = applyinfo.apply_info.registered_date
            xybApplyBean.company_creat_money = applyinfo.apply_info.registered_capital
            xybApplyBean.company_type = applyinfo.apply_info.business_scope
            xybBaseBean.enterprise_property.find {
                it.`val` == xybApplyBean.company_type
            }?.let {
                xybApplyBean.company_type_str = it.txt
            }
            xybApplyBean.company_phone = applyinfo.apply_info.com_bpn
            xybApplyBean.company_email = applyinfo.apply_info.com_bemail
            xybApplyBean.company_income = applyinfo.apply_info.annual_income
            xybBaseBean.enterprise_annual_income.find {
                it.`val` == xybApplyBean.company_income
            }?.let {
                xybApplyBean.company_income_str = it.txt
            }

            //亲友
            xybApplyBean.friend_name = applyinfo.apply_info.f_ctpsn_name
            xybApplyBean.friend_sex = applyinfo.apply_info.f_ctpsn_sex
            xybApplyBean.friend_phone = applyinfo.apply_info.f_ctpsn_phnbr
            xybApplyBean.friend_address = applyinfo.apply_info.f_ctpsn_address
            xybApplyBean.friend_relation = applyinfo.apply_info.f_relationship
            // The first contact's relation is resolved against the f_relationship options, while
            // the second contact below uses the relationship list.
            xybBaseBean.f_relationship.find {
                it.`val` == xybApplyBean.friend_relation
            }?.let {
                xybApplyBean.friend_relation_str = it.txt
            }
            xybApplyBean.friend_areacode_province = applyinfo.apply_info.f_ctpsn_province
            xybApplyBean.friend_areacode_city = applyinfo.apply_info.f_ctpsn_city
            xybApplyBean.friend_areacode_area = applyinfo.apply_info.f_ctpsn_district
            regionName = StringBuffer()
            xybBaseBean.region_list.any {
                if (it.adcode == xybApplyBean.friend_areacode_province) {
                    regionName.append(it.region_name)
                    it.child.any {
                        if (it.adcode == xybApplyBean.friend_areacode_city) {
                            regionName.append("-").append(it.region_name)
                            it.child.any {
                                if (it.adcode == xybApplyBean.friend_areacode_area) {
                                    regionName.append("-").append(it.region_name)
                                    return@any true
                                } else {
                                    return@any false
                                }
                            }
                            return@any true
                        } else {
                            return@any false
                        }

                    }
                    return@any true
                } else {
                    return@any false
                }

            }
            xybApplyBean.friend_arename = regionName.toString()
            xybApplyBean.friend_name2 = applyinfo.apply_info.s_ctpsn_name
            xybApplyBean.friend_sex2 = applyinfo.apply_info.s_ctpsn_sex
            xybApplyBean.friend_phone2 = applyinfo.apply_info.s_ctpsn_phnbr
            xybApplyBean.friend_address2 = applyinfo.apply_info.s_ctpsn_address
            xybApplyBean.friend_relation2 = applyinfo.apply_info.s_relationship
            xybBaseBean.relationship.find {
                it.`val` == xybApplyBean.friend_relation2
            }?.let {
                xybApplyBean.friend_relation_str2 = it.txt
            }
            xybApplyBean.friend_areacode_province2 = applyinfo.apply_info.s_ctpsn_province
            xybApplyBean.friend_areacode_city2 = applyinfo.apply_info.s_ctpsn_city
            xybApplyBean.friend_areacode_area2 = applyinfo.apply_info.s_ctpsn_district
            regionName = StringBuffer()
            xybBaseBean.region_list.any {
                if (it.adcode == xybApplyBean.friend_areacode_province2) {
                    regionName.append(it.region_name)
                    it.child.any {
                        if (it.adcode == xybApplyBean.friend_areacode_city2) {
                            regionName.append("-").append(it.region_name)
                            it.child.any {
                                if (it.adcode == xybApplyBean.friend_areacode_area2) {
                                    regionName.append("-").append(it.region_name)
                                    return@any true
                                } else {
                                    return@any false
                                }
                            }
                            return@any true
                        } else {
                            return@any false
                        }

                    }
                    return@any true
                } else {
                    return@any false
                }

            }
            xybApplyBean.friend_arename2 = regionName.toString()

            //银行卡信息
            xybApplyBean.bank_name = applyinfo.apply_info.card_bank_name
            // Bank card and business-place photo fields are copied as they are, with no option
            // lookup.
            xybApplyBean.bank_name_id = applyinfo.apply_info.card_bank_code
            xybApplyBean.bank_num = applyinfo.apply_info.card_no
            xybApplyBean.bank_phone = applyinfo.apply_info.card_phone
            xybApplyBean.bank_user = applyinfo.apply_info.card_name

            //营业场所照
            xybApplyBean.house_img = applyinfo.apply_info.business_place_img_url
            xybApplyBean.house_img_path = applyinfo.apply_info.business_place_img


        } else {
            // An empty cached string means no draft was saved, so a blank bean is used instead of
            // parsing.
            val json = SharedPreferencesUtil.getData(this, "SP_XYB_APPLY_DATA", "").toString()
            xybApplyBean = if (json.isNotEmpty()) {
                Gson().fromJson<XybApplyBean>(json, XybApplyBean::class.java)
            } else {
                XybApplyBean()
            }
            // Company code and name come from the server in this branch too, overriding any cached
            // values.
            xybApplyBean.company_code = applyinfo.usci_code ?: ""
            xybApplyBean.company_name = applyinfo.company_name ?: ""
        }

        // Both branches end here, so after this call the cached JSON matches xybApplyBean.
        SharedPreferencesUtil.saveData(this, "SP_XYB_APPLY_DATA", Gson().toJson(xybApplyBean))
    }

    //获取基础配置（省市区、与本人关系...）
    private fun getApplyBaseData() {
        val url = Config.getUrlPost("Ximucredit", "getApplyInfoBaseOptions")
        // The last argument is the request code; the reply is handled by the handler branch with
        // the same number, here 10104.
        HttpResults(this, handler, true, "加载中...").getData(url, HttpResults.HTTPPOST, XybBaseData(), Params(), 10104)
    }

    //获取申请记录信息
    private fun getApplyHistoryData() {
        val url = Config.getUrlPost("Ximucredit", "getCreditApplyInfo")
        val params = Params()
        // fclt_type 2 is sent with each of the history, agreement and signing requests.
        params.put("fclt_type", "2");
        HttpResults(this, handler, true, "加载中...").getData(url, HttpResults.HTTPPOST, XybApplyInfoData(), params, 10106)
    }

    //获取协议
    private fun getAgreement() {
        val url = Config.getUrlPost("Ximucredit", "getAJCProtocol")
        val params = Params()
        params.put("fclt_type", "2");
        HttpResults(this, handler, true, "加载中...").getData(url, HttpResults.HTTPPOST, XybAjcProtocolData(), params, 10102)
    }

    //同意协议
    private fun doAgreeProtocol() {
        val url = Config.getUrlPost("Ximucredit", "doAJCProtocolSign")
        val params = Params()
        params.put("fclt_type", "2");
        // With no agreement loaded yet nothing is sent; otherwise only the first agreement's
        // protocolCode is signed.
        if (agreementList.isEmpty()) return
        params.put("protocol_code", agreementList.get(0).protocolCode);
        HttpResults(this, handler, true, "加载中...").getData(url, HttpResults.HTTPPOST, BaseData(), params, 10113)

    }

    /**
     * Created during construction, so it exists before onCreate issues any request. Each branch
     * casts msg.obj to the data type that was passed with the request of the same code.
     */
    private val handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg);
            when (msg.what) {
                10102 -> {
                    var menuData = msg.obj as XybAjcProtocolData
                    // Each 10102 reply with data appends one agreement and rebuilds the whole link text.
                    if (menuData.data != null) {
                        agreementList.add(menuData.data)
                        linkAgreeMentText()
                    }
                }
                10104 -> {
                    var base = msg.obj as XybBaseData
                    // Only a successful options reply sends the history request, which is what
                    // keeps changeCache from reading an unset xybBaseBean; a failure shows the
                    // server message and ends the chain.
                    if (base.isSuccess) {
                        xybBaseBean = base.data
                        getApplyHistoryData()
                        // The options are also cached under SP_XYB_BASE_DATA.
                        SharedPreferencesUtil.saveData(this@XybApplyActivity, "SP_XYB_BASE_DATA", Gson().toJson(xybBaseBean))
                    } else {
                        ToastUtils.getInstance().showCenterToast(base.msg)
                    }
                }
                10106 -> {
                    val data = msg.obj as XybApplyInfoData
                    // The apply record goes straight to changeCache; a failure shows the server
                    // message instead.
                    if (data.isSuccess) {
                        changeCache(data.data)
                    } else {
                        ToastUtils.getInstance().showCenterToast(data.msg)
                    }
                }
                10113 -> {
                    val data = msg.obj as BaseData
                    // Step 1 opens only after a successful sign; an unsuccessful reply leads to no
                    // action here.
                    if (data.isSuccess) {
                        startActivity(Intent(this@XybApplyActivity, XybApplyStep1Activity::class.java))
                    }
                }
            }
        }
    }

    /**
     * Closes this screen whenever an EventBus event tagged XYB_APPLT_SUCCESS is delivered to it.
     */
    @Subscriber(tag = "XYB_APPLT_SUCCESS")
    fun changeStatus(s: String) {
        finish()
    }

}
