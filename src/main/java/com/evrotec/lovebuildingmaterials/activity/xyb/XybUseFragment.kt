/*
 * Shows one page-by-page list of loan records for a single status filter, read from the "type"
 * argument. lazyLoad starts a refresh. The refresh listener resets currPage to 1, and getListData
 * then posts a request for that page with 20 rows. HttpResults returns an XybUseListData through
 * the handler, and handleMessage either replaces or appends useList, updates the adapter's
 * load-more state and swaps between the list and the empty view. currPage is shared by the request
 * side and the handler, so each outcome must leave it pointing at the last page really loaded. An
 * XYB_UPLOAD_SUCCESS event reloads the list from page 1.
 */
package com.evrotec.lovebuildingmaterials.activity.xyb

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.Html
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.evrotec.lovebuildingmaterials.R
import com.evrotec.lovebuildingmaterials.base.LazyloadFragment
import com.evrotec.lovebuildingmaterials.data.LoanBean
import com.evrotec.lovebuildingmaterials.data.XybUseListData
import com.evrotec.lovebuildingmaterials.defindview.AjcHeader
import com.evrotec.lovebuildingmaterials.http.Config
import com.evrotec.lovebuildingmaterials.http.HttpResults
import com.evrotec.lovebuildingmaterials.http.Params
import com.evrotec.lovebuildingmaterials.utils.StringUtils
import com.evrotec.lovebuildingmaterials.utils.ToastUtils

import kotlinx.android.synthetic.main.activity_comm_list.*

import org.simple.eventbus.Subscriber

class XybUseFragment:LazyloadFragment() {

    override fun setContentView(): Int  = R.layout.activity_comm_list

    /**
     * Sent as the "status" request parameter; it stays empty when the fragment has no "type"
     * argument.
     */
    private var useType = ""
    /**
     * Page number of the request in flight or last loaded, starting at 1; handleMessage reads it
     * to choose between replacing and appending.
     */
    private var currPage = 1

    /**
     * Backing list handed to the adapter, so changes to it show after a notify call; click
     * handlers index into it by adapter position.
     */
    private val useList: ArrayList<LoanBean> = ArrayList()
    private lateinit var mAdapter: BaseQuickAdapter<LoanBean, BaseViewHolder>

    override fun initView() {
        useType = arguments?.getString("type","") ?: ""

        view_title.visibility = View.GONE
        tv_nodata_desc.text = "没有查询到相关数据哦～"

        sw_refresh?.setRefreshHeader(AjcHeader(context))
        // A pull to refresh always goes back to page 1, so the handler clears and replaces the
        // list instead of appending.
        sw_refresh?.setOnRefreshListener {
            currPage = 1
            getListData(false)
        }

        mAdapter = object :BaseQuickAdapter<LoanBean, BaseViewHolder>(R.layout.item_xyb_use, useList){

            override fun convert(helper: BaseViewHolder, item: LoanBean) {
                // Status text is built as HTML so that rpmnt_status "1" and "3" each wrap
                // status_name in its own font colour, while any other value stays plain.
                var sb = StringBuffer("状态：")
                when(item.rpmnt_status){
                    "1" ->{
                        sb.append("<font color='#0077ff'>").append(item.status_name).append("</font>")
                    }
                    "3" ->{
                        sb.append("<font color='#e53f42'>").append(item.status_name).append("</font>")
                    }
                    else ->{
                        sb.append(item.status_name)
                    }
                }
                helper
                    .setText(R.id.tv_order_number, "交易编号："+item.ximu_loan_no)
                    .setText(R.id.tv_money, "¥ "+StringUtils.formatMoney(item.apply_amount))
                    .setText(R.id.tv_end_date, "还款截至日期："+item.due_date)
                    .setGone(R.id.tv_add, false)
                    .setText(R.id.tv_status, Html.fromHtml(sb.toString()))
                    .setGone(R.id.tv_reback, item.status == "L3" || item.status == "L5")
                    .addOnClickListener(R.id.tv_reback)
            }
        }

        recycleview.layoutManager = LinearLayoutManager(context)
        recycleview.adapter = mAdapter

        mAdapter.setOnItemChildClickListener { adapter, view, position ->
            if (view.id == R.id.tv_reback){
                // Opens XybLoanListActivity with the tapped record passed as the "bean" extra.
                startActivity(Intent(activity,XybLoanListActivity::class.java).putExtra("bean", useList[position]))
            }
        }

        mAdapter.setOnLoadMoreListener({
            // The page is bumped before the request; if the request fails, the handler steps it
            // back so the next load-more asks for the same page again.
            currPage++
            getListData(false)
        },recycleview)
    }

