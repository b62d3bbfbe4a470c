/*
 * Withdrawal form that turns the points balance into a bank payout. The caller passes the
 * withdrawable amount and the points text as intent extras, which init displays. submit validates
 * the form and posts it, and the handler reacts to the reply. On success it opens
 * WithdrawSuccessActivity with the entered amount, broadcasts WITHDRAW_OK on EventBus and closes;
 * on failure only the server message appears.
 */
package com.evrotec.lovebuildingmaterials.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evrotec.lovebuildingmaterials.R;
import com.evrotec.lovebuildingmaterials.base.BaseActivity;
import com.evrotec.lovebuildingmaterials.data.BaseData;
import com.evrotec.lovebuildingmaterials.http.Config;
import com.evrotec.lovebuildingmaterials.http.HttpResults;
import com.evrotec.lovebuildingmaterials.http.Params;
import com.evrotec.lovebuildingmaterials.utils.StringUtils;
import com.evrotec.lovebuildingmaterials.utils.ToastUtils;
import com.evrotec.lovebuildingmaterials.utils.UIUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import org.simple.eventbus.EventBus;

public class WithdrawActivity extends BaseActivity {
    @ViewInject(R.id.tv_title)
    private TextView tv_title;
    @ViewInject(R.id.et_money)
    private EditText et_money;
    @ViewInject(R.id.et_bank_num)
    private EditText et_bank_num;
    @ViewInject(R.id.et_bank_name)
    private EditText et_bank_name;
    @ViewInject(R.id.et_bank_user)
    private EditText et_bank_user;
    @ViewInject(R.id.tv_big_money)
    private TextView tv_big_money;
    @ViewInject(R.id.tv_score)
    private TextView tv_score;
    @ViewInject(R.id.tv_use_momey)
    private TextView tv_use_momey;
    /**
     * Upper limit for one withdrawal, taken from the "scoremoney" extra. It defaults to 0.00 when
     * absent, and then submit rejects every positive amount.
     */
    private double scoreMoney;
    private String score;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // The server message is shown for both outcomes. The amount handed on is read from
                // the field when the reply arrives, not when it was submitted.
                case 10088:
                    BaseData base = (BaseData) msg.obj;
                    ToastUtils.getInstance().showCenterToast(base.getMsg());
                    if (base.isSuccess()) {
                        Intent intent = new Intent(WithdrawActivity.this, WithdrawSuccessActivity.class);
                        intent.putExtra("money",et_money.getText().toString());
                        startActivity(intent);
                        EventBus.getDefault().post("", "WITHDRAW_OK");
                        finish();
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw_money);
        ViewUtils.inject(this);
        init();
    }

    private void init() {
        scoreMoney = getIntent().getDoubleExtra("scoremoney", 0.00);
        score = getIntent().getStringExtra("score");
        tv_title.setText("提现");
        tv_big_money.setText("¥ " + StringUtils.formatMoney(scoreMoney));
        // "0" is passed as the fallback to checkStr when the score extra is missing.
        tv_score.setText("积分：" + StringUtils.formatIntNum(StringUtils.checkStr(score, "0")));
        tv_use_momey.setText("可提现金额: ¥ " + StringUtils.formatMoney(scoreMoney));
        UIUtils.setPoint(et_money,2);
    }

    @OnClick({R.id.iv_left, R.id.tv_next})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_left:
                finish();
                break;
            case R.id.tv_next:
                submit();
                break;
        }
    }

    /**
     * The checks run in this order and stop at the first failure with a toast: the amount is
     * present and above zero, it does not exceed scoreMoney, then card number, bank name and
     * account holder are present. The emptiness test short-circuits, so blank input never reaches
     * parseDouble. For example, with scoreMoney 50.0 the input "60" is rejected as over the limit
     * and "0" as invalid.
     */
    private void submit() {
        if (TextUtils.isEmpty(et_money.getText().toString().trim())
                || Double.parseDouble(et_money.getText().toString().trim()) <= 0) {
            ToastUtils.getInstance().showCenterToast("请输入的正确提现金额");
            return;
        }
        if(Double.parseDouble(et_money.getText().toString().trim()) > scoreMoney){
            ToastUtils.getInstance().showCenterToast("超出最大可提现金额");
            return;
        }
        if(TextUtils.isEmpty(et_bank_num.getText().toString().trim())){
            ToastUtils.getInstance().showCenterToast("请输入银行卡卡号");
            return;
        }
        if(TextUtils.isEmpty(et_bank_name.getText().toString().trim())){
            ToastUtils.getInstance().showCenterToast("请输入银行名称");
            return;
        }
        if(TextUtils.isEmpty(et_bank_user.getText().toString().trim())){
            ToastUtils.getInstance().showCenterToast("请输入开户人姓名");
            return;
        }
        // Only trimmed values are sent. Request code 10088 matches the handler case, and "提交中..."
        // shows while the request is in flight.
        Params params = new Params();
        params.put("withdrawal_money", et_money.getText().toString().trim());
        params.put("bank_name", et_bank_name.getText().toString().trim());
        params.put("bank_account_number", et_bank_num.getText().toString().trim());
        params.put("bank_account_name", et_bank_user.getText().toString().trim());
        String url = Config.getUrlPost("user", "payPointsWithdrawal");
        HttpResults withdraw = new HttpResults(this, handler, true, "提交中...");
        BaseData base = new BaseData();
        withdraw.getData(url, HttpResults.HTTPPOST, base, params, 10088);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Queued replies are removed so a late success cannot open the next screen after destroy.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }
}
