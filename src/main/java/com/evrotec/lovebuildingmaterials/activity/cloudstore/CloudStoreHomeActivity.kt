/*
 * Loads one cloud store by the store_id intent extra and shows its header, a filter drawer with
 * category and brand grids, and a two-tab pager of goods and brands. initView checks the id, wires
 * the app bar and both grids, then calls getStoreData, whose HttpResults reply comes back to the
 * handler as message 10135. On success the handler stores cloudStoreInfo and calls showStoreInfo,
 * which fills the header, preselects the first category and brand, and only then builds the pager.
 * catId and brandId are the shared selection: the grids draw it, reset restores it, getFilter
 * returns it, and submit posts a CLOUDSTORE_FILTER event.
 */
package com.evrotec.lovebuildingmaterials.activity.cloudstore

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.Gravity
import android.view.View

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.evrotec.lovebuildingmaterials.R
import com.evrotec.lovebuildingmaterials.activity.PublicWebActivity
import com.evrotec.lovebuildingmaterials.base.BaseActivity
import com.evrotec.lovebuildingmaterials.base.BaseFragment
import com.evrotec.lovebuildingmaterials.data.BrandBean
import com.evrotec.lovebuildingmaterials.data.CatBean
import com.evrotec.lovebuildingmaterials.data.CloudStoreData
import com.evrotec.lovebuildingmaterials.data.CloudStoreInfo
import com.evrotec.lovebuildingmaterials.defindview.popupwindow.BottomListPopupView
import com.evrotec.lovebuildingmaterials.http.Config
import com.evrotec.lovebuildingmaterials.http.HttpResults
import com.evrotec.lovebuildingmaterials.http.Params
import com.evrotec.lovebuildingmaterials.utils.ImageLoaderUtil
import com.evrotec.lovebuildingmaterials.utils.SysUtil
import com.evrotec.lovebuildingmaterials.utils.ToastUtils
import com.evrotec.lovebuildingmaterials.utils.strutil.SpannableStringUtils
import com.evrotec.lovebuildingmaterials.view.VPFragmentAdapter

import kotlinx.android.synthetic.main.activity_cloudstore_home.*
import kotlin.math.abs

import org.simple.eventbus.EventBus

/**
 * 云仓
 */
