/*
 * Shows a store's brands (suppliers) in a pull-to-refresh, paged RecyclerView, and each row
 * carries a strip of up to three preview tiles. lazyLoad creates the Handler on first use, scrolls
 * to the top and starts an auto refresh, whose listener resets currPage to 1 and calls
 * getListData; scrolling to the end increments currPage instead. Server responses return through
 * the Handler, which replaces brandList on page 1 or appends to it otherwise, and sets the
 * adapter's load-more state. brandList is shared by the adapter, the tile click handlers and the
 * Handler, and a CLOUDSTORE_FILTER event reloads from page 1.
 */
package com.evrotec.lovebuildingmaterials.activity.cloudstore

import android.content.Intent
import android.os.Handler
import android.os.Message
import android.view.View

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.android.flexbox.FlexboxLayout
import com.evrotec.lovebuildingmaterials.R
import com.evrotec.lovebuildingmaterials.activity.ProductDetailActivity
import com.evrotec.lovebuildingmaterials.activity.PublicWebActivity
import com.evrotec.lovebuildingmaterials.activity.littlevideo.VideoPlayListActivity
import com.evrotec.lovebuildingmaterials.base.LazyloadFragment
import com.evrotec.lovebuildingmaterials.data.CloudBrandListData
import com.evrotec.lovebuildingmaterials.data.FactoryGoodsData
import com.evrotec.lovebuildingmaterials.data.SupplierBean
import com.evrotec.lovebuildingmaterials.defindview.AjcHeader
import com.evrotec.lovebuildingmaterials.http.Config
import com.evrotec.lovebuildingmaterials.http.HttpResults
import com.evrotec.lovebuildingmaterials.http.Params
import com.evrotec.lovebuildingmaterials.utils.BaseUtil
import com.evrotec.lovebuildingmaterials.utils.ImageLoaderUtil
import com.evrotec.lovebuildingmaterials.utils.ToastUtils
import com.scwang.smart.refresh.layout.SmartRefreshLayout

import org.simple.eventbus.Subscriber

/**
 * 门店首页 — 品牌tab
 */
class StoreBrandFragment(var storeId: String) : LazyloadFragment() {

    /**
     * Backing list handed to the adapter; the Handler mutates it in place, and click handlers
     * index it by row position at click time.
     */
    private val brandList = ArrayList<SupplierBean>()

    override fun setContentView(): Int = R.layout.activity_comm_list

    private lateinit var mAdapter: BaseQuickAdapter<SupplierBean, BaseViewHolder>

    private var handler: Handler? = null
    /**
     * 1-based page number. The Handler reads it to decide between replacing and appending, so it
     * must be set before getListData sends the request.
     */
    private var currPage = 1

    override fun initView() {

        view!!.findViewById<View>(R.id.view_title).visibility = View.GONE
        view!!.findViewById<SmartRefreshLayout>(R.id.sw_refresh).setRefreshHeader(AjcHeader(context))
        view!!.findViewById<SmartRefreshLayout>(R.id.sw_refresh).setOnRefreshListener {
            // Resetting before the request makes the Handler treat the response as a full
            // replacement.
            currPage = 1
            getListData(false)
        }
        mAdapter = object : BaseQuickAdapter<SupplierBean, BaseViewHolder>(
            R.layout.item_store_brand,
            brandList
        ) {
            // Fills text and logo, registers four child click targets, then builds the tile strip:
            // at most one media tile first, then goods until the strip holds three tiles.
            override fun convert(helper: BaseViewHolder, item: SupplierBean) {
                helper.setText(R.id.tv_item_title, item.supplier_name)
                    .setText(R.id.tv_item_desc, item.company_introduce)
                    .addOnClickListener(R.id.tv_brand_go)
                    .addOnClickListener(R.id.tv_item_title)
                    .addOnClickListener(R.id.tv_item_desc)
                    .addOnClickListener(R.id.iv_icon)

                ImageLoaderUtil.showCircleImg(
                    activity,
                    item.supplier_logo_url,
                    helper.getView(R.id.iv_icon)
                )

                val gvImgList = helper.getView<FlexboxLayout>(R.id.llt_goods)
                // Rows are recycled, so old tiles are removed first; otherwise tiles from a
                // previously bound supplier would pile up.
                gvImgList.removeAllViews()

                // A video list takes precedence over VR, and the VR cover is only considered when
                // there is no video list. If the first video has a null video_info, no media tile
                // is added and goods may fill all three slots.
                if (item.play_video_list != null && item.play_video_list.isNotEmpty()) {
                    item.play_video_list[0].video_info?.let {
                        // 添加视频
                        gvImgList.addView(
                            addSubView(
                                null,
                                helper.layoutPosition,
                                it.cover_img,
                                true
                            )
                        )
                    }
                } else {
                    if (item.supplier_vr_cover_url.isNotEmpty()) {
                        // 添加VR
                        gvImgList.addView(
                            addSubView(
                                null,
                                helper.layoutPosition,
                                item.supplier_vr_cover_url,
                                false
                            )
                        )
                    }
                }

                for (info in item.goods_list) {
                    // Example: with a video tile childCount starts at 1, so two goods are added;
                    // with no media tile, three goods. Later goods are iterated but skipped.
                    if (gvImgList.childCount < 3) {
                        // 添加产品
                        gvImgList.addView(addSubView(info, helper.layoutPosition))
                    }
                }

            }
        }

        view!!.findViewById<RecyclerView>(R.id.recycleview).layoutManager = LinearLayoutManager(requireActivity())
        view!!.findViewById<RecyclerView>(R.id.recycleview).adapter = mAdapter
        mAdapter.setOnLoadMoreListener({
            // A page number above 1 tells the Handler to append the response.
            currPage++
            getListData(false)
        }, view!!.findViewById<RecyclerView>(R.id.recycleview))

        // Any of the four registered child views opens CloudBrandActivity with that row's
        // supplier_id.
        mAdapter.setOnItemChildClickListener { _, _, position ->
            val intent = Intent(activity, CloudBrandActivity::class.java)
            intent.putExtra("brandId", brandList[position].supplier_id)
            startActivity(intent)
        }
    }

