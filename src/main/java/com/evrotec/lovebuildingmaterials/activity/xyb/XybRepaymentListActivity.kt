/*
 * Shows a paged list of repayment records. Pull-to-refresh resets currPage to 1, and load-more
 * increments it; both then call getListData, which posts the request and routes the parsed result
 * to the handler under code 10114 for the first page or 10115 for later ones. The handler either
 * replaces or appends to repaymentList, which the adapter holds by reference, and then switches
 * between the list and the empty view. A page size of 20 is used both in the request and to detect
 * the last page. Tapping a row opens the detail screen with that record's voucher list.
 */
package com.evrotec.lovebuildingmaterials.activity.xyb

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.evrotec.lovebuildingmaterials.R
import com.evrotec.lovebuildingmaterials.base.BaseActivity
import com.evrotec.lovebuildingmaterials.data.XybRepaymentData
import com.evrotec.lovebuildingmaterials.defindview.AjcHeader
import com.evrotec.lovebuildingmaterials.http.Config
import com.evrotec.lovebuildingmaterials.http.HttpResults
import com.evrotec.lovebuildingmaterials.http.Params
import com.evrotec.lovebuildingmaterials.utils.StringUtils
import com.evrotec.lovebuildingmaterials.utils.ToastUtils
import com.evrotec.lovebuildingmaterials.utils.UIUtils
import com.scwang.smart.refresh.layout.SmartRefreshLayout

class XybRepaymentListActivity : BaseActivity(), View.OnClickListener {
    /**
     * Read in getListData to pick the page and message code, and read again in the handler to tell
     * a first page from a later one.
     */
    private var currPage = 1
    /**
     * The same instance is handed to the adapter, so the handler changes it in place and then
     * notifies the adapter.
     */
    private val repaymentList = ArrayList<XybRepaymentData.RepaymentBean>()
    private lateinit var mAdapter: BaseQuickAdapter<XybRepaymentData.RepaymentBean, BaseViewHolder>

    /**
     * Nullable so onDestroy can drop it after clearing its queue.
     */
    private var handler: Handler? = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                // response of the repayment list request
                10114, 10115 -> {
                    // 10114 (10115 for a later page) is the message code passed to HttpResults in
                    // getListData.
                    // A later page asked for before the list was reloaded belongs to the old list.
                    if (msg.what == 10115 && currPage == 1) return
                    // HttpResults was given a XybRepaymentData to fill, so the result arrives as
                    // that type in msg.obj.
                    val data = msg.obj as XybRepaymentData
                    val bSuccess = data.isSuccess
                    if (bSuccess) {
                        if (currPage == 1) {
                            findViewById<SmartRefreshLayout>(R.id.sw_refresh).finishRefresh()
                            repaymentList.clear()
                            repaymentList.addAll(data.data.repayment_list)
                            mAdapter.setNewData(repaymentList)
                            // Fewer than 20 rows means there is no next page. For example, 13 rows
                            // on page 1 ends load-more, so scrolling to the bottom sends no
                            // further request. Exactly 20 keeps load-more active.
                            if (data.data.repayment_list.size < 20) {
                                mAdapter.loadMoreEnd()
                            }
                        } else {
                            // A full page of 20 calls loadMoreComplete, which lets the next scroll
                            // to the bottom request another page. A short page ends paging.
                            if (data.data.repayment_list.size < 20) {
                                mAdapter.loadMoreEnd()
                            } else {
                                mAdapter.loadMoreComplete()
                            }
                            // Appended after the load-more state is set; the notifyDataSetChanged
                            // call below redraws the rows.
                            repaymentList.addAll(data.data.repayment_list)
                        }
                        mAdapter.notifyDataSetChanged()
                    } else {
                        ToastUtils.getInstance().showToast(data.msg)
                        // On failure, only the indicator that started the request is stopped: the
                        // refresh header for page 1, or the load-more footer otherwise.
                        if (currPage == 1) {
                            findViewById<SmartRefreshLayout>(R.id.sw_refresh).finishRefresh()
                        } else {
                            mAdapter.loadMoreEnd(true)
                        }
                    }
                    // Runs after success and failure alike, so an empty result or a failed first
                    // load shows the no-data view in place of the list.
                    if (repaymentList.size > 0) {
                        findViewById<View>(R.id.view_no_data).visibility = View.GONE
                        findViewById<SmartRefreshLayout>(R.id.sw_refresh).visibility = View.VISIBLE
                    } else {
                        findViewById<View>(R.id.view_no_data).visibility = View.VISIBLE
                        findViewById<SmartRefreshLayout>(R.id.sw_refresh).visibility = View.GONE
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_comm_list)
        initView()
    }

