/*
 * Edits one field of a video user's profile (the phone number, the nickname or the profile text),
 * chosen by the "type" intent extra. initView shows the matching input section. onClick checks the
 * input and sends a POST through HttpResults. Each reply comes back to the handler as a Message
 * tagged with a ContanceVideo code. For the phone, the countdown task is built when a code is
 * requested but is only scheduled once the send-code request succeeds. A successful save writes
 * the new value into the passed-in userinfo, posts it on EventBus and closes the screen.
 */
package com.evrotec.lovebuildingmaterials.activity.littlevideo

import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.View
import com.evrotec.lovebuildingmaterials.R
import com.evrotec.lovebuildingmaterials.base.BaseActivity
import com.evrotec.lovebuildingmaterials.data.BaseData
import com.evrotec.lovebuildingmaterials.data.littlevideo.VideoUserBean
import com.evrotec.lovebuildingmaterials.http.Config
import com.evrotec.lovebuildingmaterials.http.HttpResults
import com.evrotec.lovebuildingmaterials.http.Params
import com.evrotec.lovebuildingmaterials.utils.ToastUtils
import java.util.Timer
import java.util.TimerTask
import kotlinx.android.synthetic.main.activity_user_edit.*
import org.simple.eventbus.EventBus

class VideoUserEditInfoDetailActivity : BaseActivity(), View.OnClickListener {

