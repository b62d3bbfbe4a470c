/*
 * Screen for building a truck-hire order. The user picks a truck type from swipeable cards kept in
 * step with a horizontal title list, sets two to five pickup and drop-off addresses on a map,
 * chooses a time slot, and then moves on to the confirm screen. Addresses arrive through event-bus
 * callbacks: the location fix fills row 0 and the map picker fills the tapped row. Each address
 * change redraws the markers and starts an async driving-route search. The route's distance and
 * tolls feed a price request, whose reply reaches the handler and updates the estimate. The date
 * list is loaded once at start and expanded by formatDate before the date popup can open.
 */
package com.evrotec.lovebuildingmaterials.tss

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.Html
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.amap.api.location.AMapLocation
import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.model.BitmapDescriptor
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.LatLngBounds
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.MyLocationStyle
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.core.PoiItem
import com.amap.api.services.route.BusRouteResult
import com.amap.api.services.route.DriveRouteResult
import com.amap.api.services.route.RideRouteResult
import com.amap.api.services.route.RouteSearch
import com.amap.api.services.route.WalkRouteResult
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.gson.Gson
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.evrotec.lovebuildingmaterials.R
import com.evrotec.lovebuildingmaterials.activity.AddressMapActivity
import com.evrotec.lovebuildingmaterials.activity.LoginActivity
import com.evrotec.lovebuildingmaterials.activity.PublicWebActivity
import com.evrotec.lovebuildingmaterials.base.BaseActivity
import com.evrotec.lovebuildingmaterials.data.tss.TruckAddressBean
import com.evrotec.lovebuildingmaterials.data.tss.TruckAmountDate
import com.evrotec.lovebuildingmaterials.data.tss.TruckBean
import com.evrotec.lovebuildingmaterials.data.tss.TruckDate
import com.evrotec.lovebuildingmaterials.data.tss.TruckDateData
import com.evrotec.lovebuildingmaterials.defindview.popupwindow.SelectTruckDatePopupView
import com.evrotec.lovebuildingmaterials.http.Config
import com.evrotec.lovebuildingmaterials.http.HttpResults
import com.evrotec.lovebuildingmaterials.http.Params
import com.evrotec.lovebuildingmaterials.managers.AmapManager
import com.evrotec.lovebuildingmaterials.utils.BaseUtil
import com.evrotec.lovebuildingmaterials.utils.ImageLoaderUtil
import com.evrotec.lovebuildingmaterials.utils.ToastUtils
import com.evrotec.lovebuildingmaterials.view.TruckUserInfoDialog
import java.util.Calendar
import kotlinx.android.synthetic.main.activity_tss_creat_order.*
import kotlinx.android.synthetic.main.item_truck_detail.view.*
import org.simple.eventbus.Subscriber

/**
 * Holds the selection state (truck index, address rows, date, price) that the click handler later
 * copies into the confirm screen's extras.
 */
class TssCreateOrderActivity : BaseActivity(), View.OnClickListener {
    /**
     * Index into truckList of the chosen truck type. The pager page, the checked title, the price
     * request and the confirm extras all read it. It starts from the "pos" extra, or 0.
     */
    var currPos = 0

