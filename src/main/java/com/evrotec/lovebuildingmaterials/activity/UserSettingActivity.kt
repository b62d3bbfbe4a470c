/*
 * Drives a settings screen: inviter binding, version check and update download, cache size and
 * clearing, logout, account cancellation and policy pages. onClick routes taps. Network calls go
 * through HttpResults and return to the shared handler as what 10036 for the version check and
 * 10132 for the inviter binding. What 0 is a delayed self-message that ends cache clearing. An
 * update runs checkVersion, then the handler, then showUpdateDialog, judgePermission and
 * showDownloadView in that order. onDestroy drops pending messages and the handler, and an
 * EventBus tag closes the screen.
 */
package com.evrotec.lovebuildingmaterials.activity

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.aliyun.svideo.base.widget.ProgressDialog
import com.bumptech.glide.Glide
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import com.evrotec.lovebuildingmaterials.R
import com.evrotec.lovebuildingmaterials.base.BaseActivity
import com.evrotec.lovebuildingmaterials.data.BindInviterData
import com.evrotec.lovebuildingmaterials.data.VersionData
import com.evrotec.lovebuildingmaterials.data.VersionInfo
import com.evrotec.lovebuildingmaterials.http.Config
import com.evrotec.lovebuildingmaterials.http.HttpResults
import com.evrotec.lovebuildingmaterials.http.Params
import com.evrotec.lovebuildingmaterials.managers.UpdateManage
import com.evrotec.lovebuildingmaterials.utils.BaseUtil
import com.evrotec.lovebuildingmaterials.utils.FileUtil
import com.evrotec.lovebuildingmaterials.utils.LogUtils
import com.evrotec.lovebuildingmaterials.utils.SharedPreferencesUtil
import com.evrotec.lovebuildingmaterials.utils.ToastUtils
import com.evrotec.lovebuildingmaterials.view.BindInviterDialog
import com.evrotec.lovebuildingmaterials.view.CommDialog

import org.simple.eventbus.EventBus
import org.simple.eventbus.Subscriber

import java.io.File

class UserSettingActivity : BaseActivity(), View.OnClickListener {

