/*
 * Shows one month of a customer's credit bill: summary totals plus a list of entries fetched from
 * the server with the current tag filter, sort order and month. Every fetch goes through
 * getBillData, whose reply reaches the handler with what code 10093; that stores billInfo and
 * calls showData to refill the totals and the shared billItemBeans list behind the adapter. The
 * filter and date popups are built lazily on first use and then reused, and their callbacks change
 * tagIds or mYear/mMonth/selectYearMonth before fetching again. The date popup depends on a loaded
 * billInfo, since its selectable range comes from bill_begin_time and bill_end_time.
 */
package com.evrotec.lovebuildingmaterials.activity.creditbill

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.evrotec.lovebuildingmaterials.R
import com.evrotec.lovebuildingmaterials.base.BaseActivity
import com.evrotec.lovebuildingmaterials.data.BillItemBean
import com.evrotec.lovebuildingmaterials.data.BillTagBean
import com.evrotec.lovebuildingmaterials.data.CreditBillData
import com.evrotec.lovebuildingmaterials.data.CreditBillInfo
import com.evrotec.lovebuildingmaterials.data.DispatchBean
import com.evrotec.lovebuildingmaterials.defindview.popupwindow.BillDatePopupView
import com.evrotec.lovebuildingmaterials.defindview.popupwindow.BillPopupView
import com.evrotec.lovebuildingmaterials.http.Config
import com.evrotec.lovebuildingmaterials.http.HttpResults
import com.evrotec.lovebuildingmaterials.http.Params
import com.evrotec.lovebuildingmaterials.utils.ImageLoaderUtil
import com.evrotec.lovebuildingmaterials.utils.StringUtils
import com.evrotec.lovebuildingmaterials.utils.SysUtil
import com.evrotec.lovebuildingmaterials.utils.TimeUtils
import com.evrotec.lovebuildingmaterials.utils.ToastUtils
import com.evrotec.lovebuildingmaterials.utils.strutil.SpannableStringUtils
import kotlinx.android.synthetic.main.activity_user_bill_list.*

class CreditBillListActivity : BaseActivity(), View.OnClickListener {

