/*
 * Lets the user pick at most one driver from the list, or a default option shown by the cb_default
 * box. The choice is kept in currPos, with -1 meaning no driver, and not on the items. convert
 * checks each row against currPos, so every change is followed by a full redraw. The row handlers
 * and the cb_default listener keep the two in step: picking a driver unchecks the default,
 * unchecking it rechecks the default, and checking the default clears currPos. Confirming passes
 * currPos to selectOk.
 */
package com.evrotec.lovebuildingmaterials.defindview.popupwindow

import android.app.Activity
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.evrotec.lovebuildingmaterials.R
import com.evrotec.lovebuildingmaterials.data.tss.TruckDriverBean
import com.evrotec.lovebuildingmaterials.utils.BaseUtil
import com.evrotec.lovebuildingmaterials.utils.ImageLoaderUtil
import com.evrotec.lovebuildingmaterials.utils.KeyBoardUtils
import com.evrotec.lovebuildingmaterials.utils.UIUtils

/**
 * mContext must be an Activity, because showAtLocation and dismiss cast it.
 */
class SelectDriverPopupView(
    private val mContext: Context,
    private val dataList: ArrayList<TruckDriverBean>,
    private val mListener: OnClickListener?
) :
    PopupWindow(mContext), View.OnClickListener {
    private lateinit var mAdapter: BaseQuickAdapter<TruckDriverBean, BaseViewHolder>

    init {
        isFocusable = true
        isOutsideTouchable = true
        animationStyle = R.style.DialogAnimation
        setBackgroundDrawable(ColorDrawable(-0x50000000))
        initView()
    }

    private fun initView() {
        val inflater = LayoutInflater.from(mContext)
        contentView = inflater.inflate(R.layout.popup_select_driver, null)
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT

        mAdapter = object :
            BaseQuickAdapter<TruckDriverBean, BaseViewHolder>(R.layout.item_select_driver_view, dataList) {
            override fun convert(helper: BaseViewHolder, item: TruckDriverBean) {
                // The box is enabled only when effective is 1. It is checked only on the row whose
                // layoutPosition equals currPos. For example, with currPos 2 only the third row
                // shows checked, and with -1 none does.
                helper
                    .setGone(R.id.cb_select, true)
                    .setEnabled(R.id.cb_select, item.effective == 1)
                    .setGone(R.id.tv_financial, false)
                    .setText(R.id.tv_name, item.driver_name + "(" + item.truck_type_name + ")")
                    .setText(R.id.tv_desc, item.showTruckInfo)
                    .setChecked(R.id.cb_select, helper.layoutPosition == currPos)
                    .addOnClickListener(R.id.cb_select)
                // The driver picture is loaded on each bind, so recycled rows get the right image.
                ImageLoaderUtil.showCircleImg(mContext, item.driver_pic, helper.getView<ImageView>(R.id.iv_driver_icon))
            }
        }
        contentView.findViewById<RecyclerView>(R.id.recycleview).layoutManager = LinearLayoutManager(mContext)
        contentView.findViewById<RecyclerView>(R.id.recycleview).adapter = mAdapter

        // A row tap toggles that row's box and then updates currPos. For example, tapping row 3
        // while currPos is 1 sets currPos to 3 and unchecks the default, and the redraw then
        // unchecks row 1. Only effective 0 is rejected, so other values pass this guard even
        // though their box is disabled.
        mAdapter.onItemClickListener =
            BaseQuickAdapter.OnItemClickListener { adapter, view, position ->
                // drivers that are not effective cannot be selected
                if (dataList[position].effective == 0) {
                    return@OnItemClickListener
                }
                val checkBox = view.findViewById<CheckBox>(R.id.cb_select)
                checkBox.isChecked = !checkBox.isChecked
                if (checkBox.isChecked) {
                    // currPos must be set before cb_default is unchecked, because its listener
                    // re-checks itself while currPos is still -1.
                    currPos = position
                    contentView.findViewById<AppCompatCheckBox>(R.id.cb_default).isChecked = false
                } else {
                    currPos = -1
                    contentView.findViewById<AppCompatCheckBox>(R.id.cb_default).isChecked = true
                }
                mAdapter.notifyDataSetChanged()
            }
        mAdapter.onItemChildClickListener =
            BaseQuickAdapter.OnItemChildClickListener { adapter, view, position ->
                if (dataList[position].effective == 0) {
                    return@OnItemChildClickListener
                }
                // The CheckBox has already toggled itself, so its new state decides whether this
                // row becomes the choice or the choice is cleared.
                if ((view as CheckBox).isChecked) {
                    currPos = position
                    contentView.findViewById<AppCompatCheckBox>(R.id.cb_default).isChecked = false
                } else {
                    currPos = -1
                    contentView.findViewById<AppCompatCheckBox>(R.id.cb_default).isChecked = true
                }
                mAdapter.notifyDataSetChanged()
            }


        // With more than 5 drivers the list gets a fixed 390dp height and scrolls, and with 5 or
        // fewer it wraps its content.
        if (dataList.size > 5) {
            var layoutParams = contentView.findViewById<RecyclerView>(R.id.recycleview).layoutParams
            layoutParams.height = BaseUtil.dip2Px(mContext, 390f)
            contentView.findViewById<RecyclerView>(R.id.recycleview).layoutParams = layoutParams
        }
        contentView.findViewById<ImageView>(R.id.iv_close).setOnClickListener(this)
        contentView.findViewById<TextView>(R.id.tv_default).setOnClickListener(this)
        contentView.findViewById<TextView>(R.id.tv_confirm).setOnClickListener(this)

        // Checking the default clears the driver choice. Unchecking it directly is undone while no
        // driver is chosen, which makes the listener run again with isChecked true.
        contentView.findViewById<AppCompatCheckBox>(R.id.cb_default)
            .setOnCheckedChangeListener { buttonView, isChecked ->
                if (isChecked) {
                    currPos = -1
                    mAdapter.notifyDataSetChanged()
                } else {
                    // the default box stays checked while no driver is selected
                    contentView.findViewById<AppCompatCheckBox>(R.id.cb_default).isChecked = (currPos == -1)
                }
            }
    }


    fun show(parent: View) {
        showAtLocation(parent, Gravity.BOTTOM, 0, 0)
    }


    override fun showAtLocation(parent: View, gravity: Int, x: Int, y: Int) {
        // The window is dimmed and the keyboard hidden before the popup appears.
        UIUtils.lightOff(mContext as Activity)
        KeyBoardUtils.hideKeyBoard(parent, mContext)
        super.showAtLocation(parent, gravity, x, y)
    }

    override fun dismiss() {
        super.dismiss()
        UIUtils.lightOn(mContext as Activity)

    }

    /**
     * Index into dataList of the chosen driver, or -1 when none is chosen.
     */
    internal var currPos = -1
    override fun onClick(view: View) {
        when (view.id) {
            com.evrotec.lovebuildingmaterials.R.id.iv_close -> {
                dismiss()
            }

            com.aliyun.svideo.base.R.id.tv_confirm -> {
                // Reports -1 when the default option is chosen, then closes the popup.
                mListener?.selectOk(currPos)
                dismiss()
            }
            // Tapping the label toggles cb_default, which runs its change listener just as a
            // direct tap would.
            com.evrotec.lovebuildingmaterials.R.id.tv_default -> contentView.findViewById<AppCompatCheckBox>(R.id.cb_default).isChecked = !contentView.findViewById<AppCompatCheckBox>(R.id.cb_default).isChecked
            else -> {
            }
        }

    }

    /**
     * pos is currPos at the time of confirming.
     */
    interface OnClickListener {
        fun selectOk(pos: Int)
    }
}
