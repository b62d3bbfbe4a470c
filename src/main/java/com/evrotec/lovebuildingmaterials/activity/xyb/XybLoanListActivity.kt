/*
 * Shows a selectable list of outstanding loans. It is either a single loan passed in the intent or
 * pages of 20 loans fetched from the server, with pull-to-refresh and load-more. getListData sends
 * page requests, and the handler receives the responses and replaces or extends useList, the same
 * list the adapter renders. Tapping a row or its checkbox flips that loan's isChecked flag, then
 * checkSelect syncs the select-all box and totalLoan recomputes the highlighted sum. Repaying
 * passes the checked loan numbers joined by "|" and the total to the upload screen, and an
 * upload-success event closes this screen.
 */
package com.evrotec.lovebuildingmaterials.activity.xyb

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.Html
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatCheckBox
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.evrotec.lovebuildingmaterials.R
import com.evrotec.lovebuildingmaterials.base.BaseActivity
import com.evrotec.lovebuildingmaterials.data.LoanBean
import com.evrotec.lovebuildingmaterials.data.XybUseListData
import com.evrotec.lovebuildingmaterials.defindview.AjcHeader
import com.evrotec.lovebuildingmaterials.http.Config
import com.evrotec.lovebuildingmaterials.http.HttpResults
import com.evrotec.lovebuildingmaterials.http.Params
import com.evrotec.lovebuildingmaterials.utils.StringUtils
import com.evrotec.lovebuildingmaterials.utils.ToastUtils
import com.scwang.smart.refresh.layout.SmartRefreshLayout

import org.simple.eventbus.Subscriber

class XybLoanListActivity : BaseActivity(), View.OnClickListener {

