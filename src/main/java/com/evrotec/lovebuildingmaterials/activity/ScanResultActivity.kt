/*
 * Shows whether a scanned product code is a genuine product. onCreate reads the "code" extra and
 * calls searchResult, which posts it as "qrCode" to the Factory/getCode endpoint through
 * HttpResults with message code 10143. HttpResults hands the parsed ScanResultData back to the
 * handler. On success the handler stores the production data in result and calls showData, which
 * draws either the genuine layout with six production details or the failure layout with its
 * warning views.
 */
package com.evrotec.lovebuildingmaterials.activity

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.evrotec.lovebuildingmaterials.R
import com.evrotec.lovebuildingmaterials.base.BaseActivity
import com.evrotec.lovebuildingmaterials.data.ProductionData
import com.evrotec.lovebuildingmaterials.data.ScanResultData
import com.evrotec.lovebuildingmaterials.http.Config
import com.evrotec.lovebuildingmaterials.http.HttpResults
import com.evrotec.lovebuildingmaterials.http.Params
import com.evrotec.lovebuildingmaterials.utils.ToastUtils
import com.evrotec.lovebuildingmaterials.utils.UIUtils
import com.evrotec.lovebuildingmaterials.utils.strutil.SpannableStringUtils

class ScanResultActivity : BaseActivity() {
    /**
     * Set only by the handler after a successful 10143 reply; if that reply carries no data it
     * stays null and showData draws nothing.
     */
    private var result: ProductionData? = null
    private var code = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_scan_result)
        val tv_title = findViewById<TextView>(R.id.tv_title)
        tv_title.text = "示例商品溯源查询"
        // Falls back to an empty string when the intent has no "code" extra, and the lookup is
        // still sent with that value.
        code = intent.getStringExtra("code") ?: ""
        findViewById<ImageView>(R.id.iv_left).setOnClickListener {
            finish()
        }
        searchResult()
    }

    private fun showData() {
        result?.run {
            // Only the exact value 1 selects the genuine-product branch; any other value, such as
            // 0 or 2, shows the failure views.
            if (is_original() == 1) {
                findViewById<TextView>(R.id.tv_result_info).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.iv_result)
                    .setImageResource(R.mipmap.scan_success)
                findViewById<TextView>(R.id.tv_result)
                    .text = "恭喜您！该商品为示例官方正品"

                // Each detail is its label plus the field value followed by a newline, giving six
                // lines, with the colour set after the last append.
                val builder: SpannableStringUtils.Builder = SpannableStringUtils.getBuilder("")
                    .append("产品规格：" + pro_name).append("\n")
                    .append("生产原料：" + supplier_name).append("\n")
                    .append("生产企业：" + factory_name).append("\n")
                    .append("生产时间：" + add_time).append("\n")
                    .append("生产线：" + pl_name).append("\n")
                    .append("操作工：" + pro_user).append("\n")
                    .setForegroundColor(ContextCompat.getColor(this@ScanResultActivity, R.color.color_52c41a))
                findViewById<TextView>(R.id.tv_result_info).text = builder.create()
            } else {
                findViewById<TextView>(R.id.tv_result)
                    .text = "抱歉！该商品非示例官方正品"
                findViewById<ImageView>(R.id.iv_result)
                    .setImageResource(R.mipmap.scan_fail)
                findViewById<TextView>(R.id.tv_result).setTextColor(UIUtils.getColor(R.color.main_red))
                findViewById<ImageView>(R.id.iv_result_info).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_tips).visibility = View.VISIBLE
            }
        }
    }

    @SuppressLint("HandlerLeak")
    private val handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                10143 -> {
                    val info = msg.obj as ScanResultData
                    if (info.isSuccess) {
                        // A reply marked successful but with null data leaves result null, so
                        // showData changes nothing.
                        result = info.data?.productionData
                        showData()
                    } else {
                        // On failure only the server message is shown as a toast, and the layout
                        // keeps its default state.
                        ToastUtils.getInstance().showCenterToast(info.msg)
                    }
                }
            }
        }
    }

    private fun searchResult() {
        val urlPost = Config.getUrlPost("Factory", "getCode")
        val results = HttpResults(
            this, handler, true,
            "查询中..."
        )
        val params = Params()
        params.put("qrCode", code)
        // The last argument, 10143, must match the case in the handler, or the reply is never
        // processed.
        results.getData(urlPost, HttpResults.HTTPPOST, ScanResultData(), params, 10143)
    }

}