    private var billPopupView: BillPopupView? = null
    private var billDatePopupView: BillDatePopupView? = null
    private lateinit var mAdapter: BaseQuickAdapter<BillItemBean, BaseViewHolder>
    // Backing list handed to the adapter in init; showData clears and refills this same instance,
    // so it must never be reassigned.
    private val billItemBeans: ArrayList<BillItemBean> = arrayListOf()
    private val tagList: ArrayList<BillTagBean> = arrayListOf()
    // Pieces of a "year-month" string, either from the intent extra or from formatting
    // bill_end_time in showData.
    private var yearMonth: ArrayList<String> = arrayListOf()
    // mYear and mMonth keep their 年 and 月 suffixes, because they are compared directly with the
    // values the date popup returns and joined for the tv_month label.
    private var mYear = ""
    private var mMonth = ""
    // Last selection from the filter popup, sent as tag_ids; while it is non-empty the filter
    // label stays red after the popup closes.
    private var tagIds = ""
    // Sent as bill_month; it stays empty until the intent or the date popup supplies a month, and
    // showData never sets it.
    private var selectYearMonth = ""
    private var billInfo: CreditBillInfo? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_bill_list)
        val date = intent.getStringExtra("date")
        if (!TextUtils.isEmpty(date)) {
            // The month is only used when the split gives exactly two parts.
            yearMonth.addAll(date!!.split("-"))
            if (yearMonth.size == 2) {
                mYear = "${yearMonth[0]}年"
                // toInt drops zero padding, so a month part "05" gives mMonth "5月" and a
                // selectYearMonth ending in "-5", the same shape the date popup callback builds.
                mMonth = "${yearMonth[1].toInt()}月"
                selectYearMonth = "${yearMonth[0]}-${yearMonth[1].toInt()}"
                tv_month.text = "$mYear$mMonth"
            }
        }
        // init must run first, because it creates mAdapter, which showData uses once the reply
        // arrives.
        init()
        getBillData()
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.tv_sort -> {
                // getBillData reads tv_sort.isChecked to choose asc or desc, so the flag is
                // toggled before the new request.
                tv_sort.isChecked = !tv_sort.isChecked
                getBillData()
            }
            R.id.tv_filter -> {
                showFilterPopup()
            }
            R.id.tv_month -> {
                showDatePopup()
            }
        }
    }

    private fun init() {
        iv_left.setOnClickListener {
            finish()
        }
        tv_title.text = "账单明细"
        tv_right.text = "导出"
        tv_right.setTextColor(ContextCompat.getColor(tv_right.context, R.color.main_red))
        tv_right.setOnClickListener {
            // The export link is copied to the clipboard first, so if no app can handle the VIEW
            // intent and the exception is swallowed, the user still has the link.
            if (billInfo?.export_to_excel.orEmpty().isNotEmpty()) {
                SysUtil.copyToClipboard(tv_right.context, billInfo?.export_to_excel.orEmpty())
                ToastUtils.getInstance().showCenterToast("链接已复制，请打开浏览器下载")
                val intent = Intent("android.intent.action.VIEW", Uri.parse(billInfo?.export_to_excel))
                try {
                    startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                }
            } else {
                ToastUtils.getInstance().showCenterToast("文件链接错误，请返回重试")
            }
        }
        // Rows come in two shapes: entries without dispatch_code are plain account movements with
        // one sub row, while the others are shipments that list every dispatched product.
        mAdapter = object : BaseQuickAdapter<BillItemBean, BaseViewHolder>(R.layout.item_credit_bill, billItemBeans) {
            override fun convert(helper: BaseViewHolder, item: BillItemBean) {
                val icon = item.action_type_icon
                val iv_icon = helper.getView(R.id.iv_icon) as ImageView
                ImageLoaderUtil.showImg(icon, iv_icon)
                val llt_content = helper.getView(R.id.llt_content) as LinearLayoutCompat
                // Rows are recycled, so the sub views from a previous binding are removed before
                // new ones are added.
                llt_content.removeAllViews()
                if (item.dispatch_code.isNullOrEmpty()) {
                    helper.setText(R.id.tv_order_id, item.title)
                            .setText(R.id.tv_pay_date, "时间：${item.date ?: ""}")
                            .setGone(R.id.tv_order_amount, false)
                            .setText(R.id.tv_total, "账户余额：${StringUtils.formatMoney(item.month_balance)}")
                    // Passing no DispatchBean makes addSubView build the single income or expense
                    // line.
                    llt_content.addView(addSubView(null, item.action_desc, item.amount))
                } else {
                    // Here an amount of exactly 0 is coloured main_red, whereas addSubView treats
                    // 0 as positive and colours it color_ffa200.
                    val sb = SpannableStringUtils.getBuilder("订单金额：")
                        .append("${StringUtils.formatMoney(item.amount)}")
                        .setForegroundColor(ContextCompat.getColor(this@CreditBillListActivity, if (item.amount.toFloat() > 0) R.color.color_ffa200 else R.color.main_red))
                        .create()
                    helper.setText(R.id.tv_order_id, "发货单号：${item.dispatch_code}")
                            .setText(R.id.tv_pay_date, "发货时间：${item.date ?: ""}")
                            .setGone(R.id.tv_order_amount, true)
                            .setText(R.id.tv_order_amount, sb)
                            .setText(R.id.tv_total, "账户余额：${StringUtils.formatMoney(item.month_balance)}")
                    item.dispatch_detail.forEach {
                        llt_content.addView(addSubView(it))
                    }
                }
            }
        }
        recycleview.adapter = mAdapter
        recycleview.layoutManager = LinearLayoutManager(this)
    }


    // Builds one sub row: with a null bean it shows des and a signed amount, otherwise the product
    // line of a shipment.
    fun addSubView(bean: DispatchBean? = null, des: String = "", amount: String = "0"): View {
        val view = layoutInflater.inflate(R.layout.item_credit_bill_product, null)
        if (bean == null) {
            view.findViewById<RelativeLayout>(R.id.rlt_product).visibility = View.GONE
            view.findViewById<RelativeLayout>(R.id.rlt_bill).visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.tv_bill_title).text = des
            // The sign is added only for non-negative values, since formatMoney is given the raw
            // amount: "-12.5" stays without a plus and turns red, while "0" becomes "+" followed
            // by the formatted zero in color_ffa200.
            view.findViewById<TextView>(R.id.tv_bill_amount).text = if (amount.toFloat() >= 0) "+" + StringUtils.formatMoney(amount) else StringUtils.formatMoney(amount)
            view.findViewById<TextView>(R.id.tv_bill_amount).setTextColor(ContextCompat.getColor(this, if (amount.toFloat() >= 0) R.color.color_ffa200 else R.color.main_red))
        } else {
            view.findViewById<RelativeLayout>(R.id.rlt_product).visibility = View.VISIBLE
            view.findViewById<RelativeLayout>(R.id.rlt_bill).visibility = View.GONE
            view.findViewById<TextView>(R.id.tv_product_name).text = bean.product_name
            view.findViewById<TextView>(R.id.tv_product_count).text = "数量：${bean.dispatch_num}${bean.unit}"
            view.findViewById<TextView>(R.id.tv_product_amount).text = "单价：${bean.product_price}"
            // The subtotal is computed on the client as price times quantity, e.g. price "2.5" and
            // dispatch_num "4" give 10.0 before formatting.
            view.findViewById<TextView>(R.id.tv_product_total).text = "小计：${StringUtils.formatMoney(bean.product_price.toDouble() * bean.dispatch_num.toDouble())}"
            if (bean.product_attr_name.isNullOrEmpty()) {
                view.findViewById<TextView>(R.id.tv_product_des).text = ""
            } else {
                view.findViewById<TextView>(R.id.tv_product_des).text = "规格：${bean.product_attr_name}"
            }
        }
        return view
    }

    // Called only from the handler after a successful reply; it refreshes the totals and replaces
    // the list contents.
    private fun showData() {
        if (billInfo == null) {
            ToastUtils.getInstance().showCenterToast("数据错误，请返回重试")
            return
        }
        // With no month chosen yet, the label comes from bill_end_time, which is in seconds and is
        // multiplied by 1000 for TimeUtils.
        if (TextUtils.isEmpty(selectYearMonth) && billInfo!!.bill_end_time > 0) {
            val datePick = TimeUtils.formatDate(billInfo!!.bill_end_time * 1000, TimeUtils.FORMAT_yM)
            yearMonth = datePick.split("-") as ArrayList<String>
            mYear = "${yearMonth[0]}年"
            mMonth = "${yearMonth[1]}月"
            tv_month.text = "$mYear$mMonth"
        }
        // Tags are copied only once, because the filter popup keeps the tagList it was built with.
        if (tagList.isEmpty() && billInfo?.filter_tag_list != null) {
            tagList.addAll(billInfo!!.filter_tag_list)
        }
        rlt_total.visibility = View.VISIBLE
        tv_money_in.text = "本月付款：¥ ${StringUtils.formatMoney(billInfo?.month_income_amount)}"
        tv_money_out.text = "本月收货：¥ ${StringUtils.formatMoney(billInfo?.month_pay_amount)}"
        tv_last_mouth_balance.text = "上月结余：¥ ${StringUtils.formatMoney(billInfo?.prev_month_balance)}"
        tv_this_mouth_balance.text = "本月结余：¥ ${StringUtils.formatMoney(billInfo?.month_balance)}"
        billItemBeans.clear()
        if (billInfo?.receivable_list != null) {
            billItemBeans.addAll(billInfo!!.receivable_list)
        }
        // Scrolls back to the top so a new month or filter does not open midway through the list.
        recycleview.scrollToPosition(0)
        mAdapter.notifyDataSetChanged()
        if (mAdapter.data.isEmpty()) {
            mAdapter.emptyView = getEmptyView("该月份没有账单明细哦")
        }
    }

    private fun showFilterPopup() {
        if (billPopupView == null) {
            // The callback refetches only when the returned tag string differs from tagIds, so
            // confirming an unchanged selection sends no request.
            billPopupView = BillPopupView(this@CreditBillListActivity, tagList, BillPopupView.OnClickListener {
                if (!TextUtils.equals(it, tagIds)) {
                    tagIds = it
                    getBillData()
                }
            })
            billPopupView!!.setOnDismissListener {
                changeViewStatus(tv_filter, false)
            }
        } else {
            // A reused popup is given tagIds again so it shows the applied filter, not any
            // selection left unconfirmed when it was last dismissed.
            billPopupView!!.setTags(tagIds)
        }
        billPopupView!!.showBottom(fbl_filter)
        changeViewStatus(tv_filter, true)
    }

    private fun showDatePopup() {
        // The popup's range is taken from billInfo, so it refuses to open until a reply holds
        // positive begin and end times with begin before end.
        if (billInfo == null || billInfo!!.bill_begin_time <= 0 || billInfo!!.bill_end_time <= 0 || billInfo!!.bill_begin_time >= billInfo!!.bill_end_time) {
            ToastUtils.getInstance().showCenterToast("数据错误，请稍返回重试")
            return
        }
        if (billDatePopupView == null) {
            // Begin and end times are passed only on creation; later replies do not change the
            // popup's range.
            billDatePopupView = BillDatePopupView(this@CreditBillListActivity, billInfo!!.bill_begin_time, billInfo!!.bill_end_time, BillDatePopupView.OnClickListener { year, month ->
                if (!(TextUtils.isEmpty(year) || TextUtils.isEmpty(month)) && !(TextUtils.equals(mYear, year) && TextUtils.equals(mMonth, month))) {
                    mYear = year
                    mMonth = month
                    // Turns the display values back into the request form, e.g. mMonth "5月"
                    // becomes "5" and the 年 on the year becomes "-".
                    selectYearMonth = "${mYear.replace("年", "-")}${mMonth.replace("月", "")}"
                    getBillData()
                }
            })
            billDatePopupView!!.setOnDismissListener {
                changeViewStatus(tv_month, false)
            }
            // A month known from the intent or from bill_end_time is preselected on first open.
            if (!TextUtils.isEmpty(mYear) && !TextUtils.isEmpty(mMonth)) {
                billDatePopupView!!.setSelect(mYear, mMonth)
            }
        } else {
            billDatePopupView!!.setSelect(mYear, mMonth)
        }
        billDatePopupView?.showBottom(fbl_filter)
        changeViewStatus(tv_month, true)
    }

    // Syncs a tab label with its popup's open state; the dismiss listeners call it with false.
    private fun changeViewStatus(view: View?, isShow: Boolean) {
        when (view?.id) {
            R.id.tv_filter -> {
                tv_filter.isChecked = isShow
                if (isShow) {
                    tv_filter.setTextColor(ContextCompat.getColor(tv_filter.context, R.color.main_red))
                } else {
                    // After closing, the filter label stays red only while a filter is applied.
                    tv_filter.setTextColor(ContextCompat.getColor(tv_filter.context, if (TextUtils.isEmpty(tagIds)) R.color.color_3 else R.color.main_red))
                }
            }
            R.id.tv_month -> {
                // Rewrites the month label from mYear and mMonth each time, so a month picked in
                // the popup shows up in it.
                tv_month.text = "$mYear$mMonth"
                tv_month.isChecked = isShow
            }
        }
    }


    // Receives the reply that HttpResults sends for getBillData; the message code must match the
    // last argument passed there.
    @SuppressLint("HandlerLeak")
    private var handler: Handler? = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                10093 -> {
                    val bean = msg.obj as CreditBillData
                    if (bean.isSuccess) {
                        billInfo = bean.data
                        showData()
                    } else {
                        // On failure billInfo keeps the previous reply, so the screen keeps
                        // showing the last loaded month.
                        ToastUtils.getInstance().showToast(bean.msg)
                    }
                }
            }
        }
    }

    // Every change of sort, filter or month sends all three parameters again from the current
    // state.
    private fun getBillData() {
        val params = Params()
        params.put("tag_ids", tagIds)
        params.put("time_sort", if (tv_sort.isChecked) "asc" else "desc")
        params.put("bill_month", selectYearMonth)
        val purl = Config.getUrlPost("UserReceivable", "monthBillList")
        HttpResults(this, handler, true, "正在加载...").getData(purl, HttpResults.HTTPPOST, CreditBillData(), params, 10093)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pending replies are removed, so showData does not run against the views of a destroyed
        // activity.
        handler?.removeCallbacksAndMessages(null)
        handler = null
    }
}
