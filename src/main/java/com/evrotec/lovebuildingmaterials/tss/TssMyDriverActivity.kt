/*
 * Shows a pull-to-refresh list of collected truck drivers, and each entry can be removed from the
 * collection. Requests go through HttpResults, which is given the handler and a what code. Replies
 * arrive as Messages: 10124 for the list load and 10123 for a cancel. handleMessage then updates
 * driverList, the same list the adapter was built on, and notifies the adapter. Loading starts
 * from autoRefresh at the end of initView, and pending messages are dropped in onDestroy.
 */
package com.evrotec.lovebuildingmaterials.tss

import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.evrotec.lovebuildingmaterials.R
import com.evrotec.lovebuildingmaterials.base.BaseActivity
import com.evrotec.lovebuildingmaterials.data.BaseData
import com.evrotec.lovebuildingmaterials.data.tss.TruckDriverBean
import com.evrotec.lovebuildingmaterials.data.tss.TruckDriverListData
import com.evrotec.lovebuildingmaterials.defindview.AjcHeader
import com.evrotec.lovebuildingmaterials.http.Config
import com.evrotec.lovebuildingmaterials.http.HttpResults
import com.evrotec.lovebuildingmaterials.http.Params
import com.evrotec.lovebuildingmaterials.utils.ImageLoaderUtil
import com.evrotec.lovebuildingmaterials.utils.ToastUtils
import com.evrotec.lovebuildingmaterials.view.DividerItemDecorationNoLast
import com.scwang.smart.refresh.layout.SmartRefreshLayout

class TssMyDriverActivity : BaseActivity(), View.OnClickListener {
    private lateinit var mAdapter: BaseQuickAdapter<TruckDriverBean, BaseViewHolder>
    private val driverList: ArrayList<TruckDriverBean> = ArrayList()
    /**
     * Position of the row whose cancel icon was tapped. It is set before doCancelCollect and read
     * again when the reply arrives, which ties each reply to its row. It stays -1 until the first
     * tap.
     */
    private var cancelPos = -1
    /**
     * A Handler built without a Looper binds to the constructing thread's looper. This field is
     * initialized with the activity, so replies are handled on the main thread.
     */
    private var handler: Handler? = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                10123 -> {
                    val data = msg.obj as BaseData
                    // The toast with the server message shows whether or not the cancel succeeded.
                    ToastUtils.getInstance().showCenterToast(data.msg)
                    if (data.isSuccess) {
                        // Example: tapping the icon on row 2 sets cancelPos to 2. On success index
                        // 2 leaves driverList, notifyItemRemoved(2) updates only that row, and the
                        // rows below move up.
                        driverList.removeAt(cancelPos)
                        mAdapter.notifyItemRemoved(cancelPos)
                    }
                }
                10124 -> {
                    val data = msg.obj as TruckDriverListData
                    // On success the list is replaced whole: it is cleared, refilled from
                    // collect_truck_list and passed to setNewData. Both data and
                    // collect_truck_list must be non-null here, because !! throws otherwise.
                    if (data.isSuccess) {
                        driverList.clear()
                        findViewById<SmartRefreshLayout>(R.id.sw_refresh).finishRefresh()
                        driverList.addAll(data.data?.collect_truck_list!!)
                        mAdapter.setNewData(driverList)
                    } else {
                        ToastUtils.getInstance().showToast(data.msg)
                        // finishRefresh runs in both branches so the header animation always
                        // stops.
                        findViewById<SmartRefreshLayout>(R.id.sw_refresh).finishRefresh()
                    }
                    // Checked after either branch, so an empty result or a failed first load shows
                    // rv_empty_view inside the recycler.
                    if (driverList.isEmpty()) {
                        mAdapter.setEmptyView(
                            R.layout.rv_empty_view,
                            findViewById(R.id.recycleview)
                        )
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
        findViewById<TextView>(R.id.tv_title).text = "我收藏的司机"
        findViewById<ImageView>(R.id.iv_left).setOnClickListener(this)

        findViewById<SmartRefreshLayout>(R.id.sw_refresh).setRefreshHeader(AjcHeader(this))
        // A pull refresh loads without the progress dialog, because the header already shows
        // progress.
        findViewById<SmartRefreshLayout>(R.id.sw_refresh).setOnRefreshListener {
            getDriverList(false)
        }

        mAdapter = object : BaseQuickAdapter<TruckDriverBean, BaseViewHolder>(
            R.layout.item_select_driver_view,
            driverList
        ) {
            override fun convert(helper: BaseViewHolder, item: TruckDriverBean) {
                // Hides the checkbox and rb_ and shows the cancel icon in its selected state. The
                // icon is registered as a child click so the listener below receives it. A name A
                // with truck type B gives the text "A(B)".
                helper.setGone(R.id.cb_select, false)
                    .setGone(R.id.rb_, false)
                    .setGone(R.id.iv_cancel_collect, true)
                    .setText(R.id.tv_name, item.driver_name + "(" + item.truck_type_name + ")")
                    .setText(R.id.tv_desc, item.showTruckInfo)
                    .addOnClickListener(R.id.iv_cancel_collect)
                helper.getView<ImageView>(R.id.iv_cancel_collect).isSelected = true
                ImageLoaderUtil.showCircleImg(
                    this@TssMyDriverActivity,
                    item.driver_pic,
                    helper.getView(R.id.iv_img)
                )
            }
        }
        findViewById<RecyclerView>(R.id.recycleview).adapter = mAdapter
        findViewById<RecyclerView>(R.id.recycleview).layoutManager = LinearLayoutManager(this)

        // Only the cancel icon is registered as a clickable child, so only that id is handled.
        mAdapter.setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                R.id.iv_cancel_collect -> {
                    cancelPos = position
                    doCancelCollect(true)
                }
            }
        }

