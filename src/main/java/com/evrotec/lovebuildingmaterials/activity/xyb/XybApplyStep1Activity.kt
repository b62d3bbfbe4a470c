/*
 * Collects the second step of a multi-step application form: living situation, marriage and spouse
 * details, car ownership, and company details. Choice lists and the region tree come from base
 * data saved as JSON in SharedPreferences, and the draft answers are kept in an XybApplyBean under
 * another key. Popup, area and spinner picks write straight into the bean, while typed text and
 * picked dates stay in the views until saveCache copies them over. onPause saves the draft and
 * onResume reads it back, so each return to the screen works on a freshly parsed copy. The Next
 * button saves the draft, then validates it before opening step 2.
 */
package com.evrotec.lovebuildingmaterials.activity.xyb

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.google.gson.Gson
import com.evrotec.lovebuildingmaterials.R
import com.evrotec.lovebuildingmaterials.base.BaseActivity
import com.evrotec.lovebuildingmaterials.data.RegionData
import com.evrotec.lovebuildingmaterials.data.XybApplyBean
import com.evrotec.lovebuildingmaterials.data.XybBaseData
import com.evrotec.lovebuildingmaterials.defindview.addressdialog.AreaPickerView
import com.evrotec.lovebuildingmaterials.defindview.popupwindow.BottomListPopupView
import com.evrotec.lovebuildingmaterials.utils.LogUtils
import com.evrotec.lovebuildingmaterials.utils.SharedPreferencesUtil
import com.evrotec.lovebuildingmaterials.utils.ToastUtils
import com.evrotec.lovebuildingmaterials.utils.UIUtils
import com.evrotec.lovebuildingmaterials.view.widget.StepView
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import org.simple.eventbus.Subscriber
import java.util.Calendar
import java.util.Locale

/**
 * Step1 联系人信息
 */
class XybApplyStep1Activity : BaseActivity(), View.OnClickListener {

    /**
     * Parsed base data that supplies every popup list and the region tree; the index a user picks
     * in a popup is used directly as an index into these lists.
     */
    private lateinit var baseData: XybBaseData.XybBaseBean
    /**
     * The draft answers being edited; initCacheBean replaces it on each resume, so any reference
     * held from before a pause is stale.
     */
    private var xybApplyBean: XybApplyBean? = null
    /**
     * Shared display list for the bottom popup, cleared and refilled from one base-data list each
     * time a popup opens.
     */
    private val bottomList = mutableListOf<String>()
    private var bottomView: BottomListPopupView<String>? = null

    /**
     * Top level of the province, city and area tree handed to the area picker; filled once from
     * baseData in onCreate.
     */
    private val addressList = mutableListOf<RegionData>()
    /**
     * Created lazily and reused by both the living and the company address fields.
     */
    private var areaPickerView: AreaPickerView? = null
    /**
     * Index path of the last area pick, such as [province, city] or [province, city, area]; it
     * stays empty until the first pick.
     */
    private var areaPos = intArrayOf()

