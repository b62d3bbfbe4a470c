/*
 * Shows a paged list of comment and reply records from the user/commentReplyRecordList endpoint,
 * 20 per page, with pull-to-refresh and load-more. Each request goes through HttpResults, which
 * posts its result to the activity's handler; the handler tells results apart by Message.what and
 * updates commentList and the adapter. currPage is shared state: refresh sets it to 1, load-more
 * increments it before requesting, and a failed later page decrements it again. Tapping a row
 * fetches that record's detail and opens VideoPlayListActivity with the video, the comment and its
 * replies.
 */
package com.evrotec.lovebuildingmaterials.activity.littlevideo

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.evrotec.lovebuildingmaterials.R
import com.evrotec.lovebuildingmaterials.base.BaseActivity
import com.evrotec.lovebuildingmaterials.data.littlevideo.VideoMsgBean
import com.evrotec.lovebuildingmaterials.data.littlevideo.VideoMsgData
import com.evrotec.lovebuildingmaterials.data.littlevideo.VideoMsgDetailData
import com.evrotec.lovebuildingmaterials.defindview.AjcHeader
import com.evrotec.lovebuildingmaterials.http.Config
import com.evrotec.lovebuildingmaterials.http.HttpResults
import com.evrotec.lovebuildingmaterials.http.Params
import com.evrotec.lovebuildingmaterials.utils.ImageLoaderUtil
import com.evrotec.lovebuildingmaterials.utils.ToastUtils
import com.aliyun.svideo.common.utils.image.ImageLoaderImpl
import com.aliyun.svideo.common.utils.image.ImageLoaderOptions
import com.scwang.smart.refresh.layout.SmartRefreshLayout

