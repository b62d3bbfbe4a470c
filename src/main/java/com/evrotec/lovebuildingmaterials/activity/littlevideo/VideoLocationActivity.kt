/*
 * Lets the user pick a nearby place, or no place, and hands the choice back over the event bus.
 * onCreate reads the stored base config to get the POI category string. It builds a list whose
 * first row is a "no location" entry, then checks the coarse-location permission and asks
 * AmapManager for a fix under the tag "AMAP_0K". amapSuccess, subscribed to that tag, stores the
 * fix and starts searchAddress, which appends the nearby places it finds to the list. A tap posts
 * the chosen PoiItem under "video_map_select_ok" and closes the screen.
 */
package com.evrotec.lovebuildingmaterials.activity.littlevideo

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.amap.api.location.AMapLocation
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.core.PoiItem
import com.amap.api.services.poisearch.PoiResult
import com.amap.api.services.poisearch.PoiSearch
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.gson.Gson
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.evrotec.lovebuildingmaterials.R
import com.evrotec.lovebuildingmaterials.base.BaseActivity
import com.evrotec.lovebuildingmaterials.data.ConfigData
import com.evrotec.lovebuildingmaterials.defindview.LoadingDialog
import com.evrotec.lovebuildingmaterials.managers.AmapManager
import com.evrotec.lovebuildingmaterials.utils.SharedPreferencesUtil
import com.evrotec.lovebuildingmaterials.utils.StringUtils
import com.evrotec.lovebuildingmaterials.utils.ToastUtils
import org.simple.eventbus.EventBus
import org.simple.eventbus.Subscriber

class VideoLocationActivity : BaseActivity(), View.OnClickListener {

    //地图搜索
    private val addressList = ArrayList<PoiItem>()
    private lateinit var mAdapter: BaseQuickAdapter<PoiItem, BaseViewHolder>
    /**
     * Set only in amapSuccess, just before searchAddress reads it, so searchAddress must not run
     * before a location has arrived.
     */
    private lateinit var amapLocation: AMapLocation//高德定位结果
    private lateinit var loadingDialog: LoadingDialog
    /**
     * The placeholder row that stays at position 0 of addressList.
     */
    private var firstItem: PoiItem? = null

