/*
 * Lists credit debts of one kind, chosen by the "type" extra ("1" or "2"), which is sent with
 * every request. Each pull-to-refresh calls getBillData; the reply returns on the handler with
 * code 10134. On success, showData copies credit_debt_list into billItemBeans, the same list the
 * adapter was built on, and then notifies the adapter. Each row's convert builds coloured text
 * spans and adds one product sub-view per dispatch_detail entry through addSubView. onDestroy
 * clears queued messages and drops the handler.
 */
package com.evrotec.lovebuildingmaterials.activity.creditbill

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.evrotec.lovebuildingmaterials.R
import com.evrotec.lovebuildingmaterials.base.BaseActivity
import com.evrotec.lovebuildingmaterials.data.CreditDebtItemBean
import com.evrotec.lovebuildingmaterials.data.CreditDebtList
import com.evrotec.lovebuildingmaterials.data.CreditOverBillData
import com.evrotec.lovebuildingmaterials.data.DispatchBean
import com.evrotec.lovebuildingmaterials.defindview.AjcHeader
import com.evrotec.lovebuildingmaterials.http.Config
import com.evrotec.lovebuildingmaterials.http.HttpResults
import com.evrotec.lovebuildingmaterials.http.Params
import com.evrotec.lovebuildingmaterials.utils.StringUtils
import com.evrotec.lovebuildingmaterials.utils.ToastUtils
import com.evrotec.lovebuildingmaterials.utils.strutil.SpannableStringUtils
import kotlinx.android.synthetic.main.activity_comm_list.*

class CreditOverBillListActivity : BaseActivity() {
    // Holds the latest successful reply and is replaced on each success; a failed request leaves
    // it unchanged.
    private var billInfo: CreditDebtList? = null
    private lateinit var mAdapter: BaseQuickAdapter<CreditDebtItemBean, BaseViewHolder>
    // The adapter holds this same list object, so it must be changed in place (clear, addAll) and
    // never reassigned, or the adapter would keep showing the old list.
    private var billItemBeans: ArrayList<CreditDebtItemBean> = ArrayList()

