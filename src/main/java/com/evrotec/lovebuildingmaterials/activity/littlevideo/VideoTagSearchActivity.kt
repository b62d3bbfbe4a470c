/*
 * Searches video tags by keyword, pages through the results and hands the chosen tag back. Every
 * search path (the keyboard search action, the search button, pull-to-refresh and load-more) sets
 * currPage and then calls getTagListData. The reply comes back to the handler, which replaces the
 * list for page 1 and appends to it for later pages. currPage, keyWord and tagList are shared by
 * these callbacks and the adapter, so currPage must be set before each request. Tapping a tag
 * posts it on EventBus with the tag "video_tag_select_ok" and closes the screen.
 */
package com.evrotec.lovebuildingmaterials.activity.littlevideo

import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.evrotec.lovebuildingmaterials.R
import com.evrotec.lovebuildingmaterials.base.BaseActivity
import com.evrotec.lovebuildingmaterials.data.littlevideo.TagBean
import com.evrotec.lovebuildingmaterials.data.littlevideo.TagData
import com.evrotec.lovebuildingmaterials.defindview.AjcHeader
import com.evrotec.lovebuildingmaterials.http.Config
import com.evrotec.lovebuildingmaterials.http.HttpResults
import com.evrotec.lovebuildingmaterials.http.Params
import com.evrotec.lovebuildingmaterials.utils.KeyBoardUtils
import com.evrotec.lovebuildingmaterials.utils.ToastUtils
import com.evrotec.lovebuildingmaterials.utils.UIUtils
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.simple.eventbus.EventBus

class VideoTagSearchActivity : BaseActivity(),View.OnClickListener {

    /**
     * Page number of the request in flight, starting at 1. Load-more raises it before asking, and
     * a failed later page lowers it back.
     */
    private var currPage = 1
    private val tagList = ArrayList<TagBean>()
    private lateinit var  mAdapter :BaseQuickAdapter<TagBean,BaseViewHolder>
    /**
     * An empty value means no search term: the hot label shows and titles are tinted but not
     * highlighted. Clearing the text field leaves this unchanged; only the search action and the
     * search button copy the field into it.
     */
    var keyWord = ""
    /**
     * Set to null in onDestroy, so requests started after that get no handler.
     */
    private var handler: Handler? = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // 80006 must match the request code passed in getTagListData, or replies are never
            // handled here (VIDEO_LIST_MORE for a later page).
            if (msg.what == ContanceVideo.VIDEO_TAG_LIST || msg.what == ContanceVideo.VIDEO_LIST_MORE) {
                // A later page asked for before the list was reloaded belongs to the old list.
                if (msg.what == ContanceVideo.VIDEO_LIST_MORE && currPage == 1) return
                val data = msg.obj as TagData
                if (data.isSuccess) {
                    if (currPage == 1) {
                        findViewById<SmartRefreshLayout>(R.id.sw_refresh).finishRefresh()
                        tagList.clear()
                        tagList.addAll(data.data!!.tag_list)
                        mAdapter.setNewData(tagList)
                        // Fewer than 20 tags on page 1 means no further page exists. For example,
                        // 12 tags calls loadMoreEnd, so the adapter never fires the load-more
                        // listener.
                        if (data.data!!.tag_list.size < 20) {
                            mAdapter.loadMoreEnd()
                        }
                    } else {
                        // tagList is the same list the adapter holds after setNewData, so
                        // appending to it and notifying is enough to show the new rows.
                        tagList.addAll(data.data!!.tag_list)
                        mAdapter.notifyDataSetChanged()
                        // For example, a later page of 20 tags keeps load-more open, while 7 tags
                        // ends it.
                        if (data.data!!.tag_list.size < 20) {
                            mAdapter.loadMoreEnd()
                        } else {
                            mAdapter.loadMoreComplete()
                        }
                    }
                } else {
                    ToastUtils.getInstance().showToast(data.msg)
                    // This undoes the load-more increment. If page 3 fails, currPage drops back to
                    // 2, so the next load-more asks for page 3 again. A failed page 1 only stops
                    // the refresh animation.
                    if (currPage > 1) {
                        currPage--
                        mAdapter.loadMoreFail()
                    }
                    findViewById<SmartRefreshLayout>(R.id.sw_refresh).finishRefresh()
                }
                findViewById<TextView>(R.id.tv_hot).visibility = if ("".equals(keyWord)) View.VISIBLE else View.GONE
                // Shown both when a search returns nothing and when the first request fails.
                if (tagList.isEmpty()){
                    mAdapter.setEmptyView(getEmptyView("哎~妈呀，换个别的关键词试试"))
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_tag_search)
        init()
    }