    private lateinit var configInfo: ConfigData.ConfigInfo
    /**
     * A '|'-separated category string, used as the type of every POI query in searchAddress.
     */
    private var searchPoiConfig = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_comm_list)
        val configInfoStr =
            SharedPreferencesUtil.getData(
                this,
                "SP_BASE_CONFIG", ""
            ).toString()
        configInfo = Gson().fromJson(configInfoStr, ConfigData.ConfigInfo::class.java)
        searchPoiConfig = StringUtils.checkStr(
            configInfo.amap_search_poi_type, "公司企业|购物服务|生活服务|体育休闲服务|住宿服务|商务住宅|政府机构及社会团体|地名地址信息"
        )
        loadingDialog = LoadingDialog(this)
        initView()
        // initView runs first so that mAdapter and the list exist before a location result can
        // trigger a search that calls notifyDataSetChanged.
        checkPermission()
    }

    private fun checkPermission() {
        if (XXPermissions.isGranted(this, Permission.ACCESS_COARSE_LOCATION)) {
            // With the permission already granted, the fix is requested at once; otherwise it is
            // requested only after the user grants it.
            AmapManager.getInstance().getLocation("AMAP_0K")
        } else {
            XXPermissions.with(this)
                .permission(Permission.ACCESS_COARSE_LOCATION)
                .request { _, allGranted: Boolean ->
                    if (allGranted) {
                        AmapManager.getInstance().getLocation("AMAP_0K")
                    } else {
                        ToastUtils.getInstance().showToast("未获取到定位权限!")
                    }
                }
        }
    }

    private fun initView() {
        findViewById<TextView>(R.id.tv_title).text = "我的位置"
        findViewById<ImageView>(R.id.iv_left).setOnClickListener(this)

        // The zero coordinates and empty ids mark this row as a placeholder, and adCode "-100" is
        // what convert checks for. It is also posted unchanged when tapped, so receivers can tell
        // "no location" apart by that code.
        firstItem = PoiItem("", LatLonPoint(0.0, 0.0), "", "").apply {
            adName = "不选择位置"
            adCode = "-100"
        }
        addressList.add(firstItem!!)
        //地图搜索
        mAdapter = object : BaseQuickAdapter<PoiItem, BaseViewHolder>(
            R.layout.item_map_address,
            addressList
        ) {
            override fun convert(helper: BaseViewHolder, item: PoiItem) {
                // The placeholder shows only its single title line; real places hide it and show
                // the name and address block instead.
                if (item.adCode == "-100") {
                    helper.setText(R.id.tv_title, item.adName)
                        .setGone(R.id.tv_title, true)
                        .setGone(R.id.llt_content, false)
                } else {
                    // Province, city, district and snippet are joined with no separators. For
                    // example, "A省"+"B市"+"C区"+"D路1号" displays as one run of text.
                    val adress = StringBuffer()
                        .apply {
                            append(StringUtils.checkStr(item.provinceName))
                            append(StringUtils.checkStr(item.cityName))
                            append(StringUtils.checkStr(item.adName))
                            append(StringUtils.checkStr(item.snippet))
                        }
                    // The name is taken from the title, with the snippet passed as the second
                    // argument.
                    helper.setText(R.id.tv_name, StringUtils.checkStr(item.title, item.snippet))
                        .setText(R.id.tv_address, adress.toString())
                        .setGone(R.id.tv_title, false)
                        .setGone(R.id.llt_content, true)
                }
            }
        }
        findViewById<RecyclerView>(R.id.recycleview).apply {
            adapter = mAdapter
            layoutManager = LinearLayoutManager(this@VideoLocationActivity)
        }
        // The adapter wraps addressList directly, so the clicked position indexes the same item
        // that is shown.
        mAdapter.setOnItemClickListener { _, _, position ->
            EventBus.getDefault().post(addressList[position], "video_map_select_ok")
            finish()
        }
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.iv_left -> {
                finish()
            }
        }
    }

    private fun searchAddress() {
        loadingDialog.show()
        // No keyword, only categories, so the search returns any place of those types, up to 30 in
        // a single page.
        val mQuery: PoiSearch.Query = PoiSearch.Query(
            "",
            searchPoiConfig,
            ""
        ).apply {
            pageSize = 30
        }
        mQuery.cityLimit = true
        val poiSearch = PoiSearch(this, mQuery)
        poiSearch.setOnPoiSearchListener(object : PoiSearch.OnPoiSearchListener {
            override fun onPoiSearched(result: PoiResult?, code: Int) {
                loadingDialog.dismiss()
                // On any other code, the dialog closes and the list keeps only the placeholder,
                // with no message shown.
                if (code == 1000) {
                    result?.pois?.run {
                        addressList.addAll(this)
                    }
                    mAdapter.notifyDataSetChanged()
                }
            }

            override fun onPoiItemSearched(item: PoiItem?, code: Int) {
            }
        })
        val latitude = amapLocation.latitude
        val longitude = amapLocation.longitude
        //周边搜索
        PoiSearch.SearchBound(
            LatLonPoint(latitude, longitude),
            1000,
            true
        ).apply {
            poiSearch.bound = this
        }
        //异步搜索
        poiSearch.searchPOIAsyn()
    }

    @Subscriber(tag = "AMAP_0K")
    fun amapSuccess(aMapLocation: AMapLocation?) {
        // A null location shows a toast and skips the search.
        aMapLocation?.run {
            this@VideoLocationActivity.amapLocation = this
            searchAddress()
        } ?: ToastUtils.getInstance().showCenterToast("位置获取失败，请重试")
    }
}
