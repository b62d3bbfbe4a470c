/*
 * Shows the payment proof for one repayment record: the id arrives as an intent extra,
 * getDetailData posts it to the server, and the result comes back as a message to the handler. The
 * handler fills in the date, the remark and the optional reviewer note, and refills the shared
 * image list that backs a two-column grid adapter. Tapping a grid cell opens that image in a zoom
 * dialog. The adapter must be built in init before getDetailData runs, because the handler calls
 * mAdapter when the reply arrives.
 */
package com.evrotec.lovebuildingmaterials.activity.bill

import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.evrotec.lovebuildingmaterials.R
import com.evrotec.lovebuildingmaterials.base.BaseActivity
import com.evrotec.lovebuildingmaterials.data.BillRepaymentDetailData
import com.evrotec.lovebuildingmaterials.http.Config
import com.evrotec.lovebuildingmaterials.http.HttpResults
import com.evrotec.lovebuildingmaterials.http.Params
import com.evrotec.lovebuildingmaterials.utils.ImageLoaderUtil
import com.evrotec.lovebuildingmaterials.utils.ToastUtils
import com.evrotec.lovebuildingmaterials.view.ImageZoomDialog

/**
 * 回款详情
 */
class RepaymentDetailActivity : BaseActivity() {
    /**
     * Repayment record id taken from the "id" extra; it becomes an empty string when the extra is
     * absent, and is then sent as is.
     */
    private var id_2 = ""
        /**
         * The grid adapter holds this same list, so the handler changes it in place instead of
         * replacing it.
         */
        private val imgList = ArrayList<String>()

    private lateinit var mAdapter : BaseQuickAdapter<String, BaseViewHolder>
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_repayment_detail)

        id_2 = intent.getStringExtra("id")?:""

        init()
    }

    private fun init() {
        findViewById<ImageView>(R.id.iv_left).setOnClickListener{finish()}
        findViewById<TextView>(R.id.tv_title).text = "查看凭证"

        // 设置列表
        mAdapter = object : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_img_2, imgList){
            // Each item is an image URL, drawn with rounded corners of radius 10.
            override fun convert(helper: BaseViewHolder, item: String) {
                ImageLoaderUtil.showRoundImg(item, helper.getView(R.id.icon), 10)
            }

        }

        findViewById<RecyclerView>(R.id.recycleview).setBackgroundColor(ContextCompat.getColor(this, com.evrotec.lovebuildingmaterials.R.color.white))
            findViewById<RecyclerView>(R.id.recycleview).adapter = mAdapter

        // Two images per row.
        val gridLayoutManager =  GridLayoutManager(this, 2)
        findViewById<RecyclerView>(R.id.recycleview).layoutManager = gridLayoutManager

        // The position indexes straight into imgList, which is valid because the adapter shows
        // that exact list.
        mAdapter.setOnItemClickListener { adapter, view, position ->
            ImageZoomDialog(this, R.style.ShopTabDialog, 0, 0, imgList[position]).show()
        }

        // Runs last so the list and adapter exist before any reply can reach the handler.
        getDetailData()

    }


    /**
     * 加载详情信息
     */
    private fun getDetailData(){
        val params = Params()
        params["id"] = id_2

        val url = Config.getUrlPost("UserReceivable", "getRepaymentInfo")
        // The request is tagged with 10081, and handleMessage acts only on messages carrying that
        // code.
        HttpResults(this, this.handler, true, "正在加载数据...").getData(url, HttpResults.HTTPPOST, BillRepaymentDetailData(), params, 10081)

    }

    private var handler:Handler? = object : Handler(){
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)

            if(msg.what == 10081){
                // For code 10081, obj is expected to be the BillRepaymentDetailData passed to
                // getData.
                val data = msg.obj as BillRepaymentDetailData
                if(data.isSuccess){
                    val info = data.data.order_bank_transfer_info
                    // A successful reply with no transfer info leaves the screen untouched.
                    if(info != null) {
                        findViewById<TextView>(R.id.tv_date).text = info.add_date?:""
                        findViewById<TextView>(R.id.tv_remark).text = info.user_remark?:""
                        // The note line shows only when the reviewer left a remark, for example
                        // status "X" with remark "Y" gives "X：Y".
                        if(info.checker_remark.isNullOrEmpty()){
                            findViewById<TextView>(R.id.tv_tips).visibility = View.GONE
                        }else{
                            findViewById<TextView>(R.id.tv_tips).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.tv_tips).text = info.status_txt+"："+info.checker_remark
                        }
                        // Clearing first means a repeated reply replaces the images instead of
                        // appending to them.
                        imgList.clear()
                        imgList.addAll(info.pay_img_list)
                        mAdapter.notifyDataSetChanged()
                    }


                }else{
                    ToastUtils.getInstance().showToast(data.msg)
                }

            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // Drops any queued reply, so handleMessage never reaches views after the activity is
        // destroyed.
        handler?.removeCallbacksAndMessages(null)
        handler = null
    }

}
