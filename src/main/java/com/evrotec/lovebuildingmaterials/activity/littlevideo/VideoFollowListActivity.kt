/*
 * Shows one user's followed-users list and fans list as two tabs in a ViewPager tied to a
 * TabLayout, set up from intent extras. The tab titles start with the counts passed in the intent.
 * They are rewritten whenever a "followNum" event arrives, where the message's what picks the tab
 * and obj carries the new total. The pager gets its adapter before currentItem is set and before
 * the TabLayout is attached.
 */
package com.evrotec.lovebuildingmaterials.activity.littlevideo

import android.os.Bundle
import android.os.Message
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout
import com.evrotec.lovebuildingmaterials.R
import com.evrotec.lovebuildingmaterials.base.BaseActivity
import com.evrotec.lovebuildingmaterials.base.LazyloadFragment
import com.evrotec.lovebuildingmaterials.view.VPFragmentAdapter

import java.util.ArrayList

import org.simple.eventbus.Subscriber

/**
 * 关注/粉丝列表
 */
class VideoFollowListActivity : BaseActivity(), View.OnClickListener {
    //Fragment列表
    private val fragmentList = ArrayList<LazyloadFragment>()

    //Tab标题
    private val titleList = ArrayList<String>()

    //ViewPager的适配器
    private lateinit var adapter: VPFragmentAdapter

    private var userId = ""
    private var userName = ""
    private var tabPos = 0
    private var followNum = 0
    private var fansNum = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_user_followlist)
        initView()
    }


    private fun initView() {
        // Missing extras fall back to an empty string or 0, so with no "tabPos" the first tab
        // opens.
        userId = intent.getStringExtra("userid") ?: ""
        userName = intent.getStringExtra("username") ?: ""
        followNum = intent.getIntExtra("followNum", 0)
        fansNum = intent.getIntExtra("fansNum", 0)
        tabPos = intent.getIntExtra("tabPos", 0)
        findViewById<ImageView>(R.id.iv_left).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_title).text = userName
        // Index order matters: index 0 is the follow list and index 1 the fans list, matching the
        // type passed to newInstance and msg.what in showTotalNum.
        titleList.add("   关注 $followNum   ")
        titleList.add("   粉丝 $fansNum   ")
        fragmentList.add(VideoFollowTabFragment.newInstance(0, userId))
        fragmentList.add(VideoFollowTabFragment.newInstance(1, userId))
        adapter = VPFragmentAdapter(
            supportFragmentManager,
            fragmentList,
            titleList
        )
        findViewById<ViewPager>(R.id.viewpager).adapter = adapter
        // 设置缓存页数量
        findViewById<ViewPager>(R.id.viewpager).offscreenPageLimit = fragmentList.size
        // ViewPager clamps an out-of-range tabPos into 0..1.
        findViewById<ViewPager>(R.id.viewpager).currentItem = tabPos
        findViewById<TabLayout>(R.id.tab_title).setupWithViewPager(findViewById<ViewPager>(R.id.viewpager))

    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.iv_left -> {
                finish()
            }
        }
    }

    /**
     * Called through the event bus for posts tagged "followNum". Only what values 0 and 1 change a
     * title, and any other value is ignored. getTabAt can return null, hence the safe calls.
     */
    @Subscriber(tag = "followNum")
    fun showTotalNum(msg: Message) {
        if (msg.what == 0) {
            val tab = findViewById<TabLayout>(R.id.tab_title).getTabAt(msg.what)
            tab?.text = "   关注 ${msg.obj}   "
        } else if (msg.what == 1) {
            val tab = findViewById<TabLayout>(R.id.tab_title).getTabAt(msg.what)
            tab?.text = "   粉丝 ${msg.obj}   "
        }
    }
}
