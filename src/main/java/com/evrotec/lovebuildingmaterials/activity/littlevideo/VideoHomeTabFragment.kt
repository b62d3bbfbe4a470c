/*
 * Shows one tab's videos as a paged two-column grid, fetched with the action that newInstance
 * stores in the arguments. Pull-to-refresh sets currPage to 1 and load-more increments it. Both
 * then call getListData, which picks a message code by page and has the response posted to
 * handler. The handler replaces or appends to videoList and tells the adapter whether more pages
 * remain. The region tab reads a saved location before its first refresh and sends it with each
 * request. Tapping an item hands the loaded list, position, page and tab to the player screen, and
 * an event-bus delete removes the matching item.
 */
package com.evrotec.lovebuildingmaterials.activity.littlevideo

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import com.aliyun.svideo.common.utils.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.gson.Gson
import com.evrotec.lovebuildingmaterials.R
import com.evrotec.lovebuildingmaterials.base.LazyloadFragment
import com.evrotec.lovebuildingmaterials.data.littlevideo.VideoBean
import com.evrotec.lovebuildingmaterials.data.littlevideo.VideoListData
import com.evrotec.lovebuildingmaterials.defindview.AjcHeader
import com.evrotec.lovebuildingmaterials.http.Config
import com.evrotec.lovebuildingmaterials.http.HttpResults
import com.evrotec.lovebuildingmaterials.http.Params
import com.evrotec.lovebuildingmaterials.managers.AmapLocationBean
import com.evrotec.lovebuildingmaterials.utils.ImageLoaderUtil
import com.evrotec.lovebuildingmaterials.utils.SharedPreferencesUtil
import kotlinx.android.synthetic.main.activity_comm_list.*
import org.simple.eventbus.Subscriber

/**
 * @Description 小视频列表
 */
