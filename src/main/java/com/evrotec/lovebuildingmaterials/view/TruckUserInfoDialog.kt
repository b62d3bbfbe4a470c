/*
 * Shows a centered dialog for editing a shipper or consignee record, with the title picked by
 * isFirst and the fields prefilled from bean. On confirm, the trimmed edits are written back into
 * that same bean before the phone number is checked. If the number is non-empty and fails
 * StringUtils.isPhoneNum, a toast is shown and the dialog stays open; otherwise the listener
 * receives the bean and the dialog closes. The address name is only displayed, not edited here.
 */
package com.evrotec.lovebuildingmaterials.view

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.WindowManager
import com.evrotec.lovebuildingmaterials.R
import com.evrotec.lovebuildingmaterials.data.tss.TruckAddressBean
import com.evrotec.lovebuildingmaterials.utils.StringUtils
import com.evrotec.lovebuildingmaterials.utils.ToastUtils
import kotlinx.android.synthetic.main.truck_addressinfo_dialog.*

class TruckUserInfoDialog(context: Context, var isFirst : Boolean, var bean : TruckAddressBean, var mListener: ConfirmListener) : Dialog(context, R.style.transDialog) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.truck_addressinfo_dialog)
        initDialog()
    }

    private fun initDialog(){

        // ** 设置dialog Style
        setCancelable(true)
        // Back still closes it because setCancelable(true) is set above; only taps outside the
        // window are ignored.
        setCanceledOnTouchOutside(false)
        val window = window!!
        window.setGravity(Gravity.CENTER)
        window.setDimAmount(0.5f)
        val params : WindowManager.LayoutParams = window.attributes
        params.width = (context.resources.displayMetrics.widthPixels * 0.8).toInt()
        window.attributes = params

        tv_title.text = if (isFirst) "发货人信息" else "收货人信息"

        if (bean.address_name.isNotEmpty())
            tv_address.text = bean.address_name
        else tv_address.hint = "未选择地址"
        et_address_num.setText(bean.address_number)
        et_name.setText(bean.consignee)
        et_phone.setText(bean.mobile)

        iv_close.setOnClickListener { dismiss() }
        tv_confirm.setOnClickListener {

            // The bean is updated before validation, so a rejected phone number still leaves the
            // caller's bean holding the typed values.
            bean.address_number = et_address_num.text.trim().toString()
            bean.consignee = et_name.text.trim().toString()
            bean.mobile = et_phone.text.trim().toString()

            // An empty phone number is accepted; a filled one must be valid
            if (et_phone.text.trim().toString().isNotEmpty()){
                if (!StringUtils.isPhoneNum(et_phone.text.trim().toString())){
                    ToastUtils.getInstance().showCenterToast("请输入正确的手机号码")
                    return@setOnClickListener
                }
            }

            // The listener gets the same bean instance the dialog was built with, already updated.
            mListener.confirm(bean)
            dismiss()
        }
    }

    interface ConfirmListener{
        fun confirm(bean: TruckAddressBean?)
    }
}
