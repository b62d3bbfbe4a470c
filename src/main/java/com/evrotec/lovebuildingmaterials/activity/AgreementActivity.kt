/*
 * Shows the privacy consent screen. The screen has a scrollable text in which the two agreement
 * titles are clickable links that open PublicWebActivity with a URL and a title. The agree button
 * records consent in shared preferences, runs the deferred application and SyManager
 * initialisation, then replaces this screen with MainActivity. The disagree button asks for
 * confirmation in a dialog before it closes the screen.
 */
package com.evrotec.lovebuildingmaterials.activity

import android.content.Intent
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.method.ScrollingMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatTextView
import com.evrotec.lovebuildingmaterials.R
import com.evrotec.lovebuildingmaterials.base.BaseActivity
import com.evrotec.lovebuildingmaterials.base.BaseApplication
import com.evrotec.lovebuildingmaterials.managers.SyManager
import com.evrotec.lovebuildingmaterials.utils.SharedPreferencesUtil

class AgreementActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_agreement)

        findViewById<TextView>(R.id.tvAgreeAgreement).setOnClickListener {
            // The flag is written before the deferred initialisation and navigation, so consent is
            // already stored if a later step fails. The key "isReadAgreement" must match wherever
            // the flag is read back.
            SharedPreferencesUtil.saveData(this, "isReadAgreement", true)
            BaseApplication.mAppInstance.delayInit()
            SyManager.initSY(true)
            startActivity(Intent(this, MainActivity::class.java))
            finish()
        }
        // The LinkMovementMethod set further down replaces this one. It extends
        // ScrollingMovementMethod, so the text still scrolls while the spans become clickable.
        findViewById<AppCompatTextView>(R.id.content).setMovementMethod(ScrollingMovementMethod.getInstance())
        var ssBuilder = SpannableStringBuilder("""当您同意隐私政策后,我们可能会对您的部分个人信息进行收集、使用和共享。
请您仔细阅读《佳筑坊隐私政策》并确定了解我们队您个人信息的处理规则，包括：

我们如何收集和使用您的个人信息
我们如何使用Cookie和同类技术
我们如何共享、转让、公开您的个人信息
我们如何保护和保留您的个人信息
您如何管理个人信息
未成年人信息的保护
如何联系我们

如您同意""")
        // The span offsets count from the start of the whole builder. Any edit to the first
        // paragraph or to this appended sentence moves the titles, and the offsets must then be
        // changed to match.
        ssBuilder.append("《佳筑坊隐私政策》和《用户协议》请点击“同意” 开始使用我们的产品和服务，我们尽全力保护您的个人信息安全")
        // 176..185 和 186..192 分别是追加文本中的两个协议标题
        ssBuilder.setSpan(object : ClickableSpan() {
            override fun onClick(view: View) {
                startActivity(
                    Intent(this@AgreementActivity, PublicWebActivity::class.java)
                        .putExtra("url", "http://appapi.shop.example/index.php/Index/privacy")
                        .putExtra("title","《佳筑坊隐私政策》")
                )
            }
        },176,185, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        ssBuilder.setSpan(object : ClickableSpan() {
            override fun onClick(view: View) {
                startActivity(
                    Intent(this@AgreementActivity, PublicWebActivity::class.java)
                        .putExtra("url", "http://appapi.shop.example/index.php/index/show_buyer_contract")
                        .putExtra("title","《用户协议》")
                )
            }
        },186,192, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        findViewById<AppCompatTextView>(R.id.content).setMovementMethod(LinkMovementMethod.getInstance())
        findViewById<AppCompatTextView>(R.id.content).text = ssBuilder
        // Closing only finishes this activity. The consent flag is not written, and no
        // initialisation or navigation runs.
        findViewById<TextView>(R.id.tvDisagreeAgreement).setOnClickListener {
            val dialogBuilder = AlertDialog.Builder((this))
            dialogBuilder.setMessage("您需要同意《佳筑坊隐私政策》才可继续使用，确认关闭吗?").setTitle("提示")
            dialogBuilder.setPositiveButton("继续使用") { dialog, which ->
                dialog.dismiss()
            }
            dialogBuilder.setNegativeButton("确定关闭") { dialog, which ->
                dialog.dismiss()
                finish()
            }
            dialogBuilder.show()

        }
    }
}
