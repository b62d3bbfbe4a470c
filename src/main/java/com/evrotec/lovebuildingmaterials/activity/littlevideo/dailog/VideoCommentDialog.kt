/*
 * Shows a bottom sheet with a topic's comments, their replies, like toggles and a way to write new
 * ones. The adapter shares dataList, a flat list in which item_type 1 is a comment, 2 is a reply
 * and 3 is a row that loads more replies for the comment above it. Each request goes through
 * HttpResults, and its answer comes back to handler under a message code; handler reshapes
 * dataList through formatList and then notifies the adapter. Click listeners store positions in
 * tempZanyPos, tempReplyPos and replyPos before a request or a dialog opens, and the matching
 * response or callback reads them back later.
 */
package com.evrotec.lovebuildingmaterials.activity.littlevideo.dailog

import android.app.Dialog
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.aliyun.svideo.common.utils.ToastUtils
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.evrotec.lovebuildingmaterials.R
import com.evrotec.lovebuildingmaterials.activity.littlevideo.ContanceVideo
import com.evrotec.lovebuildingmaterials.adapter.VideoCommentAdapter
import com.evrotec.lovebuildingmaterials.data.BaseData
import com.evrotec.lovebuildingmaterials.data.littlevideo.VideoCommentBean
import com.evrotec.lovebuildingmaterials.data.littlevideo.VideoCommentData
import com.evrotec.lovebuildingmaterials.http.Config
import com.evrotec.lovebuildingmaterials.http.HttpResults
import com.evrotec.lovebuildingmaterials.http.Params
import com.evrotec.lovebuildingmaterials.utils.LogUtils
import com.evrotec.lovebuildingmaterials.utils.SharedPreferencesUtil
import com.evrotec.lovebuildingmaterials.utils.UIUtils
import kotlinx.android.synthetic.main.video_comment_daolog.view.*
import kotlinx.android.synthetic.main.view_nodata.view.*

class VideoCommentDialog : BottomSheetDialogFragment {
    // Bound to the list in onViewCreated. It renders dataList directly, so every change to that
    // list is followed by a notify call.
    private lateinit var mAdapter: VideoCommentAdapter

    private var topic_id = ""
    private var reply_info = ArrayList<VideoCommentBean>()
    // The one list the adapter shows. The positions kept in tempZanyPos, tempReplyPos and replyPos
    // are indexes into it.
    private val dataList = ArrayList<VideoCommentBean>()
    // Starts at 1. The load-more listener raises it before each next-page request; page 1 replaces
    // the list and later pages append to it.
    private var currPage = 1 //当期页面
    private lateinit var replyDialog: VideoReplyDialog
    private var tempZanyPos = -1 //当前点赞位置
    private var tempReplyPos = 0 //当前回复位置
    private var replyPos = -1 //回复位置
    private var commentIDs = "" //点赞过的评论IDs
    // Set to -1 in single-comment mode, so showTotalNum and the reply callbacks leave the header
    // text alone.
    private var totalNum = 0 //评论总数

    constructor(topic_id: String) {
        this.topic_id = topic_id
    }
    // Single-comment mode shows one given comment and the given replies instead of fetching the
    // topic's list.
    constructor(comment_info: VideoCommentBean,reply_info :ArrayList<VideoCommentBean>) {
        this.topic_id = comment_info.topic_id
        this.comment_info = comment_info
        this.reply_info = reply_info
    }

    // Used when the framework creates the fragment itself. Values from the other constructors live
    // only in fields and are not put into fragment arguments.
    constructor() : super() {}

