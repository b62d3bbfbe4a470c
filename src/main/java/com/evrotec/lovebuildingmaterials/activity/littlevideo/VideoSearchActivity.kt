/*
 * Lets the user search short videos by keyword. A tag list loads at start and stays on screen
 * until a search runs; then a two-column, paged result grid replaces it. Every search goes through
 * searchViedoListData, which posts a request whose reply returns to the handler. Searches can come
 * from the keyboard search action, the search button, a tapped tag, a "tag" extra in the starting
 * intent, pull-to-refresh or scrolling to the grid's end. The handler fills tagList or videoList,
 * the lists the two adapters were built over. currPage is shared state: new searches reset it to
 * 1, load-more raises it, and the handler reads it to choose between replacing and appending.
 */
package com.evrotec.lovebuildingmaterials.activity.littlevideo

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatEditText
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.aliyun.svideo.common.utils.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.evrotec.lovebuildingmaterials.R
import com.evrotec.lovebuildingmaterials.base.BaseActivity
import com.evrotec.lovebuildingmaterials.data.littlevideo.TagBean
import com.evrotec.lovebuildingmaterials.data.littlevideo.TagData
import com.evrotec.lovebuildingmaterials.data.littlevideo.VideoBean
import com.evrotec.lovebuildingmaterials.data.littlevideo.VideoListData
import com.evrotec.lovebuildingmaterials.defindview.AjcHeader
import com.evrotec.lovebuildingmaterials.http.Config
import com.evrotec.lovebuildingmaterials.http.HttpResults
import com.evrotec.lovebuildingmaterials.http.Params
import com.evrotec.lovebuildingmaterials.utils.ImageLoaderUtil
import com.evrotec.lovebuildingmaterials.utils.KeyBoardUtils
import com.scwang.smart.refresh.layout.SmartRefreshLayout

/**
 * onClick routes taps by view id to the search, back and clear actions.
 */
class VideoSearchActivity : BaseActivity(), View.OnClickListener {
    private lateinit var mAdapter: BaseQuickAdapter<VideoBean, BaseViewHolder>
    private lateinit var mTagAdapter: BaseQuickAdapter<TagBean, BaseViewHolder>
    /**
     * Page number sent with each search request, starting at 1. It is reset to 1 for every new
     * search or refresh and raised by one per load-more, so the request code and the reply
     * handling both read it to tell a first page from a later one.
     */
    private var currPage = 1

    /**
     * This list and videoList are the backing lists handed to the adapters' constructors, so the
     * handler changes them in place and then notifies the adapters.
     */
    private var tagList: ArrayList<TagBean> = arrayListOf()
    private var videoList: ArrayList<VideoBean> = arrayListOf()

