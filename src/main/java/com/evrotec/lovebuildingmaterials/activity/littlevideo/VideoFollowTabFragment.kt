/*
 * Loads, 20 at a time, the users that a given user follows (type 0) or who follow that user (type
 * 1), with pull-to-refresh, load-more and a follow/unfollow button on each row. Every network
 * reply arrives on one Handler and is routed by msg.what: list pages go one way, follow-state
 * changes another. Page 1 replaces followList and posts the total to the "followNum" bus tag,
 * while later pages append to it. The adapter draws from the same followList. tempPos carries the
 * tapped row's index from the click to the follow reply.
 */
package com.evrotec.lovebuildingmaterials.activity.littlevideo

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.aliyun.svideo.common.utils.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.evrotec.lovebuildingmaterials.R
import com.evrotec.lovebuildingmaterials.base.LazyloadFragment
import com.evrotec.lovebuildingmaterials.data.littlevideo.UserFollowBean
import com.evrotec.lovebuildingmaterials.data.littlevideo.VideoFollowData
import com.evrotec.lovebuildingmaterials.data.littlevideo.VideoFollowListData
import com.evrotec.lovebuildingmaterials.defindview.AjcHeader
import com.evrotec.lovebuildingmaterials.http.Config
import com.evrotec.lovebuildingmaterials.http.HttpResults
import com.evrotec.lovebuildingmaterials.http.Params
import com.evrotec.lovebuildingmaterials.utils.ImageLoaderUtil
import com.scwang.smart.refresh.layout.SmartRefreshLayout

import java.util.ArrayList

import org.simple.eventbus.EventBus

/**
 * 关注或粉丝列表
 */
class VideoFollowTabFragment : LazyloadFragment() {

