/*
 * Lists truck types and shows a top banner, both loaded over HTTP. Each request goes through
 * HttpResults, which posts its result to this fragment's Handler. Message.what 10116 carries the
 * type list and 10127 the banner. The handler fills mList, which the adapter shares, or loads the
 * banner image. Tapping a row opens the order screen with the whole list and the tapped position.
 */
package com.evrotec.lovebuildingmaterials.tss

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Handler
import android.os.Message
import android.text.Html
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.evrotec.lovebuildingmaterials.R
import com.evrotec.lovebuildingmaterials.base.LazyloadFragment
import com.evrotec.lovebuildingmaterials.data.tss.TruckBean
import com.evrotec.lovebuildingmaterials.data.tss.TruckListDate
import com.evrotec.lovebuildingmaterials.data.tss.TruckTopImgData
import com.evrotec.lovebuildingmaterials.http.Config
import com.evrotec.lovebuildingmaterials.http.HttpResults
import com.evrotec.lovebuildingmaterials.http.Params
import com.evrotec.lovebuildingmaterials.utils.ImageLoaderUtil
import com.evrotec.lovebuildingmaterials.utils.ToastUtils
import kotlinx.android.synthetic.main.fragment_tss_home.*

class FragmentTssHome : LazyloadFragment() {

    override fun setContentView(): Int {
        return R.layout.fragment_tss_home
    }

    // Assigned in initView before any request is sent, so the 10116 branch can use it.
    private lateinit var mAdapter: BaseQuickAdapter<TruckBean,BaseViewHolder>
    // The adapter holds this same list, so the handler clears and refills it in place and then
    // notifies.
    private val mList = ArrayList<TruckBean>()

    @SuppressLint("SetTextI18n")
    override fun initView() {
        mAdapter = object :BaseQuickAdapter<TruckBean,BaseViewHolder>(R.layout.item_truck_home_detail,mList){
            @SuppressLint("SetTextI18n")
            override fun convert(helper: BaseViewHolder, item: TruckBean) {
                ImageLoaderUtil.showImg(item.truck_img,helper.getView(R.id.iv_img))
                // Builds HTML with the price in red, for example 150 gives 起步价<font
                // color='#e53f42'>150元</font>, which Html.fromHtml renders.
                val appCode = StringBuffer()
                        .append("起步价<font color='#e53f42'>")
                        .append(item.starting_price).append("元</font>")
                helper.setText(R.id.tv_truck_name,"${item.type_name}")
                        .setText(R.id.tv_truck_money,Html.fromHtml(appCode.toString()))
                        .setText(R.id.tv_truck_detail,"${item.showHomeTxt}")

            }

        }
        recycleview.layoutManager = LinearLayoutManager(context)
        recycleview.adapter = mAdapter

        mAdapter.setOnItemClickListener { adapter, view, position ->
            startActivity(Intent(activity, TssCreateOrderActivity::class.java)
                    .putParcelableArrayListExtra("list",mList)
                    .putExtra("pos",position))
        }
        // Each successful 10116 response, from here or lazyLoad, replaces the rows.
        getListData(true)
        // The banner loads without a progress dialog; the list shows one.
        getTopImage(false)
    }

    override fun lazyLoad() {
        // Fetches the list again, with a dialog, each time lazy loading fires.
        getListData(true)
    }

    private fun getListData(isShow: Boolean) {
        val url = Config.getUrlPost("Truck", "getTruckTypeList")
        // 10116 is the what code the handler matches for this response.
        HttpResults(activity, handler, isShow, "加载数据中...").getData(url, HttpResults.HTTPPOST, TruckListDate(), Params(), 10116)

    }
    private fun getTopImage(isShow: Boolean) {
        val url = Config.getUrlPost("Truck", "getIndexBannerImg")
        HttpResults(activity, handler, isShow, "加载数据中...").getData(url, HttpResults.HTTPPOST, TruckTopImgData(), Params(), 10127)

    }

    @SuppressLint("SetTextI18n", "HandlerLeak")
    private var handler: Handler? = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                //车辆类型列表
                10116 -> {
                    val d = msg.obj as TruckListDate

                    if (d.isSuccess) {
                        mList.clear()
                        // A success response missing data or truck_type_list throws here.
                        mList.addAll(d.data!!.truck_type_list!!)
                        mAdapter.notifyDataSetChanged()
                    } else {
                        ToastUtils.getInstance().showCenterToast(d.msg)
                    }

                }
                //顶部图片
                10127 -> {
                    // The banner may arrive after the view is gone, and iv_img needs a live view.
                    if (view == null) return
                    val t = msg.obj as TruckTopImgData
                    if (t.isSuccess) {
                            // A null or empty URL leaves the current banner image as it is.
                            if (t.data?.index_banner_url?.isNotEmpty() == true){
                                ImageLoaderUtil.showImg(t.data!!.index_banner_url,iv_img)
                            }

                    } else {
                        ToastUtils.getInstance().showCenterToast(t.msg)
                    }

                }

            }
        }

    }


    override fun onDestroy() {
        super.onDestroy()
        if (handler != null) {
            // Drops pending messages so none are handled after destruction.
            handler!!.removeCallbacksAndMessages(null)
            handler = null
        }
    }
}