class VideoHomeTabFragment : LazyloadFragment() {
    /**
     * The adapter is built on videoList itself, so edits to that list appear after
     * notifyDataSetChanged.
     */
    private lateinit var mAdapter: BaseQuickAdapter<VideoBean, BaseViewHolder>
    /**
     * currPage is 1-based and holds the page last requested, which is not always the last page
     * received.
     */
    private var currPage = 1
    private val videoList = ArrayList<VideoBean>()
    /**
     * This stays null until initLocationData runs for the region tab, and also when nothing is
     * stored, because Gson returns null for empty input.
     */
    private var aMapLocation: AmapLocationBean? = null
    /**
     * initView replaces this value with the type from the arguments.
     */
    var tabType = "recommend"//recommend 推荐内容（默认）、recommendVIP 推荐工厂，region同城列表
    /**
     * A Handler created with no Looper binds to the thread that creates it, here the main thread
     * during fragment construction.
     */
    private var handler: Handler? = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // 80005 (VIDEO_LIST_MORE for a later page) is the message code passed to getData in
            // getListData.
            // A later page asked for before the list was reloaded belongs to the old list.
            if (msg.what == ContanceVideo.VIDEO_HOME_LIST || msg.what == ContanceVideo.VIDEO_LIST_MORE && currPage > 1) {//视频列表
                // The cast is unchecked, so every message with these codes must carry a
                // VideoListData.
                val data = msg.obj as VideoListData
                if (data.isSuccess) {
                    // Page 1 replaces the list: a refresh after three pages drops 30 items and
                    // shows the new first 10.
                    if (currPage == 1) {
                        sw_refresh?.finishRefresh()
                        videoList.clear()
                        videoList.addAll(data.data!!.topic_list)
                        mAdapter.setNewData(videoList)
                        if (data.data!!.topic_list.isEmpty()) {
                            // An empty first page ends load-more, so the grid does not ask for
                            // page 2.
                            mAdapter.loadMoreEnd()
                        }
                    } else {
                        // On later pages, an empty result ends paging and anything else re-arms
                        // load-more; currPage stays incremented either way.
                        if (data.data!!.topic_list.isEmpty()) {
                            mAdapter.loadMoreEnd()
                        } else {
                            mAdapter.loadMoreComplete()
                        }
                        videoList.addAll(data.data!!.topic_list)
                    }
                    mAdapter.notifyDataSetChanged()
                } else {
                    ToastUtils.showInCenter(activity, data.msg)
                    // On failure, page 1 only stops the refresh spinner, while a later page ends
                    // load-more and passes true to hide the end footer.
                    if (currPage == 1) {
                        sw_refresh?.finishRefresh()
                    } else {
                        mAdapter.loadMoreEnd(true)
                    }
                }
                // The empty view is set whenever the list ends up empty, after either success or
                // failure.
                if (videoList.isEmpty()) {
                    mAdapter.emptyView = getEmptyView("没有相关视频哦")
                }
            }
        }
    }

    companion object {
        fun newInstance(type: String): VideoHomeTabFragment {
            val fragment = VideoHomeTabFragment()
            val bundle = Bundle()
            bundle.putString("type", type)
            fragment.arguments = bundle
            return fragment
        }
    }

    private fun initLocationData() {
        // Nothing stored yields "", which leaves aMapLocation null.
        val locationString: String = SharedPreferencesUtil.getData(activity, "SP_LOCATION", "").toString()
        aMapLocation = Gson().fromJson(locationString, AmapLocationBean::class.java)
    }

    override fun initView() {
        // The arguments must be set, as newInstance does; if there is no bundle, the !! throws.
        // "recommendVIP" is used only when the key is missing.
        tabType = arguments?.getString("type", "recommendVIP")!!
        view_title.visibility = View.GONE
        sw_refresh.setRefreshHeader(AjcHeader(context))
        sw_refresh.setOnRefreshListener {
            // Resetting to 1 makes the handler replace the list instead of appending to it.
            currPage = 1
            getListData(false)
        }
        mAdapter = object : BaseQuickAdapter<VideoBean, BaseViewHolder>(R.layout.item_video, videoList) {
            override fun convert(helper: BaseViewHolder, item: VideoBean) {
                val sb = StringBuffer()
                // Each tag becomes "#name# ", so tags a and b read "#a# #b# ".
                for (i in item.tag_list) {
                    sb.append("#").append(i.tag_name).append("# ")
                }
                val cov = item.video_info?.cover_img
                helper.setText(R.id.tv_watch_time, item.view_num.toString() + "次")
                        .setText(R.id.tv_title, item.title)
                        .setText(R.id.tv_video_type, sb.toString())
                ImageLoaderUtil.showImg(cov, helper.getView(R.id.iv_vide_cov))
                val tv_distance = helper.getView<TextView>(R.id.tv_distance)
                val tv_name = helper.getView<TextView>(R.id.tv_user_name)
                val iv_usr_img = helper.getView<ImageView>(R.id.iv_user_img)
                // The region tab shows distance in place of the uploader; INVISIBLE keeps the
                // uploader views' space in the layout.
                if (tabType == "region") {
                    tv_distance.visibility = View.VISIBLE
                    tv_name.visibility = View.INVISIBLE
                    iv_usr_img.visibility = View.INVISIBLE
                    tv_distance.text = item.distance
                } else {
                    tv_distance.visibility = View.GONE
                    tv_name.visibility = View.VISIBLE
                    iv_usr_img.visibility = View.VISIBLE
                    helper.setText(R.id.tv_user_name, item.user_nick_name)
                    ImageLoaderUtil.showCircleImg(context, item.user_avatar, iv_usr_img)
                }
            }
        }
        recycleview.layoutManager = GridLayoutManager(context, 2)
        recycleview.adapter = mAdapter
        mAdapter.setOnItemClickListener { _, _, position ->
            val intent = Intent(activity, VideoPlayListActivity::class.java)
            intent.putParcelableArrayListExtra("videoList", videoList)
            intent.putExtra("position", position)
            // The current page goes along so that the player can continue paging from where the
            // grid stopped.
            intent.putExtra("pageNum", currPage)
            intent.putExtra("tabType", tabType)
            startActivity(intent)
        }
        mAdapter.setOnLoadMoreListener({
            // The page is incremented before the request, so the response arrives with currPage >
            // 1 and is appended.
            currPage++
            getListData(false)
        }, recycleview)
    }

    override fun setContentView(): Int {
        return R.layout.activity_comm_list
    }

    override fun lazyLoad() {
        // For the region tab, the location must be read before autoRefresh fires the refresh
        // listener, since that listener fetches page 1 right away.
        when (tabType) {
            "recommend", "recommendVIP" -> sw_refresh.autoRefresh()
            "region" -> {
                initLocationData()
                sw_refresh.autoRefresh()
            }
        }
    }

    private fun getListData(isShowDialog: Boolean) {
        val params = Params()
        params.put("action", tabType)
        params.put("page", currPage.toString())
        params.put("page_size", "10")
        // Location parameters are sent only for the region tab and only when a saved location was
        // parsed.
        if (tabType == "region" && aMapLocation != null) {
            params["ad_code"] = aMapLocation!!.adcode
            params["lat"] = aMapLocation!!.lat
            params["lng"] = aMapLocation!!.lon
        }
        val httpResults = HttpResults(activity, handler, isShowDialog, "加载中...")
        // Page 1 uses VIDEO_HOME_LIST and later pages use VIDEO_LIST_MORE; the handler ignores the
        // latter once currPage has gone back to 1.
        httpResults.getData(Config.getVideoUrlPost("video", "videoList"), 2, VideoListData(), params, if (currPage == 1) ContanceVideo.VIDEO_HOME_LIST else ContanceVideo.VIDEO_LIST_MORE)
    }

    @Subscriber(tag = "video_delete_video")
    fun deleteVideo(topicId: String) {//删除视频
        // Only the first item with a matching topic_id is removed; no match changes nothing.
        val bean = videoList.find { it.topic_id == topicId }
        if (bean != null) {
            videoList.remove(bean)
            mAdapter.notifyDataSetChanged()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // This removes messages already queued to the handler, so none is handled after the
        // fragment is destroyed.
        handler?.removeCallbacksAndMessages(null)
        handler = null
    }
}
