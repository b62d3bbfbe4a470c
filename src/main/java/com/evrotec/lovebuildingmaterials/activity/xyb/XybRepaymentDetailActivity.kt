/*
 * Shows a two-column grid of voucher images whose addresses arrive in the intent's "imglist"
 * extra, and opens a zoom dialog on the tapped image. The adapter and the click handler read the
 * same imgList, so a grid position maps directly to its image address. Pull-to-refresh is disabled
 * because the grid is never reloaded.
 */
package com.evrotec.lovebuildingmaterials.activity.xyb

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.evrotec.lovebuildingmaterials.R
import com.evrotec.lovebuildingmaterials.base.BaseActivity
import com.evrotec.lovebuildingmaterials.utils.ImageLoaderUtil
import com.evrotec.lovebuildingmaterials.view.ImageZoomDialog
import com.scwang.smart.refresh.layout.SmartRefreshLayout

class XybRepaymentDetailActivity : BaseActivity(), View.OnClickListener {

    private lateinit var mAdapter: BaseQuickAdapter<String, BaseViewHolder>
    private var imgList = arrayListOf<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_comm_list)
        // A missing extra falls back to an empty list, which simply leaves the grid empty.
        imgList = intent.getStringArrayListExtra("imglist") ?: arrayListOf<String>()
        initView()
    }

    fun initView(){
        findViewById<TextView>(R.id.tv_title).text = "查看凭证"
        findViewById<ImageView>(R.id.iv_left).setOnClickListener(this)

        findViewById<SmartRefreshLayout>(R.id.sw_refresh).isEnabled = false

        mAdapter = object : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_img_2, imgList){
            override fun convert(helper: BaseViewHolder, item: String) {
                // Each image is drawn with a corner radius of 10 through the shared loader.
                ImageLoaderUtil.showRoundImg(item, helper.getView<ImageView>(R.id.iv_img), 10)
            }

        }

        findViewById<RecyclerView>(R.id.recycleview).setBackgroundColor(resources.getColor(R.color.white))
        findViewById<RecyclerView>(R.id.recycleview).adapter = mAdapter
        findViewById<RecyclerView>(R.id.recycleview).layoutManager = GridLayoutManager(this, 2)

        mAdapter.setOnItemClickListener { adapter, view, position ->
            ImageZoomDialog(this, R.style.ShopTabDialog, 0, 0, imgList[position]).show()
        }
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.iv_left -> finish()
        }
    }
}
