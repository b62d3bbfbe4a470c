/*
 * Shows one truck order's details and lets the user cancel it, favourite or unfavourite its
 * driver, and phone the driver or customer service. Every server call goes through HttpResults
 * with the shared handler, tagged with a numeric what code, and handleMessage routes each reply by
 * that code. The order detail request must succeed before any driver action, because only that
 * reply sets orderBean. showViewData then fills the views and, when a driver is assigned, asks the
 * server for the favourite state.
 */
package com.evrotec.lovebuildingmaterials.tss

import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.evrotec.lovebuildingmaterials.R
import com.evrotec.lovebuildingmaterials.base.BaseActivity
import com.evrotec.lovebuildingmaterials.data.BaseData
import com.evrotec.lovebuildingmaterials.data.tss.OrderInfoBean
import com.evrotec.lovebuildingmaterials.data.tss.TruckAddress
import com.evrotec.lovebuildingmaterials.data.tss.TruckDriverStatusData
import com.evrotec.lovebuildingmaterials.data.tss.TruckOrderInfoDate
import com.evrotec.lovebuildingmaterials.http.Config
import com.evrotec.lovebuildingmaterials.http.HttpResults
import com.evrotec.lovebuildingmaterials.http.Params
import com.evrotec.lovebuildingmaterials.utils.BaseUtil
import com.evrotec.lovebuildingmaterials.utils.ImageLoaderUtil
import com.evrotec.lovebuildingmaterials.utils.ToastUtils
import com.evrotec.lovebuildingmaterials.view.CommDialog
import com.evrotec.lovebuildingmaterials.view.widget.StepView
import kotlinx.android.synthetic.main.activity_tss_order_detail.*

/**
 *订单详情
 */
class TssOrderDetailActivity : BaseActivity(), View.OnClickListener {
    // Taken from the "id" intent extra and sent as order_id by both the detail and cancel
    // requests; it becomes an empty string when the extra is missing.
    private var orderId: String = ""
    // The stops shown by mAdapter; showViewData replaces its contents in place, so the adapter
    // keeps using this same list.
    var mList=ArrayList<TruckAddress>()
    // Set only by a successful 10120 reply; reading it before that throws, and every driver
    // request and the driver dial read it.
    private lateinit var orderBean:OrderInfoBean
    // Whether the current driver is in the user's favourites; it decides whether a tap on
    // iv_collect adds or removes the driver.
    private var driverCollect=false
    private var commDialog: CommDialog?=null
    private lateinit var mAdapter:BaseQuickAdapter<TruckAddress,BaseViewHolder>
    // Each case matches the what code passed to getData in one request method below, and casts
    // msg.obj to the same type given to that call.
    private val handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                10120 ->{
                    val res = msg.obj as TruckOrderInfoDate
                    if (res.isSuccess) {
                        // The !! throws if a successful reply carries no order_info.
                        orderBean=res.data?.order_info!!
                        showViewData()
                    } else {
                        ToastUtils.getInstance().showCenterToast(res.msg)
                    }
                }
                10122->{
                    val res = msg.obj as BaseData
                    ToastUtils.getInstance().showCenterToast(res.msg)
                    if (res.isSuccess){
                        driverCollect=true
                        iv_collect.isSelected=driverCollect
                    }
                }
                10123->{
                    val res = msg.obj as BaseData
                    ToastUtils.getInstance().showCenterToast(res.msg)
                    if (res.isSuccess){
                        driverCollect=false
                        iv_collect.isSelected=driverCollect
                    }
                }
                10125->{
                    val res = msg.obj as TruckDriverStatusData
                    if (res.isSuccess){
                        // The server's answer replaces the local flag, so the icon shows the
                        // stored state.
                        driverCollect=res.data?.check_res!!
                        iv_collect.isSelected=driverCollect
                    }else{
                        ToastUtils.getInstance().showCenterToast(res.msg)
                    }
                }
                10126->{
                    val res = msg.obj as BaseData
                    ToastUtils.getInstance().showCenterToast(res.msg)
                    if (res.isSuccess){
                        // After a successful cancel the detail is loaded again, which refreshes
                        // the status, step view and cancel button.
                        getDetail(true)
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tss_order_detail)
        orderId=intent.getStringExtra("id")?:""
        initView()
        // The first load shows the loading dialog; the favourite check made later in showViewData
        // does not.
        getDetail(true)
    }

