/*
 * Shows a video user's profile page: it loads the user's details, fills in the header and two
 * video tabs, and lets the viewer follow, unfollow or call that user. onCreate must run initView
 * before getUserData, because the request endpoint depends on isMyself and uses userId. Each
 * network call passes the shared handler and a result code from ContanceVideo. The matching
 * handler branch casts the reply, stores it in userinfo and redraws the page. The follow buttons
 * and the call button check login first and send new requests whose replies come back through the
 * same handler.
 */
package com.evrotec.lovebuildingmaterials.activity.littlevideo

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.View

import com.evrotec.lovebuildingmaterials.R
import com.evrotec.lovebuildingmaterials.activity.LoginActivity
import com.evrotec.lovebuildingmaterials.base.BaseActivity
import com.evrotec.lovebuildingmaterials.base.LazyloadFragment
import com.evrotec.lovebuildingmaterials.data.BaseData
import com.evrotec.lovebuildingmaterials.data.littlevideo.VideoFollowData
import com.evrotec.lovebuildingmaterials.data.littlevideo.VideoPhoneData
import com.evrotec.lovebuildingmaterials.data.littlevideo.VideoUserBean
import com.evrotec.lovebuildingmaterials.data.littlevideo.VideoUserData
import com.evrotec.lovebuildingmaterials.http.Config
import com.evrotec.lovebuildingmaterials.http.HttpResults
import com.evrotec.lovebuildingmaterials.http.Params
import com.evrotec.lovebuildingmaterials.utils.BaseUtil
import com.evrotec.lovebuildingmaterials.utils.ImageLoaderUtil
import com.evrotec.lovebuildingmaterials.utils.ToastUtils
import com.evrotec.lovebuildingmaterials.view.CommDialog
import com.evrotec.lovebuildingmaterials.view.VPFragmentAdapter

import kotlinx.android.synthetic.main.activity_video_usercenter.*