    fun initView() {
        findViewById<TextView>(R.id.tv_title).text = "还款记录"
        findViewById<ImageView>(R.id.iv_left).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_nodata_desc).text="没有查询到相关数据哦～"
        findViewById<SmartRefreshLayout>(R.id.sw_refresh).setRefreshHeader(AjcHeader(this))
        // Resetting to page 1 makes the handler clear the list rather than append to it.
        findViewById<SmartRefreshLayout>(R.id.sw_refresh).setOnRefreshListener {
            currPage = 1
            getListData(false)
        }
        findViewById<SmartRefreshLayout>(R.id.sw_refresh).autoRefresh()
        mAdapter =
            object :BaseQuickAdapter<XybRepaymentData.RepaymentBean, BaseViewHolder>(R.layout.item_xyb_repayment,repaymentList) {
                override fun convert(helper: BaseViewHolder, item: XybRepaymentData.RepaymentBean) {
                    // The amount is formatted by StringUtils.formatMoney and prefixed with a yen
                    // sign and a space.
                    helper.setText(R.id.tv_money,"¥ "+StringUtils.formatMoney(item.repay_amount))
                        .setText(R.id.tv_date,item.repay_date)
                        .setText(R.id.tv_status,item.status_txt)
                    // Only these three status codes set a colour; any other status sets none.
                    when(item.status){
                        "DEALING"->{
                            helper.setTextColor(R.id.tv_status,UIUtils.getColor(R.color.color_green))
                        }
                        "FINISHED"->{
                            helper.setTextColor(R.id.tv_status,UIUtils.getColor(R.color.blue))
                        }
                        "REFUND"->{
                            helper.setTextColor(R.id.tv_status,UIUtils.getColor(R.color.main_red))
                        }
                    }
                }
            }
        findViewById<RecyclerView>(R.id.recycleview).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recycleview).adapter = mAdapter
        // position indexes repaymentList directly, which works because it is the adapter's own
        // list.
        mAdapter.setOnItemClickListener { adapter, view, position ->
            startActivity(Intent(this,XybRepaymentDetailActivity::class.java)
                .putStringArrayListExtra("imglist",repaymentList[position].transfer_voucher_list))
        }
        mAdapter.setOnLoadMoreListener(BaseQuickAdapter.RequestLoadMoreListener {
            currPage++
            getListData(false)
        }, findViewById<RecyclerView>(R.id.recycleview))
        findViewById<SmartRefreshLayout>(R.id.sw_refresh).autoRefresh()
    }

    override fun onClick(v: View?) {
        if (v?.id == com.aliyun.svideo.record.R.id.iv_left)
            finish()
    }

    /**
     * Both callers pass false, so no loading dialog is shown. The page_size of 20 must match the
     * threshold the handler uses to detect the last page.
     */
    private fun getListData(showDialog:Boolean) {
        val params = Params()
        params.put("fclt_type", "2")
        params.put("page", "" + currPage)
        params.put("page_size", "20")
        val url = Config.getUrlPost("Ximucredit", "repaymentList")
        HttpResults(this, handler, showDialog, "加载数据中...").getData(
            url,HttpResults.HTTPPOST,
            XybRepaymentData(), params, if (currPage == 1) 10114 else 10115)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops queued messages so that no response is handled after the activity is destroyed.
        handler?.removeCallbacksAndMessages(null)
        handler = null
    }
}
