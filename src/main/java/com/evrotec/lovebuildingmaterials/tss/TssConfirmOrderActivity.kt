/*
 * Confirms and pays for a truck transport order built on an earlier screen. onCreate takes the
 * address list from the intent and rejects it unless it has at least two entries. initView then
 * fills the screen from the remaining intent extras, and getTruckServiceData asks the server for
 * the option lists. The reply reaches the handler as message 10118, which fills the tools,
 * services, payment and driver lists that the pickers and the pay dialog read. Confirming a
 * payment method calls createOrder. Its reply, 10119, stores orderId and starts doPay. Success
 * arrives as handler message 2 or the WX_PAY_OK event and ends in goSuccess.
 */
package com.evrotec.lovebuildingmaterials.tss

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.Html
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.AbsoluteSizeSpan
import android.view.View
import android.widget.TextView
import com.google.gson.Gson
import com.evrotec.lovebuildingmaterials.Pay.PayUtils
import com.evrotec.lovebuildingmaterials.R
import com.evrotec.lovebuildingmaterials.activity.PublicWebActivity
import com.evrotec.lovebuildingmaterials.base.BaseActivity
import com.evrotec.lovebuildingmaterials.data.tss.TruckAddressBean
import com.evrotec.lovebuildingmaterials.data.tss.TruckCreatOrderData
import com.evrotec.lovebuildingmaterials.data.tss.TruckDriverBean
import com.evrotec.lovebuildingmaterials.data.tss.TruckLable
import com.evrotec.lovebuildingmaterials.data.tss.TruckPayBean
import com.evrotec.lovebuildingmaterials.data.tss.TruckServiceData
import com.evrotec.lovebuildingmaterials.defindview.popupwindow.MultipleBottomListPopupView
import com.evrotec.lovebuildingmaterials.defindview.popupwindow.SelectDriverPopupView
import com.evrotec.lovebuildingmaterials.http.Config
import com.evrotec.lovebuildingmaterials.http.HttpResults
import com.evrotec.lovebuildingmaterials.http.Params
import com.evrotec.lovebuildingmaterials.utils.ToastUtils
import com.evrotec.lovebuildingmaterials.view.TruckPayOrderDialog
import kotlinx.android.synthetic.main.activity_tss_confirm_order.*
import org.simple.eventbus.EventBus
import org.simple.eventbus.Subscriber

class TssConfirmOrderActivity : BaseActivity() ,View.OnClickListener{


    /**
     * The first entry is the start and the last is the destination; createOrder sends the whole
     * list, including any entries in between, as JSON.
     */
    private lateinit var addressList : ArrayList<TruckAddressBean>
    private var dateStr = ""
    private var truckTypeId = ""
    private var distance = ""
    //车辆要求
    private var toolsList : ArrayList<TruckLable> = ArrayList()
    //额外服务
    private var serviceList : ArrayList<TruckLable> = ArrayList()
    //支付方式
    private var payList : ArrayList<TruckPayBean> = ArrayList()
    //接收司机
    private var driverList : ArrayList<TruckDriverBean> = ArrayList()

    /**
     * Amounts stay strings exactly as received and are shown or sent without parsing.
     */
    private var truckAmount = "0"
    private var couponAmount = "0"
    private var tollsAmount = "0"
    private var url = ""
    /**
     * "0" is sent as assign_truck_id when no particular driver has been picked.
     */
    private var driverId = "0"

    /**
     * Cleared before each create request, set from its reply, then used by doPay and handed to the
     * detail screen.
     */
    private var orderId = ""

    /**
     * Index into payList chosen in the pay dialog and read by doPay.
     */
    private var payPos = 0      //选择的第几个支付方式
    /**
     * Assigned only in showPayOrderDialog; goSuccess dismisses it, and payment only starts from
     * that dialog's confirm.
     */
    private lateinit var payOrderDialog: TruckPayOrderDialog


