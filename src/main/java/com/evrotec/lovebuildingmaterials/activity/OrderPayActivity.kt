/*
 * Checkout screen for an order that already exists. It loads the order's payment options, lets the
 * user pair an optional credit payment with one third-party method, shows the amount due and
 * starts the chosen payment flow. getPayMethod posts a request whose reply reaches the shared
 * handler as message 10021; that stores payMedthodData and calls showViewData to fill payList and
 * the credit row. Each selection change runs showAmountDetail, which rebuilds crashMoney,
 * discountMoney, orderId_xyyj and orderId_third, and doPay reads those fields without recomputing
 * them. Credit is settled first; once a reply or status check confirms it, xyyjHasPay is set and
 * the third-party part is started with orderId_third. Several flows that leave the app record
 * payId, and onResume uses it to ask the server for the outcome.
 */
package com.evrotec.lovebuildingmaterials.activity

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.example.caller.BankABCCaller
import com.evrotec.lovebuildingmaterials.Pay.PayUtils
import com.evrotec.lovebuildingmaterials.R
import com.evrotec.lovebuildingmaterials.base.BaseActivity
import com.evrotec.lovebuildingmaterials.base.BaseApplication
import com.evrotec.lovebuildingmaterials.data.BaseData
import com.evrotec.lovebuildingmaterials.data.ConfigData
import com.evrotec.lovebuildingmaterials.data.OrderDetailData
import com.evrotec.lovebuildingmaterials.data.PayDescribeOffline
import com.evrotec.lovebuildingmaterials.data.PayInfoData
import com.evrotec.lovebuildingmaterials.data.PayMethodData
import com.evrotec.lovebuildingmaterials.data.PayMethodDetailData
import com.evrotec.lovebuildingmaterials.data.PaymentData
import com.evrotec.lovebuildingmaterials.data.XimuData
import com.evrotec.lovebuildingmaterials.http.Config
import com.evrotec.lovebuildingmaterials.http.HttpResults
import com.evrotec.lovebuildingmaterials.http.Params
import com.evrotec.lovebuildingmaterials.utils.BaseUtil
import com.evrotec.lovebuildingmaterials.utils.ClipboardUtil
import com.evrotec.lovebuildingmaterials.utils.LogUtils
import com.evrotec.lovebuildingmaterials.utils.SharedPreferencesUtil
import com.evrotec.lovebuildingmaterials.utils.StringUtils
import com.evrotec.lovebuildingmaterials.utils.SysUtil
import com.evrotec.lovebuildingmaterials.utils.ToastUtils
import com.evrotec.lovebuildingmaterials.utils.strutil.SpannableStringUtils
import com.evrotec.lovebuildingmaterials.view.CommDialog
import com.lidroid.xutils.ViewUtils
import com.lidroid.xutils.view.annotation.event.OnClick
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.unionpay.UPPayAssistEx
import kotlinx.android.synthetic.main.activity_oder_pay.*
import java.net.URLEncoder
import org.simple.eventbus.Subscriber

class OrderPayActivity : BaseActivity(), View.OnClickListener {
    /**
     * Set to this in init and used by listeners, the handler and dialogs; it is lateinit, so
     * nothing may read it before init runs.
     */
    lateinit var context: Activity
    private lateinit var payAdapter: BaseQuickAdapter<PaymentData, BaseViewHolder>
    var commDialog: CommDialog? = null
    /**
     * Server reply describing the order's payment options. It is null until message 10021
     * succeeds, so every read uses safe calls and the amount text stays empty until then.
     */
    private var payMedthodData: PayMethodDetailData? = null
    /**
     * Set only after a credit payment is confirmed (messages 10108, 10140 and 10145). From then
     * on, doPay skips the credit step and goes straight to the third-party part.
     */
    private var xyyjHasPay = false
    /**
     * Adapter position of the selected third-party method, where -1 means none. It starts at 0, so
     * the first row of the list is ticked as soon as data arrives.
     */
    var thirdPayPos: Int = 0
    private var configInfo: ConfigData.ConfigInfo? = null
    /**
     * Both money fields are zeroed at the start of every showAmountDetail run and rebuilt from
     * order_list. When a third-party method is selected, crashMoney ends up net of discountMoney.
     */
    private var discountMoney = 0.0//三方优惠
    private var crashMoney = 0.0//三方现金

