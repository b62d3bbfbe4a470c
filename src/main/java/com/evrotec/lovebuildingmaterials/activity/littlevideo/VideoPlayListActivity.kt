/*
 * Shows a swipeable player for a list of short videos that another screen passes in through the
 * intent, and can fetch further pages of that list from the server. onCreate reads the extras and
 * attaches listeners to videoPlayView. The view then calls back for refresh, load-more, expired
 * credentials, login and call actions. Each server call goes through HttpResults with the shared
 * handler and a message code, and the reply comes back to handleMessage, which updates videoList,
 * pageNum or stsToekn and tells the view. NetWatchdog and the EventBus subscribers also trigger
 * these same paths.
 */
package com.evrotec.lovebuildingmaterials.activity.littlevideo

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.provider.Settings
import android.util.Log
import android.view.View
import com.aliyun.svideo.common.utils.ToastUtils
import com.google.gson.Gson
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.evrotec.lovebuildingmaterials.R
import com.evrotec.lovebuildingmaterials.activity.LoginActivity
import com.evrotec.lovebuildingmaterials.activity.littlevideo.sts.OnStsInfoExpiredListener
import com.evrotec.lovebuildingmaterials.activity.littlevideo.sts.StsTokenInfo
import com.evrotec.lovebuildingmaterials.activity.littlevideo.videolist.AlivcVideoListView
import com.evrotec.lovebuildingmaterials.activity.littlevideo.videolist.AlivcVideoPlayView
import com.evrotec.lovebuildingmaterials.activity.littlevideo.videolist.NetWatchdog
import com.evrotec.lovebuildingmaterials.base.BaseActivity
import com.evrotec.lovebuildingmaterials.data.littlevideo.StsTokenBean
import com.evrotec.lovebuildingmaterials.data.littlevideo.VideoBean
import com.evrotec.lovebuildingmaterials.data.littlevideo.VideoCommentBean
import com.evrotec.lovebuildingmaterials.data.littlevideo.VideoListData
import com.evrotec.lovebuildingmaterials.data.littlevideo.VideoSTSData
import com.evrotec.lovebuildingmaterials.http.Config
import com.evrotec.lovebuildingmaterials.http.HttpResults
import com.evrotec.lovebuildingmaterials.http.Params
import com.evrotec.lovebuildingmaterials.managers.AmapLocationBean
import com.evrotec.lovebuildingmaterials.utils.BaseUtil
import com.evrotec.lovebuildingmaterials.utils.LogUtils
import com.evrotec.lovebuildingmaterials.utils.SharedPreferencesUtil
import com.evrotec.lovebuildingmaterials.view.CommDialog
import kotlinx.android.synthetic.main.activity_video_play.*
import org.simple.eventbus.Subscriber

class VideoPlayListActivity : BaseActivity(), View.OnClickListener {

    /**
     * Extra keys the caller puts on the starting intent; initData reads each one and supplies a
     * default when it is absent.
     */
    companion object {
        const val KEY_VIDEO_LIST = "videoList"
        const val KEY_VIDEO_POSITION = "position"
        const val KEY_VIDEO_PAGENUM = "pageNum"
        const val KEY_VIDEO_USERID = "userId"
        const val KEY_VIDEO_TABTYPE = "tabType"
        const val KEY_VIDEO_FIRST_LAODMORE = "first_loadmore"
        const val KEY_VIDEO_ONLY_ONE = "only_one" //是否只播放当前的一个视频
    }

    private val TAG = "VideoListPlayActivity"
    /**
     * Starts as the list from the intent and is then cleared or appended to only by the list
     * replies in handleMessage.
     */
    private var videoList = ArrayList<VideoBean>()
    private lateinit var netWatchdog: NetWatchdog
    private var openAppDetDialog: AlertDialog? = null
    private val PERMISSION_REQUEST_CODE = 1001
    /**
     * Index of the video to start on, passed to the view once in onCreate; a refresh sets it back
     * to 0.
     */
    private var position = 0
    private var tabType = "" //显示类型 recommend(推荐) region(同城）
    /**
     * Number of the page most recently requested; it is incremented before a load-more request,
     * rolled back if that request fails, and a value of 1 means the reply replaces the list
     * instead of extending it.
     */
    private var pageNum = 1
    private var userId = ""
    private var firstLoadMore = true
    private var onlyOne = false
    private var callDialog: CommDialog? = null
    private var aMapLocation: AmapLocationBean? = null
    private var reply_info: ArrayList<VideoCommentBean>? = ArrayList()
    private var comment_info: VideoCommentBean? = null
    /**
     * Latest credentials from the assumeRole reply; refreshSts builds its token from these and
     * falls back to an empty one while this is null.
     */
    private var stsToekn: StsTokenBean? = null

