/*
 * Shows a bottom-anchored, full-width dialog where the user types text and posts it as either a
 * new comment on topic_id or a reply to comment_id/reply_id, chosen by isComment. Pressing the
 * keyboard's send action trims and checks the text, hides the keyboard, then calls addComment or
 * addReply. Each of those builds request Params and hands HttpResults the handler plus a message
 * code. The handler then reads the parsed VideoCommentOKData, passes the new item to mListener and
 * closes the dialog. contentText is the shared state: the editor listener must set it before
 * either request builder reads it.
 */
package com.evrotec.lovebuildingmaterials.activity.littlevideo.dailog

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import com.aliyun.svideo.common.utils.ToastUtils
import com.evrotec.lovebuildingmaterials.R
import com.evrotec.lovebuildingmaterials.activity.littlevideo.ContanceVideo
import com.evrotec.lovebuildingmaterials.data.littlevideo.VideoCommentBean
import com.evrotec.lovebuildingmaterials.data.littlevideo.VideoCommentOKData
import com.evrotec.lovebuildingmaterials.http.Config
import com.evrotec.lovebuildingmaterials.http.HttpResults
import com.evrotec.lovebuildingmaterials.http.Params
import com.evrotec.lovebuildingmaterials.utils.KeyBoardUtils

import kotlinx.android.synthetic.main.video_reply_daolog.*

// The defaults give the no-argument constructor that the system recreates a fragment with.
class VideoReplyDialog(
    var isComment: Boolean = true,
    var topic_id: String = "",
    var comment_id: String = "",
    var reply_id: String = "",
    var nickname: String = "",
    var mListener: ReplySuccessListener? = null
) : DialogFragment() {

    // Trimmed text captured at send time; addComment and addReply send this rather than reading
    // the field again.
    private var contentText = ""

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Clears the window's default background so only the inflated layout's own drawing is
        // visible.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return inflater.inflate(R.layout.video_reply_daolog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        isCancelable = true
        // A comment gets a fixed hint, while a reply puts the target's nickname in the hint.
        if (isComment) {
            et_reply.hint = "发表评论"
        } else {
            et_reply.hint = "回复：" + nickname
        }

        et_reply.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(textView: TextView?, actionId: Int, keyEvent: KeyEvent?): Boolean {
                // Only the send action is handled; returning false for any other action leaves it
                // to the default editor behaviour.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    // Trimming makes whitespace-only input count as empty, e.g. "   " becomes ""
                    // and is rejected below.
                    contentText = et_reply.text?.trim().toString()
                    if (contentText.isEmpty()) {
                        ToastUtils.showInCenter(context, "内容不能为空哦")
                        // Consuming the action without sending keeps the dialog and keyboard open
                        // so the user can keep typing.
                        return true
                    }
                    KeyBoardUtils.hideKeyBoard(et_reply, context)
                    if (isComment) {
                        addComment(true)
                    } else {
                        addReply(true)
                    }
                    return true
                }
                return false
            }
        })
    }

    interface ReplySuccessListener {
        fun replySuccess(bean: VideoCommentBean)
    }

    // Handler() binds to the looper of the thread that constructs the dialog. Responses arrive
    // here keyed by the message code given to getData.
    private var handler = @SuppressLint("HandlerLeak")
    object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                // result of createComment
                ContanceVideo.VIDEO_ADD_COMMENT -> {
                    // The cast relies on the response object being the VideoCommentOKData passed
                    // as the parse target in addComment.
                    val commentBean = msg.obj as VideoCommentOKData
                    if (commentBean.isSuccess) {
                        if (commentBean.data != null) {
                            if (commentBean.data.commentInfo != null) {
                                // Marks the bean as a top-level comment (1), versus 2 for replies
                                // below. The single replySuccess callback receives both kinds, so
                                // item_type is what tells them apart.
                                commentBean.data.commentInfo.item_type = 1
                                mListener?.replySuccess(commentBean.data.commentInfo)
                            }
                        }
                        // Success closes the dialog even when the response carries no commentInfo;
                        // in that case the listener is simply not called.
                        dismiss()
                    } else {
                        // On failure the dialog stays open with the typed text intact, so sending
                        // again retries.
                        ToastUtils.showInCenter(activity, commentBean.msg)
                    }
                }
                // result of createCommentReply
                ContanceVideo.VIDEO_ADD_REPLY -> {
                    val commentBean = msg.obj as VideoCommentOKData
                    if (commentBean.isSuccess) {
                        if (commentBean.data != null) {
                            if (commentBean.data.commentReplyInfo != null) {
                                commentBean.data.commentReplyInfo.item_type = 2
                                mListener?.replySuccess(commentBean.data.commentReplyInfo)
                            }
                        }
                        dismiss()
                    } else {
                        ToastUtils.showInCenter(activity, commentBean.msg)
                    }
                }
            }
        }
    }

    // Posts contentText to topic_id. The flag is passed through as HttpResults' third argument
    // next to the loading message; the only caller passes true.
    private fun addComment(boolean: Boolean) {
        val params = Params()
        params.put("topic_id", topic_id)
        params.put("content", contentText)
        val httpResults = HttpResults(
            activity,
            handler,
            boolean, "加载中..."
        )
        val videoCommentData = VideoCommentOKData()
        httpResults.getData(
            Config.getVideoUrlPost("user", "createComment"),
            2,
            videoCommentData, params, ContanceVideo.VIDEO_ADD_COMMENT
        )
    }

    // A reply sends comment_id, reply_id and the text. reply_id keeps its "" default when the
    // caller sets none.
    private fun addReply(boolean: Boolean) {
        val params = Params()
        params.put("comment_id", comment_id)
        params.put("reply_id", reply_id)
        params.put("content", contentText)
        val httpResults = HttpResults(
            activity,
            handler,
            boolean, "加载中..."
        )
        val videoCommentData = VideoCommentOKData()
        httpResults.getData(
            Config.getVideoUrlPost("user", "createCommentReply"),
            2,
            videoCommentData, params, ContanceVideo.VIDEO_ADD_REPLY
        )
    }

    // Window position and size are applied here rather than in onCreateView, and are reapplied on
    // every resume.
    override fun onResume() {
        super.onResume()
        //设置dialog 的具体位置，在底部
        dialog?.window?.setGravity(Gravity.BOTTOM)
        val lp = dialog?.window?.attributes
        //屏幕大小参数
        val dm = context!!.resources.displayMetrics
        // Multiplying by 1.0 keeps the full screen width, e.g. 1080 px stays 1080 px.
        lp?.let {
            it.width = (dm.widthPixels * 1.0).toInt()  //屏幕宽度
        }
        // Assigning the attributes back to the window is what makes the gravity and width changes
        // take effect.
        dialog?.window?.attributes = lp
        // The keyboard is raised on each resume so the user can start typing at once; the null
        // check skips it when the view is gone.
        if (et_reply != null) {
            KeyBoardUtils.showKeyBoard(et_reply, context)
        }
    }
}