    private var order_id = "";//已创建好的订单主订单id
    private var payList = ArrayList<PaymentData>()
    /**
     * Records the external flow started last, with -1 meaning none. onResume reacts to 5, 9, 10,
     * 11, 14, 15 and 16; other values, such as 2, trigger nothing on return.
     */
    private var payId = -1;
    private var transactionNo = "";//信用赊销-大库-补充订单id
    /**
     * orderId_xyyj and orderId_third are written only by showAmountDetail, which clears them
     * first, so they always match the current checkbox and row selection.
     */
    private var orderId_xyyj = "";//信用+三方，信用订单id
    private var lxPayGroupId = "";//信用赊销-利信-补充订单id
    private var orderId_third = "";//信用+三方第三方支付订单id

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_oder_pay)
        ViewUtils.inject(this)
        init()
    }

    private fun init() {
        context = this
        tv_title.text = "收银台"
        // A missing extra becomes the empty string, which is still sent as order_id in the
        // payment-list request.
        order_id = intent.getStringExtra("order_id") ?: ""
        iv_left.setOnClickListener(this)

        LogUtils.d("order_id", order_id)

        // On a checkout with exactly one order, checking credit for an order that supports it
        // clears the third-party selection, because the whole order then goes on credit. In every
        // case the amount text is rebuilt.
        cb_xyyj.setOnCheckedChangeListener { _, isChecked ->
            if (payMedthodData?.order_list?.size == 1) { //单笔订单
                val entity = payMedthodData?.order_list?.get(0)
                if (entity?.support_credit == "1" && isChecked) {//支持信用支付
                    thirdPayPos = -1
                    payAdapter.notifyDataSetChanged()
                }
            }
            showAmountDetail()
        }

        // Tapping the row toggles the checkbox unless a confirmed credit payment has made it
        // unclickable. Setting isChecked directly still fires the change listener above.
        llt_xyyj.setOnClickListener {
            if (cb_xyyj.isClickable) {
                cb_xyyj.isChecked = !cb_xyyj.isChecked
            }
        }

        // The adapter is backed by payList itself, so clearing and refilling payList and then
        // calling notifyDataSetChanged refreshes the list without creating a new adapter.
        payAdapter = object : BaseQuickAdapter<PaymentData, BaseViewHolder>(
            R.layout.item_pay_method_level1,
            payList
        ) {
            override fun convert(helper: BaseViewHolder, item: PaymentData) {
                val iv_icon = helper.getView<ImageView>(R.id.iv_pay_icon)
                // pay_id selects the icon. The pairs 2/5 and 3/6 share an icon, and any unknown id
                // falls back to the offline icon.
                when (item.pay_id) {
                    1 -> iv_icon.setImageResource(R.mipmap.icon_pay_shortcut)
                    2, 5 -> iv_icon.setImageResource(R.mipmap.icon_pay_ali)
                    3, 6 -> iv_icon.setImageResource(R.mipmap.icon_pay_wx)
                    4 -> iv_icon.setImageResource(R.mipmap.icon_pay_offline)
                    7 -> iv_icon.setImageResource(R.mipmap.icon_pay_rongjin)
                    8 -> iv_icon.setImageResource(R.mipmap.icon_pay_bank_psbc)
                    9 -> iv_icon.setImageResource(R.mipmap.icon_pay_bank_abc)
                    10 -> iv_icon.setImageResource(R.mipmap.icon_pay_bank_ccb)
                    11 -> iv_icon.setImageResource(R.mipmap.icon_pay_unionpay)
                    12 -> iv_icon.setImageResource(R.mipmap.icon_pay_xyb)
                    else -> iv_icon.setImageResource(R.mipmap.icon_pay_offline)
                }

                val pay_name = item.pay_name
                // Builds one span: the method name, then, when a description exists, a second line
                // in smaller grey text.
                var payMethodNameChars = SpannableStringUtils.getBuilder(pay_name ?: "")
                val pay_describe = item.pay_describe
                if (!pay_describe.isNullOrBlank()) {
                    if (pay_describe.isNotEmpty()) {
                        payMethodNameChars.append("\n")
                            .append(pay_describe)
                            .setForegroundColor(
                                ContextCompat.getColor(
                                    this@OrderPayActivity,
                                    R.color.color_78
                                )
                            )
                            .setProportion(0.8f)
                    }
                }

                // Every row starts with the offline panel and the checkbox hidden, and the branch
                // below shows whichever one applies. The tick is derived from thirdPayPos, so
                // changing thirdPayPos and calling notifyDataSetChanged moves it.
                helper.setText(R.id.tv_pay_name, payMethodNameChars.create())
                    .setGone(R.id.tv_pay_tips, !TextUtils.isEmpty(item.pay_tips))
                    .setText(R.id.tv_pay_tips, item.pay_tips ?: "")
                    .setChecked(R.id.cb_pay, helper.layoutPosition == thirdPayPos)
                    .setGone(R.id.llt_offline, false)
                    .setGone(R.id.cb_pay, false)

                val iv_arrow = helper.getView<ImageView>(R.id.iv_arrow)
                // Offline transfer (pay_id 4) never shows a checkbox. Its arrow and bank-detail
                // panel follow offline_open_flag, which the item click listener toggles.
                if (item.pay_id == 4) {//线下
                    helper.setGone(R.id.cb_pay, false)
                    iv_arrow.visibility = View.VISIBLE
                    iv_arrow.setImageResource(if (item.offline_open_flag) R.mipmap.icon_arrow_up else R.mipmap.icon_arrow_down)
                    //线下收款方式信息使用RecycleView嵌套RecycleView展示
                    helper.setGone(R.id.llt_offline, item.offline_open_flag)
                        .addOnClickListener(R.id.tv_chooseimage)
                    val rv_bankinfo = helper.getView<RecyclerView>(R.id.rv_bankinfo)
                    // Flattens each group in pay_describe_offline into one list, adding a
                    // PayDescribeOffline(1) marker after each group. For example, groups of 3 and
                    // 2 entries give 3 + 1 + 2 + 1 = 7 rows.
                    val supplementList = ArrayList<PayDescribeOffline>()
                    for (list in item.pay_describe_offline) {
                        supplementList.addAll(list)
                        supplementList.add(PayDescribeOffline(1))//空对象，作为分界线
                    }
                    // A fresh inner adapter and list are created every time this row is bound, for
                    // example after notifyItemChanged when the panel is toggled.
                    val adapter =
                        object : BaseQuickAdapter<PayDescribeOffline, BaseViewHolder>(
                            R.layout.item_pay_method_level2,
                            supplementList
                        ) {
                            override fun convert(helper: BaseViewHolder, item: PayDescribeOffline) {
                                // Marker rows render as blank separators with no copy icon. Every
                                // other row shows title：value with a copy button.
                                if (item.typeSpace == 1) {//分界线
                                    helper.setGone(R.id.iv_copy, false)
                                        .setText(R.id.tv_bankinfo, "")
                                } else {
                                    helper.setGone(R.id.iv_copy, true)
                                        .setText(
                                            R.id.tv_bankinfo,
                                            StringUtils.checkStr(item.title) + "：" + StringUtils.checkStr(item.value)
                                        )
                                        .addOnClickListener(R.id.iv_copy)
                                }
                            }
                        }
                    rv_bankinfo.layoutManager = LinearLayoutManager(rv_bankinfo.context)
                    rv_bankinfo.adapter = adapter
                    // position indexes supplementList directly, since the inner adapter is given
                    // no header, so the copied value is the one shown on that row.
                    adapter.setOnItemChildClickListener { adapter, view, position ->
                        when (view.id) {
                            R.id.iv_copy -> {
                                ClipboardUtil.copyText(context, supplementList[position].value)
                            }
                        }
                    }
                } else {
                    iv_arrow.visibility = View.GONE
                    helper.setGone(R.id.cb_pay, true)
                }
            }
        }
        recycleview.adapter = payAdapter
        recycleview.layoutManager = LinearLayoutManager(this)
        // Tapping an offline row only expands or collapses its panel. Tapping any other row makes
        // it the single third-party selection.
        payAdapter.setOnItemClickListener { adapter, view, position ->
            val pay_id = payList[position].pay_id
            if (pay_id == 4) {//线下
                payList[position].offline_open_flag = !payList[position].offline_open_flag
                payAdapter.notifyItemChanged(position)
            } else {
                // orderId_third still comes from the previous showAmountDetail run. It is empty
                // when credit alone covered every order, so choosing a third-party method then
                // unticks credit; that fires the checkbox listener, which recomputes the amounts
                // before the recomputation below.
                if (orderId_third.isNullOrEmpty() && cb_xyyj.isChecked) {//如果没有需要支付的三方订单，那么就关闭信用赊销的选择
                    cb_xyyj.isChecked = false
                }
                thirdPayPos = position
                payAdapter.notifyDataSetChanged()
            }
            // Also runs after an offline toggle, recomputing the totals with the selection
            // unchanged.
            showAmountDetail()
        }

        // The upload button in the offline panel leaves this screen. If the checkout was split
        // into a credit order and a third-party order, it opens the order list; otherwise it opens
        // the voucher upload screen for the main order_id.
        payAdapter.setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                R.id.tv_chooseimage -> {
                    if (orderId_xyyj.isNotEmpty() && orderId_third.isNotEmpty()) {
                        startActivity(
                            Intent(
                                this,
                                OrderListActivity::class.java
                            ).putExtra("order_type", 1)
                        )
                    } else {
                        startActivity(
                            Intent(
                                this,
                                UploadPaperActivity::class.java
                            ).putExtra(
                                "order_id", order_id
                            )
                        )
                    }
                    // finish runs after either branch, so back navigation does not return to this
                    // cashier screen.
                    finish()
                }
            }
        }
        // First network call; the rest of the screen is filled when its reply arrives as message
        // 10021.
        getPayMethod(true)
    }

    /**
     * Runs only after message 10021 has stored payMedthodData. It rebuilds payList and the credit
     * row, then refreshes the list and the amount text.
     */
    private fun showViewData() {
        val tv_pay_tips = findViewById<TextView>(R.id.tv_pay_tips)
        // The heading shows the whole order total, formatted by StringUtils.formatDoubleMoney and
        // followed by the currency unit.
        tv_pay_tips.text =
            StringBuilder("提交成功，订单总额").append(
                StringUtils.formatDoubleMoney(payMedthodData?.order_amount)
            ).append('元').toString()

        payList.clear()
        payMedthodData?.payment_list?.let { payList.addAll(it) }
        val xyyj_pay_info = payMedthodData?.xyyj_pay_info
        if (xyyj_pay_info != null) {
            // The credit pay_id arrives as a string and is compared as a number; zero or a
            // negative value hides the credit row. When xyyj_pay_info is null, the row keeps
            // whatever visibility the layout gives it.
            if (xyyj_pay_info.pay_id.toFloat() <= 0) {
                llt_xyyj.visibility = View.GONE
            } else {
                // The label reads as the credit method name followed by the available balance in
                // parentheses.
                val amountText = SpannableStringUtils.getBuilder(xyyj_pay_info.pay_name + "：")
                    .append("(可用额度: ¥ ")
                    .append(xyyj_pay_info.balance)
                    .append(")")
                if (xyyj_pay_info.pay_tips.isNotEmpty()) {
                    amountText.append("\n")
                        .append(xyyj_pay_info.pay_tips.replace("\\n", "\n"))
                        .setProportion(0.9f)
                        .setForegroundColor(ContextCompat.getColor(this, R.color.color_78))
                }
                findViewById<TextView>(R.id.tv_xyb_str).text = amountText.create()
                llt_xyyj.visibility = View.VISIBLE
                // enabled applies to both the row and the checkbox; when it is false, the user
                // cannot change the credit choice by tapping.
                llt_xyyj.isEnabled = xyyj_pay_info.enabled
                cb_xyyj.isEnabled = xyyj_pay_info.enabled

            }
        }
        payAdapter.notifyDataSetChanged()
        showAmountDetail()
    }

    /**
     * Recomputes the displayed amounts and the two sub-order ids from the checkbox and
     * thirdPayPos, resetting all four fields first so that no value survives a selection change.
     */
    private fun showAmountDetail() {
        discountMoney = 0.0
        crashMoney = 0.0
        orderId_xyyj = ""
        orderId_third = ""
        val amountDetailStr = StringBuffer()
        if (cb_xyyj.isChecked) {//勾选了融资之后
            val pay_name = payMedthodData?.xyyj_pay_info?.pay_name
            // Only the first order with support_credit "1" is charged to credit, and its id
            // becomes orderId_xyyj. If there is no such order, the credit part shows 0 and
            // orderId_xyyj stays empty.
            val xyyj_order_amount =
                payMedthodData?.order_list?.firstOrNull { it.support_credit == "1" }?.let {
                    orderId_xyyj = it.order_id
                    it.order_amount
                } ?: "0"
            amountDetailStr.append(pay_name + ":¥" + StringUtils.formatDoubleMoney(xyyj_order_amount))

            // Credit plus third party: every order with support_credit "0" is summed, and the
            // first one's id becomes orderId_third. For example, non-credit orders of 100.00 and
            // 50.00 with discounts 5.00 and 0 give crashMoney 150.0 - 5.0 = 145.0 and
            // discountMoney 5.0.
            if (thirdPayPos >= 0) {//选了其他线上第三方支付方式
                if (amountDetailStr.isNotEmpty()) {
                    amountDetailStr.append(" + ")
                }
                payMedthodData?.order_list?.firstOrNull { it.support_credit == "0" }?.let {
                    orderId_third = it.order_id
                }
                payMedthodData?.order_list?.filter { it.support_credit == "0" }
                    ?.forEach { item ->
                        crashMoney += item.order_amount.toDouble()
                        discountMoney += item.cash_pay_discount_amount.toDouble()
                    }
                crashMoney -= discountMoney
                amountDetailStr.append(
                    payList[thirdPayPos].pay_name + ":¥" + StringUtils.formatDoubleMoney(crashMoney.toString())
                )
            } else {//仅信用赊销
                // Credit only: the discount is summed over all orders, including the credit one,
                // but it is shown below only when a third-party method is selected, so here it
                // reaches only the cash_tips text.
                payMedthodData?.order_list?.forEach { item ->
                    discountMoney += item.cash_pay_discount_amount.toDouble()
                }
            }
        } else {
            // Third party alone pays the whole order. orderId_third is the main order_id from the
            // reply, and every order is summed. For example, orders of 200.00 and 80.00 with
            // discounts 10.00 and 2.00 give crashMoney 280.0 - 12.0 = 268.0.
            if (thirdPayPos >= 0) {//【三方支付】选了其他线上支付方式，单支付
                orderId_third = payMedthodData?.order_id ?: ""
                payMedthodData?.order_list?.forEach { item ->
                    crashMoney += item.order_amount.toDouble()
                    discountMoney += item.cash_pay_discount_amount.toDouble()
                }
                crashMoney -= discountMoney
                amountDetailStr.append(
                    payList[thirdPayPos].pay_name + ":¥" + StringUtils.formatDoubleMoney(crashMoney.toString())
                )

            } else {//【三方支付】仅计算优惠
                payMedthodData?.order_list?.forEach { item ->
                    discountMoney += item.cash_pay_discount_amount.toDouble()
                }
            }
        }
        val detailString = SpannableStringUtils.getBuilder(amountDetailStr.toString())
        // The discount note appears only when a third-party method is selected. discountMoney is
        // appended as a raw Double, so a discount of 5 prints as 5.0 rather than as a formatted
        // amount.
        if (thirdPayPos >= 0 && discountMoney > 0) {
            detailString.append("（优惠:¥" + discountMoney + "）").setProportion(0.8f)
        }
        tv_amount_detail.text = detailString.create()
        // {discount_amount} in cash_tips is replaced with that same raw Double. If cash_tips is
        // null, the tip view keeps its previous visibility and text.
        payMedthodData?.cash_tips?.let {
            if (it.isNotEmpty()) {
                tv_crash_tips.visibility = View.VISIBLE
                tv_crash_tips.text = it.replace("{discount_amount}", discountMoney.toString())
            } else {
                tv_crash_tips.visibility = View.GONE
            }
        }
    }

    /**
     * Uses orderId_xyyj and orderId_third exactly as the last showAmountDetail left them; nothing
     * is recomputed here.
     */
    private fun doPay() {
        if (!cb_xyyj.isChecked && thirdPayPos < 0) {
            ToastUtils.getInstance().showCenterToast("请选择支付方式")
            return
        }
        LogUtils.d(
            "pay",
            "orderId_third=" + orderId_third
                + ",orderId_xyyj=" + orderId_xyyj
                + ",order_id=" + order_id
        )

        // In credit mode the credit part is paid first. The third-party part starts either here,
        // once xyyjHasPay is set, or from the handler as soon as the credit reply confirms
        // payment.
        if (cb_xyyj.isChecked) {//选择了信用支付
            if (xyyjHasPay) {//信用已经支付
                doThirdPay(orderId_third)
            } else {//信用尚未支付
                doXybPay(orderId_xyyj, true)
            }
        } else {//单支付
            // Without credit, orderId_third holds the main order id that showAmountDetail set.
            doThirdPay(orderId_third)
        }
    }

    /**
     * Dispatches on the selected row's pay_id. An empty list, a thirdPayPos of -1 or past the end,
     * or a pay_id with no branch (such as 4 or 12) does nothing.
     */
    private fun doThirdPay(orderId: String) {
        if (payList.isNotEmpty()) {
            if (thirdPayPos >= 0) {
                if (thirdPayPos < payList.size) {
                    val pay_id = payList[thirdPayPos].pay_id
                    when (pay_id) {
                        // Ids 1, 2 and 3 hand the order to PayUtils together with the shared
                        // handler and the id itself.
                        1 -> {
                            PayUtils.pay(this@OrderPayActivity, orderId, handler, 1)
                        }
                        3 -> {
                            // Only id 3 also stores the order id in shared preferences, under the
                            // key order_id, before paying.
                            SharedPreferencesUtil.saveData(context, "order_id", orderId)
                            PayUtils.pay(this@OrderPayActivity, orderId, handler, 3)
                        }
                        2 -> {
                            payId = 2;
                            PayUtils.pay(this@OrderPayActivity, orderId, handler, 2)
                        }
                        5 -> {
                            // Ids 5, 9, 10 and 11 set payId before requesting pay data, so that
                            // onResume queries the order status when the user comes back.
                            payId = 5;
                            getTLPayInfo(orderId, true)
                        }
                        6 -> {
                            payId = 6;
                            // Passes crashMoney, the net third-party amount from showAmountDetail,
                            // as its Double string, for example 145.0.
                            gotoWxMini(orderId, crashMoney.toString())
                        }
                        7 -> {
                            // Id 7 requires a partner app. If the app is missing, the download
                            // prompt is shown instead of requesting pay data.
                            if (SysUtil.checkXimuAppExist(this@OrderPayActivity)) {
                                getXimuData(orderId, true)
                            } else {
                                downApkDialog()
                            }
                        }
                        8 -> {
                            // Id 8 opens a web page whose query string carries the session key and
                            // order id. payId is not set, so no status query runs on return.
                            val url =
                                "https://appapi.mall.example/index.php/orders/psbc_pay?sess_key=" + BaseUtil.getSesskey() + "&order_id=" + StringUtils.checkStr(
                                    orderId
                                )
                            startActivity(
                                Intent(context, PublicWebActivity::class.java)
                                    .putExtra("isshowclose", false)
                                    .putExtra("title", "邮政储蓄银行")
                                    .putExtra("url", url)
                            )
                        }
                        9 -> {
                            payId = 9;
                            getAbcPayInfo(orderId, true)
                        }
                        10 -> {
                            payId = 10;
                            getCcbPayInfo(orderId, true)
                        }
                        11 -> {
                            payId = 11;
                            getUnionpayInfo(orderId, true)
                        }
                    }
                }
            }
        }
    }

    private fun downApkDialog() {
        val builder = AlertDialog.Builder(this)
        builder.setMessage("您还没有安装大袋鼠APP，是否立即下载？")
        builder.setNegativeButton("等一等") { dialog, which -> dialog.dismiss() }
        builder.setPositiveButton("立即下载") { dialog, which ->
            dialog.dismiss()
            // With no stored config the URL is the empty string; otherwise StringUtils.checkStr
            // receives the configured address together with a built-in fallback.
            configInfo = BaseUtil.getBaseConfig(this)
            val downLoadUrl =
                if (configInfo != null) StringUtils.checkStr(
                    configInfo?.ximu_apk_down_load_url,
                    "https://apk.ximucredit.com/apk/prod/app-release.apk"
                ) else ""
            val uri: Uri = Uri.parse(downLoadUrl)
            val it = Intent(Intent.ACTION_VIEW, uri)
            startActivity(it)
        }
        builder.show()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent makes later getIntent calls return the newest intent; order_id is not read
        // again from it.
        setIntent(intent)

    }

    /**
     * Each external payment sets payId before leaving the app. Every return to this screen re-runs
     * the matching status query. No branch here resets payId, so the query repeats on each resume
     * until a confirmed reply resets it.
     */
    override fun onResume() {
        super.onResume()
        when (payId) {
            5, 9, 10, 11 -> {//通联支付，农行支付，建行支付，银联支付
                getOrderDetailData(false)
            }
            14 -> {//利信支付
                getLXPayStatus(false)
            }
            15 -> {//富鼎支付
                // Id 15 has no status query. Each resume shows this dialog, whose tv_ok button
                // closes it, opens the order list and finishes; other buttons are not handled in
                // this listener.
                val queryDialog = CommDialog(
                    "信用支付",
                    "如已支付，请勿重复支付！\n稍后在订单列表可查询支付状态。",
                    true,
                    "继续支付",
                    "已支付",
                    object : CommDialog.CommDialogListener {
                        override fun onBtnClick(view: View) {
                            when (view.id) {
                                R.id.tv_ok -> {
                                    commDialog?.dismiss()
                                    startActivity(
                                        Intent(
                                            this@OrderPayActivity,
                                            OrderListActivity::class.java
                                        ).putExtra("order_type", 0)
                                    )
                                    finish()
                                }
                            }
                        }
                    }
                )
                // Stored so that the listener can dismiss it; every resume with payId 15 builds a
                // new dialog and replaces the reference.
                commDialog = queryDialog
                queryDialog.show(supportFragmentManager, "")
            }
            16 -> {//大库信用支付
                getDKPayStatus(false)
            }
        }
    }

    /**
     * Runs when the simple EventBus delivers the WX_PAY_OK tag; the string payload is ignored.
     */
    @Subscriber(tag = "WX_PAY_OK")
    fun wxPayOK(tag: String) {
        goSuccess()
    }

    /**
     * Ends each successful path: opens the success screen with the order total (an empty string if
     * no data has arrived) and finishes this screen.
     */
    private fun goSuccess() {
        startActivity(
            Intent(
                this@OrderPayActivity,
                PaySuccessActivity::class.java
            ).putExtra("order_amount", payMedthodData?.order_amount ?: "")
        )
        finish()
    }

    /**
     * The H5_PAY_SUCCESS tag only closes this screen, without opening the success screen.
     */
    @Subscriber(tag = "H5_PAY_SUCCESS")
    fun paySuccess(tag: String) {
        finish()
    }

    //打开微信小程序支付
    private fun gotoWxMini(orderId: String, money: String) {
        // Opens the WeChat app if its launch intent exists, then sends the mini-program request
        // through the shared API object, with the order id, session key and amount in the page
        // path.
        packageManager.getLaunchIntentForPackage("com.tencent.mm")?.let { startActivity(it) }
        val req = WXLaunchMiniProgram.Req()
        req.userName = "YOUR_MINI_PROGRAM_ID"
        req.path = "/pages/orderpay/pay?payType=0&orderId=" + orderId + "&appSessKey=" + BaseUtil.getSesskey() +
            "&payMoney=" + money
        req.miniprogramType = 0
        BaseApplication.api.sendReq(req)
    }


    /**
     * The single callback target for every HttpResults request and PayUtils call. msg.what is the
     * code passed to getData, and msg.obj is cast to the model class sent with that code, so each
     * code must stay paired with its response type.
     */
    private var handler: Handler? = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                1 -> {//支付返回结果
                    val baseData = msg.obj as BaseData
                    if (baseData.isSuccess) {
                        goSuccess()
                    } else {
                        ToastUtils.getInstance().showToast(baseData.msg)
                    }
                }
                2 -> {//支付成功
                    goSuccess()
                }
                10021 -> {//获取支付方式
                    val payMethodDetail = msg.obj as PayMethodData
                    // On failure only a toast appears; payMedthodData keeps its previous value,
                    // which is null on first load, and the list stays empty.
                    if (payMethodDetail.isSuccess && payMethodDetail.data != null) {
                        payMedthodData = payMethodDetail.data
                        showViewData()
                    } else {
                        ToastUtils.getInstance().showToast(payMethodDetail.msg)
                    }
                }
                // A returned URL starts the web flow and records payId 14 and pay_group_id;
                // getLXPayStatus sends that group id on the next resume.
                10139 -> {//利信信用
                    val payInfoData = msg.obj as PayInfoData
                    if (payInfoData.isSuccess) {
                        val url = payInfoData.data.pay_url
                        if (url.isNullOrEmpty()) {
                            ToastUtils.getInstance().showCenterToast(payInfoData.msg)
                        } else {
                            LogUtils.e("lxpay", "url=${url}")
                            payId = 14;
                            lxPayGroupId = payInfoData.data.pay_group_id;
                            startActivity(
                                Intent(context, PublicWebActivity::class.java)
                                    .putExtra("isshowclose", false)
                                    .putExtra("title", "信用支付")
                                    .putExtra("url", url)
                            )
                        }
                    } else {
                        ToastUtils.getInstance().showCenterToast(payInfoData.msg)
                    }
                }
                10140 -> {//利信查询
                    val payInfoData = msg.obj as PayInfoData
                    if (payInfoData.isSuccess) {
                        // An is_confirm of 0 changes nothing, so payId stays 14 and the next
                        // resume asks again.
                        if (payInfoData.data.is_confirm > 0) {//已经支付成功
                            xyyjHasPay = true
                            // Making the checkbox unclickable locks the credit choice, and
                            // xyyjHasPay makes later doPay calls skip the credit step.
                            cb_xyyj.isClickable = false
                            payId = -1
                            //信用付款操作完成，查看是否还需要线下三方支付操作
                            if (orderId_third.isEmpty()) {
                                goSuccess()
                            } else {
                                doThirdPay(orderId_third)
                            }
                        }
                    } else {
                        ToastUtils.getInstance().showToast(payInfoData.msg)
                    }
                }
                // Records payId 15 before opening the web page; onResume then shows the
                // confirmation dialog instead of querying.
                10141 -> {//富鼎信用
                    val payInfoData = msg.obj as PayInfoData
                    if (payInfoData.isSuccess) {
                        val url = payInfoData.data.pay_url
                        if (url.isNullOrEmpty()) {
                            ToastUtils.getInstance().showCenterToast(payInfoData.msg)
                        } else {
                            LogUtils.e("fdPay", "url=${url}")
                            payId = 15;
                            startActivity(
                                Intent(context, PublicWebActivity::class.java)
                                    .putExtra("isshowclose", false)
                                    .putExtra("title", "信用支付")
                                    .putExtra("url", url)
                            )
                        }

                    } else {
                        ToastUtils.getInstance().showCenterToast(payInfoData.msg)
                    }
                }
                // The reply carries login_url and transaction_no; getDKPayStatus sends
                // transaction_no on the next resume.
                10144 -> {//大库信用
                    val payInfoData = msg.obj as PayInfoData
                    if (payInfoData.isSuccess) {
                        val url = payInfoData.data.login_url
                        if (url.isNullOrEmpty()) {
                            ToastUtils.getInstance().showCenterToast(payInfoData.msg)
                        } else {
                            LogUtils.e("dkPay", "url=${url}")
                            LogUtils.e("dkPay", "url2=${Uri.encode(url)}")
                            transactionNo = payInfoData.data.transaction_no ?: "";
                            //对sign=之后的部分进行URL编码
                            val start = url.indexOf("sign=")
                            val real = url.substring(0, start + 5)
                            val final = url.substring(start + 5)
                            val result = real + URLEncoder.encode(final, "utf-8")
                            payId = 16;
                            LogUtils.e("dkPay", "result=${result}")
                            startActivity(
                                Intent(context, PublicWebActivity::class.java)
                                    .putExtra("isshowclose", false)
                                    .putExtra("title", "信用支付")
                                    .putExtra("url", result)
                            )
                        }
                    } else {
                        ToastUtils.getInstance().showCenterToast(payInfoData.msg)
                    }
                }
                10145 -> {//大库信用查询
                    val payInfoData = msg.obj as PayInfoData
                    if (payInfoData.isSuccess) {
                        // Any pay_status other than 1 changes nothing, so payId stays 16 and the
                        // next resume asks again.
                        if (payInfoData.data.pay_status == 1) {//已经支付成功
                            xyyjHasPay = true
                            cb_xyyj.isClickable = false
                            payId = -1
                            //信用付款操作完成，查看是否还需要线下三方支付操作
                            if (orderId_third.isEmpty()) {
                                goSuccess()
                            } else {
                                doThirdPay(orderId_third)
                            }
                        }
                    } else {
                        ToastUtils.getInstance().showToast(payInfoData.msg)
                    }
                }
                // Opens payinfo through an ACTION_VIEW intent. A failed reply resets payId, so no
                // status query runs on return.
                10067 -> {//通联支付获取信息
                    val payInfoData = msg.obj as PayInfoData
                    if (payInfoData.isSuccess) {
                        val url = Uri.parse(payInfoData.data.payinfo)
                        val intent = Intent(Intent.ACTION_VIEW, url)
                        startActivity(intent)
                    } else {
                        payId = -1;
                        ToastUtils.getInstance().showToast(payInfoData.msg)
                    }
                }
                10082 -> {//西木信用
                    val ximuData = msg.obj as XimuData
                    // Passes preApplyId and phone to the partner app through its own URL scheme.
                    // FLAG_ACTIVITY_NEW_TASK starts it in a separate task.
                    if (ximuData.isSuccess) {
                        val data = ximuData.data
                        if (data != null) {
                            val intent = Intent()
                            val url =
                                "ximucredit://loan?applyId=" + data.preApplyId + "&phone=" + data.phone
                            intent.data = Uri.parse(url)
                            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                            startActivity(intent)
                        }
                    } else {
                        ToastUtils.getInstance().showToast(ximuData.msg)
                    }
                }
                // Queries orderId_third; any status other than 1 is treated as paid and leads to
                // goSuccess. Status 1 leaves payId set, so the next resume queries again.
                10027 -> {//查询订单详情(刷新支付状态)
                    val orderDetailData = msg.obj as OrderDetailData
                    if (orderDetailData.isSuccess) {
                        if (orderDetailData.data.order_info.status != 1) {
                            goSuccess()
                        }
                    } else {
                        ToastUtils.getInstance().showToast(orderDetailData.msg)
                    }
                }
                10089 -> {//农业银行
                    val payInfoData = msg.obj as PayInfoData
                    if (payInfoData.isSuccess) {
                        // Prefers the bank's app when it is available and token_id is present,
                        // passing this package and this class name. Otherwise it falls back to
                        // payment_url in the web screen, and with neither it shows an error toast.
                        if (BankABCCaller.isBankABCAvaiable(this@OrderPayActivity)
                            && !TextUtils.isEmpty(payInfoData.data.token_id)
                        ) {
                            BankABCCaller.startBankABC(
                                this@OrderPayActivity,
                                "com.evrotec.lovebuildingmaterials",
                                OrderPayActivity::class.java.name,
                                "pay",
                                payInfoData.data.token_id
                            )
                        } else if (!TextUtils.isEmpty(payInfoData.data.payment_url)) {
                            startActivity(
                                Intent(context, PublicWebActivity::class.java)
                                    .putExtra("isshowclose", false)
                                    .putExtra("title", "农业银行")
                                    .putExtra("url", payInfoData.data.payment_url)
                            )
                        } else {
                            ToastUtils.getInstance().showCenterToast("农业银行支付错误")
                        }
                    } else {
                        ToastUtils.getInstance().showCenterToast(payInfoData.msg)
                    }
                }
                10090 -> {//建设银行
                    val payInfoData = msg.obj as PayInfoData
                    if (payInfoData.isSuccess) {
                        if (TextUtils.isEmpty(payInfoData.data.url)) {
                            ToastUtils.getInstance().showCenterToast("建设银行支付：url错误")
                        } else {
                            LogUtils.e("ccb", "url=" + payInfoData.data.url)
                            startActivity(
                                Intent(context, PublicWebActivity::class.java)
                                    .putExtra("isshowclose", false)
                                    .putExtra("title", "建设银行")
                                    .putExtra("url", payInfoData.data.url)
                            )

                        }
                    } else {
                        ToastUtils.getInstance().showCenterToast(payInfoData.msg)
                    }
                }
                // Unlike 10140 and 10145, this path leaves payId unchanged, because the credit
                // request for this code opens no external flow first.
                10108 -> { //如果信用赊销支付成功，此时接着去支付订单
                    val payInfoData = msg.obj as PayInfoData
                    if (payInfoData.isSuccess) {
                        xyyjHasPay = true
                        cb_xyyj.isClickable = false
                        //信用付款操作完成，查看是否还需要线下三方支付操作
                        if (orderId_third.isEmpty()) {
                            goSuccess()
                        } else {
                            doThirdPay(orderId_third)
                        }
                    } else {
                        ToastUtils.getInstance().showCenterToast(payInfoData.msg)
                    }
                }
                10101 -> {//银联官方支付
                    val payInfoData = msg.obj as PayInfoData
                    if (payInfoData.isSuccess) {
                        // An empty tn stops here with a toast; otherwise tn is handed to
                        // UPPayAssistEx.startPay.
                        if (TextUtils.isEmpty(payInfoData.data.tn)) {
                            ToastUtils.getInstance().showCenterToast("银联支付：tn错误")
                        } else {
                            UPPayAssistEx.startPay(
                                context,
                                null,
                                null,
                                payInfoData.data.tn,
                                "00"
                            )
                        }
                    } else {
                        ToastUtils.getInstance().showCenterToast(payInfoData.msg)
                    }
                }
            }
        }
    }

    @OnClick(R.id.btn_pay)
    override fun onClick(view: View) {
        when (view.id) {
            R.id.iv_left -> finish()
            R.id.btn_pay -> {
                doPay()
            }
        }
    }


    /*************************** 网络请求部分 ***************************/
    //请求支付数据
    private fun getPayMethod(showDialog: Boolean) {
        // Sends the main order_id; the reply arrives as 10021, and showDialog controls the loading
        // dialog that HttpResults shows.
        val url = Config.getUrlPost("orders", "ordersPaymentList")
        val params = Params()
        params.put("order_id", order_id)
        HttpResults(this, handler, showDialog, "正在获取订单信息...").getData(
            url, HttpResults.HTTPPOST, PayMethodData(), params, 10021
        )
    }

    //查询利信信用支付状态
    private fun getLXPayStatus(showDialog: Boolean) {
        // Sends the lxPayGroupId saved by message 10139; the reply is handled as 10140.
        val url = Config.getUrlPost("LXcredit", "queryOrderIsConfirm")
        val params = Params()
        params.put("pay_group_id", lxPayGroupId)
        HttpResults(this, handler, showDialog, "正在获取支付状态...").getData(
            url, HttpResults.HTTPPOST, PayInfoData(), params, 10140
        )
    }

    //查询大库信用支付状态
    private fun getDKPayStatus(showDialog: Boolean) {
        // Sends the transactionNo saved by message 10144; the reply is handled as 10145.
        val url = Config.getUrlPost("DKcredit", "queryOrderPayStatus")
        val params = Params()
        params.put("transaction_no", transactionNo)
        HttpResults(this, handler, showDialog, "正在获取支付状态...").getData(
            url, HttpResults.HTTPPOST, PayInfoData(), params, 10145
        )
    }

    //建行支付获取订单数据
    private fun getCcbPayInfo(orderId: String, showDialog: Boolean) {
        // The reply, 10090, must carry a url, which is then opened in the web screen.
        val url = Config.getUrlPost("orders", "ccb_pay")
        val params = Params()
        params.put("order_id", orderId)
        HttpResults(this, handler, showDialog, "正在准备支付...").getData(
            url, HttpResults.HTTPPOST, PayInfoData(), params, 10090
        )
    }

    //农行支付获取订单数据
    private fun getAbcPayInfo(orderId: String, showDialog: Boolean) {
        // The reply, 10089, is used either through the bank app with token_id or through
        // payment_url in the web screen.
        val url = Config.getUrlPost("orders", "abc_pay")
        val params = Params()
        params.put("order_id", orderId)
        HttpResults(this, handler, showDialog, "正在准备支付...").getData(
            url, HttpResults.HTTPPOST, PayInfoData(), params, 10089
        )
    }

    //银联支付获取订单数据
    private fun getUnionpayInfo(orderId: String, showDialog: Boolean) {
        // The reply, 10101, must carry tn for the UnionPay SDK.
        val url = Config.getUrlPost("orders", "union_pay")
        val params = Params()
        params.put("order_id", orderId)
        HttpResults(this, handler, showDialog, "正在准备支付...").getData(
            url, HttpResults.HTTPPOST, PayInfoData(), params, 10101
        )
    }

    //通联支付获取数据
    private fun getTLPayInfo(orderId: String, showDialog: Boolean) {
        // The reply, 10067, carries payinfo, which is opened as a VIEW intent.
        val url = Config.getUrlPost("orders", "allin_ali_pay")
        val params = Params()
        params.put("order_id", orderId)
        HttpResults(this, handler, showDialog, "正在准备支付...").getData(
            url, HttpResults.HTTPPOST, PayInfoData(), params, 10067
        )
    }

    //西木融供货融资支付准备数据
    private fun getXimuData(orderId: String, showDialog: Boolean) {
        // The reply, 10082, supplies the values handed to the partner app.
        val url = Config.getUrlPost("Ximucredit", "prePayInfo")
        val params = Params()
        params.put("order_id", orderId)
        HttpResults(this, handler, showDialog, "正在加载中...").getData(
            url, HttpResults.HTTPPOST, XimuData(), params, 10082
        )
    }

    //查询订单详情（三方支付后刷新支付状态）
    private fun getOrderDetailData(showDialog: Boolean) {
        // Queries orderId_third: the main order id for a third-party-only payment, or the first
        // non-credit sub-order in a split checkout.
        val url = Config.getUrlPost("goods", "userOrderDetail")
        val params = Params()
        params.put("order_id", orderId_third)
        HttpResults(this, handler, showDialog, "正在获取支付状态...").getData(
            url, HttpResults.HTTPPOST, OrderDetailData(), params, 10027
        )
    }

    //融资支付获取融资信息
    private fun doXybPay(orderId: String, showDialog: Boolean) {
        // Picks the endpoint and reply code from the credit pay_id. Ids 1 and 12 reply with 10108,
        // whose success counts as paid at once, while 14, 15 and 13 reply with codes whose
        // handlers first open a web page and record payId.
        var url = ""
        var msg = 10108
        when (payMedthodData?.xyyj_pay_info?.pay_id) {
            "1" -> {
                url = Config.getUrlPost("orders", "credit_pay")
                msg = 10108
            }
            "12" -> {//西木信用支付
                url = Config.getUrlPost("orders", "ximu_baoli_pay")
                msg = 10108
            }
            "14" -> {//利信信用支付
                url = Config.getUrlPost("orders", "lx_baoli_pay")
                msg = 10139
            }
            "15" -> {//富鼎信用支付
                url = Config.getUrlPost("orders", "fd_baoli_pay")
                msg = 10141
            }
            "13" -> {//大库信用支付
                url = Config.getUrlPost("orders", "dk_baoli_pay")
                msg = 10144
            }
        }
        val finalMsg = msg
        val params: Params = Params()
        params.put("order_id", orderId)
        HttpResults(this, handler, showDialog, "正在准备支付...").getData(
            url, HttpResults.HTTPPOST, PayInfoData(), params, finalMsg
        )
    }

    /**
     * Removes every queued message and callback from the handler, then clears the field so that no
     * new request receives it.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (handler != null) {
            if (handler != null) {
                handler?.removeCallbacksAndMessages(null)
            }
            handler = null
        }
    }
}