    /**
     * Builds one tile. A null bean gives a media tile drawn from url, where isVideo picks video or
     * VR. Otherwise it builds a goods tile from bean. brandPos is the layout position at bind
     * time, and the click handlers look it up in brandList only when tapped.
     */
    internal fun addSubView(
        bean: FactoryGoodsData.GoodsInfo? = null,
        brandPos: Int,
        url: String = "",
        isVideo: Boolean = false
    ): View {
        val itemView = layoutInflater.inflate(R.layout.item_store_brand_goods, null)
        if (bean == null) {
            // 显示视频/VR
            ImageLoaderUtil.showRoundImg(
                url,
                itemView.findViewById<AppCompatImageView>(R.id.iv_goods_img),
                20
            )
            // Media tiles have no name or price; the overlay icon marks video versus 360 VR.
            itemView.findViewById<AppCompatTextView>(R.id.tv_goods_name).text = ""
            itemView.findViewById<AppCompatTextView>(R.id.tv_goods_price).text = ""
            itemView.findViewById<AppCompatImageView>(R.id.iv_video_cover).visibility = View.VISIBLE
            itemView.findViewById<AppCompatImageView>(R.id.iv_video_cover)
                .setImageResource(
                    if (isVideo) {
                        R.mipmap.icon_video_img
                    } else {
                        R.mipmap.icon_video_360
                    }
                )
            itemView.setOnClickListener {
                if (isVideo) {
                    val intent = Intent(activity, VideoPlayListActivity::class.java)
                    // The whole play_video_list is passed, although the strip showed only the
                    // first video's cover.
                    intent.putParcelableArrayListExtra(
                        "videoList",
                        brandList[brandPos].play_video_list
                    )
                    intent.putExtra("only_one", true)
                    startActivity(intent)
                } else {
                    // 进入vr
                    startActivity(
                        Intent(context, PublicWebActivity::class.java)
                            .putExtra("isshowclose", false)
                            .putExtra("title", brandList[brandPos].supplier_name)
                            .putExtra("url", brandList[brandPos].supplier_vr_link_url)
                    )
                }
            }
        } else {
            itemView.findViewById<AppCompatImageView>(R.id.iv_video_cover).visibility = View.GONE
            ImageLoaderUtil.showRoundImg(
                bean.goods_thumb,
                itemView.findViewById<AppCompatImageView>(R.id.iv_goods_img),
                10
            )
            itemView.findViewById<AppCompatTextView>(R.id.tv_goods_name).text = bean.goods_name
            // Logged-out users see a login prompt instead of a price.
            if (!BaseUtil.isLogin()) {
                itemView.findViewById<AppCompatTextView>(R.id.tv_goods_price).text =
                    "价格登录可见"
            } else {
                itemView.findViewById<AppCompatTextView>(R.id.tv_goods_price).text = bean.showPriceStrNextLine(1)
            }
            itemView.setOnClickListener {
                val intent = Intent(activity, ProductDetailActivity::class.java)
                intent.putExtra("productName", bean.goods_name)
                intent.putExtra("productId", bean.goods_id)
                startActivity(intent)
            }
        }
        return itemView
    }