    /**
     * Seconds left in the code countdown. It drops by one each tick and goes back to 60 when it
     * reaches zero, so the next request starts again from 60.
     */
    private var time = 60
    /**
     * The field being edited. A value matching none of the three branches makes no section visible
     * here, and tapping tv_right then sends no request.
     */
    private var type = ""
    /**
     * Profile given by the caller. It prefills the edit boxes and is updated after a successful
     * save. When it is null, prefill falls back to empty text and the update is skipped, but the
     * EventBus post still happens.
     */
    private var userinfo: VideoUserBean? = null
    private var timer: Timer? = null
    private var timerTask: TimerTask? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_edit)
        initView()
    }

    private fun initView() {
        iv_left.setOnClickListener(this)
        userinfo = intent.getParcelableExtra("userinfo")
        type = intent.getStringExtra("type") ?: ""
        when (type) {
            "phone" -> {
                rlt_phone.visibility = View.VISIBLE
                tv_title.text = "修改手机号"
                tv_tips.text = "该手机号仅作为视频联系使用，不会变更登录账号"
            }
            "nickname" -> {
                rlt_nickname.visibility = View.VISIBLE
                tv_title.text = "修改昵称"
                tv_tips.text = "昵称中不可有特殊符号，表情等"
                et_nickname.setText(userinfo?.nick_name ?: "")
                // Moves the cursor to the end of the prefilled text.
                et_nickname.setSelection(et_nickname.text.length)
            }
            "profile" -> {
                rlt_desc.visibility = View.VISIBLE
                tv_title.text = "修改简介"
                tv_tips.visibility = View.INVISIBLE
                et_desc.setText(userinfo?.profile ?: "")
                et_desc.setSelection(et_desc.text.length)
            }
        }
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.iv_left -> {
                finish()
            }
            R.id.iv_clean -> {
                et_nickname.setText("")
            }
            R.id.tv_get_code -> {
                // Only the length is checked: the trimmed text must be exactly 11 characters, and
                // it is not checked for digits here.
                if (et_phone.text.trim().length != 11) {
                    ToastUtils.getInstance().showCenterToast("请输入11位手机号")
                    return
                }
                startTimer()
            }
            R.id.tv_right -> {
                when (type) {
                    "phone" -> {
                        // No local check of the code or the number is made, so the server reply
                        // decides.
                        updatePhone(true)
                    }
                    "nickname" -> {
                        val nickname = et_nickname.text.trim()
                        if (nickname.isEmpty()) {
                            ToastUtils.getInstance().showCenterToast("昵称不能为空哦")
                            return
                        }
                        updateNickname(true)
                    }
                    "profile" -> {
                        val desc = et_desc.text.trim()
                        if (desc.isEmpty()) {
                            ToastUtils.getInstance().showCenterToast("简介不能为空哦")
                            return
                        }
                        updateDesc(true)
                    }
                }
            }
        }
    }

    /**
     * Cancels any earlier timer, creates a new one and sends the code request. The task built here
     * is not scheduled yet: the handler schedules it with no delay and a 1000 ms period when
     * VIDEO_GET_PHONE_CODE succeeds. Example: the first tick turns 60 into 59, shows "59s" and
     * disables the button. After 60 ticks time is 0, so both are cancelled, the button is enabled
     * again and time is reset to 60.
     */
    private fun startTimer() {
        timer?.cancel()
        timer = Timer()
        getCode(true)
        timerTask = object : TimerTask() {
            override fun run() {
                // The decrement runs on the timer thread, while the value is read and reset on the
                // UI thread inside runOnUiThread.
                time--
                runOnUiThread {
                    tv_get_code.text = "${time}s"
                    tv_get_code.isEnabled = false
                    if (time <= 0) {
                        timerTask?.cancel()
                        timer?.cancel()
                        tv_get_code.isEnabled = true
                        time = 60
                        tv_get_code.text = "重新获取"
                    }
                }
            }
        }
    }

    //修改昵称
    private fun updateNickname(isShowDialog: Boolean) {
        val params = Params()
        params.put("act", "nickname")
        // Nickname and profile edits both go to user/editUser, with act naming the field and word
        // holding the trimmed text. Both reply under VIDEO_UPDATE_SAVE_INFO, so the handler tells
        // them apart by type.
        params.put("word", et_nickname.text.trim().toString())
        val url = Config.getVideoUrlPost("user", "editUser")
        HttpResults(this, handler, isShowDialog, "加载数据中...").getData(url, HttpResults.HTTPPOST, BaseData(), params, ContanceVideo.VIDEO_UPDATE_SAVE_INFO)
    }

    //修改简介
    private fun updateDesc(isShowDialog: Boolean) {
        val params = Params()
        params.put("act", "profile")
        params.put("word", et_desc.text.trim().toString())
        val url = Config.getVideoUrlPost("user", "editUser")
        HttpResults(this, handler, isShowDialog, "加载数据中...").getData(url, HttpResults.HTTPPOST, BaseData(), params, ContanceVideo.VIDEO_UPDATE_SAVE_INFO)
    }

    //获取验证码
    private fun getCode(isShowDialog: Boolean) {
        val params = Params()
        params.put("act", "modify_phone")
        params.put("phone", et_phone.text.trim().toString())
        val url = Config.getVideoUrlPost("user", "sendCode")
        HttpResults(this, handler, isShowDialog, "加载数据中...").getData(url, HttpResults.HTTPPOST, BaseData(), params, ContanceVideo.VIDEO_GET_PHONE_CODE)
    }

    //修改手机号
    private fun updatePhone(isShowDialog: Boolean) {
        val params = Params()
        params.put("act", "modify_phone")
        params.put("code", et_code.text.trim().toString())
        // The number is read again at save time, so a number changed after the code was requested
        // is sent in its changed form.
        params.put("phone", et_phone.text.trim().toString())
        val url = Config.getVideoUrlPost("user", "savePhone")
        HttpResults(this, handler, isShowDialog, "加载数据中...").getData(url, HttpResults.HTTPPOST, BaseData(), params, ContanceVideo.VIDEO_UPDATE_SAVE_INFO)
    }

    override fun onDestroy() {
        // The timer is cancelled only when a task exists, which is the case once startTimer has
        // run.
        if (timerTask != null) {
            timerTask?.cancel()
            timerTask = null
            timer?.cancel()
            timer = null
        }
        handler?.let {
            // Drops queued messages so none of them reach handleMessage after the activity is
            // destroyed.
            it.removeCallbacksAndMessages(null)
            handler = null
        }
        super.onDestroy()
    }

    /**
     * Receives HttpResults replies. For both codes, msg.obj is cast to BaseData.
     */
    private var handler: Handler? = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                //获取验证码
                ContanceVideo.VIDEO_GET_PHONE_CODE -> {
                    val data = msg.obj as BaseData
                    if (data.isSuccess) {
                        // Starts the countdown prepared in startTimer. The server message is shown
                        // as a toast whether the request succeeded or not.
                        timer?.schedule(timerTask, 0, 1000)
                    }
                    ToastUtils.getInstance().showCenterToast(data.msg)
                }
                //修改简介昵称 手机号成功
                ContanceVideo.VIDEO_UPDATE_SAVE_INFO -> {
                    val data = msg.obj as BaseData
                    if (data.isSuccess) {
                        // type is only set in initView, so the field copied here matches the
                        // request that was sent.
                        when (type) {
                            "phone" -> {
                                userinfo?.let {
                                    it.mobile_phone = et_phone.text.trim().toString()
                                }
                            }
                            "nickname" -> {
                                userinfo?.let {
                                    it.nick_name = et_nickname.text.trim().toString()
                                }
                            }
                            "profile" -> {
                                userinfo?.let {
                                    it.profile = et_desc.text.trim().toString()
                                }
                            }
                        }
                        // Subscribers to this tag receive the updated bean, which is null when the
                        // caller passed no userinfo.
                        EventBus.getDefault().post(userinfo, "video_user_edite_ok")
                        finish()
                    } else {
                        ToastUtils.getInstance().showCenterToast(data.msg)
                    }
                }
            }
        }
    }
}