    /**
     * Kept so the 10132 success branch can dismiss the dialog the code was typed into.
     */
    private var bindInviterDialog: BindInviterDialog? = null
    /**
     * Held in a field so the confirm listener can dismiss the dialog it belongs to.
     */
    private var commDialog: CommDialog? = null
    /**
     * Created in showDialog and dismissed when the delayed what 0 message arrives.
     */
    private var progressDialog: ProgressDialog? = null
    /**
     * Filled only when the server reports a version_code above the local constant.
     */
    private var versionInfo: VersionInfo? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_setting)
        initView()
    }

    private fun initView() {
        findViewById<ImageView>(R.id.iv_left).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_title).text = "设置"
        // Empty when the intent has no "inviter" extra; an empty label is what later lets a tap
        // open the bind dialog.
        findViewById<TextView>(R.id.tv_inviter_name).text = intent.getStringExtra("inviter") ?: ""
        // A fixed string, separate from the number the handler compares against in case 10036.
        findViewById<TextView>(R.id.tv_version).text = "v2.3.1"
        showStorageSize()
    }

    @SuppressLint("HandlerLeak")
    private var handler: Handler? = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                10036 -> {
                    val info = msg.obj as VersionData
                    if (info.isSuccess) {
                        // Any version_code greater than 202401261 counts as newer. For example,
                        // 202401262 opens the update dialog, while 202401261 or lower shows the
                        // up-to-date toast.
                        if (info.data.version_code > 202401261) {
                            versionInfo = info.data
                            showUpdateDialog(versionInfo)
                        } else {
                            ToastUtils.getInstance().showCenterToast("当前已是最新版本")
                        }
                    } else {
                        ToastUtils.getInstance().showCenterToast("检查失败，请稍后再试")
                    }
                }
                10132 -> {
                    val info = msg.obj as BindInviterData
                    if (info.isSuccess) {
                        // Filling the label also stops the inviter tap from reopening the bind
                        // dialog; "INVITER_OK" notifies EventBus subscribers.
                        findViewById<TextView>(R.id.tv_inviter_name).text = info.data?.inviter
                        bindInviterDialog?.dismiss()
                        EventBus.getDefault().post("", "INVITER_OK")
                    }
                    // Runs for both success and failure, so the server message is always shown.
                    ToastUtils.getInstance().showCenterToast(info.msg)
                }
                // Arrives 1500 ms after a confirmed cache clear; it closes the progress dialog and
                // reads the size again.
                0 -> {
                    progressDialog?.dismiss()
                    showStorageSize()
                }
            }
        }
    }

    private fun showStorageSize() {
        // The exception from getCacheSize is caught and printed, leaving the label's previous text
        // in place.
        val folder: File? = Glide.getPhotoCacheDir(this@UserSettingActivity)
        LogUtils.e(folder?.absolutePath)
        try {
            findViewById<TextView>(R.id.tv_storage_size).text = FileUtil.getCacheSize(folder)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.llt_version -> {
                checkVersion(true)
            }
            R.id.tv_logout -> showConfirmDialog(1)
            R.id.ll_clear_storage -> {//清理缓存
                // Compares against the exact text "0.00KB"; any other display of an empty cache
                // still opens the confirm dialog.
                if (TextUtils.equals("0.00KB", findViewById<TextView>(R.id.tv_storage_size).text))
                    ToastUtils.getInstance().showToast("当前缓存为空")
                else showConfirmDialog(2)
            }
            R.id.ll_agreent1 -> {
                startActivity(
                    Intent(this, PublicWebActivity::class.java)
                        .putExtra("url", "http://appapi.example/index.php/index/privacy")
                        .putExtra("title", "《爱建材隐私政策》")
                )
            }
            R.id.ll_agreent2 ->
                startActivity(
                    Intent(this, PublicWebActivity::class.java)
                        .putExtra("url", "http://appapi.example/index.php/index/show_buyer_contract")
                        .putExtra("title", "《用户协议》")
                )
            R.id.iv_left -> finish()
            R.id.tv_inviter_name -> {
                // Opens the bind dialog only while no inviter is shown; once bound, taps do
                // nothing.
                if (findViewById<TextView>(R.id.tv_inviter_name).text.isEmpty()) {
                    showInviterDialog()
                }
            }
            R.id.ll_edit_psw -> {
                startActivity(Intent(this, ConfirmPhoneActivity::class.java))
            }
            R.id.ll_logoff -> {
                // A new dialog is built on each tap; only tv_ok acts, dialling the
                // manage_mobile_phone number from the stored user info.
                commDialog =
                    CommDialog(
                        "注销账号",
                        "您确定要注销该账号吗？\n 请联系客服操作。",
                        true,
                        "取消",
                        "继续注销",
                        object : CommDialog.CommDialogListener {
                            override fun onBtnClick(v: View) {
                                when (v.id) {
                                    R.id.tv_ok -> {
                                        commDialog?.dismiss()

                                        BaseUtil.callPhone(
                                            this@UserSettingActivity,
                                            BaseUtil.getUserInfo()
                                                .manage_mobile_phone
                                        );
                                    }
                                }
                            }
                        })
                commDialog?.show(supportFragmentManager, "")
            }
        }
    }

    private fun showInviterDialog() {
        bindInviterDialog = BindInviterDialog(object : BindInviterDialog.BindInviterDialogListener {
            override fun onBindClick(code: String) {
                bindInviterCode(code, true)
            }
        })
        bindInviterDialog?.show(supportFragmentManager, "bindInviterDialog")
    }

    /**
     * flag 1 means logout; any other value means cache clearing.
     */
    private fun showConfirmDialog(flag: Int) {
        val builder = AlertDialog.Builder(this)
        builder.setMessage(if (flag == 1) "您确认退出当前账号吗？" else "您确认要清除缓存吗?")
        builder.setNegativeButton("取消") { it, _ ->
            it.dismiss()
        }
        builder.setPositiveButton("确定") { it, _ ->
            it.dismiss()
            if (flag == 1) {//退出登录
                BaseUtil.exitLogin(this@UserSettingActivity)
                finish()
            } else {
                // The clear is followed by a what 0 message 1500 ms later. The progress dialog
                // opened right after stays up until that message, unless the user cancels it.
                FileUtil.clearCacheDiskSelf()
                handler?.sendEmptyMessageDelayed(0, 1500)
                showDialog()
            }
        }
        builder.show()
    }

    private fun showDialog() {
        progressDialog = ProgressDialog(this)
        progressDialog?.setProgressStyle(0)
        progressDialog?.setMessage("正在清空缓存...")
        progressDialog?.isIndeterminate = false
        progressDialog?.setCancelable(true)
        progressDialog?.show()
    }

    private fun showUpdateDialog(data: VersionInfo?) {
        // A null info or empty download_url stops here with a toast, before any dialog.
        if (data == null || data.download_url.isEmpty()) {
            ToastUtils.getInstance().showCenterToast("新版本下载地址错误，请稍后再试")
            return
        }
        // No dialog is shown while the activity is finishing.
        if (!isFinishing) {
            val builder = AlertDialog.Builder(this)
            builder.setTitle("发现新版本")
            // Each "|" in the server text becomes a line break.
            builder.setMessage(data.version_info.replace("|", "\n"))
            builder.setNegativeButton("等一等") { it, _ ->
                it.dismiss()
            }
            // Confirming removes the "SP_HOME_DATA" preference before the permission check and
            // download.
            builder.setPositiveButton("立即升级") { it, _ ->
                it.dismiss()
                //更新数据
                SharedPreferencesUtil.removeKey(this, "SP_HOME_DATA")
                judgePermission(data)
            }
            builder.setCancelable(false)
            builder.show()
        }
    }

    private fun judgePermission(info: VersionInfo) {
        // Downloads at once if storage permission is already granted. Otherwise it requests it and
        // continues only when every requested permission is granted. A partial grant gives a
        // toast, and a refusal does nothing here.
        if (XXPermissions.isGranted(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            showDownloadView(info.download_url)
        } else {
            XXPermissions.with(this).permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .request(object : OnPermissionCallback {
                    override fun onGranted(permissions: MutableList<String>, all: Boolean) {
                        if (all) {
                            showDownloadView(info.download_url)
                        } else {
                            ToastUtils.getInstance().showCenterToast("请打开存储权限后升级")
                        }
                    }
                })
        }
    }

    private fun showDownloadView(downloadUrl: String) {
        // Callback value 0 shows a download error toast and 2 finishes the activity; any other
        // value is ignored.
        val updateManage = UpdateManage(this, downloadUrl) {
            if (it == 0) {
                ToastUtils.getInstance().showCenterToast("下载错误，请稍后再试")
            } else if (it == 2) {
                finish()
            }
        }
        updateManage.showDownloadDialog();
    }

    /**
     * isShowDialog is passed on as HttpResults' loading flag, shown with the given text; the reply
     * returns as what 10132.
     */
    private fun bindInviterCode(code: String, isShowDialog: Boolean) {
        val params = Params()
        params.put("invite_code", code)
        val urlPost = Config.getUrlPost("user", "bind_inviter")
        val results = HttpResults(
            this, handler, isShowDialog,
            "加载数据中..."
        )
        results.getData(urlPost, HttpResults.HTTPPOST, BindInviterData(), params, 10132)
    }

    private fun checkVersion(isShowDialog: Boolean) {
        // The version query sends no parameters; the reply comes back as what 10036.
        val params = Params()
        val urlPost = Config.getUrlPost("index", "android_version")
        val results = HttpResults(this, handler, isShowDialog, "检查中...")
        results.getData(urlPost, HttpResults.HTTPPOST, VersionData(), params, 10036)
    }

    /**
     * Finishes this screen when an event with this tag is delivered; the string argument is not
     * read.
     */
    @Subscriber(tag = "CLOSE_RELATIVE_ACTIVITY")
    fun close(s: String?) {
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes every pending message, including the delayed what 0 from cache clearing, so none
        // is handled after destruction.
        handler?.let {
            handler?.removeCallbacksAndMessages(null)
            handler = null
        }
    }

}
