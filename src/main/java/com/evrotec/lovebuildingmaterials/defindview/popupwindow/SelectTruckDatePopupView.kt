/*
 * Shows a bottom popup with three linked pickers for a truck date, hour and minute, all built from
 * mDateList. The first picker lists each entry's show_date. Changing it reloads the other two
 * pickers from that entry and resets them to their first item. Changing the hour only reloads the
 * minutes for the currently picked date. Confirm passes the three picker positions to the listener
 * and dismisses. The showAtLocation and dismiss overrides dim the activity and restore it.
 */
package com.evrotec.lovebuildingmaterials.defindview.popupwindow

import android.app.Activity
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import com.evrotec.lovebuildingmaterials.R
import com.evrotec.lovebuildingmaterials.data.tss.TruckDateBean
import com.evrotec.lovebuildingmaterials.defindview.PickerView
import com.evrotec.lovebuildingmaterials.utils.UIUtils

class SelectTruckDatePopupView(private val mContext: Context, private val mDateList: ArrayList<TruckDateBean>, private val mListener: SelectOnClickListener) : PopupWindow(mContext) {

    /**
     * Built in mDateList order, so an index in the first picker is also an index into mDateList.
     */
    private val oneList: ArrayList<String> = ArrayList()

    init {
        isFocusable = true //设置popupwindow底部导航栏可触摸，且页面不可触摸
        isOutsideTouchable = true
        animationStyle = R.style.DialogAnimation
        // Translucent dark background behind the picker content.
        setBackgroundDrawable(ColorDrawable(0xb0000000.toInt()))
        initView()
    }

    fun setSelect(year:String,month:String){
    }

    private fun initView() {
        this.contentView = LayoutInflater.from(mContext).inflate(R.layout.three_pickview_popup, null)
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT

        for (b in mDateList){
            // Any entry with a null show_date throws here, before anything is shown.
            oneList.add(b.show_date!!)
        }

        contentView.findViewById<PickerView>(R.id.pv_one).setData(oneList)
        // mDateList must not be empty: index 0 seeds the hour and minute pickers, so an empty list
        // throws.
        contentView.findViewById<PickerView>(R.id.pv_two).setData(mDateList[0].hourList!!)
        contentView.findViewById<PickerView>(R.id.pv_three).setData(mDateList[0].minuteList!!)

        contentView.findViewById<PickerView>(R.id.pv_one).setOnItemChangedListener { index ->
            contentView.findViewById<PickerView>(R.id.pv_two).setData(mDateList[index].hourList!!)
            contentView.findViewById<PickerView>(R.id.pv_three).setData(mDateList[index].minuteList!!)
            // Resetting to 0 keeps the positions inside the new, possibly shorter, lists.
            contentView.findViewById<PickerView>(R.id.pv_two).setPosition(0)
            contentView.findViewById<PickerView>(R.id.pv_three).setPosition(0)
        }

        contentView.findViewById<PickerView>(R.id.pv_two).setOnItemChangedListener {
            // Minutes come from the entry picked in the first picker and do not depend on the
            // hour, so changing the hour just reloads the same list and jumps back to its first
            // minute.
            contentView.findViewById<PickerView>(R.id.pv_three).setData(mDateList[contentView.findViewById<PickerView>(R.id.pv_one).position].minuteList!!)
            contentView.findViewById<PickerView>(R.id.pv_three).setPosition(0)
        }

        contentView.findViewById<TextView>(R.id.tv_cancel).setOnClickListener { dismiss() }
        contentView.findViewById<TextView>(R.id.tv_comfirm).setOnClickListener {
            // The listener gets indices, not values; the caller resolves them as
            // mDateList[dayPos].hourList[hoursPos] and mDateList[dayPos].minuteList[minPos].
            mListener.selectIds(contentView.findViewById<PickerView>(R.id.pv_one).position,contentView.findViewById<PickerView>(R.id.pv_two).position,contentView.findViewById<PickerView>(R.id.pv_three).position)

            dismiss()
        }
    }

    fun showBottom(parent: View) {
        val parentLoc = IntArray(2)
        parent.getLocationOnScreen(parentLoc)
        // Stretches the popup from the parent's bottom edge to the screen bottom, for example 1920
        // - 200 - 100 = 1620 for a parent whose top is at y 200 and whose height is 100.
        height = UIUtils.getScreenHeight(mContext) - parentLoc[1] - parent.height
        showAsDropDown(parent)
    }

    fun show(parent: View) {
        showAtLocation(parent, Gravity.BOTTOM, 0, 0)
    }

    override fun showAtLocation(parent: View, gravity: Int, x: Int, y: Int) {
        // The context must be an Activity, or this cast throws before the popup shows.
        UIUtils.lightOff(mContext as Activity)
        super.showAtLocation(parent, gravity, x, y)
    }


    override fun dismiss() {
        super.dismiss()
        // Cancel, confirm and outside touches all reach this override, so brightness is restored
        // however the popup closes.
        UIUtils.lightOn(mContext as Activity)
    }

    interface SelectOnClickListener {
        fun selectIds(dayPos: Int, hoursPos: Int, minPos: Int)
    }

}
