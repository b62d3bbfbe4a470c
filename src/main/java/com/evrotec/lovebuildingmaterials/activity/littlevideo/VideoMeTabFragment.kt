/*
 * Shows a user's videos in a three-column grid, fetched ten per page and paged by pull-to-refresh
 * and scroll-to-load-more. Both triggers set currPage and call getListData, which tags the request
 * as a first or later page. The reply comes back through the handler, which replaces or extends
 * videoList, the same list the adapter renders. lazyLoad relies on the refresh layout that
 * initView configures, and a tagged event removes deleted videos.
 */
package com.evrotec.lovebuildingmaterials.activity.littlevideo

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.aliyun.svideo.common.utils.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.evrotec.lovebuildingmaterials.R
import com.evrotec.lovebuildingmaterials.base.LazyloadFragment
import com.evrotec.lovebuildingmaterials.data.littlevideo.VideoBean
import com.evrotec.lovebuildingmaterials.data.littlevideo.VideoListData
import com.evrotec.lovebuildingmaterials.defindview.AjcHeader
import com.evrotec.lovebuildingmaterials.http.Config
import com.evrotec.lovebuildingmaterials.http.HttpResults
import com.evrotec.lovebuildingmaterials.http.Params
import com.evrotec.lovebuildingmaterials.utils.ImageLoaderUtil
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.simple.eventbus.Subscriber

/**
 * Paged grid of a user's videos; the list action is taken from the "type" argument.
 */
class VideoMeTabFragment : LazyloadFragment() {
    /**
     * One-based page sent as "page"; load-more increments it, refresh resets it, and the handler
     * reads it to choose replace or append.
     */
    private var currPage: Int = 1
    /**
     * The adapter renders this list directly, so changing it and notifying the adapter updates the
     * grid; it is also passed to the player screen.
     */
    private val videoList: ArrayList<VideoBean> = arrayListOf()
    private lateinit var mAdapter: BaseQuickAdapter<VideoBean, BaseViewHolder>

    private var tabType: String = "userTopic"
    private var userId: String = ""
    override fun initView() {
        view!!.findViewById<View>(R.id.view_title).visibility = View.GONE
        // Both values come from the bundle built in newInstance, falling back to "userTopic" and
        // an empty id.
        tabType = arguments?.getString("type", "userTopic") ?: "userTopic"
        userId = arguments?.getString("userId", "") ?: ""
        view!!.findViewById<SmartRefreshLayout>(R.id.sw_refresh).setRefreshHeader(AjcHeader(context))
        view!!.findViewById<SmartRefreshLayout>(R.id.sw_refresh).setOnRefreshListener {
            // Resetting to page 1 makes the handler treat the page-1 response as a replacement, not
            // an append.
            currPage = 1
            getListData(false)
        }
        mAdapter = object : BaseQuickAdapter<VideoBean, BaseViewHolder>(R.layout.item_me_video, videoList) {
            override fun convert(helper: BaseViewHolder, item: VideoBean) {
                helper.setText(R.id.tv_watch_time, item.view_num.toString() + "次")
                        .setText(R.id.tv_comment_time, item.comment_num.toString() + "评论")
                // A null video_info passes a null cover URL to the image loader.
                ImageLoaderUtil.showImg(item.video_info?.cover_img, helper.getView(R.id.iv_vide_cov))
            }
        }
        view!!.findViewById<RecyclerView>(R.id.recycleview).layoutManager = GridLayoutManager(context, 3)
        view!!.findViewById<RecyclerView>(R.id.recycleview).adapter = mAdapter
        mAdapter.onItemClickListener =
                BaseQuickAdapter.OnItemClickListener { adapter, view, position ->
                    val intent = Intent(activity, VideoPlayListActivity::class.java)
                    // The player screen receives the list, tapped index, page reached, action and
                    // user id that this grid used.
                    intent.putParcelableArrayListExtra("videoList", videoList)
                    intent.putExtra("position", position)
                    intent.putExtra("pageNum", currPage)
                    intent.putExtra("tabType", tabType)
                    intent.putExtra("userId", userId)
                    startActivity(intent)
                }
        mAdapter.setOnLoadMoreListener(BaseQuickAdapter.RequestLoadMoreListener {
            // The page advances before the request, so after the first page it asks for page "2"
            // with the later-page code.
            currPage++
            getListData(false)
        }, view!!.findViewById<RecyclerView>(R.id.recycleview))
    }

