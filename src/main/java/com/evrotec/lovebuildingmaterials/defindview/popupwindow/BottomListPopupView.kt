/*
 * Popup at the bottom of a parent view that lists dataList in a RecyclerView and returns the
 * tapped row's index through callBack. The content is inflated once, during construction.
 * showAtLocation, which show also goes through, hides the keyboard and dims the Activity before
 * showing, and dismiss restores the light. mContext must therefore be an Activity.
 */
package com.evrotec.lovebuildingmaterials.defindview.popupwindow

import android.app.Activity
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.evrotec.lovebuildingmaterials.R
import com.evrotec.lovebuildingmaterials.utils.BaseUtil
import com.evrotec.lovebuildingmaterials.utils.KeyBoardUtils
import com.evrotec.lovebuildingmaterials.utils.UIUtils

/**
 * Bottom popup listing dataList (each row shows the item's toString()). Tapping a row reports its
 * index to callBack and closes the popup.
 */
class BottomListPopupView<T>(
    private val mContext: Context,
    private val title: String,
    private val dataList: List<T>,
    private val callBack: OnClickListener
) : PopupWindow(mContext), View.OnClickListener {

    /**
     * Uses the default title when the caller gives none.
     */
    constructor(mContext: Context, dataList: List<T>, callBack: OnClickListener) : this(mContext, "请选择", dataList, callBack)

    init {
        // Focusable plus outside touchable lets a tap outside the popup close it.
        isFocusable = true
        isOutsideTouchable = true
        animationStyle = R.style.DialogAnimation
        setBackgroundDrawable(ColorDrawable(-0x50000000))
        initView()
    }

    private fun initView() {
        contentView = LayoutInflater.from(mContext).inflate(R.layout.layout_bottom_view, null)
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT

        contentView.findViewById<ImageView>(R.id.iv_close).setOnClickListener(this)
        contentView.findViewById<TextView>(R.id.tv_cancle).setOnClickListener(this)
        // An empty title also falls back to the default.
        contentView.findViewById<TextView>(R.id.tv_title).text = if (title.isEmpty()) "请选择" else title

        val recyclerView = contentView.findViewById<RecyclerView>(R.id.recycleview)
        recyclerView.layoutManager = LinearLayoutManager(mContext)
        val adapter = object : BaseQuickAdapter<T, BaseViewHolder>(R.layout.item_popup_list_text, dataList) {
            override fun convert(helper: BaseViewHolder, item: T) {
                helper.setText(R.id.tv_popup_item_text, item.toString())
            }
        }
        recyclerView.adapter = adapter
        // The index is reported before the popup closes.
        adapter.onItemClickListener = BaseQuickAdapter.OnItemClickListener { _, _, position ->
            callBack.selectItem(position)
            dismiss()
        }
        // Long lists are capped at 308dp and scroll.
        if (dataList.size > 7) {
            // Up to 7 rows keep the height set in the layout.
            val layoutParams = recyclerView.layoutParams
            layoutParams.height = BaseUtil.dip2Px(mContext, 308f)
            recyclerView.layoutParams = layoutParams
        }
    }

    fun show(parent: View) {
        showAtLocation(parent, Gravity.BOTTOM, 0, 0)
    }

    override fun showAtLocation(parent: View, gravity: Int, x: Int, y: Int) {
        // Hides the soft keyboard so it doesn't cover the list.
        KeyBoardUtils.hideKeyBoard(parent, mContext)
        // mContext must be an Activity: the window behind is dimmed while the popup shows.
        UIUtils.lightOff(mContext as Activity)
        super.showAtLocation(parent, gravity, x, y)
    }

    override fun dismiss() {
        super.dismiss()
        // The light is restored after each dismiss, whether it comes from a row tap, a close
        // button or a tap outside.
        UIUtils.lightOn(mContext as Activity)
    }

    override fun onClick(view: View) {
        when (view.id) {
            // Both the close icon and the cancel text close the popup without reporting a row.
            R.id.iv_close, R.id.tv_cancle -> dismiss()
        }
    }

    fun interface OnClickListener {
        fun selectItem(pos: Int)
    }
}