class CloudStoreHomeActivity : BaseActivity(), View.OnClickListener {
    /**
     * Replaced by a new instance on every initViewPager call.
     */
    private lateinit var adapter: VPFragmentAdapter
    private lateinit var mBrandAdapter: BaseQuickAdapter<BrandBean, BaseViewHolder>
    private lateinit var mCatAdapter: BaseQuickAdapter<CatBean, BaseViewHolder>
    private val fragmentList = ArrayList<BaseFragment>()
    /**
     * Order must match fragmentList, which adds the goods fragment first and the brand fragment
     * second, because VPFragmentAdapter gets both lists.
     */
    private val titleList = arrayListOf("找产品", "找品牌")
    /**
     * Read once in initView; when it is empty the activity finishes before any request is made.
     */
    private var storeId = ""
    /**
     * Selected brand id. Grid cells compare against it to draw their checked state, so changing it
     * needs an adapter refresh to show.
     */
    var brandId = ""
    var catId=""
    private val mCatList = ArrayList<CatBean>()
    private val mBrandList = ArrayList<BrandBean>()
    /**
     * Null until a successful reply with non-null data, so the header and video clicks do nothing
     * before the load finishes.
     */
    private var cloudStoreInfo: CloudStoreInfo? = null
    /**
     * A Handler built without a Looper binds to the creating thread's looper. It is nullable so
     * onDestroy can drop it.
     */
    private var handler: Handler? = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                10135 -> {
                    // The cast holds because getStoreData passes a CloudStoreData with this same
                    // message code 10135.
                    val data = msg.obj as CloudStoreData
                    if (data.isSuccess) {
                        val data1 = data.data
                        // A success with null data is silently ignored, with no toast and no
                        // pager.
                        if (data1 != null) {
                            this@CloudStoreHomeActivity.cloudStoreInfo = data1
                            showStoreInfo()
                        }
                    } else {
                        ToastUtils.getInstance().showToast(data.msg)
                    }
                }
            }
        }
    }

    //region================================生命周期==========================================
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cloudstore_home)
        initView()
    }
    //endregion

    //region===========================初始化、赋值相关=======================================
    private fun initView() {
        storeId = intent.getStringExtra("store_id") ?: ""
        // finish() does not return from initView, so the early return keeps the listeners and
        // getStoreData from running with the empty id.
        if (storeId.isEmpty()) {
            ToastUtils.getInstance().showCenterToast("云仓ID为空")
            finish()
            return
        }
        /**
         * AppBar完全收起时标题栏背景为白色，否则为透明
         */
        appbar.addOnOffsetChangedListener { appBarLayout, verticalOffset ->
            //滑动偏移量
            val offset = abs(verticalOffset)
            // Offset equals totalScrollRange only when fully collapsed. With a range of 300, an
            // offset of -300 gives a white bar, and -299 stays transparent.
            if (offset == appbar.totalScrollRange) {
                //显示
                title_view.setBackgroundColor(ContextCompat.getColor(this, R.color.white))
            } else {
                //隐藏
                title_view.setBackgroundColor(ContextCompat.getColor(this, R.color.transparent))
            }
        }
        mCatAdapter = object :
            BaseQuickAdapter<CatBean, BaseViewHolder>(R.layout.item_popup_grid_text, mCatList) {
            // Only a cell whose cat_id equals catId is checked, which gives single selection.
            override fun convert(helper: BaseViewHolder, item: CatBean?) {
                if (item != null) {
                    helper.setText(R.id.tv_grid_item_text, item.cat_name)
                        .setChecked(R.id.tv_grid_item_text, item.cat_id == catId)
                }
            }
        }
        // A full refresh redraws both the old and the new checked cell.
        mCatAdapter.setOnItemClickListener { adapter, view, position ->
            catId = mCatList[position].cat_id
            mCatAdapter.notifyDataSetChanged()
        }
        // Three columns per row. The brand grid uses the same layout and cell resource.
        recyclerview_cat.layoutManager = GridLayoutManager(this, 3)
        recyclerview_cat.adapter = mCatAdapter
        mBrandAdapter = object :
            BaseQuickAdapter<BrandBean, BaseViewHolder>(R.layout.item_popup_grid_text, mBrandList) {
            override fun convert(helper: BaseViewHolder, item: BrandBean?) {
                if (item != null) {
                    helper.setText(R.id.tv_grid_item_text, item.brand_name)
                        .setChecked(R.id.tv_grid_item_text, item.brand_id == brandId)
                }
            }
        }
        recyclerview_brand.layoutManager = GridLayoutManager(this, 3)
        recyclerview_brand.adapter = mBrandAdapter
        mBrandAdapter.setOnItemClickListener { adapter, view, position ->
            brandId = mBrandList[position].brand_id
            mBrandAdapter.notifyDataSetChanged()
        }
        // true shows the loading dialog while the request runs.
        getStoreData(true)
    }

    /**
     * 初始化ViewPager
     */
    private fun initViewPager() {
        // Clearing the views, tabs and list lets a repeat call rebuild from scratch, with new
        // fragment instances each time.
        viewpager.removeAllViews()
        tab.removeAllTabs()
        fragmentList.clear()
        /*
         * 添加Tab名称
         */
        for (s in titleList) {
            tab.addTab(tab.newTab().setText(s))
        }
        /*
         * 添加Fragment
         */
        fragmentList.add(StoreGoodsFragment(storeId))
        fragmentList.add(StoreBrandFragment(storeId))
        adapter = VPFragmentAdapter(supportFragmentManager, fragmentList, titleList)
        viewpager.adapter = adapter
        // 设置缓存数，使Tab切换后不会重新加载
        viewpager.offscreenPageLimit = fragmentList.size
        adapter.notifyDataSetChanged()
        /*
         * 绑定TabLayout
         */
        tab.setupWithViewPager(viewpager)
    }

    /**
     * Runs on the handler's thread after a successful load. It writes views and grid lists, so it
     * needs initView's adapters to exist.
     */
    private fun showStoreInfo() {
        if (cloudStoreInfo != null) {
            // A missing store_info skips only the header. Categories, brands and the pager are
            // still set up.
            val store_info = cloudStoreInfo!!.store_info
            if (store_info != null) {
                tv_title.text = store_info!!.store_name
                tv_cloudstore_title.text = store_info!!.store_name
                tv_cloudstore_tips.text = store_info!!.introduce
                // The underlined text is what the address click later passes to showOpenMap.
                tv_cloudstore_address.text = SpannableStringUtils.getBuilder(store_info!!.store_address).setUnderline().create()
                ImageLoaderUtil.showRoundImg(
                    store_info!!.store_img,
                    iv_cloudstore,
                    10
                )
                // Shown only when a video URL exists, the same condition the rlt_cloudstore click
                // checks before opening it.
                iv_cloudstore_icon.visibility = if (store_info!!.video_play_url.isNullOrEmpty()) View.GONE else View.VISIBLE
            }
            val cat_list = cloudStoreInfo!!.cat_list
            if (!cat_list.isNullOrEmpty()) {
                // The first category becomes the default. For a list [A, B], catId is A.cat_id,
                // and tv_reset returns to it.
                catId = cat_list[0].cat_id
                // Appends to whatever mCatList already holds, since the list is not cleared here.
                mCatList.addAll(cat_list)
                mCatAdapter.notifyDataSetChanged()
            }
            val brand_list = cloudStoreInfo!!.brand_list
            if (!brand_list.isNullOrEmpty()) {
                brandId = brand_list[0].brand_id
                mBrandList.addAll(brand_list)
                mBrandAdapter.notifyDataSetChanged()
            }
            // Built only after data arrives, so the fragments never exist without a loaded store.
            initViewPager()
        }
    }
    //endregion

    //region===========================按钮点击事件=========================================
    override fun onClick(v: View?) {
        // A null view matches no branch and does nothing.
        when (v?.id) {
            R.id.iv_left -> {
                onBackPressed()
            }
            R.id.iv_right -> {
                drawer_layout.openDrawer(Gravity.END)
            }
            R.id.tv_reset -> {
                // Reset goes back to the first entries rather than clearing. An empty list leaves
                // the current id as it is.
                if (mCatList.isNotEmpty()) catId = mCatList[0].cat_id
                if (mBrandList.isNotEmpty()) brandId = mBrandList[0].brand_id
                mCatAdapter.notifyDataSetChanged()
                mBrandAdapter.notifyDataSetChanged()
            }
            R.id.tv_submit -> {
                // The payload is an empty string and only the tag identifies the event; getFilter
                // supplies the actual selection.
                EventBus.getDefault().post("", "CLOUDSTORE_FILTER")
                drawer_layout.closeDrawers()
            }
            R.id.rlt_cloudstore -> {
                if (cloudStoreInfo != null) {
                    val store_info = cloudStoreInfo!!.store_info
                    // Both the store info and a non-empty video URL are required, mirroring the
                    // icon visibility rule.
                    if (store_info != null && !store_info.video_play_url.isNullOrEmpty()) {
                        startActivity(
                            Intent(
                                this,
                                PublicWebActivity::class.java
                            ).putExtra(
                                "isshowclose",
                                false
                            )
                                .putExtra("title", store_info!!.store_name)
                                .putExtra("url", store_info!!.video_play_url)
                        )
                    }
                }
            }
            R.id.tv_cloudstore_address -> {
                // Uses the displayed address text as the place to open.
                showOpenMap(tv_cloudstore_address.text.toString())
            }
        }
    }

    private fun showOpenMap(address: String) {
        // A null or empty result means no map app was found, and the user sees only a toast.
        val mapList = SysUtil.checkMapExist(this)
        if (mapList.isNullOrEmpty()) {
            ToastUtils.getInstance().showCenterToast("没有检测到地图应用哦")
        } else {
            // The callback gets the chosen position, which indexes mapList.
            BottomListPopupView(this, "选择应用打开地图", mapList) {
                SysUtil.openMapApp(this, mapList[it], address)
            }.show(drawer_layout)
        }
    }
    //endregion

    //region================================接口数据相关===========================================
    /**
     * 获取信息
     */
    private fun getStoreData(isShowDialog: Boolean) {
        // Posts to Store/storeInfo. The reply is parsed into CloudStoreData and delivered to
        // handler with what = 10135.
        val map = Config.getUrlPost("Store", "storeInfo")
        val results = HttpResults(this, handler, isShowDialog, "正在加载中...")
        val params = Params()
        params.put("store_id", storeId)
        results.getData(
            map,
            HttpResults.HTTPPOST,
            CloudStoreData(),
            params,
            10135
        )
    }
    //endregion

    fun getFilter(): Array<String> {
        // The order is category then brand. Both are empty strings until a list with entries has
        // loaded.
        return arrayOf(
            catId,
            brandId
        )
    }

    //region==========================================清理回收===============================
    override fun onDestroy() {
        super.onDestroy()
        if (handler != null) {
            // Removes all pending messages and callbacks, so a reply queued after destruction is
            // not handled against dead views.
            handler?.removeCallbacksAndMessages(null)
            handler = null
        }
    }
    //endregion
}
