/*
 * Shows a centered, dimmed payment-method picker that lists payList with an icon chosen by pay_id
 * and a checkbox per row, and hands the selected index to the listener on confirm. The currPos
 * field is the shared selection: row taps and checkbox taps both overwrite it and redraw the list,
 * and convert checks only the row whose position equals it. The dialog does not dismiss itself on
 * confirm; only the close icon dismisses it here.
 */
package com.evrotec.lovebuildingmaterials.view

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.WindowManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.evrotec.lovebuildingmaterials.R
import com.evrotec.lovebuildingmaterials.data.tss.TruckPayBean
import kotlinx.android.synthetic.main.truck_payorder_dialog.*

class TruckPayOrderDialog(context: Context, var amount: String, var payList: ArrayList<TruckPayBean>, var mListener: ConfirmListener)
    : Dialog(context, R.style.transDialog){

    private lateinit var mAdapter : BaseQuickAdapter<TruckPayBean, BaseViewHolder>

    // Index into payList of the chosen method; starting at 0 preselects the first entry.
    private var currPos = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.truck_payorder_dialog)
        initDialog()
    }

    private fun initDialog(){

        // ** 设置dialog Style
        setCancelable(true)
        setCanceledOnTouchOutside(false)
        val window = window!!
        window.setGravity(Gravity.CENTER)
        window.setDimAmount(0.5f)
        val params : WindowManager.LayoutParams = window.attributes
        // Width is 80% of the screen width; a 1080 px wide screen gives 864 px.
        params.width = (context.resources.displayMetrics.widthPixels * 0.8).toInt()
        window.attributes = params

        tv_confirm.text = "确认支付 ¥$amount"
        iv_close.setOnClickListener { dismiss() }
        // Only the index is passed, so the listener must map it back to its own payList.
        tv_confirm.setOnClickListener { mListener.confirm(currPos) }

        mAdapter = object : BaseQuickAdapter<TruckPayBean, BaseViewHolder>(R.layout.item_truck_pay_view,payList) {
            override fun convert(helper: BaseViewHolder, item: TruckPayBean) {
                helper.setText(R.id.tv_name,item.pay_name)
                        .setImageResource(R.id.iv_icon,when(item.pay_id){
                            2 -> R.mipmap.icon_pay_ali
                            3 -> R.mipmap.icon_pay_wx
                            else -> R.mipmap.icon_pay_offline
                        })
                        .setChecked(R.id.cb_select,helper.layoutPosition == currPos)
                        .addOnClickListener(R.id.cb_select)
            }
        }
        recyclerview.layoutManager = LinearLayoutManager(context)
        recyclerview.adapter = mAdapter
        mAdapter.onItemClickListener = BaseQuickAdapter.OnItemClickListener { _, _, position ->
            currPos = position
            // A full refresh is needed so the previously checked row is rebound and unchecks.
            mAdapter.notifyDataSetChanged()
        }
        // The checkbox is registered with addOnClickListener, so its taps arrive here instead of
        // the row handler, which is why the same selection logic is repeated.
        mAdapter.onItemChildClickListener = BaseQuickAdapter.OnItemChildClickListener { _, _, position ->
            currPos = position
            mAdapter.notifyDataSetChanged()
        }
    }

    interface ConfirmListener{
        fun confirm(pos : Int)
    }
}
