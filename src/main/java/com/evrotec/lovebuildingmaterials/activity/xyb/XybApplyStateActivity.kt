/*
 * Shows the screen that follows a finished application. The title-bar back icon, the OK button and
 * the system back key all lead to one place: XybApplyActivity, opened with state
 * "APPLY_VERIFYING". This screen then finishes itself.
 */
package com.evrotec.lovebuildingmaterials.activity.xyb

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.evrotec.lovebuildingmaterials.R
import com.evrotec.lovebuildingmaterials.base.BaseActivity

class XybApplyStateActivity : BaseActivity(), View.OnClickListener {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_xyb_apply_success)
        initView()
    }

    fun initView() {
        findViewById<TextView>(R.id.tv_title).text = "申请完成"
        findViewById<ImageView>(R.id.iv_left).setOnClickListener(this)
        findViewById<Button>(R.id.tv_ok).setOnClickListener(this)
    }

    /**
     * Both registered views route here, so they act exactly like the system back key.
     */
    override fun onClick(v: View?) {
        onBackPressed()
    }

    override fun onBackPressed() {
        startActivity(Intent(this,XybApplyActivity::class.java).putExtra("state","APPLY_VERIFYING"))
        finish()
    }
}
