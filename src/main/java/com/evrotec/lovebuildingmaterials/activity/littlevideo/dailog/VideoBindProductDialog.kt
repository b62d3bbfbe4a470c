/*
 * Shows a bottom sheet listing the user's goods in expandable groups, so goods can be ticked and
 * their ids handed back to a caller. getDataList requests the groups through HttpResults. The
 * handler then fills dataList, links each group's goods as its sub-items, opens the first group
 * and reapplies the constructor's ids through keepStatus. Clicks on goods rows or checkboxes
 * change the goods flags and then checkGroup recomputes the owning group's flag, while a group
 * checkbox pushes its state down to all of its goods. Pressing complete gathers the ticked goods
 * ids and passes them to the listener.
 */
package com.evrotec.lovebuildingmaterials.activity.littlevideo.dailog

import android.app.Dialog
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.aliyun.svideo.common.utils.ToastUtils
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.evrotec.lovebuildingmaterials.R
import com.evrotec.lovebuildingmaterials.activity.littlevideo.ContanceVideo
import com.evrotec.lovebuildingmaterials.adapter.VideoBindGoodsAdapter
import com.evrotec.lovebuildingmaterials.data.BaseGoodsListInfo
import com.evrotec.lovebuildingmaterials.data.littlevideo.VideoGroupBean
import com.evrotec.lovebuildingmaterials.data.littlevideo.VideoGroupGoodsData
import com.evrotec.lovebuildingmaterials.http.Config
import com.evrotec.lovebuildingmaterials.http.HttpResults
import com.evrotec.lovebuildingmaterials.http.Params
import com.evrotec.lovebuildingmaterials.utils.UIUtils

class VideoBindProductDialog : BottomSheetDialogFragment{
    private lateinit var mAdapter: VideoBindGoodsAdapter
    /**
     * Goods ids to show as already ticked when the list loads; the complete button overwrites it
     * with the current selection.
     */
    private var ids = arrayOf<String>()
    private val dataList = mutableListOf<MultiItemEntity>()

    private var listener : ProductBindDialogListener? = null

    constructor():super()