    override fun lazyLoad() {
        sw_refresh.autoRefresh()
    }

    private fun getListData(isShowDialog: Boolean) {
        val params = Params()
        params.put("fclt_type", "2")
        params.put("status", useType)
        // For example, a second load-more after a first page sends page "3" with page_size "20".
        params.put("page",""+currPage)
        params.put("page_size", "20")
        val url = Config.getUrlPost("Ximucredit", "getLoanList")
        // 10109 (10110 for a later page) is the message code that handleMessage matches.
        HttpResults(activity, handler, isShowDialog, "加载数据中...").getData(url, HttpResults.HTTPPOST, XybUseListData(),params, if (currPage == 1) 10109 else 10110)
    }

    @Subscriber(tag = "XYB_UPLOAD_SUCCESS")
    fun changeStatus(cc:String){
        // Reloads only when the view exists and a first load has already happened, so an event
        // reaching an unopened tab does not start a request.
        if (isInitView && hasLoaded){
            lazyLoad()
        }
    }

    private var handler: Handler? = object : Handler() {

        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // A later page asked for before the list was reloaded belongs to the old list.
            if (msg.what == 10109 || msg.what == 10110 && currPage > 1) {
                msg.obj.apply {
                    var resp = msg.obj as XybUseListData
                    if (resp.isSuccess) {
                        if (currPage == 1){
                            sw_refresh?.finishRefresh()
                            useList.clear()
                            useList.addAll(resp.data.loan_list)
                            mAdapter.setNewData(useList)
                            // A first page with fewer than 20 rows, for example 7, means there is
                            // nothing more, so load-more is closed straight away.
                            if (resp.data.loan_list.size < 20){
                                mAdapter.loadMoreEnd()
                            }
                        }else{
                            // For a later page, exactly 20 rows keep load-more open; any shorter
                            // page ends it.
                            if (resp.data.loan_list.size < 20){
                                mAdapter.loadMoreEnd()
                            }else{
                                mAdapter.loadMoreComplete()
                            }
                            useList.addAll(resp.data.loan_list)
                        }
                        mAdapter.notifyDataSetChanged()
                    } else {
                        ToastUtils.getInstance().showToast(resp.msg)
                        if (currPage == 1)
                            sw_refresh?.finishRefresh()
                        else {
                            // Undoes the increment from the load-more listener so that currPage
                            // again names the last page loaded.
                            currPage--
                            mAdapter.loadMoreFail()
                        }
                    }

                    // Runs after both success and failure, so an empty list shows the no-data view
                    // and hides the refresh layout, and the other way round.
                    if (useList.size > 0){
                        view_no_data?.visibility = View.GONE
                        sw_refresh?.visibility = View.VISIBLE
                    }else{
                        view_no_data?.visibility = View.VISIBLE
                        sw_refresh?.visibility = View.GONE
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops pending messages so no response is handled after the fragment's views are gone.
        handler?.removeCallbacksAndMessages(null)
        handler = null
    }

    companion object {
        /**
         * Stores the status filter in the arguments, where initView reads it back as useType.
         */
        fun newInstance(type: String): XybUseFragment {

            val args = Bundle()
            args.putString("type",type)

            val fragment = XybUseFragment()
            fragment.arguments = args
            return fragment
        }
    }

}
