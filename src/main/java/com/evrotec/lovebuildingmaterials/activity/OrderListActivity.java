/*
 * Hosts the user's order list as five tabs, one OrderFragment for each index 0–4, in a ViewPager
 * linked to a TabLayout. init reads the order_type extra to pick the starting tab and builds the
 * fragments, titles and pager adapter. It runs from onCreate and again from onNewIntent when the
 * activity receives a new intent. An event tagged CLOSE_ORDER closes the screen.
 */
package com.evrotec.lovebuildingmaterials.activity;

import android.content.Intent;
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
import com.evrotec.lovebuildingmaterials.fragment.OrderFragment;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.simple.eventbus.Subscriber;

/**
 * custom:订单列表页
 **/
public class OrderListActivity extends BaseActivity {

    @ViewInject(R.id.tv_title)
    private TextView tv_title;

    @ViewInject(R.id.tab_order_title)
    private TabLayout tab_order_title;

    @ViewInject(R.id.vp_order_pager)
    private ViewPager vp_order_pager;

    private List<BaseFragment> list_fragment;
    private List<String> list_title;
    private FragmentPagerAdapter orderPagerAdapter;

    private int order_type = 0; //初始选中的订单标签下标


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_list);
        ViewUtils.inject(this);

        init();
    }


    @OnClick({R.id.iv_left})
    public void onClick(View v) {
        if (v.getId() == R.id.iv_left) {
            finish();
        }
    }

    /**
     * 控件初始化
     */
    private void init() {
        // Defaults to 0, the first tab; when the value is applied at the end of init, ViewPager
        // clamps an out-of-range value to the nearest page.
        order_type = getIntent().getIntExtra("order_type", 0);

        tv_title.setText("我的订单");

        list_fragment = new ArrayList<>();

        list_fragment.add(OrderFragment.newInstance(0));
        list_fragment.add(OrderFragment.newInstance(1));
        list_fragment.add(OrderFragment.newInstance(2));
        list_fragment.add(OrderFragment.newInstance(3));
        list_fragment.add(OrderFragment.newInstance(4));

        // Titles come from the order_title string array and are read by index 0–4, so the array
        // needs at least five entries.
        list_title = Arrays.asList(getResources().getStringArray(R.array.order_title));

        tab_order_title.setTabMode(TabLayout.MODE_FIXED);

        tab_order_title.addTab(tab_order_title.newTab().setText(list_title.get(0)));
        tab_order_title.addTab(tab_order_title.newTab().setText(list_title.get(1)));
        tab_order_title.addTab(tab_order_title.newTab().setText(list_title.get(2)));
        tab_order_title.addTab(tab_order_title.newTab().setText(list_title.get(3)));
        tab_order_title.addTab(tab_order_title.newTab().setText(list_title.get(4)));

        orderPagerAdapter = new CommonViewpageFragmentAdapter(getSupportFragmentManager(), list_fragment, list_title);
        vp_order_pager.setAdapter(orderPagerAdapter);
        // With five pages the farthest page is four away, so a limit of 5 keeps every fragment
        // alive while the user switches tabs.
        vp_order_pager.setOffscreenPageLimit(5);
        tab_order_title.setupWithViewPager(vp_order_pager);

        vp_order_pager.setCurrentItem(order_type);
    }

    @Subscriber(tag = "CLOSE_ORDER")
    public void close(String s) {
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Must come before init, which reads order_type through getIntent(); without it the old
        // extras would be read again.
        setIntent(intent);

        init();
    }
}
