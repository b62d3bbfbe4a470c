/*
 * Shows the user's points balance with two tabs, points detail and withdrawal records, backed by
 * ScoreFragment instances created with 1 and 2. showCurrScore fills the balance and, when the
 * stored user info allows point-to-cash, the cash value and the withdraw button. It also caches
 * both values for the withdraw click, which passes them to WithdrawActivity. The right header text
 * opens the withdrawal rules page in PublicWebActivity.
 */
package com.evrotec.lovebuildingmaterials.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.evrotec.lovebuildingmaterials.R;
import com.evrotec.lovebuildingmaterials.adapter.CommonViewpageFragmentAdapter;
import com.evrotec.lovebuildingmaterials.base.BaseActivity;
import com.evrotec.lovebuildingmaterials.base.BaseFragment;
import com.evrotec.lovebuildingmaterials.data.UserInfo;
import com.evrotec.lovebuildingmaterials.fragment.ScoreFragment;
import com.evrotec.lovebuildingmaterials.utils.BaseUtil;
import com.evrotec.lovebuildingmaterials.utils.StringUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

public class UserScoreActivity extends BaseActivity {

    @ViewInject(R.id.tv_score)
    private TextView tv_score;
    @ViewInject(R.id.btn_money)
    private Button btn_money;
    @ViewInject(R.id.tv_score_money)
    private TextView tv_score_money;
    @ViewInject(R.id.tab_score_title)
    private TabLayout tab_score_title;
    @ViewInject(R.id.vp_score_pager)
    private ViewPager vp_score_pager;
    private List<BaseFragment> list_fragment;
    private List<String> list_title;
    /**
     * Cached by showCurrScore for the withdraw intent; until that call it is null and scoreMoney
     * is 0.0.
     */
    private String scorePoint;
    private double scoreMoney;
    private FragmentPagerAdapter scorePagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_score);
        ViewUtils.inject(this);
        init();
    }

    @OnClick({R.id.iv_left, R.id.btn_money, R.id.tv_right})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                finish();
                break;
            case R.id.btn_money:
                // The cached values go out under "score" as a String and "scoremoney" as a double,
                // so WithdrawActivity has to read them with those types.
                Intent intent_withdraw = new Intent(this, WithdrawActivity.class);
                intent_withdraw.putExtra("score", scorePoint);
                intent_withdraw.putExtra("scoremoney", scoreMoney);
                startActivity(intent_withdraw);
                break;
            case R.id.tv_right:
                startActivity(new Intent(this, PublicWebActivity.class)
                        .putExtra("url", "http://appapi.shop.example/index.php/index/payPointsWithdrawalRule"));
                break;
        }
    }

    /**
     * list_fragment and list_title are paired by index, and setupWithViewPager rebuilds the tabs
     * from the adapter, replacing the two added by hand.
     */
    private void init() {
        list_fragment = new ArrayList<>();
        list_fragment.add(ScoreFragment.newInstance(1));
        list_fragment.add(ScoreFragment.newInstance(2));
        list_title = new ArrayList<>();
        list_title.add("积分明细");
        list_title.add("提现记录");
        tab_score_title.setTabMode(TabLayout.MODE_FIXED);
        tab_score_title.addTab(tab_score_title.newTab().setText(list_title.get(0)));
        tab_score_title.addTab(tab_score_title.newTab().setText(list_title.get(1)));

        scorePagerAdapter = new CommonViewpageFragmentAdapter(getSupportFragmentManager(), list_fragment, list_title);
        vp_score_pager.setAdapter(scorePagerAdapter);
        tab_score_title.setupWithViewPager(vp_score_pager);
    }

    /**
     * Callable from outside this class. If no user info is stored, the cash line and button keep
     * the visibility the layout gives them and scoreMoney is not updated, but the points text is
     * still set.
     */
    public void showCurrScore(String score, String scorem) {
        UserInfo userInfo = BaseUtil.getUserInfo();
        if (userInfo != null) {
            // Only a pay_point_to_cash of 1 shows the cash value. scorem goes through
            // StringUtils.checkStr with "0.00" as the fallback before parsing, and text that is
            // not a number makes Double.parseDouble throw NumberFormatException.
            if (userInfo.pay_point_to_cash == 1) {
                tv_score_money.setVisibility(View.VISIBLE);
                btn_money.setVisibility(View.VISIBLE);
                scoreMoney = Double.parseDouble(StringUtils.checkStr(scorem, "0.00"));
                tv_score_money.setText("人民币：¥ " + StringUtils.formatDoubleMoney(scoreMoney));
            } else {
                tv_score_money.setVisibility(View.GONE);
                btn_money.setVisibility(View.GONE);
            }
        }
        // The raw string is kept for the withdraw intent, while the view gets the
        // StringUtils.formatIntNum form.
        scorePoint = StringUtils.checkStr(score, "0");
        tv_score.setText(StringUtils.formatIntNum(scorePoint));
    }
}
