/*
 * Shows a bottom sheet of report reasons read as JSON from SharedPreferences under
 * "SP_VIDEO_REPORT_DATA" and lets the user pick exactly one. currPos is the single selection
 * shared by both click handlers and the adapter's convert. Every change triggers a full rebind, so
 * only the row at currPos shows as checked. Confirming with a selection passes that reason's id to
 * the listener and dismisses. With no selection it only shows a toast.
 */
package com.evrotec.lovebuildingmaterials.activity.littlevideo.dailog

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager

import com.aliyun.common.utils.ToastUtil
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.evrotec.lovebuildingmaterials.R
import com.evrotec.lovebuildingmaterials.data.littlevideo.VideoReportBean
import com.evrotec.lovebuildingmaterials.utils.BaseUtil
import com.evrotec.lovebuildingmaterials.utils.SharedPreferencesUtil

import kotlinx.android.synthetic.main.video_bottom_view.view.*

// The defaults give the no-argument constructor that the system recreates a fragment with.
class VideoReportDialog(private val listener: ReportDialogListener? = null) : DialogFragment() {
    private lateinit var mAdapter: BaseQuickAdapter<VideoReportBean, BaseViewHolder>
    private var dataList: ArrayList<VideoReportBean> = arrayListOf()
    // -1 means nothing is selected; the confirm button refuses to proceed while it is negative.
    var currPos = -1
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Replaces the plain dialog with a BottomSheetDialog so the content slides up from the
        // bottom with the transparent style.
        return BottomSheetDialog(requireContext(), R.style.TransparentBottomSheetStyle)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.video_bottom_view, container, false).apply {
            // Forces the root to full width; the height wraps the list and buttons.
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        isCancelable = true
        val text=SharedPreferencesUtil.getData(context,"SP_VIDEO_REPORT_DATA","").toString()
        // Gson can return null here, so the next line checks for null before copying anything into
        // dataList.
        val list=Gson().fromJson<List<VideoReportBean>>(text,object : TypeToken<List<VideoReportBean>>() {}.type)
        if(list!=null&&list.isNotEmpty())dataList.addAll(list)
        mAdapter =
            object : BaseQuickAdapter<VideoReportBean, BaseViewHolder>(
                R.layout.item_multiple_bottom_view,
                dataList
            ) {
                override fun convert(helper: BaseViewHolder, item: VideoReportBean) {
                    // The checked state is derived on every bind from currPos rather than stored
                    // per item.
                    helper.setText(R.id.tv_text, item.content)
                        .setChecked(R.id.cb_select, helper.layoutPosition == currPos)
                        .addOnClickListener(R.id.cb_select)
                }
            }
        requireView().recycleview.layoutManager = LinearLayoutManager(context)
        requireView().recycleview.adapter = mAdapter
        mAdapter.setOnItemClickListener { adapter, view, position ->
            currPos = position
            // Rebinding all rows is what unchecks the previously selected row.
            mAdapter.notifyDataSetChanged()
        }
        // Clicks that land on the checkbox itself are routed here through addOnClickListener in
        // convert, and this handler updates the selection the same way as a row click.
        mAdapter.setOnItemChildClickListener { adapter, view, position ->
            if (view.id == R.id.cb_select) {
                currPos = position
                mAdapter.notifyDataSetChanged()
            }
        }
        // Caps the list height only when there are more than seven reasons, so the list scrolls.
        // For example, 8 reasons give a fixed 308 dp list, while 7 wrap their content.
        if (dataList.size > 7) {
            val params = requireView().recycleview.layoutParams
            params.height = BaseUtil.dip2Px(context, 308f)
            requireView().recycleview.layoutParams = params
        }
        requireView().iv_close.setOnClickListener {
            dismiss()
        }
        requireView().tv_ok.setOnClickListener {
            // Stops an empty report from reaching the listener.
            if(currPos<0){
                ToastUtil.showToast(context, "请选择举报原因")
                return@setOnClickListener
            }
            // The listener receives the id of the bean at the selected position, not its display
            // text.
            listener?.onOKClick(dataList.get(currPos).id)
            dismiss()
        }
    }

    interface ReportDialogListener {
        fun onOKClick(idStr: String)
    }
}
