/*
 * Shows the user's credit account with two tabs, cash income and expenditure, backed by
 * UserCreditFragment instances created with 2 and 3 and wired through
 * CommonViewpageFragmentAdapter to a TabLayout tied to the ViewPager. The header totals are set
 * only by showCredictAcount, which nothing in this class calls.
 */
package com.evrotec.lovebuildingmaterials.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.evrotec.lovebuildingmaterials.R;
import com.evrotec.lovebuildingmaterials.adapter.CommonViewpageFragmentAdapter;
import com.evrotec.lovebuildingmaterials.base.BaseActivity;
import com.evrotec.lovebuildingmaterials.base.BaseFragment;
import com.evrotec.lovebuildingmaterials.fragment.UserCreditFragment;
import com.evrotec.lovebuildingmaterials.utils.StringUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

public class UserCreditCenterActivity extends BaseActivity {

    @ViewInject(R.id.tv_title)
    private TextView tv_title;
    @ViewInject(R.id.tv_acount)
    private TextView tv_acount;
    @ViewInject(R.id.tv_acount_period)
    private TextView tv_acount_period;

    @ViewInject(R.id.tab_acount_title)
    private TabLayout tab_acount_title;
    @ViewInject(R.id.vp_acount_pager)
    private ViewPager vp_acount_pager;

    private List<BaseFragment> list_fragment;
    private List<String> list_title;
    private FragmentPagerAdapter acountPagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credit_center);
        ViewUtils.inject(this);
        init();
    }

    @OnClick({R.id.iv_left})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                finish();
                break;
        }
    }

    /**
     * Titles pair with fragments by index: the fragment built with 2 sits under the first title
     * and the one built with 3 under the second. setupWithViewPager then rebuilds the tabs from
     * the adapter, replacing the two added by hand.
     */
    private void init() {
        tv_title.setText("我的账期");
        list_fragment = new ArrayList<>();
        list_fragment.add(UserCreditFragment.newInstance(2));
        list_fragment.add(UserCreditFragment.newInstance(3));
        list_title = new ArrayList<>();
        list_title.add("现金入账");
        list_title.add("支出");
        tab_acount_title.setTabMode(TabLayout.MODE_FIXED);
        tab_acount_title.addTab(tab_acount_title.newTab().setText(list_title.get(0)));
        tab_acount_title.addTab(tab_acount_title.newTab().setText(list_title.get(1)));

        acountPagerAdapter = new CommonViewpageFragmentAdapter(getSupportFragmentManager(), list_fragment, list_title);
        vp_acount_pager.setAdapter(acountPagerAdapter);
        tab_acount_title.setupWithViewPager(vp_acount_pager);
    }

    /**
     * Public so code outside this class can fill the header; both values go through
     * StringUtils.checkStr with "0" as the fallback, so a missing amount or period does not leave
     * the text unset.
     */
    public void showCredictAcount(String acount, String period) {
        tv_acount.setText(StringUtils.checkStr(acount, "0"));
        tv_acount_period.setText(StringUtils.checkStr(period, "0"));
    }
}