    /**
     * Backing list shared with the adapter; the handler clears and refills it in place, so row
     * positions from click callbacks index straight into it.
     */
    private var useList = mutableListOf<LoanBean>()
    private lateinit var mAdapter: BaseQuickAdapter<LoanBean, BaseViewHolder>
    /**
     * 1-based page number; page 1 makes the next response replace the list, any higher page makes
     * it append.
     */
    private var currPage = 1
    /**
     * Present only when the caller passes one loan under "bean"; then paging and refresh are
     * switched off and only this loan is listed.
     */
    private var onlyBean: LoanBean? = null
    /**
     * Sum of apply_amount over checked loans, rebuilt from zero by totalLoan and handed to the
     * upload screen as "amount".
     */
    private var totalLoan = 0.0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_xyb_reback_list)
        onlyBean = intent.getParcelableExtra("bean")
        initView()

    }

    fun initView() {
        findViewById<TextView>(R.id.tv_title).text = "待还款"
        findViewById<ImageView>(R.id.iv_left).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_nodata_desc).text = "没有查询到相关数据哦～"

        // Until something is checked the total reads as zero.
        var buff = StringBuffer()
        buff.append("合计：<font color='#e53f42'>").append("¥ ")
            .append(StringUtils.formatMoney(0.0)).append("</font>")
        findViewById<TextView>(R.id.tv_total_price).text = Html.fromHtml(buff.toString())
        mAdapter = object : BaseQuickAdapter<LoanBean, BaseViewHolder>(R.layout.item_xyb_use, useList){
            override fun convert(helper: BaseViewHolder, item: LoanBean) {
                helper
                    .setText(R.id.tv_order_number, "交易编号：${item.ximu_loan_no}")
                    .setText(R.id.tv_money,"¥ ${StringUtils.formatMoney(item.apply_amount)}")
                    .setText(R.id.tv_end_date,"还款截至日期：${item.due_date}")
                    .setGone(R.id.cb_select_item, true)
                    .setGone(R.id.tv_reback, false)
                    .setChecked(R.id.cb_select_item, item.isChecked)
                    .addOnClickListener(R.id.llt_content)
                    .addOnClickListener(R.id.cb_select_item)

                val stb = StringBuffer()
                stb.append("状态：")
                // Status code "1" is drawn blue and "3" red; any other code shows status_name
                // uncoloured.
                when(item.rpmnt_status){
                    "1" -> stb.append("<font color='#0077ff'>").append(item.status_name).append("</font>")
                    "3" -> stb.append("<font color='#e53f42'>").append(item.status_name).append("</font>")
                    else -> stb.append(item.status_name)
                }
                helper.setText(R.id.tv_status, Html.fromHtml(stb.toString()))
            }
        }

        findViewById<RecyclerView>(R.id.recycleview).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recycleview).adapter = mAdapter
        findViewById<RecyclerView>(R.id.recycleview).addOnItemTouchListener(object : OnItemChildClickListener() {
            override fun onSimpleItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                when(view?.id){
                    R.id.llt_content, R.id.cb_select_item -> {
                        // Row body and checkbox both toggle the same flag; the adapter renders
                        // useList, so the click position is a valid index into it.
                        useList[position].isChecked = !useList[position].isChecked
                        mAdapter.notifyItemChanged(position)

                        // Keep the select-all box and the total in step with the flag just
                        // flipped.
                        checkSelect()
                        totalLoan()
                    }
                }
            }

        })

        if(onlyBean == null){
            // List mode: autoRefresh fires the refresh listener below, which loads page 1 without
            // a blocking dialog.
            findViewById<SmartRefreshLayout>(R.id.sw_refresh).setRefreshHeader(AjcHeader(this))
            findViewById<SmartRefreshLayout>(R.id.sw_refresh).setOnRefreshListener {
                currPage = 1
                getListData(false)
            }
            findViewById<SmartRefreshLayout>(R.id.sw_refresh).autoRefresh()
            // Load-more bumps currPage before fetching, so the response arrives as a later page
            // and is appended.
            mAdapter.setOnLoadMoreListener({
                currPage += 1
                getListData(false)
            }, findViewById<RecyclerView>(R.id.recycleview))
        }else{
            // Single-loan mode: the list holds just this loan, every refresh and load-more gesture
            // is off, and select-all is enabled here because no server response will enable it.
            useList.add(onlyBean!!)

            findViewById<SmartRefreshLayout>(R.id.sw_refresh).isEnabled = false
            findViewById<SmartRefreshLayout>(R.id.sw_refresh).setEnableRefresh(false)
            findViewById<SmartRefreshLayout>(R.id.sw_refresh).setEnableLoadMore(false)
            findViewById<SmartRefreshLayout>(R.id.sw_refresh).setEnableLoadMoreWhenContentNotFull(false)
            findViewById<AppCompatCheckBox>(R.id.cb_select_all).isEnabled = true
            mAdapter.notifyDataSetChanged()
        }
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.iv_left -> { finish() }
            R.id.tv_back_now -> {
                // Joins the loan numbers of checked rows with "|", adding the separator only
                // before the second and later numbers; checked loans A and C give "A|C".
                var nostr = StringBuffer()
                for(bean in useList){
                    if(bean.isChecked){
                        if(nostr.isNotEmpty()){
                            nostr.append("|")
                        }
                        nostr.append(bean.ximu_loan_no)
                    }
                }
                startActivity(Intent(this, XybUploadPaperActivity::class.java).putExtra("nostr", nostr.toString())
                    .putExtra("amount", totalLoan))
            }
            R.id.cb_select_all -> {
                // Copies the select-all box's new state onto every loan, then recomputes the
                // total; selecting all with amounts "100" and "50" gives 150.0.
                for(bean in useList){
                    bean.isChecked = findViewById<AppCompatCheckBox>(R.id.cb_select_all).isChecked
                }
                mAdapter.notifyDataSetChanged()
                totalLoan()
            }
        }
    }

    /**
     * 检查是否全选
     */
    private fun checkSelect(){
        // Starts true and drops to false at the first unchecked loan; an empty list therefore
        // leaves the box checked.
        var isAll = true
        for(bean in useList){
            if(!bean.isChecked){
                isAll = false
                break
            }
        }
        findViewById<AppCompatCheckBox>(R.id.cb_select_all).isChecked = isAll
    }

    /**
     * 合计借款
     */
    private fun totalLoan(){
        // Reset first so repeated calls do not accumulate. Loans with a null or empty apply_amount
        // add nothing; checked amounts "100.5", "" and "20" sum to 120.5.
        totalLoan = 0.0
        for(bean in useList){
            if(bean.isChecked){
                if(!bean.apply_amount.isNullOrEmpty()){
                    totalLoan += bean.apply_amount.toDouble()
                }
            }
        }

        var buff = StringBuffer()
        buff.append("合计：<font color='#e53f42'>").append("¥ ")
            .append(StringUtils.formatMoney(totalLoan)).append("</font>")
        findViewById<TextView>(R.id.tv_total_price).text = Html.fromHtml(buff.toString())

        // The repay button is enabled only while the checked total is above zero.
        findViewById<TextView>(R.id.tv_back_now).isEnabled = totalLoan > 0
    }

    /**
     * 获取列表数据
     */
    private fun getListData(dialog: Boolean){
        var params = Params()
        // These filter values go with every page; the page size of 20 matches the below-20 check
        // the handler uses to detect the last page.
        params.put("fclt_type", "2")
        params.put("status", "L3")
        params.put("page", "$currPage")
        params.put("page_size", "20")

        // The response comes back to the handler with what = 10109 (10110 for a later page),
        // matching the case handled there.
        HttpResults(this, handler, dialog, "加载数据中...")
            .getData(Config.getUrlPost("Ximucredit", "getLoanList"), HttpResults.HTTPPOST, XybUseListData(), params, if (currPage == 1) 10109 else 10110)
    }

    private var handler: Handler? = object : Handler(){
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when(msg.what){
                /**
                 * 西咩贷-借款列表
                 */
                10109, 10110 -> {
                    // A later page asked for before the list was reloaded belongs to the old list.
                    if (msg.what == 10110 && currPage == 1) return
                    var data = msg.obj as XybUseListData
                    if(data.isSuccess){
                        // First page: stop the refresh spinner, enable select-all and replace the
                        // list contents.
                        if(currPage == 1){
                            findViewById<SmartRefreshLayout>(R.id.sw_refresh).finishRefresh()
                            /** 设置全选可点 */
                            findViewById<AppCompatCheckBox>(R.id.cb_select_all).isEnabled = true
                            useList.clear()
                            useList.addAll(data.data.loan_list)
                            mAdapter.setNewData(useList)
                            // Fewer than 20 rows means there are no further pages, so load-more is
                            // ended.
                            if(data.data.loan_list.size < 20){
                                mAdapter.loadMoreEnd()
                            }

                        }else{
                            // Later page: a full page of 20 keeps load-more open and a short one
                            // ends it; the rows are then appended.
                            if(data.data.loan_list.size < 20){
                                mAdapter.loadMoreEnd()
                            }else{
                                mAdapter.loadMoreComplete()
                            }
                            useList.addAll(data.data.loan_list)
                        }
                        mAdapter.notifyDataSetChanged()
                    }else{
                        // On failure, show the server message and stop whichever indicator was
                        // running, refresh for page 1 or load-more otherwise.
                        ToastUtils.getInstance().showToast(data.msg)
                        if(currPage == 1){
                            findViewById<SmartRefreshLayout>(R.id.sw_refresh).finishRefresh()
                        }else{
                            mAdapter.loadMoreEnd(true)
                        }
                    }

                    // After any response, success or not, swap to the empty-state view when no
                    // loans remain.
                    if(useList.size > 0){
                        findViewById<View>(R.id.view_no_data).visibility = View.GONE
                        findViewById<SmartRefreshLayout>(R.id.sw_refresh).visibility = View.VISIBLE
                    }else{
                        findViewById<View>(R.id.view_no_data).visibility = View.VISIBLE
                        findViewById<SmartRefreshLayout>(R.id.sw_refresh).visibility = View.GONE
                    }
                }
            }
        }
    }

    /**
     * 上传成功，关闭页面
     */
    @Subscriber(tag = "XYB_UPLOAD_SUCCESS")
    fun changeStatus(s :String){
        // Runs on the "XYB_UPLOAD_SUCCESS" event; the string payload is ignored and the screen
        // closes once the upload has succeeded.
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drop queued messages and the handler reference so that a pending response is not handled
        // after the activity is gone.
        handler?.removeCallbacksAndMessages(null)
        handler = null
    }
}