    /**
     * Replaced with a new dialog on every call to showDateDialog.
     */
    private lateinit var dialog: DatePickerDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_xyb_step1_baseinfo)

        // Reads the base data saved under SP_XYB_BASE_DATA and assumes it was stored before this
        // screen opens.
        val json = SharedPreferencesUtil.getData(this@XybApplyStep1Activity, "SP_XYB_BASE_DATA", "").toString()
        val bean = Gson().fromJson(json, XybBaseData.XybBaseBean::class.java)
        baseData = bean
        addressList.addAll(baseData.region_list)

        // initView must run before initCache so the switch and marriage-text listeners already
        // exist when cached values are restored; they then show the car-number row and the spouse
        // block to match the draft.
        initView()

        initCache()
    }

    /**
     * Sets the title and step labels and wires two listeners that show or hide dependent input
     * sections.
     */
    private fun initView() {
        findViewById<TextView>(R.id.tv_title).text = "联系人信息"
        findViewById<ImageView>(R.id.iv_left).setOnClickListener(this@XybApplyStep1Activity)
        findViewById<StepView>(R.id.stepview).setIndicateSteps(listOf("基础信息", "联系人信息", "银行卡信息", "资料上传"))
        // Checking the car switch shows the car-number row; unchecking hides it.
        findViewById<SwitchCompat>(R.id.sw_hascar).setOnCheckedChangeListener { buttonView, isChecked ->
            findViewById<LinearLayout>(R.id.llt_carnum).visibility = if (isChecked) View.VISIBLE else View.GONE
        }
        // Shows the spouse block only when the marriage text reads exactly "已婚" after trimming,
        // whether the text was set by the popup or restored from cache.
        findViewById<TextView>(R.id.tv_marry_status).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (s.toString().trim() == "已婚")
                    findViewById<RelativeLayout>(R.id.rlt_half).visibility = View.VISIBLE
                else
                    findViewById<RelativeLayout>(R.id.rlt_half).visibility = View.GONE
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
    }

    /**
     * Loads the saved draft JSON, falling back to a new empty bean when nothing is stored or
     * parsing yields null.
     */
    private fun initCacheBean(){
        val data = SharedPreferencesUtil.getData(this, "SP_XYB_APPLY_DATA", "").toString()
        LogUtils.d(data)
        if (data.isNotEmpty())
            xybApplyBean = Gson().fromJson(data, XybApplyBean::class.java)
        if (xybApplyBean == null)
            xybApplyBean = XybApplyBean()
    }

    /**
     * Fills every field from the draft, using an empty string for any null value so views never
     * show "null".
     */
    private fun initCache() {
        initCacheBean()
        // Popup-backed fields show the stored display text (the _str or areaname fields), not the
        // coded values.
        findViewById<TextView>(R.id.tv_live_status).text = xybApplyBean?.live_status_str ?: ""
        findViewById<TextView>(R.id.tv_live_address).text = xybApplyBean?.live_areaname ?: ""
        findViewById<EditText>(R.id.et_address).setText(xybApplyBean?.live_address ?: "")

        findViewById<SwitchCompat>(R.id.sw_hascar).isChecked = xybApplyBean?.hascar == 1
        findViewById<EditText>(R.id.et_car_num).setText(xybApplyBean?.car_num ?: "")

        findViewById<TextView>(R.id.tv_marry_status).text = xybApplyBean?.marry_status_str ?: ""
        findViewById<EditText>(R.id.et_half_name).setText(xybApplyBean?.half_name ?: "")
        findViewById<EditText>(R.id.et_half_id).setText(xybApplyBean?.half_id ?: "")
        findViewById<EditText>(R.id.et_half_id).setText(xybApplyBean?.half_id ?: "")
        findViewById<EditText>(R.id.et_half_phone).setText(xybApplyBean?.half_phone ?: "")

        findViewById<EditText>(R.id.et_company_name).setText(xybApplyBean?.company_name ?: "")
        findViewById<EditText>(R.id.et_company_code).setText(xybApplyBean?.company_code ?: "")
        findViewById<TextView>(R.id.tv_company_bslcs_date).text = xybApplyBean?.company_bslcs_date ?: ""
        findViewById<TextView>(R.id.tv_company_address).text = xybApplyBean?.company_areaname ?: ""
        findViewById<EditText>(R.id.et_company_address).setText(xybApplyBean?.company_address ?: "")
        findViewById<TextView>(R.id.tv_company_type).text = xybApplyBean?.company_type_str ?: ""
        findViewById<EditText>(R.id.et_company_phone).setText(xybApplyBean?.company_phone ?: "")
        findViewById<EditText>(R.id.et_company_email).setText(xybApplyBean?.company_email ?: "")
        findViewById<TextView>(R.id.tv_company_date).text = xybApplyBean?.company_creat_date ?: ""
        findViewById<EditText>(R.id.et_company_money).setText(xybApplyBean?.company_creat_money ?: "")
        findViewById<TextView>(R.id.tv_company_income).text = xybApplyBean?.company_income_str ?: ""
    }

    /**
     * Routes taps: popup pickers, address pickers, date pickers, back, and Next.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_left -> {
                onBackPressed()
            }
            // Each picker has a text view and an arrow icon, and both open the same popup.
            R.id.tv_live_status,
            R.id.iv_live_arrow,
            R.id.tv_marry_status,
            R.id.iv_marry_arrow,
            R.id.tv_company_type,
            R.id.iv_company_type_arrow,
            R.id.tv_company_income,
            R.id.iv_company_income_arrow,
            R.id.tv_company_income,
            R.id.iv_company_income_arrow -> {
                showBottom(v.id)
            }
            R.id.tv_live_address,
            R.id.iv_address_arrow -> {
                showAddressDialog(findViewById(R.id.tv_live_address))
            }
            R.id.tv_company_address,
            R.id.iv_company_address_arrow -> {
                showAddressDialog(findViewById(R.id.tv_company_address))
            }
            R.id.tv_company_date,
            R.id.iv_company_date_arrow-> {
                showDateDialog(findViewById(R.id.tv_company_date))
            }
            R.id.tv_company_bslcs_date,
            R.id.iv_company_bslcs_date_arrow -> {
                showDateDialog(findViewById(R.id.tv_company_bslcs_date))
            }
            // saveCache must run before checkInput because validation reads only the bean, not the
            // views.
            R.id.tv_next -> {
                saveCache()
                checkInput()
            }
        }
    }

    /**
     * 校验输入内容
     */
    private fun checkInput() {
        if (xybApplyBean?.live_status.isNullOrEmpty()) {
            ToastUtils.getInstance().showCenterToast("请选择居住状况")
            return
        }
        if (xybApplyBean?.live_areaname.isNullOrEmpty()) {
            ToastUtils.getInstance().showCenterToast("请选择居住区域")
            return
        }
        if (xybApplyBean?.live_address.isNullOrEmpty()) {
            ToastUtils.getInstance().showCenterToast("请填写详细地址")
            return
        }

        if (xybApplyBean?.marry_status_str.isNullOrEmpty()) {
            ToastUtils.getInstance().showCenterToast("请选择婚姻状况")
            return
        }
        // saveCache has already blanked the spouse fields for any other status, so this branch
        // alone decides whether they matter.
        if (xybApplyBean?.marry_status_str == "已婚") {
            if (xybApplyBean?.half_name.isNullOrEmpty()) {
                ToastUtils.getInstance().showCenterToast("请填写配偶信息")
                return
            }
            if (xybApplyBean?.half_id.isNullOrEmpty()) {
                ToastUtils.getInstance().showCenterToast("请填写配偶信息")
                return
            }
            if (xybApplyBean?.half_phone.isNullOrEmpty()) {
                ToastUtils.getInstance().showCenterToast("请填写配偶信息")
                return
            }
        }

        if (xybApplyBean?.hascar == 1) {
            if (xybApplyBean?.car_num.isNullOrEmpty()) {
                ToastUtils.getInstance().showCenterToast("请填写车牌号")
                return
            }
        }

        if (xybApplyBean?.company_name.isNullOrEmpty()) {
            ToastUtils.getInstance().showCenterToast("请填写企业名称")
            return
        }
        if (xybApplyBean?.company_code.isNullOrEmpty()) {
            ToastUtils.getInstance().showCenterToast("请填写企业信用代码")
            return
        }
        if (xybApplyBean?.company_bslcs_date.isNullOrEmpty()) {
            ToastUtils.getInstance().showCenterToast("请选择营业执照注册时间")
            return
        }
        if (xybApplyBean?.company_areaname.isNullOrEmpty()) {
            ToastUtils.getInstance().showCenterToast("请选择企业所在地区")
            return
        }
        if (xybApplyBean?.company_address.isNullOrEmpty()) {
            ToastUtils.getInstance().showCenterToast("请填写企业详细地址")
            return
        }
        if (xybApplyBean?.company_type.isNullOrEmpty()) {
            ToastUtils.getInstance().showCenterToast("请选择企业性质")
            return
        }
        if (xybApplyBean?.company_phone.isNullOrEmpty()) {
            ToastUtils.getInstance().showCenterToast("请填写企业电话")
            return
        }
        if (xybApplyBean?.company_email.isNullOrEmpty()) {
            ToastUtils.getInstance().showCenterToast("请填写企业邮箱")
            return
        }
        if (xybApplyBean?.company_creat_date.isNullOrEmpty()) {
            ToastUtils.getInstance().showCenterToast("请选择企业注册时间")
            return
        }
        if (xybApplyBean?.company_creat_money.isNullOrEmpty()) {
            ToastUtils.getInstance().showCenterToast("请填写企业注册资本")
            return
        }
        if (xybApplyBean?.company_income.isNullOrEmpty()) {
            ToastUtils.getInstance().showCenterToast("请选择企业年收入")
            return
        }
        // The draft is already saved, so step 2 can read it from the same SharedPreferences key.
        startActivity(Intent(this@XybApplyStep1Activity, XybApplyStep2Activity::class.java))
    }

    /**
     * 条件筛选 底部弹窗
     */
    private fun showBottom(vid: Int) {
        // Stays null if vid matches none of the cases; the popup then opens with whatever
        // bottomList still holds.
        var currView: TextView? = null
        when (vid) {
            R.id.tv_live_status,
            R.id.iv_live_arrow -> {
                bottomList.clear()
                for (bean in baseData.living_status) {
                    bottomList.add(bean.txt)
                }
                currView = findViewById(R.id.tv_live_status)
            }
            R.id.tv_marry_status,
            R.id.iv_marry_arrow -> {
                bottomList.clear()
                for (bean in baseData.marriage) {
                    bottomList.add(bean.txt)
                }
                currView = findViewById(R.id.tv_marry_status)
            }
            R.id.tv_company_type,
            R.id.iv_company_type_arrow -> {
                bottomList.clear()
                for (bean in baseData.enterprise_property) {
                    bottomList.add(bean.txt)
                }
                currView = findViewById(R.id.tv_company_type)
            }
            R.id.tv_company_income,
            R.id.iv_company_income_arrow -> {
                bottomList.clear()
                for (bean in baseData.enterprise_annual_income) {
                    bottomList.add(bean.txt)
                }
                currView = findViewById(R.id.tv_company_income)
            }
        }

        // The index it maps to both bottomList and the source list because bottomList was built
        // from that list in the same order; for example, picking index 1 on the marriage popup
        // stores marriage[1].val as the code and marriage[1].txt as the text.
        bottomView = BottomListPopupView(this@XybApplyStep1Activity, bottomList, callBack = {
            currView?.text = bottomList[it]

            if (currView == findViewById<TextView>(R.id.tv_live_status)) {
                // The code value in val is what checkInput tests for live status, company type and
                // income, while marriage is checked through its text.
                xybApplyBean?.live_status = baseData.living_status[it].`val`
                xybApplyBean?.live_status_str = baseData.living_status[it].txt
            } else if (currView == findViewById<TextView>(R.id.tv_marry_status)) {
                xybApplyBean?.marry_status = baseData.marriage[it].`val`
                xybApplyBean?.marry_status_str = baseData.marriage[it].txt
            } else if (currView == findViewById<TextView>(R.id.tv_company_type)) {
                xybApplyBean?.company_type = baseData.enterprise_property[it].`val`
                xybApplyBean?.company_type_str = baseData.enterprise_property[it].txt
            } else if (currView == findViewById<TextView>(R.id.tv_company_income)) {
                xybApplyBean?.company_income = baseData.enterprise_annual_income[it].`val`
                xybApplyBean?.company_income_str = baseData.enterprise_annual_income[it].txt
            }

        })
        // The popup is anchored to the content layout.
        bottomView?.show(findViewById<LinearLayout>(R.id.content))
    }

    /**
     * 地址选择弹窗
     */
    private fun showAddressDialog(textView: TextView) {
        if (areaPickerView == null) {
            areaPickerView = AreaPickerView(this@XybApplyStep1Activity, R.style.transDialog, addressList)
        }
        // The callback is rebound on every call, so the single picker writes to the text view
        // passed in this time.
        areaPickerView?.setAreaPickerViewCallback { strArr ->
            areaPos = strArr
            val name: String
            val addressCode: Array<String>
            // A three-index result names province, city and area; for [2, 0, 5] the text becomes
            // the names of addressList[2], its child 0 and that child's child 5, joined as
            // "P-C-A".
            if (strArr.size == 3) {
                name = addressList[strArr[0]].region_name + "-" + addressList[strArr[0]].child[strArr[1]].region_name + "-" + addressList[strArr[0]].child[strArr[1]].child[strArr[2]].region_name
                addressCode = arrayOf(addressList[strArr[0]].adcode, addressList[strArr[0]].child[strArr[1]].adcode, addressList[strArr[0]].child[strArr[1]].child[strArr[2]].adcode)
            } else {
                name = addressList[strArr[0]].region_name + "-" + addressList[strArr[0]].child[strArr[1]].region_name
                addressCode = arrayOf(addressList[strArr[0]].adcode, addressList[strArr[0]].child[strArr[1]].adcode, "")
            }
            textView.text = name
            // Any text view other than the living address is treated as the company address.
            if (textView == findViewById<TextView>(R.id.tv_live_address)) {
                xybApplyBean?.live_areaname = name
                xybApplyBean?.live_areacode_province = addressCode[0]
                xybApplyBean?.live_areacode_city = addressCode[1]
                xybApplyBean?.live_areacode_area = addressCode[2]
            } else {
                xybApplyBean?.company_areaname = name
                xybApplyBean?.company_areacode_province = addressCode[0]
                xybApplyBean?.company_areacode_city = addressCode[1]
                xybApplyBean?.company_areacode_area = addressCode[2]
            }
        }
        // Passes the last path, from either field, back to the picker as its starting selection.
        areaPickerView?.select = areaPos
        areaPickerView?.show()
    }

    /**
     * Shows a date picker limited to dates from the first day of 1980 up to today and writes the
     * result only to the text view; saveCache later copies it into the bean.
     */
    private fun showDateDialog(textView: TextView) {
        // monthOfYear is zero-based, hence the +1, and nothing is zero-padded: year Y, month 0,
        // day 5 gives "Y-1-5".
        dialog = DatePickerDialog.newInstance { view, year, monthOfYear, dayOfMonth ->
            textView.text = year.toString() + "-" + (monthOfYear + 1) + "-" + dayOfMonth
        }
        // Picking a day alone does not close the dialog.
        dialog.autoDismiss(false)
        dialog.setMaxDate(Calendar.getInstance(Locale.CHINA))
        val minDate = Calendar.getInstance()
        minDate.set(1980, 0, 1)
        dialog.minDate = minDate
        dialog.version = DatePickerDialog.Version.VERSION_2
        dialog.setCancelColor(UIUtils.getColor(R.color.color_3))
        // The text view id serves as the fragment tag, so the two date fields use different tags.
        dialog.show(supportFragmentManager, textView.id.toString())
    }

    /**
     * 储存输入内容到 SharedPreferences
     */
    private fun saveCache() {
        if (xybApplyBean != null) {
            xybApplyBean?.live_address = findViewById<EditText>(R.id.et_address).text.toString().trim()
            xybApplyBean?.hascar = if (findViewById<SwitchCompat>(R.id.sw_hascar).isChecked) 1 else 0
            // Turning the car switch off clears any typed car number.
            xybApplyBean?.car_num = if (xybApplyBean?.hascar == 1) findViewById<EditText>(R.id.et_car_num).text.toString().trim() else ""
            // Spouse fields are read only when married; otherwise they are cleared so stale values
            // are not kept.
            if (xybApplyBean?.marry_status_str == "已婚") {
                xybApplyBean?.half_name = findViewById<EditText>(R.id.et_half_name).text.toString().trim()
                xybApplyBean?.half_id = findViewById<EditText>(R.id.et_half_id).text.toString().trim()
                xybApplyBean?.half_phone = findViewById<EditText>(R.id.et_half_phone).text.toString().trim()
            } else {
                xybApplyBean?.half_name = ""
                xybApplyBean?.half_id = ""
                xybApplyBean?.half_phone = ""
            }
            xybApplyBean?.company_name = findViewById<EditText>(R.id.et_company_name).text.toString().trim()
            xybApplyBean?.company_code = findViewById<EditText>(R.id.et_company_code).text.toString().trim()
            xybApplyBean?.company_bslcs_date = findViewById<TextView>(R.id.tv_company_bslcs_date).text.toString().trim()
            xybApplyBean?.company_address = findViewById<EditText>(R.id.et_company_address).text.toString().trim()
            xybApplyBean?.company_phone = findViewById<EditText>(R.id.et_company_phone).text.toString().trim()
            xybApplyBean?.company_email = findViewById<EditText>(R.id.et_company_email).text.toString().trim()
            xybApplyBean?.company_creat_date = findViewById<TextView>(R.id.tv_company_date).text.toString().trim()
            xybApplyBean?.company_creat_money = findViewById<EditText>(R.id.et_company_money).text.toString().trim()
            SharedPreferencesUtil.saveData(this@XybApplyStep1Activity, "SP_XYB_APPLY_DATA", Gson().toJson(xybApplyBean))
        }
    }


    override fun onPause() {
        super.onPause()
        // Writes popup and area choices held in the bean, so onResume reads them back.
        saveCache()
    }

    /**
     * Rebuilds the bean from storage, which works because onPause has just saved it.
     */
    override fun onResume() {
        super.onResume()
        initCacheBean()
    }

    /**
     * Saves the draft before closing, so backing out keeps entered data.
     */
    override fun onBackPressed() {
        saveCache()
        finish()
    }

    /**
     * 【EventBus】申请流程完成，页关闭
     */
    @Subscriber(tag = "XYB_APPLT_SUCCESS")
    fun changeStatus(s: String) {
        finish()
    }

}
