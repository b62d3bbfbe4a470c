package com.evrotec.lovebuildingmaterials.view;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * ViewPager adapter over a fixed list of fragments; titleList gives the tab titles by index. Only
 * the page in view is resumed, so a LazyloadFragment loads when its tab is first shown.
 */
public class VPFragmentAdapter extends FragmentPagerAdapter {

    private List<? extends Fragment> fragmentList;
    private List<String> titleList;

    public VPFragmentAdapter(FragmentManager fm, List<? extends Fragment> fragmentList, List<String> titleList) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.fragmentList = fragmentList;
        this.titleList = titleList;
    }

    @Override
    public Fragment getItem(int position) {
        return fragmentList.get(position);
    }

    @Override
    public int getCount() {
        return fragmentList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titleList.get(position);
    }
}
