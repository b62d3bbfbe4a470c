/*
 * Shows one supplier's brand page, made up of a header with name, company and introduction, a
 * horizontal strip of video, VR and image covers, and a two-column paged grid of its goods. On
 * start it reads brandId from the intent, wires both adapters, then sends two POST requests whose
 * replies come back to one shared Handler, told apart by message code. The brand reply fills
 * brandBean and rebuilds the strip. A goods reply either replaces goodsList (page 1) or appends to
 * it, and drives the adapter's load-more state. Pull-to-refresh resets currPage to 1 and repeats
 * both requests.
 */
package com.evrotec.lovebuildingmaterials.activity.cloudstore

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.Html
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.evrotec.lovebuildingmaterials.R
import com.evrotec.lovebuildingmaterials.activity.ProductDetailActivity
import com.evrotec.lovebuildingmaterials.activity.ProductDialogActivity
import com.evrotec.lovebuildingmaterials.activity.PublicWebActivity
import com.evrotec.lovebuildingmaterials.activity.littlevideo.VideoPlayListActivity
import com.evrotec.lovebuildingmaterials.base.BaseActivity
import com.evrotec.lovebuildingmaterials.data.FactoryGoodsData
import com.evrotec.lovebuildingmaterials.data.SupplierBean
import com.evrotec.lovebuildingmaterials.data.cloudstore.CloudBrandData
import com.evrotec.lovebuildingmaterials.defindview.AjcHeader
import com.evrotec.lovebuildingmaterials.http.Config
import com.evrotec.lovebuildingmaterials.http.HttpResults
import com.evrotec.lovebuildingmaterials.http.Params
import com.evrotec.lovebuildingmaterials.utils.BaseUtil
import com.evrotec.lovebuildingmaterials.utils.ImageLoaderUtil
import com.evrotec.lovebuildingmaterials.utils.RoundBackgroundColorSpan
import com.evrotec.lovebuildingmaterials.utils.StringUtils
import com.evrotec.lovebuildingmaterials.utils.ToastUtils
import com.evrotec.lovebuildingmaterials.utils.UIUtils
import com.evrotec.lovebuildingmaterials.view.ShowImageDialog
import kotlinx.android.synthetic.main.activity_cloudbrand.*

/**
 * 品牌入驻
 */
class CloudBrandActivity : BaseActivity(), View.OnClickListener {
    /**
     * 品牌数据
     */
    private var brandBean: SupplierBean? = null

    //商品和图片Adapter
    private lateinit var mAdapter: BaseQuickAdapter<FactoryGoodsData.GoodsInfo, BaseViewHolder>
    private lateinit var mImgAdapter: BaseQuickAdapter<BrandImg, BaseViewHolder>
    // Kept in step with mImgs: both are cleared and filled in the same order in showBrandInfo, so
    // a strip position also indexes the matching URL in mImgs for the preview dialog.
    private val mImgList =
        ArrayList<BrandImg>() //图片和VR 列表 使用时，添加VR 则不添加视频; 添加视频则不添加VR;即 视频和VR只有一个。
    private val mImgs = ArrayList<String>() //图片列表

    //图片预览
    private var showImageDialog: ShowImageDialog? = null

    //商品分页
    private var currPage = 1

    //品牌产品列表
    private val goodsList = ArrayList<FactoryGoodsData.GoodsInfo>()