    // A non-null value selects single-comment mode in onViewCreated.
    private var comment_info: VideoCommentBean? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return BottomSheetDialog(context!!, R.style.TransparentBottomSheetStyle)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.video_comment_daolog, container, false)
        // Both the dialog window and the host activity's window get ADJUST_NOTHING, so opening the
        // keyboard does not resize or push the sheet.
        if (dialog != null) {
            val window = dialog!!.window
            window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
        }
        if (activity != null) {
            val window = activity!!.window
            window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
        }
        // The height is 70% of the screen, computed with integer math: a 1920-pixel screen gives
        // 1920 / 10 * 7 = 1344.
        view.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, UIUtils.getScreenHeight(activity) / 10 * 7
        )
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        isCancelable = true
        // Loaded before any data arrives, so the hasZan check in showMsgComment and formatList
        // sees the likes saved earlier.
        commentIDs = SharedPreferencesUtil.getData(activity, "SP_VIDEO_COMMENT_IDS", "").toString()
        requireView().iv_close.setOnClickListener { dismiss() }
        requireView().tv_comment.setOnClickListener {
            // A value of -1 makes showReply open a new top-level comment instead of a reply.
            replyPos = -1
            showReply(true) }

        mAdapter = VideoCommentAdapter(context, dataList)
        requireView().recycleview.layoutManager = LinearLayoutManager(context)
        mAdapter.bindToRecyclerView(requireView().recycleview)
        // Tapping a row opens a reply aimed at that row's comment or reply.
        mAdapter.setOnItemClickListener { adapter, view, position ->
            replyPos = position
            showReply(false)
        }
        mAdapter.setOnItemChildClickListener { adapter, view, position ->
            val bean = dataList[position]
            when (view.id) {
                R.id.btn_zan -> {
                    tempZanyPos = position
                    doZan(bean,false)
                }
                R.id.tv_showmore -> {
                    tempReplyPos = position
                    // A row whose replyPage is negative has already loaded its last page, so the
                    // tap does nothing; at position 0 this check is skipped.
                    if(position > 0){
                        val preBean = dataList[position]
                        if(preBean.replyPage < 0) return@setOnItemChildClickListener
                    }
                    getReplyList(bean,false)
                }
            }
        }
        // The page number is raised before the request, so after a failed load currPage stays at
        // the page that failed.
        mAdapter.setOnLoadMoreListener({
            currPage++
            getCommList(false)
        }, requireView().recycleview)
        mAdapter.disableLoadMoreIfNotFullPage()


        if(comment_info == null) {
            getCommList(false)
        }else {
            // Shows the given comment and its replies under a fixed header and sends no list
            // request.
            totalNum = -1
            requireView().tv_total_num.text ="评论"
            showMsgComment(true, arrayListOf(comment_info!!))
            if (reply_info != null) {
                showMsgComment(false, reply_info)
            }
            mAdapter.notifyDataSetChanged()
        }
    }

    // Fills dataList for single-comment mode. Comments get repey_num 0 and item type 1, and
    // replies get type 2. Unlike formatList, no type 3 row is added and totalNum is not touched.
    private fun showMsgComment(isComment:Boolean,newList:ArrayList<VideoCommentBean>){
        if (newList.isEmpty()) return
        if (isComment) { // 评论数据
            for (bean in newList) {
                dataList.add(bean.apply {
                    repey_num = 0
                    item_type = 1
                    // commentIDs holds every liked id followed by a comma, for example "5,17,". A
                    // comment counts as liked when its id, bounded by commas, appears in that string.
                    hasZan = ("," + commentIDs).contains("," + comment_id + ",")//是否已点赞
                })
            }
        } else { // 回复数据
            for (bean in newList) {
                dataList.add(bean.apply {
                    item_type = 2
                })
            }

        }
    }

    // Adds one page of server data to dataList. Comments are appended in order, each is counted in
    // totalNum together with its replies, and a type 3 row follows any comment that has replies. A
    // page of replies is inserted just before the type 3 row at tempReplyPos, which pushes that
    // row down. A page shorter than 10 marks the row with replyPage -1 and then removes it.
    private fun formatList(isComment: Boolean, newList: ArrayList<VideoCommentBean>){
        if (newList.isEmpty()) return
        if (isComment) { // 评论数据
            for (bean in newList) {
                dataList.add(bean.apply {
                    item_type = 1
                    hasZan = ("," + commentIDs).contains("," + comment_id + ",")//是否已点赞
                })
                // totalNum counts comments plus their reply counts; for example, two comments with
                // 3 and 0 replies add 2 + 3 = 5.
                totalNum++
                if (bean.repey_num > 0) {
                    dataList.add(VideoCommentBean().apply {
                        item_type = 3
                        comment_id = bean.comment_id
                        topic_id = bean.topic_id
                        bean.replyPage = 1
                    })
                    totalNum += bean.repey_num
                }
            }
        } else { // 回复数据
            var nextPage = true
            // Trace with the type 3 row at index 3. A full page of 10 replies fills indexes 3..12,
            // the row moves to 13, tempReplyPos becomes 13 and the row's replyPage goes up by one.
            // A page of 4 replies fills 3..6, and the row, now at 7, is removed.
            if (newList.size < 10) {
                nextPage = false
                dataList[tempReplyPos].replyPage = -1
            } else {
                dataList[tempReplyPos].replyPage += 1
            }
            for ((index, bean) in newList.withIndex()) {
                dataList.add(tempReplyPos + index, bean.apply {
                    item_type = 2
                })
            }
            tempReplyPos += newList.size
            if (!nextPage) {
                dataList.removeAt(tempReplyPos)
                tempReplyPos = 0
            }
        }
    }

    /**
     * @param isComment 是否是评论
     */
    private fun showReply(isComment: Boolean) {
        // When replyPos is -1, the dialog posts a new comment with empty ids and an empty name,
        // and the result goes to the top of the list. Otherwise it replies to the row at replyPos
        // and is addressed to the commenter for type 1 rows or to the reply author for other rows.
        if(replyPos < 0){
            replyDialog =
                VideoReplyDialog(isComment, topic_id, "", "", "" ,object : VideoReplyDialog.ReplySuccessListener {
                    override fun replySuccess(bean: VideoCommentBean) {
                        requireView().recycleview.smoothScrollToPosition(0)
                        dataList.add(0, bean)
                        if (totalNum >= 0) {
                            totalNum += 1
                            showTotalNum()
                        }
                        mAdapter.notifyDataSetChanged()
                    }
                })
        }else{
            val bean = dataList[replyPos]
            replyDialog = VideoReplyDialog(isComment, topic_id,
                bean.comment_id, bean.reply_id,
                if(bean.item_type == 1){
                    bean.comment_nick_name
                }else{
                    bean.reply_user_nick_name
                },//回复给谁---用户昵称
                object: VideoReplyDialog.ReplySuccessListener{
                    override fun replySuccess(bean: VideoCommentBean) {
                        requireView().recycleview.smoothScrollToPosition(replyPos)//滚到到当前回复项
                        // Raises the reply count on the first row with the same comment_id, then
                        // places the new reply directly below the row that was tapped.
                        dataList.find { it.comment_id == bean.comment_id }?.apply {
                            this.repey_num += 1
                        }
                        dataList.add(replyPos+1,bean)
                        if(totalNum >= 0){
                            totalNum+=1
                            showTotalNum()
                        }
                        mAdapter.notifyDataSetChanged()
                    }
                })
        }
        // Each call builds a new dialog and replaces the one stored before.
        replyDialog.show(requireFragmentManager(),"replyDialog")
    }
    /**
     * 设置总数
     */
    private fun showTotalNum() {
        if (totalNum >= 0) {
            requireView().tv_total_num.text = "$totalNum 条评论"
        }
    }

    // Requests page currPage with 10 comments per page; the answer reaches handler as
    // VIDEO_COMMENT_LIST.
    private fun getCommList(isShowDialog : Boolean) {
        val parans = Params()
        parans.put("topic_id", topic_id)
        parans.put("page", currPage.toString())
        parans.put("page_size", "10")
        HttpResults(activity, handler, isShowDialog, "加载中...")
            .getData(Config.getVideoUrlPost("user", "commentList"), 2, VideoCommentData(), parans, ContanceVideo.VIDEO_COMMENT_LIST)
    }
    // Asks for the page stored in the tapped row's replyPage; formatList then advances that value
    // or sets it to -1.
    private fun getReplyList(bean: VideoCommentBean, isShowDialog : Boolean) {
        val parans = Params()
        parans.put("comment_id", bean.comment_id)
        parans.put("page", bean.replyPage.toString())
        parans.put("page_size", "10")
        HttpResults(activity, handler, isShowDialog, "加载中...")
            .getData(Config.getVideoUrlPost("user", "commentReplyList"), 2, VideoCommentData(), parans, ContanceVideo.VIDEO_REPLY_LIST)
    }

    /**
     * 点赞
     */
    private fun doZan(bean: VideoCommentBean, isShowDialog : Boolean) {
        val parans = Params()
        parans.put("comment_id", bean.comment_id)
        // Sends act "2" when the comment is already liked and "1" otherwise, so each tap toggles
        // the like.
        parans.put("act", if(bean.hasZan)"2" else "1")
        HttpResults(activity, handler, isShowDialog, "加载中...")
            .getData(Config.getVideoUrlPost("user", "operateCommentFav"), 2, VideoCommentData(), parans, ContanceVideo.VIDEO_COMMENT_ZAN)
    }
    // Receives the results of the three requests, keyed by msg.what, and applies them to dataList
    // and the adapter.
    private val handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                //评论列表
                ContanceVideo.VIDEO_COMMENT_LIST ->
                    run {
                        // Drops the result when the fragment no longer has a view, since the code
                        // below reads views and the adapter.
                        if (view == null) return@run
                        val data = msg.obj as VideoCommentData
                        if (data.isSuccess) {
                            if (currPage == 1) {
                                dataList.clear()
                                formatList(true, data.data!!.commentList)
                                // A page with fewer than 10 comments is taken as the last one and
                                // stops load-more.
                                if (data.data!!.commentList.size < 10) {
                                    mAdapter.loadMoreEnd()
                                }
                            } else {
                                formatList(true, data.data!!.commentList)
                                if (data.data!!.commentList.size < 10) {
                                    mAdapter.loadMoreEnd()
                                } else {
                                    mAdapter.loadMoreComplete()
                                }
                            }
                            mAdapter.notifyDataSetChanged()
                            showTotalNum()
                        } else {
                            ToastUtils.showInCenter(activity, data.msg)
                            // When a later page fails, load-more stops.
                            if (currPage > 1) {
                                mAdapter.loadMoreEnd()
                            }
                        }
                        // The placeholder shows only when no rows remain after the update.
                        if (dataList.isEmpty()) {
                            mAdapter.setEmptyView(getEmptyView(""))
                        }
                    }
                // 回复列表
                ContanceVideo.VIDEO_REPLY_LIST -> run {
                    val data = msg.obj as VideoCommentData
                    if (data.isSuccess) {
                        formatList(false, data.data!!.commentReplyList)
                        mAdapter.notifyDataSetChanged()
                    } else {
                        ToastUtils.showInCenter(activity, data.msg)
                    }
                }
                // 评论点赞
                ContanceVideo.VIDEO_COMMENT_ZAN -> run {
                    val data = msg.obj as BaseData
                    if (data.isSuccess) {
                        // Uses the position stored when the like button was tapped.
                        val bean = dataList[tempZanyPos]!!
                        if (bean.hasZan) {
                            // Removes the id together with its trailing comma: "5,17," becomes
                            // ",5,17,", then ",5," after the replace, then "5," after
                            // substring(1).
                            commentIDs = ("," + commentIDs).replace("," + bean.comment_id + ",", ",").substring(1)
                            LogUtils.d("zan", commentIDs)
                            SharedPreferencesUtil.saveData(context, "SP_VIDEO_COMMENT_IDS", commentIDs)
                            bean.hasZan = false
                            // The count is kept from going below 0.
                            bean.fav_num = Math.max(bean.fav_num-1,0)
                        } else {
                            // A new like appends "id," so the string keeps its comma-terminated
                            // form.
                            commentIDs = commentIDs +bean.comment_id+ ","
                            LogUtils.d("zan", commentIDs)
                            SharedPreferencesUtil.saveData(context, "SP_VIDEO_COMMENT_IDS", commentIDs)
                            bean.hasZan = true
                            bean.fav_num = bean.fav_num+1
                        }
                        mAdapter.notifyItemChanged(tempZanyPos)
                    } else {
                        ToastUtils.showInCenter(activity, data.msg)
                    }
                }
            }
        }
    }

    /**
     * 设置缺省页
     */
    protected fun getEmptyView(noText: String): View {
        // Inflates the no-data layout with a fixed icon and a fixed message.
        val view: View = layoutInflater.inflate(R.layout.view_nodata, null)
        val ivNoData: ImageView = view.iv_no_data
        val tvNoData: TextView = view.tv_no_data
        ivNoData.setImageResource(R.mipmap.icon_map_nodata)
        tvNoData.text = "还没有人评论哦"
        return view
    }
}
