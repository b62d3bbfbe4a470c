/*
 * Feeds a ViewPager from two parallel lists, one fragment and one title per page, matched by
 * index.
 */
package com.evrotec.lovebuildingmaterials.adapter;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.evrotec.lovebuildingmaterials.base.BaseFragment;

import java.util.List;

public class CommonViewpageFragmentAdapter extends FragmentPagerAdapter {
    private List<BaseFragment> list_fragment;
    private List<String> list_Title;


    public CommonViewpageFragmentAdapter(FragmentManager fm, List<BaseFragment> fragment,
                                         List<String> list_Title) {
        super(fm);
        list_fragment = fragment;
        this.list_Title = list_Title;
    }

    @Override
    public BaseFragment getItem(int position) {
        return list_fragment.get(position);
    }

    @Override
    public int getCount() {
        // The page count comes from the title list, so the fragment list must hold at least as
        // many entries or getItem throws IndexOutOfBoundsException.
        return list_Title.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return  list_Title.get(position);
    }
}
