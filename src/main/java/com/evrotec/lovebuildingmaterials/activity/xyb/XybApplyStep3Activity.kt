/*
 * Third step of a four-step application. It collects the bank, card number, account holder and
 * reserved phone number into an XybApplyBean draft. That draft is stored as JSON under
 * "SP_XYB_APPLY_DATA" in SharedPreferences, so it is shared with the other steps. onCreate loads
 * the bank choices from the "SP_XYB_BASE_DATA" JSON and fills the fields from the cached draft.
 * Pause, back and next each copy the edit-text contents into the bean and write it back. Next
 * opens step four only when all four values are non-empty.
 */
package com.evrotec.lovebuildingmaterials.activity.xyb

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.google.gson.Gson
import com.evrotec.lovebuildingmaterials.R
import com.evrotec.lovebuildingmaterials.base.BaseActivity
import com.evrotec.lovebuildingmaterials.data.XybApplyBean
import com.evrotec.lovebuildingmaterials.data.XybBaseData
import com.evrotec.lovebuildingmaterials.defindview.popupwindow.BottomListPopupView
import com.evrotec.lovebuildingmaterials.utils.LogUtils
import com.evrotec.lovebuildingmaterials.utils.SharedPreferencesUtil
import com.evrotec.lovebuildingmaterials.utils.ToastUtils
import com.evrotec.lovebuildingmaterials.view.widget.StepView
import org.simple.eventbus.Subscriber

class XybApplyStep3Activity : BaseActivity(), View.OnClickListener {
    /**
     * initCacheBean is the only writer and always leaves this non-null, so the ?. calls below act
     * on a real bean from initCache onward.
     */
    private var xybApplyBean: XybApplyBean? = null
    /**
     * Filled once, on the first popup, from baseData.bank_list in the same order, so a chosen
     * position indexes both lists alike.
     */
    private val bottomList = ArrayList<String>()
    private lateinit var baseData:XybBaseData.XybBaseBean
    private var bottomView: BottomListPopupView<String>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_xyb_step3_bankinfo)
        val json = SharedPreferencesUtil.getData(
            this,
            "SP_XYB_BASE_DATA",
            ""
        ).toString()
        baseData = Gson().fromJson(json, XybBaseData.XybBaseBean::class.java)
        initView()
        initCache()
    }

    private fun initView() {
        findViewById<TextView>(R.id.tv_title).text = "银行卡信息"
        findViewById<StepView>(R.id.stepview).setIndicateSteps(
            listOf(
                "基础信息",
                "联系人信息",
                "银行卡信息",
                "资料上传"
            )
        )
        findViewById<ImageView>(R.id.iv_left).setOnClickListener(this)
    }

    /**
     * An empty stored string means there is no draft yet; a fresh bean is used then, so later
     * writes have an object to fill.
     */
    private fun initCacheBean() {
        val ss = SharedPreferencesUtil.getData(
            this@XybApplyStep3Activity,
            "SP_XYB_APPLY_DATA",
            ""
        ).toString()
        LogUtils.d(ss)
        if(ss.isNotEmpty()){
            xybApplyBean = Gson().fromJson(
                ss,
                XybApplyBean::class.java
            )
        }
        if(xybApplyBean==null){
            xybApplyBean = XybApplyBean()
        }
    }
    private fun initCache(){
       initCacheBean()
        // The bank is shown only as text; the id that checkInput tests is kept separately in
        // bank_name_id, which the popup sets.
        findViewById<TextView>(R.id.tv_bank_name).text = xybApplyBean?.bank_name?:""
        findViewById<EditText>(R.id.et_cardnum).setText(xybApplyBean?.bank_num?:"")
        findViewById<EditText>(R.id.et_bank_user).setText(xybApplyBean?.bank_user?:"")
        findViewById<EditText>(R.id.et_bank_phone).setText(xybApplyBean?.bank_phone?:"")
    }


    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_left -> onBackPressed()
            R.id.tv_bank_name,
            R.id.iv_bank_name_arrow -> showBottom(findViewById<TextView>(R.id.tv_bank_name))
            // Saving first makes checkInput validate the text now in the fields rather than the
            // previously cached values.
            R.id.tv_next -> {
                saveCache()
                checkInput()
            }
        }
    }

    /**
     * Fields are checked in screen order, and the method stops at the first empty one, so only one
     * toast appears per tap.
     */
    private fun checkInput() {
        if(xybApplyBean?.bank_name_id.isNullOrEmpty()){
            ToastUtils.getInstance().showCenterToast("请选择发卡银行")
            return
        }

        if(xybApplyBean?.bank_num.isNullOrEmpty()){
            ToastUtils.getInstance().showCenterToast("请填写借记卡卡号")
            return
        }
        if(xybApplyBean?.bank_user.isNullOrEmpty()){
            ToastUtils.getInstance().showCenterToast("请填写开户名")
            return
        }
        if(xybApplyBean?.bank_phone.isNullOrEmpty()){
            ToastUtils.getInstance().showCenterToast("请填写预留手机号")
            return
        }
        startActivity(Intent(this,XybApplyStep4Activity::class.java))
    }

    /**
     * Creates a new popup on each call. Picking position p sets the label, bank_name and
     * bank_name_id from bank_list[p]; for example, position 0 takes the first bank's txt and val.
     */
    private fun showBottom(currView: TextView) {
        if (bottomList.isEmpty()) {
            for (listBean in baseData.bank_list) {
                bottomList.add(listBean.txt)
            }
        }
        bottomView = BottomListPopupView(this, bottomList) { position: Int ->
            currView.text = bottomList[position]
            xybApplyBean?.bank_name = baseData.bank_list[position].txt
            xybApplyBean?.bank_name_id = baseData.bank_list[position].`val`
        }
        bottomView?.show(findViewById<LinearLayout>(R.id.content))
    }


    /**
     * Values are trimmed, so input made only of spaces counts as empty in checkInput. The bank
     * fields are not read here because the popup writes them straight into the bean.
     */
    private fun saveCache(){
        xybApplyBean?.let {
            it.bank_num = findViewById<EditText>(R.id.et_cardnum).text.toString().trim()
            it.bank_user = findViewById<EditText>(R.id.et_bank_user).text.toString().trim()
            it.bank_phone = findViewById<EditText>(R.id.et_bank_phone).text.toString().trim()
            val gson = Gson()
            val json = gson.toJson(xybApplyBean)
            LogUtils.d("saveCache",json)
            SharedPreferencesUtil.saveData(this, "SP_XYB_APPLY_DATA",json )
        }
    }

    override fun onPause() {
        super.onPause()
        saveCache()
    }

    /**
     * Only the bean is reloaded from preferences; the views keep their current text, and onPause
     * later writes that text back over the reloaded values.
     */
    override fun onResume() {
        super.onResume()
        initCacheBean()
    }

    override fun onBackPressed() {
        saveCache()
        finish()
    }

    /**
     * Closes this step when an event with this tag is posted on the event bus; the string payload
     * is ignored.
     */
    @Subscriber(tag = "XYB_APPLT_SUCCESS")
    fun changeStatus(s:String){
        finish()
    }
}