    /**
     * Parallel to truckList: one inflated detail page per truck, built once in initView and reused
     * by the pager adapter.
     */
    private val truckViewList = ArrayList<View>()
    private var truckList = ArrayList<TruckBean>()
    private lateinit var mAddressAdapter: BaseQuickAdapter<TruckAddressBean, BaseViewHolder>
    private lateinit var mTitleAdapter: BaseQuickAdapter<TruckBean, BaseViewHolder>
    private lateinit var datePopup: SelectTruckDatePopupView
    /**
     * Set only when the date-list reply (message 10118) succeeds, so showDateDialog checks
     * isInitialized first.
     */
    private lateinit var truckData: TruckDate
    /**
     * Row 0 is the start and the last row is the end; any rows between are via points. The list
     * begins with two empty rows, and the add and remove rules keep it between 2 and 5 rows.
     */
    val addressList = ArrayList<TruckAddressBean>()
    /**
     * Row that the next MAP_SELECT_OK result will fill; it stays -1 until an address field is
     * tapped.
     */
    private var tempAddressPos = -1
    private lateinit var aMap: AMap
    /**
     * Filled from the last successful route search: the sum of step distances and the path's
     * tolls. Both are sent to pricing and to the confirm screen.
     */
    private var distanceAll = 0f
    private var tollsAmount = 0f
    private lateinit var iconStart: BitmapDescriptor
    private lateinit var iconMiddle: BitmapDescriptor
    private lateinit var iconEnd: BitmapDescriptor
    /**
     * Markers currently drawn; cleared and rebuilt together with the map in showMarkers.
     */
    private val markers = ArrayList<Marker>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tss_creat_order)
        map_view.onCreate(savedInstanceState)
        currPos = intent.getIntExtra("pos", 0)
        truckList = intent.getParcelableArrayListExtra("list") ?: ArrayList()
        // Starts the async date-list load; the result arrives later on the handler, so the date
        // popup stays unavailable until then.
        getTruckDate(true)
        initView()
    }

    private fun initView() {
        //初始化地图
        checkPermission()
        map_view.setScrollView(scrollview)
        // Two empty rows give the fixed start and end slots the adapter labels.
        addressList.add(TruckAddressBean())
        addressList.add(TruckAddressBean())
        // One page per truck, so the pager count always equals truckList.size.
        truckList.forEach {
            val view = layoutInflater.inflate(R.layout.item_truck_detail, null)
            view.tv_detail.text = it.showHomeTxt
            ImageLoaderUtil.showImg(it.truck_img, view.img)
            truckViewList.add(view)
        }
        mTitleAdapter = object : BaseQuickAdapter<TruckBean, BaseViewHolder>(R.layout.item_truck_title, truckList) {
            override fun convert(helper: BaseViewHolder, item: TruckBean) {
                // Checked state compares the row to currPos, which is why a page change calls
                // notifyDataSetChanged.
                helper.setText(R.id.tv_item_text, item.type_name).setChecked(R.id.tv_item_text, helper.layoutPosition == currPos)
            }
        }
        rv_title.adapter = mTitleAdapter
        rv_title.layoutManager = LinearLayoutManager(this).apply {
            orientation = RecyclerView.HORIZONTAL
        }
        // A title tap only moves the pager; currPos and the rest follow from onPageSelected.
        mTitleAdapter.setOnItemClickListener { adapter, view, position ->
            viewPager.setCurrentItem(position, true)
        }
        viewPager.adapter = object : PagerAdapter() {
            override fun isViewFromObject(view: View, obj: Any): Boolean {
                // Identity check works because instantiateItem returns the page view itself.
                return view === obj
            }

            override fun getCount(): Int {
                return truckViewList.size
            }

            override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
                (container as ViewPager).removeView(truckViewList[position])
            }

            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                (container as ViewPager).addView(truckViewList[position], 0)
                return truckViewList[position]
            }
        }
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // Central reaction to a truck change: sync the title, arrows and scroll, then re-run
            // the route, so the price is recalculated for the new truck type.
            override fun onPageSelected(pos: Int) {
                currPos = pos
                mTitleAdapter.notifyDataSetChanged()
                rv_title.smoothScrollToPosition(currPos)
                checkArrowShow()
                getMapDistance()
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })
        // Arrows and the starting price are set directly below, so they show even when no page
        // change is dispatched.
        viewPager.setCurrentItem(currPos)
        checkArrowShow()
        // Empty arguments make setTotalMoney fall back to the selected truck's starting_price.
        setTotalMoney("","")
        mAddressAdapter = object : BaseQuickAdapter<TruckAddressBean, BaseViewHolder>(R.layout.item_truck_address, addressList) {
            override fun convert(helper: BaseViewHolder, item: TruckAddressBean) {
                val etAddress = helper.getView<TextView>(R.id.et_address)
                // Row 0 is always the start. Row 1 is labelled as the end only while there are
                // exactly two rows. Every other row gets the close icon that makes it removable;
                // with three rows, rows 1 and 2 both show it.
                when {
                    helper.layoutPosition == 0 -> {
                        helper.setImageResource(R.id.iv_icon, R.mipmap.icon_truck_start).setText(R.id.tv_name, "发货人")
                        etAddress.hint = "请选择发货地"
                    }
                    helper.layoutPosition == 1 && addressList.size == 2 -> {
                        helper.setImageResource(R.id.iv_icon, R.mipmap.icon_truck_end).setText(R.id.tv_name, "收货人")
                        etAddress.hint = "请选择收货地"
                    }
                    else -> {
                        helper.setText(R.id.tv_name, "收货人").setImageResource(R.id.iv_icon, R.mipmap.icon_close_small)
                        etAddress.hint = "请选择收货地"
                    }
                }
                // The contact line is visible when either consignee or mobile is non-empty.
                helper.setText(R.id.et_address, item.address_name).setText(R.id.et_address_detail, item.address + "  " + item.address_number)
                        .setText(R.id.tv_username, item.consignee + "  " + item.mobile).setGone(R.id.tv_username, item.consignee.isNotEmpty() || item.mobile.isNotEmpty())
                        .addOnClickListener(R.id.et_address)
                        .addOnClickListener(R.id.et_address_detail)
                        .addOnClickListener(R.id.tv_username)
                        .addOnClickListener(R.id.tv_name)
                        .addOnClickListener(R.id.iv_icon)
            }
        }
        recycleview_address.adapter = mAddressAdapter
        recycleview_address.layoutManager = LinearLayoutManager(this)
        mAddressAdapter.setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                R.id.iv_icon -> {
                    // Only a row showing the close icon can be removed: there must be more than
                    // two rows, and row 0 is never removed. Going from three rows to two restores
                    // the end label.
                    if (addressList.size > 2 && position > 0) {
                        addressList.removeAt(position)
                        mAddressAdapter.notifyItemRemoved(position)
                        // A full refresh is needed because the icon and label of the other rows
                        // depend on the list size.
                        mAddressAdapter.notifyDataSetChanged()
                        showMarkers()
                        getMapDistance()
                    }
                }
                R.id.et_address_detail, R.id.et_address, R.id.tv_username -> {
                    // Remembers the row, then opens the picker; its result returns through the
                    // MAP_SELECT_OK event to selectMapAddress.
                    tempAddressPos = position
                    startActivity(Intent(this, AddressMapActivity::class.java))
                }
                R.id.tv_name -> {
                    showSetUserInfo(position)
                }
            }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_left -> {
                onBackPressed()
            }
            R.id.iv_title_next -> {
                // Scrolls the title strip one item past the last visible one, clamped to the last
                // truck.
                val layoutManager = rv_title.layoutManager as LinearLayoutManager
                val findLastVisibleItemPosition = layoutManager.findLastVisibleItemPosition()
                if (findLastVisibleItemPosition < truckList.size - 1) {
                    rv_title.smoothScrollToPosition(findLastVisibleItemPosition + 1)
                } else {
                    rv_title.smoothScrollToPosition(truckList.size - 1)
                }
            }
            R.id.iv_arrow_right -> {
                if (currPos < truckList.size - 1) {
                    viewPager.currentItem = currPos + 1
                }
            }
            R.id.iv_arrow_left -> {
                if (currPos > 0) {
                    viewPager.currentItem = currPos - 1
                }
            }
            R.id.tv_select_time -> {
                showDateDialog()
            }
            R.id.tv_add_address -> {
                // At most 5 rows, meaning the start, the end and up to three via points.
                if (addressList.size < 5) {
                    addressList.add(TruckAddressBean())
                    mAddressAdapter.notifyDataSetChanged()
                } else {
                    ToastUtils.getInstance().showCenterToast("最多添加5个地址")
                }
            }
            R.id.tv_order_detail -> {
                startActivity(Intent(this, PublicWebActivity::class.java).putExtra("url", truckList[currPos].price_detail_url))
            }
            R.id.tv_confirm -> {
                // Only rows with both coordinates are passed on. The checks run in order: at least
                // two located rows, then a chosen date, then login, and the first failure stops
                // the flow.
                val list = addressList.filter { it.latitude.isNotEmpty() && it.longitude.isNotEmpty() } as ArrayList
                if (list.size < 2) {
                    ToastUtils.getInstance().showCenterToast("请选择起点和终点位置")
                    return
                }
                if (dateStr.isEmpty()) {
                    showDateDialog()
                    return
                }
                if (!BaseUtil.isLogin()) {
                    startActivity(Intent(this, LoginActivity::class.java).putExtra("nexttype", 1))
                    return
                }
                // Everything the confirm screen needs, including the price and route values from
                // the last successful requests.
                startActivity(Intent(this, TssConfirmOrderActivity::class.java)
                        .putParcelableArrayListExtra("address", list)
                        .putExtra("date", dateStr)
                        .putExtra("truckamount", truckAmount)
                        .putExtra("couponamount", couponAmount)
                        .putExtra("trucktype", truckList[currPos].truck_type_id)
                        .putExtra("distance", distanceAll.toString())
                        .putExtra("tolls", tollsAmount.toString())
                        .putExtra("url", truckList[currPos].price_detail_url))
            }
        }
    }

    /**
     * Runs only once location permission is granted, so aMap and the icons stay uninitialized
     * otherwise; showMarkers guards on that.
     */
    private fun initMap() {
        //定位
        iconStart = BitmapDescriptorFactory.fromResource(R.mipmap.map_start)
        iconMiddle = BitmapDescriptorFactory.fromResource(R.mipmap.map_middle)
        iconEnd = BitmapDescriptorFactory.fromResource(R.mipmap.map_end)
        aMap = map_view.map
        aMap.uiSettings.run {
            isZoomControlsEnabled = false
            isMyLocationButtonEnabled = false
            isCompassEnabled = false
            // A negative bottom margin pushes the map logo down.
            setLogoBottomMargin(-60)
        }
        val myLocationStyle = MyLocationStyle()//初始化定位蓝点样式类
        myLocationStyle.interval(2000) //设置连续定位模式下的定位间隔，只在连续定位模式下生效，单次定位模式下不会生效。单位为毫秒。
        myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATE)//定位一次，且将视角移动到地图中心点。
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.mipmap.map_point_red)) //设置小蓝点的图标
        // Anchors the location icon at its top centre.
        myLocationStyle.anchor(0.5f, 0f)
        myLocationStyle.strokeColor(Color.argb(0, 0, 0, 0))
        myLocationStyle.radiusFillColor(Color.argb(0, 0, 0, 0))
        myLocationStyle.strokeWidth(0f) //设置圆形的边框粗细
        aMap.myLocationStyle = myLocationStyle //设置定位蓝点的Style
        aMap.isMyLocationEnabled = true // 设置为true表示启动显示定位蓝点，false表示隐藏定位蓝点并不进行定位，默认是false。
        //设置缩放级别
        aMap.moveCamera(CameraUpdateFactory.zoomTo(18f))
        aMap.setOnMyLocationChangeListener { location ->
            val latitude = location.latitude
            val longitude = location.longitude
        }
        // The location result comes back through the AMAP_TRUCK event to amapSuccess.
        AmapManager.getInstance().getLocation("AMAP_TRUCK")
    }

    //显示地址修改框
    private fun showSetUserInfo(position: Int) {
        // The dialog is told whether the row is the start row (position 0).
        TruckUserInfoDialog(this, position == 0, addressList[position], object : TruckUserInfoDialog.ConfirmListener {
            override fun confirm(bean: TruckAddressBean?) {
                addressList[position].run {
                    address_number = address_number
                    consignee = consignee
                    mobile = mobile
                }
                mAddressAdapter.notifyItemChanged(position)
            }
        }).show()
    }

    //显示起点 中间点 终点
    private fun showMarkers() {
        // Event callbacks can arrive before, or without, map setup, so the method returns early in
        // that case.
        if (!::aMap.isInitialized) return
        aMap.clear(true)
        markers.clear()
        // Only rows with both coordinates get markers and feed the camera bounds.
        val list = addressList.filter { it.latitude.isNotEmpty() && it.longitude.isNotEmpty() } as ArrayList<TruckAddressBean>
        val boundsBuilder = LatLngBounds.Builder()
        list.forEachIndexed { index, truckAddressBean ->
            val latLng = LatLng(truckAddressBean.latitude.toDouble(), truckAddressBean.longitude.toDouble())
            boundsBuilder.include(latLng)
            val markerOptions = MarkerOptions().position(latLng)
            // The first located point gets the start icon, the last gets the end icon and the rest
            // get the middle icon. With three points that gives start, middle, end; with a single
            // point the first branch wins and it gets the start icon.
            val icon = when (index) {
                0 -> iconStart
                list.size - 1 -> iconEnd
                else -> iconMiddle
            }
            markers.add(aMap.addMarker(markerOptions.icon(icon)))
        }
        // 将所有的点移动到合适的位置
        val bounds = boundsBuilder.build()
        // Fits every marker on screen with 40dp of padding.
        aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, BaseUtil.dip2Px(this, 40f)))
        // Refreshes the address rows too, because amapSuccess changes row 0 without notifying the
        // adapter itself.
        mAddressAdapter.notifyDataSetChanged()
    }

    /**
     * dateStr is the value sent to the server as "date HH:mm"; it stays empty until a slot is
     * chosen. The amounts keep the "0" defaults until a price reply succeeds.
     */
    private var dateStr = ""
    private var truckAmount = "0"
    private var couponAmount = "0"

    private fun showDateDialog() {
        if (!::truckData.isInitialized) return
        datePopup = SelectTruckDatePopupView(this, truckData.date_list, object : SelectTruckDatePopupView.SelectOnClickListener {
            override fun selectIds(dayPos: Int, hoursPos: Int, minPos: Int) {
                // Strips the unit characters, so "09时" and "15分" become "09:15".
                val timeStr = (truckData.date_list[dayPos].hourList[hoursPos] + ":" + truckData.date_list[dayPos].minuteList[minPos]).replace("时", "").replace("分", "")
                // The server value uses date, while the label shows show_date with the same time.
                dateStr = truckData.date_list[dayPos].date + " " + timeStr
                tv_select_time.text = truckData.date_list[dayPos].show_date + " " + timeStr
            }
        })
        datePopup.show(tv_confirm)
    }

    /**
     * Map picker result. It is written into the row chosen in tempAddressPos, then markers and
     * price are refreshed; a null result changes nothing.
     */
    @Subscriber(tag = "MAP_SELECT_OK")
    fun selectMapAddress(poiItem: PoiItem?) {
        if (poiItem == null) {
            return
        }
        addressList[tempAddressPos].run {
            latitude = poiItem.latLonPoint.latitude.toString()
            longitude = poiItem.latLonPoint.longitude.toString()
            address_name = poiItem.title
            address = poiItem.snippet
            ad_code = poiItem.adCode
        }
        mAddressAdapter.notifyItemChanged(tempAddressPos)
        showMarkers()
        getMapDistance()
    }

    private fun getMapDistance() {
        // Only latitude is checked here, while the confirm and marker filters check both
        // coordinates.
        val tempAddress = addressList.filter { it.latitude.isNotEmpty() } as ArrayList
        // With fewer than two located rows there is no route, so the estimate goes back to the
        // starting price.
        if (tempAddress.size < 2) {
            setTotalMoney("","")
            return
        }
        val routeSearch = RouteSearch(this)
        routeSearch.setRouteSearchListener(object : RouteSearch.OnRouteSearchListener {
            override fun onDriveRouteSearched(driveRouteResult: DriveRouteResult?, rCode: Int) {
                // 1000 is the route search's success code; any other code leaves the previous
                // distance, tolls and price as they were.
                if (rCode == 1000) {
                    distanceAll = 0f
                    tollsAmount = 0f
                    // Uses only the first returned path: its step distances are summed and its
                    // tolls taken.
                    for (step in driveRouteResult!!.paths[0].steps) {
                        distanceAll += step.distance
                    }
                    tollsAmount = driveRouteResult.paths[0].tolls
                    // The price request sends all located rows as JSON, along with the distance
                    // and tolls.
                    if (distanceAll > 0){
                        getTruckAmountData(distanceAll, tollsAmount, Gson().toJson(tempAddress), true)
                    }
                }
            }

            override fun onBusRouteSearched(busRouteResult: BusRouteResult?, rCode: Int) {}
            override fun onWalkRouteSearched(walkRouteResult: WalkRouteResult?, rCode: Int) {}

            override fun onRideRouteSearched(rideRouteResult: RideRouteResult?, rCode: Int) {

            }
        })
        // The first located row is the origin and the last is the destination. Rows in between
        // become waypoints, so with four rows, rows 1 and 2 are waypoints.
        val fromPoint = LatLonPoint(tempAddress[0].latitude.toDouble(), tempAddress[0].longitude.toDouble())
        val toPoint = LatLonPoint(tempAddress[tempAddress.size - 1].latitude.toDouble(), tempAddress[tempAddress.size - 1].longitude.toDouble())
        val fromAndTo = RouteSearch.FromAndTo(fromPoint, toPoint)
        val wayPoints = ArrayList<LatLonPoint>()
        tempAddress.forEachIndexed { index, truckAddressBean ->
            if (index != 0 && index != tempAddress.size - 1) {
                wayPoints.add(LatLonPoint(truckAddressBean.latitude.toDouble(), truckAddressBean.longitude.toDouble()))
            }
        }
        val routeQuery = RouteSearch.DriveRouteQuery(fromAndTo, 0, wayPoints, null, "")
        val tempAddressList = tempAddress
        // Asynchronous; the result arrives in onDriveRouteSearched above.
        routeSearch.calculateDriveRouteAsyn(routeQuery)//异步路径规划驾车模式查询
    }

    private fun checkPermission() {
        // Map setup waits for coarse location permission. If it is refused, only a toast is shown
        // and the map stays unset.
        if (XXPermissions.isGranted(this, Permission.ACCESS_COARSE_LOCATION)) {
            initMap()
        } else {
            XXPermissions.with(this)
                    .permission(Permission.ACCESS_COARSE_LOCATION)
                    .request { permissions, all ->
                        if (all) {
                            initMap()
                        } else {
                            ToastUtils.getInstance().showToast("未获取到定位权限!")
                        }
                    }
        }
    }

    /**
     * Location fix event. It overwrites row 0 with the current position and redraws the markers;
     * no route or price request is made here.
     */
    @Subscriber(tag = "AMAP_TRUCK")
    fun amapSuccess(aMapLocation: AMapLocation?) {
        if (aMapLocation == null) {
            return
        }
        addressList[0].run {
            latitude = aMapLocation.latitude.toString()
            longitude = aMapLocation.longitude.toString()
            address_name = aMapLocation.poiName
            address = aMapLocation.address
            ad_code = aMapLocation.adCode
        }
        showMarkers()
    }

    /**
     * Position 0 hides the left arrow and the last position hides the right one. With a single
     * truck the first branch wins, so the right arrow stays visible.
     */
    private fun checkArrowShow() {
        if (currPos == 0) {
            iv_arrow_left.visibility = View.INVISIBLE
            iv_arrow_right.visibility = View.VISIBLE
        } else if (currPos == truckList.size - 1) {
            iv_arrow_left.visibility = View.VISIBLE
            iv_arrow_right.visibility = View.INVISIBLE
        } else {
            iv_arrow_left.visibility = View.VISIBLE
            iv_arrow_right.visibility = View.VISIBLE
        }
    }

    /**
     * An empty amount shows the current truck's starting_price. The 13dp span covers the
     * two-character prefix (indexes 0 to 2), and the discount falls back to "0".
     */
    private fun setTotalMoney(truckAmount: String, couponAmount: String) {
        val span = SpannableStringBuilder("预估 ¥").append(if (truckAmount.isEmpty()) truckList[currPos].starting_price.toString() else truckAmount)
        span.setSpan(AbsoluteSizeSpan(13, true), 0, 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        tv_total_money.text = span
        val str = StringBuffer("已优惠<font color='#e53f42'>${if (couponAmount.isEmpty()) "0" else couponAmount}</font>元")
        tv_coupon_money.text = Html.fromHtml(str.toString())
    }

    /**
     * The screen closes once payment reports success.
     */
    @Subscriber(tag = "TSS_PAY_SUCCESS")
    fun changeStatus(s: String) {
        finish()
    }

    override fun onBackPressed() {
        finish()
    }

    /**
     * MapView needs these lifecycle calls forwarded to it.
     */
    override fun onDestroy() {
        super.onDestroy()
        map_view.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        map_view.onResume()
    }

    override fun onPause() {
        super.onPause()
        map_view.onPause()
    }

    /**
     * Message codes match the request codes passed to getData: 10117 is the price reply and 10118
     * is the date-list reply.
     */
    private val handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                10117 -> {
                    val date = msg.obj as TruckAmountDate
                    if (date.isSuccess) {
                        // A missing data block leaves both amounts at "0".
                        truckAmount = date.data?.amount ?: "0"
                        couponAmount = date.data?.discount_amount ?: "0"
                        setTotalMoney(truckAmount,couponAmount)
                    } else {
                        ToastUtils.getInstance().showCenterToast(date.msg)
                    }
            }
                10118 -> {
                    val data = msg.obj as TruckDateData
                    if (data.isSuccess) {
                        // Stores the dates, then builds each day's hour and minute options, which
                        // the popup indexes into.
                        truckData = data.data!!
                        formatDate()
                    } else {
                        ToastUtils.getInstance().showCenterToast(data.msg)
                    }
                }
            }
        }
    }

    /**
     * hoursList is the 24-entry template "00时" to "23时"; minList offers quarter-hour slots.
     */
    private val hoursList = ArrayList<String>()
    private val minList = arrayListOf("00分", "15分", "30分", "45分")

    private fun formatDate() {
        // With no dates, no hour or minute options are built.
        if (truckData.date_list.isEmpty()) {
            return
        }
        for (i in 0 until 24) {
            hoursList.add(if (i < 10) "0${i}时" else "${i}时")
        }
        // Day 0 offers only the hours after the current one: at 14:xx, subList(15, 24) gives "15时"
        // to "23时". At 23:xx nothing is added, so the first day has no hours.
        truckData.date_list.forEachIndexed { index, dateBean ->
            if (index == 0) {
                val currHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
                if (currHour < 23) {//当天从下一个整点开始可选
                    dateBean.hourList.addAll(hoursList.subList(currHour + 1, hoursList.size))
                }
            } else {
                dateBean.hourList.addAll(hoursList)
            }
            // Every day gets the same four minute options.
            dateBean.minuteList.addAll(minList)
        }
    }

    /**
     * Priced for the truck at currPos. If no slot is chosen yet, dateStr is sent empty; the reply
     * is handled as message 10117.
     */
    private fun getTruckAmountData(distance: Float, tollsAmount: Float, addressJson: String, isShowDialog: Boolean) {
        val params = Params().apply {
            put("truck_type_id", truckList[currPos].truck_type_id)
            put("distance", distance.toString())
            put("tolls", tollsAmount.toString())
            put("use_truck_date", dateStr)
            put("address_list", addressJson)
        }
        val urlPost = Config.getUrlPost("Truck", "calculateTruckTypeAmount")
        HttpResults(this, handler, isShowDialog, "加载数据中...").getData(urlPost, HttpResults.HTTPPOST, TruckAmountDate(), params, 10117)
    }

    /**
     * Takes no parameters; the reply is handled as message 10118, which sets truckData.
     */
    private fun getTruckDate(isShowDialog: Boolean) {
        val urlPost = Config.getUrlPost("Truck", "getTruckUseDataList")
        HttpResults(this, handler, isShowDialog, "加载数据中...").getData(urlPost, HttpResults.HTTPPOST, TruckDateData(), Params(), 10118)
    }
}
