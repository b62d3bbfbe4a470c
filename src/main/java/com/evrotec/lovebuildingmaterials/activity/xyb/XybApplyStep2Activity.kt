/*
 * Collects details for two contacts as the second step of a multi-step application form, and
 * caches them in shared preferences between screens. onCreate parses the stored base data for
 * regions and relationship options, then initCache loads or creates the apply bean and fills the
 * views. Picker choices go straight into the bean from their popup callbacks, while typed text is
 * copied into it only by saveCache. checkInput then checks the bean in a fixed order and opens
 * step 3 only when all twelve contact fields are non-empty.
 */
package com.evrotec.lovebuildingmaterials.activity.xyb

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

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
import kotlinx.android.synthetic.main.activity_xyb_step2_friendinfo.*

import org.simple.eventbus.Subscriber

class XybApplyStep2Activity : BaseActivity(), View.OnClickListener {
    private var bottomView: BottomListPopupView<String>? = null
    private var bottomList = ArrayList<String>()
    private var xybApplyBean: XybApplyBean? = null
    /**
     * Assigned in onCreate before initView or any picker can read it; holds the relationship
     * option lists and the region tree.
     */
    private lateinit var baseData: XybBaseData.XybBaseBean
    /**
     * Filled once from baseData.region_list; the area picker and the index lookups in
     * showAddressDialog both use this same list, so their indices line up.
     */
    private var addressList = arrayListOf<RegionData>()
    private var areaPickerView: AreaPickerView? = null
    /**
     * Index path of the last area pick, empty until the first pick. Both address fields share it,
     * so opening the second picker starts at the first field's last choice.
     */
    private var areaPos = intArrayOf()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_xyb_step2_friendinfo)
        // The base data is read from the key SP_XYB_BASE_DATA; its region_list is copied into
        // addressList for the area picker.
        baseData = Gson().fromJson(SharedPreferencesUtil.getData(this, "SP_XYB_BASE_DATA", "").toString(), XybBaseData.XybBaseBean::class.java)
        addressList.addAll(baseData.region_list)
        initView()
        initCache()
    }

    fun initView() {
        tv_title.text = "联系人信息"
        stepview.setIndicateSteps(listOf("基础信息", "联系人信息", "银行卡信息", "资料上传"))
        iv_left.setOnClickListener(this)
    }


    /**
     * If the stored string is empty, the current bean is kept, so in onResume an existing
     * in-memory bean survives. Only when no bean exists at all is a new, empty one created, and
     * after this call the bean is never null.
     */
    private fun initCacheBean() {
        val applyStr: String = SharedPreferencesUtil.getData(this, "SP_XYB_APPLY_DATA", "").toString()
        LogUtils.d(applyStr)
        if (applyStr.isNotEmpty()) {
            xybApplyBean = Gson().fromJson(applyStr, XybApplyBean::class.java)
        }
        if (xybApplyBean == null) {
            xybApplyBean = XybApplyBean()
        }
    }


    private fun initCache() {
        initCacheBean()
        // Null fields in the bean show as empty text.
        et_friend_name.setText(xybApplyBean?.friend_name ?: "")
        tv_friend_sex.text = xybApplyBean?.friend_sex ?: ""
        tv_friend_relation.text = xybApplyBean?.friend_relation_str?:""
        et_friend_phone.setText(xybApplyBean?.friend_phone ?: "")
        tv_address_area.text = xybApplyBean?.friend_arename ?: ""
        et_address.setText(xybApplyBean?.friend_address ?: "")
        et_friend_name2.setText(xybApplyBean?.friend_name2 ?: "")
        tv_friend_sex2.text = xybApplyBean?.friend_sex2 ?: ""
        tv_friend_relation2.text = xybApplyBean?.friend_relation_str2 ?: ""
        et_friend_phone2.setText(xybApplyBean?.friend_phone2 ?: "")
        tv_address_area2.text = xybApplyBean?.friend_arename2 ?: ""
        et_address2.setText(xybApplyBean?.friend_address2 ?: "")
    }


    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_left -> {
                onBackPressed()
            }
            R.id.tv_friend_sex, R.id.iv_sex_arrow -> {
                showBottom(tv_friend_sex)
            }
            R.id.tv_friend_relation, R.id.iv_relation_arrow -> {
                showBottom(tv_friend_relation)
            }
            R.id.tv_friend_sex2, R.id.iv_sex_arrow2 -> {
                showBottom(tv_friend_sex2)
            }
            R.id.tv_friend_relation2, R.id.iv_relation_arrow2 -> {
                showBottom(tv_friend_relation2)
            }
            R.id.tv_address_area, R.id.iv_address_arrow -> {
                showAddressDialog(tv_address_area)
            }
            R.id.tv_address_area2, R.id.iv_address_arrow2 -> {
                showAddressDialog(tv_address_area2)
            }
            R.id.tv_next -> {
                // checkInput reads the bean, not the views, so typed text must be copied in first
                // or filled fields would still be reported as missing.
                saveCache()
                checkInput()
            }
        }
    }


    /**
     * Only the first empty field is reported, checked in the order shown. For example, with a name
     * entered but no sex chosen, only the sex message appears. Relations are checked by their
     * display text, not by the stored code.
     */
    private fun checkInput() {
        when {
            xybApplyBean?.friend_name.isNullOrEmpty() -> {
                ToastUtils.getInstance().showCenterToast("请填写紧急联系人姓名")
            }
            xybApplyBean?.friend_sex.isNullOrEmpty() -> {
                ToastUtils.getInstance().showCenterToast("请选择紧急联系人性别")
            }
            xybApplyBean?.friend_relation_str.isNullOrEmpty() -> {
                ToastUtils.getInstance().showCenterToast("请选择紧急联系人与本人关系")
            }
            xybApplyBean?.friend_phone.isNullOrEmpty() -> {
                ToastUtils.getInstance().showCenterToast("请填写紧急联系人手机号码")
            }
            xybApplyBean?.friend_arename.isNullOrEmpty() -> {
                ToastUtils.getInstance().showCenterToast("请选择紧急联系人所在区域")
            }
            xybApplyBean?.friend_address.isNullOrEmpty() -> {
                ToastUtils.getInstance().showCenterToast("请填写紧急联系人详细地址")
            }

            xybApplyBean?.friend_name2.isNullOrEmpty() -> {
                ToastUtils.getInstance().showCenterToast("请填写第二联系人姓名")
            }
            xybApplyBean?.friend_sex2.isNullOrEmpty() -> {
                ToastUtils.getInstance().showCenterToast("请选择第二联系人性别")
            }
            xybApplyBean?.friend_relation_str2.isNullOrEmpty() -> {
                ToastUtils.getInstance().showCenterToast("请选择第二联系人与本人关系")
            }
            xybApplyBean?.friend_phone2.isNullOrEmpty() -> {
                ToastUtils.getInstance().showCenterToast("请填写第二联系人手机号码")
            }
            xybApplyBean?.friend_arename2.isNullOrEmpty() -> {
                ToastUtils.getInstance().showCenterToast("请选择第二联系人所在区域")
            }
            xybApplyBean?.friend_address2.isNullOrEmpty() -> {
                ToastUtils.getInstance().showCenterToast("请填写第二联系人详细地址")
            }
            else -> {
                // This screen is left on the back stack; it is closed by changeStatus when the
                // success event arrives.
                startActivity(Intent(this, XybApplyStep3Activity::class.java))
            }
        }
    }


    /**
     * The option list is rebuilt on every call. The first contact's relation choices come from
     * f_relationship and the second's from relationship, added in order, so the index passed to
     * the callback matches both bottomList and the source list.
     */
    private fun showBottom(currView: TextView) {
        bottomList.clear()
        if (currView == tv_friend_sex || currView == tv_friend_sex2) {
            bottomList.add("男")
            bottomList.add("女")
        } else if (currView == tv_friend_relation) {
            baseData.f_relationship.forEach {
                bottomList.add(it.txt)
            }
        } else if (currView == tv_friend_relation2) {
            baseData.relationship.forEach {
                bottomList.add(it.txt)
            }
        }

        bottomView = BottomListPopupView(this, bottomList) {
            currView.text = bottomList[it]
            when {
                currView == tv_friend_sex -> {
                    xybApplyBean?.friend_sex = bottomList[it]
                }
                currView == tv_friend_sex2 -> {
                    xybApplyBean?.friend_sex2 = bottomList[it]
                }
                currView == tv_friend_relation -> {
                    // Both the code and its display text are stored; the text is what the view and
                    // checkInput use.
                    xybApplyBean?.friend_relation = baseData.f_relationship[it].`val`
                    xybApplyBean?.friend_relation_str = baseData.f_relationship[it].txt
                }
                currView == tv_friend_relation2 -> {
                    xybApplyBean?.friend_relation2= baseData.relationship[it].`val`
                    xybApplyBean?.friend_relation_str2 = baseData.relationship[it].txt
                }
            }
        }
        bottomView?.show(content)
    }


    /**
     * The picker is built once and reused, but its callback is set again on each call so the
     * result goes to the field that opened it. result holds indices into the region tree:
     * province, then city, then area if present.
     */
    private fun showAddressDialog(textView: TextView) {
        if (areaPickerView == null) {
            areaPickerView = AreaPickerView(this, R.style.transDialog, addressList)
        }
        areaPickerView?.setAreaPickerViewCallback { result ->
            areaPos = result
            var fullArea: String
            var provinceAreaCode: String
            var cityAreaCode: String
            var areaAreaCode: String
            // Three indices give a full path; for example, [2, 0, 5] reads
            // addressList[2].child[0].child[5] and shows its names as "province-city-area". Any
            // other size is read as two levels, and the area code is left empty.
            if (result.size == 3) {
                fullArea =
                    addressList[result[0]].region_name + "-" + addressList[result[0]].child[result[1]].region_name + "-" + addressList[result[0]].child[result[1]].child[result[2]].region_name
                provinceAreaCode = addressList[result[0]].adcode
                cityAreaCode = addressList[result[0]].child[result[1]].adcode
                areaAreaCode = addressList[result[0]].child[result[1]].child[result[2]].adcode
            } else {
                fullArea =
                    addressList[result[0]].region_name + "-" + addressList[result[0]].child[result[1]].region_name
                provinceAreaCode = addressList[result[0]].adcode
                cityAreaCode = addressList[result[0]].child[result[1]].adcode
                areaAreaCode = ""
            }

            textView.text = fullArea
            // Any view other than tv_address_area is treated as the second contact's field.
            if (textView  == tv_address_area){
                xybApplyBean?.friend_arename = fullArea
                xybApplyBean?.friend_areacode_province = provinceAreaCode
                xybApplyBean?.friend_areacode_city = cityAreaCode
                xybApplyBean?.friend_areacode_area = areaAreaCode
            }else{
                xybApplyBean?.friend_arename2 = fullArea
                xybApplyBean?.friend_areacode_province2 = provinceAreaCode
                xybApplyBean?.friend_areacode_city2 = cityAreaCode
                xybApplyBean?.friend_areacode_area2 = areaAreaCode
            }

        }
        // Reopens the picker at the previous selection, which may come from the other address
        // field.
        areaPickerView?.setSelect(areaPos)
        areaPickerView?.show()

    }

    /**
     * Only the six text inputs are copied here, trimmed; picker fields are already in the bean.
     * The whole bean is then written as JSON over the key SP_XYB_APPLY_DATA, which the other steps
     * read too. With no bean, nothing is saved.
     */
    private fun saveCache() {
        LogUtils.d("saveCache", "saveCache")
        if (xybApplyBean != null) {
            xybApplyBean!!.friend_name = et_friend_name.text.toString().trim()
            xybApplyBean!!.friend_phone = et_friend_phone.text.toString().trim()
            xybApplyBean!!.friend_address = et_address.text.toString().trim()

            xybApplyBean!!.friend_name2 = et_friend_name2.text.toString().trim()
            xybApplyBean!!.friend_phone2= et_friend_phone2.text.toString().trim()
            xybApplyBean!!.friend_address2 = et_address2.text.toString().trim()

            val cacheStr = Gson().toJson(xybApplyBean)
            LogUtils.d("saveCache", cacheStr)
            SharedPreferencesUtil.saveData(this, "SP_XYB_APPLY_DATA", cacheStr)
        }
    }


    override fun onResume() {
        super.onResume()
        // This replaces the in-memory bean with the stored copy, so it picks up anything later
        // steps wrote. The visible fields are not refreshed here; picker choices were stored by
        // saveCache in onPause.
        initCacheBean()
    }

    override fun onPause() {
        super.onPause()
        // Saving here keeps partial input when the user leaves the screen without pressing next or
        // back.
        saveCache()
    }

    /**
     * Saves and closes directly instead of calling the default back handling.
     */
    override fun onBackPressed() {
        saveCache()
        finish()
    }

    /**
     * Closes this step when an event with this tag is posted; the string payload is ignored.
     */
    @Subscriber(tag = "XYB_APPLT_SUCCESS")
    fun changeStatus(s: String) {
        finish()
    }
}