    /**
     * Responses arrive here. Each `what` code matches the code passed to getData: 80006 for tags,
     * 80026 for search results (VIDEO_LIST_MORE for a later page).
     */
    private var handler: Handler? = object : Handler() {
        // Expects msg.obj to be the reply object of the type passed with the matching request
        // code, so each branch casts it before use.
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                ContanceVideo.VIDEO_TAG_LIST ->

                    //标签
                    msg.obj.let {
                        val data = it as TagData
                        if (data.isSuccess()) {
                            tagList.clear()
                            tagList.addAll(data.data!!.tag_list)
                            mTagAdapter.notifyDataSetChanged()
                        } else {
                            com.evrotec.lovebuildingmaterials.utils.ToastUtils.getInstance().showToast(data.msg)
                        }
                        // Checked after both success and failure, so a failed tag request with
                        // nothing loaded also shows the empty prompt.
                        if (tagList.isEmpty()) {
                            mTagAdapter.setEmptyView(
                                getEmptyView("试试搜一搜"));
                        }
                    }
                    //搜索
                ContanceVideo.VIDEO_SEARCH_LIST, ContanceVideo.VIDEO_LIST_MORE -> msg.obj.let {
                    // A later page asked for before the list was reloaded belongs to the old list.
                    if (msg.what == ContanceVideo.VIDEO_LIST_MORE && currPage == 1) return
                    val data = it as VideoListData
                    if (data.isSuccess()) {

                        // First page: stops the refresh spinner, scrolls back to the top and
                        // replaces the whole list instead of appending.
                        if (currPage == 1) {
                            findViewById<SmartRefreshLayout>(R.id.sw_refresh)?.finishRefresh()
                            findViewById<RecyclerView>(R.id.recycleview).smoothScrollToPosition(0)
                            videoList.clear()
                            videoList.addAll(data.data!!.topic_list)
                            mAdapter.setNewData(videoList)
                            // The page size requested is 10, so fewer rows means there is no next
                            // page. For example, 7 rows on page 1 end load-more, and scrolling
                            // down asks for nothing more.
                            if (data.data!!.topic_list.size < 10) {
                                mAdapter.loadMoreEnd()
                            }
                        } else {
                            // Later page: a full 10 rows re-arms load-more so the next scroll to
                            // the end asks for currPage + 1. For example, 4 rows on page 3 end it
                            // instead.
                            if (data.data!!.topic_list.size < 10) {
                                mAdapter.loadMoreEnd()
                            } else {
                                mAdapter.loadMoreComplete()
                            }
                            // Rows are appended to the list the adapter already shows; the notify
                            // below redraws them.
                            videoList.addAll(data.data!!.topic_list)
                        }
                        mAdapter.notifyDataSetChanged()
                    } else {
                        ToastUtils.showInCenter(this@VideoSearchActivity, data.msg)
                        // On a failed reply, the first page only needs its refresh spinner
                        // stopped, while a later page stops further load-more for this list.
                        if (currPage == 1) {
                            findViewById<SmartRefreshLayout>(R.id.sw_refresh)?.finishRefresh()
                        } else {
                            mAdapter.loadMoreEnd(true)
                        }
                    }
                    // Shows the "try another keyword" prompt whenever no results are held, whether
                    // the reply failed or returned zero rows.
                    if (videoList.isEmpty()) {
                        mAdapter.setEmptyView(
                            getEmptyView("换个关键词试试")
                        )
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_search)
        // init must run first, because the search started below reads et_search and its reply
        // needs the adapters that init creates.
        init()
        // A non-empty "tag" extra fills the search field and searches at once from page 1, with
        // the loading dialog.
        var strings = intent.getStringExtra("tag") ?: ""
        if (strings.isNotEmpty()) {
            findViewById<AppCompatEditText>(R.id.et_search).setText(strings)
            findViewById<AppCompatEditText>(R.id.et_search).setSelection(strings.length) //光标移动到文字的末端
            currPage=1
            searchViedoListData(true)
        }
    }

    private fun init() {

        findViewById<SmartRefreshLayout>(R.id.sw_refresh).setRefreshHeader(
                AjcHeader(this)
        )
        // Pull-to-refresh reloads page 1 of the current keyword without the loading dialog flag.
        findViewById<SmartRefreshLayout>(R.id.sw_refresh).setOnRefreshListener {
            currPage = 1
            searchViedoListData(false)
        }
        findViewById<AppCompatEditText>(R.id.et_search).addTextChangedListener(object : TextWatcher {
            // The clear icon is visible only while the trimmed text is non-empty. Emptying the
            // field, for example leaving only "  ", switches back to the tag list; typing by
            // itself never starts a search.
            override fun afterTextChanged(s: Editable) {
                val string: String = s.trim().toString()
                findViewById<ImageView>(R.id.iv_clear).visibility = if (string.isEmpty()) View.GONE else View.VISIBLE
                if (string.isEmpty()) {
                    showVideoUI(false)
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }
        })
        // Only the keyboard search action is consumed: it hides the keyboard and searches from
        // page 1. Other actions return false and keep their default handling.
        findViewById<AppCompatEditText>(R.id.et_search).setOnEditorActionListener { textView, i, keyEvent ->
            if (i == EditorInfo.IME_ACTION_SEARCH) {
                KeyBoardUtils.hideKeyBoard(findViewById<AppCompatEditText>(R.id.et_search), this)
                currPage = 1
                searchViedoListData(true)
                return@setOnEditorActionListener true
            }
            false
        }

        mTagAdapter = object : BaseQuickAdapter<TagBean, BaseViewHolder>(R.layout.item_search_tag, tagList) {
            override fun convert(helper: BaseViewHolder, item: TagBean) {
                helper.setText(com.aliyun.svideo.record.R.id.tv_title, item.tag_name)
                    .setText(R.id.tv_use_time, item.num.toString() + "人参与")

            }
        }
        findViewById<RecyclerView>(R.id.recycleview_tag).setAdapter(mTagAdapter)
        findViewById<RecyclerView>(R.id.recycleview_tag).setLayoutManager(LinearLayoutManager(this))
        // Tapping a tag copies its name into the field and searches from page 1, as if the user
        // had typed it.
        mTagAdapter.setOnItemClickListener { adapter, view, position ->
            findViewById<AppCompatEditText>(R.id.et_search).setText(tagList[position].tag_name)
            findViewById<AppCompatEditText>(R.id.et_search).setSelection(findViewById<AppCompatEditText>(R.id.et_search).text?.length?:0) //光标移动到文字的末端
            currPage = 1
            searchViedoListData(true)

        }
        mAdapter = object : BaseQuickAdapter<VideoBean, BaseViewHolder>(R.layout.item_video, videoList) {
            override fun convert(helper: BaseViewHolder, item: VideoBean) {
                // Joins the video's tags into one line, each wrapped in '#'. For example, tags A
                // and B give "#A# #B# ".
                val buffer = StringBuffer()
                for (temp in item.tag_list) {
                    buffer.append("#" + temp.tag_name + "# ")
                }
                helper.setText(R.id.tv_user_name, item.user_nick_name)
                    .setText(R.id.tv_watch_time, item.view_num.toString() + "次")
                    .setText(com.aliyun.svideo.record.R.id.tv_title, item.title)
                    .setText(R.id.tv_tags, buffer.toString())
                ImageLoaderUtil.showCircleImg(this@VideoSearchActivity, item.user_avatar,
                    helper.getView(R.id.iv_user_img))
                ImageLoaderUtil.showImg(item.video_info?.cover_img,
                    helper.getView(R.id.iv_vide_cov))
            }
        }
        findViewById<RecyclerView>(R.id.recycleview).setLayoutManager(GridLayoutManager(this, 2))
        findViewById<RecyclerView>(R.id.recycleview).setAdapter(mAdapter)
        // Hands the player screen every row loaded so far, the tapped position, the page reached
        // and the "search" type.
        mAdapter.setOnItemClickListener { adapter, view, position ->
            val intent = Intent(this@VideoSearchActivity, VideoPlayListActivity::class.java)
            intent.putParcelableArrayListExtra("videoList", videoList)
            intent.putExtra("position", position)
            intent.putExtra("pageNum", currPage)
            intent.putExtra("tabType", "search")
            startActivity(intent)
        }
        // Load-more raises currPage before requesting, so the request goes out with the
        // VIDEO_LIST_MORE code.
        mAdapter.setOnLoadMoreListener({
            currPage = currPage + 1
            searchViedoListData(false)
        }, findViewById<RecyclerView>(R.id.recycleview))

        mAdapter.setOnLoadMoreListener({
            currPage = currPage + 1
            searchViedoListData(false)
        }, findViewById<RecyclerView>(R.id.recycleview))

        // The tag list is requested once during setup, with the loading dialog.
        getTagListData(true)

    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.tv_search -> {
                currPage = 1
                searchViedoListData(true)
            }
            R.id.ivBack -> finish()
            // Clearing the text fires afterTextChanged, which hides this icon and brings the tag
            // list back.
            R.id.iv_clear -> findViewById<AppCompatEditText>(R.id.et_search).setText("")
            else -> {

            }
        }
    }

    /**
     * 切换视频列表与标签列表的显示
     */
    private fun showVideoUI(isShow: Boolean) {
        // Exactly one of the result container and the tag panel is visible after each call.
        if (isShow) {
            findViewById<SmartRefreshLayout>(R.id.sw_refresh).setVisibility(View.VISIBLE)
            findViewById<LinearLayout>(R.id.llt_tag).setVisibility(View.GONE)
        } else {
            findViewById<SmartRefreshLayout>(R.id.sw_refresh).setVisibility(View.GONE)
            findViewById<LinearLayout>(R.id.llt_tag).setVisibility(View.VISIBLE)
        }
    }

    /**
     * 获取标签数据
     */
    private fun getTagListData(isShowDialog: Boolean) {
        // The tag request carries no parameters; its reply comes back under VIDEO_TAG_LIST.
        val url = Config.getVideoUrlPost("tag", "tagList")
        HttpResults(this, handler, isShowDialog, "")
            .getData(url, HttpResults.HTTPPOST, TagData(), Params(), ContanceVideo.VIDEO_TAG_LIST)
    }

    /**
     * 获取数据
     * @param isShowDialog
     */
    private fun searchViedoListData(isShowDialog: Boolean) {
        // An empty trimmed keyword only shows a toast. No request is sent and the view is not
        // switched, even though callers have already set currPage to 1.
        val string: String = findViewById<AppCompatEditText>(R.id.et_search).text?.trim().toString()
        if (string.isEmpty()) {
            com.evrotec.lovebuildingmaterials.utils.ToastUtils.getInstance().showCenterToast("搜索关键字不能为空哦")
            return
        }
        // Switches to the result view before the reply arrives, so the refresh container is
        // already showing when the handler finishes its spinner.
        showVideoUI(true)
        val url = Config.getVideoUrlPost("video", "videoList")
        val params = Params()
        params.put("key_word", findViewById<AppCompatEditText>(R.id.et_search).text?.trim().toString());
        params.put("action", "search");
        params.put("page", currPage.toString())
        // Must match the size of 10 that the handler compares against to decide whether more pages
        // exist.
        params.put("page_size", "10")
        // The reply code follows currPage: page 1 uses VIDEO_SEARCH_LIST and any higher page uses
        // VIDEO_LIST_MORE. For example, currPage 3 gives VIDEO_LIST_MORE.
        HttpResults(this, handler, isShowDialog, "")
            .getData(url, HttpResults.HTTPPOST, VideoListData(), params, if (currPage == 1) ContanceVideo.VIDEO_SEARCH_LIST else ContanceVideo.VIDEO_LIST_MORE)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops every queued message so replies waiting in the queue are not handled after the
        // screen is gone. Nulling the field means any request created afterwards is given no
        // handler.
        if (handler != null) {
            handler!!.removeCallbacksAndMessages(null)
            handler = null
        }
    }
}