class VideoUserCenterActivity : BaseActivity(), View.OnClickListener {
    // Null until the user-data reply succeeds; the follow handlers and showUserData read it, and
    // showUserData does nothing while it is null.
    private var userinfo: VideoUserBean? = null
    // True only when a logged-in user's id equals the opened userId; with nobody logged in, null
    // never equals a string, so this stays false.
    private var isMyself: Boolean = false
    private var commDialog: CommDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_usercenter)
        initView()
        getUserData(true)
    }

    // Filled in showUserData in the same order as titleList, so tab 0 is the user's topics and tab
    // 1 is their favourites.
    private val fragmentList = arrayListOf<LazyloadFragment>()
    private val titleList = arrayListOf("   作品   ", "   喜欢   ")
    private lateinit var adapter: VPFragmentAdapter

    // Falls back to an empty string when the launching intent has no "user_id" extra, and that
    // empty id is then sent in every request.
    private var userId: String = ""

    private fun initView() {
        iv_left.setOnClickListener(this)
        userId = intent.getStringExtra("user_id") ?: ""
        val userInfo = BaseUtil.getUserInfo()
        isMyself = userInfo?.user_id == userId
    }

    // Runs only from the user-data reply, so the pager and tabs are built after the profile
    // exists; calling it again appends two more fragments to fragmentList.
    private fun showUserData() {
        if (userinfo == null)return
        fragmentList.add(
            VideoMeTabFragment.newInstance(
                "userTopic",
                userId
            )
        )
        fragmentList.add(
            VideoMeTabFragment.newInstance(
                "userFav",
                userId
            )
        )
        adapter =
            VPFragmentAdapter(
                supportFragmentManager,
                fragmentList,
                titleList
            )
        viewpager.adapter = adapter
        // Equals the tab count (2), so both tab fragments stay alive while the user swipes between
        // them.
        viewpager.offscreenPageLimit = fragmentList.size
        viewpager.currentItem = 0
        tab_title.setupWithViewPager(viewpager)
        tv_title.text = userinfo?.nick_name ?: ""
        ImageLoaderUtil.showCircleImg(this,userinfo?.avatar,iv_user_icon)
        tv_user_name.text = userinfo?.nick_name ?: ""
        tv_intro.text = userinfo?.profile ?: ""
        tv_follow.text = "关注 ${userinfo?.follow_num}"
        tv_fans.text = "粉丝 ${userinfo?.fans_num}"
        tv_zan.text = "获赞 ${userinfo?.fav_num}"
        // INVISIBLE rather than GONE keeps the badge's layout space, so the header does not shift
        // for non-VIP users.
        iv_user_vip.visibility = if (userinfo?.is_vip== 1)View.VISIBLE else View.INVISIBLE

        // Your own profile hides the follow, mutual-follow and call controls; another user's
        // profile hides the edit button and lets relation_status and show_contact decide the rest.
        if (isMyself) {
            tv_editor_info.visibility = View.INVISIBLE
            tv_unfollow.visibility = View.GONE
            tv_all_follow.visibility = View.GONE
            tv_call.visibility = View.GONE
            tv_share_time.visibility = View.INVISIBLE
            line.visibility = View.INVISIBLE
        } else {
            tv_share_time.visibility = View.INVISIBLE
            line.visibility = View.INVISIBLE
            tv_editor_info.visibility = View.GONE
            showFollowStatus()
            tv_call.visibility = if (userinfo?.show_contact == 1)View.VISIBLE else View.GONE
        }
    }

    // Codes 0 to 2 reuse tv_unfollow with a different label, while 3 swaps it for tv_all_follow; a
    // null or unlisted status leaves both views as they were.
    private fun showFollowStatus() {
        when(userinfo?.relation_status){
            //未关注
            0->{
                tv_unfollow.visibility  =View.VISIBLE
                tv_unfollow.text = "关注"
                tv_all_follow.visibility  =View.GONE
            }
            //已关注
            1->{
                tv_unfollow.visibility  =View.VISIBLE
                tv_unfollow.text = "已关注"
                tv_all_follow.visibility  =View.GONE
            }
            //对方关注自己
            2->{
                tv_unfollow.visibility  =View.VISIBLE
                tv_unfollow.text = "回关"
                tv_all_follow.visibility  =View.GONE
            }
            //互相关注
            3->{
                tv_unfollow.visibility  =View.GONE
                tv_all_follow.visibility  =View.VISIBLE
                tv_all_follow.text = "互相关注"
            }
        }
    }


    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_left -> {
                finish()
            }
            // Both follow views share one action: status 0 (not followed) or 2 (they follow you)
            // sends a follow, and 1 or 3 sends an unfollow; a null status does nothing.
            R.id.tv_unfollow,R.id.tv_all_follow -> {
                if (!BaseUtil.isLogin()) {
                    startActivity(Intent(this, LoginActivity::class.java))
                    return
                }
                when(userinfo?.relation_status){
                    0,2->{
                        addFollow(true)
                    }
                    1,3->{
                        cancleFollow(true)
                    }
                }

            }
            R.id.tv_call -> {
                if (!BaseUtil.isLogin()) {
                    startActivity(Intent(this, LoginActivity::class.java))
                    return
                }
                getPhoneNum(true)
            }
            // The follow and fans entries open the same list screen with the same extras, and only
            // tabPos (0 or 1) picks the starting tab.
            R.id.tv_follow -> {
                startActivity(
                    Intent(
                        this,
                        VideoFollowListActivity::class.java
                    )
                        .putExtra("userid", userId)
                        .putExtra("followNum", userinfo?.follow_num)
                        .putExtra("fansNum", userinfo?.fans_num)
                        .putExtra("username", userinfo?.nick_name)
                        .putExtra("tabPos", 0)
                )
            }
            R.id.tv_fans -> {
                startActivity(
                    Intent(
                        this,
                        VideoFollowListActivity::class.java
                    )
                        .putExtra("userid", userId)
                        .putExtra("followNum", userinfo?.follow_num)
                        .putExtra("fansNum", userinfo?.fans_num)
                        .putExtra("username", userinfo?.nick_name)
                        .putExtra("tabPos", 1)
                )
            }
        }
    }

    // Created with no Looper argument while the activity is built, so it binds to that thread's
    // looper, which is the main thread here, and the view updates below run there. Each branch
    // casts msg.obj to the data class that the matching request passed in.
    private var handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                ContanceVideo.VIDEO_GET_USER_DATA -> {
                    val data = msg.obj as VideoUserData
                    if (data.isSuccess) {
                        userinfo = data.data?.user_info
                        showUserData()
                    } else
                        ToastUtils.getInstance().showToast(data.msg)
                }
                // Follow and unfollow replies both arrive here; the returned status replaces
                // relation_status so the button label follows the server's view of the
                // relationship.
                ContanceVideo.VIDEO_ADD_USER_FOLLOW -> {
                    val data = msg.obj as VideoFollowData
                    if (data.isSuccess) {
                        userinfo?.relation_status = data.data?.status!!
                        showFollowStatus()
                    } else
                        ToastUtils.getInstance().showToast(data.msg)
                }
                ContanceVideo.VIDEO_GET_PHONE -> {
                    val data = msg.obj as VideoPhoneData
                    if (data.isSuccess) {
                        // A missing phone number becomes an empty string, which showCallDialog
                        // rejects with a toast instead of opening the dialog.
                        val phone = data.data?.mobile_phone ?: ""
                        showCallDialog(phone)
                    } else
                        ToastUtils.getInstance().showToast(data.msg)
                }
            }
        }
    }

    private fun showCallDialog(phone: String) {
        if (phone.isEmpty()) {
            ToastUtils.getInstance().showCenterToast("电话号码为空哦")
            return
        }
        // Kept in a field so the button listener inside can dismiss the same dialog after either
        // choice.
        commDialog = CommDialog(
            "",
            "确认联系该商家吗？",
            "等一下",
            "立即拨打",
            object : CommDialog.CommDialogListener {
                override fun onBtnClick(v: View) {
                    when (v.id) {
                        R.id.tv_ok -> {
                            // Dials the number only after the user confirms in the dialog.
                            BaseUtil.callPhone(this@VideoUserCenterActivity, phone)
                            commDialog?.dismiss()
                        }
                        R.id.tv_cancle -> {
                            commDialog?.dismiss()
                        }
                    }
                }
            }
        )
        commDialog?.show(supportFragmentManager, "")
    }

    private fun getUserData(isShowDialog: Boolean) {
        val params = Params()
        params.put("user_id", userId)
        // Your own profile is loaded from "userInfo" and another user's from "othersList"; both
        // send the same user_id parameter.
        val url = if (isMyself) {
            Config.getVideoUrlPost("user", "userInfo")
        }else{
            Config.getVideoUrlPost("user", "othersList")
        }
        HttpResults(this, handler, isShowDialog, "加载数据中...")
            .getData(
                url,
                HttpResults.HTTPPOST,
                VideoUserData() as BaseData,
                params,
                ContanceVideo.VIDEO_GET_USER_DATA
            )
    }

    // Shares the VIDEO_ADD_USER_FOLLOW result code with cancleFollow, so both replies update the
    // follow state in one handler branch.
    private fun addFollow(isShowDialog: Boolean) {
        val params = Params()
        params.put("user_id", userId)
        val url = Config.getVideoUrlPost("user", "createFollow")
        HttpResults(this, handler, isShowDialog, "加载数据中...")
            .getData(
                url,
                HttpResults.HTTPPOST,
                VideoFollowData() as BaseData,
                params,
                ContanceVideo.VIDEO_ADD_USER_FOLLOW
            )
    }

    // Sends the same parameters as addFollow, but to the "destroyFollow" endpoint.
    private fun cancleFollow(isShowDialog: Boolean) {
        val params = Params()
        params.put("user_id", userId)
        val url = Config.getVideoUrlPost("user", "destroyFollow")
        HttpResults(this, handler, isShowDialog, "加载数据中...")
            .getData(
                url,
                HttpResults.HTTPPOST,
                VideoFollowData() as BaseData,
                params,
                ContanceVideo.VIDEO_ADD_USER_FOLLOW
            )
    }

    // The reply goes to the VIDEO_GET_PHONE branch, which opens the call confirmation only if the
    // request succeeds.
    private fun getPhoneNum(isShowDialog: Boolean) {
        val params = Params()
        params.put("user_id", userId)
        val url = Config.getVideoUrlPost("user", "getUserMobilePhone")
        HttpResults(this, handler, isShowDialog, "加载数据中...")
            .getData(
                url,
                HttpResults.HTTPPOST,
                VideoPhoneData() as BaseData,
                params,
                ContanceVideo.VIDEO_GET_PHONE
            )
    }
}
