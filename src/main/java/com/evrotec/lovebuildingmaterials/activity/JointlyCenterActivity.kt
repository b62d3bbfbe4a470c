/*
 * Shows the "合营专区" list of brand activities. The automatic pull-to-refresh fires a POST for
 * act_type 2 through HttpResults. The response comes back as a Message on the activity's handler,
 * which refills mList, the same list instance the adapter displays. Each row shows a top-rounded
 * image, the name and an HTML subtitle built from coloured text parts. Tapping a row opens
 * BrandZoneActivity for that activity id. Pending handler messages are removed in onDestroy.
 */
package com.evrotec.lovebuildingmaterials.activity

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.Html
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.evrotec.lovebuildingmaterials.R
import com.evrotec.lovebuildingmaterials.base.BaseActivity
import com.evrotec.lovebuildingmaterials.data.tss.JointlyBean
import com.evrotec.lovebuildingmaterials.data.tss.JointlyData
import com.evrotec.lovebuildingmaterials.defindview.AjcHeader
import com.evrotec.lovebuildingmaterials.http.Config
import com.evrotec.lovebuildingmaterials.http.HttpResults
import com.evrotec.lovebuildingmaterials.http.Params
import com.evrotec.lovebuildingmaterials.utils.ImageLoaderUtil
import com.evrotec.lovebuildingmaterials.utils.ToastUtils
import com.scwang.smart.refresh.layout.SmartRefreshLayout

class JointlyCenterActivity : BaseActivity(), View.OnClickListener {
    /**
     * Shared by reference with mAdapter. The handler clears and refills it, and item-click
     * positions index into it.
     */
    private val mList = arrayListOf<JointlyBean>()
    private lateinit var mAdapter: BaseQuickAdapter<JointlyBean, BaseViewHolder>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_comm_list)
        initView()
    }

    fun initView() {
        findViewById<TextView>(R.id.tv_title).text = "合营专区"
        findViewById<ImageView>(R.id.iv_left).setOnClickListener(this)

        findViewById<SmartRefreshLayout>(R.id.sw_refresh).setRefreshHeader(AjcHeader(this))
        findViewById<SmartRefreshLayout>(R.id.sw_refresh).setEnableAutoLoadMore(false)
        findViewById<SmartRefreshLayout>(R.id.sw_refresh).setEnableLoadMore(false)
        findViewById<SmartRefreshLayout>(R.id.sw_refresh)
            .setOnRefreshListener {
                getDriverList(false)
            }
        mAdapter = object :BaseQuickAdapter<JointlyBean, BaseViewHolder>(
            R.layout.item_jointly_view, mList
        ) {
            override fun convert(holder: BaseViewHolder, item: JointlyBean) {
                ImageLoaderUtil.showTopRoundImg(
                    item.act_img,
                    holder.getView(R.id.iv_logo),
                    10
                )
                // Only parts whose type is "text" are used. A part with no color is appended as
                // is, otherwise it is wrapped in a font tag, so ("满", no color) then ("100",
                // "#f00") gives 满<font color='#f00'>100</font>. A null text adds nothing.
                var str = StringBuffer()
                item.act_title.forEach {
                    if (it.type == "text") {
                        if (it.color.isNullOrEmpty()) {
                            str.append(it.text ?: "")
                        } else {
                            str.append("<font color='").append(it.color).append("'>")
                            str.append(it.text ?: "").append("</font>")
                        }
                    }
                }
                holder.setText(R.id.tv_title, item.act_name)
                    .setText(R.id.tv_subtitle, Html.fromHtml(str.toString()))
            }

        }
        findViewById<RecyclerView>(R.id.recycleview).adapter = mAdapter
        findViewById<RecyclerView>(R.id.recycleview).layoutManager =
            LinearLayoutManager(this@JointlyCenterActivity)
        // The extra is sent as a query-style string, so an item with act_id 15 sends "act_id=15".
        mAdapter.setOnItemClickListener { adapter, view, position ->
            startActivity(Intent(this@JointlyCenterActivity,BrandZoneActivity::class.java)
                .putExtra("link_val","act_id=${mList[position].act_id}"))
        }
        // Starting the refresh fires the listener set above, so the first load happens here
        // without a separate call. HttpResults gets false for its dialog flag.
        findViewById<SmartRefreshLayout>(R.id.sw_refresh).autoRefresh()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_left -> finish()
        }
    }


    private fun getDriverList(isShowDialog: Boolean) {
        val params = Params()
        params.put("act_type", "2")
        // The request code 10128 is the value handleMessage matches on msg.what. Both must stay
        // equal or the response is ignored.
        HttpResults(
            this,
            handler,
            isShowDialog,
            "加载数据中..."
        ).getData(
            Config.getUrlPost("Activity", "brandActivityList"),
            HttpResults.HTTPPOST,
            JointlyData(),
            params,
            10128
        )
    }

    private var handler: Handler? = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when(msg.what) {
                10128 -> {
                    val data : JointlyData = msg.obj as JointlyData
                    // The refresh indicator is stopped on success and on failure alike.
                    this@JointlyCenterActivity.findViewById<SmartRefreshLayout>(R.id.sw_refresh).finishRefresh()
                    if (data.isSuccess) {
                        mList.clear()
                        mList.addAll(data.data?.brand_activity_list!!)
                        mAdapter.setNewData(mList)
                    } else {
                        // On failure the rows already shown are kept, and only a toast appears.
                        ToastUtils.getInstance().showToast(data.msg)
                    }
                    // The empty view appears when a successful response has no rows, or when a
                    // failure happens before any data was loaded.
                    if (mList.isEmpty()) {
                        mAdapter.setEmptyView(
                            R.layout.rv_empty_view,
                            findViewById<RecyclerView>(R.id.recycleview)
                        )
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dropping pending messages keeps a late response from reaching handleMessage after the
        // views are gone.
        if (null != handler) {
            handler!!.removeCallbacksAndMessages(null)
            handler = null
        }
    }
}
