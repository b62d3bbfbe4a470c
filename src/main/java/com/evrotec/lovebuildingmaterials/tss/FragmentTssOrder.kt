/*
 * Hosts the order screen: four tabs over a ViewPager. Each page is an order-list fragment created
 * with a type code of 0, 1, 2 or -1, paired by index with the titles. Loading happens inside the
 * child fragments, and this fragment's lazyLoad does nothing.
 */
package com.evrotec.lovebuildingmaterials.tss

import androidx.fragment.app.FragmentPagerAdapter
import com.google.android.material.tabs.TabLayout
import com.evrotec.lovebuildingmaterials.R
import com.evrotec.lovebuildingmaterials.adapter.CommonViewpageFragmentAdapter
import com.evrotec.lovebuildingmaterials.base.BaseFragment
import com.evrotec.lovebuildingmaterials.base.LazyloadFragment
import kotlinx.android.synthetic.main.fragment_tss_order.*

class FragmentTssOrder : LazyloadFragment() {


    private lateinit var pagerAdapter: FragmentPagerAdapter
    private lateinit var listTitle: ArrayList<String>
    // Its order must match listTitle, because the adapter pairs pages and titles by index.
    private val listFragment = ArrayList<BaseFragment>()
    private var currType = 0

    override fun setContentView(): Int {
        return R.layout.fragment_tss_order
    }

    override fun initView() {
        listFragment.add(FragmentTssOrderList.newInstance(0))
        listFragment.add(FragmentTssOrderList.newInstance(1))
        listFragment.add(FragmentTssOrderList.newInstance(2))
        listFragment.add(FragmentTssOrderList.newInstance(-1))
        listTitle = arrayListOf("全部","进行中","已完成","已取消")
        tab_title.tabMode = TabLayout.MODE_FIXED
        tab_title.addTab(tab_title.newTab().setText(listTitle[0]))
        tab_title.addTab(tab_title.newTab().setText(listTitle[1]))
        tab_title.addTab(tab_title.newTab().setText(listTitle[2]))
        tab_title.addTab(tab_title.newTab().setText(listTitle[3]))

        pagerAdapter = CommonViewpageFragmentAdapter(childFragmentManager, listFragment, listTitle)
        vp_pager.adapter = pagerAdapter
        // With four pages, a limit of 4 keeps every page alive once it has been created.
        vp_pager.offscreenPageLimit = 4
        // currType is always 0 here, so the first page shows.
        vp_pager.currentItem = currType

        // setupWithViewPager rebuilds the tabs from the adapter's page titles, replacing the tabs
        // added above.
        tab_title.setupWithViewPager(vp_pager)
    }

    override fun lazyLoad() {

    }


}
