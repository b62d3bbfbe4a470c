/*
 * Shows the confirmation screen after a payment, offering three exits: close, the order list, or
 * the shopping cart. The is_ximu extra (default false) chooses between two sets of headline and
 * sub-text. The order_amount extra is formatted and shown only when it is non-empty. The cart
 * button posts event 3 with tag MAIN_ACTIVE and then opens MainActivity.
 */
package com.evrotec.lovebuildingmaterials.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.evrotec.lovebuildingmaterials.R;
import com.evrotec.lovebuildingmaterials.base.BaseActivity;
import com.evrotec.lovebuildingmaterials.utils.StringUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import org.simple.eventbus.EventBus;

/**
 * 支付成功返回的界面
 */

public class PaySuccessActivity extends BaseActivity {

    @ViewInject(com.aliyun.svideo.record.R.id.tv_title)
    private TextView tv_title;
    @ViewInject(R.id.tv_order_amount)
    private TextView tv_order_amount;
    @ViewInject(R.id.tv_success_text)
    private TextView tv_success_text;
    @ViewInject(R.id.tv_success_sub_text)
    private TextView tv_success_sub_text;
    private String orderAmount;
    private boolean isXiMu;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_success);
        ViewUtils.inject(this);
        init();
    }
    private void init() {
        tv_title.setText("交易成功");
        orderAmount=getIntent().getStringExtra("order_amount");
        //是否是细目 “是”为细目，“否”为支付
        isXiMu=getIntent().getBooleanExtra("is_ximu",false);
        // true gives the "payment request sent" wording; false gives the "payment succeeded"
        // wording.
        tv_success_text.setText(isXiMu?"订单支付申请发起成功":"订单支付成功");
        tv_success_sub_text.setText(isXiMu?"正在为您准备货款，请耐心等待":"仓库正在为您备货中，请耐心等待");
        // With no amount extra, the amount view keeps whatever the layout shows.
        if(!TextUtils.isEmpty(orderAmount))
        tv_order_amount.setText("¥ "+ StringUtils.formatDoubleMoney(orderAmount));

    }
    @OnClick({com.aliyun.svideo.record.R.id.iv_left,R.id.tv_order_detail,R.id.tv_goto_shopcart})
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case com.aliyun.svideo.record.R.id.iv_left:
                finish();
                break;
            case R.id.tv_order_detail:
                intent=new Intent(this, OrderListActivity.class);
                startActivity(intent);
                // This screen closes after opening the order list, so pressing back from there
                // does not return to it.
                finish();
                break;
            case R.id.tv_goto_shopcart:
                //跳转进购物车界面
                EventBus.getDefault().post(3,"MAIN_ACTIVE");
                intent=new Intent(this, MainActivity.class);
                startActivity(intent);
                // Closed after opening MainActivity, in the same way as the order-list button.
                finish();
                break;
        }
    }
}