        val itemDecoration = DividerItemDecorationNoLast(
            this,
            DividerItemDecoration.VERTICAL
        )
        itemDecoration.setDrawable(resources.getDrawable(R.drawable.divider_height_1dp))
        findViewById<RecyclerView>(R.id.recycleview).addItemDecoration(itemDecoration)


        val itemDecoration2 = DividerItemDecoration(
            this,
            DividerItemDecoration.VERTICAL
        )
        itemDecoration2.setDrawable(resources.getDrawable(R.drawable.item_space_height_2dp))

        // autoRefresh fires the refresh listener, so the first load goes through
        // getDriverList(false). It comes last so the adapter and listeners already exist when the
        // reply arrives.
        findViewById<SmartRefreshLayout>(R.id.sw_refresh).autoRefresh()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_left -> {
                finish()
            }
        }
    }

    private fun getDriverList(isShowDialog: Boolean) {
        val param = Params()
        // Sends empty Params to Truck/getCollectTruckList. The reply comes back to the handler
        // with what 10124.
        val url: String = Config.getUrlPost("Truck", "getCollectTruckList")
        HttpResults(this, handler, isShowDialog, "加载数据中...").getData(
            url,
            HttpResults.HTTPPOST,
            TruckDriverListData(),
            param,
            10124
        )
    }

    private fun doCancelCollect(isShowDialog: Boolean) {
        val param = Params()
        // cancelPos must be a valid index into driverList. The item click listener sets it just
        // before this call.
        param.put("driver_id", driverList.get(cancelPos).driver_id)
        val url: String = Config.getUrlPost("Truck", "cancelCollectTruck")
        HttpResults(this, handler, isShowDialog, "加载中...").getData(
            url,
            HttpResults.HTTPPOST,
            BaseData(),
            param,
            10123
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        if (handler != null) {
            // Removing pending messages keeps a late reply from reaching the list and adapter
            // after the activity is destroyed.
            handler!!.removeCallbacksAndMessages(null)
            handler = null
        }
    }
}
