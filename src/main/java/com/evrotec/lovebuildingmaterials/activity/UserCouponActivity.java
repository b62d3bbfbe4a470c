/*
 * Shows the user's coupons in three tabs titled unused, used and expired, backed by CouponFragment
 * instances created with 1, 2 and 3. The fragments and titles go to CommonViewpageFragmentAdapter,
 * the TabLayout is tied to the ViewPager, and the back arrow closes the screen.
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
import com.evrotec.lovebuildingmaterials.fragment.CouponFragment;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

public class UserCouponActivity extends BaseActivity {

    @ViewInject(R.id.tv_title)
    private TextView tv_title;
    @ViewInject(R.id.tab_score_title)
    private TabLayout tab_score_title;
    @ViewInject(R.id.vp_score_pager)
    private ViewPager vp_score_pager;

    private List<BaseFragment> list_fragment;
    private List<String> list_title;
    private FragmentPagerAdapter scorePagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_coupon);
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
     * list_fragment and list_title are paired by index, so each newInstance argument and its tab
     * title must stay in the same position. setupWithViewPager rebuilds the tabs from the pager
     * adapter, so the tabs added by hand just before are replaced once the pager is attached.
     */
    private void init() {
        tv_title.setText("我的优惠券");
        list_fragment = new ArrayList<>();
        list_fragment.add(CouponFragment.newInstance(1));
        list_fragment.add(CouponFragment.newInstance(2));
        list_fragment.add(CouponFragment.newInstance(3));
        list_title = new ArrayList<>();
        list_title.add("未使用");
        list_title.add("已使用");
        list_title.add("已过期");
        // MODE_FIXED shares the bar width among the three tabs instead of letting them scroll.
        tab_score_title.setTabMode(TabLayout.MODE_FIXED);
        tab_score_title.addTab(tab_score_title.newTab().setText(list_title.get(0)));
        tab_score_title.addTab(tab_score_title.newTab().setText(list_title.get(1)));
        tab_score_title.addTab(tab_score_title.newTab().setText(list_title.get(2)));

        scorePagerAdapter = new CommonViewpageFragmentAdapter(getSupportFragmentManager(), list_fragment, list_title);
        vp_score_pager.setAdapter(scorePagerAdapter);
        tab_score_title.setupWithViewPager(vp_score_pager);
    }
}
