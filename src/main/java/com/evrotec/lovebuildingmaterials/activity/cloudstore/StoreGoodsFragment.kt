/*
 * Shows one store's goods in a two-column grid and loads them 20 per page from the
 * "Store"/"storeGoodsList" endpoint, filtered by the category and brand read from the host
 * activity. lazyLoad creates the handler, scrolls to the top and starts a refresh. The refresh
 * listener resets currPage to 1 and load-more increments it, and each then calls getListData.
 * handleMessage expects a FactoryGoodsData under code 10074 or 10075 and either replaces or
 * extends goodsList, which the adapter shares. A CLOUDSTORE_FILTER event repeats lazyLoad once the
 * fragment has loaded.
 */
package com.evrotec.lovebuildingmaterials.activity.cloudstore

import android.content.Intent
import android.graphics.Color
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
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.evrotec.lovebuildingmaterials.R
import com.evrotec.lovebuildingmaterials.activity.ProductDetailActivity
import com.evrotec.lovebuildingmaterials.activity.ProductDialogActivity
import com.evrotec.lovebuildingmaterials.base.LazyloadFragment
import com.evrotec.lovebuildingmaterials.data.FactoryGoodsData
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
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.simple.eventbus.Subscriber

/**
 * storeId is sent as store_id on every request, and the host activity must be a
 * CloudStoreHomeActivity because getListData casts it to read the filter.
 */
class StoreGoodsFragment(var storeId:String) : LazyloadFragment() {
    private var handler: Handler? = null
    /**
     * This is 1-based. Page 1 means a reload that replaces the list, and any higher page appends
     * to it.
     */
    private var currPage = 1
    private lateinit var mAdapter: BaseQuickAdapter<FactoryGoodsData.GoodsInfo, BaseViewHolder>
    /**
     * The adapter is built on this same list instance, so clearing or adding here changes what it
     * shows once notified, and click positions index straight into it.
     */
    private val goodsList= arrayListOf<FactoryGoodsData.GoodsInfo>()
    override fun setContentView(): Int {
        return R.layout.activity_comm_list
    }