    private fun initView() {
        tv_title.text="订单详情"
        // Three step labels; showViewData picks the current one from the order status.
        stepview.setIndicateSteps(listOf("派单中","已接单","已完成"))
        iv_left.setOnClickListener(this)
        // Binds each TruckAddress to a row whose label depends on the row's place in mList.
        mAdapter=object :BaseQuickAdapter<TruckAddress,BaseViewHolder>(R.layout.item_truck_detail_address,mList){
            override fun convert(helper: BaseViewHolder, item: TruckAddress){
                // The first line is the address and its number; a second line with consignee and
                // mobile is added only if at least one of them is non-empty.
                val strInfo=StringBuffer(item.address+"  "+item.address_number)
                if (item.consignee.isNotEmpty()||item.mobile.isNotEmpty())
                    strInfo.append("\n").append(item.consignee).append("  ").append(item.mobile)
                helper.setText(R.id.tv_title,item.address_name)
                    .setText(R.id.tv_address,strInfo.toString())
                    .setText(R.id.tv_lable,
                        when(helper.layoutPosition){
                            // A when takes the first matching branch, so in a one-stop list
                            // position 0 gets the start label. With three stops, positions 0, 1
                            // and 2 get start, via and destination.
                            0->{
                                "出发地"
                            }
                            mList.size-1->
                                "目的地"
                            else ->{
                                "途径地"
                            }
                        })
            }
        }
        recyclerview.layoutManager=LinearLayoutManager(this)
        recyclerview.adapter=mAdapter
    }

