/*
 * Shows the videos of followed users as a two-column grid with pull-to-refresh and paging.
 * Pull-to-refresh sets currPage to 1 and load-more raises it; both then call searchViedoListData,
 * whose reply comes back on handler tagged by whether page 1 was asked for. The handler either
 * replaces or extends videoList, which the adapter shares, and then closes the refresh or
 * load-more state. Tapping an item opens the player with the loaded list. onDestroy clears queued
 * messages and drops the handler.
 */
package com.evrotec.lovebuildingmaterials.activity.littlevideo

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.evrotec.lovebuildingmaterials.R
import com.evrotec.lovebuildingmaterials.base.BaseActivity
import com.evrotec.lovebuildingmaterials.data.littlevideo.VideoBean
import com.evrotec.lovebuildingmaterials.data.littlevideo.VideoListData
import com.evrotec.lovebuildingmaterials.defindview.AjcHeader
import com.evrotec.lovebuildingmaterials.http.Config
import com.evrotec.lovebuildingmaterials.http.HttpResults
import com.evrotec.lovebuildingmaterials.http.Params
import com.evrotec.lovebuildingmaterials.utils.ImageLoaderUtil
import com.evrotec.lovebuildingmaterials.utils.ToastUtils
import kotlinx.android.synthetic.main.activity_comm_list.*

/**
 *     desc   :  我的关注
 */
class VideoMyFollowActivity : BaseActivity(), View.OnClickListener {
    // The adapter is built on this same list object, so adding to it and then calling
    // notifyDataSetChanged updates the grid.
    private val videoList = ArrayList<VideoBean>()
    // One-based page index. It picks the requested page and the reply tag, and the handler
    // branches on it.
    private var currPage = 1
    private lateinit var mAdapter: BaseQuickAdapter<VideoBean, BaseViewHolder>
    // Nullable so that onDestroy can release it.
    private var handler: Handler? = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // Only replies tagged 80035 (VIDEO_LIST_MORE for a later page) are handled, the same
            // codes searchViedoListData passes to getData.
            // A later page asked for before the list was reloaded belongs to the old list.
            if (msg.what == ContanceVideo.VIDEO_FOLLOW_VIDEO_LIST || msg.what == ContanceVideo.VIDEO_LIST_MORE && currPage > 1) {
                val data: VideoListData = msg.obj as VideoListData
                if (data.isSuccess) {
                    // A page-1 reply replaces the whole list. For example, 7 items replace the old
                    // list and end paging, since 7 < 10.
                    if (currPage == 1) {
                        sw_refresh?.finishRefresh()
                        videoList.clear()
                        videoList.addAll(data.data!!.topic_list)
                        mAdapter.setNewData(videoList)
                        if (data.data!!.topic_list.size < 10) {//  <10 已经加载完啦
                            mAdapter.loadMoreEnd()
                        }
                    } else {
                        // For a later page, a full page of 10 keeps load-more open and 4 items end
                        // it. The load state is set before the new items are appended.
                        if (data.data!!.topic_list.size == 0 || data.data!!.topic_list.size < 10) {
                            mAdapter.loadMoreEnd()
                        } else {
                            mAdapter.loadMoreComplete()
                        }
                        videoList.addAll(data.data!!.topic_list)
                        mAdapter.notifyDataSetChanged()
                    }
                } else {
                    ToastUtils.getInstance().showCenterToast(data.msg)
                    // On failure, page 1 only closes the refresh header, while a later page ends
                    // paging with loadMoreEnd(true).
                    if (currPage == 1) {
                        sw_refresh?.finishRefresh()
                    } else {
                        mAdapter.loadMoreEnd(true)
                    }
                }
                if (videoList.isEmpty()) { // 列表为空时显示空视图
                    mAdapter.setEmptyView(getEmptyView("没有相关视频哦"))
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_comm_list)
        init()
    }

    private fun init() {
        iv_left.setOnClickListener(this)
        tv_title.text = "关注"
        sw_refresh.setRefreshHeader(AjcHeader(this))
        // 设置下拉刷新监听器
        sw_refresh.setOnRefreshListener {
            // Reset before the request so the reply carries the page-1 tag and replaces the list.
            currPage = 1
            searchViedoListData(false)
        }
        mAdapter = object : BaseQuickAdapter<VideoBean, BaseViewHolder>(
            R.layout.item_video, videoList) {
            override fun convert(helper: BaseViewHolder, item: VideoBean) {
                // Wraps each tag in # marks with a trailing space, so tags x and y give "#x# #y#
                // ".
                val topicBuilder = StringBuffer()
                item.tag_list.forEach {
                    topicBuilder.append("#" + it.tag_name + "# ")
                }
                helper.setText(R.id.tv_usr_name, item.user_nick_name)
                    .setText(R.id.tv_watch_time, item.view_num.toString()+"次")
                    .setText(R.id.tv_title, item.title)
                    .setText(R.id.tv_video_topic, topicBuilder.toString())
                ImageLoaderUtil.showCircleImg(this@VideoMyFollowActivity, item.user_avatar, helper.getView(R.id.iv_user_img))
                // video_info may be null, and then a null cover is passed to the loader.
                ImageLoaderUtil.showImg(item.video_info?.cover_img, helper.getView(R.id.iv_vide_cov))
            }
        }
        //      设置列表的布局管理器视图类型
        recycleview.setLayoutManager(GridLayoutManager(this, 2))
        mAdapter.bindToRecyclerView(recycleview)
        //列表未满一页时不启用上拉加载
        mAdapter.disableLoadMoreIfNotFullPage()
        //      设置点击事件
        mAdapter.setOnItemClickListener { adapter, view, position ->
            val intent = Intent(this, VideoPlayListActivity::class.java)
            // The player receives the whole loaded list, the tapped position, the last loaded page
            // and the follow tab type.
            intent.putParcelableArrayListExtra("videoList",videoList)
            intent.putExtra("position",position)
            intent.putExtra("pageNum",currPage)
            intent.putExtra("tabType","follow")
            startActivity(intent)
        }
        // 设置上拉加载监听器
        mAdapter.setOnLoadMoreListener({
            // Raised before the request so the reply is tagged VIDEO_LIST_MORE and appended.
            currPage++
            searchViedoListData(false)
        }, recycleview)
        mAdapter.setOnLoadMoreListener({
            currPage++
            searchViedoListData(false)
        }, recycleview)
        // Fires the refresh listener, so the first load takes the same path as a pull-to-refresh.
        sw_refresh.autoRefresh()
    }

    override fun onClick(view: View) {
       when(view.id){
           R.id.iv_left->{finish()}
       }
    }


    // Asks for ten items per page of the follow feed. The handler's < 10 checks rely on this page
    // size to detect the last page.
    private fun searchViedoListData(isShowDialog: Boolean) {
        val map1 = Params()
        map1.put("action", "follow")
        map1.put("page", currPage.toString())
        map1.put("page_size", "10")
        HttpResults(this, handler, isShowDialog, "加载中...").getData(
            Config.getVideoUrlPost("video", "videoList"), 2, VideoListData(), map1, if (currPage == 1) ContanceVideo.VIDEO_FOLLOW_VIDEO_LIST else ContanceVideo.VIDEO_LIST_MORE)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops queued replies so none are handled after the screen is gone.
        handler?.removeCallbacksAndMessages(null)
        handler = null
    }

}