    //1-已逾期明细,2-即将逾期明细
    private var type = "1"
    // Nullable so that onDestroy can drop it; each request passes HttpResults whatever value the
    // field holds at that moment.
    private var handler: Handler? = @SuppressLint("HandlerLeak")
    object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == 10134) {
                val data = msg.obj as CreditOverBillData
                if (data.isSuccess) {
                    billInfo = data.data
                    showData()
                } else {
                    ToastUtils.getInstance().showToast(data.msg)
                }
                // The refresh indicator is finished after both success and failure, but only for
                // replies with code 10134.
                sw_refresh.finishRefresh()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_comm_list)
        // A caller that passes no "type" extra gets "1".
        type = intent.getStringExtra("type") ?: "1"
        init()
        // init must run first so the refresh listener and the adapter exist before the refresh
        // starts.
        sw_refresh.autoRefresh()
    }

    private fun init() {
        iv_left.setOnClickListener { finish() }
        tv_title.text = "逾期明细"
        sw_refresh.setRefreshHeader(AjcHeader(this))
        sw_refresh.setEnableAutoLoadMore(false)
        sw_refresh.setEnableLoadMore(false)
        // Loads triggered by refresh pass false, so no dialog flag is set for them.
        sw_refresh.setOnRefreshListener {
            getBillData(false)
        }
        mAdapter = object :
            BaseQuickAdapter<CreditDebtItemBean, BaseViewHolder>(
                R.layout.item_credit_bill,
                billItemBeans
            ) {
            override fun convert(helper: BaseViewHolder, item: CreditDebtItemBean) {
                val contentLayout = helper.getView<LinearLayoutCompat>(R.id.llt_content)
                // Row views are reused, so sub-views left from an earlier item are removed before
                // this item's details are added.
                contentLayout.removeAllViews()
                val remain =
                    SpannableStringUtils.getBuilder("待还金额：")
                        .append(StringUtils.formatMoney(item.debt_amount).toString())
                        .setForegroundColor(
                            ContextCompat.getColor(
                                this@CreditOverBillListActivity,
                                R.color.main_red
                            )
                        )
                        .create()

                val due = SpannableStringUtils.getBuilder("最后还款日：")
                    .append(item.overdue_date.toString())
                // When debt_state is false, expire_days is added in red inside parentheses after
                // the due date; the same flag chooses the iv_over icon below.
                if (item.debt_state.not()) {
                    due.append("（")
                        .append(item.expire_days.toString())
                        .setForegroundColor(
                            ContextCompat.getColor(
                                this@CreditOverBillListActivity,
                                R.color.main_red
                            )
                        )
                        .append("）")
                }

                helper.setText(R.id.tv_order_id, "发货单号：" + item.dispatch_code)
                    .setText(R.id.tv_pay_date, "发货时间：" + (item.date ?: ""))
                    .setGone(R.id.tv_order_amount, true)
                    .setText(R.id.tv_order_amount, remain)
                    .setGone(R.id.iv_icon, false)
                    .setGone(R.id.tv_over_date, true)
                    .setText(R.id.tv_over_date, due.create())   //最后还款日
                    .setGone(R.id.tv_divider, false)
                    .setGone(R.id.iv_over, true) //逾期状态图标
                    .setImageResource(
                        R.id.iv_over,
                        if (item.debt_state) R.mipmap.icon_bill_has_over else R.mipmap.icon_bill_will_over
                    )

                // Each detail entry is passed as a bean, so every row shows product sub-views; an
                // empty dispatch_detail leaves the content area empty.
                for (bean in item.dispatch_detail) {
                    val view = addSubView(bean)
                    contentLayout.addView(view)
                }
            }
        }
        recycleview.adapter = mAdapter
        recycleview.layoutManager = LinearLayoutManager(this)
    }

    /**
     * 生成明细子视图：bean 不为空时显示商品明细，否则显示账单描述与金额
     */
    @SuppressLint("SetTextI18n")
    private fun addSubView(
        bean: DispatchBean?,
        des: String = "",
        amount: String = "0"
    ): View {
        // The view is inflated with no parent; the caller attaches it to llt_content.
        val subView =
            layoutInflater.inflate(R.layout.item_credit_bill_product, null)
        if (bean == null) {
            subView.findViewById<RelativeLayout>(R.id.rlt_product).visibility =
                View.GONE
            subView.findViewById<RelativeLayout>(R.id.rlt_bill).visibility =
                View.VISIBLE
            subView.findViewById<TextView>(R.id.tv_bill_title).text = des
            // A non-negative amount gets a plus sign ("12.5" becomes "+12.5"), and a negative one
            // keeps its minus ("-3"). Text that is not a number makes toFloat throw.
            subView.findViewById<TextView>(R.id.tv_bill_amount).text =
                if (amount.toFloat() >= 0f) "+$amount" else amount
        } else {
            subView.findViewById<RelativeLayout>(R.id.rlt_product).visibility =
                View.VISIBLE
            subView.findViewById<RelativeLayout>(R.id.rlt_bill).visibility =
                View.GONE
            subView.findViewById<TextView>(R.id.tv_product_name).text =
                bean.product_name
            subView.findViewById<TextView>(R.id.tv_product_count).text =
                "数量：" + bean.dispatch_num + bean.unit
            subView.findViewById<TextView>(R.id.tv_product_amount).text =
                "单价：" + bean.product_price
            subView.findViewById<TextView>(R.id.tv_product_total).text =
                "小计：" + StringUtils.formatMoney(bean.product_price.toDouble() * bean.dispatch_num.toDouble())
            // When the spec name is null or empty, an empty string is shown.
            subView.findViewById<TextView>(R.id.tv_product_des).text =
                if (bean.product_attr_name?.isNotEmpty() == true) "规格：" + bean.product_attr_name else ""
        }
        return subView
    }

    private fun showData() {
        // A success reply with no data shows a toast and returns before the list is cleared, so
        // the rows already shown remain.
        if (billInfo == null) {
            ToastUtils.getInstance().showCenterToast("数据错误，请返回重试")
            return
        }
        billItemBeans.clear()

        // A null credit_debt_list leaves the list empty after the clear above.
        billInfo?.credit_debt_list?.let {
            billItemBeans.addAll(it)
        }
        mAdapter.notifyDataSetChanged()

        // mAdapter.data is billItemBeans, so the empty view is set only when the reply added no
        // items.
        if (mAdapter.data.isEmpty()) {
            mAdapter.setEmptyView(getEmptyView("没有逾期数据哦"))
        }
    }

    private fun getBillData(isShowDialog: Boolean) {
        // Sends the stored type, "1" or "2", with each request.
        val params = Params().apply {
            put("type", type)
        }
        val url = Config.getUrlPost("UserReceivable", "getUserCreditDebtList")
        HttpResults(
            this,
            handler,
            isShowDialog,
            "正在加载..."
        ).getData(
            url,
            HttpResults.HTTPPOST,
            CreditOverBillData(),
            params,
            10134
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes pending messages so a reply that arrives late is not handled after the
        // activity's views are gone.
        handler?.removeCallbacksAndMessages(null)
        handler = null
    }
}
