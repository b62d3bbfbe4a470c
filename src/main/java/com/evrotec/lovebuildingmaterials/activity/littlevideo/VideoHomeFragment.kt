/*
 * Shows three video list pages in a ViewPager and links a TabLayout to it both ways, so that
 * swiping changes the tab and tapping a tab changes the page. initView builds a custom view for
 * each tab and creates one VideoHomeTabFragment per page, each with its own list action. It then
 * opens the page given by type, and changeTab can move to another page later. The search and
 * follow buttons open their screens only when BaseUtil reports a login; otherwise they open the
 * login screen.
 */
package com.evrotec.lovebuildingmaterials.activity.littlevideo

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.google.android.material.tabs.TabLayout
import com.evrotec.lovebuildingmaterials.R
import com.evrotec.lovebuildingmaterials.activity.LoginActivity
import com.evrotec.lovebuildingmaterials.base.LazyloadFragment
import com.evrotec.lovebuildingmaterials.utils.BaseUtil
import com.evrotec.lovebuildingmaterials.view.VPFragmentAdapter
import kotlinx.android.synthetic.main.fragment_video_home.*

/**
 * @Description 小视频首页
 * @param type 原始的item选中位置
 */
class VideoHomeFragment(var type: Int = 0) : LazyloadFragment(), View.OnClickListener {
    // Titles and pages are matched by index, so titleList and fragmentList must stay the same
    // length and in the same order.
    private val titleList = arrayListOf("小视频", "工厂", "同城")
    private val fragmentList = ArrayList<LazyloadFragment>()
    private lateinit var adapter: VPFragmentAdapter

    override fun setContentView(): Int {
        return R.layout.fragment_video_home
    }

    override fun initView() {
        iv_left.setOnClickListener(this)
        rlt_search.setOnClickListener(this)
        tv_follow.setOnClickListener(this)
        // Only index 1 passes an icon; 0 makes newTab hide the icon view.
        titleList.forEachIndexed { index, s ->
            tab_title.addTab(tab_title.newTab().setCustomView(newTab(s, if (index == 1) R.mipmap.video_vip else 0)))
        }

        fragmentList.add(VideoHomeTabFragment.newInstance("recommend"))
        fragmentList.add(VideoHomeTabFragment.newInstance("recommendVIP"))
        fragmentList.add(VideoHomeTabFragment.newInstance("region"))
        adapter = VPFragmentAdapter(childFragmentManager, fragmentList, titleList)
        viewpager.adapter = adapter
        // A limit equal to the page count (3) keeps every page alive, so switching tabs does not
        // recreate a page or make it fetch again.
        viewpager.offscreenPageLimit = fragmentList.size
        viewpager.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tab_title))
        tab_title.addOnTabSelectedListener(TabLayout.ViewPagerOnTabSelectedListener(viewpager))

        // This is set after the adapter and both listeners are attached, so the tab strip also
        // moves to the starting page.
        viewpager.currentItem = type

    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.iv_left -> {
                activity?.onBackPressed()
            }
            R.id.rlt_search -> {
                if (BaseUtil.isLogin()) {
                    startActivity(Intent(activity, VideoSearchActivity::class.java))
                } else {
                    startActivity(Intent(activity, LoginActivity::class.java))
                }
            }
            R.id.tv_follow -> {
                if (BaseUtil.isLogin()) {
                    startActivity(Intent(activity, VideoMyFollowActivity::class.java))
                } else {
                    startActivity(Intent(activity, LoginActivity::class.java))
                }
            }
        }
    }

    /**
     * 切换tab栏显示
     */
    fun changeTab(pos: Int) {
        // This works only once the view exists and initView has attached the adapter.
        viewpager.currentItem = pos
    }

    // Nothing is fetched here; each child page loads its own list in its own lazyLoad.
    override fun lazyLoad() {

    }

    // The view is inflated with no parent because TabLayout attaches custom tab views itself; any
    // iconID above 0 is shown, and 0 hides the icon.
    private fun newTab(name: String, iconID: Int): View {
        val view = LayoutInflater.from(context).inflate(R.layout.tab_item_icon_txt, null)
        val tvName = view.findViewById<TextView>(R.id.tv_name)
        tvName.text = name
        val iv_icon = view.findViewById<ImageView>(R.id.iv_icon)
        if (iconID > 0) {
            iv_icon.setImageResource(iconID)
            iv_icon.visibility = View.VISIBLE
        } else {
            iv_icon.visibility = View.GONE
        }
        return view
    }
}