    /**
     * 0 picks the followList endpoint and its empty text, 1 picks fansList; it is also the tab
     * index whose title gets the total.
     */
    private var tabType = 0
    /**
     * One-based page number; 1 means a refresh that replaces the list, and it also picks which
     * message code the reply comes back with.
     */
    private var currPage = 1
    private var followList = ArrayList<UserFollowBean>()
    private var userId = ""
    /**
     * Row index of the most recent follow/unfollow tap, read when the VIDEO_ADD_USER_FOLLOW reply
     * arrives; -1 until a button is tapped.
     */
    private var tempPos = -1
    /**
     * The no-argument Handler binds to the looper of the thread that creates it, so replies are
     * handled there.
     */
    private var handler: Handler? = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                //添加关注或取消关注
                ContanceVideo.VIDEO_ADD_USER_FOLLOW -> {
                    val parseData = msg.obj as VideoFollowData
                    if (parseData.isSuccess) {
                        // The server's returned status replaces the row's relation_status, and
                        // only that row is redrawn, so the button label follows the server's
                        // answer.
                        val userFollowBean = followList[tempPos]
                        userFollowBean.relation_status  =parseData.data?.status!!
                        mAdapter.notifyItemChanged(tempPos)
                    } else {
                        ToastUtils.showInCenter(activity, parseData.msg)
                    }
                }
                //获取关注或粉丝列表
                ContanceVideo.VIDEO_FOLLOW_LIST, ContanceVideo.VIDEO_LIST_MORE -> {
                    // Replies that arrive after the fragment's view is gone are dropped, since the
                    // code below reaches into the view.
                    if (view == null) return
                    // A later page asked for before the list was reloaded belongs to the old list.
                    if (msg.what == ContanceVideo.VIDEO_LIST_MORE && currPage == 1) return
                    val parseData = msg.obj as VideoFollowListData
                    if (parseData.isSuccess) {
                        // Example: page 1 returns 13 users, so the list is replaced and
                        // loadMoreEnd stops further paging; with 20 users, load-more stays
                        // enabled.
                        if (currPage == 1) {
                            // 向关注或粉丝的Tab标题发送总数
                            EventBus.getDefault().post(
                                obtainMessage(tabType, parseData.data?.total ?: 0),
                                "followNum"
                            )
                            requireView().findViewById<SmartRefreshLayout>(R.id.sw_refresh)?.finishRefresh()
                            followList.clear()
                            followList.addAll(parseData.data?.userList!!)
                            mAdapter.setNewData(followList)
                            // 20 matches the pageSize sent in getListData, so a shorter page is
                            // taken to be the last.
                            if (parseData.data?.userList!!.size < 20) {
                                mAdapter.loadMoreEnd()
                            }
                        } else {
                            // Example: page 3 returns 7 users and loadMoreEnd is called; if it
                            // returns 20, loadMoreComplete lets another page be requested.
                            if (parseData.data?.userList!!.size < 20) {
                                mAdapter.loadMoreEnd()
                            } else {
                                mAdapter.loadMoreComplete()
                            }
                            followList.addAll(parseData.data?.userList!!)
                        }
                        mAdapter.notifyDataSetChanged()
                    } else {
                        ToastUtils.showInCenter(activity, parseData.msg)
                        // On failure, page 1 only stops the refresh spinner and keeps the old
                        // rows, while a later page ends paging with loadMoreEnd(true), which hides
                        // the end-of-list footer.
                        if (currPage == 1) {
                            requireView().findViewById<SmartRefreshLayout>(R.id.sw_refresh)?.finishRefresh()
                        } else {
                            mAdapter.loadMoreEnd(true)
                        }
                    }
                    // Shown only when no rows remain; the text depends on which tab this is.
                    if (followList.isEmpty()) {
                        mAdapter.emptyView = getEmptyView(if(tabType == 0)"还没有关注其他人哦" else "还没有粉丝哦")
                    }
                }
            }
        }
    }

    private lateinit var mAdapter: BaseQuickAdapter<UserFollowBean, BaseViewHolder>

    override fun initView() {
        // Reads the values packed by newInstance; missing arguments fall back to type 0 and an
        // empty user id.
        tabType = arguments?.getInt("type", 0) ?: 0
        userId = arguments?.getString("user_id", "") ?: ""
        requireView().findViewById<View>(R.id.view_title).visibility = View.GONE
        requireView().findViewById<SmartRefreshLayout>(R.id.sw_refresh).setRefreshHeader(AjcHeader(context))
        //下拉刷新
        requireView().findViewById<SmartRefreshLayout>(R.id.sw_refresh)
            .setOnRefreshListener {
                // The page is reset before the request so the reply is handled as a replacement
                // and sent as VIDEO_FOLLOW_LIST.
                currPage = 1
                getListData(false)
            }
        mAdapter = object :
            BaseQuickAdapter<UserFollowBean, BaseViewHolder>(R.layout.item_video_follow, followList) {
            override fun convert(helper: BaseViewHolder, item: UserFollowBean) {
                helper.setText(R.id.tv_nick_name, item.nick_name)
                    .setText(R.id.tv_desc, item.profile)
                    .addOnClickListener(R.id.tv_mutual_follow)
                    .addOnClickListener(R.id.tv_follow)
                ImageLoaderUtil.showCircleImg(this@VideoFollowTabFragment.context, item.avatar, helper.getView(R.id.iv_head))
                val tvFollowMutual = helper.getView<TextView>(R.id.tv_mutual_follow)
                val tvFollow = helper.getView<TextView>(R.id.tv_follow)
                // Statuses 0, 1 and 2 show tv_follow with three different labels, and status 3
                // hides it in favour of tv_mutual_follow. The click handler below pairs these with
                // follow or unfollow.
                when (item.relation_status) {
                    0 -> {
                        tvFollow.visibility = View.VISIBLE
                        tvFollow.text = "关注"

                        tvFollowMutual.visibility = View.GONE
                    }
                    1 -> {
                        tvFollow.visibility = View.VISIBLE
                        tvFollow.text = "已关注"

                        tvFollowMutual.visibility = View.GONE
                    }
                    2 -> {
                        tvFollow.visibility = View.VISIBLE
                        tvFollow.text = "回关"

                        tvFollowMutual.visibility = View.GONE
                    }
                    3 -> {
                        tvFollow.visibility = View.GONE

                        tvFollowMutual.visibility = View.VISIBLE
                        tvFollowMutual.text = "互相关注"
                    }
                }

            }
        }
        requireView().findViewById<RecyclerView>(R.id.recycleview).layoutManager =
            LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.recycleview).adapter = mAdapter
        // Tapping a row opens the user center for that row's user_id.
        mAdapter.setOnItemClickListener { _, _, i ->
            startActivity(Intent(activity, VideoUserCenterActivity::class.java).putExtra("user_id",followList[i].user_id))
        }
        mAdapter.setOnItemChildClickListener { _, view, position ->
            when (view.id) {
                R.id.tv_mutual_follow, R.id.tv_follow -> {
                    // Stored before the request because the reply carries no row index.
                    tempPos = position
                    val userFollowBean = followList[position]
                    // Statuses 1 and 3 mean the user is already followed, so the tap unfollows; 0
                    // and 2 follow. Both requests reply under the same code and go through the
                    // same handler branch.
                    when (userFollowBean.relation_status) {
                        //取消关注
                        1, 3 -> {
                            cancleFollow(userFollowBean.user_id, true)
                        }
                        //关注
                        0, 2 -> {
                            addFollow(userFollowBean.user_id, true)
                        }
                    }
                }
            }
        }
        //上拉加载更多
        mAdapter.setOnLoadMoreListener({
            // Incremented before the request so getListData sends the next page number and tags
            // the reply VIDEO_LIST_MORE.
            currPage++
            getListData(false)
        }, requireView().findViewById<RecyclerView>(R.id.recycleview))
    }

    override fun lazyLoad() {
        // autoRefresh fires the refresh listener set in initView, so the first load goes through
        // the same page-1 path as a manual pull.
        requireView().findViewById<SmartRefreshLayout>(R.id.sw_refresh).autoRefresh()
    }


    /**
     * 获取关注或粉丝列表
     */
    private fun getListData(isShowDialog: Boolean) {
        val params = Params()
        params.put("user_id", userId)
        params.put("page", currPage.toString())
        params.put("pageSize", "20")
        // The endpoint follows tabType, and the reply code set below follows currPage at the
        // moment of the call.
        val urlPost = Config.getVideoUrlPost("user", if (tabType == 0)"followList" else "fansList")
        HttpResults(
            activity, handler, isShowDialog
            , "加载中..."
        )
            .getData(
                urlPost,
                HttpResults.HTTPPOST,
                VideoFollowListData(),
                params,
                if (currPage == 1) ContanceVideo.VIDEO_FOLLOW_LIST else ContanceVideo.VIDEO_LIST_MORE
            )
    }

    /**
     * 关注
     */
    private fun addFollow(userId: String, isShowDialog: Boolean) {
        val params = Params()
        params.put("user_id", userId)
        val urlPost = Config.getVideoUrlPost("user", "createFollow")
        HttpResults(
            activity, handler, isShowDialog
            , "加载数据中..."
        )
            .getData(
                urlPost,
                HttpResults.HTTPPOST,
                VideoFollowData(),
                params,
                ContanceVideo.VIDEO_ADD_USER_FOLLOW
            )
    }

    /**
     * 取消关注
     */
    private fun cancleFollow(userId: String, isShowDialog: Boolean) {
        val params = Params()
        params.put("user_id", userId)
        val urlPost = Config.getVideoUrlPost("user", "destroyFollow")
        HttpResults(
            activity, handler, isShowDialog
            , "加载数据中..."
        )
            .getData(
                urlPost,
                HttpResults.HTTPPOST,
                VideoFollowData(),
                params,
                ContanceVideo.VIDEO_ADD_USER_FOLLOW
            )
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears queued replies so handleMessage does not run against a destroyed fragment.
        handler?.removeCallbacksAndMessages(null)
        handler =null
    }
    override fun setContentView(): Int =
        R.layout.activity_comm_list

    companion object {
        /**
         * @param type 0:我关注的人；1：我的粉丝
         */
        fun newInstance(type: Int, userId: String): VideoFollowTabFragment {
            // Packs type and user_id into arguments, which initView reads back.
            val fragment =
                VideoFollowTabFragment()
            val bundle = Bundle()
            bundle.putInt("type", type)
            bundle.putString("user_id", userId)
            fragment.arguments = bundle
            return fragment
        }
    }
}
