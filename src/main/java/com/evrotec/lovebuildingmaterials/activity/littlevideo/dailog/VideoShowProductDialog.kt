/*
 * A bottom sheet lists the goods bound to a video, using the list and listener given to the
 * constructor. The sheet takes 70% of the screen height, and its title shows how many goods there
 * are. A quick adapter binds each item's name, HTML price and image. Tapping an item passes its
 * goods_id to the listener only when that item is on sale. When the list is empty at view
 * creation, a placeholder view is shown instead.
 */
package com.evrotec.lovebuildingmaterials.activity.littlevideo.dailog

import android.app.Dialog
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.evrotec.lovebuildingmaterials.R
import com.evrotec.lovebuildingmaterials.data.BaseGoodsListInfo
import com.evrotec.lovebuildingmaterials.utils.ImageLoaderUtil
import com.evrotec.lovebuildingmaterials.utils.UIUtils

class VideoShowProductDialog : BottomSheetDialogFragment {
    /**
     * A sheet made with the no-argument constructor keeps this empty list, so it shows a count of
     * 0 and the placeholder.
     */
    private var dataList = ArrayList<BaseGoodsListInfo>()
    private var listener: ProductDialogListener? = null

    private lateinit var mAdapter: BaseQuickAdapter<BaseGoodsListInfo, BaseViewHolder>

    constructor() {
    }

    constructor(list: ArrayList<BaseGoodsListInfo>, listener: ProductDialogListener) {
        // The list is kept by reference, and the adapter below is built on this same object.
        this.dataList = list
        this.listener = listener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return BottomSheetDialog(context!!, R.style.TransparentBottomSheetStyle)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view: View = inflater.inflate(R.layout.video_product_daolog, container, false)
        // The division happens first in integers: a 1920 px screen gives 1920 / 10 = 192, times 7
        // = 1344 px.
        view.setLayoutParams(ViewGroup.LayoutParams(-1, UIUtils.getScreenHeight(activity) / 10 * 7))
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setCancelable(true)

        // The count comes from dataList.size when the view is created, so later changes to the
        // list don't update this title.
        requireView().findViewById<TextView>(R.id.tv_title).setText("共" + dataList.size + "件商品")

        requireView().findViewById<ImageView>(R.id.iv_close).setOnClickListener { v ->
            dismiss()
        }

        mAdapter = object : BaseQuickAdapter<BaseGoodsListInfo, BaseViewHolder>(R.layout.item_video_product, dataList) {
            protected override fun convert(helper: BaseViewHolder, item: BaseGoodsListInfo) {
                // The select checkbox is always hidden; the cart icon and price show only when
                // enable_sale is 1 and are left invisible otherwise.
                helper.setGone(R.id.cb_select, false).setVisible(R.id.iv_cart, item.enable_sale == 1).setVisible(R.id.tv_price_show, item.enable_sale == 1)
                // goodsPriceStr is parsed as HTML, so its markup styles the price text.
                helper.setText(R.id.tv_goods_title, item.goods_name).setText(R.id.tv_price_show, Html.fromHtml(item.goodsPriceStr))

                ImageLoaderUtil.showImg(item.goods_img, helper.getView<ImageView>(R.id.iv_product))
            }
        }

        requireView().findViewById<RecyclerView>(R.id.recycleview).setLayoutManager(LinearLayoutManager(context))
        // The layout manager is set first so the adapter attaches to a RecyclerView that can
        // already lay out rows.
        mAdapter.bindToRecyclerView(requireView().findViewById<RecyclerView>(R.id.recycleview))
        mAdapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // Only goods that are on sale can be opened
                if (dataList.get(position).enable_sale == 1) {
                    // The listener gets the item's goods_id rather than its position.
                    listener?.onItemClick(dataList.get(position).goods_id)
                }
            }
        })

        if (dataList.isEmpty()) {
            // This check runs only once, so an empty view is set only if the list was empty when
            // the view was built.
            mAdapter.setEmptyView(getEmptyView(""))
        }
    }

    protected fun getEmptyView(noText: String): View {
        // The view is inflated with no parent; the adapter attaches it as the empty view.
        val emptyView: View = layoutInflater.inflate(R.layout.view_nodata, null)
        (emptyView.findViewById<View>(R.id.iv_no_data) as ImageView).setImageResource(R.mipmap.icon_map_nodata)
        (emptyView.findViewById<View>(R.id.tv_status) as TextView).setText("没有绑定商品哦")
        return emptyView
    }

    interface ProductDialogListener {
        fun onItemClick(goods_id: String)
    }
}