    private var bottomView: MultipleBottomListPopupView<TruckLable>? = null
    private var selectDriver: SelectDriverPopupView?= null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tss_confirm_order)
        // A missing extra becomes an empty list, which the check below rejects like a one-entry
        // list.
        addressList = intent.getParcelableArrayListExtra<TruckAddressBean>("address") ?: ArrayList()
        if (addressList.isEmpty()){
            ToastUtils.getInstance().showCenterToast("起始地址错误，请重新选择")
            // The return after finish keeps initView and the network request from running with bad
            // addresses.
            finish()
            return
        }else if (addressList.size < 2){
            ToastUtils.getInstance().showCenterToast("起始地址错误，请重新选择")
            finish()
            return
        }
        initView()
        // The reply is handled asynchronously in handler under what 10118.
        getTruckServiceData(true)

    }

    private fun initView(){
        tv_title.text = "确认订单"
        iv_left.setOnClickListener (this)
        // Must be set before getTruckServiceData, which sends it; onCreate calls initView first
        // for that reason.
        truckTypeId = intent.getStringExtra("trucktype") ?: ""
        distance = intent.getStringExtra("distance") ?: "0"
        truckAmount = intent.getStringExtra("truckamount") ?: "0"
        couponAmount = intent.getStringExtra("couponamount") ?: "0"
        tollsAmount = intent.getStringExtra("tolls") ?: "0"
        url = intent.getStringExtra("url") ?: ""
        val startModel = addressList[0]
        val endModel = addressList[addressList.size -1]
        tv_address_name.text = startModel.address_name
        val buffer =
            StringBuffer(startModel.address).append(" ").append(startModel.address_number)
        // The contact line is added if either name or phone is present, so an empty name with a
        // phone gives a newline, two spaces, then the phone.
        if (startModel.consignee.isNotEmpty() || startModel.mobile.isNotEmpty()){
            buffer.append("\n")
                .append(startModel.consignee)
                .append("  ")
                .append(startModel.mobile)
        }
        tv_address.text = buffer.toString()
        tv_address_name2.text = endModel.address_name
        val buffer2 =
            StringBuffer(endModel.address).append(" ").append(endModel.address_number)
        if (endModel.consignee.isNotEmpty() || endModel.mobile.isNotEmpty()){
            buffer2.append("\n")
                .append(endModel.consignee)
                .append("  ")
                .append(endModel.mobile)
        }
        tv_address2.text = buffer2.toString()

        dateStr = intent.getStringExtra("date") ?: ""
        tv_time.text = dateStr

        tv_coupon_lable.text = "-¥$couponAmount"
        val builder = SpannableStringBuilder("预估 ¥")
            .append(truckAmount)
        // Range 0 to 2 covers only "预估", drawn at 13dp; the "¥" and the amount keep the view's own
        // size.
        builder.setSpan(AbsoluteSizeSpan(13,true),0,2,Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        tv_total_money.text = builder

        val html =
            StringBuffer("已优惠<font color='#e53f42'>").append(couponAmount)
                .append("</font>元")
        tv_coupon_money.text = Html.fromHtml(html.toString())
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_left -> onBackPressed()
            R.id.tv_car_lable,R.id.tv_service_lable -> showBottomView(v as TextView)
            // The driver picker opens only when some saved driver has the current truck type;
            // otherwise the tap does nothing.
            R.id.tv_driver_lable -> if (driverList.any{it.truck_type_id == truckTypeId})showSelectDriver()
            // Ignored until the service-info reply has filled payList.
            R.id.tv_confirm -> if (payList.isNotEmpty()) showPayOrderDialog()
            R.id.tv_order_detail -> startActivity(Intent(this, PublicWebActivity::class.java).putExtra("url",url))
        }
    }

    private fun showBottomView(view : TextView){
        val title = if (view.id == R.id.tv_car_lable) "车辆要求" else "额外服务"
        // The popup gets the same list objects, and showSelectText later reads their isChecked
        // flags to build the label.
        val list = if (view.id == R.id.tv_car_lable) toolsList else serviceList
        bottomView = MultipleBottomListPopupView(this,title,list,object : MultipleBottomListPopupView.OnClickListener{
            override fun selectOk() {
                showSelectText(view)
            }


        })
        bottomView?.show(tv_confirm)
    }

    private fun showSelectDriver(){
        selectDriver = SelectDriverPopupView(this,driverList,object : SelectDriverPopupView.OnClickListener{
            override fun selectOk(pos: Int) {
                // pos -1 means automatic matching, so driverId returns to "0".
                if (pos == -1){
                    driverId = "0"
                    tv_driver_lable.text = "系统匹配"
                }else{
                    // pos indexes the full driverList, which holds every truck type.
                    driverId = driverList[pos].driver_id
                    tv_driver_lable.text = driverList[pos].driver_name
                }
            }
        })
        selectDriver?.show(tv_confirm)
    }

    /**
     * Shows at most three checked names joined by "、", adding "等" when there are more: five
     * checked A to E gives "A、B、C等", and none checked gives empty text.
     */
    private fun showSelectText(view:TextView){
        val buffer = StringBuffer()
        val list = if (view.id == R.id.tv_car_lable){
            toolsList.filter { it.isChecked }
        }else{
            serviceList.filter { it.isChecked }
        }
        val size = list.size
        list.take(3).forEach {
            if (buffer.isNotEmpty()){
                buffer.append("、")
            }
            buffer.append(it.name)
        }
        if (size>3){
            buffer.append("等")
        }
        view.text = buffer.toString()
    }

    private fun showPayOrderDialog(){
        // The dialog gets the amount straight from the intent extra, the same value initView
        // stored.
        val truckAmount = intent.getStringExtra("truckamount") ?: "0"
        payOrderDialog = TruckPayOrderDialog(this,truckAmount,payList,object : TruckPayOrderDialog.ConfirmListener{
            override fun confirm(pos: Int) {
                payPos = pos
                // Clearing orderId means each confirmation requests a new order rather than
                // reusing an earlier one.
                orderId = ""
                createOrder(true)
            }

        })
        payOrderDialog.show()
    }

    private fun doPay(){
        // Only pay_id 2 and 3 start a payment, and the id goes to PayUtils as its last argument;
        // any other id leaves the order created but unpaid.
        when(payList[payPos].pay_id){
            2->PayUtils.pay(this,1,orderId,handler,2)
            3->PayUtils.pay(this,1,orderId,handler,3)
        }
    }

    /**
     * Payment completion that arrives as this event takes the same success path as handler message
     * 2.
     */
    @Subscriber(tag = "WX_PAY_OK")
    fun wxPayOK(str:String){
        goSuccess()
    }


    /**
     * Dispatches on msg.what: 2 is payment success from PayUtils, and 10118 and 10119 are the
     * request codes given to HttpResults below.
     */
    private val handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)

            when (msg.what) {
                2 ->goSuccess()
                10118 ->{
                    // msg.obj holds the bean type that getTruckServiceData passed to getData.
                    val result = msg.obj as TruckServiceData
                    if (result.isSuccess){
                        // The four lists are assigned only here, and only when the
                        // service-info reply succeeds.
                        toolsList = result.data?.tools_list!!
                        serviceList = result.data?.services_list!!
                        payList = result.data?.payment_list!!
                        driverList = result.data?.collect_truck_list!!
                    }else{
                        ToastUtils.getInstance().showCenterToast(result.msg)
                    }
                }
                10119 ->{
                    val result = msg.obj as TruckCreatOrderData
                    if (result.isSuccess){
                        // The order id must be stored before doPay, because PayUtils receives it.
                        orderId = result.data?.order_id!!
                        doPay()
                    }else{
                        ToastUtils.getInstance().showToast(result.msg)
                    }
                }
            }
        }
    }

    /**
     * Posts two bus events with empty payloads, opens the detail screen for orderId and closes
     * this screen.
     */
    private fun goSuccess(){
        ToastUtils.getInstance().showCenterToast("支付成功")
        payOrderDialog.dismiss()
        EventBus.getDefault().post("","TSS_PAY_SUCCESS")
        EventBus.getDefault().post("","TSS_ORDER_CHANGE")
        val intent = Intent(this, TssOrderDetailActivity::class.java)
        intent.putExtra("id",orderId)
        startActivity(intent)
        finish()
    }

    /***
     * 获取
     */
    private fun getTruckServiceData(isShowDialog:Boolean){
        // Only the truck type is sent, so the returned options depend on it.
        val params = Params()
        params.put("truck_type_id",truckTypeId)
        val urlPost = Config.getUrlPost("Truck", "getTruckOrderServiceInfo")
        HttpResults(this, handler, isShowDialog, "加载数据中...")
            .getData(urlPost, HttpResults.HTTPPOST, TruckServiceData(),
                params as HashMap<String, String>, 10118)
    }

    /***
     * 创建订单
     */
    private fun createOrder(isShowDialog: Boolean){
        val urlPost = Config.getUrlPost("Truck", "createOrderInfo")
        val params = Params()
        params.put("distance",distance)
        params.put("tolls",tollsAmount)
        val gson = Gson()
        params.put("address_list",gson.toJson(addressList))
        val buffer = StringBuffer()
        // Ids of checked items are comma-joined: ids 3 and 7 give "3,7", and no selection sends an
        // empty string.
        toolsList.filter { it.isChecked }.forEach {
            if (buffer.isNotEmpty()){
                buffer.append(",")
            }
            buffer.append(it.id)
        }
        params.put("tools",buffer.toString())

        val buffer2 = StringBuffer()
        serviceList.filter { it.isChecked }.forEach {
            if (buffer2.isNotEmpty()){
                buffer2.append(",")
            }
            buffer2.append(it.id)
        }
        params.put("other_services",buffer2.toString())
        params.put("use_truck_date",dateStr)
        params.put("truck_type_id",truckTypeId)
        // Either "0" or the driver_id picked in showSelectDriver.
        params.put("assign_truck_id",driverId)
        // The remark is trimmed of surrounding whitespace before it is sent.
        params.put("remark",tv_remark.text.trim().toString())
        HttpResults(this, handler, isShowDialog, "创建订单...")
            .getData(urlPost, HttpResults.HTTPPOST, TruckCreatOrderData(),
                params as HashMap<String, String>, 10119)
    }

}
