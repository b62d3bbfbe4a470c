/*
 * Credit home screen. It shows the balance and total limit from the intent extras, draws balance
 * as a share of total on a circular progress, and opens the certification info or the list screens
 * on click.
 */
package com.evrotec.lovebuildingmaterials.activity.xyb

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.evrotec.lovebuildingmaterials.R
import com.evrotec.lovebuildingmaterials.base.BaseActivity
import com.evrotec.lovebuildingmaterials.utils.StringUtils
import com.evrotec.lovebuildingmaterials.utils.UIUtils
import com.evrotec.lovebuildingmaterials.view.widget.CircleProgress

/**
 * 信用宝首页
 */
class XybHomeActivity : BaseActivity(), View.OnClickListener {
    /**
     * "total" and "balance" fall back to "0" when the extras are missing.
     */
    private var total: String = "0"
    private var balance: String = "0"
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_xyb_home)
        total = intent.getStringExtra("total") ?: "0"
        balance = intent.getStringExtra("balance") ?: "0"
        initView()
    }

    fun initView() {
        findViewById<TextView>(R.id.tv_title).setText("信用宝")
        findViewById<TextView>(R.id.tv_balance).setText(StringUtils.formatMoney(balance))
        findViewById<TextView>(R.id.tv_total).setText("总额度" + StringUtils.formatIntNum(total))
        // toInt() requires total to be integer text; decimal text such as "100.5" throws. A total
        // of 0 or less leaves the progress unset and avoids division by zero.
        if (total.toInt() > 0) {
            // Example: balance 250 and total 1000 give 25. Balance 3 gives 0.3, which truncates to
            // 0 and is raised to 1, so any positive total shows at least a sliver.
            var progress = Math.max((balance.toDouble() / total.toDouble() * 100).toInt(), 1)
            (findViewById<CircleProgress>(R.id.circleprogress)).setProgressWithAnimator(progress)
        }
        findViewById<TextView>(R.id.tv_right).setText("已实名")
        findViewById<TextView>(R.id.tv_right).setTextColor(UIUtils.getColor(R.color.main_red))
        findViewById<ImageView>(R.id.iv_left).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_right).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // A null view gives a null id, which matches no branch.
        when (v?.id) {
            //信用宝实名认证信息
            R.id.tv_right -> {
                startActivity(Intent(this, XybAuthInfoActivity::class.java))
            }
            //返回
            R.id.iv_left -> {
                finish()
            }
            //申请列表
            R.id.btn_reback -> {
                startActivity(Intent(this, XybLoanListActivity::class.java))
            }
            //使用列表
            R.id.tv_detail -> {
                startActivity(Intent(this, XybUseListActivity::class.java))
            }
        }
    }
}
