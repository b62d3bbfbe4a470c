/*
 * Shows one status tab of the user's truck orders as a paged list with pull-to-refresh and
 * load-more. Both gestures set currPage and call getListData, which posts the request through
 * HttpResults. The response comes back as a message to the handler, which fills the shared mList
 * and updates the adapter. A bus event tagged TSS_ORDER_CHANGE reloads the first page, and
 * onDestroy drops any pending messages.
 */
package com.evrotec.lovebuildingmaterials.tss

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.evrotec.lovebuildingmaterials.R
import com.evrotec.lovebuildingmaterials.base.LazyloadFragment
import com.evrotec.lovebuildingmaterials.data.tss.TruckOrderBean
import com.evrotec.lovebuildingmaterials.data.tss.TruckOrderListData
import com.evrotec.lovebuildingmaterials.defindview.AjcHeader
import com.evrotec.lovebuildingmaterials.http.Config
import com.evrotec.lovebuildingmaterials.http.HttpResults
import com.evrotec.lovebuildingmaterials.http.Params
import com.evrotec.lovebuildingmaterials.utils.ToastUtils
import com.evrotec.lovebuildingmaterials.utils.UIUtils
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.simple.eventbus.Subscriber

class FragmentTssOrderList : LazyloadFragment() {
    /**
     * Status filter read from the "type" argument in initView and sent as the "status" parameter;
     * it is 0 when no argument was set.
     */
    private var type = 0
    /**
     * One-based page index; refresh resets it to 1, load-more raises it before the request, and a
     * failed load-more lowers it again.
     */
    private var currPage = 1
    /**
     * A page with fewer than 20 orders is taken as the last one, which stops further load-more
     * calls.
     */
    private val PAGE_SIZE = 20
    private lateinit var mAdapter: BaseQuickAdapter<TruckOrderBean, BaseViewHolder>
    /**
     * The adapter was built on this same list, and item clicks index into it, so it must stay in
     * step with the adapter's data.
     */
    private val mList = ArrayList<TruckOrderBean>()
    /**
     * Created without a Looper argument, so it uses the looper of the thread that constructs the
     * fragment.
     */
    private var handler: Handler? = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // 10121 (10122 for a later page) must match the message code passed to getData in
            // getListData, or responses are never handled here.
            // A later page asked for before the list was reloaded belongs to the old list.
            if (msg.what == 10121 || msg.what == 10122 && currPage > 1) {// 判断发送的消息
                // Responses can arrive after the fragment's view is gone; they are dropped then.
                if (view == null) return
                val data = msg.obj as TruckOrderListData//拿到获取的信息去更新UI等
                if (data.isSuccess) {
                    // First page replaces the whole list. For example, 12 orders means 12 rows,
                    // and load-more is ended because 12 < 20.
                    if (currPage == 1) {//首页ok
                        view!!.findViewById<SmartRefreshLayout>(R.id.sw_refresh)?.finishRefresh()
                        mList.clear()
                        mList.addAll(data.data?.order_list!!)
                        mAdapter.setNewData(mList)
                        if (data.data?.order_list!!.size < PAGE_SIZE) {
                            mAdapter.loadMoreEnd()
                        }
                    } else {
                        // A later page of exactly 20 orders keeps load-more open, so the next
                        // scroll asks for currPage + 1; a page of 7 ends it.
                        if (data.data?.order_list!!.size < PAGE_SIZE) {
                            mAdapter.loadMoreEnd()
                        } else {
                            mAdapter.loadMoreComplete()
                        }
                        data.data?.order_list?.let { mList.addAll(it) }
                    }
                    mAdapter.notifyDataSetChanged()
                } else {
                    ToastUtils.getInstance().showToast(data.msg)
                    if (currPage == 1) {//首页ok
                        view!!.findViewById<SmartRefreshLayout>(R.id.sw_refresh)?.finishRefresh()
                    } else {//加载更多未成功
                        // Undoes the increment from the load-more listener. If page 3 fails,
                        // currPage goes back to 2, and the retry asks for page 3 again.
                        currPage -= 1
                        mAdapter.loadMoreFail()
                    }
                }
                // Runs after both success and failure, so a failed first load on an empty list
                // still shows the empty layout.
                if (mList.isEmpty())
                    mAdapter.setEmptyView(R.layout.rv_empty_view, view!!.findViewById<RecyclerView>(R.id.recycleview))
            }
        }
    }

    /**
     * rv列表
     * isShowDialog 是否显示加载圈
     */
    private fun getListData(isShowDialog: Boolean) {
        val params = Params()
        params.put("status", type.toString())
        params.put("page", currPage.toString())
        params.put("page_size", PAGE_SIZE.toString())
        val urlPost = Config.getUrlPost("TruckOrder", "userOrderList")
        // The message code depends on currPage at send time, so the handler can tell first-page
        // replies from later-page replies.
        HttpResults(activity, handler, isShowDialog, "加载数据中...").getData(urlPost, HttpResults.HTTPPOST, TruckOrderListData(), params, if (currPage == 1) 10121 else 10122)//获取数据接口
    }

    companion object {
        /**
         * The type travels in the arguments Bundle, so initView can read it back.
         */
        fun newInstance(type: Int): FragmentTssOrderList {
            val list = FragmentTssOrderList()
            val bundle = Bundle()
            bundle.putInt("type", type)
            list.arguments = bundle
            return list
        }
    }

    override fun setContentView(): Int {
        return R.layout.activity_comm_list
    }

    override fun initView() {
        type = arguments?.getInt("type", 0) ?: 0
        // The shared list layout has a title bar that this fragment hides.
        view!!.findViewById<View>(R.id.view_title).visibility = View.GONE
        //设置下拉刷新与上滑加载
        view!!.findViewById<SmartRefreshLayout>(R.id.sw_refresh).setRefreshHeader(AjcHeader(context))
        view!!.findViewById<SmartRefreshLayout>(R.id.sw_refresh).setOnRefreshListener {
            currPage = 1
            getListData(false)
        }
        mAdapter = object : BaseQuickAdapter<TruckOrderBean, BaseViewHolder>(R.layout.item_truck_order, mList) {
            override fun convert(helper: BaseViewHolder, item: TruckOrderBean) {
                helper.setText(R.id.tv_status, item.status_txt)
                    .setText(R.id.tv_time, item.add_date)
                    .setText(R.id.tv_address_start, item.begin_address)
                    .setText(R.id.tv_address_end, item.end_address)
                    .setGone(R.id.iv_more, item.destn_num > 1)
                // The status text colour follows item.status: 1 is main_red, 2 is color_green, and
                // any other value is color_3.
                helper.setTextColor(
                    R.id.tv_status, UIUtils.getColor(
                        when (item.status) {
                            1 -> R.color.main_red
                            2 -> R.color.color_green
                            else -> R.color.color_3
                        }
                    )
                )
            }
        }
        view!!.findViewById<RecyclerView>(R.id.recycleview).layoutManager = LinearLayoutManager(context)
        view!!.findViewById<RecyclerView>(R.id.recycleview).adapter = mAdapter
        mAdapter.setOnItemClickListener { _, _, position ->//点击item
            startActivity(Intent(activity, TssOrderDetailActivity::class.java).putExtra("id", mList[position].order_id))
        }
        mAdapter.setOnLoadMoreListener({//rv下拉加载
            currPage += 1
            getListData(false)
        }, view!!.findViewById<RecyclerView>(R.id.recycleview))
    }

    override fun lazyLoad() {
        // autoRefresh runs the refresh listener set in initView, which resets currPage to 1 and
        // loads the first page.
        view!!.findViewById<SmartRefreshLayout>(R.id.sw_refresh).autoRefresh()
    }

    @Subscriber(tag = "TSS_ORDER_CHANGE")
    fun changeStatus(s: String) {// 订单列表变化,刷新数据
        // Reloads only after the view exists and a first load has happened; before that, lazyLoad
        // will load fresh data anyway.
        if (isInitView && hasLoaded)
            lazyLoad()
    }

    override fun onDestroy() {
        super.onDestroy()
        if (handler != null) {
            // Removes queued response messages so none are handled after the fragment is
            // destroyed.
            handler?.removeCallbacksAndMessages(null)
            handler = null
        }
    }
}