    private fun init() {
        findViewById<SmartRefreshLayout>(R.id.sw_refresh).setRefreshHeader(AjcHeader(this))
        findViewById<SmartRefreshLayout>(R.id.sw_refresh).setOnRefreshListener {
            currPage = 1
            getTagListData(false)
        }
        findViewById<TextView>(R.id.tv_hot).visibility = if ("".equals(keyWord)) View.VISIBLE else View.GONE
        findViewById<AppCompatEditText>(R.id.et_search).addTextChangedListener(object :TextWatcher{
            override fun afterTextChanged(s: Editable) {
                // Only the clear icon follows the field exactly; it is hidden whenever the trimmed
                // text is empty.
                val mKeyWords = s.trim().toString()
                val v = findViewById<ImageView>(R.id.iv_clear)
                if (mKeyWords.isEmpty()){
                    v.visibility = View.GONE
                }else{
                    v.visibility = View.VISIBLE
                }
                if (mKeyWords.isNotEmpty()){
                    keyWord = s.trim().toString()
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }
        })
        findViewById<AppCompatEditText>(R.id.et_search).setOnEditorActionListener(object :TextView.OnEditorActionListener{
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    KeyBoardUtils.hideKeyBoard(findViewById(R.id.et_search), this@VideoTagSearchActivity)
                    // A new search always restarts at page 1, so the handler replaces the list
                    // instead of appending.
                    keyWord = findViewById<AppCompatEditText>(R.id.et_search).text?.trim().toString()
                    currPage = 1
                    getTagListData(true)
                    return true
                }
                return false
            }
        })
        mAdapter = object :BaseQuickAdapter<TagBean,BaseViewHolder>(R.layout.item_search_tag,tagList){
            override fun convert(helper: BaseViewHolder, item: TagBean) {
                // With no keyword, titles are drawn in color_ff206e. With a keyword, they use
                // color_3 and the matching part is highlighted through setKeyWordColor.
                helper.setTextColor(com.aliyun.svideo.record.R.id.tv_title,UIUtils.getColor(if ("".equals(keyWord)) R.color.color_ff206e else R.color.color_3)).
                setText(com.aliyun.svideo.record.R.id.tv_title,if (keyWord.isNotEmpty()) UIUtils.setKeyWordColor(item.tag_name,keyWord,R.color.color_ff206e) else item.tag_name).setText(R.id.tv_use_time,"${item.num}人参与")
            }
        }
        // currPage is raised before the request because getTagListData reads it for both the page
        // parameter and the request code.
        mAdapter.setOnLoadMoreListener(BaseQuickAdapter.RequestLoadMoreListener { currPage++
            getTagListData(false) }, findViewById(R.id.recycleview))
        findViewById<RecyclerView>(R.id.recycleview).adapter = mAdapter
        findViewById<RecyclerView>(R.id.recycleview).layoutManager = LinearLayoutManager(this)
        // position indexes tagList directly, and that list is the one the adapter shows.
        mAdapter.setOnItemClickListener { adapter, view, position ->
            EventBus.getDefault().post(tagList[position],"video_tag_select_ok")
            finish()
        }
        getTagListData(true)
    }

    override fun onClick(v: View) {
        when(v.id){
            R.id.iv_back ->finish()
            R.id.tv_search ->{
                keyWord = findViewById<AppCompatEditText>(R.id.et_search).text?.trim().toString()
                currPage = 1
                getTagListData(true)
            }
            R.id.iv_clear ->findViewById<AppCompatEditText>(R.id.et_search).setText("")
        }
    }

    private fun getTagListData(isShow:Boolean){
        // The request code is chosen from currPage at call time, so page 1 replies reach the
        // replace branch and later pages reach the append branch.
        HttpResults(this, handler,isShow,"").getData(Config.getVideoUrlPost("tag","tagList"),HttpResults.HTTPPOST,TagData(),Params().apply {
            put("key_word",keyWord)
            put("page", currPage.toString())
        },if (currPage == 1) ContanceVideo.VIDEO_TAG_LIST else ContanceVideo.VIDEO_LIST_MORE)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dropping pending messages keeps a late reply from touching the views of a destroyed
        // activity.
        handler?.run {
            removeCallbacksAndMessages(null)
            handler = null
        }
    }
}