//评论、回复
class VideoCommentMsgActivity : BaseActivity(), View.OnClickListener {
    /**
     * The page most recently requested. The handler checks currPage == 1 to decide whether to
     * replace the list or append to it.
     */
    private var currPage = 1
    /**
     * The backing list given to the adapter. The handler clears and refills this same list in
     * place.
     */
    private val commentList = ArrayList<VideoMsgBean>()
    private lateinit var mAdapter: BaseQuickAdapter<VideoMsgBean, BaseViewHolder>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_comm_list)
        init()
    }

    private fun init() {
        findViewById<TextView>(R.id.tv_title).text = "评论"
        findViewById<View>(R.id.iv_left).setOnClickListener(this)
        findViewById<SmartRefreshLayout>(R.id.sw_refresh).setRefreshHeader(AjcHeader(this))
        // A refresh resets to page 1 without showing the loading dialog. The old rows are cleared
        // only when the reply arrives in the handler.
        findViewById<SmartRefreshLayout>(R.id.sw_refresh).setOnRefreshListener { refreshLayout ->
            currPage = 1
            getListData(false)
        }

        mAdapter = object : BaseQuickAdapter<VideoMsgBean, BaseViewHolder>(
            R.layout.item_comment_msg, commentList
        ) {
            override fun convert(helper: BaseViewHolder, item: VideoMsgBean) {
                ImageLoaderImpl().loadImage(
                    this@VideoCommentMsgActivity,
                    item.cover_img,
                    ImageLoaderOptions.Builder().placeholder(R.mipmap.video_user_icon).roundCorner()
                        .build()
                ).into(helper.getView<ImageView>(R.id.iv_video_cover))

                ImageLoaderUtil.showCircleImg(
                    this@VideoCommentMsgActivity,
                    item.record_user_avatar,
                    helper.getView<ImageView>(R.id.iv_head)
                )
                // A record with comment_id 0 is labelled as a comment on the user's video; any
                // other value is labelled as a reply to the user's comment.
                val msg =
                    if (item.comment_id == 0 && item.comment_id == 0) " 评论了你的作品" else " 回复了你的评论"
                helper.setText(R.id.tv_nick_name, item.record_nick_name)
                    .setText(R.id.tv_time, item.time + msg)
                    .setText(R.id.tv_comment, item.record_content)
            }
        }
        // Load-more increments currPage before requesting. If that page fails, the handler
        // decrements currPage so the next attempt asks for the same page again.
        mAdapter.setOnLoadMoreListener({
            currPage++
            getListData(false)
        }, findViewById(R.id.recycleview))
        findViewById<RecyclerView>(R.id.recycleview).adapter = mAdapter
        findViewById<RecyclerView>(R.id.recycleview).layoutManager = LinearLayoutManager(this)

        // po indexes commentList directly. The detail result comes back to the handler as
        // VIDEO_MSG_DETAIL.
        mAdapter.setOnItemClickListener { _, _, po ->
            getCommentDetail(commentList[po].record_id, true)
        }
        // Only this first load shows the loading dialog, since refresh and load-more have their
        // own indicators.
        getListData(true)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_left -> {
                finish()
            }
        }
    }

    private fun getListData(showLoading: Boolean) {
        val url = Config.getVideoUrlPost("user", "commentReplyRecordList")
        val parames = Params()
        // page_size 20 matches the "< 20" checks in the handler that detect the last page.
        parames.put("page", currPage.toString())
        parames.put("page_size", "20")
        // The result is posted to handler with what = VIDEO_MSG_LIST (VIDEO_LIST_MORE for a later
        // page) and obj holding the parsed VideoMsgData.
        HttpResults(this@VideoCommentMsgActivity, handler, showLoading, "")
            .getData(
                url, HttpResults.HTTPPOST, VideoMsgData(), parames,
                if (currPage == 1) ContanceVideo.VIDEO_MSG_LIST else ContanceVideo.VIDEO_LIST_MORE
            )
    }

    private fun getCommentDetail(record_id: String, showLoading: Boolean) {
        // The reply carries the topic list, the comment and its replies, which the handler
        // forwards to the player.
        val url = Config.getVideoUrlPost("user", "skipTopicInfo")
        val parames = Params()
        parames.put("record_id", record_id)
        HttpResults(this@VideoCommentMsgActivity, handler, showLoading, "")
            .getData(
                url, HttpResults.HTTPPOST, VideoMsgDetailData(), parames, ContanceVideo.VIDEO_MSG_DETAIL
            )
    }

    /**
     * The no-argument Handler binds to the looper of the thread that creates the activity, the
     * main thread, so handleMessage can update views and commentList directly.
     */
    private var handler: Handler? = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                ContanceVideo.VIDEO_MSG_LIST, ContanceVideo.VIDEO_LIST_MORE -> {
                    // A later page asked for before the list was reloaded belongs to the old list.
                    if (msg.what == ContanceVideo.VIDEO_LIST_MORE && currPage == 1) return
                    val resultInfo = msg.obj as VideoMsgData
                    if (resultInfo.isSuccess) {
                        // Page 1 replaces the list. For example, a reply with 12 records leaves
                        // exactly those 12 rows and, because 12 is under 20, ends load-more at
                        // once.
                        if (currPage == 1) {
                            findViewById<SmartRefreshLayout>(R.id.sw_refresh).finishRefresh()
                            commentList.clear()

                            commentList.addAll(resultInfo.data!!.recordList)
                            mAdapter.setNewData(commentList)
                            if (resultInfo.data!!.recordList.size < 20) {
                                mAdapter.loadMoreEnd()
                            }
                        } else {
                            commentList.addAll(resultInfo.data!!.recordList)
                            mAdapter.notifyDataSetChanged()
                            // Fewer than 20 records means there is no further page. A last page of
                            // exactly 20 leaves load-more open, so it takes one more request that
                            // returns under 20 to end it.
                            if (resultInfo.data!!.recordList.size < 20) {
                                mAdapter.loadMoreEnd()
                            } else {
                                mAdapter.loadMoreComplete()
                            }
                        }
                    } else {
                        ToastUtils.getInstance().showToast(resultInfo.msg)
                        findViewById<SmartRefreshLayout>(R.id.sw_refresh).finishRefresh()
                        // Only a later page rolls currPage back. For example, if page 3 fails,
                        // currPage returns to 2, so the next load-more retries page 3.
                        if (currPage > 1) {
                            currPage--
                            mAdapter.loadMoreFail()
                        }
                    }

                    // The empty view is set whenever the list ends up empty, including after a
                    // failed first load.
                    if (commentList.isEmpty()) {
                        mAdapter.emptyView = getEmptyView("没有收到评论哦")
                    }
                }
                ContanceVideo.VIDEO_MSG_DETAIL -> {
                    val resultInfo1 = msg.obj as VideoMsgDetailData
                    if (resultInfo1.isSuccess) {
                        // The player receives the topic_info list at position 0, page 1 and the
                        // recommend tab type, plus this record's comment and its replies.
                        val intent =
                            Intent(this@VideoCommentMsgActivity, VideoPlayListActivity::class.java)
                        intent.putParcelableArrayListExtra(
                            "videoList",
                            resultInfo1.data?.topic_info
                        )
                        intent.putExtra("position", 0)
                        intent.putExtra("pageNum", 1)
                        intent.putExtra("tabType", ContanceVideo.VIDEO_TYPE_RECOMMEND)
                        intent.putExtra("comment_info", resultInfo1.data?.comment_info)
                        intent.putParcelableArrayListExtra(
                            "reply_info",
                            resultInfo1.data?.reply_info
                        )
                        startActivity(intent)
                    } else {
                        ToastUtils.getInstance().showToast(resultInfo1.msg)
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes any result messages still queued so that none of them is handled after the
        // activity is destroyed.
        if (null != handler) {
            handler!!.removeCallbacksAndMessages(null)
            handler = null
        }
    }
}