    override fun initView() {
        requireView().findViewById<View>(R.id.view_title).visibility = View.GONE
        requireView().findViewById<SmartRefreshLayout>(R.id.sw_refresh).setRefreshHeader(AjcHeader(context))
        requireView().findViewById<SmartRefreshLayout>(R.id.sw_refresh)
            .setOnRefreshListener {
                // Resetting before the request makes it go out with code 10074, so its response
                // replaces the list instead of appending.
                currPage = 1
                getListData(false)
            }

        mAdapter = object :BaseQuickAdapter<FactoryGoodsData.GoodsInfo,BaseViewHolder>(R.layout.item_home_newgoods_big_view,goodsList){
            override fun convert(helper: BaseViewHolder, item: FactoryGoodsData.GoodsInfo) {
                // Clicks on the cart icon go to setOnItemChildClickListener, which opens
                // ProductDialogActivity for that item.
                helper.setGone(R.id.iv_shopcart,true)
                    .addOnClickListener(R.id.iv_shopcart)
                if(item.brand_name==null||item.brand_name.isEmpty()){
                    helper.setText(R.id.tv_goods_title, StringUtils.checkStr(item.goods_name))
                }else{
                    // brand name is shown as a red badge in front of the goods name
                    val builder =  SpannableStringBuilder()
                    builder.append(item.brand_name).append(StringUtils.checkStr(item.goods_name))
                    // The span covers only the brand prefix, characters 0 to brand_name.length;
                    // with brand "ABC" and name "Tile", only "ABC" of "ABCTile" gets the badge.
                    builder.setSpan(RoundBackgroundColorSpan(ContextCompat.getColor(requireActivity(),R.color.main_red), Color.WHITE),0,item.brand_name.length,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

                    helper.setText(R.id.tv_goods_title,builder)
                }

                ImageLoaderUtil.showTopRoundImg(item.goods_thumb,helper.getView(R.id.iv_logo),20)


                // Logged-out users see a login hint instead of prices, and the market price view
                // is hidden.
                if(!BaseUtil.isLogin()){
                    helper.setText(R.id.tv_price,"价格登录可见")
                        .setGone(R.id.tv_marketprice,false)
                }else{
                    helper.setText(R.id.tv_price,item.showPriceStr())
                        .setText(R.id.tv_marketprice, Html.fromHtml(item.marketPriceStr))
                        .setGone(R.id.tv_marketprice,!TextUtils.isEmpty(item.market_price))
                    // The strike-through is added only when a market price exists, matching the
                    // visibility set just above.
                    if(!TextUtils.isEmpty(item.market_price)){
                        UIUtils.addCenterLine(helper.getView(R.id.tv_marketprice) as TextView)
                    }
                }

            }

        }
        requireView().findViewById<RecyclerView>(R.id.recycleview).layoutManager =
            GridLayoutManager(requireActivity(), 2)
        requireView().findViewById<RecyclerView>(R.id.recycleview).adapter = mAdapter
        // currPage is incremented before the request, so the response arrives under code 10075 and
        // is appended.
        mAdapter.setOnLoadMoreListener({
            currPage++
            getListData(false)
        },requireView().findViewById(R.id.recycleview))
        // The position is used directly as an index into goodsList to pick the product's name and
        // id.
        mAdapter.setOnItemClickListener { adapter, view, position ->
            val intent = Intent(requireActivity(), ProductDetailActivity::class.java)
            intent.putExtra("productName", goodsList.get(position).goods_name)
            intent.putExtra("productId", goodsList.get(position).goods_id)
            startActivity(intent)
        }

        mAdapter.setOnItemChildClickListener { adapter, view, position ->
            val intent = Intent(this.activity, ProductDialogActivity::class.java)
            intent.putExtra("product_id", goodsList.get(position).goods_id)
            startActivity(intent)
        }
    }


    private fun initHandler() {
        handler = object : Handler() {
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                // 10074 (10075 for a later page) must match the message code passed to
                // results.getData in getListData, or responses are ignored.
                // A later page asked for before the list was reloaded belongs to the old list.
                if (msg.what == 10074 || msg.what == 10075 && currPage > 1) {
                    // Responses that arrive after the view is gone are dropped, since the steps
                    // below call requireView.
                    if (view == null) return
                    val goodsData = msg.obj as FactoryGoodsData
                    if (goodsData.isSuccess) {
                        // A first page clears the old items, stops the refresh animation and fills
                        // the list. Fewer than 20 items means there is no next page; for example,
                        // 12 items end load-more at once.
                        if (currPage == 1) {
                            goodsList.clear()
                            requireView().findViewById<SmartRefreshLayout>(R.id.sw_refresh)
                                .finishRefresh()
                            goodsList.addAll(goodsData.data.goods_list)
                            mAdapter.setNewData(goodsList)
                            if (goodsData.data.goods_list.size < 20) {
                                mAdapter.loadMoreEnd()
                            }
                        } else {
                            // For a later page, a full 20 items keeps load-more enabled and
                            // anything fewer ends it.
                            if (goodsData.data.goods_list.size < 20) {
                                mAdapter.loadMoreEnd()
                            } else {
                                mAdapter.loadMoreComplete()
                            }
                            goodsList.addAll(goodsData.data.goods_list)

                        }
                        mAdapter.notifyDataSetChanged()
                    } else {
                        ToastUtils.getInstance().showToast(goodsData.msg)
                        if (currPage == 1) {
                            requireView().findViewById<SmartRefreshLayout>(R.id.sw_refresh)
                                .finishRefresh()
                        } else {
                            // A failed later page stops load-more, and currPage keeps its
                            // incremented value.
                            mAdapter.loadMoreEnd(true)
                        }
                    }
                    // This check runs after both success and failure, so a failed first load also
                    // shows the empty message.
                    if (goodsList.isEmpty()) {
                        mAdapter.setEmptyView(getEmptyView("没有该分类数据哦"))
                    }
                }
            }
        }
    }

    override fun lazyLoad() {
        // The handler is created once, before autoRefresh fires the listener that issues requests,
        // and later calls reuse it.
        if (handler == null){
            initHandler()
        }
        // autoRefresh triggers the refresh listener, which reloads page 1 with the current filter.
        requireView().findViewById<RecyclerView>(R.id.recycleview).scrollToPosition(0)
        requireView().findViewById<SmartRefreshLayout>(R.id.sw_refresh).autoRefresh()

    }

    private fun getListData(isShowDialog: Boolean) {
        val postUrl= Config.getUrlPost("Store", "storeGoodsList")
        // Both callers pass false, so no progress dialog is shown.
        val results = HttpResults(getActivity(), handler, isShowDialog, "正在获取数据...")
        val params = Params()
        params.put("store_id",storeId)
        // filter[0] is sent as the category id and filter[1] as the brand id.
        val filter=(activity as CloudStoreHomeActivity).getFilter()
        params.put("cat_id",filter[0])
        params.put("brand_id",filter[1])
        params.put("page", currPage.toString())
        params.put("page_size", "20")
        // The message code is chosen from currPage, and handleMessage relies on it to tell a
        // reload from an appended page.
        results.getData(postUrl, HttpResults.HTTPPOST, FactoryGoodsData(), params,
            if (currPage == 1) 10074 else 10075)
    }

    @Subscriber(tag = "CLOUDSTORE_FILTER")
    fun freshData(str: Any) {
        // Filter events are ignored until LazyloadFragment reports the view is built and loaded,
        // so lazyLoad never runs against a missing view.
        if (isInitView && hasLoaded) {
            lazyLoad()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pending messages are removed so none reach handleMessage after destruction, and nulling
        // the handler means a later lazyLoad would build a new one.
        handler?.removeCallbacksAndMessages(null)
        handler=null
    }


}