    @SuppressLint("HandlerLeak")
    private var handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                ContanceVideo.VIDEO_HOME_LIST, ContanceVideo.VIDEO_LIST_MORE -> {
                    // A later page asked for before the list was reloaded belongs to the old list.
                    if (msg.what == ContanceVideo.VIDEO_LIST_MORE && pageNum == 1) return
                    val data = msg.obj as VideoListData
                    if (data.isSuccess) {
                        // Example: a refresh sets pageNum to 1, so the reply replaces the whole
                        // list and playback restarts at index 0; with pageNum at 3 the ten new
                        // items are appended instead.
                        if (pageNum == 1) {
                            videoList.clear()
                            videoList.addAll(data.data!!.topic_list)
                            videoPlayView?.refreshVideoList(videoList, 0)
                        } else {
                            videoList.addAll(data.data!!.topic_list)
                            videoPlayView.addMoreData(data.data!!.topic_list)
                        }

                    } else {
                        // Example: loading page 3 fails, pageNum drops back to 2, and the next
                        // load-more again asks for page 3; a failed first page only shows the
                        // message.
                        if (pageNum > 1) {
                            pageNum--
                            // Adds nothing but lets the next swipe to the end ask for the page again.
                            videoPlayView.addMoreData(ArrayList<VideoBean>())
                        }
                        ToastUtils.showInCenter(this@VideoPlayListActivity, data.msg)
                    }
                }
                ContanceVideo.VIDEO_STS_DATA -> {
                    val data = msg.obj as VideoSTSData
                    if (data.isSuccess) {
                        // The credentials are kept in memory for refreshSts and also saved as JSON
                        // under SP_VIDEO_STS_DATA before the current video is refreshed with them.
                        stsToekn = data.data
                        SharedPreferencesUtil.saveData(
                            this@VideoPlayListActivity,
                            "SP_VIDEO_STS_DATA",
                            Gson().toJson(data.data?.credentials)
                        )
                        videoPlayView.refreshCurrVideo()
                    } else {
                        ToastUtils.showInCenter(this@VideoPlayListActivity, data.msg)
                    }
                }
            }
        }
    }

    /**
     * The order matters: initData must run before initView, which checks onlyOne, and before the
     * list is handed to the view; initNetWatchDog must run before onStart calls startWatch on the
     * lateinit field; isFromComment runs last, after the view already holds the list.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_play)
        checkPermission()
        initData()
        initView()
        initNetWatchDog()
        videoPlayView.refreshVideoListAndLoadMore(videoList, position, firstLoadMore)
        isFromComment()
    }


    private fun initData() {
        // Missing list or string extras become an empty list or string, so later code never sees
        // null for these fields.
        videoList = intent.getParcelableArrayListExtra<VideoBean>(KEY_VIDEO_LIST) ?: ArrayList()
        position = intent.getIntExtra(KEY_VIDEO_POSITION, 0)
        pageNum = intent.getIntExtra(KEY_VIDEO_PAGENUM, 1)
        userId = intent.getStringExtra(KEY_VIDEO_USERID) ?: ""
        tabType = intent.getStringExtra(KEY_VIDEO_TABTYPE) ?: "recommend"
        firstLoadMore = intent.getBooleanExtra(KEY_VIDEO_FIRST_LAODMORE, true)
        onlyOne = intent.getBooleanExtra(KEY_VIDEO_ONLY_ONE, false)
        comment_info = intent.getParcelableExtra("comment_info")
        // This may be null when the extra is absent; isFromComment replaces it with an empty list.
        reply_info = intent.getParcelableArrayListExtra("reply_info")

        // Only the region tab needs a location, and getListData only sends it for that tab.
        if (tabType == "region")
            initLocationData()
    }



    /**
     * 读取缓存的定位数据
     */
    private fun initLocationData() {
        // Reads the location JSON cached under SP_LOCATION and parses it into aMapLocation for the
        // region request parameters.
        val locationDadta = SharedPreferencesUtil.getData(this, "SP_LOCATION", "").toString()
        aMapLocation = Gson().fromJson<AmapLocationBean>(locationDadta, AmapLocationBean::class.java)
    }

    private fun initView() {
        videoPlayView.setOnActivityControlListener(object : AlivcVideoPlayView.OnActivityControlListener {
            // Opens the login screen with nexttype set to 1 when the view reports an action that
            // needs a logged-in user.
            override fun onUnLogin() {
                startActivity(
                    Intent(
                        this@VideoPlayListActivity,
                        LoginActivity::class.java
                    ).putExtra("nexttype", 1)
                )
            }

            override fun onAction(msg: Message?) {
                // An action with what 1 carries a phone number in obj, which is shown in a confirm
                // dialog before dialing.
                if (msg?.what == 1) {
                    //拨打电话
                    showCallDialog(msg.obj.toString())
                }
            }
        })
        // With onlyOne set, no refresh or load-more listener is attached, so this screen never
        // requests pages and keeps only what the intent gave it.
        if (!onlyOne) {
            videoPlayView.setOnRefreshDataListener(object : AlivcVideoListView.OnRefreshDataListener {
                override fun onRefresh() {
                    LogUtils.d(TAG, "onRefresh")
                    // Setting pageNum back to 1 makes the reply replace the list, and it also
                    // makes handleMessage drop any load-more reply that arrives afterward.
                    pageNum = 1
                    position = 0
                    getListData(false)
                }

                override fun onLoadMore() {
                    LogUtils.d(TAG, "onLoadMore")
                    pageNum++
                    getListData(false)
                }
            })
        }
        // onTimeExpired only starts an asynchronous fetch, while refreshSts returns at once from
        // whatever stsToekn holds at that moment; the fields are passed as secret, security token,
        // expiration and access key id.
        videoPlayView.setOnStsInfoExpiredListener(object : OnStsInfoExpiredListener {
            override fun onTimeExpired() {
                LogUtils.d(TAG, "onTimeExpired 刷新获取STS")
                refreshStsToken(false)
            }

            override fun refreshSts(): StsTokenInfo {
                LogUtils.d(TAG, "refreshSts")
                return if (stsToekn?.credentials != null) {
                    StsTokenInfo(
                        stsToekn?.credentials?.AccessKeySecret, stsToekn?.credentials?.SecurityToken,
                        stsToekn?.credentials?.Expiration, stsToekn?.credentials?.AccessKeyId
                    )
                } else {
                    StsTokenInfo()
                }
            }
        })
    }

    override fun onClick(v: View?) {
        // The back button's id comes from another module's R class, so a layout that uses this id
        // must be the one from that module.
        when (v?.id) {
            //搜索
            R.id.tv_search -> {
                startActivity(Intent(this, VideoSearchActivity::class.java))
            }
            //返回
            com.aliyun.svideo.record.R.id.iv_left -> {
                onBackPressed()
            }

        }
    }

    private fun showCallDialog(phone: String) {
        // The dialog is kept in callDialog so that its own button listener can dismiss it; only
        // tv_ok dials, and any other button id does nothing here.
        callDialog = CommDialog("", "确认拨打${phone}吗?", "取消", "拨打", object : CommDialog.CommDialogListener {
            override fun onBtnClick(view: View) {
                when (view.id) {
                    R.id.tv_ok -> {
                        callDialog?.dismiss()
                        BaseUtil.callPhone(this@VideoPlayListActivity, phone)
                    }
                }
            }
        })
        callDialog?.show(supportFragmentManager, "")
    }

    /**
     * 获取视频列表
     */
    private fun getListData(isShowDialog: Boolean) {
        val params = Params()
        params.put("action", tabType)
        params.put("user_id", userId)
        params.put("page", pageNum.toString())
        // Pages hold 10 items; the server is asked for the page numbered by pageNum at the time of
        // the call.
        params.put("page_size", "10")

        // If the tab is region but no cached location was read, the request is sent without
        // ad_code, lat and lng.
        if (tabType == "region" && aMapLocation != null) {
            params.put("ad_code", aMapLocation!!.adcode)
            params.put("lat", aMapLocation!!.lat)
            params.put("lng", aMapLocation!!.lon)
        }

        // The message code is chosen from pageNum when the request is sent, and handleMessage
        // checks pageNum again when the reply arrives.
        HttpResults(
            this@VideoPlayListActivity, handler, isShowDialog,
            "加载中..."
        ).getData(
            Config.getVideoUrlPost("video", "videoList"),
            2, VideoListData(), params, if (pageNum == 1) ContanceVideo.VIDEO_HOME_LIST else ContanceVideo.VIDEO_LIST_MORE
        )
    }

    /**
     * 刷新sts
     */
    private fun refreshStsToken(isShowDialog: Boolean) {
        // The request sends no parameters, and its reply arrives as VIDEO_STS_DATA, which stores
        // the new credentials and refreshes the current video.
        HttpResults(
            this@VideoPlayListActivity, handler, isShowDialog,
            "加载中..."
        ).getData(
            Config.getVideoUrlPost("video", "assumeRole"),
            2, VideoSTSData(), Params(), ContanceVideo.VIDEO_STS_DATA
        )

    }

    private fun initNetWatchDog() {
        netWatchdog = NetWatchdog(this)
        netWatchdog.setNetConnectedListener(object : NetWatchdog.NetConnectedListener {
            override fun onReNetConnected(isReconnect: Boolean) {
                // Only a reconnect after a loss fetches new credentials, so that playback can
                // resume with a current token.
                if (isReconnect) {
                    refreshStsToken(false)
                    Log.e("Test", "onReNetConnected......")
                }
            }

            override fun onNetUnConnected() {
                ToastUtils.showInCenter(this@VideoPlayListActivity, "网络不可用")
                Log.e("Test", "网络不可用......")
            }
        })
    }

    @Subscriber(tag = "REFRESH_SHOPCAR_COUNT")
    fun updateShopNum(shopcarCount: Int) {
        videoPlayView.updateShopNum()
    }

    /**
     * 获取存储权限
     */
    private fun checkPermission() {
        // Asks for both storage permissions only when they are not both granted already; a partial
        // grant shows the settings dialog.
        if (!XXPermissions.isGranted(
                this,
                Permission.READ_EXTERNAL_STORAGE,
                Permission.WRITE_EXTERNAL_STORAGE
            )
        ) {
            XXPermissions.with(this).permission(Permission.READ_EXTERNAL_STORAGE)
                .permission(Permission.WRITE_EXTERNAL_STORAGE).request(object : OnPermissionCallback {

                    override fun onGranted(permissions: MutableList<String>, all: Boolean) {
                        if (!all) {
                            showPermissionDialog()
                        }
                    }
                })
        }
    }

    override fun onResume() {
        super.onResume()
        // The view is paused and resumed along with the activity, and it is destroyed before
        // super.onDestroy.
        videoPlayView?.onResume()
    }

    override fun onPause() {
        super.onPause()
        videoPlayView?.onPause()
    }

    override fun onStart() {
        super.onStart()
        // The watchdog only listens while the activity is visible, started here and stopped in
        // onStop.
        netWatchdog.startWatch()
    }

    override fun onStop() {
        super.onStop()
        netWatchdog.stopWatch()
    }

    override fun onDestroy() {
        videoPlayView?.onDestroy()
        super.onDestroy()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // A result of 0 is PERMISSION_GRANTED; for example, grantResults of [0, -1] means not all
        // were granted and the settings dialog is shown.
        if (requestCode == PERMISSION_REQUEST_CODE) {
            var isAllGranted = true
            for (grantResult in grantResults) {
                //判断是否所有的权限都已经授予了
                if (grantResult != 0) {
                    isAllGranted = false
                    break
                }
            }
            if (!isAllGranted) {
                showPermissionDialog()
            }
        }
    }

    /**
     * 权限提示框
     */
    private fun showPermissionDialog() {
        // A new builder is made on each call, but only the first one is turned into a dialog;
        // later calls reuse that dialog and show it only when it is not already showing, so
        // dialogs never stack.
        val builder = AlertDialog.Builder(this)
        builder.setMessage(getString(R.string.app_name) + resources.getString(R.string.alivc_little_dialog_permission_tips))

        builder.setPositiveButton("去设置") { _, _ ->
            val intent = Intent()
            // Opens this app's details page in system settings as a separate task that stays out
            // of history and the recents list.
            intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            intent.addCategory(Intent.CATEGORY_DEFAULT)
            intent.data = Uri.parse("package:$packageName")
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
            startActivity(intent)
        }

        builder.setCancelable(false)
        builder.setNegativeButton("暂时不设置") { _, _ ->
        }
        if (openAppDetDialog == null) {
            openAppDetDialog = builder.create()
        }
        if (openAppDetDialog != null && !openAppDetDialog!!.isShowing) {
            openAppDetDialog?.show()
        }
    }

    @Subscriber(tag = "LOGIN_SUCCESS")
    fun loginOK(any: String) {
        videoPlayView?.updateGoodsInfo()
    }

    /**
     * Does nothing unless a comment_info extra was passed; a missing reply list is passed to the
     * view as an empty one.
     */
    private fun isFromComment() {
        // Opened from a comment notice: the player shows that comment with its replies.
        comment_info?.let { videoPlayView.openComment(it, reply_info ?: ArrayList()) }
    }

}
