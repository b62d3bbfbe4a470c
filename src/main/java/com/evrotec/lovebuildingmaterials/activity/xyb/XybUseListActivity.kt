/*
 * Usage-record screen that puts four XybUseFragment lists in a ViewPager linked to a TabLayout,
 * one per status filter: "", "L0", "L3" and "L6". The intent's "type" extra picks which tab opens
 * first. The back icon closes the screen, and the right title text opens XybRepaymentListActivity.
 */
package com.evrotec.lovebuildingmaterials.activity.xyb

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.fragment.app.FragmentPagerAdapter

import com.google.android.material.tabs.TabLayout
import com.evrotec.lovebuildingmaterials.R
import com.evrotec.lovebuildingmaterials.adapter.CommonViewpageFragmentAdapter
import com.evrotec.lovebuildingmaterials.base.BaseActivity
import com.evrotec.lovebuildingmaterials.base.BaseFragment
import com.evrotec.lovebuildingmaterials.utils.UIUtils

import kotlinx.android.synthetic.main.activity_xyb_uselist.*

class XybUseListActivity : BaseActivity(),View.OnClickListener {

    private var currType = 0
    private var listFragment:ArrayList<BaseFragment> = ArrayList()
    private lateinit var listTitle:List<String>
    private  lateinit var  pagerAdapter: FragmentPagerAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_xyb_uselist)
        // Taken as a page index from 0 to 3; a missing extra opens the first tab, and ViewPager
        // clamps an out-of-range value to a valid page.
        currType = intent.getIntExtra("type", 0)
        initView()
    }

    fun initView(){
        tv_title.text = "使用记录"
        tv_right.text = "还款记录"
        tv_right.setTextColor(UIUtils.getColor(R.color.main_red))
        iv_left.setOnClickListener(this)
        tv_right.setOnClickListener(this)

        // The order of these fragments must match listTitle, since the adapter pairs pages and
        // titles by index.
        listFragment.add(XybUseFragment.newInstance(""))
        listFragment.add(XybUseFragment.newInstance("L0"))
        listFragment.add(XybUseFragment.newInstance("L3"))
        listFragment.add(XybUseFragment.newInstance("L6"))

        listTitle =arrayListOf("全部","待放款","待还款","已结清")
        tab_title.tabMode = TabLayout.MODE_FIXED
        // setupWithViewPager later rebuilds the tabs from the pager adapter, so these manually
        // added tabs do not outlast that call.
        tab_title.addTab(tab_title.newTab().setText(listTitle.get(0)))
        tab_title.addTab(tab_title.newTab().setText(listTitle.get(1)))
        tab_title.addTab(tab_title.newTab().setText(listTitle.get(2)))
        tab_title.addTab(tab_title.newTab().setText(listTitle.get(3)))
        pagerAdapter = CommonViewpageFragmentAdapter(supportFragmentManager,listFragment,listTitle)
        vp_pager.adapter = pagerAdapter
        // With only four pages, this limit keeps every page alive, so switching tabs does not
        // recreate a fragment or reload its list.
        vp_pager.offscreenPageLimit = 4
        vp_pager.currentItem = currType
        tab_title.setupWithViewPager(vp_pager)
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.iv_left ->{
                finish()
            }
            R.id.tv_right ->{
                startActivity(Intent(this, XybRepaymentListActivity::class.java))
            }
        }
    }
}
