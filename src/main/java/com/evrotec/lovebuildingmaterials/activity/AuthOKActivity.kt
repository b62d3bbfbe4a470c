/*
 * Shows a confirmation screen after a submission. The title is fixed, and a non-blank "tips" extra
 * replaces the default tip text. The close button and the back arrow are bound through xUtils
 * annotation injection, and both lead to MainActivity.
 */
package com.evrotec.lovebuildingmaterials.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.evrotec.lovebuildingmaterials.R
import com.evrotec.lovebuildingmaterials.base.BaseActivity
import com.lidroid.xutils.ViewUtils
import com.lidroid.xutils.view.annotation.event.OnClick

class AuthOKActivity : BaseActivity(){

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_auth_ok)
        // Injection runs after setContentView, so the views named in @OnClick already exist when
        // their listeners are attached.
        ViewUtils.inject(this@AuthOKActivity)

        findViewById<TextView>(R.id.tv_title).text = "提交成功"
        intent.getStringExtra("tips")?.let {
            if (!it.isNullOrBlank()) {
                findViewById<TextView>(R.id.tv_tips).text = it
            }
        }
    }

    @OnClick(R.id.tv_complete,R.id.iv_left)
    fun onClick(v : View) {
        when(v.id) {
            R.id.iv_left,R.id.tv_complete ->  onBackPressed()

        }
    }

    /**
     * Overrides back navigation so that leaving always starts MainActivity and drops this screen.
     */
    override fun onBackPressed() {
        startActivity(Intent(this@AuthOKActivity, MainActivity::class.java))
        finish()
    }
}