    override fun lazyLoad() {
        // Starting the refresh runs the listener set in initView, so the first load asks for page
        // 1.
        view!!.findViewById<SmartRefreshLayout>(R.id.sw_refresh).autoRefresh()
    }

    override fun setContentView(): Int {
        return R.layout.activity_comm_list
    }

    private fun getListData(isShowDialog: Boolean) {
        val map = Params()
        map.put("action", tabType)
        map.put("user_id", userId)
        map.put("page", currPage.toString())
        // No code here compares a page's length against this size, so only an empty page ends
        // load-more.
        map.put("page_size", "10")
        // Page 1 uses VIDEO_HOME_LIST and any later page VIDEO_LIST_MORE, which the handler checks
        // on the reply.
        HttpResults(activity, handler, isShowDialog, "加载中...").getData(
                Config.getVideoUrlPost("video", "videoList"),
                HttpResults.HTTPPOST,
                VideoListData(),
                map,
                if (currPage == 1) ContanceVideo.VIDEO_HOME_LIST else ContanceVideo.VIDEO_LIST_MORE
        )
    }

    /**
     * This is nullable so onDestroy can drop it; HttpResults gets whichever handler is set when
     * the request starts.
     */
    private var handler: Handler? = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // 80005 (VIDEO_LIST_MORE for a later page) is the request code passed to getData in
            // getListData. It routes that response here, unless the view it would fill is already
            // gone.
            // A later page asked for before the list was reloaded belongs to the old list.
            if ((msg.what == ContanceVideo.VIDEO_HOME_LIST || msg.what == ContanceVideo.VIDEO_LIST_MORE && currPage > 1) && view != null) {
                val video_list = msg.obj as VideoListData
                if (video_list.isSuccess) {
                    // A first-page reply replaces the list and stops the spinner; an empty first
                    // page also ends load-more.
                    if (currPage == 1) {
                        view!!.findViewById<SmartRefreshLayout>(R.id.sw_refresh)?.finishRefresh()
                        videoList.clear()
                        videoList.addAll(video_list.data!!.topic_list)
                        mAdapter.setNewData(videoList)
                        if (video_list.data!!.topic_list.isEmpty()) {
                            mAdapter.loadMoreEnd()
                        }
                    } else {
                        // Footer state is set before appending; the notify call below covers both
                        // branches.
                        if (video_list.data!!.topic_list.isEmpty()) {
                            mAdapter.loadMoreEnd()
                        } else {
                            mAdapter.loadMoreComplete()
                        }
                        videoList.addAll(video_list.data!!.topic_list)
                    }
                    mAdapter.notifyDataSetChanged()
                } else {
                    // On failure only the current mode's indicator is stopped; loadMoreEnd(true)
                    // ends load-more and hides its footer.
                    ToastUtils.showInCenter(activity, video_list.msg)
                    if (currPage == 1) {
                        view!!.findViewById<SmartRefreshLayout>(R.id.sw_refresh)?.finishRefresh()
                    } else {
                        mAdapter.loadMoreEnd(true)
                    }
                }
                // This runs after success or failure, so an empty or failed first load shows the
                // empty view.
                if (videoList.isEmpty()) mAdapter.emptyView = getEmptyView("没有相关视频哦")
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Messages already queued are discarded along with the handler.
        handler?.removeCallbacksAndMessages(null)
        handler = null
    }

    companion object {
        fun newInstance(type: String, userId:String): VideoMeTabFragment {
            val fragment = VideoMeTabFragment()
            val bundle = Bundle()
            bundle.putString("type", type)
            bundle.putString("userId", userId)
            fragment.arguments = bundle
            return fragment
        }
    }

    @Subscriber(tag = "video_delete_video")
    fun deleteVideo(topicId:String){
        if (videoList.any { it.topic_id == topicId }){
            videoList.remove(videoList.first { it.topic_id == topicId })
            mAdapter.notifyDataSetChanged()
        }
    }
}