    //品牌id
    private var brandId = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cloudbrand)
        initView()
    }

    /**
     * 初始化数据
     */
    private fun initView() {
        // A missing extra becomes an empty string, and the activity closes before any listener or
        // request is set up.
        brandId = intent.getStringExtra("brandId") ?: ""
        if (brandId.isEmpty()) {
            ToastUtils.getInstance().showCenterToast("品牌ID为空")
            finish()
            return
        }
        iv_left.setOnClickListener(this)
        //品牌信息 下拉刷新
        sw_refresh.setRefreshHeader(AjcHeader(this))
        // Resetting currPage first makes getListData send code 10074, so the reply replaces the
        // list instead of appending; neither request shows a loading dialog here.
        sw_refresh.setOnRefreshListener {
            currPage = 1
            getBrandData(false) //主要信息
            getListData(false) //商品信息
        }
        mImgAdapter = object : BaseQuickAdapter<BrandImg, BaseViewHolder>(
            R.layout.item_brand_img,
            mImgList
        ) {
            override fun convert(helper: BaseViewHolder, item: BrandImg) {
                // With this adapter library, a true flag makes the tag visible, so only video (1)
                // and VR (2) entries carry an overlay icon.
                helper.setGone(R.id.tv_tag, item.type > 0)
                ImageLoaderUtil.showRoundImg(item.url, helper.getView(R.id.iv_brand_img), 20)
                when (item.type) {
                    1 -> {
                        helper.setImageResource(
                            R.id.tv_tag,
                            R.mipmap.icon_video_img
                        )
                    }
                    2 -> {
                        helper.setImageResource(
                            R.id.tv_tag,
                            R.mipmap.icon_video_360
                        )
                    }
                }
            }
        }
        //图片、视频、VR 列表
        recycleview_img.run {
            layoutManager = LinearLayoutManager(this@CloudBrandActivity).apply {
                orientation = LinearLayoutManager.HORIZONTAL
            }
            adapter = mImgAdapter
        }
        mImgAdapter.run {
            // Video entries open the brand's whole play_video_list and do nothing if it is null;
            // VR entries open a web page with the VR link; everything else opens the image
            // preview.
            setOnItemClickListener { _, _, position ->
                when (mImgList[position].type) {
                    1 -> {
                        brandBean?.let {
                            val list = it.play_video_list
                            if (list != null) {
                                val intent = Intent(
                                    this@CloudBrandActivity,
                                    VideoPlayListActivity::class.java
                                )
                                intent.putParcelableArrayListExtra("videoList", list)
                                intent.putExtra("first_loadmore", false)
                                intent.putExtra("only_one", true)//不需要加载更多
                                startActivity(intent)
                            }
                        }

                    }
                    2 -> {
                        startActivity(
                            Intent(
                                this@CloudBrandActivity,
                                PublicWebActivity::class.java
                            ).putExtra("isshowclose", false)
                                .putExtra("title", brandBean?.supplier_name ?: "")
                                .putExtra("url", brandBean?.supplier_vr_link_url ?: "")
                        )
                    }
                    else -> {
                        // The position is passed unchanged because mImgs holds the same entries as
                        // mImgList, video or VR cover included.
                        showImgView(position)
                    }
                }

            }
        }
        //产品列表
        mAdapter = object : BaseQuickAdapter<FactoryGoodsData.GoodsInfo, BaseViewHolder>(
            R.layout.item_home_newgoods_big_view,
            goodsList
        ) {
            override fun convert(helper: BaseViewHolder, item: FactoryGoodsData.GoodsInfo) {
                // Shows the cart icon and registers it for child clicks, which
                // setOnItemChildClickListener below handles.
                helper.setGone(R.id.iv_shopcart, true).addOnClickListener(R.id.iv_shopcart)
                if (item.brand_name.isNullOrEmpty()) {
                    helper.setText(R.id.tv_goods_title, StringUtils.checkStr(item.goods_name))
                } else {

                    val builder = SpannableStringBuilder()
                    builder.append(item.brand_name)
                        .append(StringUtils.checkStr(item.goods_name))
                    // Marks only the brand-name prefix with a badge span; for brand "ABC" and
                    // goods "Tile" the text is "ABCTile" and the span covers 0 to 3.
                    builder.setSpan(
                        RoundBackgroundColorSpan(
                            ContextCompat.getColor(
                                this@CloudBrandActivity,
                                R.color.main_red
                            ), Color.WHITE
                        ),
                        0,
                        item.brand_name!!.length,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    helper.setText(R.id.tv_goods_title, builder)
                }

                ImageLoaderUtil.showTopRoundImg(
                    item.goods_thumb,
                    helper.getView(R.id.iv_goods_thumb),
                    20
                )
                // Logged-out users see a placeholder instead of any price, and the market price
                // view is hidden.
                if (!BaseUtil.isLogin()) {
                    helper.setText(R.id.tv_price, "价格登录可见").setGone(R.id.tv_marketprice, false)
                } else {
                    helper.setText(R.id.tv_price, item.showPriceStr())
                        .setText(R.id.tv_marketprice, Html.fromHtml(item.marketPriceStr))
                        .setGone(R.id.tv_marketprice, !TextUtils.isEmpty(item.market_price))
                    if (!TextUtils.isEmpty(item.market_price))
                        UIUtils.addCenterLine(helper.getView<View>(R.id.tv_marketprice) as TextView)
                }

            }

        }

        recycleview_goods.run {
            layoutManager = GridLayoutManager(this@CloudBrandActivity, 2)
            adapter = mAdapter
        }
        mAdapter.run {
            // The page number goes up before the request, so a page after the first is sent with
            // code 10075 and appended on reply.
            setOnLoadMoreListener({
                currPage++
                getListData(false)
            }, findViewById<RecyclerView>(R.id.recycleview_goods))
            setOnItemClickListener { _, _, position ->
                val intent = Intent(this@CloudBrandActivity, ProductDetailActivity::class.java)
                intent.putExtra("productName", goodsList[position].goods_name)
                intent.putExtra("productId", goodsList[position].goods_id)
                startActivity(intent)
            }
            // The only child view registered is the cart icon, so this opens the product dialog
            // for that row's goods_id.
            setOnItemChildClickListener { adapter, view, position ->
                val intent =
                    Intent(this@CloudBrandActivity, ProductDialogActivity::class.java)
                intent.putExtra("product_id", goodsList[position].goods_id)
                startActivity(intent)
            }
        }
        // Only the first brand request shows a loading dialog; the goods request runs alongside it
        // without one.
        getBrandData(true)
        getListData(false)
    }

    /**
     * 显示品牌信息
     */
    private fun showBrandInfo() {
        brandBean?.let {
            tv_title.text = it.supplier_name
            tv_brand_name.text = it.company_name
            tv_brand_des.text = it.company_introduce
            mImgList.clear()
            mImgs.clear()
            val videoList = it.play_video_list
            // A video cover takes precedence over the VR cover, so at most one entry of type 1 or
            // 2 leads the strip. With one video and three images the strip has four entries, with
            // the images at positions 1 to 3.
            if (!videoList.isNullOrEmpty()) {
                val videoInfo = videoList[0].video_info
                mImgList.add(BrandImg(videoInfo?.cover_img ?: "", 1))
                mImgs.add(videoInfo?.cover_img ?: "")
            } else {
                if (it.supplier_vr_cover_url.isNotEmpty()) {
                    mImgList.add(BrandImg(it.supplier_vr_cover_url, 2))
                    mImgs.add(it.supplier_vr_cover_url)
                }
            }
            it.supplier_images.forEach {
                mImgList.add(BrandImg(it, 0))
                mImgs.add(it)
            }
            mImgAdapter.notifyDataSetChanged()
            // The strip is hidden when the brand has no video, no VR cover and no images.
            if (mImgList.isEmpty()) {
                recycleview_img.visibility = View.GONE
            } else
                recycleview_img.visibility = View.VISIBLE
        }
    }

    /**
     * 展示图片
     */
    private fun showImgView(position: Int) {
        if (mImgList.isNotEmpty()) {
            showImageDialog = ShowImageDialog(this, position, mImgs).apply {
                show()
            }
        }
    }

    // Created with the no-argument Handler constructor during field setup, it uses the looper of
    // the thread building the activity. Each request passes it to HttpResults, and replies arrive
    // as messages whose obj is the parsed result.
    private var handler: Handler? = object : Handler() {
        override fun handleMessage(msg: Message) { //处理消息响应
            super.handleMessage(msg)
            when (msg.what) {
                // These codes and 10137 must match the codes passed to results.getData in
                // getListData and getBrandData.
                10074, 10075 -> { //品牌产品列表
                    // A later page asked for before the list was reloaded belongs to the old list.
                    if (msg.what == 10075 && currPage == 1) return
                    val result: FactoryGoodsData = msg.obj as FactoryGoodsData
                    if (result.isSuccess) {
                        // Page 1 replaces the list and ends the refresh animation. Fewer than 20
                        // items, the page_size sent in getListData, means there is no further
                        // page.
                        if (currPage == 1) {
                            goodsList.clear()
                            sw_refresh.finishRefresh()
                            goodsList.addAll(result.data.goods_list)
                            mAdapter.setNewData(goodsList)
                            if (result.data.goods_list.size < 20)
                                mAdapter.loadMoreEnd()
                        } else {
                            // For later pages the load-more state is set before appending: a short
                            // page ends loading, a full one allows another request.
                            if (result.data.goods_list.size < 20)
                                mAdapter.loadMoreEnd()
                            else mAdapter.loadMoreComplete()
                            goodsList.addAll(result.data.goods_list)
                        }
                        mAdapter.notifyDataSetChanged()
                    } else {
                        ToastUtils.getInstance().showToast(result.msg)
                        // On failure only the active indicator is stopped: the refresh header for
                        // page 1, or load-more for later pages, which is ended.
                        if (currPage == 1) {
                            sw_refresh.finishRefresh()
                        } else {
                            mAdapter.loadMoreEnd(true)
                        }
                    }
                    // Reached after both success and failure, so an empty list shows the
                    // placeholder either way.
                    if (goodsList.isEmpty()) {
                        mAdapter.emptyView = getEmptyView("没有该分类数据哦")
                    }
                }
                10137 -> {//品牌信息
                    val result: CloudBrandData = msg.obj as CloudBrandData
                    if (result.isSuccess) {
                        // supplier_info may be null, and then showBrandInfo changes nothing
                        // because it runs only inside brandBean?.let.
                        brandBean = result.data?.supplier_info
                        showBrandInfo()
                    } else {
                        ToastUtils.getInstance().showToast(result.msg)
                    }
                }
                else -> {
                }
            }
        }
    }

    // The back arrow is the only view registered with this listener.
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_left -> {
                onBackPressed()
            }
        }
    }


    /**
     *品牌信息
     */
    private fun getBrandData(isShowDialog: Boolean) {
        val url = Config.getUrlPost("supplier", "supplierInfo")
        val results = HttpResults(this, handler, isShowDialog, "正在加载中...")
        val params = Params()
        params.put("supplier_id", brandId)
        // Code 10137 routes the reply to the brand branch of handler.
        results.getData(url, HttpResults.HTTPPOST, CloudBrandData(), params, 10137)
    }


    /**
     * 品牌产品列表
     */
    private fun getListData(isShowDialog: Boolean) {
        val url = Config.getUrlPost("Supplier", "supplierGoodsList")
        val results = HttpResults(this, handler, isShowDialog, "正在获取数据...")
        val params = Params()
        params.put("supplier_id", brandId)
        params.put("page", "$currPage")
        params.put("page_size", "20")
        // The code depends on the page at send time, so the handler can drop a later-page reply
        // that arrives after a refresh has reset currPage to 1.
        results.getData(url, HttpResults.HTTPPOST, FactoryGoodsData(), params, if (currPage == 1) 10074 else 10075)
    }


    // Removes any messages already queued on the handler and drops this field's reference to it.
    override fun onDestroy() {
        super.onDestroy()
        handler?.let {
            it.removeCallbacksAndMessages(null)
            handler = null
        }
    }


    /**
     * 用来传递品牌视频和图片，用于展示
     */
    class BrandImg(var url: String, var type: Int = 0) //0 普通图片，1 视频，2，VR
}
