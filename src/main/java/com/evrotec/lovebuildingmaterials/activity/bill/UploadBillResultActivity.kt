/*
 * Shows a confirmation screen after a payment proof upload or an after-sale request, chosen by the
 * "type" extra. The extra sets the title and message shown. It also decides what happens on
 * leaving the screen, since the back arrow, the OK button and system back all go through
 * onBackPressed.
 */
package com.evrotec.lovebuildingmaterials.activity.bill

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.evrotec.lovebuildingmaterials.R
import com.evrotec.lovebuildingmaterials.activity.xyb.XybRepaymentListActivity
import com.evrotec.lovebuildingmaterials.base.BaseActivity
import org.simple.eventbus.EventBus

/**
 * 提交/上传账单结果
 */
class UploadBillResultActivity: BaseActivity(), View.OnClickListener {
    /**
     * The value is 0 when the extra is missing.
     */
    private var type = 0      //1=上传凭证   2=售后

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bill_upload_result)

        type = intent.getIntExtra("type", 0)

        findViewById<ImageView>(R.id.iv_left).setOnClickListener(this)

        // Every type other than 2, including 0, gets the upload title and keeps the layout's
        // default message.
        if(type == 2){
            findViewById<TextView>(R.id.tv_title).text = "提交申请"
            findViewById<TextView>(R.id.tv_txt).text = "售后申请提交成功，客服会尽快审核"
        }else{
            findViewById<TextView>(R.id.tv_title).text = "上传凭证"
        }
    }



    override fun onClick(v: View) {

        when(v.id){
            // Both ids share onBackPressed so every exit takes the same type-dependent route.
            R.id.iv_left, R.id.btn_ok  -> onBackPressed()
        }

    }


    override fun onBackPressed() {
        // Type 1 opens the repayment list, type 2 posts an empty event tagged
        // "REFRESH_ORDER_DETAIL" for subscribers, and any other type just finishes.
        if (type == 1){
            startActivity(Intent(this, XybRepaymentListActivity::class.java))
        }else if(type == 2){
            EventBus.getDefault().post("", "REFRESH_ORDER_DETAIL")
        }

        finish()
    }


}
