/*
 * Shows a bottom-anchored list of checkable rows built from the caller's list and reports when the
 * user confirms. Selection state is written straight onto the items in dataList, so the caller
 * reads each item's isChecked after the selectOk callback. TruckLable items toggle one by one,
 * while LableBean items act as a single choice. The init block sets up the window and builds the
 * view and adapter once. show and showAtLocation hide the keyboard and dim the activity, and
 * dismiss undoes the dimming.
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
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.evrotec.lovebuildingmaterials.R
import com.evrotec.lovebuildingmaterials.data.LableBean
import com.evrotec.lovebuildingmaterials.data.tss.TruckLable
import com.evrotec.lovebuildingmaterials.utils.BaseUtil
import com.evrotec.lovebuildingmaterials.utils.KeyBoardUtils
import com.evrotec.lovebuildingmaterials.utils.UIUtils

/**
 * mContext must be an Activity, because showAtLocation and dismiss cast it. dataList is not
 * copied: the adapter and the click handlers change its items in place.
 */
class MultipleBottomListPopupView<T>(
    private val mContext: Context,
    private val title: String,
    private val dataList: ArrayList<T>,
    private val mListener: OnClickListener?
) :
    PopupWindow(mContext), View.OnClickListener {
    /**
     * Assigned in initView, which the init block calls, so it is set before any click can happen.
     */
    private lateinit var mAdapter: BaseQuickAdapter<T, BaseViewHolder>

    /**
     * Supplies the same default title that initView uses when the title is empty.
     */
    constructor(
        mContext: Context,
        dataList: ArrayList<T>, mListener: OnClickListener?
    ) : this(mContext, "请选择", dataList, mListener)

    init {
        isFocusable = true
        isOutsideTouchable = true
        animationStyle = R.style.DialogAnimation
        setBackgroundDrawable(ColorDrawable(-0x50000000))
        initView()
    }

    private fun initView() {
        val inflater = LayoutInflater.from(mContext)
        contentView = inflater.inflate(R.layout.layout_bottom_view, null)
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT

        contentView.findViewById<TextView>(R.id.tv_cancle).text = "确定"

        contentView.findViewById<ImageView>(R.id.iv_close).setOnClickListener(this)
        contentView.findViewById<TextView>(R.id.tv_cancle).setOnClickListener(this)

        // An empty title falls back to the default text, so the header is never blank.
        contentView.findViewById<TextView>(R.id.tv_title).text = if (title.isEmpty()) "请选择" else title
        contentView.findViewById<RecyclerView>(R.id.recycleview).layoutManager = LinearLayoutManager(mContext)
        mAdapter = object :
            BaseQuickAdapter<T, BaseViewHolder>(R.layout.item_multiple_bottom_view, dataList) {
            override fun convert(helper: BaseViewHolder, item: T) {

                // Only TruckLable and LableBean rows are bound. Rows of any other type keep
                // whatever the recycled view last showed.
                when (item) {
                    is TruckLable -> {
                        helper.setText(R.id.tv_text, item.name)
                            .setChecked(R.id.cb_select, item.isChecked)
                            .addOnClickListener(R.id.cb_select)
                    }
                    is LableBean -> {
                        helper.setText(R.id.tv_text, item.`val`)
                            .setChecked(R.id.cb_select, item.isChecked)
                            .addOnClickListener(R.id.cb_select)
                    }
                }

            }
        }


        contentView.findViewById<RecyclerView>(R.id.recycleview).adapter = mAdapter

        // A row tap flips a TruckLable on its own. A LableBean tap instead checks the tapped entry
        // and unchecks every other one. The loop casts each element to LableBean, so a list with
        // mixed types would throw here.
        mAdapter.onItemClickListener =
            BaseQuickAdapter.OnItemClickListener { adapter, view, position ->
                val item = dataList.get(position)
                when (item) {
                    is TruckLable -> {
                        item.isChecked = !item.isChecked
                    }
                    is LableBean -> {
                        // single choice: only the clicked entry stays checked
                        dataList.forEachIndexed { index, o ->
                            (o as LableBean).isChecked = index == position
                        }
                    }
                }
                // All rows are redrawn because a single-choice change also unchecks rows other
                // than the one tapped.
                mAdapter.notifyDataSetChanged()
            }
        // The CheckBox has already toggled itself before this runs. The TruckLable branch copies
        // that state instead of flipping, so the item and the box stay in agreement.
        mAdapter.onItemChildClickListener =
            BaseQuickAdapter.OnItemChildClickListener { adapter, view, position ->
                if (view.id == R.id.cb_select) {
                    val item = dataList[position]
                    when (item) {
                        is TruckLable -> {
                            item.isChecked = (view as CheckBox).isChecked
                        }
                        is LableBean -> {
                            dataList.forEachIndexed { index, o ->
                                (o as LableBean).isChecked = index == position
                            }
                        }
                    }
                }
                // The redraw runs for any child click and restores every box to the state stored
                // on its item.
                mAdapter.notifyDataSetChanged()
            }
        // With more than 7 items the list gets a fixed 308dp height and scrolls. For example, 8
        // items give 308dp, and 7 items wrap their content.
        if (dataList.size > 7) {
            var layoutParams = contentView.findViewById<RecyclerView>(R.id.recycleview).layoutParams
            layoutParams.height = BaseUtil.dip2Px(mContext, 308f)
            contentView.findViewById<RecyclerView>(R.id.recycleview).layoutParams = layoutParams
        }
    }

    fun show(parent: View) {
        showAtLocation(parent, Gravity.BOTTOM, 0, 0)
    }

    override fun showAtLocation(parent: View, gravity: Int, x: Int, y: Int) {
        // The keyboard is hidden and the window dimmed before the popup appears.
        KeyBoardUtils.hideKeyBoard(parent, mContext)
        UIUtils.lightOff((mContext as Activity))
        super.showAtLocation(parent, gravity, x, y)
    }

    override fun dismiss() {
        super.dismiss()
        UIUtils.lightOn((mContext as Activity))

    }

    override fun onClick(view: View) {
        when (view.id) {
            com.evrotec.lovebuildingmaterials.R.id.iv_close -> {
                dismiss()
            }
            com.evrotec.lovebuildingmaterials.R.id.tv_cancle -> {
                // The listener fires before the popup closes. With no listener, confirming only
                // dismisses.
                mListener?.selectOk()
                dismiss()
            }
            else -> {
            }
        }
    }

    /**
     * Carries no data, because the choices live on the caller's list items.
     */
    interface OnClickListener {
        fun selectOk()
    }
}