    /**
     * The no-argument constructor leaves ids empty and listener null, so nothing starts ticked and
     * the complete button does nothing.
     */
    constructor(ids : Array<String>,listener: ProductBindDialogListener) : this(){
        this.ids = ids
        this.listener = listener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return BottomSheetDialog(context!!, R.style.TransparentBottomSheetStyle)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.video_bind_product_daolog,container,false)
        // Height is 70% of the screen, dividing first in integers: a 1920-pixel screen gives 1920
        // / 10 * 7 = 1344.
        view.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
            , UIUtils.getScreenHeight(activity) / 10 * 7)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        isCancelable = true
        requireView().findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            dismiss()
        }
        requireView().findViewById<TextView>(R.id.tv_complete).setOnClickListener {
            // Without a listener the tap is ignored and the sheet stays open.
            if(listener != null){
                // Rebuilt from scratch, so goods unticked since opening drop out; only rows of
                // item type 1 are read as groups, and their goods lists are scanned whether
                // expanded or not.
                ids = emptyArray()
                val allGroup = dataList.filter { it.itemType == 1 }
                allGroup.forEach {
                    val group = (it as VideoGroupBean)
                    group.subItems.forEach { goods ->
                        if (goods.is_checked){
                            ids += goods.goods_id
                        }
                    }
                }
                listener?.onCompleteClick(ids)
                dismiss()
            }
        }
        mAdapter = VideoBindGoodsAdapter(context, dataList)
        // Tapping a group row toggles its expansion; tapping a goods row flips its checked flag
        // and then refreshes the owning group's flag.
        mAdapter.setOnItemClickListener { adapter, view, position ->
            val itemType = dataList[position].itemType
            if(itemType == 1){
                if ((dataList[position] as VideoGroupBean).isExpanded) {
                    mAdapter.collapse(position, false)
                } else {
                    mAdapter.expand(position, false)
                }
            }else{
                val goods = (dataList[position] as BaseGoodsListInfo)
                goods.is_checked = !goods.is_checked
                mAdapter.notifyItemChanged(position)
                checkGroup(goods as MultiItemEntity)
            }
        }

        // Only the group checkbox and the goods checkbox are acted on; clicks on other child views
        // fall through with no effect.
        mAdapter.setOnItemChildClickListener { adapter, view, position ->
            val itemType = dataList[position].itemType
            if(itemType == 1){
                val group = (dataList[position] as VideoGroupBean)
                if(view.id == R.id.cb_group){
                    val checkBox = view as CheckBox
                    group.set_checked(checkBox.isChecked)
                    group.subItems.forEach {
                        it.is_checked = checkBox.isChecked
                    }
                    // Redraws the group row plus as many following rows as it has goods, e.g.
                    // position 3 with 4 goods redraws rows 3 to 7.
                    mAdapter.notifyItemRangeChanged(position,group.subItems.size + 1)
                }
            }else{
                val goods = (dataList[position] as BaseGoodsListInfo)
                if(view.id == R.id.cb_select){
                    val checkBox = view as CheckBox
                    goods.is_checked = checkBox.isChecked
                    mAdapter.notifyItemChanged(position)
                    checkGroup(goods as MultiItemEntity)
                }
            }
        }
        requireView().findViewById<RecyclerView>(R.id.recycleview).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.recycleview).adapter = mAdapter
        getDataList(true)
    }


    /**
     * 检测是否二级列表全为选中
     */
    private fun checkGroup(subItem : MultiItemEntity){
        // Finds the adapter position of the group that owns this goods row and reads dataList at
        // that same position.
        val parentPos = mAdapter.getParentPosition(subItem)
        val group = (dataList[parentPos] as VideoGroupBean)
        // The group counts as checked only if every goods is, and a group with no goods stays
        // checked; return@forEach only ends the current lambda call, so the loop continues but
        // checked cannot turn true again.
        var checked = true
        group.subItems.forEach {
            if(!it.is_checked){
                checked = false
                return@forEach
            }
        }
        group.set_checked(checked)
        mAdapter.notifyItemChanged(parentPos)
    }

    /**
     * 保持原有状态
     */
    private fun keepStatus(){
        // With no preselected ids the checked flags from the server response are left as they are.
        if (ids.isEmpty()){
            return
        }
        val allGroup = dataList.filter { it.itemType == 1 }
        allGroup.forEach {
            val group = (it as VideoGroupBean)
            var checked = true
            // Each goods is ticked exactly when its id is in ids, e.g. ids = [a] over goods a and
            // b ticks only a, so the group stays unticked.
            group.subItems.forEach { goods ->
                goods.is_checked = ids.contains(goods.goods_id)
                if (!goods.is_checked){
                    checked = false
                }
            }
            group.set_checked(checked)
        }
        mAdapter.notifyDataSetChanged()
    }

    private fun getDataList(isShowDialog:Boolean) {
        // request type 2, result delivered to the handler with what = 80033
        HttpResults(activity,handler,isShowDialog,"加载中...").getData(Config.getVideoUrlPost("video","userGoodsList"),
            2, VideoGroupGoodsData(), Params(), ContanceVideo.VIDEO_GOODS_LIST)
    }

    /**
     * Created with no looper, so messages run on the looper of the thread that constructed the
     * fragment; only the goods-list result is handled.
     */
    private var handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when(msg.what){
                ContanceVideo.VIDEO_GOODS_LIST -> {
                    val group = msg.obj as VideoGroupGoodsData
                    if (group.isSuccess){
                        dataList.clear()
                        // !! throws if the response has no data or no group list.
                        dataList.addAll(group.data?.group_list!!)
                        //赋值二级列表
                        dataList.forEach {
                            // Right after the refill every row is a group, so this cast holds; the
                            // goods become sub-items here so the adapter can expand them.
                            val entity = it as VideoGroupBean
                            entity.subItems = entity.goods_list
                        }
                        mAdapter.notifyDataSetChanged()
                        if (dataList.isNotEmpty()){
                            // Only the first group is opened initially.
                            mAdapter.expand(0)
                        }
                        //保持状态
                        keepStatus()
                    }else{
                        ToastUtils.showInCenter(activity, group.msg)
                    }
                    // Runs after both success and failure, so a failed load on an empty list also
                    // shows the placeholder.
                    if (dataList.isEmpty()) mAdapter.emptyView = getEmptyView("")
                }
            }
        }
    }

    /**
     * Builds the no-data placeholder with a fixed image and message.
     */
    protected fun getEmptyView(noText: String): View {
        val emptyView: View = layoutInflater.inflate(R.layout.view_nodata, null)
        val iv_no_data = emptyView.findViewById<ImageView>(R.id.iv_no_data)
        val tv_no_data = emptyView.findViewById<TextView>(R.id.tv_no_data)
        iv_no_data.setImageResource(R.mipmap.icon_map_nodata)
        tv_no_data.text = "没有上传商品哦"
        return emptyView
    }

    /**
     * Receives the ids of the ticked goods when complete is pressed; the array is empty if nothing
     * is ticked.
     */
    interface ProductBindDialogListener{
        fun onCompleteClick(ids : Array<String>)
    }
}