    private fun initHandler() {
        // Created lazily from lazyLoad, so it exists before the first getListData passes it to
        // HttpResults.
        handler = object : Handler() {
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                when (msg.what) {

                    // 品牌列表请求结果
                    10136, 10137 -> {
                        // 10136 (10137 for a later page) is the request code passed in getListData,
                        // so this message always carries a CloudBrandListData.
                        // A later page asked for before the list was reloaded belongs to the old list.
                        if (msg.what == 10137 && currPage == 1) return
                        // Responses can arrive after the fragment's view is gone; every branch
                        // below needs the view or the adapter's attached list.
                        if (view == null) return
                        val bean = msg.obj as CloudBrandListData
                        if (bean.isSuccess) {
                            // Page 1 replaces the list and stops the refresh spinner. Fewer than
                            // 20 items (the page_size sent) means there is no further page, e.g.
                            // 13 suppliers ends load-more at once.
                            if (currPage == 1) {
                                // 刷新
                                brandList.clear()
                                view!!.findViewById<SmartRefreshLayout>(R.id.sw_refresh).finishRefresh()
                                bean.data?.supplier_list?.let {
                                    brandList.addAll(it)
                                    mAdapter.setNewData(brandList)
                                    // 是否全部加载完成
                                    if (it.size < 20) {
                                        mAdapter.loadMoreEnd()
                                    }
                                }
                            } else {
                                // 下一页数据
                                bean.data?.supplier_list?.let {
                                    // 完成
                                    if (it.size < 20) {
                                        mAdapter.loadMoreEnd()
                                    } else {
                                        // 还有数据
                                        mAdapter.loadMoreComplete()
                                    }
                                    brandList.addAll(it)
                                }
                            }
                            // Runs for both page branches, so appended items are drawn as well.
                            mAdapter.notifyDataSetChanged()
                        } else {
                            // On failure the server message is shown; page 1 only stops the
                            // spinner, while a later page ends load-more with true passed.
                            ToastUtils.getInstance().showToast(bean.msg)
                            if (currPage == 1) {
                                view!!.findViewById<SmartRefreshLayout>(R.id.sw_refresh).finishRefresh()
                            } else {
                                mAdapter.loadMoreEnd(true)
                            }
                        }
                        // Checked after success and failure alike, so an empty first page or a
                        // failed refresh of an empty list shows the empty view.
                        if (brandList.isEmpty()) {
                            mAdapter.emptyView = getEmptyView("没有该分类数据哦")
                        }
                    }
                }
            }
        }
    }

    // 懒加载
    override fun lazyLoad() {
        // The Handler is created once and reused by later reloads, such as those from filter
        // events.
        if (handler == null) {
            initHandler()
        }
        view!!.findViewById<RecyclerView>(R.id.recycleview).scrollToPosition(0)
        // The auto refresh fires the refresh listener, which sets currPage to 1 and requests data.
        view!!.findViewById<SmartRefreshLayout>(R.id.sw_refresh).autoRefresh()
    }

    private fun getListData(isShowDialog: Boolean) {
        val url = Config.getUrlPost(
            "Store",
            "storeSupplierList"
        )
        val httpResults = HttpResults(
            activity, handler, isShowDialog,
            "正在获取数据..."
        )
        val map = Params()
        map.put("store_id", storeId)
        // The cast requires the fragment to be hosted by CloudStoreHomeActivity. Index 0 of the
        // filter is sent as the category and index 1 as the brand.
        val cloudFilterArr = (activity as CloudStoreHomeActivity).getFilter()
        map.put("cat_id", cloudFilterArr[0])
        map.put("brand_id", cloudFilterArr[1])
        map.put("page", currPage.toString())
        map.put("page_size", "20")
        // 10136 and 10137 must match the case in handleMessage, or the response is dropped.
        httpResults.getData(
            url,
            HttpResults.HTTPPOST,
            CloudBrandListData(),
            map,
            if (currPage == 1) 10136 else 10137
        )
    }

    @Subscriber(tag = "CLOUDSTORE_FILTER")
    fun freshData(str: Any) {
        // The event payload is ignored. Reloads only happen once the view exists and the first
        // lazy load has run, so a filter change before that causes no request.
        if (isInitView && hasLoaded) {
            lazyLoad()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        handler?.run {
            // Pending messages are dropped and the Handler cleared, so no response is handled
            // after destruction.
            removeCallbacksAndMessages(null)
        }
        handler = null
    }
}