    private fun showViewData() {
        // Steps are offset by one from the status, e.g. status 0 gives step 1 and status 1 gives
        // step 2.
        stepview.setStep(orderBean.status+1)
        // An empty driver name means no driver is assigned yet: the truck type and a placeholder
        // line are shown, and the favourite and call-driver views are hidden.
        if (orderBean.driver_info.name.isNotEmpty()){
            tv_name.text=orderBean.driver_info.name+'('+orderBean.truck_type_info.type_name+')'
            tv_desc.text=orderBean.truck_type_info.getShowTruckInfo()
            ImageLoaderUtil.showCircleImg(this,orderBean.driver_info.pic,iv_img)
            iv_collect.visibility=View.VISIBLE
            tv_call_driver.visibility=View.VISIBLE
            // Runs without a loading dialog so it does not stack on the one from the detail load.
            getCollectStatus(false)
        }else{
            tv_name.text="${orderBean.truck_type_info.type_name}"
            tv_desc.text="服务司机信息稍后显示"
            iv_collect.visibility=View.GONE
            tv_call_driver.visibility=View.GONE
        }
        // Cancelling is offered only for status 0 or 1.
        tv_order_cancel.visibility=if(orderBean.status==0||orderBean.status==1) View.VISIBLE else View.GONE
        tv_order_status.text= orderBean.status_txt
        tv_order_time.text= orderBean.use_time
        // Empty tools or extra services are shown as a fixed placeholder text instead of a blank
        // field.
        tv_truck_tools.text= if (orderBean.tools.isNotEmpty()) orderBean.tools else "无"
        tv_truck_service.text= if (orderBean.other_services.isNotEmpty()) orderBean.other_services else "无"
        tv_remark.text= orderBean.remark
        tv_amount.text= "${orderBean.amount}元"
        // Clearing and refilling the list, rather than assigning a new one, keeps mAdapter bound
        // to the same list.
        mList.run{
            clear()
            addAll(orderBean.address_list)
            mAdapter.notifyDataSetChanged()
        }
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.iv_left->onBackPressed()
            R.id.iv_collect->{
                // A tap removes the driver if already favourited and adds it otherwise;
                // driverCollect changes only when the server reports success.
                if (driverCollect){
                    doCancelCollect(true)
                }
                else
                    doCollect(true)
            }
            R.id.tv_call_driver->{
                // The mobile is checked before any dialog is shown, so the driver-call dialog
                // never opens for an empty number.
                val mobile=orderBean.driver_info.mobile
                if (mobile.isNullOrEmpty()){
                    ToastUtils.getInstance().showToast("电话号码为空")
                    return
                }
                showCallPhoneDialog(1)
            }
            R.id.tv_order_cancel->{
                showConfirm()
            }
            R.id.tv_call_service->{
                showCallPhoneDialog()
            }
        }
    }

    // type1 0 (the default) dials customer service; any other value dials the driver's mobile, as
    // the call-driver click passes 1.
    private fun showCallPhoneDialog(type1: Int=0){
        commDialog=CommDialog("拨号", if (type1==0)"确认拨打客服电话吗？" else "确认拨打司机电话吗？",
            "等一等", "立即拨打",object :CommDialog.CommDialogListener{
                override fun onBtnClick(view: View) {
                    // Only tv_ok dials and dismisses the dialog.
                    if (view.id== R.id.tv_ok){
                        if (type1==0) BaseUtil.callKefu(this@TssOrderDetailActivity) else{
                            BaseUtil.callPhone(this@TssOrderDetailActivity,orderBean.driver_info.mobile)
                        }
                        commDialog?.dismiss()
                    }
                }
            })
        // The dialog is kept in commDialog so its listener can dismiss it after dialling.
        commDialog?.show(supportFragmentManager, "")
    }

    private fun showConfirm() {
        val ad = AlertDialog.Builder(this)
        ad.setMessage("确定要取消该订单吗?")
        // The cancel request is sent when the user confirms, and the dialog closes right away; the
        // reply arrives later as what 10126.
        ad.setPositiveButton("确定") { dialog, _ ->
            cancelOrder(true)
            dialog!!.dismiss()
        }
        ad.setNegativeButton("取消") { dialog, _ -> dialog!!.dismiss() }
        ad.show()
    }

    /***获取订单详情  */
    private fun getDetail(isShowDialog:Boolean){
        val params= Params()
        params.put("order_id", orderId)
        val url=Config.getUrlPost("TruckOrder","userOrderInfo")
        HttpResults(this,handler,isShowDialog,"加载数据中...").getData(url,HttpResults.HTTPPOST,TruckOrderInfoDate(),params, 10120)
    }

    private fun doCollect(isShowDialog:Boolean){
        val params= Params()
        // driver_id comes from orderBean, so this needs a successful detail load first, as do
        // doCancelCollect and getCollectStatus.
        params.put("driver_id", orderBean.driver_info.id)
        val url=Config.getUrlPost("Truck","addCollectTruck")
        HttpResults(this,handler,isShowDialog,"加载中...").getData(url,HttpResults.HTTPPOST,BaseData(),params, 10122)
    }

    private fun doCancelCollect(isShowDialog:Boolean){
        val params= Params()
        params.put("driver_id", orderBean.driver_info.id)
        val url=Config.getUrlPost("Truck","cancelCollectTruck")
        HttpResults(this,handler,isShowDialog,"加载中...").getData(url,HttpResults.HTTPPOST,BaseData(),params, 10123)
    }

    private fun getCollectStatus(isShowDialog:Boolean){
        val params= Params()
        params.put("driver_id", orderBean.driver_info.id)
        val url=Config.getUrlPost("Truck","checkUserCollectTruck")
        // The reply's check_res becomes driverCollect in the 10125 branch.
        HttpResults(this,handler,isShowDialog,"加载中...").getData(url,HttpResults.HTTPPOST,TruckDriverStatusData(),params, 10125)
    }

    /***取消订单  */
    private fun cancelOrder(isShowDialog:Boolean){
        val params= Params()
        params.put("order_id", orderId)
        // The server's msg is shown whether or not the cancel succeeds.
        val url=Config.getUrlPost("TruckOrder","applyCancelOrder")
        HttpResults(this,handler,isShowDialog,"取消中...").getData(url,HttpResults.HTTPPOST,BaseData(),params, 10126)
    }
}
