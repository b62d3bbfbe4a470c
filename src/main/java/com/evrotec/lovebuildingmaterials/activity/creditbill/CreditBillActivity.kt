/*
 * Shows the user's credit account summary. On creation, getCreditData posts one request through
 * HttpResults with message code 10133, and the reply comes back on the handler as a
 * UserCreditData. The handler keeps credit_account_info only when account_type is "credit". It
 * stores that in creditInfo and then calls showCreditInfo, which fills the balance, totals,
 * progress ring and due-date line from that field. Clicks open other screens; the overdue and
 * will-overdue rows open the same list activity with a "type" extra of "1" or "2".
 */
package com.evrotec.lovebuildingmaterials.activity.creditbill

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.View

import com.evrotec.lovebuildingmaterials.R
import com.evrotec.lovebuildingmaterials.activity.bill.RepaymentListActivity
import com.evrotec.lovebuildingmaterials.activity.bill.UploadBillPaperActivity
import com.evrotec.lovebuildingmaterials.base.BaseActivity
import com.evrotec.lovebuildingmaterials.data.CreditInfo
import com.evrotec.lovebuildingmaterials.data.UserCreditData
import com.evrotec.lovebuildingmaterials.http.Config
import com.evrotec.lovebuildingmaterials.http.HttpResults
import com.evrotec.lovebuildingmaterials.http.Params
import com.evrotec.lovebuildingmaterials.utils.StringUtils
import com.evrotec.lovebuildingmaterials.utils.ToastUtils
import kotlinx.android.synthetic.main.activity_credit_bill.*

class CreditBillActivity : BaseActivity(), View.OnClickListener {
    // Null until a reply with credit data arrives and set only in the handler, so showCreditInfo
    // reads every field through safe calls.
    private var creditInfo: CreditInfo? = null

    private val handler: Handler = @SuppressLint("HandlerLeak")
    object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // 10133 is the code passed to getData in getCreditData; messages with any other code
            // are ignored.
            if (msg.what == 10133) {
                val data = msg.obj as UserCreditData
                // A missing accountInfo or any account type other than "credit" is treated as a
                // failure, and the server's msg is shown instead.
                if (data.data?.accountInfo?.account_type == "credit") {
                    if (data.data?.accountInfo?.credit_account_info != null) {
                        creditInfo = data.data?.accountInfo?.credit_account_info
                        showCreditInfo()
                    } else {
                        ToastUtils.getInstance().showToast("信用数据异常")
                    }
                } else {
                    ToastUtils.getInstance().showToast(data.msg)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_credit_bill)
        initView()
    }

    fun initView() {
        tv_title.text = "信用账单"
        iv_left.setOnClickListener(this)
        tv_right.setOnClickListener(this)

        // This is the only call to getCreditData, so the figures load once per creation and stay
        // as they are until the activity is recreated.
        getCreditData(true)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_left -> {
                finish()
            }
            // Both the right title view and btn_detail open the full bill list.
            R.id.tv_right, R.id.btn_detail -> {
                startActivity(Intent(this, CreditBillListActivity::class.java))
            }
            // "1" is forwarded by CreditOverBillListActivity as the "type" request parameter, and
            // "2" below does the same for the other list.
            R.id.rlt_over -> {//已逾期
                startActivity(
                    Intent(
                        this,
                        CreditOverBillListActivity::class.java
                    ).putExtra("type", "1")
                )
            }
            R.id.rlt_will_over -> {//即将逾期
                startActivity(
                    Intent(
                        this,
                        CreditOverBillListActivity::class.java
                    ).putExtra("type", "2")
                )
            }
            R.id.tv_detail -> { //还款明细
                startActivity(Intent(this, RepaymentListActivity::class.java))
            }
            R.id.btn_upload -> {
                startActivity(Intent(this, UploadBillPaperActivity::class.java))
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private fun showCreditInfo() {
        // The raw fields are strings that may be null; StringUtils.formatMoney turns each one into
        // display text.
        tv_balance.text = StringUtils.formatMoney(creditInfo?.credit_limit_balance)
        tv_total.text = "信用总额" + StringUtils.formatMoney(creditInfo?.credit_limit)
        // Guards the division against a zero limit. The ring never shows less than 1 percent:
        // balance 250 of limit 1000 gives 25, and balance 3 of 1000 gives 0.3, which truncates to
        // 0 and is raised to 1. A missing or non-numeric figure counts as 0.
        val limit = creditInfo?.credit_limit?.toFloatOrNull() ?: 0f
        if (limit > 0) {
            circleprogress.setProgressWithAnimator(
                Math.max(
                    ((((creditInfo?.credit_limit_balance?.toFloatOrNull() ?: 0f) / limit) * 100).toInt()),
                    1
                )
            )
        }
        tv_used_money.text = "已用额度(元)：" + StringUtils.formatMoney(creditInfo?.credit_limit_used)
        tv_over_money.text =
            "已经逾期(元)：" + StringUtils.formatMoney(creditInfo?.credit_limit_overdue)
        tv_will_over_money.text =
            "即将逾期(元)：" + StringUtils.formatMoney(creditInfo?.credit_limit_will_overdue)
        // The date line is hidden when the date is null or empty; otherwise it is shown with the
        // repayment-day label in front.
        if (creditInfo?.credit_limit_will_overdue_date.isNullOrEmpty()) {
            tv_will_over_date.visibility = View.GONE
        } else {
            tv_will_over_date.visibility = View.VISIBLE
            tv_will_over_date.text =
                "还款日：" + creditInfo?.credit_limit_will_overdue_date
        }
    }

    private fun getCreditData(isShowDialog: Boolean) {
        // Calls the getUserAccountInfo action under UserReceivable with an empty Params body.
        val url = Config.getUrlPost("UserReceivable", "getUserAccountInfo")
        // The handler and code 10133 are passed in so the parsed reply reaches handleMessage,
        // where it is matched.
        HttpResults(this, handler, isShowDialog, "正在加载中...").getData(
            url,
            HttpResults.HTTPPOST,
            UserCreditData(),
            Params(),
            10133
        )
    }
}
